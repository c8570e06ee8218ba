/*
 * Activity built on the app-compat template base whose onCreate passes null rather than the saved
 * state to the base setup; it also declares public string constants, request codes, and fields for
 * gesture detectors, an ad view and a reference to itself.
 */
package com.melmebex.qrreader;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.google.android.gms.ads.AdView;

public class MainActivity extends TemplateAppCompatActivity {

    private static final String TAG = "Barcode-reader";

    private static final int SELECT_PHOTO = 100;
    private static final int RC_HANDLE_GMS = 9001;

    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private boolean isLive = false;

    public static final String BarcodeObject = "Barcode";

    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    private AdView adView;

    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(null);
    }

}
