/*
 * Sits between callers and the pattern library's LockPatternActivity. onCreate reads the intent
 * action and launches either a pattern check (any compare action) or pattern creation (the create
 * action), and onActivityResult reacts to the outcome. A correct pattern may switch mobile data,
 * Wi-Fi or Bluetooth back on, depending on which compare action started this activity; a failed
 * one appends an entry to the LOG preference and sends the user home. The static finishIt flag is
 * shared by EnterPattern, onStop and the result handlers, and keeps onStop from finishing this
 * activity while the library screen covers it. The static cont holds the newest instance so the
 * static CallHome can start activities.
 */
package com.teldedex.androidvaultfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.perseus.patternlocklib.LockPatternActivity;
import com.perseus.patternlocklib.prefs.DisplayPrefs;
import com.perseus.patternlocklib.prefs.SecurityPrefs;

@SuppressLint("DefaultLocale")
public class ApplockerPatternAct extends Activity implements MyReciever.Receiver {
	
	/**
	 * Handle to the private MyPref file; onCreate sets it, and SaveShared, loadArray and the
	 * failure path reassign it to the same file.
	 */
	private SharedPreferences prefs;
	private String prefName = "MyPref";
	public MyReciever mReceiver;
	public final String PREFCHANCEPAT = "prefchancepat";
	public static final String APP_PACKAGE_NAME = "com.teldedex.androidvaultfree";
	public static final String INTENT_RESULT = "com.teldedex.androidvaultfree.ApplockerPatternAct";
	public static final String EXTRA_RETRY_COUNT = "com.perseus.patternlocklib.LockPatternActivity.retry_count";
	public static final String ACTION_CREATE_PATTERN = "com.perseus.patternlocklib.LockPatternActivity.create_pattern";
	public static final String ACTION_COMPARE_PATTERN = "com.perseus.patternlocklib.LockPatternActivity.compare_pattern";
	public static final String ACTION_COMPARE_PATTERN_FOR_DATA = "com.perseus.patternlocklib.LockPatternActivity.compare_pattern_data";
	public static final String ACTION_COMPARE_PATTERN_FOR_BT = "com.perseus.patternlocklib.LockPatternActivity.compare_pattern_bt";
	public static final String ACTION_COMPARE_PATTERN_FOR_WIFI = "com.perseus.patternlocklib.LockPatternActivity.compare_pattern_wifi";
	public static final String EXTRA_PATTERN = "com.perseus.patternlocklib.LockPatternActivity.pattern";
	public static final String EXTRA_OK_PENDING_INTENT = "com.perseus.patternlocklib.LockPatternActivity.ok_pending_intent";
	public static final String EXTRA_CANCELLED_PENDING_INTENT = "com.perseus.patternlocklib.LockPatternActivity.cancelled_pending_intent";
	public static final String EXTRA_THEME = "com.perseus.patternlocklib.LockPatternActivity.theme";
	public static final String EXTRA_RESULT_RECEIVER = "com.perseus.patternlocklib.LockPatternActivity.result_receiver";
	public static final String EXTRA_LOCK_PACKAGENAME = "com.perseus.patternlocklib.LockPatternActivity.lockapppackagename";
	public static final String EXTRA_LOCK_FORGOT_PACKAGE = "com.perseus.patternlocklib.LockPatternActivity.forgotpackage";
	public static final String EXTRA_LOCK_CALLINGPACKAGE = "com.perseus.patternlocklib.LockPatternActivity.callingpackage";
	public static final String EXTRA_LOCK_FORGOT = "com.perseus.patternlocklib.LockPatternActivity.forgot";
	/**
	 * Custom result codes start above RESULT_FIRST_USER, so they cannot collide with RESULT_OK or
	 * RESULT_CANCELED; onActivityResult switches on both.
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	public static final int RESULT_FORGOT = RESULT_FIRST_USER + 2;
	/**
	 * Static, so it outlives an instance; EnterPattern sets it false just before launching the
	 * check, and the next onStop or a cancel sets it back to true.
	 */
	private static boolean finishIt = true;
	public static final String activityName = "com.teldedex.androidvaultfree.ApplockerPatternAct";
	public static final String forgotActivityName = "com.teldedex.androidvaultfree.ForgotActivity";
	public static final int REQ_CREATE_PATTERN = 0;
	public static final int REQ_ENTER_PATTERN = 1;
	/**
	 * Set in every onCreate to the newest instance; CallHome and the ApplockerUtil calls use it as
	 * their Context, so they rely on onCreate having run.
	 */
	static Context cont = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			
		
			super.onCreate(savedInstanceState);
			
			cont = this;
			prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
	
				 int themeRes = ApplockerUtil.getThemeRes(cont);
				        
				 setTheme(themeRes); 
				 try { 
				  this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				   this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				   // Failures while setting fullscreen or the alert window type are ignored, so
				   // the receiver setup and action dispatch below still run.
				   this.getWindow().setType( 
				    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
				 } 
				 catch(Exception ex){} 
			
		// EnterPattern hands this receiver to the library activity, and setReceiver routes its
		// callbacks to onReceiveResult.
		mReceiver = new MyReciever(new Handler());
		mReceiver.setReceiver(this);
		    // pattern storage settings
			SecurityPrefs.setAutoSavePattern(this, true);
			// These library settings are applied before either pattern activity is launched below.
			SecurityPrefs.setEncrypterClass(this, LPEncrypter.class);
		    // check action

			String act = getIntent().getAction();
		    if (act != null) {
		    	   // All four compare actions launch the same check; which one it was is read
		    	   // again from getIntent() in onActivityResult.
		    	   if (ACTION_COMPARE_PATTERN.equals(act) || ACTION_COMPARE_PATTERN_FOR_DATA.equals(act) || ACTION_COMPARE_PATTERN_FOR_WIFI.equals(act)||ACTION_COMPARE_PATTERN_FOR_BT.equals(act)) {
		    		   // Stealth mode is switched on unless settshowpattern9 is true; it is never
		    		   // switched off here, so a true value keeps whatever mode was stored before.
		    		   if(!prefs.getBoolean("settshowpattern9", false))
		    	  	   {
		    	  		DisplayPrefs.setStealthMode(cont, true);
		    	  	   }
		    			   EnterPattern(this);
		    	   } else if (ACTION_CREATE_PATTERN.equals(act)) {
		    		   	try
		    		   	{
		    		   		// Creation starts only when a fixed extra carries the matching fixed
		    		   		// value; if the extra is absent, equals is called on null, and the
		    		   		// catch leaves this activity open with nothing launched.
		    		   		if(getIntent().getStringExtra("com.teldedex.androidvaultfree.valid_ita_tor_key").equals("com.teldedex.androidvaultfree.valid_ita_tor_va_l")){
		    		   		EditPattern(this);}
		    		   	}
		    		   	catch(Exception e){}
		    	   }
		    }
		}catch(Exception e){}
	}
 
	/**
	 * Stores each char as its own string entry, Status_0 to Status_(n-1), plus the count in
	 * Status_size, all in one commit; for example, {'a','b'} gives Status_size=2, Status_0="a" and
	 * Status_1="b". Entries beyond the new length from an earlier, longer save stay in the file.
	 */
	public void SaveShared(char[] array) {
	    try
	    {
	    	prefs = cont.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();

	        editor.putInt("Status_size", array.length);

	        for(int i=0;i<array.length;i++)
	        {
	          editor.remove("Status_" + i);
	          editor.putString("Status_" + i, String.valueOf(array[i]));
	        }

	        editor.commit();
	    }
	    catch(Exception ex){}
	  }
	
	/**
	 * Rebuilds the array written by SaveShared from the first char of each Status_i string,
	 * reading through cont rather than mContext; a missing or empty entry makes charAt(0) throw,
	 * and null is returned.
	 */
	public char[] loadArray(Context mContext) {   
	    char[] array = null;
		try
		{
		prefs = cont.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    	int size = prefs.getInt("Status_size", 0);  
		// A stored size of 0 yields {' '} rather than an empty array, and the loop then does
		// nothing.
		array = size > 0 ? new char[size] : new char[]{' '};

    	for(int i=0;i<size;i++)
    	array[i] = prefs.getString("Status_" + i, "").charAt(0);
		}
		catch(Exception e){array = null;}
    return array; 
}
	
	@SuppressLint("DefaultLocale")
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		 // REQ_CREATE_PATTERN comes from EditPattern and REQ_ENTER_PATTERN from EnterPattern; any
		 // other request code sends the user home.
		 switch (requestCode) {
		 case REQ_CREATE_PATTERN:
			 try
			 { 
				 // Both branches do the same thing: whether a pattern was saved or creation was
				 // cancelled, the first-time flag is set and this activity closes.
				 if (resultCode == RESULT_OK) {
				AndVaultMain.setFirstTime(true);
				finish();
				 }else { 
					 AndVaultMain.setFirstTime(true);
					finish();
				}
			 }
			 catch(Exception e){}
			break;

		case REQ_ENTER_PATTERN:
			switch (resultCode) {
			case RESULT_OK:
				try
				{
				
					// The action this activity was started with decides which radio to switch back
					// on after a correct pattern; plain ACTION_COMPARE_PATTERN matches none of
					// these.
					if (ACTION_COMPARE_PATTERN_FOR_DATA.equals(getIntent().getAction())) {
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
						    ApplockerUtil.setMobileDataEnabledGingerplus(cont,true);
						} else {
							ApplockerUtil.switchMobileDataEnabledGingerLess(cont,true);
						}
					}else if (ACTION_COMPARE_PATTERN_FOR_WIFI.equals(getIntent().getAction())) {
						ApplockerUtil.setWifiEnable(cont,true);
					}else if (ACTION_COMPARE_PATTERN_FOR_BT.equals(getIntent().getAction())) {
						ApplockerUtil.bttogg(true,cont);
					}
				}
				catch(Exception e){}
				try
				{
					ApplockerUtil.checkRelock(cont);
					// The welcome toast is shown when settshowwtoast9 is absent.
					boolean showWel = prefs.getBoolean("settshowwtoast9", true);
		          	if(showWel)
		          		{Toast.makeText(getBaseContext(), "Welcome", Toast.LENGTH_LONG).show();}
		   
		      
					// ApplockerQuickNotification starts this activity with CUSTOM_INTENT as both
					// extra name and value; for such a launch, a correct pattern sets
					// settlockenabled9 to false, updates the notification and stops the vault.
					if ((getIntent().hasExtra(ApplockerQuickNotification.CUSTOM_INTENT) ))
		          	  if(getIntent().getStringExtra(ApplockerQuickNotification.CUSTOM_INTENT).equals(ApplockerQuickNotification.CUSTOM_INTENT))
		          	  {
		          		  try{
		          		prefs.edit().putBoolean("settlockenabled9", false).commit();
		          		ApplockerUtil.MakeNotification(true, cont);
		          		ApplockerUtil.MasterStopVault(cont);}catch(Exception ex){}
		          	  }
		          	  
					finish();
				}
				catch(Exception e){}
				break;

			case RESULT_FAILED:
				try
				{
					
					Toast.makeText(getBaseContext(), "Locker strongly locked. Event logged.", Toast.LENGTH_LONG).show();
		         
					try {
						prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
						String s = prefs.getString("LOG", "");
						String ap = "";
						
						// The locked app's label is looked up only to word the log entry; if the
						// package is missing or not installed, or the label is one character or
						// shorter, the entry leaves out the " for ..." part.
						if(getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME))
		        	  		{
		        		  		String packName = getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME);
		        		  		if (packName!= null && packName.length() > 0)
		        		  		{
		        		  				PackageManager pm = getApplicationContext().getPackageManager();
		        		  
		        		  				try
		        		  				{
		        		  					ApplicationInfo ai = pm.getApplicationInfo(packName, 0);
		        		  					ap = " for ";
		        		  					String appInfo = ai != null ? pm.getApplicationLabel(ai).toString() : "";
		        		  					if(appInfo.length()>1)
		        		  						ap = ap + appInfo;
		        		  					else
		        		  						ap ="";
		        		  				}
		        		  				catch(Exception e) {}
		        		  				
		        		  		}
		        	  		}
						// Each entry starts with "| " so the trimming below can cut back to an
						// entry boundary.
						String n = "| " + ApplockerUtil.getDateTime() + ": Pattern unlock failed" + ap + ". Possible breach attempt.\n\n";
						s = s + n;
						SharedPreferences.Editor editor = prefs.edit();	
	 					// Once the log passes 5000 chars, the first 3000 are dropped and the rest
	 					// is cut back to the next "|"; for example, a 5100-char log keeps at most
	 					// 2100 chars.
	 					if (s.length() >5000)
	 					{
	 						s = s.substring(3000);
	 						s = s.substring(s.indexOf("|"));
	 					}
						editor.putString("LOG", s);
							editor.commit();
					}catch (Exception ex)
					{
						ex.printStackTrace();
					}
					
					// After a failed attempt the user is sent to the home screen rather than being
					// let through.
					AndVaultMain.setFirstTime(false);
					CallHome();
				}
				catch(Exception e){}
				break;
			case RESULT_FORGOT:
				try
				{
					
				// Starts ForgotActivity and leaves this activity open.
				Intent intentActivity = new Intent(cont, ForgotActivity.class);

				cont.startActivity(intentActivity);
				}catch(Exception e){}
				break;
			case RESULT_CANCELED:
				try
				{
					AndVaultMain.setFirstTime(false);
					finishIt = true;
					CallHome();
				}
				catch(Exception e){}
				break;
			}
			break;

		default:
			try
			{
			
				AndVaultMain.setFirstTime(false);
				CallHome();
			}
			catch(Exception e){}
			break;
		}
	}
	
	/**
	 * Static, so onReceiveResult and the handlers can call it; it finishes AndVaultMain.fa, then
	 * starts the home launcher in a new task through cont. Errors in each step are caught
	 * separately, so failing to finish fa still lets the home screen open.
	 */
	public static void CallHome()
	 {
		 finishIt = true;
		 try{
				try
				{
					AndVaultMain.fa.finish();
				}
				catch(Exception e)
				{
					try{e.printStackTrace();}catch(Exception ex){}
				}
				
				 try
				 { 
					 Intent intent = new Intent();

						intent.setAction(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_HOME)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					  
						cont.startActivity(intent);
				 } catch(Exception ex){}}	
         catch(Exception e){}
	 }

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			try
			{
				AndVaultMain.setFirstTime(false);
				finishIt = true;
				CallHome();
			}
			catch(Exception e){}
		}
		
	}
	 
	/**
	 * Passes the theme, this activity's name as caller, this app's package and the ForgotActivity
	 * name, plus the locked package name when the caller supplied one.
	 */
	void EnterPattern(Activity activity){

    try
    {
    	Intent intentActivity = new Intent(ACTION_COMPARE_PATTERN, null, activity, LockPatternActivity.class);
    	
        int themeRes = ApplockerUtil.getThemeRes(cont);
        
        intentActivity.putExtra(EXTRA_THEME, themeRes);
        intentActivity.putExtra(EXTRA_LOCK_CALLINGPACKAGE, activityName);
        intentActivity.putExtra(EXTRA_LOCK_FORGOT_PACKAGE, APP_PACKAGE_NAME);

        intentActivity.putExtra(EXTRA_LOCK_FORGOT,forgotActivityName);

        if(activity.getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME))
        {
         	intentActivity.putExtra(EXTRA_LOCK_PACKAGENAME,
           		activity.getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME));
       	}
	    // Cleared right before the launch, so the onStop caused by the library screen covering
	    // this one does not finish it; that onStop then sets it back to true.
	    finishIt = false;
        intentActivity.putExtra(EXTRA_RESULT_RECEIVER, mReceiver);
        activity.startActivityForResult(intentActivity, REQ_ENTER_PATTERN);
    }
    catch(Exception e){}

}
	    
	 /**
	  * Back is consumed: it clears the first-time flag, opens the home screen and finishes,
	  * instead of the default back handling.
	  */
	 public boolean onKeyDown(int keyCode,KeyEvent e) { 

		    switch(keyCode){ 
		    
		    	case KeyEvent.KEYCODE_BACK:
		    		try
		    		{
		    			AndVaultMain.setFirstTime(false);
						Intent intent = new Intent();

						intent.setAction(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_HOME)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						cont.startActivity(intent);
		    			finish();
		    		}
		    		catch(Exception ex){} 
		        return true; 

		     default:
		    	 // Other keys get the default handling; if that throws, the key is reported as
		    	 // handled.
		    	 try{return super.onKeyDown(keyCode, e); }
		    	 catch(Exception ex){return true; }
		    } 

		 

		} 
	 
	@Override
	public void onStop() 
	{
		String act = getIntent().getAction();
		// For a compare launch, any stop other than the one caused by EnterPattern's launch
		// finishes both the main screen and this activity; every other stop just resets finishIt
		// to true.
		if (finishIt && ACTION_COMPARE_PATTERN.equals(act))
		{
			AndVaultMain.setFirstTime(false);
			try
			{
				AndVaultMain.fa.finish();
			}
			catch(Exception e)
			{
				try{e.printStackTrace();}catch(Exception ex){}
			}
			finish();
		}else 
		{
			finishIt = true;
		}
		super.onStop();
	}
	
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	 }
	
	@Override
	  protected void onStart() {
	     super.onStart();

	     // Get tracker.
	     Tracker t = ((ALApplication) getApplication()).getGlobalTracker();

	     // Set screen name.
	     t.setScreenName(this.getClass().getName());

	     // Send a screen view.
	     t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Unlike EnterPattern, it leaves finishIt unchanged and passes neither the forgot extras nor
	 * the receiver; the REQ_CREATE_PATTERN result then finishes this activity either way.
	 */
	void EditPattern(Activity activity) {
	    try
	    {
	    	Intent intentActivity = new Intent(ACTION_CREATE_PATTERN, null, activity, LockPatternActivity.class);

	        int themeRes = ApplockerUtil.getThemeRes(cont);
	        
	        intentActivity.putExtra(EXTRA_THEME, themeRes);
	        intentActivity.putExtra(EXTRA_LOCK_CALLINGPACKAGE, activityName);
	    	if(activity.getIntent().hasExtra(EXTRA_LOCK_PACKAGENAME))
	    	{
	    		intentActivity.putExtra(EXTRA_LOCK_PACKAGENAME,
	    				activity.getIntent().getStringExtra(EXTRA_LOCK_PACKAGENAME));
	    	}
	        AndVaultMain.setFirstTime(true);
	        activity.startActivityForResult(intentActivity, REQ_CREATE_PATTERN);
	    }
	    catch(Exception e){}
	}
}
