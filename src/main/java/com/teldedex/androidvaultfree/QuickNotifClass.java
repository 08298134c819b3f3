/*
 * Treats the quick notification broadcast as a toggle. When the lock is off, it turns it back on
 * at once and restarts the vault. When the lock is on, it opens the unlock screen that matches the
 * stored lock type, and a successful unlock there switches the lock off. Other actions do nothing,
 * and any exception is swallowed.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

public class  QuickNotifClass extends BroadcastReceiver {
	private static SharedPreferences prefs;
	/**
	 * Serves as the broadcast action and also as an extra key and value that marks unlock screens
	 * started from here.
	 */
	public static String CUSTOM_INTENT = "com.teldedex.androidvaultfree.QUICKNOTIFCLASS";
	private static String prefName = "MyPref";
	/**
	 * Key in "MyPref" cleared when the lock is turned back on.
	 */
	private static String SCREEN_OFF = "SCREEN_OFF";

@Override
public void onReceive(Context cont, Intent intent1) {
	Context context = cont.getApplicationContext();
	String action = intent1.getAction();
	if(action != null){
		try {
			if (action.equals(CUSTOM_INTENT)) {
				 
				
				final SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean lockEnabled = settings.getBoolean("checkBoxlockenabled", true);
				if (lockEnabled == false){
					// lock is off: turn it back on without asking for credentials
					settings.edit().putBoolean("checkBoxlockenabled", true).commit();
					prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
					prefs.edit().putBoolean(SCREEN_OFF, false).commit();
					VaultUtil.MakeNotification(true, context);
					   VaultUtil.StartVault(context.getApplicationContext());
				}
				
				
				else {
					final String listpref = settings.getString("listpreflock", "0"); 
			      // "0" and "2" both open PasswordActivity with the same extras, "1" opens the
			      // pattern screen, and any other value opens nothing.
			      if (listpref.equals("0")){
			    	  	Intent intenta = new Intent(context, PasswordActivity.class);
			    	  	intenta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		intenta.putExtra("blockedPackageName", "com.teldedex.androidvaultfree");
			    		intenta.putExtra(CUSTOM_INTENT, CUSTOM_INTENT);
			    	    context.startActivity(intenta);
			      }
			      else if (listpref.equals("1")){
			    	  // pattern
			    	  	SecurityPrefs.setAutoSavePattern(context, true);
			            SecurityPrefs.setEncrypterClass(context, LPEncrypter.class);
			    		
			    		// Only the hidden case is written here; PatternActivity.onCreate sets
			    		// stealth mode from the same preference in both cases when the compare
			    		// action arrives.
			    		if (settings.getBoolean("checkBoxshowpattern", true)){

	                    	}
	                    	else {
	                    		DisplayPrefs.setStealthMode(context, true);
	                    	}
			    	  
			    		Intent intent2activity = new Intent(PatternActivity.ACTION_COMPARE_PATTERN, null, context, 
                                PatternActivity.class); 
			    		// Needed because this starts an activity from a receiver context rather
			    		// than from an activity.
			    		intent2activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		intent2activity.putExtra(PatternActivity.EXTRA_LOCK_PACKAGENAME, PatternActivity.APP_PACKAGE_NAME);
			    		intent2activity.putExtra(CUSTOM_INTENT, CUSTOM_INTENT);
			    		context.startActivity(intent2activity);
			      }
			      else if (listpref.equals("2")){
			    	  Intent intent2activity1 = new Intent(context, PasswordActivity.class); 
			    	  intent2activity1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	  intent2activity1.putExtra("blockedPackageName", "com.teldedex.androidvaultfree");
			    	  intent2activity1.putExtra(CUSTOM_INTENT, CUSTOM_INTENT);
                 	 context.startActivity(intent2activity1);

			      }
				}
			}
		} catch (Exception exc) {
			
		}
	}
}
}
