/*
 * Tests the QR generator the way a user reaches it: each test opens the scanner, taps its generate
 * button and starts GenerateActivity with the intent that tap produced. A test picks a type in the
 * selector, types into the form and confirms. It then decodes the bitmap left as the root's last
 * child and compares its text with the expected payload. Save and share are checked before any
 * code exists, where only a toast appears, and after one is drawn, where save goes through a
 * storage permission request. Native graphics mode gives the bitmap real pixels to decode.
 */
package com.melmebex.qrreader;

import static com.melmebex.qrreader.Screens.dialog;
import static com.melmebex.qrreader.Screens.idle;
import static com.melmebex.qrreader.Screens.pick;
import static com.melmebex.qrreader.Screens.started;
import static com.melmebex.qrreader.Screens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: generate, save and share QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {

    private GenerateActivity screen;

    @Before
    public void openFromScanner() {
        // Granted before the scanner is built, so its startup finds the camera permission already
        // in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NewMainActivity scanner = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Child 1 of the scanner's root is its header, and that header's first child is the
        // generate button. The class-name check below confirms the tap started GenerateActivity.
        ViewGroup master = scanner.findViewById(R.id.master_new_servei);
        ((ViewGroup) master.getChildAt(1)).getChildAt(0).performClick();
        Intent open = started(scanner);
        assertEquals(GenerateActivity.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(GenerateActivity.class, open).setup().get();
    }

    @Test
    public void createButtonOpensTheSelectorAndDoneDrawsTheCode() throws Exception {
        // No openSelector call comes first, because the selector is expected to show as soon as
        // the screen starts.
        assertEquals("Select the QR type", title());
        pick(1);
        fill("example.com");
        done();
        assertEquals("http://example.com", drawn());
    }

    @Test
    public void eachFormBuildsItsPayload() throws Exception {
        // Each row holds the selector index, then the field values in form order, and payloads[i]
        // is the text expected for forms[i]. Index 1 lower-cases the scheme. Index 8 turns 41,38
        // and 2,17 into 41.38 and 2.17. Index 7 writes its vCard lines in its own order, not the
        // input order. Index 6 needs its pickers and is tested on its own.
        String[][] forms = {
                {"0", "plain words"},
                {"1", "HTTPS://example.com"},
                {"2", "600111222"},
                {"3", "600", "Hello"},
                {"4", "a@b.org", "Hi", "There"},
                {"5", "Home", "pw"},
                {"7", "Doe", "Boss", "Acme", "example.com", "Main St", "j@doe.org", "611", "622"},
                {"8", "41,38", "2,17"},
        };
        String[] payloads = {
                "plain words",
                "https://example.com",
                "tel:600111222",
                "smsto:600:Hello",
                "mailto:a@b.org?subject=Hi&body=There",
                "WIFI:T:WPA;S:Home;P:pw;;",
                "BEGIN:VCARD\nVERSION:3.0\nN:Doe\nORG:Acme\nTITLE:Boss\nADR:;;;;Main St;;\nTEL;WORK;VOICE:622\n"
                        + "TEL;HOME;VOICE:611\nEMAIL;WORK;INTERNET:j@doe.org\nURL:example.com\nEND:VCARD",
                "geo:41.38,2.17",
        };
        for (int i = 0; i < forms.length; i++) {
            // The selector is reopened each round, since the previous round ended by confirming
            // its form.
            screen.openSelector();
            pick(Integer.parseInt(forms[i][0]));
            String[] fields = new String[forms[i].length - 1];
            System.arraycopy(forms[i], 1, fields, 0, fields.length);
            fill(fields);
            done();
            assertEquals(payloads[i], drawn());
        }
    }

    @Test
    public void cancelDrawsNothing() {
        // A drawn code adds a view to the root, so an unchanged count after Cancel shows nothing
        // was drawn.
        int views = screen.master.getChildCount();
        // Item 9 is chosen to leave the startup selector without opening a form.
        pick(9);
        screen.openSelector();
        pick(0);
        fill("words");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(views, screen.master.getChildCount());
    }

    @Test
    public void eventTakesItsDatesAndTimesFromThePickers() throws Exception {
        // Item 6 is the event form: four text fields, then the start and end labels at children 4
        // and 5, which open the pickers.
        pick(6);
        AlertDialog form = dialog();
        fill("Party", "Bring food", "Home", "example.com");
        ViewGroup fields = (ViewGroup) shadowOf(form).getView();
        TextView start = (TextView) fields.getChildAt(4);
        TextView end = (TextView) fields.getChildAt(5);

        start.performClick();
        // Months are zero-based in the date picker, so 2 and 11 show as 03 and 12 in the labels.
        setDateAndTime(2026, 2, 7, 9, 5);
        end.performClick();
        setDateAndTime(2026, 11, 24, 21, 30);
        assertEquals("Start date 2026/03/07 09:05", start.getText().toString().trim());
        assertEquals("End date 2026/12/24 21:30", end.getText().toString().trim());

        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Picked times are written as yyyyMMddTHHmmss with zero seconds and no zone suffix: 2026,
        // month 2, day 7, 09:05 gives 20260307T090500.
        assertEquals("BEGIN:VEVENT\nSUMMARY:Party\nDESCRIPTION:Bring food\nLOCATION:Home\nURL:example.com\n"
                + "DTSTART:20260307T090500\nDTEND:20261224T213000\nEND:VEVENT", drawn());
    }

    @Test
    public void saveAndShareNeedADrawnCode() {
        // With no code drawn, both actions stop at a toast and no intent is started.
        pick(9);
        screen.saveImage();
        assertEquals("There is no image to save yet", ShadowToast.getTextOfLatestToast());
        screen.shareImage();
        assertEquals("There is no image to share yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void saveAndShareAskForStorageThenStoreAndSendTheCode() {
        pick(0);
        fill("words");
        done();

        screen.saveImage();
        // Saving first requests storage permission. The test grants it and passes the result back
        // with the same request code, after which the save completes and its toast appears.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());

        menu(2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // Other intents may have been started earlier, so the queue is read until the ACTION_SEND
        // one.
        while (!Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void headerMenuOffersGenerateSaveAndShare() {
        // Item 9 leaves no code drawn, so save and share only warn, while Generate brings the
        // selector back.
        pick(9);
        menu(1);
        assertEquals("There is no image to save yet", ShadowToast.getTextOfLatestToast());
        menu(2);
        assertEquals("There is no image to share yet", ShadowToast.getTextOfLatestToast());
        menu(0);
        assertEquals("Select the QR type", title());
    }

    /** Taps the header's menu button, then item which of its list. */
    private void menu(int which) {
        // Child 3 of the header opens the menu, and the item check fixes the indices: 0 generate,
        // 1 save, 2 share, 3 cancel.
        ViewGroup header = (ViewGroup) screen.master.getChildAt(1);
        header.getChildAt(3).performClick();
        assertArrayEquals(new CharSequence[]{"Generate QR code", "Save in gallery", "Share", "Cancel"}, shadowOf(dialog()).getItems());
        pick(which);
    }

    /** Types values into the open form's fields, in order. */
    private static void fill(String... values) {
        // A one-field form uses its EditText as the dialog view itself, so only values[0] is used.
        // Larger forms hold their EditTexts as children in field order.
        android.view.View view = shadowOf(dialog()).getView();
        if (view instanceof EditText) {
            ((EditText) view).setText(values[0]);
            return;
        }
        ViewGroup fields = (ViewGroup) view;
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
    }

    private static void done() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void setDateAndTime(int year, int month, int day, int hour, int minute) {
        // Confirming the date picker brings up the time picker, which is then the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the code drawn last, read back from the screen. */
    private String drawn() throws Exception {
        // The generated image is taken to be the root's last child, since drawing a code appends
        // it.
        ImageView code = (ImageView) screen.master.getChildAt(screen.master.getChildCount() - 1);
        return Screens.read(((BitmapDrawable) code.getDrawable()).getBitmap());
    }
}
