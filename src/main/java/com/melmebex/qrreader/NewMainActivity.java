/*
 * Runs a live camera barcode scanner under a custom top bar and above a banner ad, and turns each
 * decoded text into a dialog of actions such as open, dial, text, mail, join a Wi-Fi network, add
 * a contact or add a calendar event. Camera hits reach the callback, which classifies them with
 * ZXing's ResultParser. Images picked from the gallery are decoded with MultiFormatReader in
 * onActivityResult and passed to processResultFromGallery, which classifies the text by its own
 * prefix checks. Both paths store the text through writeDDBB before building their dialog. The
 * isLive flag keeps one camera dialog open at a time. Ad consent lives in the "localPreferences"
 * flags isFirstRun and restricted, which onCreate reads, onStart asks for and resetAdsConfig
 * clears.
 */
package com.melmebex.qrreader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Uses master, width, height, heightDpi, dens, tab, large, continente, renderView, setWindowFlag,
 * showCookieHint and decodeScaledBitmapFromSdCard without declaring them, so they come from
 * TemplateAppCompatActivity; only their use here is described below.
 */
public class NewMainActivity extends TemplateAppCompatActivity {


    /**
     * Created in onCreate and played once for each camera result that passes the isLive gate;
     * gallery results make no sound.
     */
    private BeepManager beepManager;
    /**
     * Holds the text of the latest camera result; only the callback writes and reads it, and it is
     * copied into a local before the dialog is built.
     */
    private String lastText;
    private AdView adView;
    /**
     * True when the consent hint applies; pressMenu then inserts a "Reset Ads Config" item, which
     * shifts the index of Cancel from 4 to 5.
     */
    boolean resetAdsPresent = false;
    /**
     * Request code used by checkCameraPermission; onRequestPermissionsResult has no case for it,
     * so its answers reach the default branch and go to the superclass.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Set to this in onCreate; dialog builders, string lookups and the isFinishing checks in the
     * catch blocks all go through it, and listeners read it only when clicked.
     */
    private Activity act;
    private DecoratedBarcodeView barcodeView;
    /**
     * Request code of the storage permission request in openGallery; a grant under this code makes
     * onRequestPermissionsResult call openGallery again, so the picker opens without a second tap.
     */
    private static final int PICK_FROM_GALLERY = 3;
    /**
     * Request code used by requestCameraPermission; a denial under this code shows a dialog whose
     * OK button finishes the activity.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Request code for the image picker; onActivityResult decodes only results that carry it. It
     * shares the value 1 with MY_PERMISSIONS_REQUEST_CAMERA, but permission answers and activity
     * results arrive through different callbacks.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * True while a camera result dialog is open. It is set in the callback and cleared by that
     * dialog's dismiss listener, or at once where a bare scheme leaves no dialog to show.
     */
    private boolean isLive;

    /**
     * Constant for the name of the rc gms.
     */
    private static final int RC_HANDLE_GMS = 9001;

    private static final String TAG = "NewMainActivity";

    /**
     * Receives each decode from the scanner view. It skips results while a dialog is open, stores
     * the text, then picks one branch by parsed type and builds a list dialog whose item index
     * decides the action. Every branch's dialog gets the same dismiss listener, which reopens the
     * gate.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // In continuous mode the scanner keeps reporting the same code frame after frame, so
            // without this check a fresh dialog and history row would appear for every frame while
            // one is already showing.
            if (isLive) {
                return;
            }

            // The ParsedResultType name, such as "URI", "WIFI" or "ADDRESSBOOK", is matched with
            // contains in the chain below. A type that no branch names leaves the builder with no
            // title or items, and that builder is still created and shown at the end.
            String restype = ResultParser.parseResult(result.getResult()).getType().toString();
            Log.d("xzing", "result text " + result.toString() );

            // The status line under the viewfinder shows the raw decoded text, whatever type the
            // branch below gives it.
            NewMainActivity.this.lastText = result.getText();
            barcodeView.setStatusText(result.getText());

            String  fresult = NewMainActivity.this.lastText;

            beepManager.playBeepSoundAndVibrate();

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            TextView titleView = new TextView(act);

            // Set before the history write and the dialog so a result arriving while this one is
            // handled is dropped; the two bare-scheme returns below must clear it again, since no
            // dismiss listener will run for them.
            isLive = true;

            writeDDBB(fresult);

            if (restype.contains("TEXT")) {

                // A final copy is needed because the click listener is an anonymous class that
                // outlives this call.
                final String text = fresult;
                builder.setTitle(act.getString(R.string.read_content) + " " + fresult);

                String copy =  act.getString(R.string.copy);
                String share =  act.getString(R.string.share);
                String cancel =  act.getString(R.string.cancel);

                String[] items = {copy,share,cancel};

                // Items are copy (0), share (1) and cancel (2); a list dialog closes itself on any
                // item click, so cancel only needs to do nothing.
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", text );
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 1:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 2:
                                break;
                        }
                    }
                });

            }

            else if (restype.contains("URI")) {
                // The title shows the raw result, while open, copy and share all use the cleaned
                // link built below.
                builder.setTitle(act.getString(R.string.read_content)+" "+fresult);
                String finalurl = fresult.trim().replace("HTTP://","http://").replace("HTTPS://","https://");

                // drop anything written before the first scheme; a link inside the query stays
                if (finalurl.contains("http://")) {
                    // A result that is only the bare scheme returns without building or showing a
                    // dialog, and reopens the scan gate.
                    if (finalurl.equalsIgnoreCase("http://")) {
                        isLive = false;
                        return;
                    }
                    String[] finalur = finalurl.split("http://");
                    if (!finalur[0].equalsIgnoreCase("") && !finalur[0].contains("https://")) {
                        finalurl = finalurl.replace(finalur[0]+"http://","http://");
                    }
                }

                if (finalurl.contains("https://")) {
                    if (finalurl.equalsIgnoreCase("https://")) {
                        isLive = false;
                        return;
                    }
                    String[] finalur = finalurl.split("https://");
                    if (!finalur[0].equalsIgnoreCase("") && !finalur[0].contains("http://")) {
                        finalurl = finalurl.replace(finalur[0]+"https://","https://");
                    }
                }

                final String finalurl3;
                if (!(fresult.toLowerCase().contains("http://")||fresult.toLowerCase().contains("https://"))) {
                    finalurl3 = "http://"+fresult;
                }
                else
                    finalurl3 = finalurl;

                String open_url =  act.getString(R.string.open_url);
                String copy =  act.getString(R.string.copy);
                String share =  act.getString(R.string.share);
                String cancel =  act.getString(R.string.cancel);

                String[] items = {open_url,copy,share,cancel};

                // Items are open (0), copy (1), share (2) and cancel (3); copy and share hand on
                // the cleaned link, not the raw text.
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                // startActivity throws when no app can view the link, for example
                                // for a scheme nothing on the device handles; the toast then
                                // appears only if the activity is still alive.
                                try {
                                    Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse(finalurl3));
                                    startActivity(intent);
                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {

                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_urk), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();

                                    }
                                }
                                break;

                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", finalurl3);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, finalurl3);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;

                        }
                    }
                });

            } else if (restype.contains("WIFI")) {

                // Parsed again and cast; the cast holds because the type name already said WIFI.
                WifiParsedResult resultW = (WifiParsedResult)ResultParser.parseResult(result.getResult());
                builder.setTitle(act.getString(R.string.wifi_name) +" "+ resultW.getSsid());

                final String fnetworkname = resultW.getSsid();
                // The encryption text goes unchanged to setWifiKey, which compares it to "WEP"
                // without regard to case and otherwise lets the password decide.
                final String fencryption = resultW.getNetworkEncryption();

                // Starts empty so setWifiKey, which calls isEmpty on it, never receives null.
                String fpassword = "";

                // A network without a password gets an empty string, and is joined as an open
                // network below.
                if (resultW.getPassword() != null ) {
                    fpassword = resultW.getPassword();
                }

                final String fpasswordf = fpassword;

                // Only two items: connect (0) and cancel (1), so the listener acts only on index
                // 0.
                String[] items = {act.getString(R.string.connect_to_this_wifi),act.getString(R.string.cancel)};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            WifiConfiguration wifiConfig = new WifiConfiguration();
                            // WifiConfiguration expects a plain-text SSID wrapped in double
                            // quotes, so a network named Home becomes "\"Home\"".
                            wifiConfig.SSID = String.format("\"%s\"", fnetworkname);
                            setWifiKey(wifiConfig, fencryption, fpasswordf);

                            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            int netId = wifiManager.addNetwork(wifiConfig);
                            // A network that could not be added leaves the current one connected.
                            if (netId == -1) {
                                Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                return;
                            }
                            // Disconnecting, enabling the new id with the flag that disables the
                            // other saved networks, then reconnecting moves the device onto the
                            // network just added.
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(netId, true);
                            wifiManager.reconnect();
                        }

                    }
                });

            } else if (restype.contains("TEL")) {

                // Parsed again and cast; the TEL type name guarantees the cast.
                TelParsedResult resultTel = (TelParsedResult)ResultParser.parseResult(result.getResult());

                String number = resultTel.getNumber();

                builder.setTitle(act.getString(R.string.tel_number) +" "+number);

                String call_number =  act.getString(R.string.call_number);
                String copy =  act.getString(R.string.copy);
                String share =  act.getString(R.string.share);
                String cancel =  act.getString(R.string.cancel);

                String[] items = {call_number,copy,share,cancel};

                final String textc =   number;
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:

                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves the call to the user, so no call permission is
                                    // needed.
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                    dialIntent.setData(Uri.parse("tel:" + textc));
                                    startActivity(dialIntent);

                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {

                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();

                                    }

                                }
                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", textc);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, textc);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;
                        }
                    }
                });

            } else if (restype.contains("SMS")) {

                // Both start empty so a code with no number or no body still builds a valid smsto
                // link and title.
                String to = "";
                String message = "";

                SMSParsedResult resultsms = (SMSParsedResult) ResultParser.parseResult(result.getResult());
                // Only the first of the parsed numbers is used; the others are not shown or sent.
                if (resultsms.getNumbers() != null) {
                    to = resultsms.getNumbers()[0];
                }

                if (resultsms.getBody() != null) {
                    message = resultsms.getBody();
                }

                // This combined line is the title and also what copy and share hand on, while
                // sending uses the number and body separately.
                final String composestring = act.getString(R.string.sms_to) + " " + to + " " + message;

                final String textto = to;
                final String textmessage = message;

                builder.setTitle(composestring);

                String send_sms = act.getString(R.string.send_sms);
                String copy = act.getString(R.string.copy);
                String share = act.getString(R.string.share);
                String cancel = act.getString(R.string.cancel);

                String[] items = {send_sms, copy, share, cancel};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:

                                try {
                                    // The number goes into an smsto link and the body into the
                                    // "sms_body" extra, so the messaging app opens with both
                                    // filled in.
                                    Uri uri = Uri.parse(String.format("smsto:%s", textto));
                                    Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                    smsSIntent.putExtra("sms_body", textmessage);
                                    startActivity(smsSIntent);
                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {
                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();
                                    }
                                }

                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", composestring);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, composestring);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;

                        }
                    }
                });
            } else if (restype.contains("EMAIL_ADDRESS")) {

                // Defaults of "" keep the title and the mail extras free of null when the code
                // leaves a part out.
                String to = "";
                String body = "";
                String subject = "";

                // Only the first address in the To list is kept, both for the title and for the
                // mail sent below.
                final EmailAddressParsedResult resultemil = (EmailAddressParsedResult) ResultParser.parseResult(result.getResult());
                if (resultemil.getTos() != null) {
                    to = resultemil.getTos()[0];
                }

                if (resultemil.getBody() != null) {
                    body = resultemil.getBody();
                }

                if (resultemil.getSubject() != null) {
                    subject = resultemil.getSubject();
                }

                final String fto = to;
                final String fbody = body;
                final String fsubject = subject;

                final String composestring = act.getString(R.string.email_to) + ": " + fto + " " + fsubject + " " + fbody;
                builder.setTitle(composestring);

                String send_email = act.getString(R.string.send_email);
                String copy = act.getString(R.string.copy);
                String share = act.getString(R.string.share);
                String cancel = act.getString(R.string.cancel);

                final String[] items = {send_email, copy, share, cancel};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                try {
                                    // ACTION_SEND with EXTRA_EMAIL, EXTRA_SUBJECT and EXTRA_TEXT,
                                    // wrapped in a chooser so the user picks the mail app each
                                    // time.
                                    Intent sendinte = new Intent(Intent.ACTION_SEND);
                                    sendinte.setType("text/html");
                                    sendinte.putExtra(Intent.EXTRA_EMAIL, new String[]{fto});
                                    sendinte.putExtra(Intent.EXTRA_SUBJECT, fsubject);
                                    sendinte.putExtra(Intent.EXTRA_TEXT, fbody);
                                    startActivity(Intent.createChooser(sendinte, "Send Email"));
                                } catch (Exception e) {
                                    if (act != null && !act.isFinishing()) {
                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();
                                    }
                                }

                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", composestring);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, composestring);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;

                        }
                    }
                });
            } else if (restype.contains("GEO")) {

                // Preset strings that stay in place if either getter below throws.
                String lat = "1";
                String lon = "1";

                GeoParsedResult geores = (GeoParsedResult) ResultParser.parseResult(result.getResult());

                // Double.toString formats the coordinate, so a latitude of 41.5 becomes "41.5" in
                // both the title and the maps query.
                try {
                    lat = Double.toString(geores.getLatitude());
                } catch (Exception e) {
                }
                ;
                try {
                    lon = Double.toString(geores.getLongitude());
                } catch (Exception e) {
                }
                ;

                final String flat = lat;
                final String flon = lon;

                // A maps search link whose query is "lat,lon"; opening it hands the coordinates to
                // whatever app handles the link.
                final String mapsurl = new StringBuilder()
                        .append("https://www.google.com/maps/search/?api=1&query=")
                        .append(flat)
                        .append(",")
                        .append(flon)
                        .toString();

                // The title text, which is also what copy and share hand on.
                final String coordtext = new StringBuilder()
                        .append(act.getString(R.string.coordinates))
                        .append(" ")
                        .append(flat)
                        .append(" , ")
                        .append(flon)
                        .toString();


                builder.setTitle(coordtext);

                String open_in_maps = act.getString(R.string.open_in_maps);
                String copy = act.getString(R.string.copy);
                String share = act.getString(R.string.share);
                String cancel = act.getString(R.string.cancel);

                String[] items = {open_in_maps, copy, share, cancel};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                try {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsurl));
                                    startActivity(intent);
                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {
                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();
                                    }

                                }
                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", coordtext);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, coordtext);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;
                        }
                    }
                });

            } else if (restype.contains("ADDRESSBOOK")) {

                // The full parsed contact is kept final so the add-contact action can pass all of
                // it to addContact, while only the first name and first phone appear in the title.
                final AddressBookParsedResult contactresult = (AddressBookParsedResult) ResultParser.parseResult(result.getResult());
                String name = "";
                String telf = "";

                // A null names array is replaced by one empty entry so that indexing element 0
                // below does not fail.
                String[] auxname = {""};
                if (contactresult.getNames() != null) {
                    auxname = contactresult.getNames();
                }

                name = auxname[0];
                // Same fallback for phone numbers; a card without one shows an empty field after
                // the comma.
                String[] auxtl = {""};
                if (contactresult.getPhoneNumbers() != null) {
                    auxtl = contactresult.getPhoneNumbers();
                }
                telf = auxtl[0];

                final String composestring = act.getString(R.string.contact) + " " + name + " , " + telf;

                builder.setTitle(composestring);

                String add_contact = act.getString(R.string.add_contact);
                String copy = act.getString(R.string.copy);
                String share = act.getString(R.string.share);
                String cancel = act.getString(R.string.cancel);

                String[] items = {add_contact, copy, share, cancel};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:

                                try {

                                    // Any exception while building or launching the insert intent
                                    // is caught and shown as the general failure toast.
                                    addContact(contactresult);

                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {
                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();
                                    }
                                }
                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", composestring);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, composestring);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;

                        }
                    }
                });

            } else if (restype.contains("CALENDAR")) {

                final CalendarParsedResult calevent = (CalendarParsedResult) ResultParser.parseResult(result.getResult());

                // An event with no summary is titled "Event"; the other fields default to "" so
                // the insert intent never carries null text.
                String sumary = "Event";
                String description = "";
                String location = "";
                String organizer = "";
                String datestr = "";

                if (calevent.getSummary() != null) {
                    sumary = calevent.getSummary();
                }
                if (calevent.getDescription() != null) {
                    description = calevent.getDescription();
                }
                if (calevent.getLocation() != null) {
                    location = calevent.getLocation();
                }
                if (calevent.getOrganizer() != null) {
                    organizer = calevent.getOrganizer();
                }

                // Date.toString renders the start in the device's default time zone for the title.
                if (calevent.getStart() != null) {
                    datestr = calevent.getStart().toString();
                }

                // Kept as Date objects so the insert intent can send epoch milliseconds; either
                // may be null.
                final Date fstart = calevent.getStart();
                final Date fend = calevent.getEnd();

                final String fname = sumary;
                final String fdescr = description;
                final String felocation = location;
                final String ftwebsite = organizer;

                // Title text, also what copy and share hand on.
                final String composestring = act.getString(R.string.event) + " " + fname + " , " + datestr;
                builder.setTitle(composestring);

                String add_to_calendar = act.getString(R.string.add_to_calendar);
                String copy = act.getString(R.string.copy);
                String share = act.getString(R.string.share);
                String cancel = act.getString(R.string.cancel);

                String[] items = {add_to_calendar, copy, share, cancel};

                Log.d("xzing", "gettime " + fstart.getTime());

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:

                                try {

                                    // ACTION_INSERT on the events URI opens the calendar app's
                                    // editor with these fields filled in; nothing is saved until
                                    // the user confirms there.
                                    Intent intent = new Intent(Intent.ACTION_INSERT)
                                            .setData(CalendarContract.Events.CONTENT_URI)
                                            .putExtra(CalendarContract.Events.TITLE, fname)
                                            .putExtra(CalendarContract.Events.DESCRIPTION, fdescr)
                                            .putExtra(CalendarContract.Events.EVENT_LOCATION, felocation)
                                            .putExtra(CalendarContract.Events.ORGANIZER, ftwebsite);

                                    // The time extras are added only when the parsed result
                                    // carries a time, so the calendar app picks its own default
                                    // for any missing one.
                                    if (fend != null) {
                                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, fend.getTime());
                                    }
                                    if (fstart != null) {
                                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, fstart.getTime());
                                    }

                                    startActivity(intent);

                                } catch (Exception e) {

                                    if (act != null && !act.isFinishing()) {
                                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                        toast2.setGravity(Gravity.CENTER, 0, 0);
                                        toast2.show();
                                    }
                                }
                                break;
                            case 1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("QR content", composestring);
                                clipboard.setPrimaryClip(clip);
                                break;
                            case 2:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, composestring);
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                break;
                            case 3:
                                break;

                        }
                    }
                });

            }

            // Built and shown the same way for every branch; only the title and items differ.
            final AlertDialog finaldialog =  builder.create();

            // Clearing the gate here is what lets the next camera result through, whether the
            // dialog closes by an item click, back or a tap outside.
            finaldialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isLive = false;
                }
            });

            finaldialog.show();

        }

        // Possible points from frames without a decode are ignored; the viewfinder draws nothing
        // extra.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

    };

    /**
     * Sets the key of a network read from a Wi-Fi code, wrapped in double quotes: a WEP key where
     * the security is WEP, none for an open network (no password), else a WPA pre-shared key.
     * The history screen joins its networks through this too.
     */
    static void setWifiKey(WifiConfiguration config, String security, String password) {
        // WEP goes into key slot 0, and key management NONE is set because WEP uses no WPA key
        // exchange.
        if ("WEP".equalsIgnoreCase(security)) {
            config.wepKeys[0] = String.format("\"%s\"", password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // Quoting marks the key as an ASCII passphrase; key management is left at its default.
            config.preSharedKey = String.format("\"%s\"", password);
        }
    }

    /**
     * Builds a contacts insert intent from a parsed contact and starts it. Website and birthday
     * have no Insert extra of their own, so they travel as rows in the DATA list; up to three
     * phones and three emails fill the primary, secondary and tertiary slots, and any further ones
     * are not added.
     */
    public void addContact(AddressBookParsedResult contactresult) {

        // A contact without names is saved under the literal "Name".
        String nom = contactresult.getNames() != null ? contactresult.getNames()[0] : "Name";
        String[] adreses = contactresult.getAddresses();
        String[] adrestypes = contactresult.getAddressTypes();
        String[] telf = contactresult.getPhoneNumbers();
        String[] teltypes = contactresult.getPhoneTypes();
        String[] emails = contactresult.getEmails();
        String[] emailtypes = contactresult.getEmailTypes();
        String birthday = contactresult.getBirthday();
        String empresa = contactresult.getOrg();
        String posititle = contactresult.getTitle();
        String web;
        // Only the first URL is kept; none gives "".
        if (contactresult.getURLs() != null) {
            web = contactresult.getURLs()[0];
        } else {
            web = "";
        }

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);

        // Rows in this list are added to the new contact by the contacts editor, each tagged with
        // its MIME type.
        ArrayList<ContentValues> cdata = new ArrayList<ContentValues>();
        if (web!="") {
            ContentValues row = new ContentValues();
            row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Website.URL, web);
            cdata.add(row);
        }

        // The birthday text is stored as given in an Event row of birthday type; a null or empty
        // birthday adds no row.
        if (birthday!=null && !birthday.isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            cdata.add(row);
        }

        // Setting the raw contact type selects the contacts editor as the target of the insert
        // action.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // Every address is written to the same POSTAL extra, so with several addresses only the
        // last one remains in the intent.
        if (adreses!=null) {
            for (int i = 0; i < adreses.length; i++) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, adreses[i]);
                if (adrestypes!=null) {
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, adrestypes[i]);
                }
            }
        }

        if (telf!=null) {

            // The loop index picks the slot: 0 is the primary phone, 1 the secondary, 2 the
            // tertiary. The type array is read at the same index, so it has to be at least as long
            // as the numbers array.
            for (int i = 0; i < telf.length; i++) {
                if (i==0) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, telf[i]);
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, teltypes[i]);
                    }
                }

                if (i==1) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, telf[i]);
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, teltypes[i]);
                    }
                }

                if (i==2) {
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, telf[i]);
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, teltypes[i]);
                    }
                }

            }
        }

        // Same three-slot mapping for email addresses and their types.
        if (emails!=null) {

            for (int i = 0; i < emails.length; i++) {
                if (i==0) {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[i]);
                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, emailtypes[i]);
                    }
                }

                if (i==1) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails[i]);
                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, emailtypes[i]);
                    }
                }

                if (i==2) {
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emails[i]);
                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, emailtypes[i]);
                    }
                }

            }
        }
        // Company and job title are added only when present and non-empty.
        if (empresa!=null && !empresa.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, empresa);
        }

        if (posititle!=null && !posititle.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,posititle);
        }

        intent.putExtra(ContactsContract.Intents.Insert.NAME,nom);

        // The DATA list is attached even when empty.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, cdata);

        startActivity(intent);
    }

    /**
     * Lays the screen out under a transparent status bar, builds the top bar and its four buttons
     * over master, starts continuous decoding, hides the scanner laser and adds a bottom banner
     * whose request depends on the stored consent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The support action bar is hidden because the buttons live in the custom bar built below.
        getSupportActionBar().hide();

        // Only KitKat uses the translucent status flag; Lollipop and later clear it and paint the
        // status bar transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(NewMainActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        int  statusBarHeight =0;

        // With layout-fullscreen the content is drawn under the status bar, which is why the top
        // bar adds the status bar height below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(NewMainActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Reads the platform dimension by name; when the resource is missing the id is 0 and the
        // bar gets no extra height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }

        // The layout must be set before any findViewById call, including master just below.
        setContentView(R.layout.continuous_scan);
        master =  findViewById(R.id.master_new_servei);
        // A bare RelativeLayout that renderView places at the top of master and that parents the
        // four buttons.
        RelativeLayout tabcustom = new RelativeLayout(this);

        double heightc = this.height;

        // top bar holding the action buttons
        int tabheight = (int)(( 0.08*heightc  ) )+ statusBarHeight;
        renderView (master,tabcustom,0,0,0,width, tabheight);
        tabcustom.setBackgroundColor(0xBB003047);

        // Buttons are square with a side of 6.5% of the height. With height 2000 and a status bar
        // of 60, the bar is 220 high, the side is 130, and posy = 0.4×60 + (220−130)/2 = 24 + 45 =
        // 69, where (220−130)/2 is integer division.
        final int costat = (int) ( 0.065*heightc  );
        final double posy = 0.4*statusBarHeight + (tabheight - costat)/2;

        Button createButton = new Button(this);
        // Buttons are placed from the right edge. With width 1000 and side 130, x is 280 for
        // create, 450 for gallery, 630 for history and 800 for menu, which leaves gaps of 170, 180
        // and 170 between their left edges.
        renderView (tabcustom,createButton,R.drawable.create2,width - width*0.2 - costat*4,posy,costat,costat);
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openGenerator();

            }
        });

        Button galleryButton = new Button(this);
        renderView (tabcustom,galleryButton,R.drawable.gallery2,width - width*0.16 - costat*3,posy,costat,costat);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openGallery();

            }
        });

        Button historyButton = new Button(this);
        renderView (tabcustom,historyButton,R.drawable.history,width - width*0.11 - costat*2,posy,costat,costat);
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openHistory();

            }
        });

        Button menuButton = new Button(this);
        renderView (tabcustom,menuButton,R.drawable.menu_icon_,(width - costat) - width*0.07,posy,costat,costat);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pressMenu();
            }
        });
        // Assigned before any dialog can open, since the listeners and callback only read it when
        // they run.
        act = this;
        isLive = false;

        // Asks for the camera if it is not granted; the scanner is still set up below and starts
        // once onResume resumes it with the permission in place.
        if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        barcodeView = findViewById(R.id.barcode_scanner);

        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        // Reads any scan settings carried by the launching intent, then registers the callback so
        // that each decode is reported until the view is paused.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(callback);
        BarcodeView barcodeView2 = barcodeView.getBarcodeView();

        // The framing rectangle spans the full width and 92% of the height, or 96% when heightDpi
        // is under 460; for height 2000 that is 1840 or 1920.
        int frameHeight = (int) ((this.height)*0.92);

        if (this.heightDpi<460) {
            frameHeight = (int) ((this.height)*0.96);
        }

        barcodeView2.setFramingRectSize(new Size(this.width,frameHeight));

        // zero alpha for the scanner laser line
        ViewfinderView viewFinder = barcodeView.getViewFinder();
         try {
                // getDeclaredField searches only the exact runtime class, so if it lacks the field
                // the exception is logged and the laser stays as drawn by default.
                Field field = viewFinder.getClass().getDeclaredField("SCANNER_ALPHA");
                field.setAccessible(true);

                // A one-element int array holds a single 0, so every step of the laser animation
                // reads alpha 0.
                field.set(viewFinder, new int[1]);

                }
                 catch (NoSuchFieldException ex) {

                  ex.printStackTrace();
                } catch (IllegalAccessException ex) {

                   ex.printStackTrace();
            }


        beepManager = new BeepManager(this);

        // The banner view is created here and kept in a field so that onStart's consent buttons
        // can load ads into it later.
        adView = new AdView(this);

        // Height in density-independent units; for example 1920 px at density 3.0 gives 640.
        heightDpi = (int) (this.height/dens);

        double compare0 = ( (this.height*0.715+  this.height*0.08)   /this.dens   );

        int compare = (int)compare0;

        Log.d("depuracy","compare "+ compare );

        RelativeLayout.LayoutParams paramad;
        paramad = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // MAIN ACTIVITY ADS

        if (tab||large) {
            // Tablets and large screens get LARGE_BANNER with the unit id from admobid_mpu, the
            // rest get BANNER with the id from admobid_large; the resource names are used as they
            // stand.
            adView.setAdSize(AdSize.LARGE_BANNER);

            String admobidmpu = NewMainActivity.this.getString(R.string.admobid_mpu) ;
            adView.setAdUnitId(admobidmpu);

        }
        else {
            adView.setAdSize(AdSize.BANNER);

            String admobidbanner = NewMainActivity.this.getString(R.string.admobid_large) ;
            adView.setAdUnitId(admobidbanner);

        }

        // Same preferences file that onStart and resetAdsConfig write, so the flags read here
        // reflect the last consent choice.
        SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);

        // When the consent hint applies and no choice has been made yet, no ad is loaded here;
        // onStart then shows the consent dialog and its buttons load the first ad.
        if (showCookieHint()) {

            resetAdsPresent = true;
            boolean isFirstRun = settings.getBoolean("isFirstRun",true);
            if (!isFirstRun) {

                boolean restricted = settings.getBoolean("restricted",false);

                if (restricted) {

                    // The "npa" extra with value "1", passed to the AdMob adapter, asks for
                    // non-personalized ads, matching a user who declined.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    Log.d("consent","dins request restricted ");
                    adView.loadAd(request);

                }

                else {

                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);

                    Log.d("consent","dins request personalized ");
                }

            }

        }
        else {

            // Where no consent hint is needed the banner loads a normal request at once, and the
            // menu offers no reset item.
            AdRequest request = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            adView.loadAd(request);
            resetAdsPresent = false;

            Log.d("consent","dins request personalized ");
        }

        // The banner is pinned to the bottom centre of master, below the scan area.
        paramad.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        paramad.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adView.setLayoutParams(paramad);
        master.addView(adView);

    }


    /**
     * Calls checkCameraPermission, which may show a rationale or request dialog again on every
     * resume while the camera is not granted, then resumes the scanner so the camera opens.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (checkCameraPermission()) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                //resume tasks needing this permission
            }
        }
        barcodeView.resume();
    }

    /**
     * Pausing the scanner releases the camera while the activity is hidden; onResume opens it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * The single View argument fits the signature the platform uses for click handlers declared in
     * layouts.
     */
    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();

    }

    /**
     * Decodes one code and hands it to the same callback, so the isLive gate still applies.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void openHistory() {
        Intent ini = new Intent(this, HistoryActivity.class);
        this.startActivity(ini);
    }


    public void openMoreApps() {
        Intent ini = new Intent(this, MoreApps.class);
        this.startActivity(ini);
    }

    public void openGenerator() {
        Intent ini = new Intent(this, GenerateActivity.class);
        this.startActivity(ini);
    }

    /**
     * Stores one scan in the Scanned table of DBUsuarios together with a formatted timestamp, then
     * reads the whole table back only to log it. Both the camera and gallery paths call this
     * before their dialog is built.
     */
    public void writeDDBB(String scanned) {

        // Day and month are not zero-padded, there are two spaces before the first slash, and hh
        // is the 12-hour field with no AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d  / M / yyyy , hh:mm");
        String date = dateFormat.format(Calendar.getInstance().getTime());
        // Version 1 of the helper; a new helper and connection are opened on each call and closed
        // at the end.
        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(getApplication(), "DBUsuarios", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();


        if (db != null) {

            String query = "Insert or Replace INTO Scanned (DATE ,CONTENT) VALUES('"+date+"','"+scanned+"')";

            Log.d("altipro","basedades " +query);

            // Binding the values keeps quotes or other SQL characters in the scanned text from
            // breaking the statement.
            SQLiteStatement insertStatement = db.compileStatement("INSERT INTO Scanned (DATE ,CONTENT) VALUES (?,?)");
            insertStatement.bindString(1, date);
            insertStatement.bindString(2, scanned);
            insertStatement.execute();

        }

        // Every row is read and logged on each write, so this pass grows with the size of the
        // history.
        Cursor c = db.rawQuery(" SELECT ID,DATE,CONTENT FROM Scanned " , null);
        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            do {
                Log.d("qrreaderlog","read "+c.getString(0)+" "+c.getString(1)+" "+c.getString(2));

            } while(c.moveToNext());
        }
        c.close();
        // The connection is closed only after the cursor, since the cursor reads through it.
        db.close();

    }

    // FUncion para demanadr permisos

    public boolean checkCameraPermission() {

        // Returns true only when the camera is already granted. Otherwise it asks, through a
        // rationale dialog when the platform says one should be shown or directly if not, and
        // returns false whatever the user later answers.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale dialog asks again only when Accept is pressed; it has no other button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog alertBuilder = new AlertDialog.Builder(this)
                        .setTitle("Camera Permisson")
                        .setMessage("Is needed to app's work")
                        .setPositiveButton("Acept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Uses act rather than this because inside the listener this is
                                // the listener.
                                ActivityCompat.requestPermissions(act,
                                        new String[]{Manifest.permission.CAMERA},
                                        MY_PERMISSIONS_REQUEST_CAMERA);

                            }
                        }).create();
                alertBuilder.show();

            }

            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);


            }
            return false;
        }

        else {
            return true;
        }

    }

    /**
     * Routes permission answers by request code: storage grants reopen the gallery, and a camera
     * denial under RC_HANDLE_CAMERA_PERM ends the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denied storage request does nothing, so the picker simply does not open.
            case PICK_FROM_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openGallery();

                }
                break;
            // A grant needs no action here because onResume resumes the scanner; only the denial
            // path does something.
            case RC_HANDLE_CAMERA_PERM:
                //Check if permissions are allowed
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }
                else{
                    Log.e("gallery", "Permission not granted: results len = " + grantResults.length +
                            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                    // Pressing OK finishes the activity, since scanning cannot work without the
                    // camera.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("QR Reader")
                            .setMessage("Don't have Camera permisson")
                            .setPositiveButton("Ok", listener)
                            .show();
                }
                break;
            // Codes not handled above, including MY_PERMISSIONS_REQUEST_CAMERA, go to the
            // superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Requests the camera permission.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The platform reports no rationale both on the first request and after the user chose not
        // to be asked again, so in both cases the request is made at once.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };


    }

    /**
     * Shows the consent dialog on each start while isFirstRun is still set and the consent hint
     * applies; resetAdsConfig calls this directly to show it again.
     */
    @Override
    public   void  onStart() {
        super.onStart();

        SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install sees the dialog.
        Boolean isFirstRun = settings.getBoolean("isFirstRun",true);


        if (isFirstRun && showCookieHint()){


            Spanned spanned = Html.fromHtml(
                    "We use device identifiers to personalise content and ads and to analyse our traffic. We also share such identifiers and other information from your device with our advertising and analytics partners. You can decline to only view non personalized ads. " +
                            "<a href=\"https://privacy.example/policy/privacypolicy.html?cookiesandroid=true\">See details</a>");


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cookies");
            builder.setMessage(spanned);
            // Not cancelable, so back and outside taps cannot close it without a choice being
            // stored.
            builder.setCancelable(false);

            // When continente is 2 the negative button reads "Decline"; otherwise its label is
            // empty and AlertDialog does not show a negative button, so Accept is the only way
            // out.
            builder.setNegativeButton(continente==2?"Decline":"", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes synchronously, so onCreate on the next launch sees restricted
                    // true and isFirstRun false and loads the non-personalized request.
                    settings.edit().putBoolean("restricted", true).commit();
                    settings.edit().putBoolean("isFirstRun", false).commit();

                    // Same "npa" extra that onCreate uses for a restricted user.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");


                    AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    Log.d("consent","dins request restricted ");
                    adView.loadAd(request);

                    // Marks that the reset item should appear in the menu from now on.
                    resetAdsPresent = true;

                }
            });


            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //save the state, user has accepted the cookies

                    settings.edit().putBoolean("isFirstRun", false).commit();

                    // Clears restricted so later launches load the normal request in onCreate.
                    settings.edit().putBoolean("restricted", false).commit();

                    AdRequest request = new AdRequest.Builder().build();

                    adView.loadAd(request);
                    resetAdsPresent = true;

                }
            });
            AlertDialog dialog  = builder.create();
            dialog.show();

            // The message view exists only after show, and the link movement method is what makes
            // the link in the HTML text clickable.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(14);

        }

    }

    /**
     * Builds the menu list, adding the reset item only when resetAdsPresent is true. Indexes 0 to
     * 3 are the same in both layouts; index 4 is reset or cancel depending on that flag.
     */
    public void pressMenu () {

        // Skipped while the activity is finishing, since a dialog cannot be shown on a window that
        // is going away.
        if (act != null && !act.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(act.getString(R.string.menu));
            String moreapps = act.getString(R.string.more_apps);
            String generateqrcode = act.getString(R.string.generate_qr_code);
            String scan_from_gallery = act.getString(R.string.scan_from_gallery);
            String shareapps = act.getString(R.string.share_apps);
            String cancel = act.getString(R.string.cancel);



            String[] items = {moreapps,generateqrcode,scan_from_gallery,shareapps,cancel};

            if (resetAdsPresent) {
                items = new String[]{moreapps,generateqrcode,scan_from_gallery,shareapps,"Reset Ads Config",cancel};

            }

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            openMoreApps();
                            break;
                        case 1:
                            openGenerator();
                            break;
                        case 2:
                            openGallery();
                            break;
                        case 3:
                            shareThisApp();
                            break;
                        case 4:
                            // Without the reset item, index 4 is Cancel, so the flag decides
                            // whether this click resets the ad config or does nothing.
                            if (resetAdsPresent) {

                                resetAdsConfig();
                                break;
                            } else {
                                break;
                            }
                        case 5:
                            break;

                    }

                }
            });

            final AlertDialog dialog = builder.create();

            dialog.show();
        }

    }

    /**
     * Clears restricted and sets isFirstRun back to true, then calls onStart so the consent dialog
     * reappears at once when the consent hint applies.
     */
    public void resetAdsConfig (  ) {

        SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        settings.edit().putBoolean("restricted", false).commit();
        settings.edit().putBoolean("isFirstRun", true).commit();
        onStart();


    }

    /**
     * Opens the system image picker for RESULT_LOAD_IMAGE. Without storage permission it only
     * requests it, and the grant path in onRequestPermissionsResult calls this again.
     */
    public void openGallery  () {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Starts the picker only if some app can handle it, and any failure to start is
            // swallowed, so the user just sees nothing happen.
            if (i.resolveActivity(getPackageManager()) != null) {

                try {
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
                catch (Exception ex)
                {


                }
            }

        }
    }

    /**
     * Handles only the picker result. It resolves the picked image to a file path, loads a scaled
     * bitmap, rotates it by the orientation found in the media store, decodes it with
     * MultiFormatReader and passes the text to processResultFromGallery; no code found gives a
     * toast.
     */
    @Override
    protected void  onActivityResult (int requestCode,
                                      int resultCode,
                                      Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("gallery", "dins activity Result " + Integer.toString(resultCode));

        if (requestCode == RESULT_LOAD_IMAGE){


            if (resultCode == RESULT_OK) {

                if (data!=null) {

                    // Without storage permission the result is dropped silently, since the path
                    // below is read from the file system.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }

                    super.onActivityResult(requestCode, resultCode, data);

                    Log.d("gallery", "dins LOAD IMAGE OK");

                    Uri selectedImage = data.getData();
                    Log.d("gallery", "dins activity Result uri "+ selectedImage.toString());

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Asks the media provider for the file-system path in the DATA column of the
                    // picked image.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    cursor.close();


                    Log.d("imatge",filePath);
                    File fil = new File(filePath);

                    // Target size for the scaled load is 36% of the screen width on both sides;
                    // width 1080 gives 388 × 388.
                    int desw = (int) (this.width*0.36);
                    int desh = (int) (this.width*0.36);

                    Bitmap src = decodeScaledBitmapFromSdCard(filePath,desw,desh);
                    // A file that can't be read by its path gives no bitmap to decode.
                    if (src == null) {
                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.no_code_found), Toast.LENGTH_LONG);
                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        toast2.show();
                        return;
                    }


                    // The EXIF orientation is only logged; the rotation applied comes from the
                    // media store search below.
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface(fil.getAbsolutePath());
                    } catch ( Exception ex) {
                        Log.d("imatge","dins catch getabsolutepath");
                    }

                    if (exif != null) {
                        Log.d("imatge","tag orien: "+ exif.getAttribute(ExifInterface.TAG_ORIENTATION) );
                    }

                    // The rotation is not taken from EXIF. The media store is searched for an
                    // image whose byte size equals this file's length. If no row matches, the
                    // image is not rotated.
                    int rotationAngle = 0;

                    // the orientation comes from the media store row with the same file size
                    long length = fil.length();
                    // Newest images come first, so when several share the picked file's byte size
                    // the most recently added one supplies the orientation.
                    String order = MediaStore.Images.Media.DATE_ADDED
                            + " DESC";
                    String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE};
                    // DATE_ADDED >= 0 lets every image row through, so the search covers the whole
                    // external image store.
                    String selection = MediaStore.Images.Media.DATE_ADDED
                            + ">=?";
                    Cursor cursorim = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            selection, new String[]{String.valueOf(0)},
                            order);
                    if(cursorim != null &&  cursorim.getCount() != 0) {
                        while(cursorim.moveToNext()){
                            // Column 1 is SIZE and column 0 is ORIENTATION, following the order of
                            // the columns array.
                            long size = cursorim.getLong(1);
                            if(size == length){

                                rotationAngle = cursorim.getInt(0);
                                break;
                            }
                        }
                    }
                    if (cursorim != null) {
                        cursorim.close();
                    }


                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);


                    // Rotates by the found angle in degrees with filtering; an angle of 0 gives a
                    // bitmap with the same content as the source.
                    Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

                    try {
                        // One ARGB int per pixel, so a 388 × 388 bitmap needs 150544 ints;
                        // RGBLuminanceSource turns them into luminance and HybridBinarizer
                        // thresholds it locally for the reader.
                        int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
                        //copy pixel data from the Bitmap into the 'intArray' array
                        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);


                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

                        Reader reader = new MultiFormatReader();
                        // MultiFormatReader tries every format it supports. When no code is found
                        // it throws, and the catch below shows a toast with no dialog and no
                        // history row.
                        Result resulti = reader.decode(binaryBitmap);

                        String llegit = resulti.getText();
                        Log.d("gallery","llegit " +llegit);
                        // The gallery text goes through its own prefix-based handler, not the
                        // camera callback, so no beep is played and the isLive gate does not
                        // apply.
                        processResultFromGallery(llegit);

                    }
                    catch (Exception ex) {
                        Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.no_code_found), Toast.LENGTH_LONG);
                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        toast2.show();
                    }

                }

            }
        }
    }


    /**
     * Classifies gallery text by prefix and builds one list dialog. The prefix checks are separate
     * ifs, each setting type when it matches; the card branches only parse and let a shared
     * contact block build the dialog, and the Text block runs only if type still holds its
     * starting "Text: ".
     */
    public void processResultFromGallery(final String scanned  ) {

        final String fresult  = scanned;
        Log.d("gallery","process "+scanned);
        // The text is stored before it is classified, so it reaches the history even when the
        // dialog is dismissed.
        writeDDBB(scanned);


        // Filled in parallel by the card parsers, a type for each address or number, because
        // addContact reads both lists at the same index.
        final ArrayList <String> emailstype = new ArrayList<String>();
        final ArrayList <String>  emails = new ArrayList<String>();

        final ArrayList <String>  ttelphones = new ArrayList<String>();
        final ArrayList <String>  ttelphtypes = new ArrayList<String>();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        // Each field starts as "" because addContact calls isEmpty on several of them and the
        // titles concatenate them.
        String composestring = "";
        String fposttilep = "";
        String fpostname = "";
        String fpostemail = "";
        String fpostbday = "";
        String fpostorg = "";
        String fposturl = "";
        String fpostadres = "";
        String fposteventmili = "";

        String fsubject = "";
        String fbody = "";
        String ftel = "";

        String fmessage = "";

        String strend = "";
        String strstart = "";

        String flat = "";
        String flon = "";

        String wifpass = "";
        String wifi = "";

        // Stays "Text: " unless a prefix below matches; the Text block at the end checks for
        // "Text" in it.
        String  type = "Text: " ;

        // Prefixes are case-sensitive here, so "MAILTO:a@b" matches none of the branches and is
        // shown as plain text.
        if (fresult.startsWith("mailto:")) {

            type =  "Email to " ;
            // For "mailto:x@y?subject=S&body=B" it yields "x@y", "S" and "B". The subject and the
            // body are taken by their names, and one that is missing stays empty.
            String maisota = (fresult.split(":", 2))[1];

            // Splits at the first question mark only, so the address part keeps any text before it
            // and everything after is read as parameters.
            String [] mailstring = maisota.split("\\?", 2);

            fpostemail = mailstring[0];
            for (String param : mailstring.length > 1 ? mailstring[1].split("&") : new String[0]) {
                String[] pair = param.split("=", 2);
                if (pair.length > 1 && pair[0].equalsIgnoreCase("subject")) fsubject = pair[1];
                if (pair.length > 1 && pair[0].equalsIgnoreCase("body")) fbody = pair[1];
            }


            fpostname = fpostemail;
            composestring = act.getString(R.string.email_to) + ": " + fpostemail + " "  + fsubject + " " + fbody;


            String send_email =  act.getString(R.string.send_email);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);


            String[] items = {send_email,copy,share,cancel};

            // ENVIA MAIL

            builder.setTitle(composestring);

            // Final copies for the listener, which cannot capture the reassigned locals.
            final String fto = fpostemail;
            final String fb = fbody;
            final String fs = fsubject;
            final String com = composestring;

            // Items are send (0), copy (1), share (2) and cancel (3); copy and share hand on the
            // combined title text.
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:
                            try {
                                Intent sendinte = new Intent(Intent.ACTION_SEND);
                                sendinte.setType("text/html");
                                sendinte.putExtra(Intent.EXTRA_EMAIL, new String[]{fto});
                                sendinte.putExtra(Intent.EXTRA_SUBJECT, fs);
                                sendinte.putExtra(Intent.EXTRA_TEXT, fb);
                                startActivity(Intent.createChooser(sendinte, "Send Email"));
                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                }


                            }

                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", com);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, com);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;

                    }
                }
            });


        }

        if (fresult.startsWith("tel:")) {
            type = "Call to ";
            // Takes the text between the first and second colon, so "tel:600123" gives "600123"; a
            // later colon cuts off the rest.
            ftel = fresult.split(":")[1];

            final String finaltel = ftel;
            builder.setTitle(act.getString(R.string.tel_number) +" "+ftel);

            String call_number =  act.getString(R.string.call_number);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);


            String[] items = {call_number,copy,share,cancel};


            builder.setItems(items, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:

                            try {
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                dialIntent.setData(Uri.parse("tel:" + finaltel));
                                startActivity(dialIntent);

                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                }
                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", finaltel);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, finaltel);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;
                    }
                }
            });

        }

        if (fresult.startsWith("smsto:")) {

            // "smsto:600:Hello" gives the number "600" and the message "Hello". A colon inside
            // the message stays, and a code with no message gives an empty one.
            String[] smssplit = fresult.split(":", 3);

            // The second piece is the number whether or not a message follows.
            ftel = smssplit[1];

            String  message = smssplit.length > 2 ? smssplit[2] : "";
            fmessage = message;
            composestring = act.getString(R.string.sms_to) + " " + ftel + " " + fmessage;


            String send_sms =  act.getString(R.string.send_sms);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);


            String[] items = {send_sms,copy,share,cancel};

            type =  "SMS to " ;


            builder.setTitle(composestring);

            // Copy and share hand on the combined title line, while sending uses the number and
            // message separately.
            final String smsmessage =  composestring ;


            final String fsmsnumber = ftel;


            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:

                            try {
                                Uri uri = Uri.parse(String.format("smsto:%s", fsmsnumber));
                                Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                // message is effectively final, so the listener can read it
                                // directly.
                                smsSIntent.putExtra("sms_body",message);
                                startActivity(smsSIntent);
                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();

                                }
                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", smsmessage);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, smsmessage);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;

                    }
                }
            });

        }


        if (fresult.startsWith("geo:")) {

            // "geo:41.5,2.1" splits into "geo" and "41.5,2.1", then into the two coordinates; a
            // third value such as altitude after another comma is ignored.
            String[] geostring = fresult.split(":");
            flat = ((geostring[1].split(","))[0]);
            flon =   ((geostring[1].split(","))[1]);


            // Same maps search link the camera path builds from parsed coordinates.
            final String mapsurl = "https://www.google.com/maps/search/?api=1&query="+ flat + ","+flon;


            final String  coordtext = act.getString(R.string.coordinates) + " "+ flat + " , " + flon ;
            builder.setTitle(coordtext);

            String open_in_maps =  act.getString(R.string.open_in_maps);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);

            String[] items = {open_in_maps,copy,share,cancel};

            // Marks the text as handled so the Text block does not run.
            type =  "Coordinates " ;

            builder.setItems(items, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:
                            try {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsurl));
                                startActivity(intent);
                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                }

                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", coordtext);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, coordtext);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;
                    }
                }
            });


        }

        if (fresult.toLowerCase().startsWith("wifi:")) {


            Log.d("qrlogger","dins getview point 1");
            // The prefix is matched case-insensitively, but the "S:", "T:" and "P:" keys are
            // case-sensitive. "WIFI:T:WPA;S:Home;P:pw;;" gives "Home", "WPA" and "pw". Without
            // "P:" the password stays empty, and the network is joined as an open one.
            wifi = ((fresult.split("S:")[1]).split(";")[0]);
            String[] wt = fresult.split("T:");
            // A code without "T:" gives "", which setWifiKey treats as not WEP and so decides by
            // password alone.
            final String fencryption = wt.length > 1 ? wt[1].split(";")[0] : "";
            Log.d("qrlogger","dins getview point 2");
            String[] wp   = fresult.split("P:");
            Log.d("qrlogger","dins getview point 3");
            Log.d("qrlogger","dins getview point 3 lenght " + wp.length);
            // Without a "P:" the split returns a single piece and wifpass keeps its "".
            if(wp.length>1) {
                wifpass = (wp[1].split(";")[0]);}
            Log.d("qrlogger","dins getview point 4");

            final String fnetworkname = wifi;
            final String fpassword = wifpass;


            String connect_to_this_wifi =  act.getString(R.string.connect_to_this_wifi);
            String cancel =  act.getString(R.string.cancel);


            String[] items = {connect_to_this_wifi,cancel};

            type =  "Wifi " ;

            // fpostname is set here but read only by the contact dialog, which does not run for
            // this type.
            fpostname = wifi;

            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which==0 ) {
                        final WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = String.format("\"%s\"", fnetworkname);
                        // Same key rules and join sequence as the camera path, shared through
                        // setWifiKey.
                        setWifiKey(wifiConfig, fencryption, fpassword);

                        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int netId = wifiManager.addNetwork(wifiConfig);
                        // A network that could not be added leaves the current one connected.
                        if (netId == -1) {
                            Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                            return;
                        }
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }


                }
            });

        }

        // Only text that starts with BEGIN:VEVENT is treated as an event; each line is checked
        // against six property names and the last match of each wins.
        if (fresult.startsWith("BEGIN:VEVENT")) {


            // Lines are split on "\n" only.
            String [] calendar = fresult.split("\n");


            for (int i = 0; i < calendar.length; i++) {
                if(calendar[i].startsWith("SUMMARY:")){
                    int length = "SUMMARY:".length();
                    fpostname = calendar[i].substring(length);
                }
                // The description is kept in fpostemail and the location in fpostadres; these
                // locals are reused across types, and their names are used as they stand.
                if(calendar[i].startsWith("DESCRIPTION:")){
                    int length = "DESCRIPTION:".length();
                    fpostemail = calendar[i].substring(length);
                }
                if(calendar[i].startsWith("LOCATION:")){
                    int length = "LOCATION:".length();
                    fpostadres = calendar[i].substring(length);
                }
                // URL text is kept in fposturl and later goes out as the event's ORGANIZER extra.
                if(calendar[i].startsWith("URL:")){
                    int length = "URL:".length();
                    fposturl = calendar[i].substring(length);
                }
                if(calendar[i].startsWith("DTSTART:")){
                    int length = "DTSTART:".length();
                    strstart = calendar[i].substring(length);
                }
                if(calendar[i].startsWith("DTEND:")){
                    int length = "DTEND:".length();
                    strend = calendar[i].substring(length);
                }


            }
            // Stripping T and Z turns the iCalendar form into yyyyMMddHHmmss. A value that ended
            // in Z is parsed in UTC, any other in the device's default time zone. A value that
            // does not parse leaves its Date null, and the event goes out without that time.
            TimeZone startzone = strstart.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            TimeZone endzone = strend.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            // A value of the form yyyyMMdd'T'HHmmss with an optional trailing Z loses its T and Z
            // here, leaving 14 digits that match the pattern below.
            strstart = strstart.replace("T","").replace("Z","");
            strend = strend.replace("T","").replace("Z","");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

            // Both stay null when parsing fails, and the insert intent then omits that time.
            Date date = null;
            Date enddate = null;
            Log.d("calogdari", "start 1 " + fresult );
            try {
                // The zone is set before each parse because start and end may differ, one marked
                // UTC and the other local.
                formatter.setTimeZone(startzone);
                date = formatter.parse(  strstart );
            } catch (ParseException e) {
            }
            try {
                formatter.setTimeZone(endzone);
                enddate = formatter.parse( strend );
            } catch (ParseException e) {
            }

            Log.d("calogdari", "point 2");


            // Stays empty when the start did not parse, so the title then ends with a comma and no
            // date.
            String datestr = "";

            if (date!= null) {
                datestr = date.toString();
            }

            Log.d("calogdari", "point 3");

            type =  "Calendar event " ;

            // Title text, also what copy and share hand on.
            composestring =  act.getString(R.string.event) + " " + fpostname + " , " + datestr;

            final Date fstart = date;
            final Date fend = enddate;

            final String ftwebsite = fposturl;

            final String felocation = fpostadres;
            final String fdescription = fpostemail;
            final String fname = fpostname;

            builder.setTitle(composestring);


            String add_to_calendar =  act.getString(R.string.add_to_calendar);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);

            String[] items = {add_to_calendar,copy,share,cancel};

            final String fevent = composestring;

            Log.d("xzing", "calendar web " + ftwebsite);

            builder.setItems(items, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:


                            try {

                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                        .setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra(CalendarContract.Events.TITLE, fname)
                                        .putExtra(CalendarContract.Events.DESCRIPTION, fdescription)
                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, felocation);
                                // The URL from the event is passed as the organizer.
                                intent.putExtra(CalendarContract.Events.ORGANIZER, ftwebsite);

                                // Times are sent as epoch milliseconds, and only when they parsed.
                                if (fend!=null) {
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, fend.getTime())
                                    ;
                                }
                                if (fstart!=null) {
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, fstart.getTime());
                                }
                                startActivity(intent);

                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                }
                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", fevent);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, fevent);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;

                    }
                }
            });


        }


        // Reads a vCard line by line into the shared contact fields and the parallel phone and
        // email lists; the dialog itself comes from the contact block further down.
        if (fresult.startsWith("BEGIN:VCARD")) {


            final String [] vcard = fresult.split("\n");


            for (int i = 0; i < vcard.length; i++) {
                // Semicolons between name parts become spaces, so "N:Last;First;;;" gives "Last
                // First   " with trailing spaces.
                if(vcard[i].startsWith("N:")){
                    int length = "N:".length();
                    fpostname = (vcard[i].substring(length)).replace(";"," ");
                    Log.d("gallery","dins if vcard pstname");
                }
                if(vcard[i].startsWith("TITLE:")){
                    int length = "TITLE:".length();
                    fposttilep = vcard[i].substring(length);
                    Log.d("gallery","dins if vcard posttile");
                }
                if(vcard[i].startsWith("ORG:")){
                    int length = "ORG:".length();
                    fpostorg = vcard[i].substring(length);
                    Log.d("gallery","dins if vcard pstoorg");
                }
                if(vcard[i].startsWith("URL:")){
                    int length = "URL:".length();
                    fposturl = vcard[i].substring(length);
                    Log.d("gallery","dins if vcard posturl");
                }
                // Both "ADR:" and "ADDR:" are accepted; a later match overwrites an earlier one,
                // and semicolons become spaces.
                if(vcard[i].startsWith("ADR:")){
                    int length = "ADR:".length();
                    fpostadres = vcard[i].substring(length).replace(";"," ");
                    Log.d("gallery","dins if vcard postadres");
                }
                if(vcard[i].startsWith("ADDR:")){
                    int length = "ADDR:".length();
                    fpostadres = vcard[i].substring(length).replace(";"," ");
                    Log.d("gallery","dins if vcard postadres");
                }

                // The birthday is kept as text, with semicolons turned into spaces, and later
                // stored as given.
                if(vcard[i].startsWith("BDAY:")){
                    int length = "BDAY:".length();
                    fpostbday = vcard[i].substring(length).replace(";"," ");
                    Log.d("gallery","dins if vcard postbday");
                }
                // Only the four exact forms below are read; an EMAIL line in any other form adds
                // nothing to the lists.
                if(vcard[i].startsWith("EMAIL")){

                    // "EMAIL;WORK;INTERNET:a@b" splits into "" and "a@b", so element 1 is the
                    // address, typed Work.
                    if (vcard[i].startsWith("EMAIL;WORK;INTERNET")) {
                        String[] split = vcard[i].split("EMAIL;WORK;INTERNET:");
                        String aux = split[1];
                        emails.add(aux);
                        emailstype.add("Work");
                    }

                    if (vcard[i].startsWith("EMAIL;HOME;INTERNET")) {
                        String[] split = vcard[i].split("EMAIL;HOME;INTERNET:");
                        emails.add(split[1]);
                        emailstype.add("Home");
                    }

                    if (vcard[i].startsWith("EMAIL;TYPE=INTERNET:")) {
                        String[] split = vcard[i].split("EMAIL;TYPE=INTERNET:");
                        emails.add(split[1]);
                        emailstype.add("");
                    }

                    // A bare "EMAIL:" with nothing after it gives a single piece, so the length
                    // check keeps an empty address out of the lists.
                    if (vcard[i].startsWith("EMAIL:")) {
                        if(vcard[i].split("EMAIL:").length>1)
                        {
                            emails.add(vcard[i].split("EMAIL:")[1]);
                            emailstype.add("");
                        }

                    }

                }
                // This checks the whole text on every line: in cards marked 3.0 the TYPE= phone
                // forms below are read, and every other phone line takes the older forms.
                if (fresult.contains("VERSION:3.0") && vcard[i].startsWith("TEL;TYPE=")) {


                    // The [^:]* part in the split pattern absorbs any further parameters, so
                    // "TEL;TYPE=voice,work,pref:123" gives "123" typed Work; the other forms must
                    // match exactly.
                    if(vcard[i].startsWith("TEL;TYPE=voice,work")) {
                        String[] split = vcard[i].split("TEL;TYPE=voice,work[^:]*:");
                        String aux = split[1];
                        ttelphones.add(aux);
                        ttelphtypes.add("Work");
                    }


                    // Each recognized form adds a number and its type together, keeping the two
                    // lists aligned.
                    if (vcard[i].startsWith("TEL;TYPE=voice,home,pref:")) {
                        String[] split = vcard[i].split("TEL;TYPE=voice,home,pref:");
                        ttelphones.add(split[1]);
                        ttelphtypes.add("Home");
                    }

                    if (vcard[i].startsWith("TEL;TYPE=voice,cell,pref:")) {
                        String[] split = vcard[i].split("TEL;TYPE=voice,cell,pref:");
                        ttelphones.add(split[1]);
                        ttelphtypes.add("Cell");
                    }


                    if (vcard[i].startsWith("TEL;TYPE=fax,work,pref:")) {
                        String[] split = vcard[i].split("TEL;TYPE=fax,work,pref:");
                        ttelphones.add(split[1]);
                        ttelphtypes.add("Work Fax");
                    }


                    if (vcard[i].startsWith("TEL;TYPE=fax,home,pref:")) {
                        String[] split = vcard[i].split("TEL;TYPE=fax,home,pref:");
                        ttelphones.add(split[1]);
                        ttelphtypes.add("Home Fax");
                    }


                }

                else{


                    // Older forms: "TEL;CELL;PREF:600" splits on the pattern into "" and "600",
                    // typed Cell.
                    if (vcard[i].startsWith("TEL;")) {

                        if(vcard[i].startsWith("TEL;WORK;VOICE")) {
                            String[] split = vcard[i].split("TEL;WORK;VOICE[^:]*:");
                            String aux = split[1];
                            ttelphones.add(aux);
                            ttelphtypes.add("Work");
                        }


                        if (vcard[i].startsWith("TEL;HOME;VOICE")) {
                            String[] split = vcard[i].split("TEL;HOME;VOICE[^:]*:");
                            ttelphones.add(split[1]);
                            ttelphtypes.add("Home");
                        }

                        if (vcard[i].startsWith("TEL;CELL")) {
                            String[] split = vcard[i].split("TEL;CELL[^:]*:");
                            ttelphones.add(split[1]);
                            ttelphtypes.add("Cell");
                        }


                        if (vcard[i].startsWith("TEL;WORK;FAX")) {
                            String[] split = vcard[i].split("TEL;WORK;FAX[^:]*:");
                            ttelphones.add(split[1]);
                            ttelphtypes.add("Work Fax");
                        }


                        if (vcard[i].startsWith("TEL;HOME;FAX")) {
                            String[] split = vcard[i].split("TEL;HOME;FAX[^:]*:");
                            ttelphones.add(split[1]);
                            ttelphtypes.add("Home Fax");
                        }

                    }


                    // A bare "TEL:" line is typed Home, and an empty one adds nothing.
                    if (vcard[i].startsWith("TEL:")) {
                        if(vcard[i].split("TEL:").length>1) {

                            ttelphones.add(vcard[i].split("TEL:")[1]);
                            ttelphtypes.add("Home");

                        }
                    }


                }

            }

            // Sends this text to the contact block below; the Text block is skipped.
            type = "Contact " ;

        }
        // Reads a MECARD by searching the whole body for each key. Every field has its own try, so
        // a missing key only throws out of its own block and leaves the others filled.
        if (fresult.startsWith("MECARD:")) {


            // Splitting on the prefix gives "" and the card body, so element 1 is searched for
            // each key below.
            final String [] mcard = (fresult.split("MECARD:"));
            Log.d("gallery","dins if mcard ");

            try {

                // Takes the first "N:" in the body up to the next semicolon.
                fpostname = mcard[1].split("N:")[1].split(";")[0];

            }
            catch (Exception ex) {


            }
            try {

                fposturl = mcard[1].split("URL:")[1].split(";")[0];

            }
            catch (Exception ex) {


            }
            try {


                // Commas in the address become spaces.
                fpostadres = mcard[1].split("ADR:")[1].split(";")[0].replace(",", " ");

            }
            catch (Exception ex) {


            }
            try {


                fpostbday = mcard[1].split("BDAY:")[1].split(";")[0];

            }
            catch (Exception ex) {


            }
            try {

                // Each "TEL:" piece contributes the text up to its semicolon, so "TEL:1;TEL:2;"
                // gives "1" and "2", each with an empty type.
                String[] tel = mcard[1].split("TEL:");

                for (int counter = 1; counter < tel.length; counter++) {


                    ttelphones.add(((tel[counter].split(";"))[0]));
                    ttelphtypes.add("");

                }

            }
            catch (Exception ex) {


            }

            try {


                // Same collection for every "EMAIL:" occurrence.
                String[] emails2 = mcard[1].split("EMAIL:");


                for (int counter = 1; counter < emails2.length; counter++) {


                    emails.add(((emails2[counter].split(";"))[0]));
                    emailstype.add("");

                }

            }
            catch (Exception ex) {


            }


            type =  "Contact " ;

        }

        Log.d("gallery","dins type values " + type);

        // Shared by the vCard and MECARD branches, which only parsed fields and left the dialog to
        // this block.
        if (type.contains("Contact")) {

            Log.d("gallery","dins type contact ");

            // ftel is filled only by the tel and smsto branches, so for a card the title ends with
            // an empty field after the comma.
            composestring = act.getString(R.string.contact) + " " + fpostname + " , "+ftel;

            builder.setTitle(composestring);

            String add_contact =  act.getString(R.string.add_contact);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);


            String[] items = {add_contact,copy,share,cancel};

            // Final copies for the listener; the lists are already final and are passed as they
            // are.
            final String finalpostname = fpostname;
            final String finalpostadres = fpostadres;
            final String finalposttilep = fposttilep;
            final String finalpostorg = fpostorg;
            final String finalposturl =fposturl;
            final String finalpostbday =  fpostbday;

            final String fcontact = composestring;

            builder.setItems(items, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:

                            try {

                                // Calls the list-based overload; any exception it throws becomes
                                // the general failure toast.
                                NewMainActivity.this.addContact(finalpostname,finalpostadres,finalposttilep,finalpostorg,finalposturl,ttelphones,ttelphtypes,emails,emailstype,finalpostbday);

                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {
                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();
                                }

                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", fcontact);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, fcontact);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                            break;
                        case 3:
                            break;


                    }
                }
            });

        }


        // Matches text starting with "http" or "www" in any case, which covers both schemes as
        // well as bare host names.
        if (fresult.toLowerCase().startsWith("http") || ( fresult.toLowerCase().startsWith("www"))) {
            Log.d("gallery","dins if http ");

            // Lowers only the exact upper-case schemes, as the camera path does.
            String finalurl =fresult.replace("HTTP://","http://").replace("HTTPS://","https://");

            Log.d("gallery","dins if type url " );


            builder.setTitle(act.getString(R.string.read_content) + " "+fresult);


            String open_url =  act.getString(R.string.open_url);
            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);
            String cancel =  act.getString(R.string.cancel);

            if (!(fresult.toLowerCase().contains("http://")||fresult.toLowerCase().contains("https://"))) {
                finalurl = "http://"+ finalurl;
            }


            final String fstr = finalurl;
            String[] items = {open_url,copy,share,cancel};

            // Keeps the Text block from running as well.
            type =  "Url " ;


            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:
                            try {
                                Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse(fstr));
                                startActivity(intent);
                            } catch (Exception e) {

                                if (act != null && !act.isFinishing()) {

                                    Toast toast2 = Toast.makeText(NewMainActivity.this, act.getString(R.string.fail_urk), Toast.LENGTH_LONG);
                                    toast2.setGravity(Gravity.CENTER, 0, 0);
                                    toast2.show();

                                }
                            }
                            break;
                        case 1:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", fstr);
                            clipboard.setPrimaryClip(clip);
                            break;
                        case 2:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, fstr);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 3:
                            break;

                    }
                }
            });

        }
        // Runs only when no prefix matched, since every branch above replaces type.
        if (type.contains("Text")) {

            builder.setTitle(act.getString(R.string.read_content) + " "+fresult);


            final String content = fresult;


            String copy =  act.getString(R.string.copy);
            String share =  act.getString(R.string.share);

            String cancel =  act.getString(R.string.cancel);


            // Items are copy (0), share (1) and cancel (2).
            String[] items = {copy,share,cancel};

            Log.d("qrloger","dins type text");

            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {


                        case 0:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("QR content", content);
                            clipboard.setPrimaryClip(clip);
                            break;

                        case 1:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                            break;
                        case 2:
                            break;

                    }
                }
            });

        }


        // No dismiss listener here, since the gallery path does not use the isLive gate.
        final AlertDialog finaldialog = builder.create();

        finaldialog.show();

    }

    /**
     * Builds the same kind of contacts insert intent as the parsed-result overload, but from the
     * strings and parallel lists gathered from vCard or MECARD text. The string arguments must not
     * be null because isEmpty is called on them; the name also goes into the notes.
     */
    public  void addContact(String nom, String adresa, String posititle,String empresa, String web,   ArrayList<String> telf, ArrayList<String> teltypes, ArrayList<String> emails , ArrayList<String> emailtypes, String birthday      ) {


        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);

        ArrayList<ContentValues> cdata = new ArrayList<ContentValues>();
        // Website and birthday again travel as DATA rows, since Insert has no extras of their own
        // for them.
        if (!web.isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Website.URL, web);
            cdata.add(row);
        }

        if (!birthday.isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            cdata.add(row);
        }


        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // Only one address is passed, and an empty one adds no POSTAL extra.
        if (!adresa.equalsIgnoreCase("")) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL,adresa);}


        if (telf!=null) {

            // Index 0, 1 and 2 fill the primary, secondary and tertiary phone slots; further
            // numbers are not added. teltypes is read at the same index, which the parsers keep
            // aligned.
            for (int i = 0; i < telf.size(); i++) {
                if (i==0) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, telf.get(i));
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, teltypes.get(i));

                    }
                }

                if (i==1) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, telf.get(i));
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, teltypes.get(i));

                    }
                }

                if (i==2) {
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, telf.get(i));
                    if (teltypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, teltypes.get(i));

                    }
                }


            }
        }

        if (emails!=null) {

            // Same three-slot mapping for email addresses and their types.
            for (int i = 0; i < emails.size(); i++) {
                if (i==0) {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails.get(i));
                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, emailtypes.get(i));
                    }
                }

                if (i==1) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails.get(i));

                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, emailtypes.get(i));
                    }
                }

                if (i==2) {
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emails.get(i));
                    if (emailtypes!=null) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, emailtypes.get(i));
                    }
                }


            }
        }
        if (!empresa.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, empresa);
        }

        if (!posititle.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,posititle);
        }


        intent.putExtra(ContactsContract.Intents.Insert.NAME,nom);
        // The name is written to both the name and the notes fields.
        intent.putExtra(ContactsContract.Intents.Insert.NOTES,nom);


        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, cdata);


        startActivity(intent);

    }


    /**
     * Sends a fixed promotional text through ACTION_SEND, with no chooser around it.
     */
    public void shareThisApp() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String enviar = "QR Reader & Creator market://details?id=APP_PACKAGE_ID&source=shareappand or iOS https://itunes.apple.com/app/APP_STORE_ID?utm_source=sharemoreapps ";
        sendIntent.putExtra(Intent.EXTRA_TEXT, enviar );

        sendIntent.setType("text/plain");


        startActivity(sendIntent);

    }


}
