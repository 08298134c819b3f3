/*
 * Acts only on boot completion. When the lock is enabled in both the app preferences and the
 * default preferences (each defaulting to true), it clears the SCREEN_OFF flag, calls
 * ApplockerUtil.StartVault and restarts ScreenService. Separately, it shows the quick notification
 * if that setting is on. Other actions do nothing, and every exception is swallowed.
 */
package com.teldedex.androidvaultfree;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BroadCastReceiverLocker extends BroadcastReceiver {
	/**
	 * Static, so the manager passed to the instance setter is shared by every instance and read
	 * back through the static getter.
	 */
	private static NotificationManager myNotificationManager;
	Context cont;
	private static SharedPreferences prefs;
	private static String SCREEN_OFF = "SCREEN_OFF";

	public static NotificationManager getMyNotificationManager() {
		return myNotificationManager;
	}

	public void setMyNotificationManager(
			NotificationManager myNotificationManager) {
		BroadCastReceiverLocker.myNotificationManager = myNotificationManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// A null action would throw here, and the outer catch then ends the call silently.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				cont = context;
				prefs = cont.getSharedPreferences(
						AndVaultMain.prefName, Context.MODE_PRIVATE);

				if (prefs.getBoolean("settlockenabled9", true) && PreferenceManager
						.getDefaultSharedPreferences(cont).getBoolean("checkBoxlockenabled", true)) {
					prefs.edit().putBoolean(SCREEN_OFF, false).commit();
					ApplockerUtil.StartVault(context.getApplicationContext());

					// restart the locker service
					try {

						Intent i = new Intent(cont, ScreenService.class);
						try {
							// The service is stopped before being started so it restarts; a failed
							// stop is ignored and the start still runs.
							cont.stopService(i);
						} catch (Exception e) {
						}
						cont.startService(i);
					} catch (Exception e) {

					}
				}

				// Checked outside the lock condition, so the notification can appear even when the
				// lock is disabled.
				if (prefs.getBoolean("settquicknotif9", false)) {
					ApplockerUtil.MakeNotification(true, cont);
				}

			}

		} catch (Exception e) {
		}

	}
}
