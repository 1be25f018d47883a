package com.melvonex.taskswitcher;

import android.graphics.Rect;

/**
 * Drop target callbacks; getLeft, getTop, getLocationOnScreen and getHitRect match View's
 * signatures.
 */
public interface DragListener {

  public void getHitRect(Rect paramRect);

  public void onDragEnd(DragView paramDragView);

  public void onDragStart(DragView paramDragView);

  public void onDrop(DropResultListener dropresultlistener,
      int leftPos, int topPos, int widthOffset, int heightOffset,
      Object obj);

  public int getLeft();

  public void getLocationOnScreen(int[] arrayInt);

  public int getTop();

  public boolean canAcceptDrop();
  
}
