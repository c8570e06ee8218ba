/*
 * Builds QR codes from data the user types and lets them save or share the result as an image. A
 * type picked in the selector dialog is stored in type, openForm routes it to one of four input
 * dialogs, and each dialog's Done handler builds a payload string and passes it to createCode.
 * createCode encodes that string with ZXing into a bitmap, keeps it in bitmapSend and shows it on
 * screen. saveImage and shareImage both read bitmapSend and ask for storage permission first, and
 * onRequestPermissionsResult uses isSharing to repeat whichever action was asked for. The calendar
 * form chains a date picker into a time picker, and pickerId decides whether the pair fills the
 * start or the end value.
 */
package com.melmebex.qrreader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Lays out its views through the inherited master, width, height and renderView members.
 */
public class GenerateActivity extends TemplateAppCompatActivity {

    /**
     * Set at the end of onCreate. openSelector and pressMenu do nothing while it is null.
     */
    GenerateActivity act;
    /**
     * Start and end times in compact iCalendar form, filled by timePickerListener. They are empty
     * strings until a time is picked and are only reset in onCreate, so a later event keeps
     * earlier picks.
     */
    private String startDater;
    /**
     * Date from the last date pick as "yyyy/MM/dd"; timePickerListener reads it.
     */
    private String getDater;
    private String endDater;
    /**
     * Time from the last time pick as "HH:mm".
     */
    private String getTimer;
    private String currentDate;
    private TextView startDate;
    private TextView endDate;
    private String currentDay;
    private String completDate;
    /**
     * Records whether the last request was a share, so the permission callback repeats the same
     * action.
     */
    private boolean isSharing;
    /**
     * Last generated QR image. It is null before any code is made and after an encode fails.
     */
    private Bitmap bitmapSend;
    /**
     * Request code that onRequestPermissionsResult matches to retry a save or share.
     */
    private static final int REQUEST_WRITE_STORAGE = 3;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        // Clears the per-screen state before any dialog can read it.
        pickerId = 0;
        isSharing = false;
        bitmapSend = null;
        endDater = "";
        startDater = "";

        getSupportActionBar().hide();
        // Status bar height in pixels. It stays 0 if the system dimension is not found, and the
        // header then has no extra padding.
        int result = 0;

        // On KitKat only, a translucent status bar lets the header draw underneath it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,true);
        }

        // Lays content out behind the status bar, which is why the header later adds the status
        // bar height.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // From Lollipop on, the translucent flag is cleared and a transparent bar colour is used
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        setContentView(R.layout.continuous_scan);
        master = findViewById(R.id.master_new_servei);
        RelativeLayout header = new RelativeLayout (this);
        // The header is 8% of the screen height plus the status bar. For example, height 2000 and
        // status bar 60 give 160+60=220 px, with 130 px icons. Each icon's y is then (220-130)/2 +
        // 60*0.4 = 45+24 = 69.
        int headHei = (int)(height*0.08)+result;
        int iconWidth = (int)(height*0.065);
        renderView(master, header, 0, 0, 0, width, headHei);
        header.setBackgroundColor(0xbb003047);

        Button createTag = new Button (this);
        // Icons are placed from the right edge. With width 1000 and icon 130, the x values are
        // create 280, save 450, share 630 and menu 800, which leaves gaps of about 40 to 50 px.
        renderView(header, createTag, R.drawable.create2, width-width*0.2-iconWidth*4,(headHei-iconWidth)/2+result*0.4, iconWidth, iconWidth);
        createTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                openSelector();
            }
        });

        Button save = new Button (this);
        renderView(header, save, R.drawable.save3, width-width*0.16-iconWidth*3,(headHei-iconWidth)/2+result*0.4, iconWidth, iconWidth);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                saveImage();
            }
        });

        Button share = new Button (this);
        renderView(header, share, R.drawable.share2, width-width*0.11-iconWidth*2,(headHei-iconWidth)/2+result*0.4, iconWidth, iconWidth);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                shareImage();
            }
        });

        Button    menu0     = new Button (this);
        renderView(header, menu0, R.drawable.menu_icon_, width-iconWidth-width*0.07,(headHei-iconWidth)/2+result*0.4, iconWidth, iconWidth);
        menu0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                pressMenu();
            }
        });
        // This must run before openSelector, which does nothing while act is null.
        act = this;
        // Shows the type selector as soon as the screen opens.
        openSelector();
    }

    public void openSelector(){

        // Skips the dialog while the activity is finishing, to avoid showing a window on a dying
        // activity.
        if(act!=null && !act.isFinishing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(act.getString(R.string.select_qr_type));
            // Item positions become type values 0 to 8 for openForm. Position 9, Cancel, matches
            // no case there, so it only closes the dialog.
            String[] items = {act.getString(R.string.text),"URL",act.getString(R.string.phone_call), act.getString(R.string.sms_to), act.getString(R.string.email_to), "Wifi", act.getString(R.string.calendar_event), act.getString(R.string.visit_card), act.getString(R.string.geo_coordinates), act.getString(R.string.cancel)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Kept in a field because the form dialogs and their Done handlers read type
                    // later.
                    type = which;
                    openForm(type);
                }
            });
            AlertDialog alertDialog = builder.create();
            // Back and outside taps do not close it, so the user must pick an entry. The Cancel
            // entry is the way out.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    public void createCode(String text){
        // Each call adds a new square view, 90% of the width, at 5% from the left and 18% down.
        // Views from earlier codes stay underneath.
        ImageView code = new ImageView(this);
        renderView(master, code, R.drawable.gallery1, 0.05*width, 0.18*height, width*0.9, width*0.9);
        try {
            // A null result from encodeAsBitmap, or a WriterException, clears bitmapSend, so save
            // and share then show their "no image" toasts.
            bitmapSend = encodeAsBitmap(text);
            code.setImageBitmap(bitmapSend);
        } catch (WriterException e) {
            e.printStackTrace();
            bitmapSend = null;
        }

    }

    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        // Size requested from the writer. The loops use the width and height the matrix actually
        // returns.
        int WIDTH = 500;
        int HEIGHT = 500;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Contents that can't be encoded
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major ARGB pixel array. Module (x,y) lands at y*w+x, so with w=500 the module at
        // (3,2) is index 1003.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and all others opaque white.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // ARGB_8888 matches the 32-bit colour ints written above.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public void openForm(int type){
        Log.d("gallery", "type " + type);

        // Types 0, 1 and 2 share the one-field formText. Types 3, 5 and 8 share the two-field
        // formSMS. Type 4 opens the email form, 6 the event form and 7 the contact form, and any
        // other value shows nothing.
        switch (type){
            case 0:
                formText();
            break;
            case 1:
                formText();
                break;
            case 2:
                formText();
                break;
            case 3:
                formSMS();
                break;
            case 4:
                formEMAIL();
                break;
            case 5:
                formSMS();
                break;
            case 6:
                formEvent();
                break;
            case 7:
                formContact();
                break;
            case 8:
                formSMS();
                break;
        }
    }

    public void formText(){

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        // The title is chosen from type: text by default, replaced for URL (1) or phone (2).
        String title = act.getString(R.string.insert_the) + " " + act.getString(R.string.text);
        if(type == 1)title = act.getString(R.string.insert_the) + " URL";
        if(type == 2)title = act.getString(R.string.insert_the) + " " + act.getString(R.string.tel_number);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setPositiveButton(act.getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // type is read when Done is pressed, using the value set by the selector.
                if(type == 0)createCode(input.getText().toString());
                if(type == 1){
                    String qrCode = input.getText().toString().trim();
                    qrCode =  qrCode.replace("HTTP://", "http://");
                    qrCode =  qrCode.replace("HTTPS://", "https://");

                    if(!qrCode.contains("http://") && !qrCode.contains("https://")) {
                        qrCode = "http://" + qrCode;
                    }

                    createCode(qrCode);
                }
                // The phone number goes in as typed after "tel:".
                if(type == 2)createCode("tel:"+input.getText().toString());
            }
        })
        .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog. The QR image already shown and bitmapSend stay as
            // they were.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Not cancelable, so only Done or Cancel close the form.
        AlertDialog alert2 = builder.setView(input).setCancelable(false).create();
        alert2.show();

    }

    public void formEMAIL(){

        // One layout params object is shared by every field and the container.
        final EditText to = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        to.setLayoutParams(lp);
        to.setHint(act.getString(R.string.to));

        final EditText subject = new EditText(this);
        subject.setLayoutParams(lp);
        subject.setHint(act.getString(R.string.email_subject));

        final EditText body = new EditText(this);
        body.setLayoutParams(lp);
        body.setHint(act.getString(R.string.email_body));

        LinearLayout layout0 = new LinearLayout(this);
        layout0.setOrientation(LinearLayout.VERTICAL);
        layout0.setLayoutParams(lp);
        layout0.addView(to);
        layout0.addView(subject);
        layout0.addView(body);

        String title =  act.getString(R.string.complet_email);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setPositiveButton(act.getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Fields are joined without encoding. For example, to "X", subject "Hi" and body
                // "ok" give "mailto:X?subject=Hi&body=ok".
                createCode("mailto:"+to.getText().toString()+"?subject="+subject.getText().toString()+"&body="+body.getText().toString());
            }
        })
        .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert2 = builder.setView(layout0).setCancelable(false).create();
        alert2.show();
    }

    public void formSMS(){

        // The two fields serve SMS (3), Wi-Fi (5) and geo (8). Only their hints and the title
        // change with type.
        final EditText phone = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        phone.setLayoutParams(lp);
        phone.setHint(act.getString(R.string.insert_phone));

        if(type == 5)phone.setHint(act.getString(R.string.insert_network_name));
        if(type == 8)phone.setHint(act.getString(R.string.insert_latitude));

        final EditText body = new EditText(this);
        body.setLayoutParams(lp);
        body.setHint(act.getString(R.string.sms_body));

        if(type == 5)body.setHint(act.getString(R.string.insert_network_password));
        if(type == 8)body.setHint(act.getString(R.string.insert_longitude));

        LinearLayout layout0 = new LinearLayout(this);
        layout0.setOrientation(LinearLayout.VERTICAL);
        layout0.setLayoutParams(lp);
        layout0.addView(phone);
        layout0.addView(body);

        String title =  act.getString(R.string.complet_sms_fields);
        if(type == 5)title =  act.getString(R.string.complet_wifi_info);
        if(type == 8)title =  act.getString(R.string.complet_geo_info);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setPositiveButton(act.getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Builds "smsto:number:message" from the two fields as typed.
                if(type == 3)createCode("smsto:"+phone.getText().toString()+":"+body.getText().toString());
                // The security type is always written as WPA, which also covers WPA2. The name and
                // password fields are inserted as typed.
                if(type == 5)createCode("WIFI:T:WPA;S:"+phone.getText().toString()+";P:"+body.getText().toString()+";;");
                // Commas inside each field become dots, so decimal-comma input works. Latitude
                // "41,38" and longitude "2,17" give "geo:41.38,2.17".
                if(type == 8){createCode("geo:"+phone.getText().toString().replace(",", ".")+","+body.getText().toString().replace(",", "."));}
            }
        })
        .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert2 = builder.setView(layout0).setCancelable(false).create();
        alert2.show();
    }

    public void formEvent(){

        final EditText summary = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        summary.setLayoutParams(lp);
        summary.setHint(act.getString(R.string.summary));

        final EditText description = new EditText(this);
        description.setLayoutParams(lp);
        description.setHint(act.getString(R.string.description));

        final EditText location = new EditText(this);
        location.setLayoutParams(lp);
        location.setHint(act.getString(R.string.location));

        final EditText url = new EditText(this);
        url.setLayoutParams(lp);
        url.setHint(act.getString(R.string.website));

        // Kept in fields because timePickerListener later writes the chosen date and time into
        // their text.
        startDate = new TextView(this);
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height*0.06));
        startDate.setLayoutParams(lp0);
        startDate.setText(" " + act.getString(R.string.start_date) + " ");
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Set before the picker opens so the shared time listener knows which value to
                // fill. The end label uses 1.
                pickerId = 0;
                CreateDatePicker();
            }
        });

        endDate = new TextView(this);
        endDate.setLayoutParams(lp0);
        endDate.setText(" " + act.getString(R.string.end_date) + " ");
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                pickerId = 1;
                CreateDatePicker();
            }
        });

        LinearLayout layout0 = new LinearLayout(this);
        layout0.setOrientation(LinearLayout.VERTICAL);
        layout0.setLayoutParams(lp);
        layout0.addView(summary);
        layout0.addView(description);
        layout0.addView(location);
        layout0.addView(url);
        layout0.addView(startDate);
        layout0.addView(endDate);

        String title =  act.getString(R.string.complet_calendar_fields);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setPositiveButton(act.getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If no time was picked, DTSTART and DTEND carry whatever startDater and endDater
                // already hold, which is empty after onCreate.
                Log.d("gallery", "startdatestring "+startDater );
                createCode("BEGIN:VEVENT\n"+
                   "SUMMARY:"+summary.getText().toString()+"\n"+
                   "DESCRIPTION:"+description.getText().toString()+"\n"+
                   "LOCATION:"+location.getText().toString()+"\n"+
                   "URL:"+url.getText().toString()+"\n"+
                   "DTSTART:"+startDater+"\n"+
                   "DTEND:"+endDater+"\n"+
                   "END:VEVENT");
            }
        })
        .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert2 = builder.setView(layout0).setCancelable(false).create();
        alert2.show();
    }

    public void showTimerPicker(){
        // The picker opens at the current local time in 24-hour mode. If it is dismissed,
        // timePickerListener does not run, so the labels and startDater/endDater keep their old
        // values while getDater already holds the new date.
        Calendar mcurrentTime = Calendar.getInstance(TimeZone.getDefault());
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, timePickerListener, hour, minute, true);
        mTimePicker.show();
    }

    public void CreateDatePicker() {
        Calendar mcurrentDate = Calendar.getInstance(TimeZone.getDefault());
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // Opens on today's date. setCancelable(false) blocks back and outside taps, though the
        // dialog's own buttons still close it.
        DatePickerDialog mDatePicker = new DatePickerDialog(this, R.style.AppTheme, datePickerListener, mYear, mMonth, mDay);
        mDatePicker.setCancelable(false);
        mDatePicker.show();
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // Each date pick is followed by a time pick through showTimerPicker.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            String mYear = String.valueOf(selectedYear);
            // Two-digit year for currentDay, valid for years 2000 to 2099.
            String shortYear = String.valueOf(selectedYear - 2000);
            // DatePicker months are zero-based, so month index 2 becomes "3".
            String mMonth = String.valueOf(selectedMonth +1);
            String mDay = String.valueOf(selectedDay);
   
            currentDay = mDay+"/"+mMonth+"/"+ shortYear;
            String completMonth = mMonth;
            // Pads to two digits: month index 2 gives "03" and day 7 gives "07", so getDater sorts
            // and converts as "yyyy/MM/dd".
            if(selectedMonth + 1 <10)completMonth = "0" + mMonth;
            String completDay = mDay;
            if(selectedDay <10)completDay = "0" + mDay;
            getDater = mYear + "/" + completMonth + "/" + completDay;
            showTimerPicker();


        }
    };

    private TimePickerDialog.OnTimeSetListener timePickerListener = 
        new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int selectedHour,
                              int selectedMinute) {

            // Pads hour and minute, so 9 and 5 become "09:05".
            String mHour = Integer.toString(selectedHour);
            String mMinute = Integer.toString(selectedMinute);
            String completMinute = mMinute;
            if(selectedMinute <10)completMinute = "0" + mMinute;
            String completHour = mHour;
            if(selectedHour <10)completHour = "0" + mHour;
            getTimer = completHour + ":" + completMinute;

            if(pickerId == 0){
                startDate.setText(" " + act.getString(R.string.start_date) + " " + getDater + " " + getTimer);
                // Converts "yyyy/MM/dd" plus "HH:mm" into the compact iCalendar form with seconds
                // fixed at 00 and no Z, so the time stays the local time that was picked. For
                // example, getDater ".../03/07" with getTimer "09:05" gives "...0307T090500".
                // pickerId 0 writes the start value and 1 writes the end value.
                startDater  = getDater.replace("/", "")+"T"+getTimer.replace(":", "")+"00";
            }
            if(pickerId == 1){
                endDate.setText(" " + act.getString(R.string.end_date) + " " + getDater + " " + getTimer);
                endDater  = getDater.replace("/", "")+"T"+getTimer.replace(":", "")+"00";
            }
            // Also keeps the time and a slash-joined stamp. nextInt(49)+10 adds a number from 10
            // to 58, giving "yyyy/MM/dd/HH/mm/NN".
            currentDate = getTimer;
            String slashTime = getTimer.replace(":", "/");
            Random r = new Random();
            int i2 = r.nextInt(49) + 10;
            completDate = getDater + "/" + slashTime  + "/" + i2;

        }
    };

    public void formContact(){

        // All eight fields go into one vertical layout in this order.
        final EditText name = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        name.setLayoutParams(lp);
        name.setHint(act.getString(R.string.name));

        final EditText title = new EditText(this);
        title.setLayoutParams(lp);
        title.setHint(act.getString(R.string.title));

        final EditText company = new EditText(this);
        company.setLayoutParams(lp);
        company.setHint(act.getString(R.string.organization));

        final EditText website = new EditText(this);
        website.setLayoutParams(lp);
        website.setHint(act.getString(R.string.website));

        final EditText address = new EditText(this);
        address.setHint(act.getString(R.string.address));

        final EditText email = new EditText(this);
        email.setHint(act.getString(R.string.email));

        final EditText homePhone = new EditText(this);
        homePhone.setHint(act.getString(R.string.home_phone));

        final EditText workPhone = new EditText(this);
        workPhone.setHint(act.getString(R.string.work_phone));

        LinearLayout layout0 = new LinearLayout(this);
        layout0.setOrientation(LinearLayout.VERTICAL);
        layout0.setLayoutParams(lp);
        layout0.addView(name);
        layout0.addView(title);
        layout0.addView(company);
        layout0.addView(website);
        layout0.addView(address);
        layout0.addView(email);
        layout0.addView(homePhone);
        layout0.addView(workPhone);

        String title0 =  act.getString(R.string.complet_contact_info);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title0).setPositiveButton(act.getString(R.string.done), new DialogInterface.OnClickListener() {
            // The typed address fills the fifth of seven semicolon-separated ADR components, and
            // the others stay empty.
            public void onClick(DialogInterface dialog, int whichButton) {

                // vCard 3.0 payload. All fields are inserted as typed.
                createCode("BEGIN:VCARD"+"\n"+
                "VERSION:3.0"+"\n"+
                "N:"+name.getText().toString()+"\n"+
                "ORG:"+company.getText().toString()+"\n"+
                "TITLE:"+title.getText().toString()+"\n"+
                "ADR:;;;;"+address.getText().toString()+";;"+"\n"+
                "TEL;WORK;VOICE:"+workPhone.getText().toString()+"\n"+
                "TEL;HOME;VOICE:"+homePhone.getText().toString()+"\n"+
                "EMAIL;WORK;INTERNET:"+email.getText().toString()+"\n"+
                "URL:"+website.getText().toString()+"\n"+
                "END:VCARD"); 
              
            }
        })
        .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert2 = builder.setView(layout0).setCancelable(false).create();
        alert2.show();
    }

    public void saveImage(){
        Toast toast;
        // Recorded before the early return, so the permission callback later repeats a save, not a
        // share.
        isSharing = false;
        // No code yet, or the last encode failed: a centred toast is shown and nothing is written.
        if(bitmapSend == null){
            if(act!=null && !act.isFinishing()){
                toast = Toast.makeText(this, act.getString(R.string.no_image_save),Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
            return;
        }

        // Without the permission, the request is made and the method returns.
        // onRequestPermissionsResult calls saveImage again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
        } else {
            try {
                // Adds the bitmap to the device's image store as a new entry each time. Any
                // exception is printed and no toast is shown.
                Uri savedURI = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapSend, "title1", null));
                if(act!=null && !act.isFinishing()){
                    toast = Toast.makeText(this, act.getString(R.string.image_saved),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM,0,0);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareImage(){
        Toast toast;
        // Marks the pending action as share for the permission callback.
        isSharing = true;
        if(bitmapSend == null){
            if(act!=null && !act.isFinishing()){
                toast = Toast.makeText(this, act.getString(R.string.no_image_share),Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
        } else {
            try {
                // Shares by first adding a new copy to the image store, then sending its content
                // URI with read access granted. A failure, including no app to handle the send,
                // lands in the catch.
                Uri savedURI = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmapSend, "title", null));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, savedURI);
                share.setType("image/png");
                startActivity(share);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pressMenu(){

        if(act!=null && !act.isFinishing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(act.getString(R.string.menu));
            // Entries 0 to 2 mirror the header buttons. Entry 3, Cancel, matches no case and only
            // closes the dialog, which stays cancelable.
            String[] items = {act.getString(R.string.generate_qr_code), act.getString(R.string.save_in_gallery), act.getString(R.string.share), act.getString(R.string.cancel)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                        case 0: openSelector();
                        break;
                        case 1: saveImage();
                        break;
                        case 2: shareImage();
                        break;
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * 0 means the start date and time are being picked, 1 the end.
     */
    int pickerId = 0;
    /**
     * Selector position from openSelector, read by openForm, the form builders and their Done
     * handlers.
     */
    private int type = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the storage request, only the first result is checked. On a grant, save or share is
        // repeated based on isSharing. On a denial nothing further happens.
        if(requestCode == REQUEST_WRITE_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("gallery", "Got gallery permission OK");
                if(isSharing){
                    shareImage();
                }else{
                    saveImage();
                }
            }

        }else{
            // Any other request code shows a notice whose Ok button closes this screen.
            DialogInterface.OnClickListener noPermListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GenerateActivity.this.finish();
                }
            };

            new AlertDialog.Builder(this)
                .setTitle("QR Reader")
                .setMessage("Don't have Write Storage permisson")
                .setPositiveButton("Ok", noPermListener)
                .show();
        }
    }
}
