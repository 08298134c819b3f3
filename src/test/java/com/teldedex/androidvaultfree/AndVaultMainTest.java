/*
 * Drives AndVaultMain under Robolectric through its start-up gate, app list, lock limit, search,
 * buttons, Back and EULA handling, and usage prompts. setUp resets the static state on
 * AndVaultMain and stores a PIN with recovery answers, so start-up opens the lock-screen gate
 * rather than PIN setup. It also installs four packages whose package order differs from their
 * label order. Most tests build the activity through start, which empties the queue of started
 * activities so the gate intent does not disturb later checks. The other helpers fill the list,
 * tap rows, send Back, press dialog buttons and collect the services that were started.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndVaultMainTest {

    /**
     * The selection list, preference string and both flags are reached through static calls on
     * AndVaultMain, so each test resets them first.
     */
    @Before
    public void setUp() {
        AndVaultMain.getSelappNameList().clear();
        AndVaultMain.setPrefstrings("");
        AndVaultMain.setFirstTime(false);
        AndVaultMain.setStartedService(false);
        // With a stored "passww", start-up opens the lock gate of the current mode instead of the
        // PIN setup screen that FirstRunTest reaches.
        TestSupport.myPref().edit().putString("passww", "1234").putString("secq", "Pet?")
                .putString("seca", "Rex").putString("secn", "1234").commit();
        // Package order a, b, c differs from label order beta, Camera, maps.
        TestSupport.install("com.example.a", "maps", false);
        TestSupport.install("com.example.b", "Camera", true);
        TestSupport.install("com.example.c", "beta", false);
        // "android" is installed only so the test can show it is filtered out.
        // appListSortedAndTapToggles expects three rows from these four packages.
        TestSupport.install("android", "Android System", true);
    }

    @After
    public void tearDown() {
        // Clears the stored run flag and calls AndVaultService.destroyThread, so a locker started
        // when a test pressed Back does not carry into the next test.
        TestSupport.myPref().edit().putBoolean("runflagforservice", false).commit();
        AndVaultService.destroyThread();
    }

    private static AndVaultMain start() {
        return start(Robolectric.buildActivity(AndVaultMain.class));
    }

    /**
     * setup runs the lifecycle through resume. nextStarted is then read until it returns null,
     * which throws away the gate screen launched at start-up.
     */
    private static AndVaultMain start(ActivityController<AndVaultMain> controller) {
        AndVaultMain main = controller.setup().get();
        while (TestSupport.nextStarted() != null) {
            continue;
        }
        return main;
    }

    private static ListView list(AndVaultMain main) {
        ListView lv = (ListView) main.findViewById(android.R.id.list);
        // populateItems creates the row views without a real layout pass, so getChildAt and the
        // row lookups return views.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String tap(AndVaultMain main, int pos) {
        ListView lv = list(main);
        // Passes pos as both position and id, then returns the latest toast, which carries the
        // "<label> Locked" or "<label> Unlocked" message.
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String row(ListView lv, int pos, int id) {
        return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
    }

    private static void back(AndVaultMain main) {
        // Calls onKeyDown directly with a Back down event, so the activity's own key handling
        // decides between the EULA dialog, the exit dialog and leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void press(int which) {
        // idle runs the main looper, so work posted by the button handler finishes before the test
        // asserts anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, and otherwise the title of the most
        // recent one.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent i;
        // Empties the queue of started services, so each call reports only the services started
        // since the previous call.
        while ((i = shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    // Modes "0"/"2" open PasswordActivity, "1" the pattern compare, for this package.
    @Test
    public void gateOpensLockScreenOfMode() {
        // Each case sets listpreflock, builds a fresh activity and checks the one intent it
        // starts. Mode "1" must carry the compare action and a package extra, and the other modes
        // must carry blockedPackageName.
        String[][] cases = {{"0", PasswordActivity.class.getName()}, {"2", PasswordActivity.class.getName()},
            {"1", PatternActivity.class.getName()}};
        for (String[] c : cases) {
            TestSupport.settings().edit().putString("listpreflock", c[0]).commit();
            Robolectric.buildActivity(AndVaultMain.class).setup();
            Intent gate = TestSupport.nextStarted();
            assertEquals(c[1], gate.getComponent().getClassName());
            if (c[0].equals("1")) {
                assertEquals("com.teldedex.patternlocklib.LockPatternActivity.compare_pattern", gate.getAction());
                assertEquals(TestSupport.app().getPackageName(), gate.getStringExtra(
                        "com.teldedex.patternlocklib.LockPatternActivity.lockapppackagename"));
            } else {
                assertEquals(TestSupport.app().getPackageName(), gate.getStringExtra("blockedPackageName"));
            }
            // Start-up launches exactly one screen, and nothing may follow the gate.
            assertNull(TestSupport.nextStarted());
        }
    }

    // List without "android" and this app, sorted ignoring case; a tap locks, a second unlocks.
    @Test
    public void appListSortedAndTapToggles() {
        AndVaultMain main = start();
        ListView lv = list(main);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("beta", row(lv, 0, R.id.row_appname));
        assertEquals("Camera", row(lv, 1, R.id.row_appname));
        assertEquals("maps", row(lv, 2, R.id.row_appname));
        assertEquals("System App", row(lv, 1, R.id.issystemapptxtview));
        assertEquals("3rd Party App", row(lv, 2, R.id.issystemapptxtview));
        // Two taps on row 1 act on the same app, so the second toast says Unlocked and no lock is
        // left behind.
        assertEquals("Camera Locked", tap(main, 1));
        assertEquals("Camera Unlocked", tap(main, 1));
        // Two apps with one label: each gets one row.
        TestSupport.install("com.example.d", "maps", true);
        lv = list(start());
        assertEquals(4, lv.getAdapter().getCount());
        assertNotEquals(row(lv, 2, R.id.issystemapptxtview), row(lv, 3, R.id.issystemapptxtview));
    }

    // Without promo a 6th lock opens the upgrade dialog; a locked row still unlocks; promo lifts the limit.
    @Test
    public void fiveLocksWithoutPromo() {
        // The sorted rows become beta, Camera, maps, x1, x2 and x3. Taps on rows 0 to 4 lock five
        // apps, so the sixth lock, on x3, is refused.
        for (int i = 1; i <= 3; i++) {
            TestSupport.install("com.example.x" + i, "x" + i, false);
        }
        AndVaultMain main = start();
        for (int i = 0; i < 5; i++) {
            tap(main, i);
        }
        // The latest toast is still the one from the fifth tap (x2 at row 4), which shows the
        // refused tap on x3 raised no toast. The dialog and the count still at five also show the
        // refusal.
        assertEquals("x2 Locked", tap(main, 5));
        assertEquals("Unlock Features", dialogTitle());
        assertEquals(5, AndVaultMain.getSelappNameList().size());
        // Unlocking beta frees one slot, so the next tap on x3 locks it and the count is back at
        // five.
        assertEquals("beta Unlocked", tap(main, 0));
        assertEquals("x3 Locked", tap(main, 5));
        // With the pro flag set, a sixth lock, on beta again, goes through.
        TestSupport.setPro(true);
        assertEquals("beta Locked", tap(main, 0));
    }

    // An exact label scrolls the list to its row; other text does nothing.
    @Test
    public void searchScrollsToExactLabel() {
        AndVaultMain main = start();
        ListView lv = list(main);
        TextView filter = (TextView) main.findViewById(R.id.search_filter);
        // "MAPS" differs only in case and "map" is only a prefix, so both leave the selection at
        // row 0. Only "maps" moves it to row 2.
        filter.setText("MAPS");
        main.findViewById(R.id.searchimg).performClick();
        filter.setText("map");
        main.findViewById(R.id.searchimg).performClick();
        assertEquals(0, lv.getSelectedItemPosition());
        filter.setText("maps");
        main.findViewById(R.id.searchimg).performClick();
        assertEquals(2, lv.getSelectedItemPosition());
    }

    // The password button follows the lock mode; the hint button opens SecurityActivity.
    @Test
    public void passwordAndHintButtons() {
        AndVaultMain main = start();
        // With listpreflock unset, the button opens PIN setup under its plain action rather than
        // the first-run action.
        main.findViewById(R.id.passwrdbut).performClick();
        Intent pin = TestSupport.nextStarted();
        assertEquals(PasswordConfirmActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("com.teldedex.androidvaultfree.PasswordConfirmActivity", pin.getAction());
        TestSupport.settings().edit().putString("listpreflock", "1").commit();
        main.findViewById(R.id.passwrdbut).performClick();
        Intent pattern = TestSupport.nextStarted();
        assertEquals(PatternActivity.class.getName(), pattern.getComponent().getClassName());
        assertEquals("com.teldedex.patternlocklib.LockPatternActivity.create_pattern", pattern.getAction());
        assertEquals("com.teldedex.androidvaultfree.valid_ita_tor_va_l",
                pattern.getStringExtra("com.teldedex.androidvaultfree.valid_ita_tor_key"));
        // Mode "2" starts no screen and only shows a toast.
        TestSupport.settings().edit().putString("listpreflock", "2").commit();
        main.findViewById(R.id.passwrdbut).performClick();
        assertNull(TestSupport.nextStarted());
        assertEquals("Fake Crash mode don't have password settings.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.hintbut).performClick();
        Intent hint = TestSupport.nextStarted();
        assertEquals(SecurityActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("com.teldedex.androidvaultfree.SecurityActivity", hint.getAction());
    }

    // Until the EULA is agreed Back asks; Exit starts nothing, not even on destroy; Ok stores, saves and starts the locker.
    @Test
    public void backAsksForEula() {
        // The controller is kept so this same activity can be destroyed after Exit, to check that
        // destroying it starts no service either.
        ActivityController<AndVaultMain> exited = Robolectric.buildActivity(AndVaultMain.class);
        AndVaultMain main = start(exited);
        back(main);
        assertEquals("Application-Locker", dialogTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Locker not started, Apps are not locked!", ShadowToast.getTextOfLatestToast());
        // The default passed here is true, so the assertion passes only if Exit wrote eulaagreed
        // as false.
        assertFalse(TestSupport.myPref().getBoolean("eulaagreed", true));
        assertTrue(main.isFinishing());
        exited.destroy();
        assertTrue(startedServices().isEmpty());
        // Second round: on a fresh activity, Camera (row 1) is locked, then Back and Ok are
        // pressed.
        main = start();
        tap(main, 1);
        back(main);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestSupport.myPref().getBoolean("eulaagreed", false));
        // A "&&&&" separator follows every label and every package, including the last.
        assertEquals("Camera&&&&", TestSupport.myPref().getString("selectedapp", null));
        assertEquals("com.example.b&&&&", TestSupport.myPref().getString("selectedpackname", null));
        assertTrue(startedServices().contains(AndVaultService.class.getName()));
        assertTrue(main.isFinishing());
    }

    // After agreement: Back saves labels and their packages (list order), starts the locker; next start restores.
    @Test
    public void backSavesSelectionAndNextStartRestoresIt() {
        TestSupport.myPref().edit().putBoolean("eulaagreed", true).commit();
        AndVaultMain main = start();
        // maps (row 2) is tapped before beta (row 0), and the saved label string keeps that tap
        // order rather than the sorted row order.
        tap(main, 2);
        tap(main, 0);
        back(main);
        assertEquals("maps&&&&beta&&&&", TestSupport.myPref().getString("selectedapp", null));
        assertEquals("com.example.c&&&&com.example.a&&&&",
                TestSupport.myPref().getString("selectedpackname", null));
        assertTrue(startedServices().contains(AndVaultService.class.getName()));
        assertTrue(AndVaultMain.isStartedService());
        assertTrue(main.isFinishing());
        // Only the in-memory list is cleared, so the next start must rebuild the selection from
        // preferences. The Unlocked toast for beta shows it came back locked.
        AndVaultMain.getSelappNameList().clear();
        main = start();
        assertEquals("beta Unlocked", tap(main, 0));
        assertEquals("Camera Locked", tap(main, 1));
        // After the two taps the selection holds maps and Camera. Resetting the preference string
        // and calling getPrefs must leave exactly that list.
        AndVaultMain.setPrefstrings("");
        AndVaultMain.getPrefs();
        assertEquals(Arrays.asList("maps", "Camera"), AndVaultMain.getSelappNameList());
    }

    // With "checkBoxshowexitdialog": No keeps the screen, Yes starts the locker.
    @Test
    public void exitDialogWhenChosen() {
        TestSupport.myPref().edit().putBoolean("eulaagreed", true).commit();
        TestSupport.settings().edit().putBoolean("checkBoxshowexitdialog", true).commit();
        AndVaultMain main = start();
        back(main);
        // Once the EULA is agreed and the setting is on, Back shows this Yes/No dialog instead. No
        // neither finishes the activity nor starts a service.
        assertEquals("Exit?", dialogTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertTrue(startedServices().isEmpty());
        back(main);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(startedServices().contains(AndVaultService.class.getName()));
        assertTrue(main.isFinishing());
    }

    // Pro dialog on count 7 (no promo), rate dialog on 26; "Never Ask" silences both.
    @Test
    public void usagePromptsFollowTheCount() {
        // The count is stored before start. This run shows Unlock Features at the stored 7 and
        // then writes 8.
        TestSupport.myPref().edit().putInt("numused", 7).commit();
        start();
        assertEquals("Unlock Features", dialogTitle());
        assertEquals(8, TestSupport.myPref().getInt("numused", 0));
        TestSupport.myPref().edit().putInt("numused", 26).commit();
        start();
        assertEquals("Love us?", dialogTitle());
        // The neutral button stores hasrated as true, and the test treats that button as "Never
        // Ask".
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(TestSupport.myPref().getBoolean("hasrated", false));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // At 43 with hasrated set, no new dialog appears: the latest dialog is still the same rate
        // dialog object.
        TestSupport.myPref().edit().putInt("numused", 43).commit();
        start();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
