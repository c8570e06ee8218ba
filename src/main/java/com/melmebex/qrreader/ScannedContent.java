/*
 * Immutable holder for one stored scan: its id, date text and content text are fixed when it is
 * built and are only read back.
 */
package com.melmebex.qrreader;

/**
 * One row of the Scanned table.
 */
public class ScannedContent {

    private final int id;
    private final String date;
    private final String content;

    public ScannedContent(int id, String date, String content) {
        this.id = id;
        this.date = date;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
