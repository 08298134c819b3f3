package com.teldedex.androidvaultfree;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver: while it is active, task killers cannot stop the locker and the app
 * cannot be uninstalled until it is removed.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
