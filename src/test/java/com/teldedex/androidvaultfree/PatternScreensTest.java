/*
 * Tests the two pattern screens, PatternActivity and ApplockerPatternAct, which each start a
 * pattern library screen for result and act on its answer. Each test opens a screen, fetches that
 * library screen with lib, clicks its cells by tag with draw, and hands the result back with feed.
 * The started field carries the request intent from lib to feed, so lib must run before feed.
 * Checks cover the encrypted pattern in the "patternlocklib" preferences, the lock mode setting,
 * the LOG, toasts, the relock alarm, Wi-Fi state and which activity was started last.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {
    /**
     * Create actions start the library screen only when this extra holds KEY_VALUE; without it,
     * nothing is started for result.
     */
    private static final String KEY = "com.teldedex.androidvaultfree.valid_ita_tor_key";
    private static final String KEY_VALUE = "com.teldedex.androidvaultfree.valid_ita_tor_va_l";
    /**
     * Four cells drawn in this order, clicked as cell0, cell1, cell2 and cell5.
     */
    private static final String CELLS = "0125";

    /**
     * Set by lib and read by feed, so the result goes back under the same request intent the
     * screen used.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // Clears this static before every test, so each one starts from the same static state.
        AndVaultMain.fa = null;
    }

    private static <T extends Activity> T open(Class<T> cls, String action, boolean key) {
        // The action decides create or compare. setup() runs the full lifecycle, and during it the
        // screen may already have started the library activity.
        Intent intent = new Intent(TestSupport.app(), cls).setAction(action);
        if (key) {
            intent.putExtra(KEY, KEY_VALUE);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the library screen the app started for result. */
    @SuppressWarnings("unchecked")
    private Activity lib(Activity screen) throws Exception {
        // Takes the pending for-result start from the screen. The class is loaded by name because
        // the library activity is known here only through the intent.
        started = shadowOf(screen).getNextStartedActivityForResult();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                started.intent.getComponent().getClassName());
        // The library screen is built with the very intent it was started with, so extras such as
        // the theme reach it.
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    private static void draw(Activity lib, String cells) {
        for (char c : cells.toCharArray()) {
            // Cells are found by tag: each character c clicks "cell" + c, and "done" ends the
            // drawing.
            lib.getWindow().getDecorView().findViewWithTag("cell" + c).performClick();
        }
        lib.getWindow().getDecorView().findViewWithTag("done").performClick();
    }

    private void feed(Activity screen, Activity lib) {
        // Delivers the library's result code to the screen's result handler with null data,
        // matched to the recorded request intent.
        shadowOf(screen).receiveResult(started.intent, shadowOf(lib).getResultCode(), null);
    }

    private static String storedPattern() {
        // Returns null when no pattern has been saved.
        return TestSupport.app().getSharedPreferences("patternlocklib", 0).getString("pattern", null);
    }

    private static void storePattern(String cells) {
        // Saves the pattern already encrypted, in the form the create test shows the app stores,
        // so the compare screens can match it.
        TestSupport.app().getSharedPreferences("patternlocklib", 0).edit()
                .putString("pattern", new LPEncrypter().encrypt(TestSupport.app(), cells)).commit();
    }

    /** The last activity started so far (earlier ones are dropped). */
    private static Intent lastStarted() {
        // Each call empties the started-activity queue. Callers use it both to discard earlier
        // starts and to read the newest one; it returns null when nothing was started.
        Intent last = null;
        for (Intent i = TestSupport.nextStarted(); i != null; i = TestSupport.nextStarted()) {
            last = i;
        }
        return last;
    }

    private static boolean isHome(Intent intent) {
        // Null-safe, so an empty queue counts as not going home.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    // Create: drawn twice, stored encrypted, mode "1".
    @Test
    public void patternActivityCreateStoresEncryptedPatternAndSetsMode() throws Exception {
        PatternActivity screen = open(PatternActivity.class, PatternActivity.ACTION_CREATE_PATTERN, true);
        Activity lib = lib(screen);
        // Drawing the same cells twice confirms the new pattern. The library answers RESULT_OK and
        // stores text that differs from the plain cells.
        draw(lib, CELLS);
        draw(lib, CELLS);
        assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
        assertNotNull(storedPattern());
        assertNotEquals(CELLS, storedPattern());
        // The mode "1" is written only after the screen receives the result.
        feed(screen, lib);
        assertEquals("1", TestSupport.settings().getString("listpreflock", null));
        assertTrue(screen.isFinishing());
    }

    // Two different drawings store nothing; Back then sets mode "0"; no valid key starts nothing.
    @Test
    public void patternActivityCreateMismatchCancelAndMissingKey() throws Exception {
        PatternActivity screen = open(PatternActivity.class, PatternActivity.ACTION_CREATE_PATTERN, true);
        Activity lib = lib(screen);
        draw(lib, CELLS);
        // "0126" differs from "0125" only in the last cell. The library stays open, and neither a
        // pattern nor a mode is stored.
        draw(lib, "0126");
        assertFalse(lib.isFinishing());
        assertNull(storedPattern());
        assertFalse(TestSupport.settings().contains("listpreflock"));
        // Back cancels the library, and after feed the screen records mode "0".
        lib.onBackPressed();
        feed(screen, lib);
        assertEquals("0", TestSupport.settings().getString("listpreflock", null));

        PatternActivity noKey = open(PatternActivity.class, PatternActivity.ACTION_CREATE_PATTERN, false);
        assertNull(shadowOf(noKey).getNextStartedActivityForResult());
    }

    // Compare: the right pattern -> Welcome toast, relock alarm, finish.
    @Test
    public void patternActivityCompareRightPatternUnlocks() throws Exception {
        storePattern(CELLS);
        TestSupport.settings().edit().putString("listprefrelocktime", "30000").commit();
        // No key is needed to compare; the create key only gates pattern creation.
        PatternActivity screen = open(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, false);
        Activity lib = lib(screen);
        draw(lib, CELLS);
        assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
        feed(screen, lib);
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(screen.isFinishing());
    }

    // Failure only after the third miss: toast, LOG line naming the app, home.
    @Test
    public void patternActivityThirdMissLogsAndGoesHome() throws Exception {
        storePattern(CELLS);
        TestSupport.install("com.example.mail", "Mail", false);
        Intent intent = new Intent(TestSupport.app(), PatternActivity.class)
                .setAction(PatternActivity.ACTION_COMPARE_PATTERN)
                .putExtra(PatternActivity.EXTRA_LOCK_PACKAGENAME, "com.example.mail");
        PatternActivity screen = Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
        Activity lib = lib(screen);
        // Three different wrong drawings. The library stays open after the first two and answers
        // RESULT_FIRST_USER + 1 after the third.
        draw(lib, "0126");
        draw(lib, "3456");
        assertFalse(lib.isFinishing());
        draw(lib, "0128");
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(lib).getResultCode());
        // Drains starts made so far, so the later lastStarted sees only what the screen starts
        // after it gets the result.
        lastStarted();
        feed(screen, lib);
        assertEquals("Locker strongly locked. Event logged.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.myPref().getString("LOG", "")
                .contains("Pattern unlock failed for Mail. Possible breach attempt."));
        assertTrue(isHome(lastStarted()));
    }

    // "Forgot?" opens ForgotActivity; Back reaches CallHome through MyReciever and the result.
    @Test
    public void patternActivityForgotAndBack() throws Exception {
        PatternActivity screen = open(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, false);
        Activity lib = lib(screen);
        // The forgot click answers the screen, which must then start ForgotActivity once the
        // result is fed.
        lib.getWindow().getDecorView().findViewWithTag("forgot").performClick();
        lastStarted();
        feed(screen, lib);
        assertEquals(ForgotActivity.class.getName(), lastStarted().getComponent().getClassName());

        screen = open(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, false);
        lib = lib(screen);
        lastStarted();
        lib.onBackPressed();
        // Idling the main looper lets the work posted by Back run, so the home start is already
        // present before the result is fed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isHome(lastStarted()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lib).getResultCode());
        feed(screen, lib);
        // Feeding the cancelled result also sends the screen home.
        assertTrue(isHome(lastStarted()));
    }

    // checkBoxshowpattern false: picked cells are not shown; turned back on, they show again.
    @Test
    public void patternActivityStealthModeHidesPickedCells() throws Exception {
        // With checkBoxshowpattern false, a picked cell shows "1"; with it true, the cell shows
        // "X".
        TestSupport.settings().edit().putBoolean("checkBoxshowpattern", false).commit();
        PatternActivity screen = open(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, false);
        Activity lib = lib(screen);
        Button cell = (Button) lib.getWindow().getDecorView().findViewWithTag("cell0");
        cell.performClick();
        assertEquals("1", cell.getText().toString());
        TestSupport.settings().edit().putBoolean("checkBoxshowpattern", true).commit();
        // A fresh screen and library are opened after the setting is flipped.
        lib = lib(open(PatternActivity.class, PatternActivity.ACTION_COMPARE_PATTERN, false));
        cell = (Button) lib.getWindow().getDecorView().findViewWithTag("cell0");
        cell.performClick();
        assertEquals("X", cell.getText().toString());
    }

    // Compare for Wi-Fi: theme extra, screen view, Wi-Fi back on, Welcome.
    @Test
    public void applockerPatternActWifiCompareUnlocksAndTurnsWifiOn() throws Exception {
        assertTrue(TestSupport.app() instanceof ALApplication);
        storePattern(CELLS);
        // Theme index 3 must reach the library as R.style.Theme_TH_THREE in the EXTRA_THEME extra.
        TestSupport.myPref().edit().putInt("themeselected", 3).commit();
        WifiManager wifi = (WifiManager) TestSupport.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ApplockerPatternAct screen = open(ApplockerPatternAct.class,
                ApplockerPatternAct.ACTION_COMPARE_PATTERN_FOR_WIFI, false);
        // Reads the tracker's private mScreenName by reflection to confirm the screen view was
        // recorded under ApplockerPatternAct's class name.
        assertEquals(ApplockerPatternAct.class.getName(), ReflectionHelpers.getField(
                ((ALApplication) TestSupport.app()).getGlobalTracker(), "mScreenName"));
        Activity lib = lib(screen);
        assertEquals(R.style.Theme_TH_THREE, started.intent.getIntExtra(ApplockerPatternAct.EXTRA_THEME, 0));
        draw(lib, CELLS);
        feed(screen, lib);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(TestSupport.myPref().getBoolean("passedinternet", false));
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    // Create: only with the valid key; the stored pattern is encrypted and reversible.
    @Test
    public void applockerPatternActCreateOnlyWithValidKey() throws Exception {
        // Without the key, no library screen is started for result.
        ApplockerPatternAct noKey = open(ApplockerPatternAct.class, ApplockerPatternAct.ACTION_CREATE_PATTERN, false);
        assertNull(shadowOf(noKey).getNextStartedActivityForResult());
        ApplockerPatternAct screen = open(ApplockerPatternAct.class, ApplockerPatternAct.ACTION_CREATE_PATTERN, true);
        Activity lib = lib(screen);
        draw(lib, CELLS);
        draw(lib, CELLS);
        assertNotEquals(CELLS, storedPattern());
        // Decrypting the stored text gives the drawn cells back, so the encryption is reversible
        // with the same context.
        assertEquals(CELLS, new LPEncrypter().decrypt(TestSupport.app(), storedPattern()));
        feed(screen, lib);
        assertTrue(screen.isFinishing());
    }

    // Failed -> LOG and home; forgot -> ForgotActivity; Back -> home.
    @Test
    public void applockerPatternActFailedForgotAndCancel() throws Exception {
        storePattern(CELLS);
        String compare = ApplockerPatternAct.ACTION_COMPARE_PATTERN;
        ApplockerPatternAct screen = open(ApplockerPatternAct.class, compare, false);
        Activity lib = lib(screen);
        // Three equal wrong drawings are enough here to make the library report failure.
        draw(lib, "0126");
        draw(lib, "0126");
        draw(lib, "0126");
        // Clears earlier starts so the following check sees only the home start caused by the
        // failure.
        lastStarted();
        feed(screen, lib);
        assertTrue(TestSupport.myPref().getString("LOG", "").contains("Pattern unlock failed"));
        assertTrue(isHome(lastStarted()));

        screen = open(ApplockerPatternAct.class, compare, false);
        lib = lib(screen);
        lib.getWindow().getDecorView().findViewWithTag("forgot").performClick();
        lastStarted();
        feed(screen, lib);
        assertEquals(ForgotActivity.class.getName(), lastStarted().getComponent().getClassName());

        screen = open(ApplockerPatternAct.class, compare, false);
        lib = lib(screen);
        // Back cancels the library, and the fed result must send the screen home.
        lib.onBackPressed();
        lastStarted();
        feed(screen, lib);
        assertTrue(isHome(lastStarted()));
    }
}
