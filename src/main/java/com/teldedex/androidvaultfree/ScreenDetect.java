/*
 * Passes screen on and off broadcasts to UpdateService while the lock is enabled. It restarts the
 * service with a "screen_state" extra that is true for off and false for on. Other actions, or a
 * disabled lock, leave the service alone.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ScreenDetect extends BroadcastReceiver {
	 
    /**
     * Set on each broadcast and used only to fill the extra.
     */
    private boolean screenOff = true;
    private Context cont; 
    @Override
    public void onReceive(Context context, Intent intent) {
    	cont = context;
    	final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cont);
		boolean lockEnabled = prefs.getBoolean("checkBoxlockenabled", true);
		if (lockEnabled){
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            Intent i = new Intent(context, UpdateService.class);
            i.putExtra("screen_state", screenOff);
            try{
                // Stopping before starting makes the service go through a full stop and start with
                // the new extra; a failed stop is ignored so the start still runs.
                context.stopService(i);
            }
            catch (Exception exc){
            	
            }
            context.startService(i);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            Intent i = new Intent(context, UpdateService.class);
            i.putExtra("screen_state", screenOff);
            try{
                context.stopService(i);
            }
            catch (Exception exc){
            	
            }
            context.startService(i);
        }
        
		}

    }
}
