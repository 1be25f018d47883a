package com.melvonex.taskswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Class for initiating a drag within a view or across multiple views.
 */
public final class DragController {
    private static final String TAG = "Launcher.DragController";

    /** Indicates the drag is a move.   */
    public static int HIDE_SOURCE_VIEW = 0;
    
    /** Indicates the drag is a copy.  */
    public static int KEEP_SOURCE_VIEW = 1;

    private DragListener currentTarget;
    private DragEventListener dragEventListener;
    private Context context;

    /** X coordinate of the down event. */
    private float touchX;

    /** Y coordinate of the down event. */
    private float touchY;
    
    /** The region within which dragging near the left edge does not trigger scrolling. */
    private RectF dragRegion;

    /** Who can receive drop events */
    private ArrayList dropTargets = new ArrayList();

    /** The window token used as the parent for the DragView. */
    private IBinder windowToken;

    /** The view that moves around while you drag.  */
    private DragView dragView;

    /** The view that originated the drag. */
    private View dragSourceView;

    /** X offset from the upper-left corner of the cell to where we touched. */
    private float dragOffsetX;

    /** Y offset from the upper-left corner of the cell to where we touched. */
    private float dragOffsetY;

    /** Where the drag originated */
    private DropResultListener dropListener;

    /** The data associated with the object being dragged */
    private Object dragObject;

    /** Whether this controller is currently dragging an object. */
    private boolean dragging;

    private InputMethodManager inputMethodManager;

    private View unhandledMoveView;

    /** Its width bounds the right-hand scroll zone when a touch goes down during a drag. */
    private View workspaceView;

    private Handler handler;
    private ScrollRunnable scrollRunnable = new ScrollRunnable(this);
    private int scrollZone;
    private Vibrator vibrator = null;
    private Rect dropRect = new Rect();
    private final int[] dropCoords = new int[2];
    private DisplayMetrics metrics = new DisplayMetrics();
    DragScrollCallback scrollCallback;
    
    /** State of view scrolling */
    int scrollState = 0;

    /**
     * Constructor
     *
     * @param context The context
     */
    public DragController(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        scrollZone = context.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #HIDE_SOURCE_VIEW}
     *        or {@link #KEEP_SOURCE_VIEW}
     */
    public final void startDrag(View v, DropResultListener source, Object dragInfo, int dragAction) {
        // Snapshots the view's drawing cache into a bitmap for the floating DragView. touchX and
        // touchY must already hold the down position from handleDragTouch.
        dragSourceView = v;
        final int[] loc = dropCoords;

        v.clearFocus();
        v.setPressed(false);

        final boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to
        // fully transparent for the duration of this operation
        final int color = v.getDrawingCacheBackgroundColor();
        // A transparent cache background leaves no opaque fill behind the widget. An existing
        // cache built with another color is destroyed so the rebuild uses the transparent one.
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		Bitmap copy = null;
		if (bitmap == null) {
			Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
		} else {
			// Copied because the cache is destroyed on the next line.
			copy = Bitmap.createBitmap(bitmap);
			v.destroyDrawingCache();
		}
		// The view gets its cache flag and color back whether or not the cache was built.
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

        bitmap = copy;
        // Without a bitmap no drag starts, and dragging stays false.
        if (bitmap == null) {
            return;
        }

        v.getLocationOnScreen(loc);
        int dragXPos = loc[0];
        int dragYPos = loc[1];
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        
        Log.d("melvonex", "DragController.startDrag");
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);

        if (dragEventListener != null) {
        	dragEventListener.onDragStarted(dragInfo);
        }
        
        // Offset from the view's top-left to the touch point, so the drag view keeps the same spot
        // under the finger. Touch x 300 with the view at 260 gives 40.
        final int registrationX = ((int) touchX) - dragXPos;
        final int registrationY = ((int) touchY) - dragYPos;
                
        dragOffsetX = touchX - dragXPos;
        dragOffsetY = touchY - dragYPos;

        dragging = true;
        dropListener = source;
        dragObject = dragInfo;
        vibrator.vibrate(35);
       	dragView = new DragView(context, bitmap,
				registrationX, registrationY, width, height);
        dragView.show(windowToken, (int) touchX, (int) touchY);
        bitmap.recycle(); 
        
        // With KEEP_SOURCE_VIEW the original stays visible. endDrag makes the source visible again
        // in either case.
        if (dragAction == DragController.HIDE_SOURCE_VIEW) {
        	v.setVisibility(View.GONE);
        }
    }

    public final void setDragEventListener(DragEventListener listener) {
    	this.dragEventListener = listener;
    }
    
    /**
     * Add a DropTarget to the list of potential places to receive drop events.
     * @param target The drop target.
     */
    public final void addDropTarget(DragListener target) {
        dropTargets.add(target);
    }

    /**
     * Sets the region within which dragging near the left edge does not trigger scrolling.
     * @param region The region in screen coordinates, or null for none.
     */
    final void setDragRegion(RectF region) {
        dragRegion = region;
    }

    /**
     * Sets the view whose width bounds the right-hand scroll zone.
     * @param view The workspace the drags move over.
     */
    final void setWorkspaceView(View view) {
        workspaceView = view;
    }

    /**
     * Returns true if a drag is currently happening.
     */
    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Constrain in a range from 0 to max - 1.
     *
     * @param number The value to be clamped.
     * @param max Exclusive upper bound.
     * @return The value clamped between 0 and max - 1.
     */
    private static int clamp(int number, int max) {
        // With max 0 this returns -1. metrics stays zero until handleDragTouch sees an
        // ACTION_DOWN.
        return number < 0 ? 0 : (number >= max ? max - 1 : number);
    }
    
    /**
     * Handle a touch event: records the down position, and drops on up or cancel.
     *
     * @param ev The motion event
     * @return True if a drag is in progress.
     */
    public final boolean handleDragTouch(MotionEvent ev) {
        final int action = ev.getAction();
        // Screen size is read again on every down, so a change of orientation is picked up before
        // clamping.
        if (action == MotionEvent.ACTION_DOWN) {
        	((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
            	getMetrics(metrics);
        }
        int x = clamp((int) ev.getRawX(), metrics.widthPixels);
    	int y = clamp((int) ev.getRawY(), metrics.heightPixels);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
            	currentTarget = null;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both drop here if a drag is active. endDrag does nothing when no
                // drag is active.
                if (dragging) {
                    drop(x, y);
                }
                endDrag();
                break;
        }
        return dragging;
    }

    /**
     * Call this from a drag source view.
     */
    public final boolean dispatchUnhandledMove(View v, int direction) {
        return unhandledMoveView != null
                && unhandledMoveView.dispatchUnhandledMove(v, direction);
    }
    
    /**
     * Handle a touch event while a drag is in progress: moves the drag view,
     * notifies drop targets, schedules edge scrolling and drops on up.
     *
     * @return True if a drag was in progress.
     */
    public final boolean handleDragMove(MotionEvent ev) {
        final int action = ev.getAction();
        boolean wasDragging = dragging;
        
        // Acts only during a drag. The return value tells the caller whether the event was
        // consumed.
        if (wasDragging) {
            final int x = clamp((int) ev.getRawX(), metrics.widthPixels);
            final int y = clamp((int) ev.getRawY(), metrics.heightPixels);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                	
	                touchX = x;
	                touchY = y;
                    	
                	// A down within scrollZone of either edge schedules a scroll after 600 ms.
                	if (x < scrollZone || x > (workspaceView.getWidth() - scrollZone)) {
                		scrollState = 1;
                        handler.postDelayed(scrollRunnable, 600L);
                	}
                	else {
                		scrollState = 0;
                	}
                	break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(scrollRunnable);
                	if (dragging) {
                        drop(x, y);
                    }
                    endDrag();
	                break;
                case MotionEvent.ACTION_MOVE:
                    // The drag view follows the raw position, while target lookup uses the clamped
                    // one.
                    dragView.move((int) ev.getRawX(), (int) ev.getRawY());
                    DragListener target = findDropTarget(x, y, dropCoords);
                    if (target != null) {
                    	// When the target changes, the old one gets onDragEnd and the new one
                    	// onDragStart. Leaving all targets ends the current one.
                    	if (currentTarget != target) {
                            if (currentTarget != null) {
                                currentTarget.onDragEnd(dragView);
                            }
                            target.onDragStart(dragView);
                    	}
                    }
                    else if (currentTarget != null) {
                        currentTarget.onDragEnd(dragView);
                    }
                    this.currentTarget = target;
                    // While moving, only the left edge scrolls, and not inside dragRegion.
                    // scrollState 0/1 keeps the runnable from being posted twice or removed twice.
                    if ((dragRegion == null || !dragRegion.contains(x, y)) && x < scrollZone) {
                		if (scrollState == 0) { 
            				scrollState = 1;
            				scrollRunnable.setScrollDirection(0);
            				handler.postDelayed(scrollRunnable, 600L);
            			} 
                    } else {
						if (scrollState == 1) { 
							scrollState = 0;
							scrollRunnable.setScrollDirection(1);
							handler.removeCallbacks(scrollRunnable);
						} 
                	}
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The target under the drag leaves its hover state.
                    if (currentTarget != null) {
                        currentTarget.onDragEnd(dragView);
                    }
                    endDrag();
                    break;
            }
        }
        return wasDragging;
    }
    
    /**
     * The target gets onDragEnd before it is asked to accept. When the point hits no target, the
     * source gets no onDropResult call.
     */
    private boolean drop(float x, float y) {
        Log.d("melvonex", "DragController::drop()");
    	final int[] coordinates = dropCoords;
        final DragListener dropTarget = findDropTarget((int) x, (int) y, coordinates);
        boolean handled = false;
        if (dropTarget != null) {
            Log.d("melvonex", "DragController::drop() dropTarget isn't null");
            dropTarget.onDragEnd(dragView);

            final DropResultListener source = dropListener;
            if (dropTarget.canAcceptDrop()) {
                dropTarget.onDrop(source,
                        coordinates[0], coordinates[1],
                        (int) dragOffsetX, (int) dragOffsetY, dragObject);
                // dropListener is the source passed to startDrag.
                dropListener.onDropResult(true);
            } else {
            	dropListener.onDropResult(false);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Safe to call repeatedly; it only acts while dragging is true.
     */
    private void endDrag() {
        if (dragging) {
            dragging = false;
            if (dragSourceView != null) {
                dragSourceView.setVisibility(View.VISIBLE);
            }
            if (dragEventListener != null) {
                dragEventListener.onDragEnded();
            }
            if (dragView != null) {
            	dragView.remove();
                dragView = null;
            }
        }
    }

    /**
     * Targets are scanned newest first, so the last added wins where they overlap. The hit rect is
     * shifted from parent to screen coordinates: left 20, screen x 50 gives an offset of 30. On a
     * hit, dropCoordinates becomes relative to the target, so touch 130 gives 80.
     */
    private DragListener findDropTarget(int x, int y, int[] dropCoordinates) {
        final Rect rect = dropRect;
        final ArrayList dropTargets = this.dropTargets;
        final int count = dropTargets.size();
        for (int i = count - 1; i >= 0; i--) {
        	final DragListener target = (DragListener) dropTargets.get(i);
                target.getHitRect(rect);
                target.getLocationOnScreen(dropCoordinates);
                rect.offset(dropCoordinates[0] - target.getLeft(), dropCoordinates[1] - target.getTop());
                if (rect.contains(x, y)) {
                    dropCoordinates[0] = x - dropCoordinates[0];
                    dropCoordinates[1] = y - dropCoordinates[1];
                    return target;
                }
        }
        return null;
    }
}
