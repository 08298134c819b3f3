/*
 * Exercises the two fake crash screens, FCrash and ApplockerFakeCrashAct, in both their show
 * action and their practise action. open builds either activity from an action and a
 * blockedPackageName extra. The dialog's content view is the message TextView: a long click on it
 * unlocks, and its positive button is Force Close. In show mode the message names the blocked
 * app's label and package, and leaving goes to the home screen. In practise mode Force Close
 * starts the practise screen again.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FakeCrashTest {
    /**
     * Mail and com.example.mail come from the install each show-mode test performs, so the
     * expected text depends on that install.
     */
    private static final String MSG =
            "The application Mail (process com.example.mail) has stopped unexpectedly. Please try again.";

    /**
     * The action selects the mode, and the package extra selects which installed app the message
     * names.
     */
    private static <T extends Activity> T open(Class<T> cls, String action, String pkg) {
        Intent i = new Intent(action, null, TestSupport.app(), cls);
        i.putExtra("blockedPackageName", pkg);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static TextView text() {
        // The dialog's custom view is cast to TextView, so tests read the message and long-click
        // it through this view.
        return (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void forceClose() {
        // idle lets the work posted by the click run before the checks, including the home or
        // restart intent and finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean wentHome() {
        Intent home = TestSupport.nextStarted();
        // Reads one queued start and is true only for an intent with the HOME category.
        return home != null && home.hasCategory(Intent.CATEGORY_HOME);
    }

    // FCrash shows the crash text; long click unlocks with Welcome and relock.
    @Test
    public void fakeCrashLongClickUnlocks() {
        TestSupport.install("com.example.mail", "Mail", false);
        // With listprefrelocktime at 30000, the unlock must leave at least one alarm scheduled in
        // AlarmManager.
        TestSupport.settings().edit().putString("listprefrelocktime", "30000").commit();
        FCrash a = open(FCrash.class, FCrash.SHOWFAKE, "com.example.mail");
        assertEquals(MSG, text().getText().toString());
        text().performLongClick();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        AlarmManager am = TestSupport.app().getSystemService(AlarmManager.class);
        assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    // Force Close, Back and any other key go home.
    @Test
    public void fakeCrashExitsGoHome() {
        TestSupport.install("com.example.mail", "Mail", false);
        FCrash a = open(FCrash.class, FCrash.SHOWFAKE, "com.example.mail");
        forceClose();
        assertTrue(wentHome());
        assertTrue(a.isFinishing());
        // Back and volume up stand in for every key. Each one opens a new screen, because the
        // previous screen has already finished.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP}) {
            FCrash b = open(FCrash.class, FCrash.SHOWFAKE, "com.example.mail");
            ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertTrue(wentHome());
            assertTrue(b.isFinishing());
        }
    }

    // Practise: hint text, Force Close restarts the practise screen, long click praises.
    @Test
    public void fakeCrashPractiseLoop() {
        // Practise mode is opened for this app's own package, and its text starts with the
        // long-click hint.
        FCrash a = open(FCrash.class, FCrash.PRACTISE, "com.teldedex.androidvaultfree");
        assertTrue(text().getText().toString().startsWith("[[Fake Crash Practise: Long click me]]"));
        forceClose();
        Intent again = TestSupport.nextStarted();
        assertEquals(FCrash.PRACTISE, again.getAction());
        assertEquals(FCrash.class.getName(), again.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The restart intent is itself launched, to show the loop works a second time and that a
        // long click there ends with praise.
        FCrash b = Robolectric.buildActivity(FCrash.class, again).setup().get();
        text().performLongClick();
        assertEquals("Great! You did it Master.", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }

    // ApplockerFakeCrashAct: show mode text, long click (Welcome per "settshowwtoast9"), Force Close home.
    @Test
    public void applockerFakeCrashShowMode() {
        TestSupport.install("com.example.mail", "Mail", false);
        ApplockerFakeCrashAct a = open(ApplockerFakeCrashAct.class, ApplockerFakeCrashAct.SHOWFAKE, "com.example.mail");
        assertEquals(MSG, text().getText().toString());
        text().performLongClick();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // With settshowwtoast9 false, the long click still unlocks and finishes but shows no
        // toast. reset makes shownToastCount count from zero.
        TestSupport.myPref().edit().putBoolean("settshowwtoast9", false).commit();
        ShadowToast.reset();
        ApplockerFakeCrashAct b = open(ApplockerFakeCrashAct.class, ApplockerFakeCrashAct.SHOWFAKE, "com.example.mail");
        text().performLongClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(b.isFinishing());

        open(ApplockerFakeCrashAct.class, ApplockerFakeCrashAct.SHOWFAKE, "com.example.mail");
        forceClose();
        assertTrue(wentHome());
    }

    // ApplockerFakeCrashAct practise: Force Close restarts the practise screen.
    @Test
    public void applockerFakeCrashPractise() {
        ApplockerFakeCrashAct a = open(ApplockerFakeCrashAct.class, ApplockerFakeCrashAct.PRACTISE,
                "com.teldedex.androidvaultfree");
        assertTrue(text().getText().toString().startsWith("[[Fake Crash Practise: Long click me]]"));
        forceClose();
        Intent again = TestSupport.nextStarted();
        assertEquals(ApplockerFakeCrashAct.PRACTISE, again.getAction());
        assertEquals(ApplockerFakeCrashAct.class.getName(), again.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
