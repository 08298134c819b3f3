/*
 * Runs one pass of the app-lock logic for each start command, then stops itself. The pass is
 * driven by the boolean extra "screen_state", and only runs when "checkBoxlockenabled" in the
 * default preferences is true. When the extra is true, it stops the vault through VaultUtil,
 * reloads the locked-package list and, if this app or a locked package is in front, sends the user
 * to the home screen. When the extra is false, it starts the vault through VaultUtil. The package
 * list is static state, rebuilt by getPrefs from the "&&&&"-joined string stored under
 * SELPACK_NAME in "MyPref".
 */
package com.teldedex.androidvaultfree;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateService extends Service {
	/** The name of the SharedPreferences Key to place the app name in */
	public static final String SELAPP_NAME = "selectedapp";

	/** The name of the SharedPreferences Key to place the package name in */
	public static final String SELPACK_NAME = "selectedpackname";
	private static SharedPreferences prefs;

	private static String prefstrings;

	/**
	 * Static, so it keeps its contents across start commands and getPrefs calls until they replace
	 * it.
	 */
	private static List<String> selpackNameList = new ArrayList<String>();
	private static String prefName = "MyPref";
	
	/**
	 * Passed to String.split as a regex; '&' has no special meaning there, so it matches
	 * literally.
	 */
	static String constdelimiter = "&&&&";
	
	
	/**
	 * Rebuilds selpackNameList from preferences. For example, "a&&&&b" gives [a, b], plus
	 * com.android.settings when settings protection is checked. An empty stored value empties the
	 * list.
	 */
	public static void getPrefs(Context cont) {

		try {

			prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			prefstrings = prefs.getString(SELPACK_NAME, "");
			if (prefstrings.length() > 0) {
				// split drops trailing empty strings, so "a&&&&" gives [a], and a value made only
				// of the delimiter gives an empty list, which leaves the earlier list untouched.
				List<String> tmpList = Arrays.asList(prefstrings.split(constdelimiter));
				if (!tmpList.isEmpty()) {
					// Cleared only once new entries exist, so a failed read keeps the earlier list.
					selpackNameList.clear();
					for (int k = 0; k < tmpList.size(); k++) {

						selpackNameList.add(tmpList.get(k));

					}
					// The Settings app is appended after the stored packages only when the
					// "checkBoxSettingsprotection" box is ticked in the default preferences.
					boolean setprot = PreferenceManager.getDefaultSharedPreferences(cont.getApplicationContext()).getBoolean("checkBoxSettingsprotection", false);
					if (setprot)
						selpackNameList.add("com.android.settings");

				}
			} else {
				selpackNameList.clear();
			}
		} catch (Exception e) {

		}
	}
	public UpdateService() {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try	{
		
		
			// Without the extra there is nothing to act on; START_NOT_STICKY means the system will
			// not restart the service for this command if it is killed.
			if (intent == null || !intent.hasExtra("screen_state")) {
				return START_NOT_STICKY;
			}
				boolean screen_state = intent.getBooleanExtra("screen_state", true);
				SharedPreferences prefsp =  PreferenceManager.getDefaultSharedPreferences(this);
				// Locking counts as enabled when the key has never been saved.
				boolean lockEnabled=prefsp.getBoolean("checkBoxlockenabled", true);
				if(lockEnabled){
				if (screen_state) {
					try {
						
						VaultUtil.stopAll(getApplicationContext());
						getPrefs(UpdateService.this);
						/*Foreground app check*/
						if (isLockedAppOnTop(UpdateService.this)) {
													
								// A "listpreflock" value of "1" skips the redirect to home; any
								// other value, including the default "0", sends the user home.
								if (!prefsp
										.getString(
												"listpreflock",
												"0")
										.equals("1")) {
			
									Intent i = new Intent();
									i.setAction(
											Intent.ACTION_MAIN)
											.addCategory(
													Intent.CATEGORY_HOME)
													.addFlags(
															Intent.FLAG_ACTIVITY_CLEAR_TOP);
								
									// NEW_TASK is required to start an activity from a service
									// context.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
								}		
							}
		
						
					} catch (Exception e) {
					}
				} else {
	
					try {
						
						
							VaultUtil.StartVault(getApplicationContext());
						
					} catch (Exception e) {
					}
				}
			}	
		} catch (Exception e) {
			return START_NOT_STICKY;
		}
		try {
			// The service stops after every handled command, so each screen change needs a new
			// start intent.
			stopSelf();

		} catch (Exception e) {
			
		}
		return START_NOT_STICKY;
		
	}
	
	boolean isLockedAppOnTop(Context context) {
		
	       ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Takes the first entry of getRunningTasks(1), the most recent task; on newer Android
	        // versions this call reports only the caller's own tasks.
	        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
	        String foregroundTaskPackageName = foregroundTaskInfo .topActivity.getPackageName();
	        PackageManager pm = context.getPackageManager();
	        PackageInfo foregroundAppPackageInfo = null;
			try {
				foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	        
	            // Returns true when the foreground package is this app itself or one of the
	            // packages loaded by getPrefs.
	            if(foregroundAppPackageInfo.packageName.equals("com.teldedex.androidvaultfree")||selpackNameList.contains(foregroundAppPackageInfo.packageName))
	                	return true;
	                else
	                	return false;
	        
	}
}
