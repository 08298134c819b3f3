/*
 * Exercises the locker's broadcast receivers and helper services under Robolectric:
 * quick-notification taps, boot, screen on/off, periodic alarms, connectivity and Bluetooth
 * changes. Each test sets preferences, then either calls a receiver's onReceive directly or sends
 * a real broadcast and idles the main looper. It then reads back what the shadow application
 * recorded: started or stopped services, the next started activity, notification 23 and preference
 * flags. The helpers fake the system side (top task, running services, network infos, adapter
 * state) before the receiver runs, so each fake must be set up before its receiver is called.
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

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Quick notification, boot, screen on/off, alarms, network and Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class LockerReceiversTest {
    /**
     * Preference key that records whether the vault monitor should run; UpdateService clears it on
     * screen off and sets it again on screen on.
     */
    private static final String RUN_FLAG = "runflagforservice";
    private static final String VAULT = AndVaultService.class.getName();
    private static final String SCREEN = ScreenService.class.getName();

    /**
     * Drains the shadow queue of started (or stopped) service intents and returns their class
     * names in order. Because the queue is drained, a later call only sees services started or
     * stopped after the previous call, and an empty list means none.
     */
    private static List<String> services(boolean started) {
        List<String> names = new ArrayList<String>();
        ShadowApplication shadow = shadowOf(app());
        Intent i;
        while ((i = started ? shadow.getNextStartedService() : shadow.getNextStoppedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Fetches the notification posted with id 23, the id the quick notification uses in these
     * tests.
     */
    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(23);
    }

    private static String notificationTitle() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Fakes a single running task whose top and base activity are both pkg.Main, so code that
     * reads the foreground task sees pkg in front.
     */
    private static void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Replaces the running-service list with one entry per class; calling it with no arguments
     * makes every service appear not running.
     */
    private static void running(Class<?>... classes) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (Class<?> c : classes) {
            infos.add(new ActivityManager.RunningServiceInfo());
            infos.get(infos.size() - 1).service = new ComponentName(app(), c);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /**
     * Starts UpdateService with screen_state set to the given value, or with no extra when null,
     * so the case of a missing state can be tested.
     */
    private static UpdateService startUpdate(Boolean screenOff) {
        Intent intent = screenOff == null ? new Intent() : new Intent().putExtra("screen_state", (boolean) screenOff);
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Builds a network info of the given type that is connected and available when up, and
     * disconnected otherwise.
     */
    private static NetworkInfo info(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
    }

    /**
     * Makes Wi-Fi the active network if it is up, otherwise mobile data if that is up, otherwise
     * no network. It stores both per-type infos and then delivers a connectivity broadcast to a
     * new NetworkReceiver; for example, connect(false, true) leaves mobile active and Wi-Fi
     * disconnected.
     */
    private static void connect(boolean wifi, boolean data) {
        // setActiveNetworkInfo(null) clears the per-type infos, so it goes first.
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, data);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : data ? m : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        new NetworkReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Sets the default adapter's enabled flag and STATE value together, then delivers a
     * state-changed broadcast; callers use the returned adapter to see whether the receiver
     * switched it off.
     */
    private static BluetoothAdapter bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        new BluetoothReceiver().onReceive(app(), new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        return adapter;
    }

    /**
     * Checks that the lock intent targets the given screen with the given action; a null action
     * asserts that the intent carries none.
     */
    private static void assertLock(Class<?> screen, String action, Intent lock) {
        assertEquals(screen.getName(), lock.getComponent().getClassName());
        assertEquals(action, lock.getAction());
    }

    // Notification shows the stopped state; its tap turns the locker on.
    @Test
    public void quickNotificationTapTurnsStoppedLockerOn() {
        // With the locker stopped, the notification first shows Unlocked.
        settings().edit().putBoolean("checkBoxlockenabled", false).commit();
        VaultUtil.MakeNotification(true, app());
        assertEquals("Application-Locker Unlocked", notificationTitle());
        // The saved intent inside the notification's content PendingIntent is passed straight to
        // QuickNotifClass, which is what a tap on the notification would deliver.
        new QuickNotifClass().onReceive(app(), shadowOf(notification().contentIntent).getSavedIntent());
        // The tap turns checkBoxlockenabled on, reposts the notification as Locked and starts
        // AndVaultService without opening any screen.
        assertTrue(settings().getBoolean("checkBoxlockenabled", false));
        assertEquals("Application-Locker Locked", notificationTitle());
        assertTrue(services(true).contains(VAULT));
        assertNull(nextStarted());
    }

    // Locker on: the tap opens the lock screen of the mode, with the extra.
    @Test
    public void quickNotificationTapOpensLockScreenOfMode() {
        // listpreflock picks the lock screen: 1 opens PatternActivity with the compare action, and
        // 0 opens PasswordActivity with no action; both intents carry the CUSTOM_INTENT extra.
        settings().edit().putString("listpreflock", "1").commit();
        new QuickNotifClass().onReceive(app(), new Intent(QuickNotifClass.CUSTOM_INTENT));
        Intent lock = nextStarted();
        assertLock(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, lock);
        assertTrue(lock.hasExtra(QuickNotifClass.CUSTOM_INTENT));
        settings().edit().putString("listpreflock", "0").commit();
        new QuickNotifClass().onReceive(app(), new Intent(QuickNotifClass.CUSTOM_INTENT));
        lock = nextStarted();
        assertLock(PasswordActivity.class, null, lock);
        assertTrue(lock.hasExtra(QuickNotifClass.CUSTOM_INTENT));
    }

    // Boot starts the locker, ScreenService and the quick notification.
    @Test
    public void bootStartsLockerScreenServiceAndNotification() {
        // With checkBoxQuickNotif set, the boot receiver also posts the notification, besides
        // starting both services.
        settings().edit().putBoolean("checkBoxQuickNotif", true).commit();
        new BroadCastAndVault().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(services(true).containsAll(Arrays.asList(VAULT, SCREEN)));
        assertEquals("Application-Locker Locked", notificationTitle());
    }

    // ScreenService registers ScreenDetect, which starts UpdateService.
    @Test
    public void screenServiceRegistersScreenDetectUntilDestroyed() {
        // create() alone registers the receiver; the loop finds the ScreenDetect that listens for
        // screen off and checks that the same filter also covers screen on.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
        ScreenDetect detect = null;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ScreenDetect && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                detect = (ScreenDetect) w.broadcastReceiver;
                assertTrue(w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON));
            }
        }
        // A real broadcast is queued on the main looper, so the looper must be idled before the
        // started service can be seen.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("screen_state", false));
        // Screen on is delivered directly to the ScreenDetect that was found, and it starts
        // UpdateService with screen_state false.
        detect.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(shadowOf(app()).getNextStartedService().getBooleanExtra("screen_state", true));
        // After destroy, no registered receiver may still listen for screen off.
        service.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            assertFalse(w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF));
        }
    }

    // Screen off with a locked app on top: vault stopped, home; screen on: vault restarted.
    @Test
    public void updateServiceStopsVaultAndGoesHomeThenRestartsIt() {
        TestSupport.install("com.example.mail", "Mail", false);
        // The mail app is installed, selected for locking, marked as running, and then put on top.
        myPref().edit().putString("selectedpackname", "com.example.mail").putBoolean(RUN_FLAG, true).commit();
        onTop("com.example.mail");
        // Screen off with the locked app in front clears the run flag, stops AndVaultService,
        // starts the home screen, and makes UpdateService stop itself.
        UpdateService service = startUpdate(true);
        assertFalse(myPref().getBoolean(RUN_FLAG, true));
        assertTrue(services(false).contains(VAULT));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Screen on restarts AndVaultService and sets the run flag again.
        startUpdate(false);
        assertTrue(services(true).contains(VAULT));
        assertTrue(myPref().getBoolean(RUN_FLAG, false));
        // With the selection emptied, the app no longer sends the user home.
        myPref().edit().putString("selectedpackname", "").commit();
        startUpdate(true);
        assertNull(nextStarted());
    }

    // No screen_state: ignored; screen off goes home for this app, not for an unlocked one.
    @Test
    public void updateServiceIgnoresMissingStateAndUnlockedTopApp() {
        TestSupport.install("com.example.notes", "Notes", false);
        // Mail is selected but notes is in front, and notes is not selected.
        myPref().edit().putString("selectedpackname", "com.example.mail").putBoolean(RUN_FLAG, true).commit();
        onTop("com.example.notes");
        // Without screen_state, the service does not stop itself, keeps the run flag and starts no
        // service.
        assertFalse(shadowOf(startUpdate(null)).isStoppedBySelf());
        assertTrue(myPref().getBoolean(RUN_FLAG, false));
        assertTrue(services(true).isEmpty());
        // Screen off with an unselected app in front starts nothing.
        startUpdate(true);
        assertNull(nextStarted());
        // With the locker's own package in front, screen off does start the home screen.
        onTop(app().getPackageName());
        startUpdate(true);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    // Alarm00 starts what is not running (vault only with screen on); AlarmRelock too.
    @Test
    public void alarmsRestartVaultAndScreenService() {
        // With no services reported as running, Alarm00 starts both AndVaultService and
        // ScreenService.
        new Alarm00().onReceive(app(), new Intent());
        assertTrue(services(true).containsAll(Arrays.asList(VAULT, SCREEN)));
        // Once both report running, Alarm00 starts nothing, while AlarmRelock still starts
        // AndVaultService.
        running(AndVaultService.class, ScreenService.class);
        new Alarm00().onReceive(app(), new Intent());
        assertTrue(services(true).isEmpty());
        new AlarmRelock().onReceive(app(), new Intent());
        assertTrue(services(true).contains(VAULT));
        // With the screen off and nothing running, the two alarms together start only
        // ScreenService; neither starts the vault.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        running();
        new Alarm00().onReceive(app(), new Intent());
        new AlarmRelock().onReceive(app(), new Intent());
        assertEquals(Collections.singletonList(SCREEN), services(true));
    }

    // Protected Wi-Fi (PIN mode), then data (pattern mode): turned off, lock screen.
    @Test
    public void networkProtectionTurnsConnectionOffAndOpensLockScreen() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wi-Fi and data protection are both on; the first connection comes over Wi-Fi in PIN
        // mode, and the second over data in pattern mode.
        settings().edit().putBoolean("checkBoxWiFiprotection", true).putBoolean("checkBoxdataprotection", true).commit();
        connect(true, false);
        // The receiver switched Wi-Fi off and asks for the PIN with the Wi-Fi compare action.
        assertFalse(wifi.isWifiEnabled());
        assertLock(PasswordActivity.class, PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI, nextStarted());
        settings().edit().putString("listpreflock", "1").commit();
        connect(false, true);
        // Over data in pattern mode, the pattern screen opens with its data compare action.
        assertLock(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN_FOR_DATA, nextStarted());
    }

    // Already passed: nothing happens; no network clears passedinternet.
    @Test
    public void networkPassedDoesNothingAndNoNetworkClearsPassed() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        settings().edit().putBoolean("checkBoxWiFiprotection", true).commit();
        // With passedinternet already true, a protected Wi-Fi connection is left on and no screen
        // opens.
        myPref().edit().putBoolean("passedinternet", true).commit();
        connect(true, false);
        assertNull(nextStarted());
        assertTrue(wifi.isWifiEnabled());
        // Losing every connection resets passedinternet to false without opening anything.
        connect(false, false);
        assertFalse(myPref().getBoolean("passedinternet", true));
        assertNull(nextStarted());
        // A device without mobile data has no TYPE_MOBILE info; no network still clears the flag.
        myPref().edit().putBoolean("passedinternet", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new NetworkReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(myPref().getBoolean("passedinternet", true));
    }

    // A tap turns a stopped locker on, else opens the lock of settlmode2.
    @Test
    public void applockerQuickNotificationTurnsLockerOnOrOpensLock() {
        // settlockenabled9 false means the locker is stopped; a tap turns it on, starts
        // AndVaultService and reposts the notification as On, without opening a screen.
        myPref().edit().putBoolean("settlockenabled9", false).commit();
        Intent tap = new Intent(ApplockerQuickNotification.CUSTOM_INTENT);
        new ApplockerQuickNotification().onReceive(app(), tap);
        assertTrue(myPref().getBoolean("settlockenabled9", false));
        assertTrue(services(true).contains(VAULT));
        assertEquals("App Locker is On", notificationTitle());
        assertNull(nextStarted());
        // With the locker on and settlmode2 set to 1, the tap opens ApplockerPatternAct with its
        // compare action and the tap extra.
        myPref().edit().putInt("settlmode2", 1).commit();
        new ApplockerQuickNotification().onReceive(app(), tap);
        Intent lock = nextStarted();
        assertLock(ApplockerPatternAct.class, ApplockerPatternAct.ACTION_COMPARE_PATTERN, lock);
        assertTrue(lock.hasExtra(ApplockerQuickNotification.CUSTOM_INTENT));
    }

    // Screen on/off start UpdateService, only while settlockenabled9.
    @Test
    public void applockerScreenDetectStartsUpdateServiceWhileLockEnabled() {
        // Screen on starts UpdateService with screen_state false, and screen off with true.
        new ApplockerScreenDetect().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertFalse(update.getBooleanExtra("screen_state", true));
        new ApplockerScreenDetect().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("screen_state", false));
        // With settlockenabled9 false, the same screen-on event starts no service.
        myPref().edit().putBoolean("settlockenabled9", false).commit();
        new ApplockerScreenDetect().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(services(true).isEmpty());
    }

    // Protected Bluetooth is turned off and the lock of settlmode2 opens; the right PIN turns it on.
    @Test
    public void bluetoothProtectionTurnsBluetoothOffAndOpensLockScreen() {
        // Bluetooth protection is on with PIN 1234; switching Bluetooth on makes the receiver
        // switch it off again and open PasswordActivity with the Bluetooth compare action.
        myPref().edit().putBoolean("btprotect", true).putString("passww", "1234").commit();
        BluetoothAdapter adapter = bluetooth(true);
        assertFalse(adapter.isEnabled());
        Intent lock = nextStarted();
        assertLock(PasswordActivity.class, "com.teldedex.androidvaultfree.compare_password_bt", lock);
        // Typing the right PIN on that screen turns Bluetooth back on and sets passedbt.
        TestSupport.typeDigits(Robolectric.buildActivity(PasswordActivity.class, lock).setup().get(), "1234");
        assertTrue(adapter.isEnabled());
        assertTrue(myPref().getBoolean("passedbt", false));
        // passedbt is cleared so the next switch-on is checked again, this time with settlmode2 1,
        // which opens the pattern screen.
        myPref().edit().putBoolean("passedbt", false).commit();
        myPref().edit().putInt("settlmode2", 1).commit();
        bluetooth(true);
        assertLock(ApplockerPatternAct.class, "com.perseus.patternlocklib.LockPatternActivity.compare_pattern_bt",
                nextStarted());
    }

    // Bluetooth stays on without protection or once passed; Bluetooth off clears passedbt.
    @Test
    public void bluetoothUnprotectedOrPassedStaysOnAndOffClearsPassed() {
        // Without btprotect, switching Bluetooth on leaves it on; with protection on but passedbt
        // already set, it also stays on and no screen opens.
        assertTrue(bluetooth(true).isEnabled());
        myPref().edit().putBoolean("btprotect", true).putBoolean("passedbt", true).commit();
        assertTrue(bluetooth(true).isEnabled());
        assertNull(nextStarted());
        // Switching Bluetooth off clears passedbt and opens nothing.
        bluetooth(false);
        assertFalse(myPref().getBoolean("passedbt", true));
        assertNull(nextStarted());
    }

    // Boot starts the locker, ScreenService and the quick notification.
    @Test
    public void applockerBootStartsLockerScreenServiceAndNotification() {
        // With settquicknotif9 set, boot also posts the notification as On.
        myPref().edit().putBoolean("settquicknotif9", true).commit();
        new BroadCastReceiverLocker().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(services(true).containsAll(Arrays.asList(VAULT, SCREEN)));
        assertEquals("App Locker is On", notificationTitle());
    }

    // The locker switched off in Settings: a real boot broadcast starts no service.
    @Test
    public void bootWithLockerSwitchedOffStartsNothing() {
        settings().edit().putBoolean("checkBoxlockenabled", false).commit();
        // This is sent as a real broadcast and delivered by idling the looper, so every receiver
        // registered for boot gets it; with checkBoxlockenabled false, none of them may start a
        // service.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(services(true).isEmpty());
    }
}
