/*
 * Starts the app the way the launcher does: it finds the only MAIN/LAUNCHER activity in the
 * manifest and builds it with that intent. It then checks the screen it shows: the barcode view, a
 * four-child header ending in a Button, an AdView as the master layout's last child and a camera
 * permission request. If the screenshot property is set, it also writes the window to a PNG.
 */
package com.melmebex.qrreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.robolectric.RuntimeEnvironment;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity. With
 * -Dscreenshot=FILE it also writes a PNG of the window to FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartsTheScannerAndAsksForTheCamera() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is allowed; a second would make the choice below ambiguous.
        assertEquals(1, found.size());
        // The class name comes from the manifest, so the test follows whatever activity the
        // manifest names.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        assertTrue(activity instanceof NewMainActivity);
        DecoratedBarcodeView scanner = activity.findViewById(R.id.barcode_scanner);
        assertNotNull(scanner);
        ViewGroup master = activity.findViewById(R.id.master_new_servei);
        ViewGroup header = (ViewGroup) master.getChildAt(1);
        assertEquals(4, header.getChildCount());
        assertTrue(header.getChildAt(3) instanceof Button);
        assertTrue(master.getChildAt(master.getChildCount() - 1) instanceof AdView);
        // Nothing was granted, so starting the scanner asks for CAMERA first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        String screenshot = System.getProperty("screenshot");
        // Without the property, no file is written.
        if (screenshot != null) {
            View window = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size; a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screenshot))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
