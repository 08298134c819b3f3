/*
 * Foreground service that watches the foreground task and opens a lock screen when a protected app
 * comes to the top. Each start reloads the chosen package list from the "MyPref" file into
 * selpackNameList through getPrefs, replaces any running MonitorLogThread with a new one and posts
 * the ongoing notification. The thread polls about every 500 ms while the screen is on and the
 * stored RUN_FLAG is true. It asks getRunningForegroundPackname for a package to lock and launches
 * the password, pattern or fake-crash screen chosen by the lock preference. Most state is static,
 * so it is shared through getPrefs, setPrefstrings and destroyThread.
 */
package com.teldedex.androidvaultfree;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AndVaultService extends Service {

    /**
     * DummyAndVaultService uses the same value, so both post their foreground notification under
     * one id.
     */
    private static final int NOTIFICATION_ID = 89;
    private static SharedPreferences prefs;
    /**
     * Set in onCreate and on each start, and cleared in onDestroy; getPrefs and the monitor thread
     * take their application context from it.
     */
    private static Context instance;
    /**
     * Static, so one monitor thread is tracked across service instances; each new start interrupts
     * the previous thread before replacing it.
     */
    private static Thread mThread;
    public static final String SELPACK_NAME = "selectedpackname";
    public static final String SELAPP_NAME = "selectedapp";
    public static final String HASTURNON = "hastoturnon";
    /**
     * Selected package names joined with constdelimiter, as stored under SELPACK_NAME; getPrefs
     * splits it into selpackNameList.
     */
    private static String prefstrings;
    /**
     * A synchronized wrapper, because the monitor thread reads this list while getPrefs, run on
     * the starting thread, can clear and refill it.
     */
    private static List<String> selpackNameList = Collections.synchronizedList(new ArrayList<String>());
    public static List<String> selLaunchLinesList = new ArrayList<String>();
    public static List<CustomMap> selLaunchLinesCustomMap = new ArrayList<CustomMap>();
    static boolean isSelRelaunchLine = false;
    private final IBinder binder = new MyBinder();
    private static String prefName = "MyPref";
    HUDView mView;
    boolean shown = false;
    boolean uninstallCheckForhoney = true;
    boolean installCheckForhoney = true;
    String selCurrentLaunchPackage = "com.teldedex.androidvaultfree";
    CharSequence csappunHoneyPlusInstall = "com.android.packageinstaller.PackageInstallerActivity";
    CharSequence csappunHoneyPlusUninstall = "com.android.packageinstaller.UninstallerActivity";
    /**
     * Separator between package names in prefstrings; split treats it as a regex, and & has no
     * special meaning there.
     */
    static String constdelimiter = "&&&&";

    /**
     * Together with prevPack, this stops a protected app from being reported on every poll: once a
     * lock is requested, showIt stays false until getRunningForegroundPackname sees some other,
     * unprotected package on top.
     */
    static boolean showIt = true;
    /**
     * Last package reported for locking; while a package containing it is on top, showIt is not
     * set back to true.
     */
    static String prevPack = "###7777$$$##";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        AndVaultService getService() {
            return AndVaultService.this;
        }
    }

    @Override
    public void onCreate() {
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Interrupting the monitor makes its sleep throw, so its run returns instead of polling
        // after the service is gone.
        if (mThread != null)
            mThread.interrupt();
        instance = null;
        try {
            stopForeground(true);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Repeats the reload and thread restart done in onStartCommand, without posting the foreground
     * notification.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            prefstrings = prefs.getString(SELPACK_NAME, "");
            instance = this;
            getPrefs();
            handleCommand(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the ongoing notification for startForeground. On API 17 and below it is a bare
     * Notification with icon 0, and on 14-16 it gets an empty content intent. Newer builds use the
     * compat builder, whose tap opens this app's settings details page. Its priority is
     * the minimum.
     */
    public Notification createDefaultNotification() {
        Notification n = null;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            try {
                n = new Notification(0, null, System.currentTimeMillis());
                // set the latest event information and flags
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(),
                            0, new Intent(), 0);
                    n.contentIntent = contentIntent;
                }

            } catch (Exception e1) {
            }
        }
        else {
            try {
                android.support.v4.app.NotificationCompat.Builder mBuilder =
                        new android.support.v4.app.NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentText("Application-Locker is protecting your apps")
                                .setContentTitle("Application-Locker running");
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                mBuilder.setLargeIcon(b);
                android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
                bigTextStyle.bigText("Disable this notification?\nPress here, and uncheck \"Show notifications\" in Application-Locker Free App info page");
                mBuilder.setStyle(bigTextStyle);

                Intent intent = ApplicationInfoIntent("com.teldedex.androidvaultfree");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                        0);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MIN);
                n = mBuilder.build();
            } catch (Exception e) {

            }
        }
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        n.flags |= Notification.FLAG_NO_CLEAR;
        return n;
    }

    /**
     * Builds an intent that opens the system app-details page for packageName. From API 9 it uses
     * the APPLICATION_DETAILS_SETTINGS action with a package URI. On older releases it targets the
     * settings app's InstalledAppDetails activity directly and passes the package under "pkg" on
     * API 8, or under the longer extra name otherwise. If building throws, an empty Intent is
     * returned instead.
     */
    public static Intent ApplicationInfoIntent(String packageName) {
        Intent intent = null;
        try {
            intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", packageName, null);
                intent.setData(uri);
            } else { // below 2.3
                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, packageName);
            }
        } catch (Exception ex) {
            intent = new Intent();
        }

        return intent;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start rereads the stored package string, so a list saved elsewhere takes
            // effect. instance is set before getPrefs because getPrefs reads the preferences
            // through it.
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            prefstrings = prefs.getString(SELPACK_NAME, "");
            instance = this;
            getPrefs();
            handleCommand(intent);
        } catch (Exception ex) {

        }
        // Kept apart from the block above so the notification is still posted when reloading or
        // starting the thread throws.
        try {
            startForeground(NOTIFICATION_ID, createDefaultNotification());
        } catch (Exception e) {

        }

        return START_STICKY; // run until explicitly stopped.
    }

    private void handleCommand(Intent intent) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        startMonitorThread(am);
    }

    /**
     * Interrupting the old thread ends its sleep and its run returns. The new thread's constructor
     * reloads the list when it is empty.
     */
    private void startMonitorThread(ActivityManager am) {
        if (mThread != null)
            mThread.interrupt();
        mThread = new MonitorLogThread();
        mThread.start();
    }

    static public String getPrefstrings() {
        return prefstrings;
    }

    public static void setPrefstrings(String prefstrings) {
        // Changes only the in-memory string; nothing is saved, and selpackNameList changes only at
        // the next getPrefs call.
        AndVaultService.prefstrings = prefstrings;
    }

    /**
     * Rebuilds selpackNameList from prefstrings. An empty prefstrings empties the list.
     * When Settings protection is on, com.android.settings is appended. This needs instance to be
     * set, and the list is already refilled before instance is used.
     */
    public static void getPrefs() {
        try {

            if (prefstrings.length() > 0) {
                // Example: "a.b&&&&c.d" gives ["a.b", "c.d"]. A string made only of delimiters
                // splits to an empty array, and the list is then left as it was.
                List<String> tmpList = Arrays.asList(prefstrings.split(constdelimiter));
                if (!tmpList.isEmpty()) {
                    selpackNameList.clear();
                    for (int k = 0; k < tmpList.size(); k++) {
                        selpackNameList.add(tmpList.get(k));
                    }
                    SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext());
                    boolean setprot = prefsp1.getBoolean("checkBoxSettingsprotection", false);
                    if (setprot) {
                        selpackNameList.add("com.android.settings");
                    }

                }
            } else {
                selpackNameList.clear();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stops the current monitor loop without stopping the service. An interrupt that arrives
     * outside the sleep is still seen, because the next sleep throws at once.
     */
    public static void destroyThread() {
        if (mThread != null)
            mThread.interrupt();
    }


    /**
     * A ViewGroup with an empty onLayout, so it places no children.
     */
    class HUDView extends ViewGroup {
        public HUDView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

        }

    }

    /**
     * Pairs a string with a package name; selLaunchLinesCustomMap holds values of this type.
     */
    public class CustomMap {
        public String cacheStr;
        public String packageName;

        public CustomMap(String cacheS, String packageName) {
            this.cacheStr = cacheS;
            this.packageName = packageName;
        }
    }

    public class MonitorLogThread extends Thread {

        /**
         * Runs on the creating thread, before start. If the package list is empty it is reloaded
         * from MyPref, so a new thread begins with the stored packages.
         */
        public MonitorLogThread() {

            try {
                if (selpackNameList.isEmpty()) {
                    prefs = getSharedPreferences(prefName, MODE_PRIVATE);
                    prefstrings = prefs.getString(SELPACK_NAME, "");
                    getPrefs();
                }
            } catch (Exception e) {

            }
        }


        @Override
        public void run() {
            try {
                SharedPreferences prefsp1 = PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext());
                boolean lockEnabled = prefsp1.getBoolean("checkBoxlockenabled", true);
                if (lockEnabled) {
                    // The lock type and both install preferences are read once per thread start,
                    // so a changed setting applies from the next restart of the monitor.
                    String lock = prefsp1.getString("listpreflock", "0");
                    boolean installprot = prefsp1.getBoolean("checkBoxInstallprotection", false);
                    // Replacing the installer and uninstaller class names stops the comparisons in
                    // getRunningForegroundPackname from matching those activities. They are set
                    // back when the protection is on at the next thread start.
                    if (!installprot) {
                        csappunHoneyPlusInstall = "***$$$######";
                    } else {
                        csappunHoneyPlusInstall = "com.android.packageinstaller.PackageInstallerActivity";
                    }
                    boolean uninprot = prefsp1.getBoolean("checkBoxuninstallprotection", false);
                    if (!uninprot) {
                        csappunHoneyPlusUninstall = "***$$$######";
                    } else {
                        csappunHoneyPlusUninstall = "com.android.packageinstaller.UninstallerActivity";
                    }
                    prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                    boolean run_flag = true;
                    PowerManager powermanager = (PowerManager) instance.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    // The loop ends when the screen turns off or RUN_FLAG is false. The flag is
                    // read before the sleep, so one more check runs after it is cleared. An
                    // interrupt (a restart or onDestroy) ends this thread at once.
                    while (run_flag && powermanager.isScreenOn()) {
                        run_flag = prefs.getBoolean(VaultUtil.RUN_FLAG, true);
                        try {
                            // Sets the polling rate to about one foreground check every 500 ms.
                            Thread.sleep(500);

                        } catch (Exception e) {
                            return;
                        }

                        // null means there is nothing to lock on this poll: the top app is not
                        // protected, or a lock was already requested for it.
                        String topApp = getRunningForegroundPackname();
                        if (topApp != null) {
                            // listpreflock "0" (the default) opens PasswordActivity, "1" the
                            // pattern screen and "2" FCrash; any other value launches nothing.
                            // Each screen receives the blocked package name under its own extra
                            // key.
                            if (lock.equals("0")) {
                                try {
                                    Intent dialogIntent = new Intent(getBaseContext(), PasswordActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from
                                    // a context that is not an activity, such as this service.
                                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle extras = new Bundle();
                                    extras.putString("blockedPackageName", topApp);
                                    dialogIntent.putExtras(extras);
                                    getApplication().startActivity(dialogIntent);
                                } catch (Exception e) {

                                }
                            } else if (lock.equals("1")) {

                                try {
                                    // The pattern library settings are written before every
                                    // launch: auto-save on and LPEncrypter as the encrypter.
                                    // Stealth mode is only ever turned on here, when the
                                    // show-pattern preference is off, never turned off.
                                    SecurityPrefs.setAutoSavePattern(instance.getApplicationContext(), true);
                                    SecurityPrefs.setEncrypterClass(instance.getApplicationContext(), LPEncrypter.class);
                                    boolean showPatt = prefsp1.getBoolean("checkBoxshowpattern", true);
                                    if (!showPatt) {
                                        DisplayPrefs.setStealthMode(instance.getApplicationContext(), true);
                                    }
                                    Intent intentActivity = new Intent("com.teldedex.patternlocklib.LockPatternActivity.compare_pattern", null, instance.getApplicationContext(), PatternActivity.class);
                                    intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentActivity.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", topApp);
                                    instance.getApplicationContext().startActivity(intentActivity);

                                } catch (Exception e) {

                                }
                            } else if (lock.equals("2")) {// fake crash
                                try {
                                    Intent dialogIntent = new Intent("com.teldedex.androidvaultfree.fake.show", null, instance.getApplicationContext(), FCrash.class);
                                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle extras = new Bundle();
                                    extras.putString("blockedPackageName", topApp);
                                    dialogIntent.putExtras(extras);
                                    getApplication().startActivity(dialogIntent);
                                } catch (Exception e) {

                                }
                            }
                        }

                    }
                    // Reached when the screen turns off or RUN_FLAG is cleared. stopSelf without a
                    // start id stops the service even if a newer start arrived, and onDestroy then
                    // clears instance and the notification.
                    stopSelf();
                }
            } catch (Exception ex) {

            }
        }
    }

    // Returns the package that has to be locked now, or null
    private String getRunningForegroundPackname() {
        String str = null;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the most recent task is read; its top and base activities decide what is
            // reported.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
            PackageManager pm = getBaseContext().getPackageManager();
            PackageInfo foregroundAppPackageInfo = null;
            try {
                // A failed lookup leaves foregroundAppPackageInfo null. The next dereference then
                // throws into the outer catch, and the method returns null.
                foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String c = foregroundTaskInfo.topActivity.getClassName();
            if (foregroundAppPackageInfo.packageName != null) {
                if (selpackNameList.contains(foregroundAppPackageInfo.packageName)) {
                    // A protected app is reported only when its top activity is the task's root
                    // activity, except for one package compared by name, which is reported from
                    // any activity. Example: selpackNameList holds P, P's root activity is on top
                    // and showIt is true. Then P is returned, showIt becomes false and prevPack
                    // becomes P, so later polls return null while P stays on top.
                    if (foregroundTaskInfo.topActivity.equals(foregroundTaskInfo.baseActivity) || foregroundAppPackageInfo.packageName.equals("com.whatsapp")) {
                        if (showIt) {
                            showIt = false;
                            str = foregroundAppPackageInfo.packageName;
                            prevPack = str;
                        }

                    }
                } else {
                    // For an unprotected package, a top activity matching the install or uninstall
                    // class is reported as the package installer. Otherwise showIt is re-armed
                    // only when the top package lies outside this app's own package prefix and
                    // does not contain prevPack. So this app's own lock screen on top does not
                    // re-arm it.
                    if (((c.equals(csappunHoneyPlusUninstall)) || (c.equals(csappunHoneyPlusInstall))) && showIt) {
                        showIt = false;
                        str = "com.android.packageinstaller";
                        prevPack = str;

                    } else if (!(foregroundAppPackageInfo.packageName.contains("com.teldedex.")) && !(foregroundAppPackageInfo.packageName.contains(prevPack)) && !(selpackNameList.contains(foregroundAppPackageInfo.packageName))) {
                        showIt = true;
                    }
                }
            }

        } catch (Exception ex) {

        }
        return str;
    }
}
