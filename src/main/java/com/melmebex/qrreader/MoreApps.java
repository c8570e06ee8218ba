/*
 * Opens the store link from the more_apps_uri string as a view intent. When no app can take it, a
 * centred long toast shows the general failure text instead.
 */
package com.melmebex.qrreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Hands the user on to the store's list of this maker's apps, then closes.
 */
public class MoreApps extends TemplateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_uri))));
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this, getString(R.string.fail_general), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // This runs after both paths, so the activity closes whether or not the store opened.
        finish();
    }
}
