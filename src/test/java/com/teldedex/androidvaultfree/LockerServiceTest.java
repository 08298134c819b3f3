/*
 * Tests the AndVaultService monitor thread and DummyAndVaultService. The monitor runs on its own
 * thread, checks the faked foreground task and starts lock screens. Tests therefore fake the top
 * task, start the service through startLocker, and poll with awaitStarted. setUp resets the static
 * showIt and prevPack fields, which outlive a single test. After each test, stopMonitor reports
 * the screen off, calls destroyThread and joins the thread, which it reads through reflection.
 */
package com.teldedex.androidvaultfree;

import static com.teldedex.androidvaultfree.TestSupport.app;
import static com.teldedex.androidvaultfree.TestSupport.install;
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AndVaultService monitor and DummyAndVaultService. */
@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    @Before
    public void setUp() {
        // The static fields keep their values between tests, so both are reset before each one.
        AndVaultService.showIt = true;
        AndVaultService.prevPack = "###7777$$$##";
        install("com.example.mail", "Mail", false);
        install("com.example.notes", "Notes", false);
    }

    @After
    public void stopMonitor() throws Exception {
        // The screen is reported off and destroyThread is called, then the thread is joined for up
        // to 2 s so it does not keep starting activities during the next test.
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        AndVaultService.destroyThread();
        Thread t = monitor();
        if (t != null) {
            t.join(2000);
        }
    }

    /**
     * Reads the private static mThread through reflection; the result is null when no thread is
     * stored.
     */
    private static Thread monitor() throws Exception {
        Field f = AndVaultService.class.getDeclaredField("mThread");
        f.setAccessible(true);
        return (Thread) f.get(null);
    }

    /**
     * Fakes one task of pkg whose top and base activities can differ, for example top .Compose
     * over base .Main, to put a non-root activity in front.
     */
    private static void onTop(String pkg, String top, String base) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + top);
        task.baseActivity = new ComponentName(pkg, pkg + base);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Stores the selected packages (several are joined by &&&&, as in the first test) and the lock
     * mode, then creates and starts a new service instance.
     */
    private static void startLocker(String selected, String mode) {
        myPref().edit().putString("selectedpackname", selected).commit();
        settings().edit().putString("listpreflock", mode).commit();
        Robolectric.buildService(AndVaultService.class).create().startCommand(0, 1);
    }

    /** The next started activity, waiting up to polls x 50 ms for the monitor thread. */
    private static Intent awaitStarted(int polls) throws InterruptedException {
        // Each round sleeps 50 ms so the background thread can run, idles the main looper so
        // posted work runs, then checks for a started activity; 60 polls wait up to about 3 s and
        // 12 polls about 0.6 s.
        for (int i = 0; i < polls; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = nextStarted();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    private static void assertLock(Class<?> screen, String blocked, Intent lock) {
        assertEquals(screen.getName(), lock.getComponent().getClassName());
        assertEquals(blocked, lock.getStringExtra("blockedPackageName"));
    }

    // A selected app at its root activity opens the pattern lock, once while it stays on top.
    @Test
    public void selectedAppOnTopOpensPatternLockOncePerArrival() throws Exception {
        onTop("com.example.notes", ".Main", ".Main");
        startLocker("com.example.mail&&&&com.example.notes", "1");
        // Notes, the second selected package, is on top at its root activity.
        Intent lock = awaitStarted(60);
        assertEquals(PatternActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(PatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals("com.example.notes",
                lock.getStringExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename"));
        // While notes stays on top, no second lock is started within 0.6 s.
        assertNull(awaitStarted(12));
    }

    // Mode 0: no lock while a non-root activity of the selected app is on top; its root opens PasswordActivity.
    @Test
    public void passwordModeLocksOnlyAtRootActivity() throws Exception {
        onTop("com.example.mail", ".Compose", ".Main");
        startLocker("com.example.mail", "0");
        // With .Compose on top over .Main nothing is locked; switching the top to .Main opens the
        // PIN screen for mail.
        assertNull(awaitStarted(12));
        onTop("com.example.mail", ".Main", ".Main");
        assertLock(PasswordActivity.class, "com.example.mail", awaitStarted(60));
    }

    // A restart with the selection emptied ends the old monitor thread and locks the app no more.
    @Test
    public void restartWithEmptySelectionEndsOldThreadAndLocksNothing() throws Exception {
        onTop("com.example.mail", ".Main", ".Main");
        startLocker("com.example.mail", "0");
        assertLock(PasswordActivity.class, "com.example.mail", awaitStarted(60));
        Thread first = monitor();
        AndVaultService.showIt = true;
        // The restart with an empty selection must end the first monitor thread within 2 s.
        startLocker("", "0");
        first.join(2000);
        assertFalse(first.isAlive());
        assertNull(awaitStarted(12));
    }

    // Installer and settings protection (fake crash mode); another app in front allows the next lock.
    @Test
    public void installerAndSettingsProtectionShowFakeCrashAgainAfterAnotherApp() throws Exception {
        install("com.android.packageinstaller", "Installer", true);
        install("com.android.settings", "Settings", true);
        // The installer and settings protections are on; in mode 2, the installer in front opens
        // FCrash with the fake-show action.
        settings().edit().putBoolean("checkBoxInstallprotection", true)
                .putBoolean("checkBoxSettingsprotection", true).commit();
        onTop("com.android.packageinstaller", ".PackageInstallerActivity", ".Main");
        startLocker("com.example.mail", "2");
        Intent lock = awaitStarted(60);
        assertLock(FCrash.class, "com.android.packageinstaller", lock);
        assertEquals("com.teldedex.androidvaultfree.fake.show", lock.getAction());
        onTop("com.example.notes", ".Main", ".Main");
        // Waits up to 3 s for the monitor to set showIt again after notes came to the front,
        // before the settings app is put on top.
        for (int i = 0; i < 60 && !AndVaultService.showIt; i++) {
            Thread.sleep(50);
        }
        onTop("com.android.settings", ".Settings", ".Settings");
        assertLock(FCrash.class, "com.android.settings", awaitStarted(60));
    }

    // Foreground notification 89 at once, stopSelf about half a second later.
    @Test
    public void dummyServiceShowsNotificationThenStopsItself() throws Exception {
        DummyAndVaultService service =
                Robolectric.buildService(DummyAndVaultService.class).create().startCommand(0, 1).get();
        // The foreground notification with id 89 is present right after the start, while stopSelf
        // comes later and is polled for up to 3 s.
        assertEquals(89, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Application-Locker running", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(shadowOf(service).isStoppedBySelf());
        for (int i = 0; i < 60 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
