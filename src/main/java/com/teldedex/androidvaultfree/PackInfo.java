package com.teldedex.androidvaultfree;

import android.graphics.drawable.Drawable;

/**
 * One installed app as listed in the locker: its label, package, "System App" or "3rd Party App",
 * and its icon (null when it could not be loaded).
 */
public class PackInfo {
    private final String appName;
    private final String packageName;
    private final String isSys;
    private final Drawable appIcon;

    public PackInfo(String appName, String packageName, String isSys, Drawable appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.isSys = isSys;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIsSyspack() {
        return isSys;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
