// Stand-in for the pattern lock library: a small working replacement, not the original.
package com.teldedex.patternlocklib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityPrefs {

	/** The library's own preferences file, shared by both package names. */
	public static final String PREFS_NAME = "patternlocklib";

	static final String KEY_AUTO_SAVE = "auto_save_pattern";
	static final String KEY_ENCRYPTER = "encrypter_class";
	static final String KEY_PATTERN = "pattern";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setAutoSavePattern(Context context, boolean autoSave) {
		getPrefs(context).edit().putBoolean(KEY_AUTO_SAVE, autoSave).commit();
	}

	public static boolean isAutoSavePattern(Context context) {
		return getPrefs(context).getBoolean(KEY_AUTO_SAVE, false);
	}

	public static void setEncrypterClass(Context context, Class<?> clazz) {
		getPrefs(context).edit().putString(KEY_ENCRYPTER, clazz == null ? null : clazz.getName()).commit();
	}

	public static String getEncrypterClass(Context context) {
		return getPrefs(context).getString(KEY_ENCRYPTER, null);
	}

	/** The stored pattern as saved (encrypted if an encrypter was set), or null. */
	public static String getPattern(Context context) {
		return getPrefs(context).getString(KEY_PATTERN, null);
	}

	public static void setPattern(Context context, String stored) {
		getPrefs(context).edit().putString(KEY_PATTERN, stored).commit();
	}
}
