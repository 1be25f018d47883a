package com.melvonex.taskswitcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Holds one app's label, icon and launch intents; the fields are public and filled in by callers.
 */
public final class AppItem {
    public String packageName;
    public CharSequence label;
    public Drawable icon;
    public boolean highlighted;
    public Context context;
    final String releaseVersion = Build.VERSION.RELEASE;
    public Intent intent = null;
    public static float iconScale = 1.0F;
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    public Intent launchIntent = null;
    public Intent newTaskIntent = null;
    public boolean pinned = false;
    public int position;

    public AppItem(Context context) {
        this.context = context;
    }

    /**
     * Looks at up to 99 running services and is true if any of them belongs to packageName.
     */
    public final boolean isServiceRunning() {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(
            "activity")).getRunningServices(99)) {
            if (service.service.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * icon must be a BitmapDrawable or the cast throws. The result is 10% larger than the scaled
     * icon, with the icon centred across and pushed to the bottom. For a 48x48 icon at scale 1.0,
     * outWidth is 52.8 and the bitmap is 52x52; the x offset is 2.4 and the y offset is 4.8.
     */
    public final Drawable buildIcon() {
        int width = icon.getIntrinsicWidth();
        int scaledHeight = (int) (icon.getIntrinsicHeight() * iconScale);
        int scaledWidth = (int) (iconScale * width);
        Bitmap original = ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(original, 0.0F, 0.0F, paint);
        // DARKEN with 165-alpha black also fills transparent pixels. Redrawing the original with
        // DST_IN puts its alpha mask back, so only the icon's own pixels end up dimmed.
        if (!highlighted && !pinned) {
            canvas.drawColor(Color.argb(165, 0, 0, 0), PorterDuff.Mode.DARKEN);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(original, new Rect(0, 0, scaledWidth, scaledHeight), new Rect(0, 0, scaledWidth, scaledHeight),
                              paint);
        }
        float outWidth = 1.1F * scaledWidth;
        float outHeight = 1.1F * scaledHeight;
        // The output is larger than the icon, so it keeps alpha for the margin even when the icon
        // is opaque.
        Bitmap output = Bitmap.createBitmap((int) outWidth, (int) outHeight, Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(output);
        float left = (outWidth - scaledWidth) / 2.0F;
        float top = outHeight - scaledHeight;
        Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outputCanvas.drawBitmap(
            bitmap, new Rect(0, 0, scaledWidth, scaledHeight), new RectF(left, top, scaledWidth + left, scaledHeight + top), antiAliasPaint);
        // This wraps output itself, so the pin drawn below still shows in the returned drawable.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(output);
        if (pinned) {
            Bitmap pin = highlighted
                ? BitmapFactory.decodeResource(context.getResources(), R.drawable.favapp_pin_red)
                : BitmapFactory.decodeResource(context.getResources(), R.drawable.favapp_pin_black);
            int pinWidth = pin.getWidth();
            int pinHeight = pin.getHeight();
            // The pin goes at the top left, one third of the output width wide, and keeps its own
            // aspect ratio. With outWidth 52.8 and a 20x30 pin, it is drawn 17 wide and 25 high.
            int pinDrawnWidth = (int) (outWidth * 0.33);
            outputCanvas.drawBitmap(pin, new Rect(0, 0, pinWidth, pinHeight), new Rect(0, 0, pinDrawnWidth,
                                                                     (int) ((double) pinHeight / pinWidth * pinDrawnWidth)), null);
        }
        return bitmapDrawable;
    }

    public final void prepareLaunchIntent(String packageName, String activityName) {
        launchIntent = new Intent("android.intent.action.MAIN");
        if (sdkVersion <= 7) {
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setComponent(new ComponentName(packageName, activityName));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else if (sdkVersion >= 8) {
            // Release 2.3.4 gets no launcher category
            if (releaseVersion.compareTo("2.3.4") != 0) {
                launchIntent.addCategory("android.intent.category.LAUNCHER");
            }
            launchIntent.setComponent(new ComponentName(packageName, activityName));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setComponent(new ComponentName(packageName, activityName));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
    }

    public final void prepareNewTaskIntent(String packageName, String activityName) {
        newTaskIntent = new Intent("android.intent.action.MAIN");
        newTaskIntent.addCategory("android.intent.category.LAUNCHER");
        newTaskIntent.setComponent(new ComponentName(packageName, activityName));
        newTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
