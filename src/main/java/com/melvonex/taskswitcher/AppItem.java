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

    public AppItem(Context context2) {
        context = context2;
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
     * f is 52.8 and the bitmap is 52x52; the x offset is 2.4 and the y offset is 4.8.
     */
    public final Drawable buildIcon() {
        int width = icon.getIntrinsicWidth();
        int height = (int) (((float) icon.getIntrinsicHeight()) * iconScale);
        int width2 = (int) (iconScale * ((float) width));
        Bitmap original = ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(width2, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(original, 0.0F, 0.0F, paint);
        // DARKEN with 165-alpha black also fills transparent pixels. Redrawing the original with
        // DST_IN puts its alpha mask back, so only the icon's own pixels end up dimmed.
        if (!highlighted && !pinned) {
            canvas.drawColor(Color.argb(165, 0, 0, 0), PorterDuff.Mode.DARKEN);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(original, new Rect(0, 0, width2, height), new Rect(0, 0, width2, height),
                              paint);
        }
        float f = 1.1F * ((float) width2);
        float f2 = 1.1F * ((float) height);
        // The output is larger than the icon, so it keeps alpha for the margin even when the icon
        // is opaque.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap2 = Bitmap.createBitmap((int) f, (int) f2, config);
        Canvas canvas2 = new Canvas(bitmap2);
        float f3 = (f - ((float) width2)) / 2.0F;
        float f4 = (float) width2;
        float f5 = f2 - ((float) height);
        float f6 = (float) height;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas2.drawBitmap(
            bitmap, new Rect(0, 0, width2, height), new RectF(f3, f5, f4 + f3, f6 + f5), paint2);
        // This wraps bitmap2 itself, so the pin drawn below still shows in the returned drawable.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap2);
        if (pinned) {
            Bitmap decodeResource = highlighted
                ? BitmapFactory.decodeResource(context.getResources(), R.drawable.favapp_pin_red)
                : BitmapFactory.decodeResource(context.getResources(), R.drawable.favapp_pin_black);
            int width3 = decodeResource.getWidth();
            int height2 = decodeResource.getHeight();
            // The pin goes at the top left, one third of the output width wide, and keeps its own
            // aspect ratio. With f 52.8 and a 20x30 pin, it is drawn 17 wide and 25 high.
            int i = (int) (f * 0.33);
            canvas2.drawBitmap(decodeResource, new Rect(0, 0, width3, height2), new Rect(0, 0, i,
                                                                     (int) ((double) height2 / width3 * i)), (Paint) null);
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
