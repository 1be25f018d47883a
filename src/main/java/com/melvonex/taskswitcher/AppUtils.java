/*
 * Static helpers around the app's own Android context: reading the display's scaled density,
 * building a home-category launch intent, redrawing a drawable into a square bitmap at a scaled
 * icon size, and checking this package's signature and requested permissions through
 * PackageManager. The methods share no state and can be called in any order.
 */
package com.melvonex.taskswitcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.List;

public final class AppUtils {
    public static float getScaledDensity(Activity activity) {
        // A null activity falls back to a density of 1.0 instead of failing.
        if (activity == null) {
            return 1.0F;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.scaledDensity;
    }

    public static Intent createHomeIntent(String packageName, String activityName) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * The side is scale times the platform app icon dimension, truncated; for example, 48.0 at
     * scale 1.5 gives a 72x72 bitmap. Opaque drawables go into RGB_565 and all others into
     * ARGB_8888, so transparency is kept only where the drawable has it.
     */
    public static Drawable scaleDrawable(Context context, float scale, Drawable drawable) {
        int size = (int) (scale
                * context.getResources().getDimension(android.R.dimen.app_icon_size));
        Bitmap bitmap = Bitmap.createBitmap(
            size, size, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Smooths bitmaps drawn at a different size.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
        // The drawable's bounds are saved and put back after drawing, so a caller that shares the
        // drawable sees its bounds unchanged.
        Rect bounds = new Rect();
        bounds.set(drawable.getBounds());
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns the string "true" or "false", not a boolean; flag 64 requests the package's
     * signatures, and a package that cannot be found yields "false".
     */
    public static String isSignatureMatch(Context ctx) {
        PackageManager localPackageManager = ctx.getPackageManager();
        String result = "false";
        PackageInfo localPackageInfo;
        try
        {
            localPackageInfo = localPackageManager.getPackageInfo(
                    ctx.getPackageName(), 64);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            return result;
        }
        // Compares the first signature's string form with the expected one
        String expected = new StringBuilder(String.valueOf("android.content.pm.Signature@a"))
                .append("@a5c9930".replace("@a", "")).toString();
        result = localPackageInfo.signatures[0].toString().equals(expected) ? "true" : "false";
        return result;
    }

    /**
     * Mutates and returns the caller's own list, dropping each permission this package requests;
     * List.remove drops only the first match, so a duplicate entry leaves its later copies. A null
     * context or list, or a package-not-found error, gives null.
     */
    public static List removeRequestedPermissions(Context context, List permissionList) {
        List result = null;
        if ((context == null) || (permissionList == null)) {
            return null;
        }
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),PackageManager.GET_PERMISSIONS);
            String[] permissions = pinfo.requestedPermissions;
            if(permissions != null){
                int listLen = permissions.length;
                for(int i = 0; i < listLen; i++){
                    permissionList.remove(permissions[i]);
                }
            }
            result = permissionList;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return result;
    }
}
