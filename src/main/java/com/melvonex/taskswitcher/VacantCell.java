/*
 * Records a free rectangle of grid cells. Instances are reused through a static singly linked pool
 * guarded by sPoolLock. obtain pops the head, or allocates a new cell when the pool is empty.
 * recycle pushes onto the head until 100 cells are held, and cells beyond that are left to the
 * garbage collector. An obtained cell keeps its old field values, so callers must set all four.
 */
package com.melvonex.taskswitcher;

final class VacantCell {
    int x;
    int y;
    int spanX;
    int spanY;

    private VacantCell nextInPool;

    private static VacantCell sPool;
    private static final Object sPoolLock = new Object();
    private static int sPoolSize = 0;

    static VacantCell obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                VacantCell result = sPool;
                sPool = result.nextInPool;
                sPoolSize--;
                return result;
            } else {
                return new VacantCell();
            }
        }
    }

    final void recycle() {
        synchronized (sPoolLock) {
            if (sPoolSize < 100) {
                nextInPool = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public final String toString() {
        return "VacantCell[x=" + x + ", y=" + y + ", spanX=" + spanX + ", spanY=" + spanY + "]";
    }
}
