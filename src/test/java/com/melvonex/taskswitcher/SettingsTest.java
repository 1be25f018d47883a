/*
 * Checks the settings screen against stored preferences and the switcher. Each test builds a fresh
 * Device with Alpha and Beta installed, opens MyPrefActivity with services bound, clicks
 * preferences and dialog buttons, and then reads the outcome from shared preferences, the app's
 * database loaders or a new First launch. Every click is followed by idling the main looper,
 * because dialogs and saves are posted there; the app-list dialogs also need real waiting, since
 * they are built off the UI thread. Button clicks go through SwitcherTest's helper, which acts on
 * the latest shown dialog.
 */
package com.melvonex.taskswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Field initializers run per test instance, so each test starts with Launcher, Alpha and Beta
     * installed and nothing else.
     */
    private final Device device = new Device();
    private final ComponentName alpha = device.app("Alpha");
    private final ComponentName beta = device.app("Beta");

    private MyPrefActivity open() {
        // Registering binders before setup means the activity's bindService during creation
        // receives them; the first test checks activity.service is then set.
        device.bindServices();
        MyPrefActivity activity = Robolectric.buildActivity(MyPrefActivity.class).setup().get();
        Device.idle(0);
        return activity;
    }

    private static void click(MyPrefActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        Device.idle(0);
    }

    /** Clicks the list preference; after its spinner, gives the list dialog built off the UI thread. */
    private static AlertDialog appList(MyPrefActivity activity, String key) throws InterruptedException {
        // The progress dialog must show first; the assertion fails at once if the preference
        // opened its list directly.
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the looper each turn
        // so the result posted from the background thread can replace the spinner.
        for (int i = 0; i < 500; i++) {
            Device.idle(0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!(dialog instanceof ProgressDialog)) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no app list");
    }

    @Test
    public void opensWithItsPreferencesAndAdBanner() {
        MyPrefActivity activity = open();

        // Every key the screen must declare; findPreference returns null for a missing one, and
        // the key becomes the failure message.
        for (String key : new String[] {"Transparency", "Columns", "Launch0", "LaunchFromHomeApp", "ShowHistory",
                "BlurBehind", "ReverseApps", "HideAppTitle", "DoubleTapMode", "ClearDefaultAssign", "IgnoreList",
                "DisplayWidget", "WidgetTaskRow", "FavAppList", "HomeApp"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        assertEquals("80%", ((ListPreference) activity.findPreference("Transparency")).getValue());
        // WidgetTaskRow is disabled while DisplayWidget is unset; the next test shows clicking
        // DisplayWidget enables it.
        assertFalse(activity.findPreference("WidgetTaskRow").isEnabled());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad)).getText().toString());
        assertNotNull(activity.service);
    }

    @Test
    public void displayWidgetEnablesItsItemsAndShowsAdNotice() {
        MyPrefActivity activity = open();

        click(activity, "DisplayWidget");

        assertTrue(activity.findPreference("WidgetTaskRow").isEnabled());
        assertTrue(activity.findPreference("FavAppList").isEnabled());
        assertEquals(activity.getString(R.string.dialog_AdShownAlert_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void doubleTapSummaryShowsChosenDelay() {
        // Stored values end in "n" and the summary shows the number in milliseconds: "500n" gives
        // "500 ms".
        device.setting("DoubleTapMode", "500n");
        MyPrefActivity activity = open();
        ListPreference doubleTap = (ListPreference) activity.findPreference("DoubleTapMode");
        assertEquals("500 ms", doubleTap.getSummary().toString());

        // The listener must return true for the new value to be kept, and it updates the summary
        // itself before the value is stored.
        assertTrue(doubleTap.getOnPreferenceChangeListener().onPreferenceChange(doubleTap, "300n"));
        assertEquals("300 ms", doubleTap.getSummary().toString());

        // A value with no matching entry, "42n" here, leaves the summary null rather than showing
        // raw text.
        MyPrefActivity.updateSummary(doubleTap, "42n");
        assertNull(doubleTap.getSummary());
    }

    @Test
    public void clearDefaultAssignmentAfterYes() {
        PackageManager pm = device.app.getPackageManager();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Makes the app the preferred Home activity, so there is one preferred activity for the
        // Yes button to remove.
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {Device.SELF}, Device.SELF);
        MyPrefActivity activity = open();

        click(activity, "ClearDefaultAssign");
        SwitcherTest.clickButton(AlertDialog.BUTTON_POSITIVE);

        // getPreferredActivities returns the count found for the package; 0 means the Home default
        // was cleared.
        assertEquals(0, pm.getPreferredActivities(new ArrayList<>(), new ArrayList<>(), device.app.getPackageName()));
    }

    @Test
    public void homeAppChoiceIsSavedWhereFirstReadsIt() {
        // A second HOME app, so the chooser lists two: Launcher, then Pad.
        device.install(new ComponentName("com.example.pad", "com.example.pad.Home"), "Pad", Intent.CATEGORY_HOME);
        MyPrefActivity activity = open();

        click(activity, "HomeApp");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Launcher, Pad]", Arrays.toString(shadowOf(dialog).getItems()));
        // Item 1 is Pad; the choice is stored only once the positive button is pressed.
        shadowOf(dialog).clickOnItem(1);
        SwitcherTest.clickButton(AlertDialog.BUTTON_POSITIVE);

        // Stored in the "First" preferences file, not the default one, under separate package and
        // class keys.
        assertEquals("com.example.pad", device.app.getSharedPreferences("First", 0).getString("HomeAppPackage", ""));
        assertEquals("com.example.pad.Home", device.app.getSharedPreferences("First", 0).getString("HomeAppClass", ""));
    }

    @Test
    public void ignoreListSavesCheckedAppsThatSwitcherLeavesOut() throws Exception {
        MyPrefActivity activity = open();

        AlertDialog dialog = appList(activity, "IgnoreList");
        // Row 0 of the list is Alpha, so clicking item 0 checks Alpha.
        assertEquals("Alpha", ((TextView) dialog.getListView().getAdapter().getView(0, null, null)).getText().toString());
        shadowOf(dialog).clickOnItem(0);
        SwitcherTest.clickButton(AlertDialog.BUTTON_POSITIVE);

        // Launching the switcher afterwards proves First reads the saved list: Alpha is dropped
        // and Beta remains.
        device.runTasks(Device.SELF, alpha, beta);
        assertEquals("[Beta]", SwitcherTest.labels(device.launch(Device.launcherIntent()).get()).toString());
    }

    @Test
    public void uncheckingIgnoredAppRemovesIt() throws Exception {
        // Seeds the ignore table directly, so the dialog opens with Alpha already checked.
        SwitcherTest.ignore(device, alpha);
        MyPrefActivity activity = open();

        AlertDialog dialog = appList(activity, "IgnoreList");
        // checkedStates follows the list rows, so index 0 is Alpha.
        assertTrue(((IgnoreListDialogPreference) activity.findPreference("IgnoreList")).checkedStates[0]);
        shadowOf(dialog).clickOnItem(0);
        SwitcherTest.clickButton(AlertDialog.BUTTON_POSITIVE);

        assertTrue(MyPrefActivity.loadIgnoredApps(device.app).isEmpty());
    }

    @Test
    public void favouriteListSavesCheckedAppsInListOrder() throws Exception {
        // Widget mode is written before the screen opens, since the favourite list is only enabled
        // under DisplayWidget.
        device.setting("DisplayWidget", true);
        MyPrefActivity activity = open();

        AlertDialog dialog = appList(activity, "FavAppList");
        assertEquals(activity.getString(R.string.pref_FavoriteList_dialogtitle), shadowOf(dialog).getTitle().toString());
        // Checking Beta before Alpha still stores Alpha first: the saved order follows the list
        // rows, not the click order.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(0);
        SwitcherTest.clickButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(alpha.getClassName(), beta.getClassName()), MyPrefActivity.loadFavoriteApps(device.app));
    }
}
