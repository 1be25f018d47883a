/*
 * Connects a CellLayout grid to widget storage, the widget view service and a DragController. The
 * constructor inflates the drag layer and wires in the delete zone. It registers this object and
 * then the delete zone as drop targets, and DragController scans targets from last to first, so
 * the delete zone wins where the two overlap. Widgets are laid out only once the service is set,
 * either at once or when WidgetServiceConnection connects. A long press stores the pressed
 * CellInfo in dragInfo and starts a drag. onDrop moves the view and saves its new cell;
 * onDropResult gives the view its cell back after a rejected drop and clears dragInfo.
 */
package com.melvonex.taskswitcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public final class WidgetHostController implements View.OnLongClickListener, DropResultListener, DragListener { 

    /**
     * Output array for addNewWidget's cell search; it receives the cell x and y.
     */
    private final int[] dropCell = new int[2];
    
    private CellLayout workspace;
    private WidgetRepository widgetModel = null;
    private Context context;
    private WidgetHost widgetHost;
    /**
     * Set by onLongClick and cleared by onDropResult; onDrop and canAcceptDrop read it, and
     * removeWidget needs it to be non-null.
     */
    private CellInfo dragInfo;
    private AppWidgetManager appWidgetManager;
    private DragController dragController;
    public DragLayer dragLayer;
    private DeleteZone deleteZone;
    
    // Widget hosting stuff
    WidgetViewService service = null; // initialized by WidgetServiceConnection
    private final ServiceConnection serviceConnection = new WidgetServiceConnection(this);
    
    WidgetHostController(CellLayout layout, Context context, WidgetHost widgetHost) {
        workspace = layout; 
        workspace.setOnLongClickListener(this);
        this.context = context;
        this.widgetHost = widgetHost;
        appWidgetManager = AppWidgetManager.getInstance(context);
        widgetModel = new WidgetRepository(context);
        dragController = new DragController(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dragLayer = (DragLayer)inflater.inflate(R.layout.draglayer, null);
        deleteZone = (DeleteZone) dragLayer.findViewById(R.id.delete_zone);
        deleteZone.setDragController(dragController);
        deleteZone.setDropResultListener(this);
        dragLayer.setDragController(dragController);
        dragController.setWorkspaceView(workspace);
        dragController.setDragEventListener(deleteZone);
        // Registration order matters, because DragController checks later targets first.
        dragController.addDropTarget(this);
        dragController.addDropTarget(deleteZone);
    }
    
    /**
     * Existing LayoutParams are reused so the view keeps its other layout settings. The cast below
     * needs a LongPressWidgetHostView.
     */
    private void addViewToLayout(View view, int cellX, int cellY, int spanX, int spanY) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
        	lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        } else {
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.spanX = spanX;
            lp.spanY = spanY;
        }
        view.setClickable(true);
        view.setLongClickable(true);
        workspace.addView(view, lp);
        LongPressWidgetHostView hostView = (LongPressWidgetHostView) view;
        hostView.setParentView(workspace);
    }

    final void restoreWidgets() {
    	service.prepareCachedViews();
    	{
	        // Stored widgets are loaded, their views are fetched from the service in one call by
	        // ID, and each view is added at its saved cell and span.
	        widgetModel.loadWidgets();
    		ArrayList<WidgetInfo> widgets = widgetModel.widgets;
	        ArrayList<Integer> ids = new ArrayList<Integer>();
	        for (WidgetInfo widget : widgets)
	        	ids.add(widget.appWidgetId);
	        HashMap<Integer, View> views = service.getViewsById(ids);
	        
	        for (WidgetInfo info : widgets) {
	        	View view = views.get(info.appWidgetId);
	        	addViewToLayout(view, info.cellX, info.cellY, info.spanX, info.spanY);
	        	// The tag holds the WidgetInfo, which onDrop reads back to save a move.
	        	view.setTag(info);
	        	view.setOnLongClickListener(this);
	        }
    	}
    }

    // Places a new widget in a vacant cell that fits it
    public final void addNewWidget(int appWidgetId) {
    	Log.d("melvonex", "addNewWidget");
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

        final CellInfo cellInfo = new CellInfo();
        // calculateSpan converts the provider's minimum size in pixels into a cell span.
        final int spans[] = workspace.calculateSpan(appWidgetInfo.minWidth, appWidgetInfo.minHeight);
        boolean found = false;
        Point cellCount = workspace.getCellCount();
        // A new CellInfo has x, y and both spans at 0, so markOccupied takes its grid branch, and
        // no request of at least one cell can match the cell's own span, which leaves only the
        // vacant list.
        cellInfo.markOccupied(workspace.getOccupiedCells(), cellCount.x, cellCount.y);
        final int[] result = dropCell;

        if (cellInfo.findVacantCell(result, spans[0], spans[1])) {
          found = true;
        } else {
          // Fallback search on the layout's current CellInfo; this search also clears that
          // object's vacant list.
          CellInfo current = workspace.getCellInfo(null);
          if (current.findVacantCell(result, spans[0], spans[1])) {
            found = true;
          }
        }

        if (!found) {
        	Toast.makeText(context, "No space to add widget", Toast.LENGTH_SHORT).show();
        }
        
        if (!found) {
            // When there is no room, the allocated ID is handed back to the service unless it is
            // -1.
            if (appWidgetId != -1) {
            	service.deleteWidgetId(appWidgetId);
            }
        	Toast.makeText(context, "No space to add widget", Toast.LENGTH_SHORT).show();
            return;
        }

        // The model is updated first; the view is then created, tagged, placed at the found cell
        // and cached in the service under its ID.
        final WidgetInfo widgetInfo = new WidgetInfo(appWidgetId);
        widgetInfo.cellX = result[0];
        widgetInfo.cellY = result[1];
        widgetInfo.spanX = spans[0];
        widgetInfo.spanY = spans[1];
        widgetModel.addWidget(widgetInfo);
        widgetInfo.hostView = service.createWidgetView(appWidgetId);
        widgetInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        widgetInfo.hostView.setTag(widgetInfo);
        widgetInfo.hostView.setOnLongClickListener(this);
        addViewToLayout(widgetInfo.hostView, result[0], result[1], widgetInfo.spanX, widgetInfo.spanY);
        service.addViewToCache(widgetInfo.hostView, widgetInfo.appWidgetId);
    }

    /**
     * computeDropPosition takes this array and returns the result, so each drop passes in the
     * previous result.
     */
    private int[] lastPosition = null;
    private int[] tmpPosition = new int[2];
    /**
     * Receives the cell found by canAcceptDrop; only the boolean result is used.
     */
    private int[] tmpSize = new int[2];
    
    @Override
    public final void onDrop(DropResultListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        final CellLayout cellLayout = workspace;
        // Only drags that this controller started are moved; drops from any other source are
        // ignored.
        if ((source == this) && (this.dragInfo != null)) {
            final View cell = this.dragInfo.view;

            int spanX = this.dragInfo.spanX;
            int spanY = this.dragInfo.spanY;

            // x and y are relative to the target, and the offsets are where the drag was touched
            // inside the view. Example: a drop at (250,180) with offset (30,20) gives the top-left
            // corner (220,160).
            lastPosition = cellLayout.computeDropPosition(x - xOffset, y - yOffset, spanX, spanY, cellLayout.getCellInfo(cell), lastPosition);

            cellLayout.setViewPosition(cell, lastPosition);
            WidgetInfo info = (WidgetInfo) cell.getTag();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            // The cell is read back from the layout params and saved in the model.
            widgetModel.moveWidget(info, lp.cellX, lp.cellY); 
        }
    }

    @Override
    public final void onDragStart(DragView v) {}
    @Override
    public final void onDragEnd(DragView v) {} 

    @Override
    public final void onDropResult(boolean success) {
        // The drag controller reports false when the target refused the drop; restoreViewCell
        // gives the view back the cell that onLongClick cleared.
        if (!success) {
            if (dragInfo != null) {
                workspace.restoreViewCell(dragInfo.view);
            }
        }
        dragInfo = null;
    }
    
    @Override
    public final boolean canAcceptDrop() {
    	Log.d("melvonex", "acceptDrop");
        final CellInfo dragInfo = this.dragInfo;

         // When no drag is stored, the check is for room for a 1x1 item.
         final int spanX = dragInfo == null ? 1 : dragInfo.spanX;
         final int spanY = dragInfo == null ? 1 : dragInfo.spanY;
         View ignoreView = dragInfo == null ? null : dragInfo.view;
         CellInfo cellInfo = workspace.getCellInfo(ignoreView);
        // Passing false keeps the layout's vacant list, so a later call can search it again.
        return cellInfo.findVacantCellAndReset(tmpSize, spanX, spanY, false);
    }
    
    public final void unbindWidgetService() {
        context.unbindService(serviceConnection);
    }
    public final void removeWidgetFromService(int id)
    {
    	service.deleteWidgetId(id);
    }
    
    public final void bindWidgetService() {
        Intent intent = new Intent(context, WidgetViewService.class);
        // The service is started before it is bound so that it runs on its own; restoreWidgets
        // then waits for onServiceConnected.
        if (service == null) {
        	context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
        	restoreWidgets();
        }
    }

    public final void removeWidget(int id) {
    	 // Removes the view of the current drag, which needs dragInfo from a long press, and then
    	 // removes the ID from the service and the model.
    	 workspace.removeView(dragInfo.view);
    	 service.deleteWidgetId(id);
    	 widgetModel.removeWidget(id);
    }
    
    public final void clearWidgets() {
    	// Without a service, only a log line is written and the layout keeps its views.
    	if (service == null) {
    		Log.d("melvonex", "NULL!");
    	} else {
	        service.clearLongClickListeners();
	        workspace.removeAllViewsInLayout();
    	}
    }

    public final int allocateWidgetId() {
        return service.allocateWidgetId();
    }

    public final WidgetHost getWidgetHost() {
        return widgetHost;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        // The cell info is the tag of the CellLayout: the clicked view itself or the parent of a widget
        CellInfo cellInfo = null;
        // For a widget view, the CellInfo comes from its parent's tag, since the CellLayout holds
        // it.
        if (!(v instanceof CellLayout)) cellInfo = (CellInfo)((View) v.getParent()).getTag();
        else cellInfo = (CellInfo) v.getTag();
        
        if (cellInfo == null) {
            // Returning true consumes the long press when there is nothing to drag; otherwise
            // false is returned.
            return true;
        }

        final View cell = cellInfo.view;

        if (cell == null) {
            return true;
        }

        dragInfo = cellInfo;
        if (cell.isInTouchMode()) {
            // The view's cell is cleared before the drag starts. HIDE_SOURCE_VIEW hides the view
            // until endDrag makes it visible again.
            workspace.clearViewCell(cell);
            dragController.startDrag(cell, this, cell.getTag(), DragController.HIDE_SOURCE_VIEW);
            workspace.invalidate();
        }

        return false;
    }

	@Override
	public final void getHitRect(Rect rect) {
		// The hit-rect and location methods delegate to the workspace, so DragController tests
		// drops against the grid's bounds.
		workspace.getHitRect(rect);
	}

	@Override
	public final int getLeft() {
		return workspace.getLeft();
	}

	@Override
	public final void getLocationOnScreen(int[] dropPosition) {
		workspace.getLocationOnScreen(dropPosition);
		
	}

	@Override
	public final int getTop() {
		return workspace.getTop();
	}
}
