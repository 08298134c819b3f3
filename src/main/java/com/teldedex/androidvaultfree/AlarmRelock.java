/*
 * Handles a broadcast by starting the vault through VaultUtil.StartVault, but only while the lock
 * preference is on (default true) and the screen is on. Unlike Alarm00, it checks neither running
 * services nor the relock-time preference, and any exception is swallowed.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class AlarmRelock extends BroadcastReceiver {

    Context cont = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        cont = context;
        // If the application context cannot be obtained, the delivered context is used instead.
        try {
            Context c = context.getApplicationContext();
            cont = c;
            context = c;
        } catch (Exception e1) {
            cont = context;
        }
        try {
            SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(cont);
            boolean lockEnabled = prefsp1.getBoolean("checkBoxlockenabled", true);
            if (lockEnabled) {
                PowerManager powermanager = (PowerManager) cont.getSystemService(Context.POWER_SERVICE);
                if (powermanager.isScreenOn()) {
                    VaultUtil.StartVault(context);
                }

            }
        } catch (Exception ex) {

        }

    }

}
