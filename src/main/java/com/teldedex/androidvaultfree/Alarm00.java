/*
 * Handles a broadcast by making sure the lock services are running. When the lock preference is on
 * (default true), it starts the vault through VaultUtil.StartVault if AndVaultService is not
 * running, the screen is on and the relock-time preference is "0". It also starts ScreenService if
 * that is not running. Both checks look for the service class name in the list of running
 * services.
 */
package com.teldedex.androidvaultfree;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class Alarm00 extends BroadcastReceiver {

    private Context cont;

    @Override
    public void onReceive(Context context, Intent intent) {
        cont = context;
        // The application context replaces the delivered context for the preferences, system
        // services and service starts below; if getting it throws, the delivered context is kept.
        try {
            Context c = context.getApplicationContext();
            cont = c;
            context = c;
        } catch (Exception e1) {
            cont = context;
        }
        SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(cont);
        PowerManager powermanager = (PowerManager) cont.getSystemService(Context.POWER_SERVICE);
        boolean lockEnabled = prefsp1.getBoolean("checkBoxlockenabled", true);
        if (lockEnabled) {
            try {
                if (!isMyServiceRunning(context, "com.teldedex.androidvaultfree.AndVaultService")) {
                    if (powermanager.isScreenOn()) {
                        // A missing preference reads as "0", so the vault is started unless some
                        // other relock time is stored.
                        if (prefsp1.getString("listprefrelocktime", "0").equals("0")) {
                            VaultUtil.StartVault(context);
                        }
                    }
                }
                if (!isMyServiceRunning(context, "com.teldedex.androidvaultfree.ScreenService")) {
                    // start the service
                    final Intent serviceIntent = new Intent(cont, ScreenService.class);
                    try {
                        // A failing stop is ignored so the start below still runs.
                        cont.stopService(serviceIntent);
                    } catch (Exception e) {

                    }
                    cont.startService(serviceIntent);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Scans every running service and compares full class names; it returns false when none
     * matches, including when the list is empty.
     */
    private boolean isMyServiceRunning(Context c, String serv) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serv.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
