/*
 * Tests widget mode: favourites pinned in the task grid, and a cell layout of app widgets that can
 * be added from the menu, dragged, deleted and restored. provider registers a bound widget with
 * Robolectric's AppWidgetManager shadow, saved writes a WidgetInfo row, and rows reads the
 * repository back as "id@cellX,cellY" strings. The touch helpers send MotionEvents through the
 * decor view and idle after each, so long-press timers fire and drag code sees laid-out positions.
 * launchWithWidget prepares widget 3 before launching, then gives First window focus and touch
 * mode. The last two tests call CellInfo and CellLayout directly without launching.
 */
package com.melvonex.taskswitcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetPanelTest {
    private final Device device = new Device();
    private final ComponentName alpha = device.app("Alpha");

    {
        // Runs after the field initializers and before each test body, so every launch is in
        // widget mode unless a test writes the setting again.
        device.setting("DisplayWidget", true);
    }

    /** A bound widget of the given minimum size in pixels (density 1 here). */
    private AppWidgetProviderInfo provider(int id, int minWidth, int minHeight) {
        // Fills the fields the host side reads: provider component, minimum sizes, and an
        // ActivityInfo carrying the provider's package and class.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = info.provider.getPackageName();
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = info.provider.getPackageName();
        // Binding under the id makes AppWidgetManager return this info for it, which is where the
        // app reads the widget's size.
        shadowOf(AppWidgetManager.getInstance(device.app)).addBoundWidget(id, info);
        return info;
    }

    private void saved(int id, int cellX, int cellY, int spanX, int spanY) {
        // Only the id and cell fields are set before the repository stores the row.
        WidgetInfo info = new WidgetInfo(id);
        info.cellX = cellX;
        info.cellY = cellY;
        info.spanX = spanX;
        info.spanY = spanY;
        new WidgetRepository(device.app).addWidget(info);
    }

    private ArrayList<String> rows() {
        WidgetRepository repository = new WidgetRepository(device.app);
        // A fresh repository reads the stored rows on each call, so the result reflects what was
        // saved, not the live views.
        repository.loadWidgets();
        ArrayList<String> rows = new ArrayList<>();
        for (Object info : repository.widgets) {
            WidgetInfo widget = (WidgetInfo) info;
            rows.add(widget.appWidgetId + "@" + widget.cellX + "," + widget.cellY);
        }
        return rows;
    }

    /**
     * Depth-first: tries the view itself, then children from last to first, so among siblings the
     * last-added match wins; returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CellLayout cells(Activity first) {
        return find(first.getWindow().getDecorView(), CellLayout.class);
    }

    /** A touch at screen coordinates, as the window hands it down. */
    private static void touch(Activity first, int action, int x, int y) {
        // Down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        first.getWindow().getDecorView().dispatchTouchEvent(event);
        Device.idle(0);
    }

    private static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen location plus half the size: a 60 x 40 view at (10, 20) gives (40, 40).
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /** Long-presses the widget and drags it to the point; gives the widget's view. */
    private View drag(Activity first, int x, int y) {
        // Child 0 is the one widget that launchWithWidget placed.
        View widget = cells(first).getChildAt(0);
        int[] from = centre(widget);
        touch(first, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Holding for 1000 ms lets the long-press timeout pass before any move, so the drag
        // begins.
        Device.idle(1000);
        // Two moves reach the target before the up, as the other drag test also sends.
        touch(first, MotionEvent.ACTION_MOVE, x, y);
        touch(first, MotionEvent.ACTION_MOVE, x, y);
        touch(first, MotionEvent.ACTION_UP, x, y);
        // Lets work posted after the drop, such as saving, finish before the test reads it.
        Device.idle(300);
        return widget;
    }

    /** Menu "show widget list", then the picker's answer: a widget of this minimum size. */
    private int pickWidget(ActivityController<First> controller, int minWidth, int minHeight) {
        First first = controller.get();
        // Menu item 1 is the widget list; First starts the picker for a result, carrying the
        // widget id it allocated.
        shadowOf(first).clickMenuItem(1);
        Intent pick = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The widget is bound before the result arrives, so its size is available when the app
        // handles the result.
        provider(id, minWidth, minHeight);
        // The result is delivered between pause and resume, as when returning from another
        // activity.
        controller.pause();
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        controller.resume();
        Device.idle(0);
        return id;
    }

    /** First in widget mode, with saved widget 3 at (cellX, 0), ready to be touched. */
    private ActivityController<First> launchWithWidget(int cellX, int spanX, int spanY) {
        // Minimum sizes are 70 per span less 30, so calculateSpan returns exactly the spans asked:
        // span 1 is 40, span 2 is 110.
        provider(3, 70 * spanX - 30, 70 * spanY - 30);
        saved(3, cellX, 0, spanX, spanY);
        device.runTasks(Device.SELF, alpha);
        ActivityController<First> controller = device.launch(Device.launcherIntent());
        // Gives First window focus, as a window that is shown on screen has.
        controller.windowFocusChanged(true);
        // The device's input puts a touched window in touch mode.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(),
                "ensureTouchModeLocally", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        Device.idle(0);
        return controller;
    }

    @Test
    public void favouritesArePinnedFirstAndHighlightedWhileRunning() {
        ComponentName beta = device.app("Beta");
        ComponentName gamma = device.app("Gamma");
        SQLiteDatabase db = new AppDatabaseHelper(device.app).getWritableDatabase();
        // Position 0 for Gamma and 1 for Alpha pin them first in that order, ahead of running
        // Beta.
        db.execSQL("insert into FavApp values (?, ?, 0)", new Object[] {gamma.getClassName(), gamma.getPackageName()});
        db.execSQL("insert into FavApp values (?, ?, 1)", new Object[] {alpha.getClassName(), alpha.getPackageName()});
        db.close();
        device.runTasks(Device.SELF, alpha, beta);

        First first = device.launch(Device.launcherIntent()).get();

        assertEquals("[Gamma, Alpha, Beta]", SwitcherTest.labels(first).toString());
        AppItem gammaItem = (AppItem) first.taskGrid.getItemAtPosition(0);
        AppItem alphaItem = (AppItem) first.taskGrid.getItemAtPosition(1);
        // Pinned items are highlighted only while running: Gamma has no task, Alpha has one.
        assertTrue(gammaItem.pinned && !gammaItem.highlighted);
        assertTrue(alphaItem.pinned && alphaItem.highlighted);
        // The widget grid has two rows, matching the 4 x 2 occupancy arrays used elsewhere.
        assertEquals(2, cells(first).getCountY());
    }

    @Test
    public void widgetFromMenuIsPlacedInFreeCellSavedAndRestored() {
        ActivityController<First> controller = launchWithWidget(0, 1, 1);

        int id = pickWidget(controller, 100, 40);

        // A 100 x 40 widget spans 2 x 1; with widget 3 at (0,0), the first free place is (1,0).
        assertEquals("[3@0,0, " + id + "@1,0]", rows().toString());
        // The panel built again after the pick takes the old one's place and binding.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
        assertEquals(2, shadowOf(device.app).getBoundServiceConnections().size());
        // A new launch rebuilds the panel from the saved rows, so the restored params repeat cell
        // 1 and span 2.
        First next = device.launch(Device.launcherIntent()).get();
        CellLayout.LayoutParams restored = (CellLayout.LayoutParams) cells(next).getChildAt(1).getLayoutParams();
        assertEquals(1, restored.cellX);
        assertEquals(2, restored.spanX);
    }

    @Test
    public void cancelledPickOrConfigurationAddsNoWidget() {
        First first = launchWithWidget(0, 1, 1).get();
        shadowOf(first).clickMenuItem(1);
        Intent pick = shadowOf(first).getNextStartedActivityForResult().intent;
        // A cancelled pick carries no data and adds nothing.
        shadowOf(first).receiveResult(pick, Activity.RESULT_CANCELED, null);

        shadowOf(first).clickMenuItem(1);
        pick = shadowOf(first).getNextStartedActivityForResult().intent;
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Giving the provider a configure activity makes the app start configuration instead of
        // adding the widget straight away.
        provider(id, 40, 40).configure = new ComponentName("com.example.clock", "com.example.clock.Configure");
        Intent chosen = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, chosen);
        Intent configure = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
        // Cancelling configuration likewise leaves only widget 3 saved and shown.
        shadowOf(first).receiveResult(configure, Activity.RESULT_CANCELED, chosen);

        assertEquals("[3@0,0]", rows().toString());
        assertEquals(1, cells(first).getChildCount());
    }

    @Test
    public void fullGridHasNoSpaceForAnotherWidget() {
        // A 4 x 2 widget fills every cell of the 4 x 2 grid, so even a 40 x 40 pick finds no
        // space.
        ActivityController<First> controller = launchWithWidget(0, 4, 2);

        pickWidget(controller, 40, 40);

        assertEquals("No space to add widget", ShadowToast.getTextOfLatestToast());
        assertEquals("[3@0,0]", rows().toString());
    }

    @Test
    public void pickingWidgetWithWidgetModeOffOnlyTellsSo() {
        // Turns widget mode back off after the initializer set it.
        device.setting("DisplayWidget", false);
        device.runTasks(Device.SELF, alpha);
        First first = device.launch(Device.launcherIntent()).get();

        shadowOf(first).clickMenuItem(1);

        assertEquals("Current setting is \"Not Display Widget\"", ShadowToast.getTextOfLatestToast());
        // No picker activity is started.
        assertEquals(null, shadowOf(first).getNextStartedActivityForResult());
    }

    @Test
    public void widgetDraggedToFreeCellMovesThere() {
        First first = launchWithWidget(0, 1, 1).get();
        CellLayout cells = cells(first);
        int[] origin = new int[2];
        cells.getLocationOnScreen(origin);
        // Five eighths across and a quarter down land in column 2 of 4 and row 0 of 2, the cell
        // expected below.
        int x = origin[0] + cells.getWidth() * 5 / 8;
        int y = origin[1] + cells.getHeight() / 4;
        View widget = cells.getChildAt(0);
        int[] from = centre(widget);
        touch(first, MotionEvent.ACTION_DOWN, from[0], from[1]);
        Device.idle(1000);
        // A widget that scrolls keeps the rest of its touch; the drag goes on with the next one.
        ((ViewGroup) widget).requestDisallowInterceptTouchEvent(true);
        // The first touch stream ends with this up; the drag then continues through a new down at
        // the target.
        touch(first, MotionEvent.ACTION_UP, from[0], from[1]);
        touch(first, MotionEvent.ACTION_DOWN, x, y);
        touch(first, MotionEvent.ACTION_MOVE, x, y);
        touch(first, MotionEvent.ACTION_UP, x, y);

        assertEquals(2, ((CellLayout.LayoutParams) widget.getLayoutParams()).cellX);
        assertEquals("[3@2,0]", rows().toString());
        // The widget is shown again once dropped.
        assertEquals(View.VISIBLE, widget.getVisibility());
    }

    @Test
    public void widgetDroppedOnDeleteZoneIsRemoved() {
        First first = launchWithWidget(0, 1, 1).get();
        View widget = cells(first).getChildAt(0);
        int[] from = centre(widget);
        touch(first, MotionEvent.ACTION_DOWN, from[0], from[1]);
        
        Device.idle(1000);
        DeleteZone zone = find(first.getWindow().getDecorView(), DeleteZone.class);
        // After the long press the delete zone is shown.
        assertEquals(View.VISIBLE, zone.getVisibility());
        int[] target = centre(zone);
        touch(first, MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(first, MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(first, MotionEvent.ACTION_UP, target[0], target[1]);

        // Dropping on the zone removes both the view and its stored row, and the zone hides again.
        assertEquals(0, cells(first).getChildCount());
        assertEquals("[]", rows().toString());
        assertEquals(View.GONE, zone.getVisibility());
    }

    @Test
    public void widgetDroppedOutsideTheGridStaysInItsCell() {
        First first = launchWithWidget(1, 1, 1).get();
        // The task grid's centre lies outside the cell layout, so the drop there leaves the widget
        // where it was.
        int[] grid = centre(first.taskGrid);

        View widget = drag(first, grid[0], grid[1]);

        assertEquals(1, ((CellLayout.LayoutParams) widget.getLayoutParams()).cellX);
        assertEquals(View.VISIBLE, widget.getVisibility());
        // Row-major occupancy of the 4 x 2 grid: only index 1, cell (1,0), is taken.
        assertArrayEquals(new boolean[] {false, true, false, false, false, false, false, false},
                cells(first).getOccupiedCells());
        assertEquals("[3@1,0]", rows().toString());
    }

    @Test
    public void vacantCellSearchFindsTopLeftPlaceThatFits() {
        CellInfo info = new CellInfo();
        int[] cell = new int[2];
        // Row-major 4 x 2: (0,0) and (1,1) taken.
        boolean[] occupied = {true, false, false, false, false, true, false, false};

        // markOccupied is called before each search so every search starts from the same
        // occupancy.
        info.markOccupied(occupied, 4, 2);
        // A 2 x 2 block first fits at column 2, where columns 2 and 3 are free in both rows.
        assertTrue(info.findVacantCell(cell, 2, 2));
        assertArrayEquals(new int[] {2, 0}, cell);
        info.markOccupied(occupied, 4, 2);
        // 1 x 2 cannot use column 1, blocked at (1,1), so column 2 is again the first fit.
        assertTrue(info.findVacantCell(cell, 1, 2));
        assertArrayEquals(new int[] {2, 0}, cell);
        info.markOccupied(occupied, 4, 2);
        // 3 x 1 fits in row 0 across columns 1 to 3.
        assertTrue(info.findVacantCell(cell, 3, 1));
        assertArrayEquals(new int[] {1, 0}, cell);
        info.markOccupied(occupied, 4, 2);
        // 4 x 1 fails: row 0 has (0,0) taken and row 1 has (1,1) taken.
        assertFalse(info.findVacantCell(cell, 4, 1));
    }

    @Test
    public void spanCoversMinimumSizeAtSeventyDpACellLessThirty() {
        CellLayout cells = (CellLayout) android.view.LayoutInflater.from(device.app).inflate(R.layout.cell, null);

        // Span is the smallest n with 70n - 30 at least the size: 40 gives 1, 41 and 110 give 2,
        // 111 gives 3, and 250 gives 4.
        assertArrayEquals(new int[] {1, 1}, cells.calculateSpan(40, 1));
        assertArrayEquals(new int[] {2, 2}, cells.calculateSpan(110, 41));
        assertArrayEquals(new int[] {3, 4}, cells.calculateSpan(111, 250));
    }
}
