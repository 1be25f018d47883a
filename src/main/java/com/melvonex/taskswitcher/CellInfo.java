/*
 * Holds one grid cell's position and span plus a list of pooled VacantCell records, and answers
 * where an item of a requested size could be placed. markOccupied turns a flat row-major occupancy
 * array into an [x][y] grid and passes it, together with this object, to
 * CellLayout.markOccupiedCells. When the cell has a negative coordinate, markOccupied instead
 * resets the cached values and empties the vacant list. findVacantCellAndReset reads that list and
 * by default returns every entry to the pool, after which a search sees only the cell's own span.
 * The class also serves as the context-menu info for the view.
 */
package com.melvonex.taskswitcher;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

final class CellInfo implements ContextMenu.ContextMenuInfo {
    View view;

    int cellFlag;

    int x;
    int y;

    int spanX;
    int spanY;

    int cachedX;
    int cachedY;
    int cachedSpanX;
    int cachedSpanY;

    boolean touched;

    /**
     * Entries come from VacantCell.obtain and go back to its shared pool through clearVacantCells.
     */
    final ArrayList<VacantCell> vacantCells = new ArrayList<VacantCell>(100);
    final Rect hitRect = new Rect();

    CellInfo() {
    }

    /**
     * Each entry is returned to the shared pool before the list is cleared, so no entry may still
     * be used elsewhere afterwards.
     */
    void clearVacantCells() {
        final ArrayList<VacantCell> list = vacantCells;
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            list.get(i).recycle();
        }
        list.clear();
    }

    final void markOccupied(boolean[] occupied, int countX, int countY) {
        if (x >= 0 && y >= 0) {
            // occupied is row-major: with countX 4, cell (1,2) sits at index 2*4+1 = 9 and is
            // copied into flags[1][2].
            final boolean[][] flags = new boolean[countX][countY];
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {
                    flags[x][y] = occupied[y * countX + x];
                }
            }
            CellLayout.markOccupiedCells(this, x, y, countX, countY, flags);
        } else {
            // Integer.MIN_VALUE marks the cached position and span as unset.
            cachedX = cachedY = cachedSpanX = cachedSpanY = Integer.MIN_VALUE;
            clearVacantCells();
        }
    }

    final boolean findVacantCell(int[] vacantXY, int requestedX, int requestedY) {
        return findVacantCellAndReset(vacantXY, requestedX, requestedY, true);
    }

    /**
     * Up to three matches are tried, and each later match overwrites vacantXY: the cell's own
     * span, then an exact-size vacant cell, then the first vacant cell at least as large. Because
     * the last loop also accepts exact sizes, the first listed cell that fits wins. Example: a 2x1
     * request, own span 1x1, list [3x2 at (0,0), 2x1 at (4,1)]: the second loop writes (4,1), and
     * the third overwrites it with (0,0). When nothing matches, vacantXY is left as it was and
     * false is returned.
     */
    final boolean findVacantCellAndReset(int[] vacantXY, int requestedX, int requestedY, 
    		boolean resetState) {

        boolean found = false;

        final ArrayList<VacantCell> vacantCells = this.vacantCells;
        final int count = vacantCells.size();

        // The cell itself, if it is large enough
        if (spanX >= requestedX && spanY >= requestedY) {
            vacantXY[0] = x;
            vacantXY[1] = y;

            found = true;
        }

        // Now look for a vacant cell that is the same size as the one requested
        for (int i = 0; i < count; i++) {
            VacantCell cell = vacantCells.get(i);
            if (cell.spanX == requestedX && cell.spanY == requestedY) {
                vacantXY[0] = cell.x;
                vacantXY[1] = cell.y;

                found = true;

                break;
            }
        }

        // Then for the first vacant cell that is at least as large as the one requested
        for (int i = 0; i < count; i++) {
            VacantCell cell = vacantCells.get(i);
            if (cell.spanX >= requestedX && cell.spanY >= requestedY) {
                vacantXY[0] = cell.x;
                vacantXY[1] = cell.y;

                found = true;
                break;
            }
        }

        // Passing false keeps the list so that it can be probed again, as canAcceptDrop does.
        if (resetState) {
            clearVacantCells();
        }

        return found;
    }

    @Override
    public final String toString() {
        return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + x + ", y=" + y
                + "]";
    }
}
