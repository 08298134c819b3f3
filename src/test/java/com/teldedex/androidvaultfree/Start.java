package com.teldedex.androidvaultfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: launches TabViewMain, then the Locker tab's
 * AndVaultMain with a few installed apps, and prints what the screens show.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String[][] apps = {{"com.example.mail", "Mail"}, {"com.example.camera", "camera"}, {"com.example.maps", "Maps"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        TabViewMain main = Robolectric.buildActivity(TabViewMain.class).setup().get();
        TabWidget tabs = main.getTabHost().getTabWidget();
        System.out.println("== " + main.getTitle() + " ==");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            System.out.println("Tab: " + title.getText());
        }
        AndVaultMain locker = Robolectric.buildActivity(AndVaultMain.class).setup().get();
        ListView list = (ListView) locker.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        System.out.println("Current tab: " + main.getTabHost().getCurrentTabTag());
        System.out.println("Locker list:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.row_appname);
            TextView kind = (TextView) list.getChildAt(i).findViewById(R.id.issystemapptxtview);
            System.out.println("  " + name.getText() + "  (" + kind.getText() + ")");
        }
    }
}
