package com.melvonex.taskswitcher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The widget area: a grid 4 cells across and as many rows as setWidgetTaskRow gives. Each child
 * sits at the cells of its LayoutParams, and the layout knows which cells its children occupy.
 */
public final class CellLayout extends ViewGroup {
    private static final int COLUMNS = 4;

    private final int countX = COLUMNS;
    private int countY = 1;
    private int cellWidth;
    private int cellHeight;
    /**
     * A view lifted by a drag: its cells count as free while the drag hides it, until it is
     * placed or restored. A drop that no target takes shows it again in its own cells.
     */
    private View clearedView;
    private final Rect hitRect = new Rect();

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setWidgetTaskRow(int rows) {
        countY = rows;
        requestLayout();
    }

    public final int getCountX() {
        return countX;
    }

    public final int getCountY() {
        return countY;
    }

    public final Point getCellCount() {
        return new Point(countX, countY);
    }

    /** occupied is [x][y]. */
    public final void findOccupiedCells(boolean[][] occupied, int countX, int countY) {
        findOccupiedCells(occupied, countX, countY, null);
    }

    private void findOccupiedCells(boolean[][] occupied, int countX, int countY, View ignoreView) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                occupied[x][y] = false;
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == ignoreView || (child == clearedView && child.getVisibility() != View.VISIBLE)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
                    occupied[x][y] = true;
                }
            }
        }
    }

    /** Row-major: index y * countX + x. */
    public final boolean[] getOccupiedCells() {
        boolean[][] occupied = new boolean[countX][countY];
        findOccupiedCells(occupied, countX, countY);
        boolean[] result = new boolean[countX * countY];
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                result[y * countX + x] = occupied[x][y];
            }
        }
        return result;
    }

    /**
     * Fills cellInfo's vacantCells with every free rectangle of the grid, top-left corners in
     * row-major order, so that findVacantCell finds a place for any span that fits. The whole
     * grid is searched, whatever cell x, y the info stands for.
     */
    static void markOccupiedCells(CellInfo cellInfo, int x, int y, int countX, int countY,
            boolean[][] occupied) {
        cellInfo.clearVacantCells();
        for (int top = 0; top < countY; top++) {
            for (int left = 0; left < countX; left++) {
                for (int spanY = 1; top + spanY <= countY; spanY++) {
                    for (int spanX = 1; left + spanX <= countX; spanX++) {
                        if (!isFree(occupied, left, top, spanX, spanY)) {
                            break;
                        }
                        VacantCell cell = VacantCell.obtain();
                        cell.x = left;
                        cell.y = top;
                        cell.spanX = spanX;
                        cell.spanY = spanY;
                        cellInfo.vacantCells.add(cell);
                    }
                }
            }
        }
    }

    private static boolean isFree(boolean[][] occupied, int left, int top, int spanX, int spanY) {
        for (int x = left; x < left + spanX; x++) {
            for (int y = top; y < top + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cells a widget of this minimum size in pixels needs: n cells hold 70n - 30 dp.
     */
    public final int[] calculateSpan(int minWidth, int minHeight) {
        float density = getResources().getDisplayMetrics().density;
        return new int[] {spanFor(minWidth / density), spanFor(minHeight / density)};
    }

    private static int spanFor(float dp) {
        return Math.max(1, (int) Math.ceil((dp + 30) / 70));
    }

    /** The free places of the grid, counting ignoreView's cells free; its cell is the info's. */
    public final CellInfo getCellInfo(View ignoreView) {
        CellInfo info = new CellInfo();
        info.x = -1;
        info.y = -1;
        if (ignoreView != null) {
            describe(info, ignoreView);
        }
        boolean[][] occupied = new boolean[countX][countY];
        findOccupiedCells(occupied, countX, countY, ignoreView);
        markOccupiedCells(info, info.x, info.y, countX, countY, occupied);
        return info;
    }

    /** The info stands for the view, at its cell and span. */
    private static void describe(CellInfo info, View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        info.view = view;
        info.x = lp.cellX;
        info.y = lp.cellY;
        info.spanX = lp.spanX;
        info.spanY = lp.spanY;
    }

    /**
     * The free cell of cellInfo nearest to the pixel x, y for a view of this span, written into
     * recycle (or a new array); null when none is free.
     */
    public final int[] computeDropPosition(int x, int y, int spanX, int spanY, CellInfo cellInfo,
            int[] recycle) {
        int[] result = recycle != null ? recycle : new int[2];
        long best = Long.MAX_VALUE;
        for (VacantCell cell : cellInfo.vacantCells) {
            if (cell.spanX != spanX || cell.spanY != spanY) {
                continue;
            }
            long dx = cell.x * cellWidth - x;
            long dy = cell.y * cellHeight - y;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                result[0] = cell.x;
                result[1] = cell.y;
            }
        }
        cellInfo.clearVacantCells();
        return best == Long.MAX_VALUE ? null : result;
    }

    /** Places the view at the cell, which it occupies from then on. */
    public final void setViewPosition(View view, int[] cell) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.cellX = cell[0];
        lp.cellY = cell[1];
        if (clearedView == view) {
            clearedView = null;
        }
        requestLayout();
    }

    public final void clearViewCell(View view) {
        clearedView = view;
    }

    public final void restoreViewCell(View view) {
        if (clearedView == view) {
            clearedView = null;
        }
        requestLayout();
    }

    /** On a touch down, the tag becomes a CellInfo of the child (or the empty cell) under it. */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            CellInfo info = new CellInfo();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (child.getVisibility() == View.VISIBLE && hitRect.contains(x, y)) {
                    describe(info, child);
                    break;
                }
            }
            if (info.view == null && cellWidth > 0 && cellHeight > 0) {
                info.x = x / cellWidth;
                info.y = y / cellHeight;
                info.spanX = 1;
                info.spanY = 1;
            }
            setTag(info);
        }
        return false;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        cellWidth = width / countX;
        cellHeight = height / countY;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellWidth;
            int top = lp.cellY * cellHeight;
            child.layout(left, top, left + lp.spanX * cellWidth, top + lp.spanY * cellHeight);
        }
    }

    /** A child's cell and span on the grid. */
    public static final class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
