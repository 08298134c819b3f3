/*
 * Drives the PIN lock screen under Robolectric: each test opens PasswordActivity for a blocked
 * package, types digits through TestSupport, then checks toasts, the stored LOG, started
 * activities, the relock alarm and Wi-Fi state. setUp stores "1234" as the PIN, so that is the
 * right PIN in every test. Tests use the helpers in the order open, type or ok, then inspect.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @Before
    public void setUp() {
        TestSupport.myPref().edit().putString("passww", "1234").commit();
    }

    /**
     * Points the caller's intent at PasswordActivity and adds the blocked package extra, so a test
     * can set the action or extras first. setup() runs the activity through create, start and
     * resume before it is returned.
     */
    private static PasswordActivity open(Intent i) {
        i.setClass(TestSupport.app(), PasswordActivity.class);
        i.putExtra("blockedPackageName", "com.example.mail");
        return Robolectric.buildActivity(PasswordActivity.class, i).setup().get();
    }

    /**
     * Types the digits and then presses OK. Wrong PINs need this press, because typed digits on
     * their own do not finish the screen.
     */
    private static void ok(PasswordActivity a, String digits) {
        TestSupport.typeDigits(a, digits);
        a.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * Returns the next alarm held by the shadow AlarmManager. A null result means nothing was
     * scheduled, and the quick-notification test relies on that.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        AlarmManager am = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getNextScheduledAlarm();
    }

    // Right PIN (typed with a correction): Welcome toast, relock alarm, finish.
    @Test
    public void rightPinUnlocksAndSchedulesRelock() {
        // Stores a relock time before the screen opens, so the unlock has a delay to schedule.
        TestSupport.settings().edit().putString("listprefrelocktime", "30000").commit();
        PasswordActivity a = open(new Intent());
        // "1235" is wrong. Del removes the last digit, leaving "123", and the screen must still be
        // open. Typing "4" then makes "1234", which unlocks without pressing OK.
        TestSupport.typeDigits(a, "1235");
        a.findViewById(R.id.buttonDel).performClick();
        assertFalse(a.isFinishing());
        TestSupport.typeDigits(a, "4");
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The alarm's PendingIntent must carry an intent aimed at AlarmRelock.
        assertEquals(AlarmRelock.class.getName(), shadowOf(alarm().operation).getSavedIntent()
                .getComponent().getClassName());
    }

    // Two wrong OKs only warn; the third logs, toasts and goes home; no built-in master PIN unlocks.
    @Test
    public void thirdWrongPinLogsAndGoesHome() {
        TestSupport.install("com.example.mail", "Mail", false);
        PasswordActivity a = open(new Intent());
        // Three different wrong entries ("9", "98", "987") are each confirmed with OK. After the
        // first two, only the warning toast appears, no LOG key exists yet and nothing has been
        // started.
        ok(a, "9");
        ok(a, "98");
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.myPref().contains("LOG"));
        assertNull(TestSupport.nextStarted());
        ok(a, "987");
        assertEquals("Locker strongly locked. Event logged.", ShadowToast.getTextOfLatestToast());
        // The entry names the app by the label given to TestSupport.install, not by its package
        // name.
        assertTrue(TestSupport.myPref().getString("LOG", "").contains("Password unlock failed for Mail"));
        assertTrue(TestSupport.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());

        // A fresh screen rejects a long digit string with the normal warning and stays open.
        PasswordActivity b = open(new Intent());
        ok(b, "16891689168916891689");
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
    }

    // A LOG past 5000 characters is cut and starts at an entry's "|".
    @Test
    public void longLogIsTrimmedAtEntry() {
        // Builds an old LOG of at least 6000 characters in which every entry begins with "|", so
        // one more entry must go past the 5000-character limit.
        StringBuilder old = new StringBuilder();
        while (old.length() < 6000) {
            old.append("| old entry, padded to a fair length for the log ").append(old.length()).append("\n\n");
        }
        TestSupport.myPref().edit().putString("LOG", old.toString()).commit();
        PasswordActivity a = open(new Intent());
        ok(a, "9");
        ok(a, "9");
        ok(a, "9");
        String log = TestSupport.myPref().getString("LOG", "");
        // A shorter log shows it was cut. Starting with "| old entry" shows the cut landed at the
        // start of an entry, not inside one, and the new failure entry must survive the cut.
        assertTrue(log.length() < old.length());
        assertTrue(log.startsWith("| old entry"));
        assertTrue(log.contains("Password unlock failed"));
    }

    // The Wi-Fi action turns Wi-Fi back on only when pro.
    @Test
    public void wifiActionReenablesWifiWhenPro() {
        WifiManager wifi = (WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE);
        // The first pass runs without pro: the right PIN is typed, but Wi-Fi must stay off.
        wifi.setWifiEnabled(false);
        TestSupport.typeDigits(open(new Intent(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)), "1234");
        assertFalse(wifi.isWifiEnabled());
        TestSupport.setPro(true);
        TestSupport.typeDigits(open(new Intent(PasswordActivity.ACTION_COMPARE_PASSWORD_FOR_WIFI)), "1234");
        assertTrue(wifi.isWifiEnabled());
        assertTrue(TestSupport.myPref().getBoolean("passedinternet", false));
    }

    // The quick-notification extra turns the locker off; no Welcome toast or relock when both are off.
    @Test
    public void quickNotificationUnlockTurnsLockerOff() {
        // Turns the welcome toast off and the locker on, so the later false value shows that the
        // unlock itself cleared the locker flag.
        TestSupport.settings().edit().putBoolean("checkBoxshowWelcometoast", false)
                .putBoolean("checkBoxlockenabled", true).commit();
        PasswordActivity a = open(new Intent().putExtra(QuickNotifClass.CUSTOM_INTENT, QuickNotifClass.CUSTOM_INTENT));
        TestSupport.typeDigits(a, "1234");
        assertTrue(a.isFinishing());
        assertFalse(TestSupport.settings().getBoolean("checkBoxlockenabled", true));
        assertFalse(ShadowToast.showedToast("Welcome"));
        // No relock alarm may be scheduled on this path.
        assertNull(alarm());
    }
}
