/*
 * Serves as a base activity. onCreate hides the title, tints the system bars on Android 5.0 and
 * later, and makes a RelativeLayout the content view. It also records the screen size in pixels
 * and dp, with tablet, small and medium flags that subclasses read when placing views in that
 * layout. onStart shows a cookie notice whenever the stored first-run flag is still set and
 * cookieHint returns nonzero; the Accept button clears the flag. The other helpers build layout
 * parameters from double pixel values truncated to int, attach views, chain them with
 * RelativeLayout rules using ids from a shared counter, and decode bitmaps at a reduced sample
 * size.
 */
package com.melmebex.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class TemplateActivity extends Activity {
	
	/**
	 * Next id handed out by generateViewId; it is static, so one sequence serves every instance
	 * and every subclass in the process.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Root container; onCreate sets it as the content view, so subclasses add their views to it
	 * after calling super.onCreate.
	 */
	RelativeLayout master;
	int widthDpi; //dp screen size
	int heightDpi; //dp screen size
	int width; //horizontal pixels
	int height; //vertical pixels
	boolean tab; //TABLET
	float xto;
	boolean isSmall; //São pequenos
	boolean isMedium; //São médios
	/**
	 * Pixels per dp from the display metrics, for example 2.75 on a 440 dpi screen; the dp sizes
	 * below divide by it.
	 */
	float dens;
	int densityDpi;
	
	/**
	 * Subclasses must call this first, since master exists and is the content view only after it
	 * returns; ContentActivity relies on that when it colours master.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		master = new RelativeLayout (this);

		// The title feature must be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //no title
		// The bar colour setters exist only from API 21, hence the version check; older devices
		// keep their theme colours.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(0xFF003047);
			getWindow().setStatusBarColor(0xFF00273F);
		}
		
		// Density converted back to dots per inch, e.g. 2.75 * 160 = 440.
		densityDpi = (int)(getResources().getDisplayMetrics().density * 160f);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
		height = dm.heightPixels;
        dens = getResources().getDisplayMetrics().density;
        
		// Truncating cast: 1080 pixels at density 2.75 gives 392.7, stored as 392 dp, well under
		// the 581 dp that tab needs.
		widthDpi = (int)(width/(dens)); // in dp
		
        tab = false;
        if (widthDpi>580)
        tab = true;
        
		
		heightDpi = (int)(height/(dens)); // in dp
		
		isSmall=false;
        isMedium=false;
		
        // The two flags never both hold: a screen 850 dp tall and 392 dp wide (2340 x 1080 at
        // 2.75) is neither, one under 500 dp tall is small whatever its width, and medium needs at
        // least 500 dp of height with under 350 dp of width, e.g. 320 x 640 dp.
        if (heightDpi<500)
        	isSmall=true;
        
        if (heightDpi>499)
        	if (widthDpi<350)
        		isMedium=true;
        
		setContentView(master);
		Log.d("altimeterdebug", "width height temp " + Integer.toString(width) + " h" + Integer.toString(height)
				+ " heightDpi " + heightDpi + " wdpi " + widthDpi);
		  
	}
	@Override
	public void onStart() {
		super.onStart();
		
		// Getting the user sharedPreference
		final SharedPreferences settings = getSharedPreferences("localPreferences", 0);
		// The default of true makes a fresh install, with no stored value yet, count as a first
		// run.
		boolean isFirstRunS = settings.getBoolean("isFirstRun", true);

		if (isFirstRunS) {
			if (showCookieHint()) {
				// fromHtml turns the anchor into a link span; the movement method set after show
				// makes it tappable.
				Spanned Message = Html.fromHtml(
						"We use device identifiers to personalise content and ads and to analyse our traffic." +
								" We also share such identifiers and other information from your device with our advertising and analytics partners. " +
						"<a href=\"http://qrreader.example/privacypolicy.html?cookiesandroid=true\">See details</a>");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Cookies");
				builder.setMessage(Message);
				// Cancelable, so a back press or an outside tap closes the dialog without clearing
				// the flag, and the notice returns on the next onStart.
				builder.setCancelable(true);

				builder.setNeutralButton("Accept",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// commit writes the flag synchronously; nothing else in this class
								// sets it to false.
								settings.edit().putBoolean("isFirstRun", false).commit();
							}
						});

				AlertDialog alert11 = builder.create();

				// The message view exists only after show, so the findViewById calls below must
				// follow it.
				alert11.show();
				// makes the links clickable
				((TextView) alert11.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

				// smaller font size for the message
				((TextView) alert11.findViewById(android.R.id.message)).setTextSize(14);
			}

		}
	}

	// whether the device seems to be in an EU country (SIM, network or time zone)
	boolean showCookieHint(){
		return cookieHint(this) > 0;
	}

	// 2 where the SIM, the network or the time zone is European, 1 where the hint shows all the
	// same, 0 where it does not show.
	static int cookieHint(Context context){
		// Returns 2 on the first EU match, checking the SIM, then the network, then the time
		// zone. If nothing matches, the result is 1 when any lookup threw or the zone ID is
		// shorter than 10 characters (for example "UTC"), and 0 otherwise.
		boolean calculatedShow = true;
		// Built afresh on each call and scanned with equalsIgnoreCase against two-letter country
		// codes.
		List<String> euCountries = new ArrayList<String>();
		euCountries.add("AT");
		euCountries.add("BE");
		euCountries.add("BG");
		euCountries.add("HR");
		euCountries.add("CY");
		euCountries.add("CZ");
		euCountries.add("DK");
		euCountries.add("EE");
		euCountries.add("FI");
		euCountries.add("FR");
		euCountries.add("GF");
		euCountries.add("PF");
		euCountries.add("TF");
		euCountries.add("DE");
		euCountries.add("GR");
		euCountries.add("HU");
		euCountries.add("IE");
		euCountries.add("IT");
		euCountries.add("LV");
		euCountries.add("LT");
		euCountries.add("LU");
		euCountries.add("MT");
		euCountries.add("NL");
		euCountries.add("PL");
		euCountries.add("PT");
		euCountries.add("RO");
		euCountries.add("SK");
		euCountries.add("SI");
		euCountries.add("ES");
		euCountries.add("SE");
		euCountries.add("GB");

		// Any exception here, such as a missing telephony service, skips the assignment after the
		// block and leaves calculatedShow true.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String eacountry = tm.getSimCountryIso();

			if ( eacountry != null)
			if ( eacountry.length() == 2 ) { // SIM country code is available
				eacountry = eacountry.toUpperCase();

					for (int i1 = 0; i1 < euCountries.size(); i1++) {
						if ( euCountries.get(i1).equalsIgnoreCase(eacountry) ) {
							return 2;
						}
					} // end for each
			}
			// Reached whenever the SIM lookup finishes without a match, including an absent or non
			// two-letter code, so a readable SIM lowers the default to 0.
			calculatedShow = false;
		} catch (Exception e) {}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// The network country is read only for non-CDMA phone types; for CDMA this block adds
			// nothing.
			if ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA ) {
				String eacountry = tm.getNetworkCountryIso();

				if ( eacountry != null )
				if ( eacountry.length() == 2 ) { // network country code is available
					eacountry = eacountry.toUpperCase();
						for (int i1 = 0; i1 < euCountries.size(); i1++) {
							if (euCountries.get(i1).equalsIgnoreCase(eacountry)) {
								return 2;
							}
						} // end if for
				}
			}
		} catch (Exception e) {calculatedShow = true;}

		try {
			// Example: "Europe/Berlin" lowercased has 13 characters and contains "euro", giving 2;
			// "Asia/Tokyo" has exactly 10, so it neither matches nor changes calculatedShow.
			String eacountry = TimeZone.getDefault().getID().toLowerCase();

			if (eacountry.length() >= 10) {
				if (eacountry.contains("euro"))
					{return 2;}
			} else {calculatedShow = true;}
		} catch (Exception e) {calculatedShow = true;}
		// Trace: a SIM reading "us" sets false, a network "us" matches nothing, and zone
		// "America/Chicago" is long and not European, so the result is 0.
		return calculatedShow ? 1 : 0;
	}

	/**
	 * Size goes through setTextSize(float), read as sp; w, h and the left and top margins are
	 * pixels, and the right and bottom margins stay 0. With a null layout the view gets its params
	 * but is not attached.
	 */
	public  void renderTextView(RelativeLayout l,TextView v, int size, double l1,
			double t1, double w, double h )
	{
		v.setTextSize(size);	
		RelativeLayout.LayoutParams lp = new 
				RelativeLayout.LayoutParams((int)w, (int)h);
      
		lp.setMargins((int)l1,(int)t1,0,0);
		v.setLayoutParams(lp);
		if (l!=null)
			l.addView(v);
	}
	
	/**
	 * LinearLayout counterpart of the overload above, with the same units and null handling.
	 */
	public  void renderTextView(LinearLayout l,TextView v, int size, double l1,
			double t1, double w, double h )
	{
		v.setTextSize(size);	
		LinearLayout.LayoutParams lp = new 
                LinearLayout.LayoutParams((int)w, (int)h);
		lp.setMargins((int)l1,(int)t1,0,0);
		v.setLayoutParams(lp);
		if (l!=null)
			l.addView(v);
	}
	

	
    /**
     * Needs a view that already holds RelativeLayout.LayoutParams, or the cast throws; it edits
     * them in place, clearing the right and bottom margins, and setLayoutParams then asks for a
     * new layout.
     */
    public void reSettingView(View v, double l1,
			double t1, double w, double h )
	{
		RelativeLayout.LayoutParams lp = 
				(RelativeLayout.LayoutParams)v.getLayoutParams ();            
		lp.setMargins((int)l1,(int)t1,0,0);
		lp.width = (int)w;
		lp.height = (int)h;
		v.setLayoutParams(lp);
	}	

	/**
	 * Lock-free: reads the counter, computes the next value, and retries if another thread changed
	 * it first. It returns the value read, so ids run 1, 2, 3 up to 0x00FFFFFF and then wrap to 1,
	 * never 0 or a value with the top byte set.
	 */
	public static int generateViewId() {
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	            return result;
	        }
	    }
	}

	/**
	 * Overwrites all four margins, left and top included, on the view's existing RelativeLayout
	 * params.
	 */
	public  void setMarginRightAndOrBottom(View v, double l, 	double t, double r, double b )
    {
		RelativeLayout.LayoutParams lp = 
				(RelativeLayout.LayoutParams)v.getLayoutParams ();           
		lp.setMargins((int) l, (int) t, (int) r, (int) b);
    }	
	
	/**
	 * An anchor of 0 clears the rule in RelativeLayout, undoing either addRule below or an
	 * anchored rule.
	 */
	public  void removeRule(View v, int rule )
    {
		((RelativeLayout.LayoutParams)v.getLayoutParams ()).addRule(rule,0);	 
    }	
	
	/**
	 * Single-argument addRule stores the rule as true, which suits parent-relative verbs such as
	 * ALIGN_PARENT_BOTTOM or CENTER_IN_PARENT.
	 */
	public  void addRule(View v, int rule )
    {
		((RelativeLayout.LayoutParams)v.getLayoutParams ()).addRule(rule);	 
    }	
	
	
	/**
	 * Places b under v, so v is the anchor. If v has no id (-1, View.NO_ID) it gets a generated
	 * one, since rules refer to anchors by id. Both views need RelativeLayout params in the same
	 * parent.
	 */
	public  void belowTo(View v, View b )
    {
		if (v.getId()==-1)
			v.setId(generateViewId());
		((RelativeLayout.LayoutParams)b.getLayoutParams ()).addRule(RelativeLayout.BELOW,v.getId());	 
    }	

	/**
	 * Same pattern: r goes to the right of the anchor v.
	 */
	public  void rightTo(View v, View r )
    {
		if (v.getId()==-1)
			v.setId(generateViewId());
		((RelativeLayout.LayoutParams)r.getLayoutParams ()).addRule(RelativeLayout.RIGHT_OF,v.getId());	 
    }
	
	/**
	 * Argument order flips here: v goes to the left of l, and l is the anchor that may receive an
	 * id.
	 */
	public  void leftTo(View v, View l )
    {
		if (l.getId()==-1)
			l.setId(generateViewId());
		((RelativeLayout.LayoutParams)v.getLayoutParams ()).addRule(RelativeLayout.LEFT_OF,l.getId());	 
    }

	/**
	 * Strips ".jpg" and ".png" to get the resource name, so "logo.png" looks up R.drawable.logo;
	 * an unknown name yields id 0, which leaves the view with no background.
	 */
	public   void renderViewS(RelativeLayout l,ImageView v, String img,  double l1,
			double t1, double w, double h, int rule )
	{
        renderView(l,v,getResources().getIdentifier(img.replace(".jpg", "").replace(".png", ""), "drawable", getPackageName()), l1,t1,w,h,rule);
	}
	 
	/**
	 * Uses the name unchanged, so it must already lack a file extension.
	 */
	public   void renderViewS(RelativeLayout l,ImageView v, String img,  double l1,
			double t1, double w, double h )
	{ renderView(l,v,getResources().getIdentifier(img, "drawable", getPackageName()), l1,t1,w,h);
	}
	
	/**
	 * Static and null-tolerant: the view receives its background and params even when no parent is
	 * given.
	 */
	public static void renderView(RelativeLayout l,View v, int img,  double l1,
			double t1, double w, double h )
	{
		v.setBackgroundResource(img);

		RelativeLayout.LayoutParams lp = new 
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		
		v.setLayoutParams(lp);
		if (l!=null)
		l.addView(v);
	}
	
	/**
	 * Unlike the static overload, l must not be null; the single rule is added as true.
	 */
	public   void renderView(RelativeLayout l,View v, int img,  double l1,
			double t1, double w, double h, int  rule)

	{
		v.setBackgroundResource(img);

		RelativeLayout.LayoutParams lp = new
                RelativeLayout.LayoutParams((int)w, (int)h);
				
		lp.setMargins((int)l1,(int)t1,0,0);
		lp.addRule(rule);
		
		v.setLayoutParams(lp);
		
		l.addView(v);
	}

	/**
	 * Margins are mirrored, right equal to left and bottom equal to top; e.g. 20 and 10 give 20,
	 * 10, 20, 10, keeping the same gap on whichever edges the two rules align to.
	 */
	public   void renderView(RelativeLayout l,View v, int img,  double l1,
			double t1, double w, double h, int rule1, int rule2)
	{
		v.setBackgroundResource(img);

		RelativeLayout.LayoutParams lp = new
                RelativeLayout.LayoutParams((int)w, (int)h);
				
		lp.setMargins((int)l1,(int)t1,(int)l1,(int)t1);
		lp.addRule(rule1);
		lp.addRule(rule2);
		
		v.setLayoutParams(lp);
		
		l.addView(v);
	}
	
	/**
	 * Text size is explicit sp, and the text is centred horizontally inside its w by h box; l must
	 * not be null here.
	 */
	public   void renderTextView(RelativeLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color)
	{
		v.setText(txt);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams lp = new 
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		v.setLayoutParams(lp);
		l.addView(v);
	}
	
	/**
	 * LinearLayout version; the view is appended after the layout's current children.
	 */
	public   void renderTextView(LinearLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color)
	{
		v.setText(txt);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams lp = new
                LinearLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		v.setLayoutParams(lp);
		l.addView(v);
	}
	
	/**
	 * Adds one rule as true, e.g. CENTER_HORIZONTAL, on top of the left and top margins.
	 */
	public   void renderTextView(RelativeLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color, int rule)
	{
		v.setText(txt);
		
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams lp = new 
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		lp.addRule(rule);
		v.setLayoutParams(lp);
		l.addView(v);
	}
	
	/**
	 * The two rules combine, e.g. ALIGN_PARENT_BOTTOM with CENTER_HORIZONTAL.
	 */
	public   void renderTextView(RelativeLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color, int rule1, int rule2)
	{
		v.setText(txt);
		
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams lp = new 
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		lp.addRule(rule1);
		lp.addRule(rule2);
		v.setLayoutParams(lp);
		l.addView(v);
	}

	
	
	/**
	 * Runs the same steps as the matching renderTextView overload, including horizontal centring.
	 */
	public   void renderTextViewL(RelativeLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color)
	{
		v.setText(txt);
		
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams lp = new
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		v.setLayoutParams(lp);
		l.addView(v);
	}
	
	public   void renderTextViewL(RelativeLayout l,TextView v,String txt ,double l1,
			double t1, double w, double h, int textSize, int color, int rule)
	{
		v.setText(txt);
		
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		v.setTextColor(color);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams lp = new 
                RelativeLayout.LayoutParams((int)w, (int)h);
		
		lp.setMargins((int)l1,(int)t1,0,0);
		lp.addRule(rule);
		v.setLayoutParams(lp);
		l.addView(v);
	}
	
	
	/**
	 * Two passes share one Options object. The first, with inJustDecodeBounds, fills outWidth and
	 * outHeight without allocating pixels. The flag must be reset before the second pass, which
	 * decodes at the chosen sample size.
	 */
	public Bitmap decodeScaledBitmapFromResource(int res, int Width, int Height) {
	           final BitmapFactory.Options options = new BitmapFactory.Options();
	           options.inJustDecodeBounds = true;
	           BitmapFactory.decodeResource(getResources(), res, options);
	           options.inSampleSize = calculateInSampleSize(options, Width, Height);
	           options.inJustDecodeBounds = false;
	           return BitmapFactory.decodeResource(getResources(), res, options);
	   }
	 
	   /**
	    * Same two passes for a file path; decodeFile yields null when the file is missing or
	    * unreadable.
	    */
	   public static Bitmap decodeScaledBitmapFromSdCard(String value,  int Width, int Height) 
	   {

		   final BitmapFactory.Options options = new BitmapFactory.Options();
           options.inJustDecodeBounds = true;
           BitmapFactory.decodeFile(value, options);
           options.inSampleSize = calculateInSampleSize(options, Width, Height);
           options.inJustDecodeBounds = false;
           return BitmapFactory.decodeFile(value, options);
	   }

	   /**
	    * Example: 4000 x 3000 with a 1000 x 1000 request gives ratios 4 and 3, so the result is 3.
	    * Rounding can also land on 1: for 1500 x 800 the width exceeds 1000, but round(0.8) = 1
	    * wins over round(1.5) = 2. An image within both limits keeps 1.
	    */
	   public static int calculateInSampleSize(
	               BitmapFactory.Options options, int reqWidth, int reqHeight) {

	           // raw height and width of image
	           final int height = options.outHeight;
	           final int width = options.outWidth;
	           int inSampleSize = 1;

	           if (height > reqHeight || width > reqWidth) {

	        	   final int heightRatio = Math.round((float)height / (float)reqHeight);
	        	   final int widthRatio = Math.round((float)width / (float)reqWidth);
	        	   // the smaller ratio keeps both sides at least as large as requested
	        	   inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	         }
	        return inSampleSize;
	    }

	   /**
	    * Sets or clears only the given bits with OR or AND-NOT, leaving the other window flags
	    * alone, then writes the attributes back so the window applies them.
	    */
	   public static void setWindowFlag(Activity activity, final int bits, boolean on) {
		    Window win = activity.getWindow();
		    WindowManager.LayoutParams winParams = win.getAttributes();
		    if (on) {
		        winParams.flags |= bits;
		    } else {
		        winParams.flags &= ~bits;
		    }
		    win.setAttributes(winParams);
		}

}
