/*
 * Drives TabViewMain under Robolectric through its tabs, ad view and options menu. launch writes
 * the pro flag and then builds the activity. pick clicks a menu item by id and returns the newest
 * alert dialog. press clicks a dialog button and then drains the main looper. Started intents are
 * read back one at a time through TestSupport.nextStarted, so each test checks them in the order
 * the menu items were picked.
 */
package com.teldedex.androidvaultfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabViewMainTest {

    /**
     * The flag is written before buildActivity, so it is already in MyPref when setup() runs
     * onCreate.
     */
    private static TabViewMain launch(boolean pro) {
        TestSupport.setPro(pro);
        return Robolectric.buildActivity(TabViewMain.class).setup().get();
    }

    /**
     * Gives the full class name from the tab's content intent, so it can be compared with
     * Class.getName().
     */
    private static String tabTarget(TabViewMain main, String tag) {
        TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
        return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
    }

    /**
     * clickMenuItem returns false for an id the activity does not handle, and the assert turns
     * that into a failure. For items that only start an intent, the returned dialog may be an
     * older one or null, and callers ignore it.
     */
    private static AlertDialog pick(TabViewMain main, int id) {
        assertTrue(shadowOf(main).clickMenuItem(id));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Work the button click posts to the main looper has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Both tabs, Locker current, the ad asked to load without promo.
    @Test
    public void launcherShowsTabsAndLoadsAdWithoutPromo() {
        TabViewMain main = launch(false);
        assertEquals(AndVaultMain.class.getName(), tabTarget(main, "Locker"));
        assertEquals(Settings.class.getName(), tabTarget(main, "Settings"));
        assertEquals("Locker", main.getTabHost().getCurrentTabTag());
        // AdView's isLoading is true after loadAd until stopLoading or destroy, so this shows the
        // activity asked for an ad at launch.
        assertTrue(((AdView) main.findViewById(R.id.adlayoutm)).isLoading());
    }

    // Promo entered: no ad load and no Upgrade item.
    @Test
    public void promoSkipsAdAndUpgradeItem() {
        TabViewMain main = launch(true);
        assertFalse(((AdView) main.findViewById(R.id.adlayoutm)).isLoading());
        // Calling onCreateOptionsMenu on a standalone RoboMenu lets items be checked by id. Id 5
        // (EULA) stays in pro, and id 6 (Upgrade) is dropped.
        RoboMenu menu = new RoboMenu();
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(5));
        assertNull(menu.findItem(6));
    }

    // Share, Rate, More, Feedback and Upgrade start their intents.
    @Test
    public void menuItemsStartTheirIntents() {
        TabViewMain main = launch(false);
        RoboMenu menu = new RoboMenu();
        main.onCreateOptionsMenu(menu);
        assertEquals("Upgrade", menu.findItem(6).getTitle().toString());
        // The flag is cleared first, so the assert after Share shows that Share sets it back to
        // true.
        AndVaultMain.setFirstTime(false);
        pick(main, 0);
        assertTrue(AndVaultMain.isFirstTime());
        // nextStarted removes the intent it returns, so one call per pick keeps each intent
        // matched to its item.
        Intent share = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share is a chooser that wraps an ACTION_SEND whose text carries the app's store id.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.teldedex.androidvaultfree"));
        // Rate is checked twice: it records hasrated in MyPref and opens the store details page.
        pick(main, 1);
        assertTrue(TestSupport.myPref().getBoolean("hasrated", false));
        assertEquals("market://details?id=com.teldedex.androidvaultfree",
                TestSupport.nextStarted().getDataString());
        pick(main, 2);
        assertTrue(TestSupport.nextStarted().getDataString().startsWith("market://search?q=pub:"));
        pick(main, 3);
        // Feedback is also a chooser; the first EXTRA_EMAIL address of the inner intent is
        // checked.
        Intent feed = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app-locker.example", feed.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        pick(main, 6);
        assertEquals("com.teldedex.androidvaultfree.UNLOCK", TestSupport.nextStarted().getAction());
    }

    // Security Log shows the LOG lines, Clear Log empties it, an empty log says so.
    @Test
    public void securityLogShowsAndClears() {
        // LOG is written before launch, so the first Security Log dialog already shows it.
        TestSupport.myPref().edit().putString("LOG", "Breach at noon").commit();
        TabViewMain main = launch(false);
        AlertDialog log = pick(main, 4);
        assertTrue(shadowOf(log).getMessage().toString().contains("Breach at noon"));
        // The negative button is Clear Log. The assert against a null default shows the key is
        // kept with an empty value, not removed.
        press(log, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", TestSupport.myPref().getString("LOG", null));
        // A second pick opens a fresh dialog, and an empty LOG gives the no-breach message.
        assertTrue(shadowOf(pick(main, 4)).getMessage().toString().contains("No breach attempts"));
    }

    // EULA Agree only closes; Uninstall opens the system uninstall and finishes.
    @Test
    public void eulaAgreeAndUninstall() {
        TabViewMain main = launch(false);
        AlertDialog eula = pick(main, 5);
        assertTrue(shadowOf(eula).getMessage().toString().startsWith("END USER LICENSE AGREEMENT"));
        press(eula, AlertDialog.BUTTON_POSITIVE);
        assertFalse(eula.isShowing());
        // This relies on launch having started no activity, so an empty queue means Agree started
        // nothing.
        assertNull(TestSupport.nextStarted());
        assertFalse(main.isFinishing());
        // A second EULA dialog is opened, and its negative button is Uninstall.
        press(pick(main, 5), AlertDialog.BUTTON_NEGATIVE);
        Intent delete = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent targets this app's own package.
        assertEquals("package:com.teldedex.androidvaultfree", delete.getDataString());
        assertTrue(main.isFinishing());
    }
}
