/*
 * Exercises the Settings preference screen by calling each preference's change or click listener
 * directly and checking stored values, started activities and services, component enable states,
 * notifications, alarms and dialogs. The started-activity and service queues are drained before or
 * by each check, so a test sees only what its own step caused. Several cases depend on pro mode,
 * device admin state, the EULA flag and the exit-dialog setting. The Back key path opens the EULA
 * or exit dialog, and press lets posted work finish.
 */
package com.teldedex.androidvaultfree;

import static com.teldedex.androidvaultfree.TestSupport.app;
import static com.teldedex.androidvaultfree.TestSupport.myPref;
import static com.teldedex.androidvaultfree.TestSupport.nextStarted;
import static com.teldedex.androidvaultfree.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Component enable states compared against the package manager's settings for receivers.
     */
    private static final int ON = android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    private static final int OFF = android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

    @Before
    public void setUp() {
        AndVaultMain.setStartedService(true); // keeps onDestroy from starting the vault
    }

    private static Settings open() {
        // Runs Settings through create, start and resume with the default intent.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static void change(Settings s, String key, Object value) {
        Preference p = s.findPreference(key);
        // Calling the listener directly skips the preference's own saving, so any stored value
        // checked afterwards was written by the listener. The listener must also return true,
        // meaning it accepts the value.
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
    }

    /** Clicks the preference and returns the activity it started (null when none). */
    private static Intent click(Settings s, String key) {
        // Empties the queue first, so the returned intent is the one this click caused.
        while (nextStarted() != null) { }
        Preference p = s.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return nextStarted();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /** True when the service was started (or stopped) since the last call. */
    private static boolean service(boolean stopped, Class<?> cls) {
        boolean found = false;
        Intent i;
        // Drains the whole stopped or started queue and reports whether any entry matches. Each
        // call also clears that queue, so a later call sees only newer services.
        while ((i = stopped ? shadowOf(app()).getNextStoppedService() : shadowOf(app()).getNextStartedService()) != null) {
            found |= cls(i).equals(cls.getName());
        }
        return found;
    }

    private static int state(Class<?> cls) {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), cls));
    }

    private static AlertDialog back(Settings s) {
        // The key must be handled. The returned dialog is the latest one Robolectric recorded,
        // which may predate the key press if none was shown.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling the main looper runs work the button posts before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // Lock mode change: stop, store the mode, open its setup, start the vault.
    public void lockModeChangeOpensSetupAndRestartsVault() {
        Settings s = open();
        // Discards starts made while the screen opened.
        while (nextStarted() != null) { }
        change(s, "listpreflock", "1");
        assertEquals("1", settings().getString("listpreflock", ""));
        Intent i = nextStarted();
        assertEquals(PatternActivity.class.getName(), cls(i));
        assertEquals("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", i.getAction());
        // Changing the mode both stops and starts AndVaultService.
        assertTrue(service(true, AndVaultService.class));
        assertTrue(service(false, AndVaultService.class));
        // Mode "2" opens FCrash in practise mode, and mode "0" opens PasswordConfirmActivity.
        change(s, "listpreflock", "2");
        i = nextStarted();
        assertEquals(FCrash.class.getName(), cls(i));
        assertEquals("com.teldedex.androidvaultfree.fake.practise", i.getAction());
        change(s, "listpreflock", "0");
        assertEquals("0", settings().getString("listpreflock", ""));
        assertEquals(PasswordConfirmActivity.class.getName(), cls(nextStarted()));
    }

    @Test // Pro gets the long relock list and no upgrade entry; a relock choice schedules AlarmRelock.
    public void relockTimeProListAndAlarm() {
        // Without pro the relock list has 3 entries; with pro it has 6.
        assertEquals(3, ((ListPreference) open().findPreference("listprefrelocktime")).getEntries().length);
        TestSupport.setPro(true);
        Settings s = open();
        assertEquals(6, ((ListPreference) s.findPreference("listprefrelocktime")).getEntries().length);
        assertFalse(s.findPreference("upgrade").isEnabled());
        change(s, "listprefrelocktime", "20000");
        // The summary follows the chosen value "20000", and an AlarmRelock alarm is scheduled.
        assertEquals("20 secs, Medium secure", s.findPreference("listprefrelocktime").getSummary());
        assertEquals("20000", settings().getString("listprefrelocktime", ""));
        android.app.AlarmManager am = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmRelock.class.getName(),
                cls(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()));
    }

    @Test // Advanced protection follows the admin state; uninstall drops the admin first.
    public void deviceAdminAndUninstall() {
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), MyAdmin.class);
        // With the admin active on open, the advanced protection box starts checked.
        shadowOf(dpm).setActiveAdmin(admin);
        Settings s = open();
        assertTrue(((CheckBoxPreference) s.findPreference("enableAdvancedProtection")).isChecked());
        change(s, "enableAdvancedProtection", false);
        assertFalse(dpm.isAdminActive(admin));
        while (nextStarted() != null) { }
        // Turning it on asks the system to add this admin through ACTION_ADD_DEVICE_ADMIN.
        change(s, "enableAdvancedProtection", true);
        Intent i = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, i.getAction());
        assertEquals(admin, i.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is made active again, so the uninstall step can show that it removes the admin
        // before starting the delete intent for this package and finishing.
        shadowOf(dpm).setActiveAdmin(admin);
        i = click(s, "uninstallav");
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        assertEquals("package:com.teldedex.androidvaultfree", i.getDataString());
        assertTrue(s.isFinishing());
    }

    @Test // Editor, store, mail and upgrade entries open their screens; rate stores "hasrated".
    public void entriesOpenTheirScreens() {
        Settings s = open();
        assertEquals(PatternActivity.class.getName(), cls(click(s, "editpattern")));
        assertEquals(PasswordConfirmActivity.class.getName(), cls(click(s, "editpassword")));
        Intent i = click(s, "pfakecrash");
        assertEquals(FCrash.class.getName(), cls(i));
        assertEquals("com.teldedex.androidvaultfree.fake.practise", i.getAction());
        // Rating opens the store page and also stores hasrated.
        assertEquals("market://details?id=com.teldedex.androidvaultfree", click(s, "rateus").getDataString());
        assertTrue(myPref().getBoolean("hasrated", false));
        // The support entry starts an intent wrapping the mail intent in EXTRA_INTENT, so the
        // address is read from the inner intent.
        Intent mail = click(s, "supportus").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(click(s, "morecoolapps").getDataString().startsWith("market://search?q=pub:"));
        assertEquals("com.teldedex.androidvaultfree.UNLOCK", click(s, "upgrade").getAction());
    }

    @Test // About and lock mode info show dialogs; theme shows Black/White.
    public void dialogsAndThemeSummary() {
        // Theme "1" is summarised as White and "0" as Black, both on open and after a change.
        settings().edit().putString("theme", "1").commit();
        Settings s = open();
        assertEquals("White", s.findPreference("theme").getSummary());
        change(s, "theme", "0");
        assertEquals("Black", s.findPreference("theme").getSummary());
        click(s, "about");
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(s, "lockmodeinfo");
        assertEquals("Lock Modes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test // Wi-Fi/data protection enables NetworkReceiver for pro only, while either box is on.
    public void networkProtectionProOnly() {
        // Without pro, the Wi-Fi box has no change listener at all.
        assertNull(open().findPreference("checkBoxWiFiprotection").getOnPreferenceChangeListener());
        TestSupport.setPro(true);
        Settings s = open();
        change(s, "checkBoxWiFiprotection", true);
        assertEquals(ON, state(NetworkReceiver.class));
        ((CheckBoxPreference) s.findPreference("checkBoxdataprotection")).setChecked(true);
        change(s, "checkBoxWiFiprotection", false);
        assertEquals(ON, state(NetworkReceiver.class));
        change(s, "checkBoxdataprotection", false);
        assertEquals(OFF, state(NetworkReceiver.class));
    }

    @Test // Locker off/on stops/starts the vault; quick notification posts/cancels id 23.
    public void lockerOnOffAndQuickNotification() {
        // With quick notification on, opening the screen posts notification 23.
        settings().edit().putBoolean("checkBoxQuickNotif", true).commit();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Settings s = open();
        assertNotNull(shadowOf(nm).getNotification(23));
        // Enables BroadCastAndVault first, so switching the locker off visibly changes its state.
        VaultUtil.RegBroadcast(app(), BroadCastAndVault.class, true);
        change(s, "checkBoxlockenabled", false);
        assertFalse(settings().getBoolean("checkBoxlockenabled", true));
        assertEquals(OFF, state(BroadCastAndVault.class));
        assertTrue(service(true, ScreenService.class));
        // Turning the locker off also updates the summary and retitles notification 23.
        assertEquals("Locker unlocked!", s.findPreference("checkBoxlockenabled").getSummary());
        assertEquals("Application-Locker Unlocked", shadowOf(shadowOf(nm).getNotification(23)).getContentTitle());
        change(s, "checkBoxlockenabled", true);
        // Turning it back on sets RUN_FLAG, re-enables the receiver and starts AndVaultService.
        assertTrue(myPref().getBoolean(VaultUtil.RUN_FLAG, false));
        assertEquals(ON, state(BroadCastAndVault.class));
        assertTrue(service(false, AndVaultService.class));
        change(s, "checkBoxQuickNotif", false);
        assertNull(shadowOf(nm).getNotification(23));
        change(s, "checkBoxQuickNotif", true);
        assertNotNull(shadowOf(nm).getNotification(23));
    }

    @Test // Back before the EULA asks; Ok stores it and starts the locker, Exit does not.
    public void backAsksEulaFirst() {
        // Stores a PIN and security question values before AndVaultMain is built, then resets the
        // started flag so Settings sees the vault as not started.
        myPref().edit().putString("passww", "1234").putString("secq", "q").putString("seca", "a")
                .putString("secn", "1234").commit();
        Robolectric.buildActivity(AndVaultMain.class).setup();
        AndVaultMain.setStartedService(false);
        Settings s = open();
        // Drains earlier starts, so the check after Ok sees only the ScreenService start that Ok
        // causes.
        service(false, ScreenService.class);
        press(back(s), AlertDialog.BUTTON_POSITIVE);
        assertTrue(myPref().getBoolean("eulaagreed", false));
        assertTrue(s.isFinishing());
        assertTrue(service(false, ScreenService.class));

        // Second pass: Exit must leave the EULA unagreed and start no ScreenService, yet the
        // started flag reads true afterwards and the screen finishes.
        AndVaultMain.setStartedService(false);
        myPref().edit().putBoolean("eulaagreed", false).commit();
        s = open();
        press(back(s), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(myPref().getBoolean("eulaagreed", true));
        assertTrue(s.isFinishing());
        assertTrue(AndVaultMain.isStartedService());
        assertFalse(service(false, ScreenService.class));
    }

    @Test // After the EULA, Back shows the exit dialog when chosen, else finishes at once.
    public void backAfterEulaExitDialog() {
        myPref().edit().putBoolean("eulaagreed", true).commit();
        Settings s = open();
        // With the EULA agreed and the exit dialog off, Back finishes at once.
        back(s);
        assertTrue(s.isFinishing());
        settings().edit().putBoolean("checkBoxshowexitdialog", true).commit();
        s = open();
        // With checkBoxshowexitdialog on, Back shows "Exit?" and waits. Only the positive button
        // finishes the screen.
        AlertDialog d = back(s);
        assertEquals("Exit?", shadowOf(d).getTitle());
        assertFalse(s.isFinishing());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
    }
}
