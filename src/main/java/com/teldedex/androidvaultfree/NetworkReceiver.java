/*
 * Responds to connectivity broadcasts by putting network use behind the app's lock screen. When
 * neither mobile nor Wi-Fi is connected or connecting, it clears a pass flag in a private
 * preferences file. When a network is up, the lock is enabled and that flag is false, it switches
 * off the active transport if that transport's protection checkbox is on. It then opens the
 * password or pattern screen named by the lock-type preference. This receiver only ever writes
 * false to the flag, so each new connection keeps starting the lock until the flag is set true.
 */
package com.teldedex.androidvaultfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teldedex.patternlocklib.prefs.DisplayPrefs;
import com.teldedex.patternlocklib.prefs.SecurityPrefs;

public class NetworkReceiver extends BroadcastReceiver {

    // the string we will be saving in shared prefs !!
    public static final String PASSED_INTERNET = "passedinternet";

    /**
     * Reassigned at the start of every broadcast, so it carries nothing from one call to the next.
     */
    private Context appContext;
    /**
     * Reopened on each broadcast; it points to the same private file in both branches, so the
     * reset and the check see one flag.
     */
    private SharedPreferences prefs;
    // this is the name of our shared prefs we will be saving everything in.
    private String prefName = "MyPref";

    /**
     * Receivers declared in the manifest are created by the system through a public no-argument
     * constructor, so this must stay.
     */
    public NetworkReceiver() {
    }

    /**
     * Reads the default preferences for the user's settings and the private file for the pass
     * flag, then takes either the reset path or the lock path. Each lock path returns right after
     * starting its screen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The empty catch at the end wraps the whole handler, so any exception ends the broadcast
        // quietly instead of stopping the process.
        try {
        appContext = context;
        SharedPreferences menuPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The flag is reset only when neither mobile nor Wi-Fi is connected or connecting. A type
        // the device lacks has no info.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // For example, mobile DISCONNECTED and Wi-Fi CONNECTING still count as available below, so
        // the flag is not reset while a link is coming up.
        NetworkInfo.State mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.State wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : NetworkInfo.State.DISCONNECTED;
        // get Internet status
        if (mobile != NetworkInfo.State.CONNECTED
                && wifi != NetworkInfo.State.CONNECTED
                && mobile != NetworkInfo.State.CONNECTING
                && wifi != NetworkInfo.State.CONNECTING) {
            // network not available, reset passedinternet to default false.

            prefs = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
            // commit() writes synchronously, so the cleared flag is on disk before onReceive
            // returns and the next connection will start the lock again.
            prefs.edit().putBoolean(PASSED_INTERNET, false).commit();


        } else // network is available
        {
            // Check if app is even active. if not return
            if (menuPrefs.getBoolean("checkBoxlockenabled", true) == false) {
                // The checkbox defaults to true, so a user who never saved this setting is treated
                // as having the lock enabled.
                return;

            }
            // The file name must match the one used in the reset branch, or the flag cleared there
            // would never be seen here.
            prefs = appContext.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            // check if we already passed internet, if we didn't, then we enter here

            if (prefs.getBoolean(PASSED_INTERNET, false) == false) {
                // We have a connection!

                NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

                // The active network can be null even when a state above was CONNECTING; in that
                // case nothing is done and the flag stays false.
                if (networkInfo != null) { // connected to the internet

                    // get lock type we are using
                    String lockType = menuPrefs.getString("listpreflock", "0");

                    // Only the active network's type picks the protection. With Wi-Fi active and
                    // only data protection checked, nothing happens, and any type other than Wi-Fi
                    // or mobile skips both branches.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // The default is false, so Wi-Fi protection is off until the user checks
                        // it.
                        if (menuPrefs.getBoolean("checkBoxWiFiprotection",false) == true) {
                            // wifi connected, close wifi  on the device
                            // Close wifi connection

                            VaultUtil.setWifiEnable(appContext, false);


                            // The list preference defaults to "0", the password screen. A value
                            // other than "0", "1" or "2" leaves Wi-Fi disabled with no lock screen
                            // shown.
                            if (lockType.equals("0")) {
                                // if we have a password lock
                                try {
                                    Log.d("debug Andvault", "starting prot lock" );


                                    // The action string is the Wi-Fi variant; the data branch
                                    // sends a different action to the same activity.
                                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
                                    // context is not an activity.
                                    Intent compintent = new Intent(
                                            "com.teldedex.androidvaultfree.compare_password_wifi",
                                            null,
                                            appContext.getApplicationContext(),
                                            PasswordActivity.class);
                                    compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.getApplicationContext().startActivity(
                                            compintent);

                                } catch (Exception exception) {



                                }
                                // Returning here skips the remaining lock-type checks.
                                return;
                            }
                            if (lockType.equals("1")) {
                                // if we have a pattern lock type
                                try {
                                    // The pattern library settings are written before the intent
                                    // is sent, so the pattern screen reads them when it starts.
                                    // Stealth mode is only ever turned on in this file, never back
                                    // off.
                                    SecurityPrefs.setAutoSavePattern(appContext.getApplicationContext(), true);
                                    SecurityPrefs.setEncrypterClass(appContext.getApplicationContext(), LPEncrypter.class);
                                    // check hiding the pattern option
                                    if(menuPrefs.getBoolean("checkBoxshowpattern", true) == false) {
                                        // hide the pattern
                                        DisplayPrefs.setStealthMode(appContext.getApplicationContext(), true);

                                    }



                                    Intent compintent = new Intent(
                                            "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern_wifi",
                                            null,
                                            appContext.getApplicationContext(),
                                            PatternActivity.class);

                                    // Passes the package name the pattern is stored under to the
                                    // pattern screen.
                                    compintent.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree"); // the pattern is locked by our package.

                                    compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.getApplicationContext().startActivity(
                                            compintent);

                                } catch (Exception exception) {


                                }

                                return;
                            }
                            if (lockType.equals("2")) {
                                // if we have a pin lock type
                                try {
                                    Log.d("debug Andvault", "starting prot lock" );


                                    // A PIN lock reuses the password screen and the same Wi-Fi
                                    // action, so nothing in this intent tells it apart from type
                                    // "0".
                                    Intent compintent = new Intent(
                                            "com.teldedex.androidvaultfree.compare_password_wifi",
                                            null,
                                            appContext.getApplicationContext(),
                                            PasswordActivity.class);
                                    compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    appContext.getApplicationContext().startActivity(
                                            compintent);

                                } catch (Exception exception) {


                                }

                                return;
                            }
                        }
                    }
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (menuPrefs.getBoolean("checkBoxdataprotection", false) == true) {

                            // GINGERBREAD is API 9, so API 10 (2.3.3) and above use the first
                            // helper, while API 9 and below use the second.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                                // close data connection 2.3.3 and above
                                VaultUtil.setMobileDataEnabledGingerplus(appContext, false);

                            }

                            else {
                                // close data connection 2.3.3-
                                VaultUtil.switchMobileDataEnabledGingerLess(appContext, false);

                            }



                            // Unlike the Wi-Fi branch, these launches have no inner try, so a
                            // failure here goes straight to the outer catch.
                            if (lockType.equals("0")) {
                                // if we have a password lock

                                    Log.d("debug Andvault", "starting prot lock" );


                                    Intent compintent = new Intent(
                                            "com.teldedex.androidvaultfree.compare_password_data",
                                            null,
                                            appContext.getApplicationContext(),
                                            PasswordActivity.class);


                                    compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.getApplicationContext()
                                            .startActivity(compintent);




                                return;
                            }
                            if (lockType.equals("1")) {
                                // if we have a pattern lock type
                                SecurityPrefs.setAutoSavePattern(appContext.getApplicationContext(), true);
                                SecurityPrefs.setEncrypterClass(appContext.getApplicationContext(), LPEncrypter.class);
                                // check hiding the pattern option
                                if(menuPrefs.getBoolean("checkBoxshowpattern", true) == false) {
                                    // hide the pattern
                                    DisplayPrefs.setStealthMode(appContext.getApplicationContext(), true);

                                }



                                // This is the data variant of the pattern action; the extras and
                                // flags match the Wi-Fi branch.
                                Intent compintent = new Intent(
                                        "com.teldedex.patternlocklib.LockPatternActivity.compare_pattern_data",
                                        null,
                                        appContext.getApplicationContext(),
                                        PatternActivity.class);

                                compintent.putExtra("com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename", "com.teldedex.androidvaultfree"); // the pattern is locked by our package.

                                compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                appContext.getApplicationContext().startActivity(
                                        compintent);

                                return;
                            }
                            if (lockType.equals("2")) {
                                // if we have a pin lock





                                    Log.d("debug Andvault", "starting prot lock" );


                                    // As in the Wi-Fi branch, a PIN lock sends the same password
                                    // action as type "0".
                                    Intent compintent = new Intent(
                                            "com.teldedex.androidvaultfree.compare_password_data",
                                            null,
                                            appContext.getApplicationContext(),
                                            PasswordActivity.class);
                                    compintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    appContext.getApplicationContext().startActivity(
                                            compintent);

                                     return;
                            }
                        }
                    }

                }
            }

        }
    }catch(Exception e){}
    }

}
