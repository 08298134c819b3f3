// Stand-in for the pattern lock library: a small working replacement, not the original.
package com.teldedex.patternlocklib.prefs;

import android.content.Context;

public class DisplayPrefs {

	static final String KEY_STEALTH = "stealth_mode";

	public static void setStealthMode(Context context, boolean stealth) {
		SecurityPrefs.getPrefs(context).edit().putBoolean(KEY_STEALTH, stealth).commit();
	}

	public static boolean isStealthMode(Context context) {
		return SecurityPrefs.getPrefs(context).getBoolean(KEY_STEALTH, false);
	}
}
