/*
 * Tests First's task grid end to end. Each test installs Alpha, Beta and Gamma on a fresh Device,
 * sets tasks, recents, services and preferences, launches First through the launcher or Home
 * intent, then checks grid labels, started intents, toasts and the shadow activity manager. The
 * static helpers labels, ignore and clickButton are shared with SettingsTest and WidgetPanelTest.
 * closed() judges First closed by its bound service connections being empty. Long-press and
 * close-all tests replace the running tasks after the action and idle, because the grid refresh
 * they check reads the task list again.
 */
package com.melvonex.taskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {
    private final Device device = new Device();
    private final ComponentName alpha = device.app("Alpha");
    private final ComponentName beta = device.app("Beta");
    private final ComponentName gamma = device.app("Gamma");

    /**
     * Reads labels through the adapter's items in grid order, so the result reflects filtering,
     * ordering and pinning; a null label shows as "null".
     */
    static ArrayList<String> labels(First first) {
        ArrayList<String> labels = new ArrayList<>();
        GridView grid = first.taskGrid;
        for (int i = 0; i < grid.getCount(); i++) {
            labels.add(String.valueOf(((AppItem) grid.getItemAtPosition(i)).label));
        }
        return labels;
    }

    static void ignore(Device device, ComponentName app) {
        // Inserts into IgnoreApp with class name first, then package name, in the table's column
        // order; close() ends the write before First opens its own connection.
        SQLiteDatabase db = new AppDatabaseHelper(device.app).getWritableDatabase();
        db.execSQL("insert into IgnoreApp values (?, ?)", new Object[] {app.getClassName(), app.getPackageName()});
        db.close();
    }

    static void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Device.idle(0);
    }

    /** First is closed once it has let go of its service. */
    private boolean closed() {
        // Empty before any bind as well as after unbind, so this only means closed once launch has
        // bound.
        return shadowOf(device.app).getBoundServiceConnections().isEmpty();
    }

    @Test
    public void showsRunningAppsButSelfHomeAndIgnoredOnes() {
        // SELF, LAUNCHER (a Home app) and ignored Gamma are all left out, leaving Alpha and Beta
        // in task order.
        device.runTasks(Device.SELF, alpha, Device.LAUNCHER, beta, gamma);
        ignore(device, gamma);

        First first = device.launch(Device.launcherIntent()).get();

        assertEquals("[Alpha, Beta]", labels(first).toString());
        assertTrue(((AppItem) first.taskGrid.getItemAtPosition(0)).highlighted);
        assertFalse(closed());
    }

    @Test
    public void settingsShapeTheGrid() {
        device.setting("Columns", "3n");
        device.setting("Transparency", "40%");
        device.setting("BlurBehind", true);
        device.setting("ReverseApps", true);
        device.setting("ShowHistory", true);
        device.setting("HideAppTitle", true);
        device.runTasks(Device.SELF, alpha, beta);
        device.recentTasks(gamma, alpha);

        First first = device.launch(Device.launcherIntent()).get();

        // Alpha is both running and recent yet appears once, and the first item, Gamma, is a
        // recent app and so is not highlighted.
        assertEquals("[Gamma, Beta, Alpha]", labels(first).toString());
        assertFalse(((AppItem) first.taskGrid.getItemAtPosition(0)).highlighted);
        assertEquals(3, first.taskGrid.getNumColumns());
        // 40% is alpha 102, which ColorDrawable scales by 255/256.
        assertEquals(101, first.getWindow().getDecorView().getBackground().getAlpha());
        assertTrue((first.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_BLUR_BEHIND) != 0);
        TextView cell = (TextView) first.taskGrid.getAdapter().getView(0, null, first.taskGrid);
        // HideAppTitle leaves the cell text empty.
        assertEquals("", cell.getText().toString());
    }

    @Test
    public void tapBringsAppToFrontAndClosesSwitcher() {
        device.runTasks(Device.SELF, alpha);
        First first = device.launch(Device.launcherIntent()).get();

        first.taskGrid.performItemClick(null, 0, 0);

        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(alpha, started.getComponent());
        // The started intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        assertTrue(closed());
    }

    @Test
    public void tapOnAppThatCannotStartShowsToast() {
        device.runTasks(Device.SELF, alpha);
        First first = device.launch(Device.launcherIntent()).get();
        // checkActivities makes startActivity throw for intents nothing resolves; removing Alpha's
        // package after launch leaves its item on the grid but unstartable.
        shadowOf(device.app).checkActivities(true);
        device.packages.removePackage(alpha.getPackageName());

        first.taskGrid.performItemClick(null, 0, 0);

        assertEquals("application failed to start", ShadowToast.getTextOfLatestToast());
        // A failed start keeps the switcher open.
        assertFalse(closed());
    }

    @Test
    public void longPressClosesAppAndRefreshesGrid() {
        device.runTasks(Device.SELF, alpha, beta);
        First first = device.launch(Device.launcherIntent()).get();

        first.onItemLongClick(first.taskGrid, null, 0, 0);
        // The refresh after a long press reads the tasks again, so the list is swapped for one
        // without Alpha before idling 100 ms.
        device.runTasks(Device.SELF, beta);
        Device.idle(100);

        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals(alpha.getPackageName(), device.activities.getBackgroundPackage());
        assertEquals("closed \"Alpha\"", ShadowToast.getTextOfLatestToast());
        assertEquals("[Beta]", labels(first).toString());
    }

    @Test
    public void longPressOnAppRunningAServiceAsksFirst() {
        device.runTasks(Device.SELF, alpha);
        device.runService(alpha.getPackageName());
        First first = device.launch(Device.launcherIntent()).get();

        first.onItemLongClick(first.taskGrid, null, 0, 0);
        // Nothing is killed until the confirmation is accepted.
        assertNull(device.activities.getBackgroundPackage());
        clickButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(alpha.getPackageName(), device.activities.getBackgroundPackage());
        assertEquals("closed \"Alpha\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAllAppsClosesRunningAppsOnly() {
        device.setting("ShowHistory", true);
        device.runTasks(Device.SELF, alpha);
        device.recentTasks(gamma);
        First first = device.launch(Device.launcherIntent()).get();
        assertEquals("[Alpha, Gamma]", labels(first).toString());

        // Menu item 0 is close-all; after confirming, only running Alpha is killed and recent
        // Gamma stays on the grid.
        shadowOf(first).clickMenuItem(0);
        clickButton(AlertDialog.BUTTON_POSITIVE);
        device.runTasks(Device.SELF);
        Device.idle(100);

        assertEquals(alpha.getPackageName(), device.activities.getBackgroundPackage());
        assertEquals("[Gamma]", labels(first).toString());
    }

    @Test
    public void settingMenuOpensSettingsAndComingBackClosesSwitcher() {
        device.runTasks(Device.SELF, alpha);
        ActivityController<First> controller = device.launch(Device.launcherIntent());

        // Menu item 2 opens the settings activity.
        shadowOf(controller.get()).clickMenuItem(2);

        assertEquals(MyPrefActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(closed());
        // Returning from settings through pause and resume makes First unbind, which closed()
        // reports.
        controller.pause().resume();
        assertTrue(closed());
    }

    @Test
    public void homeLaunchAsksForHomeAppOnceThenGoesThere() {
        ComponentName pad = device.install(new ComponentName("com.example.pad", "com.example.pad.Home"),
                "Pad", Intent.CATEGORY_HOME);
        // With LaunchFromHomeApp off and no Home app saved yet, a Home launch shows the chooser.
        device.setting("LaunchFromHomeApp", false);
        device.runTasks(Device.SELF);

        device.launch(Device.homeIntent());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Launcher, Pad]", java.util.Arrays.toString(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(1);
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.example.pad", device.app.getSharedPreferences("First", 0).getString("HomeAppPackage", ""));

        // The second Home launch finds the saved choice and starts Pad without asking again.
        First second = device.launch(Device.homeIntent()).get();
        assertEquals(pad, shadowOf(second).getNextStartedActivity().getComponent());
    }

    @Test
    public void secondHomePressWithinDoubleTapDelayShowsSwitcher() {
        device.setting("DoubleTapMode", "300n");
        device.runTasks(Device.SELF, alpha);
        ActivityController<First> controller = device.launch(Device.homeIntent());
        // A single Home press builds no grid, so taskGrid stays null.
        assertNull(controller.get().taskGrid);

        // The second Home intent arrives through onNewIntent; the looper clock has not moved, so
        // it falls inside the 300 ms window.
        controller.newIntent(Device.homeIntent());
        Device.idle(0);

        assertEquals("[Alpha]", labels(controller.get()).toString());
    }

    @Test
    public void receiverRefreshesRegistryWhenPackageIsAdded() {
        device.bindServices();
        LauncherActivityRegistry registry = device.switcherService.getLauncherActivityRegistry();
        ComponentName delta = device.app("Delta");
        // Delta was installed after the registry was built, so it stays unknown until the
        // broadcast.
        assertNull(registry.getResolveInfoByClass(delta.getClassName()));

        // A package-added broadcast with a package: data Uri naming the new package.
        device.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + delta.getPackageName())));
        Device.idle(0);

        assertNotNull(registry.getResolveInfoByClass(delta.getClassName()));
    }

    @Test
    public void everyTenthMainViewDispatchesTracker() {
        // Starting the counter at 9 makes this launch the tenth main view.
        device.app.getSharedPreferences("First", 0).edit().putInt("MainViewCount", 9).commit();
        device.runTasks(Device.SELF, alpha);

        device.launch(Device.launcherIntent());
        Device.idle(100);

        // The counter goes back to 0 on the tenth view.
        assertEquals(0, device.app.getSharedPreferences("First", 0).getInt("MainViewCount", -1));
        assertEquals(0, com.google.android.apps.analytics.g.a().b());
    }

    @Test
    public void withoutLaunch0NothingToSwitchToGoesHome() {
        // With Launch0 off and only the switcher itself running, there is nothing to show: First
        // toasts and closes.
        device.setting("Launch0", false);
        device.runTasks(Device.SELF);

        device.launch(Device.launcherIntent());

        assertEquals("No tasks to switch", ShadowToast.getTextOfLatestToast());
        assertTrue(closed());
    }
}
