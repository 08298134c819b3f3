/*
 * Reacts to the boot-completed broadcast; other actions are ignored. When the lock preference is
 * on (default true), it resets the stored SCREEN_OFF flag to false, starts the vault through
 * VaultUtil.StartVault and starts ScreenService. Separately, when the quick-notification
 * preference is on, it posts a notification through VaultUtil.MakeNotification.
 */
package com.teldedex.androidvaultfree;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BroadCastAndVault extends BroadcastReceiver {
    private static String prefName = "MyPref";
    private static SharedPreferences prefs;
    private static String SCREEN_OFF = "SCREEN_OFF";
    Context cont;

    private static NotificationManager myNotificationManager;

    public static NotificationManager getMyNotificationManager() {
        return myNotificationManager;
    }

    public void setMyNotificationManager(NotificationManager myNotificationManager) {
        BroadCastAndVault.myNotificationManager = myNotificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A null action throws here and is swallowed by the outer catch, so such an intent
            // does nothing.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                cont = context;
                //start service on reboot
                SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(context);
                boolean lockEnabled = prefsp1.getBoolean("checkBoxlockenabled", true);
                if (lockEnabled) {
                    prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    // commit writes synchronously, so the false flag is stored before the vault is
                    // started.
                    prefs.edit().putBoolean(SCREEN_OFF, false).commit();
                    VaultUtil.StartVault(context.getApplicationContext());

                    try {
                        final Intent serviceIntent = new Intent(cont, ScreenService.class);
                        try {
                            // A failing stop is ignored so the start below still runs.
                            cont.stopService(serviceIntent);
                        } catch (Exception e) {

                        }
                        cont.startService(serviceIntent);

                    } catch (Exception e) {

                    }
                }
                // Checked even when locking is off, so the notification can appear without the
                // services being started.
                boolean showNotif = prefsp1.getBoolean("checkBoxQuickNotif", false);
                if (showNotif) {
                    VaultUtil.MakeNotification(true, cont);
                }

            }
        } catch (Exception e) {

        }
    }
}
