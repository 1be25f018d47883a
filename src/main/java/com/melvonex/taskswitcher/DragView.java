/*
 * Shows a dragged item as a bitmap in its own floating window that follows the finger. The
 * constructor enlarges the source bitmap to its width plus 40 pixels. show() adds the window,
 * starts drawing at the source's original size and starts or reverses the DragAnimator.
 * onScaleChanged maps an interpolated value to the drawn scale, and move() repositions the window.
 * remove() takes the window away, which recycles the bitmap.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class DragView extends View implements ScaleListener {
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Pushes the window up and left of the touch point, so the finger sits this many pixels inside
	 * the registration point.
	 */
	private static final int DRAG_OFFSET = 20;
	private static final float SCALE_PADDING = 40.0f;
	private static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	private static final String WINDOW_TITLE = "DragView";
	private static final float FULL_SCALE = 1.0f;
	private int offsetX;
	private int offsetY;
	private float maxScale;
	private float scale = 1.0f;
	private Paint paint;
	private WindowManager windowManager;
	private Bitmap bitmap;
	DragAnimator animator;

	public DragView(Context context, Bitmap bmp, int registrationX, int registrationY, int width, int height) {
		super(context);
		windowManager = (WindowManager) context.getSystemService("window");
		animator = new DragAnimator(this);
		// The bitmap is enlarged by the padding and drawn scaled down while the drag starts
		Matrix matrix = new Matrix();
		// The factor comes from the width alone and is applied to both axes. A width of 100 gives
		// (40 + 100) / 100 = 1.4.
		float enlargement = (SCALE_PADDING + width) / width;
		maxScale = enlargement;
		matrix.setScale(enlargement, enlargement);
		bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		offsetX = registrationX + DRAG_OFFSET;
		offsetY = registrationY + DRAG_OFFSET;
	}

	final void remove() {
		windowManager.removeView(this);
	}

	@Override
	public final void onScaleChanged(float interpolatorVal) {
		// Value 0 gives 1 / maxScale, which is the original size, and value 1 gives 1, the
		// enlarged size. With maxScale 1.4, 0 gives about 0.714.
		scale = (interpolatorVal * (maxScale - FULL_SCALE) + FULL_SCALE) / maxScale;
		invalidate();
	}

	/**
	 * layoutParams is only set in show(), so this must not be called before show().
	 */
	final void move(int x, int y) {
		layoutParams.x = x - offsetX;
		layoutParams.y = y - offsetY;
		windowManager.updateViewLayout(this, layoutParams);
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
		invalidate();
	}

	public final void show(IBinder token, int x, int y) {
		WindowManager.LayoutParams winParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				x - offsetX, y - offsetY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		winParams.gravity = GRAVITY_TOP_LEFT;
		winParams.token = token;
		winParams.setTitle(WINDOW_TITLE);
		layoutParams = winParams;
		windowManager.addView(this, winParams);
		// The first draw is at the original size, before any animation tick.
		scale = FULL_SCALE / maxScale;
		long now = SystemClock.uptimeMillis();
		if (!animator.running) {
			if (!animator.started) {
				animator.startTime = now;
				animator.started = true;
				// First tick runs one tick later.
				long nextTick = SystemClock.uptimeMillis() + DragAnimator.TICK;
				animator.handler.postAtTime(animator.tickRunnable, nextTick);
			} else {
				long current = SystemClock.uptimeMillis();
				long elapsed = current - animator.startTime;
				// Mirrors the progress so the animation runs back from where it is. With duration
				// 100 and 30 elapsed, the new elapsed time is 70.
				animator.startTime = current + elapsed - animator.duration;
			}
			animator.running = true;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Once detached, the bitmap is recycled and this view can't be drawn again.
		bitmap.recycle();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		float currentScale = scale;
		// Near full scale the canvas is left untransformed.
		if (currentScale < 0.999F) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Centres the scaled bitmap; width 140 at scale about 0.714 gives diff 40 and offset
			// 20, and the height gives the vertical offset the same way.
			float diff = width - width * currentScale;
			float offset = diff / 2.0F;
			canvas.translate(offset, (height - height * currentScale) / 2.0F);
			canvas.scale(currentScale, currentScale);
		}
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures at the enlarged size, so the window stays fixed while the drawing scales
		// inside it.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}
}
