/*
 * Short-lived foreground service that posts the same ongoing notification as AndVaultService,
 * without any API-level branch. It then starts a thread that sleeps about 500 ms and stops the
 * service. A new start interrupts the previous thread before replacing it, and onDestroy removes
 * the notification. Nothing is monitored and no preferences are read.
 */
package com.teldedex.androidvaultfree;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DummyAndVaultService extends Service {

    private static final int NOTIFICATION_ID = 89;
    /**
     * Static and shared across instances, so destroyThread can reach the thread without a service
     * reference.
     */
    private static Thread mThread;
    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        DummyAndVaultService getService() {
            return DummyAndVaultService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        try {
            stopForeground(true);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    /**
     * Built with the compat builder on every API level; tapping it opens this app's details page
     * through ApplicationInfoIntent, and its priority is the minimum. If building throws, n stays
     * null and the flag line below throws to the caller, where onStartCommand catches it.
     */
    public Notification createDefaultNotification() {
        Notification n = null;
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
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        n.flags |= Notification.FLAG_NO_CLEAR;
        return n;
    }

    /**
     * Same logic as AndVaultService.ApplicationInfoIntent: the details-settings action with a
     * package URI from API 9, the settings app's InstalledAppDetails activity with the package as
     * an extra before that, and an empty Intent if building throws.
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
            // The notification is posted before the thread starts; a failure here is ignored and
            // the thread is still started.
            startForeground(NOTIFICATION_ID, createDefaultNotification());
        } catch (Exception ex) {

        }
        handleCommand();
        return START_STICKY; // run until explicitly stopped.
    }

    private void handleCommand() {
        startMonitorThread();
    }

    private void startMonitorThread() {
        // Interrupting the old thread only cuts its sleep short; its run still goes on to call
        // stopSelf.
        if (mThread != null)
            mThread.interrupt();
        mThread = new MonitorLogThread();
        mThread.start();
    }

    public static void destroyThread() {
        if (mThread != null)
            mThread.interrupt();
    }


    private class MonitorLogThread extends Thread {

        public MonitorLogThread() {


        }


        @Override
        public void run() {
            try {
                // Keeps the service in the foreground for about half a second; an interrupt ends
                // the wait early but does not skip stopSelf.
                Thread.sleep(500);

            } catch (Exception e) {
            }


            // stopSelf without a start id stops the service even if a newer start arrived during
            // the sleep.
            stopSelf();
        }
    }


}
