/*
 * Contract for a drop target: it reports its bounds and position, says whether it accepts a drop,
 * and is told when a DragView drag starts and ends.
 */
package com.melvonex.taskswitcher;

import android.graphics.Rect;

public interface DragListener {

  public void getHitRect(Rect outRect);

  public void onDragEnd(DragView dragView);

  public void onDragStart(DragView dragView);

  public void onDrop(DropResultListener source,
      int leftPos, int topPos, int widthOffset, int heightOffset,
      Object dragInfo);

  public int getLeft();

  public void getLocationOnScreen(int[] location);

  public int getTop();

  public boolean canAcceptDrop();
  
}
