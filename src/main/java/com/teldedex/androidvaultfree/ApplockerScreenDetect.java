/*
 * While settlockenabled9 is true or absent, restarts UpdateService on each screen-off or screen-on
 * broadcast, passing screen_state as true for off and false for on. Stopping the service first
 * makes each event start it again with the new extra; other actions are ignored.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApplockerScreenDetect extends BroadcastReceiver {
	private Context cont = null;
	private boolean screenOff = true;


	@Override
	public void onReceive(Context context, Intent intent) 
	{
		cont = context;
		
		boolean lockEnabled = cont.getSharedPreferences(AndVaultMain.prefName, android.content.Context.MODE_PRIVATE).getBoolean("settlockenabled9", true);
	
		if(lockEnabled)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOff = true;
				Intent i = new Intent(context, UpdateService.class);
				i.putExtra("screen_state", screenOff);
				try {
					context.stopService(i);
				} catch (Exception e) 
				{
				
					
				}
				context.startService(i);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOff = false;
				Intent i = new Intent(context, UpdateService.class);
				i.putExtra("screen_state", screenOff);
				try {
					context.stopService(i);
				} catch (Exception e) {
					
				}
				context.startService(i);
			}
		}
	    }
	
}
