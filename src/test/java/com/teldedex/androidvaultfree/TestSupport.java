package com.teldedex.androidvaultfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the tests: stores, installed apps, the pro flag and started activities. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The "MyPref" store. */
    static SharedPreferences myPref() {
        return app().getSharedPreferences("MyPref", 0);
    }

    /** The default store that prefs.xml writes. */
    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Pro (promo entered) is set by test code alone. */
    static void setPro(boolean pro) {
        myPref().edit().putBoolean("promoentered", pro).commit();
    }

    static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Taps the digit buttons of the keypad layout (password.xml). */
    static void typeDigits(Activity a, String digits) {
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            a.findViewById(ids[c - '0']).performClick();
        }
    }

    /** The next activity started through the application (null when none). */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
