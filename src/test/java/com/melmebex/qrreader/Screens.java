package com.melmebex.qrreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** What the tests do in place of the host: the device's time zone, the camera, the user's taps. */
final class Screens {

    private Screens() {
    }

    /** Sets the device's time zone for one test. */
    static TestRule zone(String id) {
        return new ExternalResource() {
            private TimeZone before;

            @Override
            protected void before() {
                before = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(before);
            }
        };
    }

    /** Hands a decode of text to the scanner the way zxing's decoder thread does. */
    static void decode(Activity scanner, String text) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        Message.obtain((android.os.Handler) field.get(view.getBarcodeView()), R.id.zxing_decode_succeeded, result).sendToTarget();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Taps item which of the latest dialog's list. */
    static void pick(int which) {
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The CONTENT of the Scanned rows, newest first. */
    static List<String> history() {
        SQLiteDatabase db = new UsuariosSQLiteHelper(RuntimeEnvironment.getApplication(), "DBUsuarios", null, 1).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT CONTENT FROM Scanned ORDER BY ID DESC", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /** The text of the QR code in bitmap, as zxing reads it. */
    static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The birthday row that a contact insert intent carries, or null. */
    static String birthday(Intent card) {
        ArrayList<ContentValues> rows = card.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        for (ContentValues row : rows) {
            if (row.containsKey(ContactsContract.CommonDataKinds.Event.START_DATE)) {
                return row.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE);
            }
        }
        return null;
    }

    /** The network added last has this SSID and key, and it was enabled alone. */
    static void assertJoined(String ssid, String key) {
        assertEquals(key, joined(ssid).preSharedKey);
    }

    /** The network added last is an open one, or a WEP one where wepKey is not null. */
    static void assertJoinedWithoutKey(String ssid, String wepKey) {
        WifiConfiguration joined = joined(ssid);
        assertNull(joined.preSharedKey);
        assertEquals(wepKey, joined.wepKeys[0]);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    private static WifiConfiguration joined(String ssid) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiConfiguration joined = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            joined = config;
        }
        assertEquals(ssid, joined.SSID);
        assertEquals(Integer.valueOf(joined.networkId), shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        return joined;
    }

    /** chooser offers an e-mail to one address with this subject and body. */
    static void assertMail(Intent chooser, String to, String subject, String body) {
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
