/*
 * Handles the quick-notification broadcast whose action is CUSTOM_INTENT. When locking is off, it
 * turns locking back on, updates the notification and starts the vault directly; when locking is
 * on, it opens a credential screen instead. The lock mode stored in settlmode2 picks
 * PasswordActivity for 0 and 2, or ApplockerPatternAct with a compare action for 1. Each of those
 * launches carries CUSTOM_INTENT as an extra, which ApplockerPatternAct reads after a correct
 * pattern.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.perseus.patternlocklib.prefs.DisplayPrefs;
import com.perseus.patternlocklib.prefs.SecurityPrefs;

public class ApplockerQuickNotification extends BroadcastReceiver {
	/**
	 * Static, and reassigned on every broadcast to the private MyPref file.
	 */
	private static SharedPreferences prefs;
	public static String CUSTOM_INTENT = "com.teldedex.androidvaultfree.QUICKNOTIFCLASS";
	private static String prefName = "MyPref";
	private static String SCREEN_OFF = "SCREEN_OFF";

	@Override
	public void onReceive(Context cont, Intent intent) {
		Context context=cont.getApplicationContext();
	    String intentAction = intent.getAction();
		if (intentAction != null)
		{
	            prefs = cont.getSharedPreferences(
						prefName, Context.MODE_PRIVATE);
	            try {
	            
	            	if (intentAction.equals(CUSTOM_INTENT))
					{
	            		// Locking counts as on when settlockenabled9 is absent, so that case goes
	            		// to the credential screen.
	            		if(!prefs.getBoolean("settlockenabled9", true))
	            		{
	            			prefs.edit().putBoolean("settlockenabled9", true).commit();
	            			// Clears the SCREEN_OFF flag together with re-enabling the lock.
	            			prefs.edit().putBoolean(SCREEN_OFF, false).commit();
	            			ApplockerUtil.MakeNotification(true, context);
	            			ApplockerUtil.StartVault(context.getApplicationContext());
	            		}
	            		else
	            		{
	            			  // A settlmode2 value other than 0, 1 or 2 matches no case, and the
	            			  // broadcast then does nothing.
	            			  int lock = prefs.getInt("settlmode2", 0);   
	   	                   
	    	  		switch (lock) {
					case 0:
						Intent dialogIntent = new Intent(context, PasswordActivity.class);
		            	// NEW_TASK is required because the start comes from a receiver's Context,
		            	// not from an Activity.
		            	dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	dialogIntent.putExtra("blockedPackageName", ApplockerPatternAct.APP_PACKAGE_NAME);
		            	dialogIntent.putExtra(CUSTOM_INTENT, CUSTOM_INTENT);
		            	context.startActivity(dialogIntent);
						break;
					case 1:
						
	    				// The pattern library settings are applied here too, before the activity
	    				// that launches the pattern check starts.
	    				SecurityPrefs.setAutoSavePattern(context, true);
	    				SecurityPrefs.setEncrypterClass(context, LPEncrypter.class);
	    				boolean showPattern = prefs.getBoolean("settshowpattern9", false);
	          	  	   if(!showPattern)
	          	  	   {
	          	  		DisplayPrefs.setStealthMode(context, true);
	          	  	   }
	          	  	  
	          	  	   Intent intentActivity = new Intent(ApplockerPatternAct.ACTION_COMPARE_PATTERN, null, context,
		        					ApplockerPatternAct.class);
	          	  	intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		intentActivity.putExtra(
		        			ApplockerPatternAct.EXTRA_LOCK_PACKAGENAME,
		        			ApplockerPatternAct.APP_PACKAGE_NAME);
		        		intentActivity.putExtra(
			        			CUSTOM_INTENT,
			        			CUSTOM_INTENT);
		        		context.startActivity(intentActivity);
						break;
					case 2:
						Intent dialogIntent1 = new Intent(context, PasswordActivity.class);
		            	dialogIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	dialogIntent1.putExtra("blockedPackageName", ApplockerPatternAct.APP_PACKAGE_NAME);
		            	dialogIntent1.putExtra(CUSTOM_INTENT, CUSTOM_INTENT);
		            	context.startActivity(dialogIntent1);
						break;
	    					}
	    	  		
	            		}
	            	}
	            	
	            } catch (Exception e) {
				}

		}

	}

}
