/*
 * Robolectric tests for the scanner screen's two input paths. A live decode is posted to the
 * barcode view's result handler, and a gallery pick runs through the picker result and the
 * media-store query answered by MediaRows. Each test then reads the newest alert dialog, taps an
 * item and checks the intent started, the clipboard, the Wi-Fi configuration or the Scanned
 * history rows. The camera is granted before the activity is built. A gallery pick needs storage
 * permission, a resolvable ACTION_PICK activity and MediaRows.image to be set, in that order.
 */
package com.melmebex.qrreader;

import static com.melmebex.qrreader.Screens.clipboard;
import static com.melmebex.qrreader.Screens.decode;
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Jobs 3 and 4: the live scan and the scan from a gallery image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * Every test runs with the default zone set to New York, and the zone is restored afterwards;
     * only the gallery event test relies on it, where a time without Z is read in this zone.
     */
    @Rule
    public TestRule zone = Screens.zone("America/New_York");

    private Application app;
    private NewMainActivity scanner;

    @Before
    public void startScanner() {
        app = RuntimeEnvironment.getApplication();
        // Granting CAMERA before setup means the scanner starts with the permission already held;
        // StartTest, which grants nothing, sees the camera request instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    @Test
    public void liveScanShowsStoresAndOffersTheTextUntilItsDialogCloses() throws Exception {
        // The decoded text goes into the status view, a history row and a dialog with Copy, Share
        // and Cancel, which is the fallback for text of no known kind.
        decode(scanner, "hello world");

        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        assertEquals("hello world", view.getStatusView().getText().toString());
        assertEquals(Arrays.asList("hello world"), history());
        AlertDialog first = dialog();
        assertEquals("Read content: hello world", title());
        assertArrayEquals(new CharSequence[]{"Copy", "Share", "Cancel"}, shadowOf(first).getItems());

        // While the first dialog is open a further decode is ignored: the same dialog stays latest
        // and no second row is stored.
        decode(scanner, "dropped");
        assertSame(first, dialog());
        assertEquals(1, history().size());

        // Copy puts the text on the clipboard and closes the dialog, so the next decode is shown
        // and stored again; history lists rows by descending ID, so "next" comes first.
        pick(0);
        assertEquals("hello world", clipboard());
        decode(scanner, "next");
        assertEquals("Read content: next", title());
        assertEquals(Arrays.asList("next", "hello world"), history());
    }

    @Test
    public void liveLinksAndMessagesStartTheirIntents() throws Exception {
        decode(scanner, "URL:http://example.com/a");
        pick(0);
        assertEquals("http://example.com/a", started(scanner).getDataString());
        decode(scanner, "www.example.com");
        pick(0);
        assertEquals("http://www.example.com", started(scanner).getDataString());
        decode(scanner, "https://example.com/go?to=http://example.org");
        pick(0);
        assertEquals("https://example.com/go?to=http://example.org", started(scanner).getDataString());

        decode(scanner, "tel:+34600111222");
        pick(0);
        Intent dial = started(scanner);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34600111222", dial.getDataString());

        // The smsto text splits at its second colon: "smsto:600" becomes the data and "Hello" the
        // sms_body extra.
        decode(scanner, "smsto:600:Hello");
        pick(0);
        Intent sms = started(scanner);
        assertEquals("smsto:600", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        // mailto starts a chooser; assertMail reads the wrapped e-mail intent from its
        // EXTRA_INTENT.
        decode(scanner, "mailto:a@b.org?subject=Hi&body=There");
        pick(0);
        assertMail(started(scanner), "a@b.org", "Hi", "There");

        decode(scanner, "geo:41.38,2.17");
        // On the live path, item 2 of a geo dialog hands on the text "Coordinates: lat , lng"; the
        // gallery path's item 0 opens a maps search instead.
        pick(2);
        assertEquals("Coordinates: 41.38 , 2.17", started(scanner).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void liveContactEventAndWifiAreHandedOn() throws Exception {
        decode(scanner, "MECARD:N:Doe,John;TEL:600111222;EMAIL:john@doe.org;;");
        // The live MECARD title turns "Doe,John" into "John Doe" and appends the phone; compare
        // the gallery title further down, which keeps the name as written and shows no phone.
        assertEquals("Contact: John Doe , 600111222", title());
        pick(0);
        Intent contact = started(scanner);
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("600111222", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("john@doe.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        decode(scanner, "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20261224T200000Z\nDTEND:20261225T010000Z\nEND:VEVENT");
        pick(0);
        Intent event = started(scanner);
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        // DTSTART ends in Z, so it is read as UTC; DTEND is five hours later, 1798142400000 +
        // 18,000,000 = 1798160400000 ms.
        assertEquals(1798142400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1798160400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The SSID and the WPA key are stored wrapped in double quotes, and the added network must
        // be the one last enabled, with others disabled.
        decode(scanner, "WIFI:T:WPA;S:Home;P:secret;;");
        assertEquals("Wi-Fi network: Home", title());
        pick(0);
        assertJoined("\"Home\"", "\"secret\"");
        // With nopass there is no key at all; with WEP the quoted key goes into wepKeys[0] and key
        // management is NONE, not a pre-shared key.
        decode(scanner, "WIFI:T:nopass;S:Cafe;;");
        pick(0);
        assertJoinedWithoutKey("\"Cafe\"", null);
        decode(scanner, "WIFI:T:WEP;S:Old;P:abcde;;");
        pick(0);
        assertJoinedWithoutKey("\"Old\"", "\"abcde\"");
    }

    @Test
    public void galleryButtonDecodesThePickedImage() throws Exception {
        // The image is drawn by GenerateActivity's encoder, so this test reads back what the
        // generate screen writes.
        File image = qrImage("tel:600123456");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPicker();

        // With storage already granted, the click goes straight to an ACTION_PICK started for a
        // result.
        galleryButton().performClick();
        ShadowActivity.IntentForResult picker = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        pickImage(picker, image);

        // The tel: text read from the image gets a "Phone number:" title and is stored like a live
        // scan.
        assertEquals("Phone number: 600123456", title());
        assertEquals(Arrays.asList("tel:600123456"), history());
    }

    @Test
    public void galleryAsksForStorageAndAGrantOpensThePicker() {
        // No storage grant here, so the click asks for WRITE_EXTERNAL_STORAGE first.
        addPicker();
        galleryButton().performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Whatever was started for a result before the grant is not the pick intent.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(scanner).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only after a GRANTED result reaches onRequestPermissionsResult does the picker open.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(scanner).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void galleryImageWithoutACodeShowsAndStoresNothing() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white 200x200 PNG holds no code, so decoding it finds nothing.
        File image = write(blank);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPicker();
        galleryButton().performClick();
        pickImage(shadowOf(scanner).getNextStartedActivityForResult(), image);

        // No alert dialog has been shown in this test, and no row was written.
        assertNull(dialog());
        assertTrue(history().isEmpty());

        galleryButton().performClick();
        // gone.png is never written, so the media row points to a missing file of length 0; this
        // pick ends in the toast and still no dialog.
        pickImage(shadowOf(scanner).getNextStartedActivityForResult(), new File(app.getCacheDir(), "gone.png"));
        assertEquals("No QR code was found in this image", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void galleryContactCardsCarryPhonesEmailsTypesAndBirthday() {
        // processResultFromGallery takes the text directly, skipping the image decode, so the
        // parsing of each kind is checked alone.
        scanner.processResultFromGallery("BEGIN:VCARD\nVERSION:2.1\nN:Doe;John\nORG:Acme\nTITLE:Boss\n"
                + "TEL;CELL:600\nTEL:700\nEMAIL;WORK;INTERNET:j@acme.org\nEMAIL:j@home.org\nBDAY:1980-01-02\nEND:VCARD");
        // The gallery title joins the N parts in their written order and shows no phone.
        assertEquals("Contact: Doe John , ", title());
        pick(0);
        Intent card = started(scanner);
        assertEquals("600", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // A CELL TEL is the primary phone with type Cell, and the untyped second TEL is the
        // secondary phone with type Home. The first EMAIL, marked WORK, is primary, and the next
        // is secondary.
        assertEquals("Cell", card.getStringExtra(ContactsContract.Intents.Insert.PHONE_TYPE));
        assertEquals("700", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Home", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE));
        assertEquals("j@acme.org", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Work", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL_TYPE));
        assertEquals("j@home.org", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals("Acme", card.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Boss", card.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        // BDAY is not a plain extra; it travels as an Event row in the DATA list, found by
        // birthday().
        assertEquals("1980-01-02", birthday(card));

        scanner.processResultFromGallery("BEGIN:VCARD\nVERSION:3.0\nN:Roe;Ann\nTEL;TYPE=voice,cell,pref:611\nTEL;TYPE=fax,work,pref:622\nEND:VCARD");
        pick(0);
        card = started(scanner);
        assertEquals("611", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // vCard 3.0 TYPE lists are read as well: voice,cell gives Cell and fax,work gives "Work
        // Fax", and pref has no effect on the order.
        assertEquals("Cell", card.getStringExtra(ContactsContract.Intents.Insert.PHONE_TYPE));
        assertEquals("622", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("Work Fax", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE));

        // The card that the generate screen makes.
        scanner.processResultFromGallery("BEGIN:VCARD\nVERSION:3.0\nN:Doe\nTEL;WORK;VOICE:622\nTEL;HOME;VOICE:611\nEND:VCARD");
        pick(0);
        card = started(scanner);
        // Phones keep their order in the card: the WORK line comes first and becomes PHONE, even
        // though a HOME line follows.
        assertEquals("622", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("611", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

        scanner.processResultFromGallery("MECARD:N:Doe,John;TEL:600;TEL:700;EMAIL:j@doe.org;ADR:Main St,1;BDAY:19800102;;");
        // Two TELs fill PHONE and SECONDARY_PHONE. The comma in ADR becomes a space, giving "Main
        // St 1", and BDAY is passed on unformatted.
        assertEquals("Contact: Doe,John , ", title());
        pick(0);
        card = started(scanner);
        assertEquals("600", card.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("700", card.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("j@doe.org", card.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Main St 1", card.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("19800102", birthday(card));
    }

    @Test
    public void galleryEventTimesAreReadInUtcOrInTheDeviceZone() {
        scanner.processResultFromGallery("BEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Home\nDTSTART:20261224T200000Z\nDTEND:20261224T230000\nEND:VEVENT");
        pick(0);
        Intent event = started(scanner);
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Home", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(1798142400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // DTEND has no Z, so it is read in the New York zone, UTC-5 in winter: 23:00 local is 8
        // hours after the 20:00 UTC start, 1798142400000 + 28,800,000 = 1798171200000 ms.
        assertEquals(1798171200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void galleryMessagesPlacesAndLinksAreParsedByPrefix() {
        scanner.processResultFromGallery("smsto:600:Hello");
        pick(0);
        Intent sms = started(scanner);
        assertEquals("smsto:600", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        // smsto with no second colon still dials the number, with no body.
        scanner.processResultFromGallery("smsto:600");
        pick(0);
        assertEquals("smsto:600", started(scanner).getDataString());

        scanner.processResultFromGallery("mailto:a@b.org?subject=Hi&body=There");
        pick(0);
        assertMail(started(scanner), "a@b.org", "Hi", "There");
        // A mailto with no query gives empty, not null, subject and body.
        scanner.processResultFromGallery("mailto:a@b.org");
        pick(0);
        assertMail(started(scanner), "a@b.org", "", "");

        scanner.processResultFromGallery("geo:41.38,2.17");
        pick(0);
        assertEquals("https://www.google.com/maps/search/?api=1&query=41.38,2.17", started(scanner).getDataString());

        scanner.processResultFromGallery("www.example.com");
        pick(0);
        assertEquals("http://www.example.com", started(scanner).getDataString());
        // The scheme is matched without regard to case and lowercased in the opened link.
        scanner.processResultFromGallery("HTTPS://example.com");
        pick(0);
        assertEquals("https://example.com", started(scanner).getDataString());

        // The lowercase "wifi:" prefix is accepted, and S and T may come in either order.
        scanner.processResultFromGallery("wifi:S:Office;T:nopass;;");
        pick(0);
        assertJoinedWithoutKey("\"Office\"", null);
        scanner.processResultFromGallery("WIFI:T:WEP;S:Old;P:abcde;;");
        pick(0);
        assertJoinedWithoutKey("\"Old\"", "\"abcde\"");

        // Text matching no prefix falls back to the plain dialog and becomes the newest history
        // row.
        scanner.processResultFromGallery("just words");
        assertArrayEquals(new CharSequence[]{"Copy", "Share", "Cancel"}, shadowOf(dialog()).getItems());
        assertEquals("just words", history().get(0));
    }

    /**
     * Found by position: child 1 of the header, which is child 1 of the master layout. Reordering
     * the layout breaks every gallery test.
     */
    private android.view.View galleryButton() {
        ViewGroup master = scanner.findViewById(R.id.master_new_servei);
        return ((ViewGroup) master.getChildAt(1)).getChildAt(1);
    }

    /**
     * The pick intent on the images URI must resolve to some activity in the package manager; the
     * package and class names are arbitrary.
     */
    private void addPicker() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    private File qrImage(String text) throws Exception {
        // An activity is built only to reach its encodeAsBitmap.
        return write(Robolectric.buildActivity(GenerateActivity.class).setup().get().encodeAsBitmap(text));
    }

    private File write(Bitmap bitmap) throws Exception {
        // Every call writes the same cache file, so a later image overwrites an earlier one.
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The gallery app returns the picked image, and the media store answers for it. */
    private void pickImage(ShadowActivity.IntentForResult picker, File image) {
        // Set before the provider is registered, because query reads this static field rather than
        // the URI.
        MediaRows.image = image;
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Runs the work the result posts on the main looper, so the dialog, toast or history row
        // exists before the asserts.
        idle();
    }

    /** The media store's rows for one image: its path, and its orientation and size. */
    public static class MediaRows extends ContentProvider {
        /**
         * Shared by every instance and set only by pickImage.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (projection[0].equals(MediaStore.Images.Media.DATA)) {
                rows.addRow(new Object[]{image.getAbsolutePath()});
            } else {
                rows.addRow(new Object[]{0, image.length()});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
