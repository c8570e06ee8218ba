/*
 * Shows the scan history kept in the SQLite table Scanned, highest ID first, with a tap-to-open
 * action dialog and a delete button on each row. onCreate builds the title, the delete-all button
 * and an ad, then calls showList. showList loads every row into listSaved and rebuilds the
 * ListView under remaster with a MyAdapter over that list. MyAdapter.getView sorts each stored
 * text by its prefix, parses its fields and wires the dialog's actions. deleteActivitySaved and
 * deleteAll change the table and call showList again, so the screen follows each change. title and
 * remaster must exist before the first showList call.
 */
package com.melmebex.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fields such as master, height, width, dens, isSmall, isMedium, tab and widthDpi, and the helpers
 * renderView, renderTextView, belowTo, addRule and setWindowFlag, are used here but not declared
 * in this class, so they come from TemplateActivity or above.
 */
public class HistoryActivity extends TemplateActivity {
    /**
     * Replaced by a new MyAdapter on every showList call, so it always wraps the current
     * listSaved.
     */
    private MyAdapter adapter;
    /**
     * Header text view. showList places the list below it with belowTo, so it has to be created
     * before the first showList call.
     */
    private TextView title;
    /**
     * Rows of Scanned in descending ID order, rebuilt by each showList call. Adapter positions
     * index straight into it, so getView and the row's delete button read the entry at the same
     * position.
     */
    ArrayList<ScannedContent> listSaved;
    /**
     * Once onCreate has run, both historyActivity and act hold this activity. They serve as dialog
     * context, for string lookups and for the isFinishing check made before each failure toast.
     */
    Activity historyActivity;
    Activity act;
    /**
     * Status-bar height in pixels, or 0 when the platform dimension is not found. It pushes the
     * title and the delete-all icon down, because the layout draws under the status bar.
     */
    int barheight;

   /**
    * Container for the title and the list. It is created in onCreate before showList, which adds
    * and removes the ListView inside it.
    */
   private RelativeLayout remaster;
   /**
    * Current list view: null until the first showList call, then replaced by a new one on each
    * call.
    */
   private ListView listaActividades;

    /**
     * Builds the whole screen once: system-bar flags, the status-bar offset, the title, the list
     * through showList, the delete-all button and a bottom ad. The steps that set barheight and
     * create remaster and title must stay ahead of showList, which uses all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        historyActivity = this;
        act =this;
        // The completion callback does nothing, so the ad request further down goes out without
        // waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Only on API 19 and 20 is the status bar made translucent with a window flag. From API 21
        // the flag is cleared again below and a transparent bar colour is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content draw behind the status bar,
            // which is why barheight is added to the top offsets below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
 barheight = 0;
        // getIdentifier returns 0 when no such resource exists, so the check keeps barheight at 0
        // rather than looking up an invalid id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            barheight = getResources().getDimensionPixelSize(resourceId);
        }

        // Created before showList, because showList attaches the list view to remaster.
        remaster = new RelativeLayout(this);
        renderView(master, remaster, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same rounded font asset is loaded again in every getView call for the row texts.
        Typeface font= Typeface.createFromAsset(getAssets(), "arial_rounded.ttf");
        title =new TextView(this);
        // The title's vertical offset is 2% of the screen height plus the bar height. With height
        // 2000 and a 60-pixel bar it is 40 + 60 = 100.
        renderTextView(remaster, title, act.getString(R.string.history), 0, 0.02* height+barheight, width, ViewGroup.LayoutParams.WRAP_CONTENT, 24, Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        title.setTypeface(font);
        // Runs after title is created and placed, because the list is positioned below it.
        showList();


       // The background goes on master, behind both remaster and the ad.
       master.setBackgroundResource(R.drawable.bgredu);


        RelativeLayout.LayoutParams adsview = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Box size for the delete-all icon: 4.5% of height by default, 5% when isSmall and 4.8%
        // when isMedium. isMedium is tested last, so it wins when both flags are set. With height
        // 2000 these give 90, 100 and 96 after the int cast.
        int lastboxheight =  (int)( 0.045* height);

        if (isSmall){
            lastboxheight = (int)(0.05*height);
        }

        if (isMedium){
            lastboxheight = (int)(0.048*height);
        }



        // The view is named back, but it shows the trash icon and works as the delete-all button.
        ImageView back =new ImageView(this);

        // With width 1080 and lastboxheight 90, the values passed are 1080 − 94.5 = 985.5, 0.024 ×
        // height + barheight, 65.7 and 90. The top offset uses the same bar-height shift as the
        // title.
        renderView(master,  back, R.drawable.trash_white, width-1.05*lastboxheight, barheight+0.024* height, 0.73*lastboxheight, lastboxheight);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is deleted until the user confirms. Only the positive button calls
                // deleteAll; the negative one just lets the dialog close.
                new AlertDialog.Builder(historyActivity)
                        .setTitle(act.getString(R.string.delete_all))
                        .setMessage( act.getString(R.string.are_your_sure_all))

                        .setPositiveButton( act.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAll();
                            }
                        })

                        .setNegativeButton( act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })

                        .create()
                        .show();

            }
        });


        // The ad view is built in code and added to master last, so it is drawn above the list.
        AdView mAdView = new AdView(this);


        // Height divided by dens, truncated to an int and stored in heightDpi. The ad choice below
        // depends only on tab.
        heightDpi= (int)(height/dens);

        // On tablets the ad is a 300×250 medium rectangle with the MPU unit id; elsewhere it is a
        // 320×100 large banner with its own unit id. Size and unit id are both set before loadAd,
        // as AdView requires.
        if (tab) {

            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(getString(R.string.admobid_mpu));
        }
        else {

            mAdView.setAdSize(AdSize.LARGE_BANNER);
            mAdView.setAdUnitId(getString(R.string.admobid_large));

        }


        // The request is sent at once, and the view is attached to master a few lines later.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // ALIGN_PARENT_BOTTOM together with CENTER_HORIZONTAL pins the ad to the bottom centre of
        // master.
        adsview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adsview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdView.setLayoutParams(adsview);
        master.addView(mAdView);


    }




    /**
     * Reloads the history and rebuilds the list view. It is called from onCreate and again after
     * each delete, so it has to leave exactly one ListView in remaster. It reads every row each
     * time.
     */
    public void showList() {

        // A fresh list on each call. The new adapter below gets this instance, so rows from the
        // earlier call are dropped with the old adapter.
        listSaved = new ArrayList<>();

        // Opens the database named DBUsuarios at version 1 through UsuariosSQLiteHelper. Both
        // delete methods use the same name and version, so all three work on the same file.
        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(getApplication(), "DBUsuarios", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();


        //Si hemos abierto correctamente la base de datos
        if (db != null) {
            //Recuperamos los registros escaneados
            Cursor c = db.rawQuery(" SELECT ID,DATE,CONTENT FROM Scanned ORDER BY ID DESC", null);

            //Nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros


                do {
                    Log.d("altipro", "read " + c.getString(0) + " timesta" + c.getString(1));
                    // Column indexes 0, 1 and 2 follow the SELECT order ID, DATE, CONTENT, so
                    // changing the column list means changing these indexes too. Rows arrive
                    // highest ID first, so position 0 holds the highest ID.
                    ScannedContent sc = new ScannedContent(c.getInt(0), c.getString(1), c.getString(2));

                    listSaved.add(sc);


                } while (c.moveToNext());

            }
            // The cursor is closed before the database. Both are closed even when the table is
            // empty and the loop never runs.
            c.close();
            db.close();


        }

        // A new ListView is created and added under remaster on each call, in place of the list of
        // the call before.
        if (listaActividades != null) {
            // Without this, the old list would stay in remaster underneath the new one after a
            // delete.
            remaster.removeView(listaActividades);
        }
        listaActividades = new ListView(this);

        // The list is white behind its rows and spans the full width.
        renderView(remaster, listaActividades, 0, 0, 0.01* height, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Places the list right below the title inside remaster.
        belowTo(title, listaActividades);
        RelativeLayout footerlayout = new RelativeLayout(this);


        // Each row is 0.21 × height tall (see tamano in getView), so 0.21 × total below is the
        // height that all rows take.
        int total = height*listSaved.size();

        // The footer fills whatever part of 90% of the screen the rows leave, with a floor of 14%
        // of the height. With height 2000, two rows give 1800 − 840 = 960. Four rows give 1800 −
        // 1680 = 120, which is raised to the floor of 280.
        int valorRestar =  (int)(0.9*height - 0.21*total);

        if (valorRestar<0.14*height)
        {
            valorRestar = (int)(0.14*height);
        }
        // The footer is a child of the ListView, so it takes AbsListView.LayoutParams with full
        // width and the computed height.
        AbsListView.LayoutParams abs = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valorRestar);
        listaActividades.setBackgroundColor(Color.WHITE);
        footerlayout.setLayoutParams(abs);
        // The footer is added before setAdapter, because on platform versions before KitKat a
        // footer has to be added before the adapter is set.
        listaActividades.addFooterView(footerlayout);

        // The footer shares the rows' background, so the space under the last row matches them.
        footerlayout.setBackgroundResource(R.drawable.bgredu);

        // Passes listSaved itself. getView also reads listSaved directly by position, so both
        // refer to the same data.
        adapter = new MyAdapter( this,listSaved);

        listaActividades.setAdapter(adapter);
    }



    /**
     * Opens the contacts app's insert screen pre-filled with the given fields; nothing is written
     * until the user saves there. Name, postal address, company, job title and up to three phones
     * and three emails go in as Insert extras. Website and birthday, which have no such extra, go
     * in as data rows. website, bday, address, org and job must not be null, since their emptiness
     * is tested. A non-null type list must be at least as long as its value list, up to the third
     * entry.
     */
    public void addContact(      String name, String address, String job, String org,
                                 String website, ArrayList<String> telfs, ArrayList<String> typetelfs, ArrayList<String> emails,
                                 ArrayList<String> typemails, String bday) {



//***Here starts the code for the contact saving in Contact List***//

        final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Data rows for fields that have no dedicated Insert extra; they are attached at the end
        // under Insert.DATA.
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

        ContentValues values;

        // An empty website adds no row, so the contact gets no blank website entry.
        if (!website.isEmpty()) {
            values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Website.DATA1, website);
            contactData.add(values);
        }

        // The birthday text goes in unchanged as an Event row of type TYPE_BIRTHDAY; no date
        // parsing is done here.
        if (!bday.isEmpty()) {
            values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Event.DATA1, bday);
            values.put(ContactsContract.CommonDataKinds.Event.DATA2,
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            contactData.add(values);
        }

        // Configure the Type of Contact & Additional Information
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // An empty address adds no postal extra.
        if (!address.equalsIgnoreCase(""))
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);

        if (telfs != null) {
            // Indexes 0, 1 and 2 map to the primary, secondary and tertiary phone extras; a fourth
            // or later number is looped over but never stored. Each number's type comes from the
            // same index of typetelfs, so the two lists must stay parallel.
            for (int q = 0; q < telfs.size(); q++) {
                if (q == 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, telfs
                            .get(q));
                    // A String such as "Work" is passed as the type, so the contacts app receives
                    // a text label rather than one of the integer phone type constants.
                    if (typetelfs != null)
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                typetelfs.get(q));
                }
                if (q == 1) {
                    intent.putExtra(
                            ContactsContract.Intents.Insert.SECONDARY_PHONE, telfs
                                    .get(q));
                    if (typetelfs != null)
                        intent
                                .putExtra(
                                        ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                        typetelfs.get(q));
                }

                if (q == 2) {
                    intent.putExtra(
                            ContactsContract.Intents.Insert.TERTIARY_PHONE, telfs
                                    .get(q));
                    if (typetelfs != null)
                        intent
                                .putExtra(
                                        ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
                                        typetelfs.get(q));
                }

            }

        }

        // Additional Information
        if (emails != null) {
            // Same scheme as the phones: the first three addresses become the primary, secondary
            // and tertiary email extras, with types read from typemails at the same index.
            for (int q = 0; q < emails.size(); q++) {
                if (q == 0) {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails
                            .get(q));
                    if (typemails != null)
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                                typemails.get(q));
                }
                if (q == 1) {
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                            emails.get(q));
                    if (typemails != null)
                        intent.putExtra(
                                ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                                typemails.get(q));
                }

                if (q == 2) {
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL,
                            emails.get(q));
                    if (typemails != null)
                        intent.putExtra(
                                ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE,
                                typemails.get(q));
                }

            }

        }

        // Additional Information

        if (!org.isEmpty())
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
        if (!job.isEmpty())
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // The name is also written into the notes field.
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, name);

        // Attaches the website and birthday rows built above; when neither was given, the list is
        // empty.
        intent.putParcelableArrayListExtra(
                ContactsContract.Intents.Insert.DATA, contactData);
        // Throws if no app handles the insert action. getView calls this inside a try that shows a
        // failure toast.
        startActivity(intent);

        //***Here ends the code for the contact saving in Contact List***//

    }

    /**
     * Deletes the one row whose ID equals code, then rebuilds the list. code is pasted into the
     * SQL text, so it must be a plain decimal ID, such as the Integer.toString value getView
     * passes. An ID that matches no row deletes nothing.
     */
    public void deleteActivitySaved(String code)
    {


        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(getApplication(), "DBUsuarios", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();


        //Si hemos abierto correctamente la base de datos
        if (db != null)

        {
            db.execSQL("DELETE FROM Scanned WHERE ID=" + code);


        }

        // Closed after the delete; showList then opens the database again to read it.
        db.close();
        // Rebuilds listSaved and the view, so row positions match the table again after the
        // delete.
        showList();

    }

    /**
     * Empties the Scanned table and rebuilds the list, which then shows only the footer.
     */
    public void deleteAll()

    {

        UsuariosSQLiteHelper usdbh =
                new UsuariosSQLiteHelper(getApplication(), "DBUsuarios", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();


        //Si hemos abierto correctamente la base de datos
        if (db != null)

        {
            // With no WHERE clause, every row goes.
            db.execSQL("DELETE FROM Scanned");
        }

        db.close();
        // The rebuild replaces adapter and list view, so no row refers to deleted data afterwards.
        showList();
    }




    /**
     * Row adapter over the ScannedContent list, although it is declared with String; the
     * constructor takes a raw ArrayList, so that list is accepted. The -1 resource ids are never
     * used, because getView builds each row itself and never calls super.getView. The row count
     * comes from the list's size.
     */
    private class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, ArrayList words) {
            super(context, -1, -1, words);
        }

        /**
         * Builds a fresh row on each call and ignores convertView, so nothing is recycled. It
         * first sorts the stored text into type, content and message plus type-specific fields.
         * Then it fills the row's action dialog from them, and finally lays out the row with
         * title, date and a delete icon. Any exception in these steps yields an empty layout for
         * that row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            Log.d("qrlogger","dins getview");

            try {


                // Contact phones and emails, each with a parallel type list. The VCARD or MECARD
                // branch fills them, and the Add contact action captures them.
                final ArrayList<String> telfs = new ArrayList<String>();
                final ArrayList<String> typetelfs = new ArrayList<String>();
                final ArrayList<String> emails = new ArrayList<String>();
                final ArrayList<String> typemails = new ArrayList<String>();

                // Reads by position from listSaved, the same list this adapter was given.
                final String qrcontent = listSaved.get(position).getContent();

                // Defaults for plain text: the row shows "Text: " plus the whole code, and copy
                // and share use the whole code as the message. Each branch below overwrites what
                // it needs.
                String type = "Text: ";
                String content = qrcontent;
                String message = qrcontent;
                String birthday = "";
                String name = "";
                String job = "";
                String org = "";
                String finum = "";

                String websiteinfo = "";
                String address = "";
                String starttemp = "";
                String endtemp = "";

                String subject = "";
                String security = "";
                // The coordinates default to "1" and are replaced only by the geo branch.
                String shortlatitude = "1";
                String shortlongitude = "1";

                // For example, "mailto:ADDR?subject=Hi&body=Yo" gives address ADDR, subject Hi and
                // message Yo. Values are taken as written, without percent-decoding, and the
                // prefix test is case-sensitive.
                if (qrcontent.startsWith("mailto:")) {

                    // The limit of 2 splits only at the first colon.
                    String[] from = qrcontent.split(":", 2);

                    // The subject and the body are taken by their names, and one that is missing
                    // stays empty.
                    String[] from2 = from[1].split("\\?", 2);
                    // Everything before the first question mark is the recipient.
                    String emto = from2[0];
                    // Cleared so that a mailto with no body gives an empty message rather than the
                    // raw code.
                    message = "";
                    // With no question mark the loop gets an empty array, so subject and message
                    // stay empty.
                    for (String param : from2.length > 1 ? from2[1].split("&") : new String[0]) {
                        String[] pair = param.split("=", 2);
                        // Keys match in any case. A key given twice keeps its last value, and a
                        // parameter without "=" is skipped.
                        if (pair.length > 1 && pair[0].equalsIgnoreCase("subject")) subject = pair[1];
                        if (pair.length > 1 && pair[0].equalsIgnoreCase("body")) message = pair[1];
                    }

                    type = "Email to ";
                    name = emto;
                    content = emto;
                }

                // Copied right after the mailto branch for the Email dialog. For other types it is
                // empty, since nothing before this point sets name.
                final String finalemail = name;

                // For example, "tel:+123" gives the number "+123". A bare "tel:" leaves one
                // element after the split, because trailing empty strings are dropped, so temp[1]
                // throws and the outer catch gives an empty row. Text after a second colon is cut
                // off.
                if (qrcontent.startsWith("tel:")) {
                    type = "Call to ";
                    String temp[] = qrcontent.split(":");
                    finum = temp[1];
                    content = temp[1];
                }

                // For example, "smsto:123:hello" gives number "123" and message "hello". A colon
                // inside the message stays, and a code with no message gives an empty one.
                if (qrcontent.startsWith("smsto:")) {
                    type = "SMS to ";
                    // The limit of 3 keeps colons in the message. It also keeps trailing empty
                    // strings, so a bare "smsto:" gives an empty number instead of throwing.
                    String temp[] = qrcontent.split(":", 3);
                    content = temp[1];
                    message = temp.length > 2 ? temp[2] : "";
                    finum = content;
                    name = content;
                }


                // For example, "geo:40.5,-3.7" gives latitude "40.5" and longitude "-3.7", and the
                // row shows "40.5,-3.7". With no comma after the colon the [1] index throws and
                // the outer catch gives an empty row. A third comma-separated value is dropped.
                if (qrcontent.startsWith("geo:")) {
                    type = "Coordinates ";
                    String temp[] = qrcontent.split(":");

                    content = temp[1];

                    String temp2[] = content.split(",");


                    shortlatitude = temp2[0];
                    // Same split as temp2, taken again from temp[1]; any text after the longitude,
                    // such as a query part, stays attached to it.
                    shortlongitude = temp[1].split(",")[1];
                }

                // The test ignores case, so any text that starts with "http" or "www" in any case
                // is handled as a link.
                if (qrcontent.toLowerCase().startsWith("http") || qrcontent.toLowerCase().startsWith("www")) {

                    String saux = qrcontent.replace("HTTP://", "http://");
                    String saux2 = saux.replace("HTTPS://", "https://");

                    String link = saux2;
                    if (!(saux2.toLowerCase().contains("http://") || saux2.toLowerCase().contains("https://")))
                        link = "http://" + saux2;

                    type = "Url ";
                    content = link;
                }

                // For example, "WIFI:S:Home;T:WPA;P:pw;;" gives SSID "Home", security "WPA" and
                // password "pw". Without "P:" the password is empty. The prefix test ignores case,
                // but the field markers are matched case-sensitively.
                if (qrcontent.toLowerCase().startsWith("wifi:"))
                {
                    Log.d("qrlogger","dins getview point 1");
                    type = "Wifi ";
                    // If there is no "S:", the [1] index throws and the outer catch gives an empty
                    // row. The first "S:" anywhere in the code is the one used.
                    name = qrcontent.split("S:")[1].split(";")[0];
                    // Cleared so that a code without "P:" gives an empty password.
                    message = "";
                    String typetemp[] = qrcontent.split("T:");
                    if (typetemp.length > 1) {
                        // A code without "T:" leaves security empty, and setWifiKey later receives
                        // that empty value.
                        security = typetemp[1].split(";")[0];
                    }

                    Log.d("qrlogger","dins getview point 2");
                    String passtemp[] = qrcontent.split("P:");
                    Log.d("qrlogger","dins getview point 3");
                    Log.d("qrlogger", "dins getview point 3 lenght "+passtemp.length);
                    try {
                        if (passtemp.length>1) {
                            message = passtemp[1].split(";")[0];
                        }
                        Log.d("qrlogger","dins getview point 4");
                    }
                    catch (Exception e)
                    {}
                    // The row shows the SSID.
                    content = name;

                }

                // Lines are split on \n only, so with \r\n endings each value keeps a trailing \r.
                // Fields are read by exact prefix: a property with parameters, such as DTSTART
                // followed by ;TZID=, does not match and stays empty. A repeated property keeps
                // its last value. Without SUMMARY the row still shows the raw code.
                if (qrcontent.startsWith("BEGIN:VEVENT")) {

                    String[] vevent = qrcontent.split("\n");
                    type = "Calendar event ";
                    // Cleared so that the event's message is only its DESCRIPTION text.
                    message = "";
                    for (int i = 0; i < vevent.length; i++) {
                        if (vevent[i].startsWith("SUMMARY:")) {
                            // Each substring offset equals its prefix length: 8 for SUMMARY:, 12
                            // for DESCRIPTION:, 9 for LOCATION:, 4 for URL:, 8 for DTSTART: and 6
                            // for DTEND:.
                            String nombre = vevent[i].substring(8);
                            name = nombre;
                            content = nombre;
                        }

                        if (vevent[i].startsWith("DESCRIPTION:")) {
                            message = vevent[i].substring(12);
                        }

                        if (vevent[i].startsWith("LOCATION:")) {
                            address = vevent[i].substring(9);
                        }

                        if (vevent[i].startsWith("URL:")) {
                            websiteinfo = vevent[i].substring(4);
                        }

                        if (vevent[i].startsWith("DTSTART:")) {
                            starttemp = vevent[i].substring(8);
                        }

                        if (vevent[i].startsWith("DTEND:")) {
                            endtemp = vevent[i].substring(6);
                        }

                    }
                }

                if (qrcontent.startsWith("BEGIN:VCARD")) {


                    // Same \n line splitting as the event branch, with the same trailing \r on
                    // \r\n cards.
                    String[] lines = qrcontent.split("\n");

                    type = "Contact ";
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].startsWith("N:")) {
                            String nombre = lines[i].substring(2);

                            // Semicolons in N: become spaces, so "N:Last;First" shows "Last
                            // First". Empty name parts leave extra spaces.
                            name =  nombre.replace(";"," ");
                            Log.d("gallery", "dins if vcard pstname");

                            content = name;
                        }

                        // As in the event branch, each offset is its prefix length: 6 for TITLE:,
                        // 4 for ORG:, URL: and ADR:, and 5 for ADDR: and BDAY:.
                        if (lines[i].startsWith("TITLE:")) {
                            job = lines[i].substring(6);
                            Log.d("gallery", "dins if vcard posttile");
                        }
                        if (lines[i].startsWith("ORG:")) {
                            org = lines[i].substring(4);
                            Log.d("gallery", "dins if vcard pstoorg");
                        }

                        if (lines[i].startsWith("URL:")) {
                            websiteinfo = lines[i].substring(4);
                            Log.d("gallery", "dins if vcard posturl");
                        }
                        // A property with parameters, such as ADR;TYPE=work:, matches neither ADR:
                        // nor ADDR:, so it is not read.
                        if (lines[i].startsWith("ADR:")) {
                            address = lines[i].substring(4).replace(";"," ");
                            Log.d("gallery", "dins if vcard postadres");
                        }
                        if (lines[i].startsWith("ADDR:")) {
                            address = lines[i].substring(5).replace(";"," ");
                            Log.d("gallery", "dins if vcard postadres");
                        }
                        if (lines[i].startsWith("BDAY:")) {
                            birthday = lines[i].substring(5).replace(";"," ");
                            Log.d("gallery", "dins if vcard postbday");
                        }

                        // Four email forms are read, and each adds the address and its label
                        // together, which keeps emails and typemails the same length. The INTERNET
                        // forms split on the prefix including its colon. A line with further
                        // parameters before the colon, or with nothing after it, therefore makes
                        // [1] throw, and the row comes out empty. Other forms, such as
                        // EMAIL;TYPE=WORK:, are skipped.
                        if (lines[i].startsWith("EMAIL")) {

                            if (lines[i].startsWith("EMAIL;WORK;INTERNET")) {
                                emails.add(lines[i].split("EMAIL;WORK;INTERNET:")[1]);
                                typemails.add("Work");

                            }
                            if (lines[i].startsWith("EMAIL;HOME;INTERNET")) {
                                emails.add(lines[i]
                                        .split("EMAIL;HOME;INTERNET:")[1]);
                                typemails.add("Home");
                            }
                            if (lines[i].startsWith("EMAIL;TYPE=INTERNET:")) {
                                emails.add(lines[i]
                                        .split("EMAIL;TYPE=INTERNET:")[1]);
                                typemails.add("");
                            }
                            // For "EMAIL:" alone the split leaves one element, so the length check
                            // skips it instead of throwing.
                            if (lines[i].startsWith("EMAIL:")) {

                                if (lines[i].split("EMAIL:").length > 1) {
                                    emails.add(lines[i].split("EMAIL:")[1]);
                                    typemails.add("");
                                }

                            }
                        }

                        // The phone format is chosen by looking for VERSION:3.0 anywhere in the
                        // card, not just on this line: there the TYPE= forms are read, and every
                        // other phone line takes the older forms.
                        if (qrcontent.contains("VERSION:3.0") && lines[i].startsWith("TEL;TYPE=")) {

                            // The [^:]* in the pattern swallows any further parameters up to the
                            // colon, so "TEL;TYPE=voice,work,pref:123" yields "123". The other 3.0
                            // forms must match exactly, colon included. Any other TYPE= line in a
                            // 3.0 card is skipped.
                            if (lines[i].startsWith("TEL;TYPE=voice,work")) {
                                telfs.add(lines[i]
                                        .split("TEL;TYPE=voice,work[^:]*:")[1]);
                                typetelfs.add("Work");
                            }
                            if (lines[i].startsWith("TEL;TYPE=voice,home,pref:")) {
                                telfs.add(lines[i]
                                        .split("TEL;TYPE=voice,home,pref:")[1]);
                                typetelfs.add("Home");
                            }
                            if (lines[i].startsWith("TEL;TYPE=voice,cell,pref:")) {
                                telfs.add(lines[i]
                                        .split("TEL;TYPE=voice,cell,pref:")[1]);
                                typetelfs.add("Cell");
                            }
                            if (lines[i].startsWith("TEL;TYPE=fax,work,pref:")) {
                                telfs.add(lines[i]
                                        .split("TEL;TYPE=fax,work,pref:")[1]);
                                typetelfs.add("Work Fax");
                            }
                            if (lines[i].startsWith("TEL;TYPE=fax,home,pref:")) {
                                telfs.add(lines[i]
                                        .split("TEL;TYPE=fax,home,pref:")[1]);
                                typetelfs.add("Home Fax");

                            }
                        } else {


                            // Each pattern ends in [^:]*:, so extra parameters before the colon
                            // are dropped; for example, "TEL;CELL;PREF:555" yields "555". Labels
                            // are added together with numbers, keeping telfs and typetelfs
                            // parallel. A TEL; line of any other kind is skipped.
                            if (lines[i].startsWith("TEL;")) {
                                if (lines[i].startsWith("TEL;WORK;VOICE")) {
                                    telfs.add(lines[i].split("TEL;WORK;VOICE[^:]*:")[1]);
                                    typetelfs.add("Work");
                                }
                                if (lines[i].startsWith("TEL;HOME;VOICE")) {
                                    telfs.add(lines[i].split("TEL;HOME;VOICE[^:]*:")[1]);
                                    typetelfs.add("Home");
                                }
                                if (lines[i].startsWith("TEL;CELL")) {
                                    telfs.add(lines[i].split("TEL;CELL[^:]*:")[1]);
                                    typetelfs.add("Cell");
                                }
                                if (lines[i].startsWith("TEL;WORK;FAX")) {
                                    telfs.add(lines[i].split("TEL;WORK;FAX[^:]*:")[1]);
                                    typetelfs.add("Work Fax");
                                }
                                if (lines[i].startsWith("TEL;HOME;FAX")) {
                                    telfs.add(lines[i].split("TEL;HOME;FAX[^:]*:")[1]);
                                    typetelfs.add("Home Fax");
                                }

                            }
                            // A plain TEL: line is labelled Home, and an empty value is skipped by
                            // the length check.
                            if (lines[i].startsWith("TEL:")) {
                                if (lines[i].split("TEL:").length > 1) {
                                    telfs.add(lines[i].split("TEL:")[1]);
                                    typetelfs.add("Home");
                                }

                            }

                        }



                    }
                }

                // Everything after "MECARD:" is read as semicolon-separated fields. For example,
                // "MECARD:N:Last,First;TEL:123;EMAIL:ADDR;;" gives the name "Last,First", one
                // phone "123" and one email ADDR. Each field sits in its own try, so a missing one
                // only leaves its default.
                if (qrcontent.startsWith("MECARD:")) {

                    type = "Contact ";

                    String lines[] = qrcontent.split("MECARD:");
                    try {
                        // The first occurrence of "N:" anywhere in the body is used, up to the
                        // next semicolon.
                        String nombre = lines[1].split("N:")[1].split(";")[0];
                        name = nombre;
                        content = nombre;
                    } catch (Exception e) {

                    }
                    try {
                        String urltemp = lines[1].split("URL:")[1].split(";")[0];
                        websiteinfo = urltemp;
                    } catch (Exception e) {

                    }
                    try {
                        // Commas in the address become spaces.
                        String dir = lines[1].split("ADR:")[1].split(";")[0].replace(",", " ");
                        address = dir;
                    } catch (Exception e) {

                    }
                    try {
                        birthday = lines[1].split("BDAY:")[1].split(";")[0];
                    } catch (Exception e) {

                    }

                    try {
                        // Every TEL: occurrence adds a number with an empty label; addContact uses
                        // only the first three.
                        String temptels[] = lines[1].split("TEL:");
                        for (int e = 1; e < temptels.length; e++) {
                            telfs.add(temptels[e].split(";")[0]);
                            typetelfs.add("");

                        }

                    } catch (Exception e) {

                    }

                    try {
                        // Same for every EMAIL: occurrence, again with empty labels.
                        String tempemails[] = lines[1].split("EMAIL:");
                        for (int e = 1; e < tempemails.length; e++) {
                            emails.add(tempemails[e].split(";")[0]);
                            typemails.add("");

                        }
                    } catch (Exception e) {

                    }
                }


                // Captured as a final copy for the dialog listeners below.
                final String finalname = name;

                final Typeface font = Typeface
                        .createFromAsset(getAssets(), "arial_rounded.ttf");


                // Row text size is 16 by default, 14 when widthDpi is below 376, 13 when isSmall
                // and 14 when isMedium. Later tests win, so isMedium overrides isSmall.
                // lastboxheight follows the same rule as in onCreate and sizes the row's delete
                // icon.
                int lastboxheight =  (int)( 0.045* height);
                int tescret = 16;
                if (widthDpi<376)
                {
                    tescret = 14;
                }

                if (isSmall){
                    lastboxheight = (int)(0.05*height);
                    tescret = 13;
                }

                if (isMedium){
                    lastboxheight = (int)(0.048*height);
                    tescret = 14;
                }


                // finum is set only by the tel and smsto branches, so for other types ftel1 is
                // empty.
                final String ftel1 = finum;
                final String finalmessage = message;


                // Row views are created with the adapter's context, which is this activity.
                Context context = getContext();
                RelativeLayout thebox = new RelativeLayout(context);

                // One builder per row, filled now and shown only when the row is tapped. The
                // branches test type.contains in the order Call, Text, Email, SMS, Coordinates,
                // Url, Wifi, Contact, Calendar. Each type set above contains exactly one of these
                // words, so exactly one branch applies.
                AlertDialog.Builder builder = new AlertDialog.Builder(historyActivity);

                if (type.contains("Call to")) {

                    builder.setTitle( act.getString(R.string.tel_number) + " " + ftel1);

                    // The item order fixes the which values: 0 dial, 1 copy, 2 share, 3 cancel.
                    // Cancel has no case; like every item tap in a setItems dialog, it just closes
                    // the dialog.
                    builder.setItems(new String[]{  act.getString(R.string.call_number),
                            act.getString(R.string.copy),
                            act.getString(R.string.share),
                            act.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which){
                                case 0:
                                    try {
                                        // ACTION_DIAL opens the dialer with the number filled in.
                                        // The call itself waits for the user, so no call
                                        // permission is used.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:" + ftel1));
                                        startActivity(callIntent);
                                    } catch (Exception e) {
                                        // The toast is skipped when the activity is already
                                        // finishing.
                                        if (act != null && !act.isFinishing()){
                                            Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                    break;
                                case 1:
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies only the number, without the title label.
                                    ClipData clip = ClipData.newPlainText("QR content", ftel1);
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                case 2:
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, ftel1);
                                    sendIntent.setType("text/plain");
                                    startActivity(sendIntent);
                                    break;
                            }


                        }
                    });


                }

                else {

                    if (type.contains("Text")) {

                        // The title shows content, while copy and share use finalmessage; for
                        // plain text both equal the stored code.
                        builder.setTitle( act.getString(R.string.read_content) + " " + content);

                        String[] items = new String[]{act.getString(R.string.copy),
                                act.getString(R.string.share),
                                act.getString(R.string.cancel)};
                        Log.d("qrloger", "dins type text");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("QR content", finalmessage);
                                        clipboard.setPrimaryClip(clip);
                                        break;

                                    case 1:
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, finalmessage);
                                        sendIntent.setType("text/plain");
                                        startActivity(sendIntent);
                                        break;
                                }

                            }
                        });

                    }


                    else
                    {
                        if (type.contains("Email"))
                        {
                            // The title, copy and share all use the same composed text: label,
                            // address, subject and body separated by spaces.
                            final String composestring = act.getString(R.string.email_to) + ": " + finalemail + " " + subject + " " + finalmessage;

                            builder.setTitle( composestring);
                            final String subjectfinal = subject;

                            builder.setItems(new CharSequence[]{act.getString(R.string.send_email),
                                    act.getString(R.string.copy),
                                    act.getString(R.string.share),
                                    act.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case 0:

                                            try {
                                                // ACTION_SEND through a chooser. The address goes in
                                                // as a one-element EXTRA_EMAIL array, and subject
                                                // and body as separate extras.
                                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                                emailIntent.setType("text/html");
                                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { finalname });
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectfinal);
                                                emailIntent.putExtra(Intent.EXTRA_TEXT, finalmessage);

                                                startActivity(Intent.createChooser(emailIntent, "Send Email"));

                                            } catch (Exception e) {
                                                if (act != null && !act.isFinishing()){
                                                    Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                }
                                            }
                                            break;

                                        case 1:
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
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
                                    }

                                }
                            });

                        }
                        else
                        {
                            if (type.contains("SMS")) {
                                // finalname and ftel1 both hold the number here, since the smsto
                                // branch sets both name and finum to it.
                                final String composestring = act.getString(R.string.sms_to) + " " + finalname + " " + finalmessage;
                                builder.setTitle( composestring);

                                builder.setItems(new CharSequence[]{act.getString(R.string.send_sms),
                                        act.getString(R.string.copy),
                                        act.getString(R.string.share),
                                        act.getString(R.string.cancel)},

                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which){
                                                    case 0:
                                                        try {
                                                            // The number goes into the smsto: URI and the text
                                                            // into the sms_body extra.
                                                            Uri sms_uri = Uri.parse(String.format("smsto:%s", ftel1));
                                                            Intent i = new Intent(Intent.ACTION_SENDTO, sms_uri);
                                                            i.putExtra("sms_body", finalmessage);

                                                            startActivity(i);
                                                        } catch (Exception e) {
                                                            if (act != null && !act.isFinishing()){
                                                                Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            }
                                                        }
                                                        break;

                                                    case 1:

                                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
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
                                                }


                                            }
                                        });


                            }
                            else
                            {

                                if (type.contains("Coordinates")) {

                                    // A maps search address whose query is "latitude,longitude",
                                    // for example 40.5,-3.7. Only geo codes reach this branch, so
                                    // the "1" defaults are not used here.
                                    final String sentencemaps = "https://www.google.com/maps/search/?api=1&query="+ shortlatitude + "," +shortlongitude;
                                    final String composestring = act.getString(R.string.coordinates) + " " + shortlatitude +" , "+ shortlongitude;
                                    builder.setTitle( composestring);

                                    builder.setItems(new CharSequence[]{act.getString(R.string.open_in_maps),
                                            act.getString(R.string.copy),
                                            act.getString(R.string.share),
                                            act.getString(R.string.cancel)},

                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which){
                                                        case 0:

                                                            try {
                                                                // ACTION_VIEW on that address lets the system pick
                                                                // an app that handles it, and the catch shows a
                                                                // toast when none does.
                                                                Intent intent = new Intent(
                                                                        android.content.Intent.ACTION_VIEW, Uri.parse(sentencemaps
                                                                ));
                                                                startActivity(intent);
                                                            }

                                                            catch (Exception e)
                                                            {
                                                                if (act != null && !act.isFinishing()){
                                                                    Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                            }

                                                            break;

                                                        case 1:
                                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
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
                                                    }



                                                }
                                            });
                                }
                                else
                                {

                                    if (type.contains("Url")) {

                                        // The title shows the stored text, while open, copy and
                                        // share use finalurl.
                                        builder.setTitle( act.getString(R.string.read_content) + " " + finalmessage);

                                        // Repeats the scheme handling of the http branch on the
                                        // stored text, so finalurl equals the link computed there.
                                        String saux1 = finalmessage.replace("HTTP://", "http://");
                                        String saux2 = saux1.replace("HTTPS://", "https://");

                                        String link = saux2;
                                        if (!(finalmessage.toLowerCase().contains("http://")||finalmessage.toLowerCase().contains("https://")))
                                            link = "http://"+finalmessage;


                                        final String finalurl = link;

                                        builder.setItems(new CharSequence[]{act.getString(R.string.open_url),
                                                act.getString(R.string.copy),
                                                act.getString(R.string.share),
                                                act.getString(R.string.cancel)},

                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which){
                                                            case 0:


                                                                try {
                                                                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalurl));
                                                                    startActivity(intent);
                                                                } catch (Exception e) {
                                                                    if (act != null && !act.isFinishing()){
                                                                        // Uses a URL-specific failure message instead of the
                                                                        // general one.
                                                                        Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_urk), Toast.LENGTH_LONG);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                    }
                                                                }

                                                                break;
                                                            case 1:
                                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                                ClipData clip = ClipData.newPlainText("QR content",finalurl);
                                                                clipboard.setPrimaryClip(clip);
                                                                break;

                                                            case 2:
                                                                Intent sendIntent = new Intent();
                                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                                sendIntent.putExtra(Intent.EXTRA_TEXT, finalurl);
                                                                sendIntent.setType("text/plain");
                                                                startActivity(sendIntent);
                                                                break;


                                                        }

                                                    }
                                                });


                                    }
                                    else
                                    {
                                        if (type.contains("Wifi"))
                                        {
                                            // SSID, password and security type come from the wifi
                                            // branch. This dialog has items but no title.
                                            final String networkSSID = finalname;
                                            final String networkPass = finalmessage;
                                            final String networkSecurity = security;

                                            builder.setItems(new CharSequence[]{act.getString(R.string.connect_to_this_wifi),
                                                    act.getString(R.string.cancel)},
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Only item 0 acts; Cancel at index 1 just closes
                                                            // the dialog.
                                                            if (which == 0)
                                                            {
                                                                WifiConfiguration conf = new WifiConfiguration();
                                                                // WifiConfiguration expects the SSID in double
                                                                // quotes, so Home becomes "Home".
                                                                conf.SSID = String.format("\"%s\"", networkSSID);
                                                                // NewMainActivity.setWifiKey receives the config
                                                                // with the security type and password before the
                                                                // network is added.
                                                                NewMainActivity.setWifiKey(conf, networkSecurity, networkPass);


                                                                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                                // addNetwork returns the new network id, or -1 when
                                                                // it fails.
                                                                int netId = wifiManager.addNetwork(conf);
                                                                // A network that could not be added leaves the
                                                                // current one connected.
                                                                if (netId == -1) {
                                                                    Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    return;
                                                                }
                                                                // Disconnects, enables the new network with
                                                                // disableOthers set to true, then reconnects, so the
                                                                // device moves to the added network.
                                                                wifiManager.disconnect();
                                                                wifiManager.enableNetwork(netId, true);
                                                                wifiManager.reconnect();


                                                            }

                                                        }
                                                    });

                                        }

                                        else
                                        {
                                            if (type.contains("Contact"))
                                            {

                                                // ftel1 is empty for contacts, since only tel and
                                                // smsto set finum, so this title ends in " , ".
                                                final String composestring = act.getString(R.string.contact) + " " + finalname + " , " + ftel1;
                                                builder.setTitle(composestring);
                                                // Final copies of the parsed fields, captured by the
                                                // Add contact listener.
                                                final String finalname_o = org;
                                                final String finalname_add = address;
                                                final String finalname_job = job;
                                                final String finalname_web = websiteinfo;
                                                final String finalname_bday = birthday;
                                                builder.setItems(new CharSequence[]{act.getString(R.string.add_contact),
                                                        act.getString(R.string.copy),
                                                        act.getString(R.string.share),
                                                        act.getString(R.string.cancel)},

                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {


                                                                switch (which){
                                                                    case 0:
                                                                        try {
                                                                            // Passes the same four lists that parsing filled;
                                                                            // addContact reads them by index and uses up to
                                                                            // three phones and three emails. Any exception,
                                                                            // including having no app to take the insert, shows
                                                                            // the failure toast.
                                                                            addContact(finalname, finalname_add,
                                                                                    finalname_job, finalname_o, finalname_web,
                                                                                    telfs, typetelfs, emails, typemails,
                                                                                    finalname_bday);


                                                                        } catch (Exception e) {
                                                                            if (act != null && !act.isFinishing()){
                                                                                Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();
                                                                            }
                                                                        }
                                                                        break;

                                                                    case 1:
                                                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                                        ClipData clip = ClipData.newPlainText("QR content",composestring);
                                                                        clipboard.setPrimaryClip(clip);
                                                                        break;

                                                                    case 2:
                                                                        Intent sendIntent = new Intent();
                                                                        sendIntent.setAction(Intent.ACTION_SEND);
                                                                        sendIntent.putExtra(Intent.EXTRA_TEXT, composestring);
                                                                        sendIntent.setType("text/plain");
                                                                        startActivity(sendIntent);

                                                                        break;
                                                                }

                                                            }
                                                        });


                                            }
                                            else
                                            {

                                                if (type.contains("Calendar"))
                                                {


                                                    // Removes the T and Z markers so that a value of the
                                                    // form yyyyMMdd'T'HHmmss'Z' matches the pattern
                                                    // below. A value that ended in Z is read in UTC,
                                                    // any other in the device's default time zone.
                                                    TimeZone startzone = starttemp.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
                                                    TimeZone endzone = endtemp.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
                                                    // Every T and Z is removed, not only the markers,
                                                    // which leaves 14 digits for a full value. A value
                                                    // that does not fit the pattern, or is empty because
                                                    // the event had no DTSTART: or DTEND: line, leaves
                                                    // its Date null.
                                                    String startTime =  starttemp.replace("T", "").replace("Z", "");
                                                    String endtime = endtemp.replace("T", "").replace("Z", "");

                                                    Date startDate = null;

                                                    Date endDate = null;

                                                    Log.d("calogdari","start 1 "+finalmessage);

                                                    // One formatter parses both values. Its time zone is
                                                    // set just before each parse, so start and end can
                                                    // be read in different zones.
                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");


                                                    try {
                                                        sdf.setTimeZone(startzone);
                                                        startDate = sdf.parse(startTime);
                                                    } catch (ParseException e) {

                                                    }
                                                    try {
                                                        sdf.setTimeZone(endzone);
                                                        endDate = sdf.parse(endtime);
                                                    } catch (ParseException e) {

                                                    }

                                                    Log.d("calogdari","point 2");


                                                    // Date.toString renders in the device's default
                                                    // zone. With no start date, the title ends in " , ".
                                                    String startarray = "";
                                                    if (startDate != null) {
                                                        startarray = startDate.toString();
                                                    }

                                                    Log.d("calogdari","point 3");
                                                    // content is the SUMMARY text, or the raw code when
                                                    // the event has none.
                                                    final String sentencecalendar = act.getString(R.string.event) + " " + content + " , " + startarray ;

                                                    Log.d("calogdari","point 4");
                                                    builder.setTitle(sentencecalendar);

                                                    final String eventloc = address;
                                                    final String eventweb = websiteinfo;
                                                    final Date startsend = startDate;
                                                    final Date endsend = endDate;


                                                    builder.setItems(new CharSequence[]{ act.getString(R.string.add_to_calendar),
                                                            act.getString(R.string.copy),
                                                            act.getString(R.string.share),
                                                            act.getString(R.string.cancel)},

                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    switch (which){
                                                                        case 0:
                                                                            try {
                                                                                // Title, description and location come from SUMMARY,
                                                                                // DESCRIPTION and LOCATION; a missing one is passed
                                                                                // as an empty string.
                                                                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                                                                        .setData(CalendarContract.Events.CONTENT_URI)
                                                                                        .putExtra(CalendarContract.Events.TITLE, finalname)
                                                                                        .putExtra(CalendarContract.Events.DESCRIPTION, finalmessage)
                                                                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, eventloc);

                                                                                // The event's URL is passed under the ORGANIZER key.
                                                                                intent.putExtra(CalendarContract.Events.ORGANIZER, eventweb);
                                                                                // Begin and end are sent as epoch milliseconds, and
                                                                                // only for the values that parsed.
                                                                                if (endsend != null) {
                                                                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endsend.getTime());
                                                                                }
                                                                                if (startsend != null) {
                                                                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startsend.getTime());
                                                                                }
                                                                                startActivity(intent);
                                                                            } catch (Exception e) { if (act != null && !act.isFinishing()){
                                                                                Toast toast = Toast.makeText(HistoryActivity.this, act.getString(R.string.fail_general), Toast.LENGTH_LONG);
                                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                toast.show();
                                                                            }
                                                                            }
                                                                            break;

                                                                        case 1:
                                                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                                            // Copy and share use the composed title, not the raw
                                                                            // event text.
                                                                            ClipData clip = ClipData.newPlainText("QR content", sentencecalendar);
                                                                            clipboard.setPrimaryClip(clip);

                                                                            break;

                                                                        case 2:
                                                                            Intent sendIntent = new Intent();
                                                                            sendIntent.setAction(Intent.ACTION_SEND);
                                                                            sendIntent.putExtra(Intent.EXTRA_TEXT, sentencecalendar);
                                                                            sendIntent.setType("text/plain");
                                                                            startActivity(sendIntent);

                                                                            break;
                                                                    }


                                                                }
                                                            });


                                                }


                                            }


                                        }

                                    }

                                }

                            }
                        }

                    }

                }



                // Row height is 21% of the screen height, for example 420 for height 2000.
                // showList's footer sum uses the same 0.21 factor, so both must change together.
                int tamano = (int)( 0.21* height);
                thebox.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tamano));

                context = getContext();
                RelativeLayout secondaryLayout = new RelativeLayout(context);

                // secondaryLayout is centred vertically in the row and holds the title and the
                // date.
                renderView(thebox, secondaryLayout, 0, 0, barheight+0.25* height, width, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_VERTICAL);

                context = getContext();
                TextView qrtitle = new TextView(context);

                renderTextView(secondaryLayout, qrtitle, 16, 0.05*width, 0* width, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                qrtitle.setTextColor(Color.WHITE);
                // The title text is the type label followed by content, for example "Call to +123"
                // or "Wifi Home".
                qrtitle.setText(type + content);


                context = getContext();
                TextView qrdate = new TextView(context);


                // The date text uses the size tescret chosen above.
                renderTextView(secondaryLayout, qrdate, tescret, 0.05*width, 0.02* height, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                qrdate.setTextColor(Color.WHITE);
                // The stored DATE string is shown as is, without reformatting.
                qrdate.setText(listSaved.get(position).getDate());


                // Places the date directly below the title inside secondaryLayout.
                belowTo(qrtitle, qrdate);
                qrtitle.setTypeface(font);
                qrdate.setTypeface(font);
                // Each tap creates a new dialog from this builder, so a row can be opened again
                // and again.
                final AlertDialog.Builder builderfinal = builder;
                thebox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        builderfinal.create().show();
                    }
                });


                // Delete button
                context = getContext();
                // Per-row delete icon, sized from lastboxheight like the delete-all icon in
                // onCreate.
                ImageView trash = new ImageView(context);


                renderView(thebox,  trash, R.drawable.trash_white, width-1.05*lastboxheight, 0* height, 0.73*lastboxheight, lastboxheight);

                // Centres the icon vertically in the row's height.
                addRule(trash, RelativeLayout.CENTER_VERTICAL);


                trash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getContext returns the context given to the adapter, which showList
                        // passes as this activity.
                        new AlertDialog.Builder(getContext())
                                .setTitle( act.getString(R.string.delete_item))
                                .setMessage( act.getString(R.string.are_your_sure_item))

                                .setPositiveButton( act.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The ID is read at the row's position when the user
                                            // confirms, and deleteActivitySaved then rebuilds the
                                            // whole list. Any exception is ignored, so a failed
                                            // delete leaves the list as it was.
                                            deleteActivitySaved(  Integer.toString(listSaved.get(position).getId()));
                                        }
                                        catch  (Exception e)
                                        {

                                        }
                                    }
                                })

                                .setNegativeButton( act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })

                                .create()
                                .show();



                    }
                });

                // Same background as the footer and master, so rows blend into the screen.
                thebox.setBackgroundResource(R.drawable.bgredu);

                return thebox;


            }

            catch (Exception e)
            {


                // A row whose code fails to parse, or whose layout fails, shows as an empty layout
                // instead of ending the activity.
                Log.d("qrlogger","dins getview CATCH");



                Context context = getContext();


                return new RelativeLayout(context);
            }

        }

        /**
         * Returning false makes every row non-selectable, so the list's own item clicks and
         * highlight are off. Taps reach the row only through the listeners on thebox and on the
         * trash icon.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }


    }



}
