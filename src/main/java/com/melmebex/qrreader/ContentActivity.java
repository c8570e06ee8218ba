/*
 * Activity built on the base template layout that only paints its root container red.
 */
package com.melmebex.qrreader;

import android.graphics.Color;
import android.os.Bundle;

public class ContentActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		master.setBackgroundColor(Color.RED);
		
			
	}
}
