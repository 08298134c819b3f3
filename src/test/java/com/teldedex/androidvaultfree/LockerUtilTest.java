/*
 * Calls the public static helpers of VaultUtil and ApplockerUtil directly and checks their side
 * effects through Robolectric shadows. These include receiver component states, scheduled alarms,
 * started and stopped services, notification 23, Wi-Fi and Bluetooth state, preference flags,
 * lock-screen intents and the device-admin dialog. The private helpers read those effects back.
 * service drains the shadow queues, so each check only sees what happened since the previous one.
 */
package com.teldedex.androidvaultfree;

import static com.teldedex.androidvaultfree.TestSupport.app;
import static com.teldedex.androidvaultfree.TestSupport.myPref;
import static com.teldedex.androidvaultfree.TestSupport.nextStarted;
import static com.teldedex.androidvaultfree.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;

/** The public calls of the two locker utilities, VaultUtil and ApplockerUtil. */
@RunWith(RobolectricTestRunner.class)
public class LockerUtilTest {
    private static final int ON = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    private static final int OFF = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    private static final String MAIL = "com.example.mail";

    /**
     * Asserts that every listed component has the expected state, using the simple class name as
     * the message so a failure names the receiver.
     */
    private static void states(int expected, Class<?>... classes) {
        for (Class<?> c : classes) {
            assertEquals(c.getSimpleName(), expected,
                    app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), c)));
        }
    }

    /** True when the service was started (or stopped) since the last call. */
    private static boolean service(boolean stopped, Class<?> cls) {
        // Drains the whole queue even after a match, so later checks start empty; found stays true
        // once any drained intent names cls.
        boolean found = false;
        Intent i;
        while ((i = stopped ? shadowOf(app()).getNextStoppedService() : shadowOf(app()).getNextStartedService()) != null) {
            found |= i.getComponent().getClassName().equals(cls.getName());
        }
        return found;
    }

    /** The scheduled alarm that broadcasts to the receiver, or null. */
    private static ScheduledAlarm alarm(Class<?> receiver) {
        // Matches an alarm by the component of the intent saved in its PendingIntent, and returns
        // the first match.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return a;
            }
        }
        return null;
    }

    private static String title() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification is active, otherwise the content title of notification 23.
        return nm.getActiveNotifications().length == 0 ? null
                : shadowOf(shadowOf(nm).getNotification(23)).getContentTitle().toString();
    }

    @Test // VaultUtil: StartVault/bind/restart turn the locker on; stopAll, MasterStopVault (lasting) off.
    public void vaultStartAndStop() {
        // Wi-Fi protection is set first, and StartVault then enables NetworkReceiver along with
        // the other receivers.
        settings().edit().putBoolean("checkBoxWiFiprotection", true).commit();
        VaultUtil.StartVault(app());
        states(ON, BroadCastAndVault.class, ScreenDetect.class, AlarmRelock.class, Alarm00.class, NetworkReceiver.class);
        assertTrue(myPref().getBoolean(VaultUtil.RUN_FLAG, false));
        // SystemClock does not advance on its own under Robolectric, so the first Alarm00 trigger
        // can be compared exactly with now plus 100 ms; the alarm repeats every 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 100, alarm(Alarm00.class).triggerAtTime);
        assertEquals(1000, alarm(Alarm00.class).interval);
        assertTrue(service(false, AndVaultService.class));
        VaultUtil.JustBindVault(app());
        assertTrue(service(false, AndVaultService.class));
        VaultUtil.ReStartVault(app());
        assertTrue(service(false, AndVaultService.class));
        // stopAll clears the run flag, cancels Alarm00, disables NetworkReceiver and stops
        // AndVaultService; MasterStopVault then also turns checkBoxlockenabled off, disables the
        // boot and screen receivers and stops ScreenService.
        VaultUtil.stopAll(app());
        assertFalse(myPref().getBoolean(VaultUtil.RUN_FLAG, true));
        assertNull(alarm(Alarm00.class));
        states(OFF, NetworkReceiver.class);
        assertTrue(service(true, AndVaultService.class));
        VaultUtil.MasterStopVault(app());
        assertFalse(settings().getBoolean("checkBoxlockenabled", true));
        states(OFF, BroadCastAndVault.class, ScreenDetect.class);
        assertTrue(service(true, ScreenService.class));
        // With checkBoxlockenabled off, none of start, bind or restart starts AndVaultService.
        VaultUtil.StartVault(app());
        VaultUtil.JustBindVault(app());
        VaultUtil.ReStartVault(app());
        assertFalse(service(false, AndVaultService.class));
    }

    @Test // VaultUtil.checkRelock: "0" no alarm, a number that delay, an unreadable value 10000.
    public void vaultCheckRelock() {
        // With listprefrelocktime unset, no AlarmRelock alarm is scheduled.
        VaultUtil.checkRelock(app());
        assertNull(alarm(AlarmRelock.class));
        settings().edit().putString("listprefrelocktime", "30000").commit();
        VaultUtil.checkRelock(app());
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm(AlarmRelock.class).triggerAtTime);
        // A value that does not parse as a number falls back to a 10000 ms delay.
        settings().edit().putString("listprefrelocktime", "soon").commit();
        VaultUtil.checkRelock(app());
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm(AlarmRelock.class).triggerAtTime);
    }

    @Test // Both RegBroadcasts enable from DEFAULT/DISABLED and disable only an explicit ENABLED.
    public void regBroadcastRules() {
        // Trace: k=0 asks to disable a DEFAULT component, which stays DEFAULT; k=1 enables it
        // (ON); k=2 disables the explicit ON (OFF); k=3 enables from OFF (ON). Odd k passes true.
        int[] expected = {PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, ON, OFF, ON};
        for (int k = 0; k < expected.length; k++) {
            VaultUtil.RegBroadcast(app(), ScreenDetect.class, k % 2 == 1);
            ApplockerUtil.RegBroadcast(app(), BluetoothReceiver.class, k % 2 == 1);
            states(expected[k], ScreenDetect.class, BluetoothReceiver.class);
        }
    }

    @Test // Both MakeNotifications post id 23 with the locker state in the title, or cancel it.
    public void notifications() {
        // The title follows checkBoxlockenabled (Locked/Unlocked) for VaultUtil and
        // settlockenabled9 (On/Off) for ApplockerUtil, and false cancels the notification.
        VaultUtil.MakeNotification(true, app());
        assertEquals("Application-Locker Locked", title());
        settings().edit().putBoolean("checkBoxlockenabled", false).commit();
        VaultUtil.MakeNotification(true, app());
        assertEquals("Application-Locker Unlocked", title());
        VaultUtil.MakeNotification(false, app());
        assertNull(title());
        ApplockerUtil.MakeNotification(true, app());
        assertEquals("App Locker is On", title());
        myPref().edit().putBoolean("settlockenabled9", false).commit();
        ApplockerUtil.MakeNotification(true, app());
        assertEquals("App Locker is Off", title());
        ApplockerUtil.MakeNotification(false, app());
        assertNull(title());
    }

    @Test // setWifiEnable switches Wi-Fi ("passedinternet" in VaultUtil only when pro); screen; date.
    public void wifiScreenAndDate() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Without pro, VaultUtil switches Wi-Fi but writes no passedinternet, and ApplockerUtil
        // stores passedinternet together with the new state; with pro set, VaultUtil stores false
        // when it turns Wi-Fi off.
        VaultUtil.setWifiEnable(app(), false);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(myPref().contains("passedinternet"));
        ApplockerUtil.setWifiEnable(app(), true);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(myPref().getBoolean("passedinternet", false));
        TestSupport.setPro(true);
        VaultUtil.setWifiEnable(app(), false);
        assertFalse(wifi.isWifiEnabled() || myPref().getBoolean("passedinternet", true));
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // isScreenActive follows PowerManager's interactive flag.
        assertFalse(ApplockerUtil.isScreenActive(app()));
        // A second may tick between the two Date strings, so either bracketing value is accepted
        // for both getDateTime results.
        String before = new Date().toString();
        String vault = VaultUtil.getDateTime();
        String applocker = ApplockerUtil.getDateTime();
        String after = new Date().toString();
        assertTrue(vault.equals(before) || vault.equals(after));
        assertTrue(applocker.equals(before) || applocker.equals(after));
    }

    @Test // ApplockerUtil: StartVault turns the locker on, MasterStopVault off; bind/restart only while on.
    public void applockerStartStopBindRestart() {
        // With Bluetooth and Wi-Fi protection set, StartVault also enables BluetoothReceiver and
        // NetworkReceiver.
        myPref().edit().putBoolean("btprotect", true).putBoolean("wifiprotect", true).commit();
        ApplockerUtil.StartVault(app());
        states(ON, BroadCastReceiverLocker.class, ApplockerScreenDetect.class, NetworkReceiver.class,
                BluetoothReceiver.class, AlarmRelock.class, Alarm00.class);
        assertTrue(myPref().getBoolean(ApplockerUtil.RUN_FLAG, false));
        assertEquals(1000, alarm(Alarm00.class).interval);
        assertTrue(service(false, AndVaultService.class));
        ApplockerUtil.MasterStopVault(app());
        // MasterStopVault clears settlockenabled9 and the run flag, cancels Alarm00, disables four
        // receivers and stops ScreenService.
        assertFalse(myPref().getBoolean("settlockenabled9", true) || myPref().getBoolean(ApplockerUtil.RUN_FLAG, true));
        assertNull(alarm(Alarm00.class));
        states(OFF, BroadCastReceiverLocker.class, ApplockerScreenDetect.class, BluetoothReceiver.class, NetworkReceiver.class);
        assertTrue(service(true, ScreenService.class));
        // While settlockenabled9 is false, none of start, bind or restart starts AndVaultService;
        // once it is true again, bind and restart each do.
        ApplockerUtil.StartVault(app());
        ApplockerUtil.JustBindVault(app());
        ApplockerUtil.ReStartVault(app());
        assertFalse(service(false, AndVaultService.class));
        myPref().edit().putBoolean("settlockenabled9", true).commit();
        ApplockerUtil.JustBindVault(app());
        assertTrue(service(false, AndVaultService.class));
        ApplockerUtil.ReStartVault(app());
        assertTrue(service(false, AndVaultService.class));
    }

    @Test // Theme and preview for "themeselected" unset (1), 0..6 and out of range (7).
    public void themes() {
        // Index t is the stored themeselected: 0 gives black, 1 to 6 give the numbered themes, and
        // 7 is out of range and gives theme one's style with the black preview; when unset, the
        // result equals that of 1.
        int[] styles = {R.style.Theme_TH_BLACK, R.style.Theme_TH_ONE, R.style.Theme_TH_TWO, R.style.Theme_TH_THREE,
            R.style.Theme_TH_FOUR, R.style.Theme_TH_FIVE, R.style.Theme_TH_SIX, R.style.Theme_TH_ONE};
        int[] previews = {R.drawable.theme_black_preview, R.drawable.theme1_preview, R.drawable.theme2_preview,
            R.drawable.theme3_preview, R.drawable.theme4_preview, R.drawable.theme5_preview,
            R.drawable.theme6_preview, R.drawable.theme_black_preview};
        assertEquals(R.style.Theme_TH_ONE, ApplockerUtil.getThemeRes(app()));
        assertEquals(R.drawable.theme1_preview, ApplockerUtil.getThemeDrawableRes(app()));
        for (int t = 0; t <= 7; t++) {
            myPref().edit().putInt("themeselected", t).commit();
            assertEquals(styles[t], ApplockerUtil.getThemeRes(app()));
            assertEquals(previews[t], ApplockerUtil.getThemeDrawableRes(app()));
        }
    }

    @Test // bttogg switches Bluetooth and "passedbt"; turning off an adapter already off keeps "passedbt".
    public void bluetoothToggle() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off with passedbt set; turning an adapter that is already off off
        // again keeps passedbt, while switching it on and then off clears it.
        shadowOf(bt).setEnabled(false);
        myPref().edit().putBoolean("passedbt", true).commit();
        ApplockerUtil.bttogg(false, app());
        assertTrue(myPref().getBoolean("passedbt", false));
        ApplockerUtil.bttogg(true, app());
        assertTrue(bt.isEnabled());
        ApplockerUtil.bttogg(false, app());
        assertFalse(bt.isEnabled() || myPref().getBoolean("passedbt", true));
    }

    @Test // ApplockerUtil.checkRelock: 0 changes nothing, -1 only stops, >0 stops and schedules AlarmRelock.
    public void applockerCheckRelock() {
        // With settrelocktime0 unset, checkRelock keeps the run flag and stops nothing.
        myPref().edit().putBoolean(ApplockerUtil.RUN_FLAG, true).commit();
        ApplockerUtil.checkRelock(app());
        assertTrue(myPref().getBoolean(ApplockerUtil.RUN_FLAG, false));
        assertFalse(service(true, AndVaultService.class));
        // -1 clears the run flag and stops AndVaultService without scheduling a relock.
        myPref().edit().putInt("settrelocktime0", -1).commit();
        ApplockerUtil.checkRelock(app());
        assertFalse(myPref().getBoolean(ApplockerUtil.RUN_FLAG, true));
        assertTrue(service(true, AndVaultService.class));
        assertNull(alarm(AlarmRelock.class));
        // 30000 schedules AlarmRelock 30 s ahead on the elapsed-realtime clock.
        myPref().edit().putInt("settrelocktime0", 30000).commit();
        ApplockerUtil.checkRelock(app());
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm(AlarmRelock.class).triggerAtTime);
    }

    @Test // showLock: 0 PIN, 1 pattern compare, 2 fake crash, 2 from home PIN; the app is passed on.
    public void showLockModes() throws Exception {
        // showLock has to work while the static prefs field is null, so the field is cleared first
        // through reflection.
        Field prefs = ApplockerUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null); // as in a new process
        // Mode 0 opens PasswordActivity, mode 1 opens ApplockerPatternAct with the compare action,
        // and mode 2 opens ApplockerFakeCrashAct with the fake-show action; each intent carries
        // the locked package, and mode 2 from home opens PasswordActivity instead.
        Intent i = showLock(0, false);
        assertEquals(PasswordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(MAIL, i.getStringExtra("blockedPackageName"));
        i = showLock(1, false);
        assertEquals(ApplockerPatternAct.class.getName(), i.getComponent().getClassName());
        assertEquals("com.perseus.patternlocklib.LockPatternActivity.compare_pattern", i.getAction());
        assertEquals(MAIL, i.getStringExtra("com.perseus.patternlocklib.LockPatternActivity.lockapppackagename"));
        i = showLock(2, false);
        assertEquals(ApplockerFakeCrashAct.class.getName(), i.getComponent().getClassName());
        assertEquals("com.teldedex.androidvaultfree.fake.show", i.getAction());
        assertEquals(PasswordActivity.class.getName(), showLock(2, true).getComponent().getClassName());
    }

    /**
     * Shows the lock for MAIL and returns the intent that was started next.
     */
    private static Intent showLock(int mode, boolean fromHome) {
        ApplockerUtil.showLock(app(), mode, MAIL, fromHome);
        return nextStarted();
    }

    @Test // Admin info dialog when not admin; its positive asks for admin rights; true when admin.
    public void adminPermissionDialog() {
        // Both static flags start false, so the test can show that the dialog's positive button
        // sets them.
        PasswordActivity.mIsAfterAdminPermissionSettings = false;
        PasswordConfirmActivity.mIsAfterAdminPermissionSettings = false;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Without an active admin, the call shows the info dialog and returns false.
        assertFalse(ApplockerUtil.showAdminPermInfoDialog(a));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the click's posted work runs before the flags and the started
        // activity are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PasswordActivity.mIsAfterAdminPermissionSettings);
        assertTrue(PasswordConfirmActivity.mIsAfterAdminPermissionSettings);
        // The positive button starts ACTION_ADD_DEVICE_ADMIN for a result, with
        // DEVICE_ADMIN_REQUEST_CODE and the MyAdmin component as the admin extra.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, r.intent.getAction());
        assertEquals(ApplockerUtil.DEVICE_ADMIN_REQUEST_CODE, r.requestCode);
        ComponentName admin = new ComponentName(app(), MyAdmin.class);
        assertEquals(admin, r.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Once MyAdmin is the active admin, the call returns true.
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        assertTrue(ApplockerUtil.showAdminPermInfoDialog(a));
    }
}
