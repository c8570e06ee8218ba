package com.melmebex.qrreader;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat twin of TemplateActivity: it measures the screen the same way and gives master as
 * the content, but keeps the action bar, which each subclass hides itself.
 */
public class TemplateAppCompatActivity extends AppCompatActivity {

    RelativeLayout master;
    int width; //horizontal pixels
    int height; //vertical pixels
    int heightDpi; //dp screen size
    float dens;
    boolean tab; //TABLET
    boolean large; //screen layout size LARGE or more
    /**
     * 2 (Europe) where showCookieHint matched an EU country or a European time zone, else 0.
     */
    int continente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        master = new RelativeLayout(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        dens = getResources().getDisplayMetrics().density;
        tab = (int) (width / dens) > 580;
        heightDpi = (int) (height / dens);
        large = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        setContentView(master);
    }

    // whether the device seems to be in an EU country (SIM, network or time zone)
    boolean showCookieHint() {
        int hint = TemplateActivity.cookieHint(this);
        continente = hint == 2 ? 2 : 0;
        return hint > 0;
    }

    public void renderView(RelativeLayout l, View v, int img, double l1, double t1, double w, double h) {
        TemplateActivity.renderView(l, v, img, l1, t1, w, h);
    }

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        TemplateActivity.setWindowFlag(activity, bits, on);
    }

    public Bitmap decodeScaledBitmapFromSdCard(String value, int Width, int Height) {
        return TemplateActivity.decodeScaledBitmapFromSdCard(value, Width, Height);
    }
}
