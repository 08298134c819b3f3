/*
 * Installs three fake packages, one flagged as a system app, in Robolectric's package manager. It
 * then launches TabViewMain and prints its title, the label and target activity of the Locker and
 * Settings tabs, and the current tab. Last, it builds AndVaultMain on its own and prints each list
 * row's app name and kind text. It asserts nothing and only prints what the screens show.
 */
package com.teldedex.androidvaultfree;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: launches TabViewMain, then the Locker tab's
 * AndVaultMain with a few installed apps, and prints what the screens show.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Packages go in before either activity is built, so they are already in the shadow
        // package manager when each setup() runs.
        TestSupport.install("com.example.mail", "Mail", false);
        TestSupport.install("com.example.camera", "camera", false);
        TestSupport.install("com.android.settings", "Settings", true);
        TabViewMain main = Robolectric.buildActivity(TabViewMain.class).setup().get();
        System.out.println("== " + main.getTitle() + " ==");
        for (String tag : new String[] {"Locker", "Settings"}) {
            // The tags must match those TabViewMain registered; the print below also needs the
            // spec's content to be an intent with a component.
            TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
            System.out.println("Tab: " + shadowOf(spec).getIndicatorLabel() + " -> "
                    + shadowOf(spec).getContentAsIntent().getComponent().getShortClassName());
        }
        System.out.println("Current tab: " + main.getTabHost().getCurrentTabTag());
        // AndVaultMain is built directly rather than reached through the tab host, so its list is
        // looked up on this activity.
        AndVaultMain locker = Robolectric.buildActivity(AndVaultMain.class).setup().get();
        ListView list = (ListView) locker.findViewById(android.R.id.list);
        // Without a layout pass the ListView has no child views, so getChildCount would be 0;
        // populateItems makes it build rows from its adapter.
        shadowOf(list).populateItems();
        System.out.println("Locker list:");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold both row_appname and issystemapptxtview, or findViewById gives
            // null and the print below throws.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.row_appname);
            TextView kind = (TextView) list.getChildAt(i).findViewById(R.id.issystemapptxtview);
            System.out.println("  " + name.getText() + "  (" + kind.getText() + ")");
        }
    }
}
