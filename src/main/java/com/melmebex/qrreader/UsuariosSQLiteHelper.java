package com.melmebex.qrreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scan history database: one table, Scanned, with the time and the content of each scan.
 */
public class UsuariosSQLiteHelper extends SQLiteOpenHelper {

    public UsuariosSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Scanned (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, CONTENT TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
    }
}
