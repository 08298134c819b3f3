/*
 * Reacts to each broadcast it receives by checking the Bluetooth state. If the adapter is on, and
 * the lock and Bluetooth-protection settings are on but the passed flag is not set, it calls
 * ApplockerUtil.bttogg(false, context) and starts a password or pattern challenge chosen by the
 * stored lock mode. When Bluetooth is reported off, it clears the passed flag, so the next enable
 * is challenged again. All state lives in the "MyPref" preferences file, and any exception is
 * swallowed.
 */
package com.teldedex.androidvaultfree;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.perseus.patternlocklib.prefs.DisplayPrefs;
import com.perseus.patternlocklib.prefs.SecurityPrefs;

public class BluetoothReceiver extends BroadcastReceiver {
	public static final String BT_PROTECT = "btprotect";
	/**
	 * Preference key for the passed flag; this receiver only reads it or resets it to false, and
	 * never sets it to true.
	 */
	public static final String PASSED_BT = "passedbt";
	private String prefName = "MyPref";
	private Context cont;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			cont = context;

			// isBTEnabled also counts the adapter as on while it is discovering or in a state
			// other than STATE_OFF, not only when fully enabled.
			if (isBTEnabled() == true) {
				prefs = cont.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				// A missing key defaults to true, so the lock counts as enabled until the setting
				// has been written.
				if (prefs.getBoolean("settlockenabled9", true)) {
					// Lock mode: 0 and 2 both open PasswordActivity, 1 opens the pattern screen,
					// and any other value starts nothing.
					int lock = prefs.getInt("settlmode2", 0);

					if (prefs.getBoolean(PASSED_BT, false) == false
							&& prefs.getBoolean(BT_PROTECT, false) == true) {
						ApplockerUtil.bttogg(false, context);

						switch (lock) {
						case 0:
							Intent intentActivity2 = new Intent(
									"com.teldedex.androidvaultfree.compare_password_bt",
									null,
									cont.getApplicationContext(),
									PasswordActivity.class);
							// Needed because the activity is started from the application context,
							// not from an activity.
							intentActivity2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cont.getApplicationContext().startActivity(intentActivity2);
							break;
						case 1:
							// The pattern library settings are written before the intent is sent,
							// so they are already stored when the pattern screen starts.
							SecurityPrefs.setAutoSavePattern(
									cont.getApplicationContext(), true);
							SecurityPrefs.setEncrypterClass(
									cont.getApplicationContext(),
									LPEncrypter.class);

							// hide the drawn pattern unless the user chose to
							// show it
							if (!prefs.getBoolean("settshowpattern9", false)) {
								// Stealth mode is only ever switched on here; if the show-pattern
								// setting is true, the stored stealth value is left as it was.
								DisplayPrefs.setStealthMode(
										cont.getApplicationContext(), true);
							}

							// start compare pattern activity
							Intent intentActivity = new Intent(
									"com.perseus.patternlocklib.LockPatternActivity.compare_pattern_bt",
									null,
									cont.getApplicationContext(),
									ApplockerPatternAct.class);
							intentActivity.putExtra(
									"com.perseus.patternlocklib.LockPatternActivity.lockapppackagename",
									"com.teldedex.androidvaultfree");
							intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cont.getApplicationContext().startActivity(intentActivity);
							break;
						case 2:
							Intent intentActivity3 = new Intent(
									"com.teldedex.androidvaultfree.compare_password_bt",
									null,
									cont.getApplicationContext(),
									PasswordActivity.class);
							intentActivity3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							cont.getApplicationContext().startActivity(intentActivity3);
							break;
						}
					}
				}
			} else {
				prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				// commit writes synchronously, so the cleared flag is stored before onReceive
				// returns.
				prefs.edit().putBoolean(PASSED_BT, false).commit();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the adapter is enabled, discovering, or passes the getState check below;
	 * with no default adapter, the answer stays false.
	 */
	boolean isBTEnabled() {

		boolean answer = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				answer = true;
			}

			else if (mBluetoothAdapter.isDiscovering()) {
				answer = true;

			}

			else if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF
					&& mBluetoothAdapter.getState() != 0) {
				answer = true;
			}

		}
		return answer;
	}

}
