/*
 * Tests the history screen: scans are stored through the scanner's writeDDBB, the history is
 * opened from the scanner's header, and rows are read from the list adapter and tapped. Rows come
 * newest first, so the last write is row 0. Each row shows a label and a date. Tapping a row
 * offers actions whose first item starts an intent or joins a network. A row's trash icon, or the
 * header's trash, deletes entries only after a Yes in the confirm dialog.
 */
package com.melmebex.qrreader;

import static com.melmebex.qrreader.Screens.birthday;
import static com.melmebex.qrreader.Screens.assertJoined;
import static com.melmebex.qrreader.Screens.assertJoinedWithoutKey;
import static com.melmebex.qrreader.Screens.assertMail;
import static com.melmebex.qrreader.Screens.dialog;
import static com.melmebex.qrreader.Screens.history;
import static com.melmebex.qrreader.Screens.idle;
import static com.melmebex.qrreader.Screens.pick;
import static com.melmebex.qrreader.Screens.started;
import static com.melmebex.qrreader.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 5: the history screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Pins the default zone so that event times written without Z convert to fixed instants.
     */
    @Rule
    public TestRule zone = Screens.zone("America/New_York");

    private NewMainActivity scanner;

    @Before
    public void startScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    @Test
    public void historyButtonListsScansNewestFirstAndOpensThem() {
        // Three writes give rows in reverse: tel:600 is row 0 and hello is row 2.
        scanner.writeDDBB("hello");
        scanner.writeDDBB("www.example.com");
        scanner.writeDDBB("tel:600");
        HistoryActivity screen = openFromScanner();

        assertEquals("Call to 600", label(screen, 0));
        assertEquals("Url http://www.example.com", label(screen, 1));
        assertEquals("Text: hello", label(screen, 2));
        // Each stored scan carries a date, shown as the row's second line.
        assertFalse(date(screen, 0).isEmpty());

        row(screen, 1).performClick();
        assertEquals("Open URL", shadowOf(dialog()).getItems()[0]);
        pick(0);
        assertEquals("http://www.example.com", started(screen).getDataString());

        row(screen, 0).performClick();
        pick(0);
        Intent dial = started(screen);
        // A phone row opens the dialer rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600", dial.getDataString());
    }

    @Test
    public void rowTrashDeletesThatRowAfterYesOnly() {
        scanner.writeDDBB("first");
        scanner.writeDDBB("second");
        HistoryActivity screen = openFromScanner();

        ((ViewGroup) row(screen, 0)).getChildAt(1).performClick();
        // Child 1 of a row is its trash icon. No keeps both scans, still listed newest first.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("second", "first"), history());

        ((ViewGroup) row(screen, 0)).getChildAt(1).performClick();
        // Yes removes row 0, the newest scan, from both the database and the list.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("first"), history());
        // The adapter counts one entry more than there are scans, hence the minus one here and in
        // the header-trash test.
        assertEquals(1, rows(screen).getCount() - 1);
        assertEquals("Text: first", label(screen, 0));
    }

    @Test
    public void headerTrashEmptiesTheHistoryAfterYes() {
        scanner.writeDDBB("first");
        scanner.writeDDBB("second");
        HistoryActivity screen = openFromScanner();

        // Child 1 of the screen's root is the header trash, which clears every scan after Yes.
        View trash = screen.master.getChildAt(1);
        trash.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(history().isEmpty());
        assertEquals(0, rows(screen).getCount() - 1);
    }

    @Test
    public void aRowThatFailsToParseStaysEmpty() {
        // A geo text with one coordinate fails to parse. Its row, row 1 as the older scan, is
        // built with no children, while the valid row still shows.
        scanner.writeDDBB("geo:40.1");
        scanner.writeDDBB("hello");
        HistoryActivity screen = openFromScanner();

        assertEquals("Text: hello", label(screen, 0));
        assertEquals(0, ((ViewGroup) row(screen, 1)).getChildCount());
    }

    @Test
    public void messageEventPlaceAndWifiRowsActOnTheirFields() {
        // Written oldest first, so rows 0 to 4 are the wifi, event, place, mail and message scans.
        // The wifi text puts S before T, while the next test puts T first.
        scanner.writeDDBB("smsto:600:Hello");
        scanner.writeDDBB("mailto:a@b.org?subject=Hi&body=There");
        scanner.writeDDBB("geo:40.1,-3.2");
        scanner.writeDDBB("BEGIN:VEVENT\nSUMMARY:Party\nDESCRIPTION:Bring food\nDTSTART:20261224T200000Z\nDTEND:20261224T230000\nEND:VEVENT");
        scanner.writeDDBB("WIFI:S:Home;T:WPA;P:pw;;");
        HistoryActivity screen = openFromScanner();

        row(screen, 0).performClick();
        pick(0);
        assertJoined("\"Home\"", "\"pw\"");

        row(screen, 1).performClick();
        pick(0);
        Intent event = started(screen);
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Bring food", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // Start 20261224T200000Z is 20811 days plus 20 hours after the epoch, giving 1798142400000
        // ms. End 23:00 in New York is 04:00 UTC the next day, 28800000 ms (eight hours) later.
        assertEquals(1798142400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1798171200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        row(screen, 2).performClick();
        pick(0);
        // A place opens a maps search whose query is latitude and longitude joined by a comma.
        assertEquals("https://www.google.com/maps/search/?api=1&query=40.1,-3.2", started(screen).getDataString());

        row(screen, 3).performClick();
        // The mail row's action dialog is titled with the address, subject and body.
        assertEquals("Email to: a@b.org Hi There", title());
        pick(0);
        assertMail(started(screen), "a@b.org", "Hi", "There");

        row(screen, 4).performClick();
        pick(0);
        Intent sms = started(screen);
        // The number goes into the smsto data, and the text into the sms_body extra.
        assertEquals("smsto:600", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
    }

    @Test
    public void rowsWithoutOptionalFieldsStillAct() {
        // Rows 0 to 4 are the WEP network, the open network, mail with only a subject, bare mail
        // and a message without text.
        scanner.writeDDBB("smsto:600");
        scanner.writeDDBB("mailto:a@b.org");
        scanner.writeDDBB("mailto:a@b.org?subject=Hi");
        scanner.writeDDBB("WIFI:S:Cafe;T:nopass;;");
        scanner.writeDDBB("WIFI:T:WEP;S:Old;P:abcde;;");
        HistoryActivity screen = openFromScanner();

        row(screen, 0).performClick();
        pick(0);
        assertJoinedWithoutKey("\"Old\"", "\"abcde\"");
        row(screen, 1).performClick();
        pick(0);
        // The nopass network is checked with a null password.
        assertJoinedWithoutKey("\"Cafe\"", null);

        row(screen, 2).performClick();
        pick(0);
        // A missing subject or body comes through as an empty string. A message without text still
        // shows its number in the label and sends an empty body.
        assertMail(started(screen), "a@b.org", "Hi", "");
        row(screen, 3).performClick();
        pick(0);
        assertMail(started(screen), "a@b.org", "", "");

        assertEquals("SMS to 600", label(screen, 4));
        row(screen, 4).performClick();
        pick(0);
        Intent sms = started(screen);
        assertEquals("smsto:600", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));
    }

    @Test
    public void contactRowsCarryPhonesEmailsTypesAndBirthday() {
        // Rows: 0 the vCard 2.1 card, 1 the vCard 3.0 card, 2 the MECARD.
        scanner.writeDDBB("MECARD:N:Doe,John;TEL:600;EMAIL:j@doe.org;ADR:Main St,1;BDAY:19800102;;");
        scanner.writeDDBB("BEGIN:VCARD\nVERSION:3.0\nN:Roe;Ann\nORG:Acme\nTEL;TYPE=voice,home,pref:611\n"
                + "TEL;TYPE=voice,work:622\nTEL;CELL:633\nEMAIL;HOME;INTERNET:ann@home.org\nBDAY:1981-02-03\nEND:VCARD");
        scanner.writeDDBB("BEGIN:VCARD\nVERSION:2.1\nN:Poe;Al\nTEL;CELL:644\nEND:VCARD");
        HistoryActivity screen = openFromScanner();

        row(screen, 0).performClick();
        pick(0);
        // A vCard 2.1 card with only a cell phone still yields a phone extra.
        assertEquals("644", started(screen).getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The label joins the N parts Roe and Ann with a space.
        assertEquals("Contact Roe Ann", label(screen, 1));
        row(screen, 1).performClick();
        pick(0);
        Intent card = started(screen);
        // The three phones fill the primary, secondary and tertiary slots in card order. Home is
        // given as the type of both the first phone and the email. ORG becomes the company, and
        // the birthday keeps its dashed form.
        assertEquals("611", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Home", card.getStringExtra(ContactsContract.Intents.Insert.PHONE_TYPE));
        assertEquals("622", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("633", card.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
        assertEquals("ann@home.org", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Home", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL_TYPE));
        assertEquals("Acme", card.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("1981-02-03", birthday(card));

        row(screen, 2).performClick();
        pick(0);
        card = started(screen);
        // MECARD values pass on as written, except that the comma in the address becomes a space.
        assertEquals("Doe,John", card.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("600", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("j@doe.org", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Main St 1", card.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("19800102", birthday(card));
    }

    private HistoryActivity openFromScanner() {
        ViewGroup master = scanner.findViewById(R.id.master_new_servei);
        ((ViewGroup) master.getChildAt(1)).getChildAt(2).performClick();
        Intent open = started(scanner);
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The list that showList built last. */
    private static ListView list(HistoryActivity screen) {
        ViewGroup remaster = (ViewGroup) screen.master.getChildAt(0);
        return (ListView) remaster.getChildAt(remaster.getChildCount() - 1);
    }

    private static ListAdapter rows(HistoryActivity screen) {
        return list(screen).getAdapter();
    }

    private static View row(HistoryActivity screen, int position) {
        // A null convertView makes the adapter build a fresh row on each call, so clicks land on a
        // newly built view.
        return rows(screen).getView(position, null, list(screen));
    }

    private static String label(HistoryActivity screen, int position) {
        return text(screen, position, 0);
    }

    private static String date(HistoryActivity screen, int position) {
        return text(screen, position, 1);
    }

    private static String text(HistoryActivity screen, int position, int line) {
        ViewGroup texts = (ViewGroup) ((ViewGroup) row(screen, position)).getChildAt(0);
        return ((TextView) texts.getChildAt(line)).getText().toString().trim();
    }
}
