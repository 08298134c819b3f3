/*
 * Shows the pattern lock screen for the vault. Depending on the incoming action, it either
 * launches the pattern library's activity to check the stored pattern or to create a new one, then
 * reacts to the outcome in onActivityResult. A successful check can turn mobile data or Wi-Fi back
 * on when the promo flag is set, shows a welcome toast, and switches the lock off when started
 * from the quick notification. A cancel, a failure or the back key sends the user to the home
 * screen, and failures are added to a size-capped log in "MyPref". The static cont and finishIt
 * fields are shared by CallHome, onReceiveResult and onStop; finishIt decides whether leaving the
 * screen closes the vault's main activity.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.teldedex.patternlocklib.LockPatternActivity;
import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

@SuppressLint("DefaultLocale")
public class PatternActivity extends Activity implements MyReciever.Receiver{
	
	/**
	 * Key in "MyPref" read after a successful unlock; only when it holds true is the blocked
	 * connection restored.
	 */
	private final String PROMO_ENTERED = "promoentered";
	
	/**
	 * An intent action that requests the user to create a pattern.
	 */
	public static final String ACTION_CREATE_PATTERN = "com.teldedex.patternlocklib.LockPatternActivity.create_pattern";

	/**
	 * An intent action that requests the user to enter a pattern.
	 */
	public static final String ACTION_COMPARE_PATTERN = "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern";
	
	/**
	 * Compare variants that also say which connection to restore after a successful unlock;
	 * onCreate sends them down the same EnterPattern path as ACTION_COMPARE_PATTERN.
	 */
	public static final String ACTION_COMPARE_PATTERN_FOR_DATA = "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern_data";
	
	public static final String ACTION_COMPARE_PATTERN_FOR_WIFI = "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern_wifi";

	/**
	 * The keys used for passing in extras to the intent:
	 */

	/**
	 * Used by client to specify the theme of the pattern screen.
	 */
	public static final String EXTRA_THEME = 
		"com.teldedex.patternlocklib.LockPatternActivity.theme";


	public static final String EXTRA_RETRY_COUNT = 
		"com.teldedex.patternlocklib.LockPatternActivity.retry_count";

	public static final String EXTRA_PATTERN = 
		"com.teldedex.patternlocklib.LockPatternActivity.pattern";

	
	public static final String EXTRA_OK_PENDING_INTENT =
			"com.teldedex.patternlocklib.LockPatternActivity.ok_pending_intent";
	
	public static final String EXTRA_CANCELLED_PENDING_INTENT =
			"com.teldedex.patternlocklib.LockPatternActivity.cancelled_pending_intent";
	
	
	public static final String INTENT_RESULT = "com.teldedex.androidvaultfree.PatternActivity";
	
	
	/**
	 * Request code used to start LockPatternActivity to create a new pattern.
	 */
	public static final int REQ_CREATE_PATTERN = 0;

	/**
	 * Request code used to start LockPatternActivity to confirm a pattern matches the
	 * stored one.
	 */
	public static final int REQ_ENTER_PATTERN = 1;
	
	/**
	 * Passed to LockPatternActivity by EnterPattern with activityName, APP_PACKAGE_NAME and
	 * forgotActivityName, so the pattern screen knows its caller and where its forgot option
	 * leads.
	 */
	public static final String EXTRA_LOCK_CALLINGPACKAGE = 
		    "com.teldedex.patternlocklib.LockPatternActivity.callingpackage";
	
	public static final String EXTRA_LOCK_FORGOT_PACKAGE = 
		    "com.teldedex.patternlocklib.LockPatternActivity.forgotpackage";
	
	public static final String EXTRA_LOCK_FORGOT = 
		    "com.teldedex.patternlocklib.LockPatternActivity.forgot";
	
	/**
	 * Additional result codes of {@link #ACTION_COMPARE_PATTERN}.
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	/**
	 * Both codes sit above RESULT_FIRST_USER, so they cannot clash with RESULT_OK (-1) or
	 * RESULT_CANCELED (0); FAILED leads to a logged lockout and FORGOT opens ForgotActivity.
	 */
	public static final int RESULT_FORGOT = RESULT_FIRST_USER + 2;
	
	public static final String activityName = "com.teldedex.androidvaultfree.PatternActivity";
	public static final String forgotActivityName = "com.teldedex.androidvaultfree.ForgotActivity";
	
	/**
	 * Static, and reloaded from "MyPref" on every successful unlock before it is read.
	 */
	private static boolean pro_enabled = false;
	
	/**
	 * Set to the newest instance in onCreate so the static CallHome can start activities; it stays
	 * pointing at that instance until the next onCreate replaces it.
	 */
	static Context cont = null;
	public static final String EXTRA_RESULT_RECEIVER = 
			"com.teldedex.patternlocklib.LockPatternActivity.result_receiver";
	
	/**
	 * Reused by SaveShared, loadArray and the failure log; each assigns it before use, so it
	 * carries nothing between calls.
	 */
	private SharedPreferences prefs;
	private String prefName = "MyPref";
	public final String PREFCHANCEPAT = "prefchancepat";
	public static final String EXTRA_LOCK_PACKAGENAME = 
		    "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename";
	
	/**
	 * EnterPattern clears this just before the pattern screen covers this activity, so the onStop
	 * that follows does not finish it and the result still has somewhere to return; that onStop
	 * sets it back to true.
	 */
	private static boolean finishIt = true;
	/**
	 * Sent to LockPatternActivity under EXTRA_RESULT_RECEIVER; its callbacks land in
	 * onReceiveResult on the Handler created in onCreate.
	 */
	public MyReciever mReceiver;
	

	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Assigned first because the preference reads below and every helper go through cont.
			cont = this;
			// Must run before any content is set, or the framework rejects the feature request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont
					.getApplicationContext());
			// "0" picks the black theme and "1" the white one; any other value keeps the theme the
			// activity already had.
			final String themeString = prefs.getString("theme", "0");
			if (themeString.equals("0")){
				setTheme(R.style.Theme_BlackCode);
			}
			else if (themeString.equals("1")){
				setTheme(R.style.Theme_WhiteCode);
			}
	        // Fullscreen plus the system alert window type let the lock draw over other apps; if
	        // any of these calls throws, the error is ignored and the activity carries on as a
	        // normal window.
	        try{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			catch (Exception e){

			}
	        
	        
	        mReceiver = new MyReciever(new Handler());
	        mReceiver.setReceiver(this);
	        
	        String action = getIntent().getAction();
	        
	        // The pattern library is told to save patterns automatically and to encrypt them with
	        // LPEncrypter before either screen opens.
	        SecurityPrefs.setAutoSavePattern(this, true);
            SecurityPrefs.setEncrypterClass(this, LPEncrypter.class);
            
            // A null or unrecognised action launches nothing and leaves this activity open.
            if (action!=null){
			if (ACTION_COMPARE_PATTERN.equals(action) ||ACTION_COMPARE_PATTERN_FOR_DATA.equals(action) || ACTION_COMPARE_PATTERN_FOR_WIFI.equals(action)){
	                    	// The box defaults to true, meaning the drawn path stays visible;
	                    	// unchecking it turns on stealth mode.
	                    	if (prefs.getBoolean("checkBoxshowpattern", true)){
	                    		DisplayPrefs.setStealthMode(cont, false);
	                    	}
	                    	else {
	                    		DisplayPrefs.setStealthMode(cont, true);
	                    	}
	                    	EnterPattern(this);

			}
			else if (ACTION_CREATE_PATTERN.equals(action)){
				// The create screen opens only when this extra is present with exactly the
				// expected value; otherwise nothing is launched.
				String pnm = getIntent().getStringExtra("com.teldedex.androidvaultfree.valid_ita_tor_key");
				
				if (pnm!=null){
				if (pnm.equals("com.teldedex.androidvaultfree.valid_ita_tor_va_l")){
					EditPattern(this);
				}
				}
			}
    		}
		
		}
		catch (Exception exc){
		}


	    
	}
	
	/**
	 * Stores each char as a one-character string under "Status_i", with the count under
	 * "Status_size"; for {'a','b'} it writes size 2, "Status_0"="a" and "Status_1"="b". Keys
	 * beyond a shorter new length stay in the file, but loadArray reads only size entries.
	 */
	public void SaveShared(char[] values){
		try{
		        prefs = cont.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);               
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putInt("Status_size", values.length);

		        for(int i=0;i<values.length;i++)
		        {
		            editor.remove("Status_" + i);
		            editor.putString("Status_" + i, String.valueOf(values[i]));
		        }        
		        editor.commit();
		}
		catch (Exception exc){

		}

	}
	
    /**
     * Reverses SaveShared but reads through cont, not mContext; any exception during the read
     * makes it return null.
     */
    public char[] loadArray(Context mContext) {
    	char[] array = null;
    	try{
        prefs = cont.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);

        int size = prefs.getInt("Status_size", 0);
    	// With no saved size the result is a one-element array holding a space, not an empty
    	// array; a size of 3 gives an array of 3 filled from "Status_0" to "Status_2".
    	array = size > 0 ? new char[size] : new char[]{' '};
        for(int i=0;i<size;i++)
        {

            // A missing key yields "", and charAt(0) then throws, which makes the method return
            // null.
            array[i] = prefs.getString("Status_" + i, "").charAt(0);
        }
    	}
    	catch (Exception exc){
    		array = null;
        }
        return array;

    }

	@Override
	@SuppressLint("DefaultLocale")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
try
		{
          switch (requestCode) { 
              // Whatever the result, creation marks first-time and finishes; only the stored lock
              // type differs: "1" (pattern) on success, "0" otherwise, which QuickNotifClass maps
              // to the password screen.
              case REQ_CREATE_PATTERN: 
                  if (resultCode == Activity.RESULT_OK) {
                	  SharedPreferences prefs2 = PreferenceManager
          					.getDefaultSharedPreferences(cont.getApplicationContext());
                      prefs2.edit().putString("listpreflock", "1").commit();
                      AndVaultMain.setFirstTime(true);
          			  finish();
              	  }
                  else {
                	  SharedPreferences prefs2 = PreferenceManager
             					.getDefaultSharedPreferences(cont.getApplicationContext());
                      prefs2.edit().putString("listpreflock", "0").commit();
                      AndVaultMain.setFirstTime(true);
           			  finish();
                  }
                  break;
              case REQ_ENTER_PATTERN: {
            	  switch (resultCode){
            	  case Activity.RESULT_OK:
                	  prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            		  // Restoring mobile data or Wi-Fi is gated on this flag; the relock check,
            		  // toast and notification handling below run either way.
            		  pro_enabled = prefs.getBoolean(PROMO_ENTERED, false);
            		  if (pro_enabled){
            		  // turn the blocked connection back on after a successful unlock
            		  try{
            		  if (ACTION_COMPARE_PATTERN_FOR_DATA.equals(getIntent().getAction())){
            			  	// GINGERBREAD is API 9, so API 10 and above use the Ginger-plus helper
            			  	// and API 9 and below use the other one.
            			  	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	            			  	VaultUtil.setMobileDataEnabledGingerplus(cont, true);
            			  	}
            			  	else{
            			  		VaultUtil.switchMobileDataEnabledGingerLess(cont, true);
            			  	}
            		  	}
            		  else if (ACTION_COMPARE_PATTERN_FOR_WIFI.equals(getIntent().getAction())){
            			  VaultUtil.setWifiEnable(cont, true);
            		  }

            		  }
            		  catch (Exception exc){
            		  }
            		  }
					VaultUtil.checkRelock(cont);
            		final SharedPreferences defaultPrefs = PreferenceManager
        					.getDefaultSharedPreferences(cont);
			// The welcome toast is on unless the user has unchecked it.
			boolean welcomeToast = defaultPrefs.getBoolean("checkBoxshowWelcometoast",
					true);
			if (welcomeToast){
			Toast.makeText(getBaseContext(), "Welcome",
					Toast.LENGTH_LONG).show();
			}
            		  // Unlock requested from the quick notification: disable the lock
					if (getIntent().hasExtra(QuickNotifClass.CUSTOM_INTENT)){
					// QuickNotifClass puts CUSTOM_INTENT in as both key and value, so only unlocks
					// it started take this path: the lock preference is set to false, the
					// notification is redrawn and the vault is stopped.
					if (getIntent().getStringExtra(QuickNotifClass.CUSTOM_INTENT).equals(QuickNotifClass.CUSTOM_INTENT)){
						try{
							defaultPrefs.edit().putBoolean("checkBoxlockenabled", false).commit();
							VaultUtil.MakeNotification(true, cont);
							VaultUtil.MasterStopVault(cont);
						}
						catch (Exception exc){
						}

					}
					}
            		  finish();
                      break;
              	  // Backing out of the pattern screen counts as not unlocked: the user goes home
              	  // and finishIt is reset for the next onStop.
              	  case Activity.RESULT_CANCELED:{
	                	  AndVaultMain.setFirstTime(false);

							finishIt = true;
	              			CallHome();
              	  }
              	  break;
              	  case RESULT_FAILED: {
              		  //locker locked
              		  Toast.makeText(getBaseContext(), "Locker strongly locked. Event logged.",
  							Toast.LENGTH_LONG).show();
              		  try {
							prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
							String logFile = prefs.getString("LOG", "");

							String appName = "";
							// The entry gets " for <label>" only when the package resolves and its
							// label is longer than one character; otherwise appName stays "".
							if (getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME)){
								String packageString = getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME);
								if (packageString!=null){
									if (packageString.length()>0){
										PackageManager pckManager = getApplicationContext().getPackageManager();
										try {
											ApplicationInfo packInfo = pckManager.getApplicationInfo(packageString, 0);
											appName = " for ";
											String appTitle = packInfo != null ? pckManager.getApplicationLabel(packInfo).toString() : "";

											if (appTitle.length()>1){
												appName = appName+appTitle;
											}
											else {
												appName = "";
											}

										}
										catch (Exception e){
										}

									}
								}
							}
							// Every entry starts with "|", which the trimming below relies on to
							// find a whole entry.
							logFile += "| "+ VaultUtil.getDateTime()+ ": Pattern unlock failed"+appName+". Possible breach attempt.\n\n";
							SharedPreferences.Editor editor = prefs.edit();

							// keep the log short by dropping its oldest entries
							if (logFile.length()>5000){
								// For example, a 5200-character log keeps its last 2200
								// characters, then is cut again at the first "|" so it starts on
								// an entry boundary.
								logFile = logFile.substring(3000);
								logFile = logFile.substring(logFile.indexOf("|"));

							}

							editor.putString("LOG", logFile);
							editor.commit();

						}
						catch (Exception ite) {
							ite.printStackTrace();
					}
					AndVaultMain.setFirstTime(false);

            		  CallHome();
            		  break;
              	  }
              	  case RESULT_FORGOT: {
              		// ForgotActivity is started without finishing this activity.
              		Intent intent1activity = new Intent(cont, ForgotActivity.class);
					cont.startActivity(intent1activity);
					break;
              	  }
            	  }
            	  break;
              }
              // Any other request code is handled like a cancel.
              default: {
            	  	AndVaultMain.setFirstTime(false);

              			CallHome();
              break;
              }
		}
		 
		}
		catch (Exception exc){
		}
          
      } 

	/**
	 * Static, so it can also be called from onReceiveResult. It finishes the main vault activity
	 * through AndVaultMain.fa, logging any exception, then starts the home launcher in a new task.
	 * It does not finish this activity itself; onStop does that for the compare action once
	 * finishIt is true.
	 */
	public static void CallHome(){
		finishIt = true;
		try{
			AndVaultMain.fa.finish();
		}
		catch (Exception exc){
			exc.printStackTrace();
		}
		try{
			Intent intent3activity = new Intent();
			intent3activity.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent3activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cont.startActivity(intent3activity);
		}
		catch (Exception ex){
		}
	}
	/**
	 * Only a cancel reported through the receiver is acted on, with the same path as a cancelled
	 * onActivityResult; other codes are left to onActivityResult.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == Activity.RESULT_CANCELED){
			AndVaultMain.setFirstTime(false);

			finishIt = true;
      			CallHome();
		}
	}
  
      /**
       * Builds the compare intent with the theme, caller, forgot target and any locked package
       * name, then waits for REQ_ENTER_PATTERN. Any exception is swallowed, which leaves the
       * screen without a pattern prompt.
       */
      void EnterPattern(Activity activity) {
          try{Intent intent = new Intent(ACTION_COMPARE_PATTERN, null, activity, 
                  LockPatternActivity.class); 
              
              final SharedPreferences prefs = PreferenceManager
      					.getDefaultSharedPreferences(cont.getApplicationContext());
      			final String themeString = prefs.getString("theme", "0");
      			if (themeString.equals("0")){
      				intent.putExtra(EXTRA_THEME, R.style.Theme_BlackCode);
      			}
      			else if (themeString.equals("1")){
      				intent.putExtra(EXTRA_THEME, R.style.Theme_WhiteCode);
      			}

              intent.putExtra(EXTRA_LOCK_CALLINGPACKAGE, activityName);
              intent.putExtra(EXTRA_LOCK_FORGOT_PACKAGE, APP_PACKAGE_NAME);
              intent.putExtra(EXTRA_LOCK_FORGOT, forgotActivityName);
              if (activity.getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME)){
                  intent.putExtra(EXTRA_LOCK_PACKAGENAME, activity.getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME));

              }
              finishIt = false;
              intent.putExtra(EXTRA_RESULT_RECEIVER, mReceiver);
              activity.startActivityForResult(intent, REQ_ENTER_PATTERN);
          }
          catch (Exception exc) {
          
          }
      }
      
              /**
               * Sent as the forgot package and, by QuickNotifClass, as the locked package name.
               */
              public static final String APP_PACKAGE_NAME = "com.teldedex.androidvaultfree";


      /**
       * Back sends the user to the home screen instead of returning to the locked app.
       */
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
    	  // Returning true for back marks the key as handled, so the system does not also close
    	  // the activity back to the locked app.
    	  boolean val = true;
          if(keyCode == KeyEvent.KEYCODE_BACK) { 
        	  try {
				  AndVaultMain.setFirstTime(false);

				  Intent intent3activity = new Intent();
				  intent3activity.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  intent3activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  cont.startActivity(intent3activity);
				  finish();
			  }
			  catch (Exception ex) {

			  }
          } 
          else {
        	  try {
        		  val = super.onKeyDown(keyCode, event);
        	  }
        	  catch (Exception ex) {

        	  }
        	 
          }
          return val;
      }
      
      @Override
      public void onStop(){
    	  String action = getIntent().getAction();
    	  
    	  // Only the plain compare action closes things here, so the data and Wi-Fi variants and
    	  // the create flow are left running. When finishIt was cleared by EnterPattern, this stop
    	  // is just the pattern screen covering the activity, so it only re-arms the flag.
    	  if (finishIt && ACTION_COMPARE_PATTERN.equals(action)){
    		  AndVaultMain.setFirstTime(false);

  			try{
  				AndVaultMain.fa.finish();
  			}
  			catch (Exception exc){
  				exc.printStackTrace();
  			}

  			finish();

    	  }
    	  else {
    		  finishIt = true;
    	  }
    	  super.onStop();
      }
      
      @Override
      public void onDestroy(){
    	  super.onDestroy();
      }
      /**
       * Unlike EnterPattern, this sends no forgot extras and no result receiver and does not touch
       * finishIt; onStop's compare-only check keeps this activity alive for REQ_CREATE_PATTERN.
       */
      void EditPattern(Activity activity) {
          try{Intent intent = new Intent(ACTION_CREATE_PATTERN, null, activity, 
                  LockPatternActivity.class); 
              
              final SharedPreferences prefs = PreferenceManager
      					.getDefaultSharedPreferences(cont.getApplicationContext());
      			final String themeString = prefs.getString("theme", "0");
      			if (themeString.equals("0")){
      				intent.putExtra(EXTRA_THEME, R.style.Theme_BlackCode);
      			}
      			else if (themeString.equals("1")){
      				intent.putExtra(EXTRA_THEME, R.style.Theme_WhiteCode);
      			}
              
              intent.putExtra(EXTRA_LOCK_CALLINGPACKAGE, activityName);
              
              
              if (activity.getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME)){
                  intent.putExtra(EXTRA_LOCK_PACKAGENAME, activity.getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME));

              }
              AndVaultMain.setFirstTime(true);
              activity.startActivityForResult(intent, REQ_CREATE_PATTERN);
          }
          catch (Exception exc) {
              
          
          }
      }

}
