/*
 * Caches the activities that answer a MAIN intent with the LAUNCHER category in two maps, one
 * keyed by package name and one by activity class name. loadLauncherActivities must run first,
 * since it stores the PackageManager and fills the maps; before that, lookups throw
 * NullPointerException and refreshLauncherActivities does nothing. A refresh repeats the query and
 * replaces both maps.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class LauncherActivityRegistry {
    private HashMap packageToInfo = null;
    private HashMap classToInfo = null;
    private PackageManager packageManager = null;

    public final ResolveInfo getResolveInfoByClass(String className) {
        return (ResolveInfo) classToInfo.get(className);
    }

    /**
     * The class name wins; when it has no match, the activity cached for the package is returned
     * instead, or null if neither matches.
     */
    public final ResolveInfo findResolveInfo(String className, String packageName) {
        ResolveInfo resolveByClass = getResolveInfoByClass(className);
        if (resolveByClass == null) {
            resolveByClass = (ResolveInfo) packageToInfo.get(packageName);
        }
        return resolveByClass;
    }

    public final void refreshLauncherActivities() {
        if (packageManager != null) {
            Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
            packageToInfo = new HashMap();
            classToInfo = new HashMap();
            for (ResolveInfo info : list) {
                packageToInfo.put(info.activityInfo.packageName, info);
                classToInfo.put(info.activityInfo.name, info);
            }
        }
    }

    public final void loadLauncherActivities(Context context) {
        packageManager = context.getPackageManager();
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        packageToInfo = new HashMap();
        classToInfo = new HashMap();
        for (ResolveInfo info : list) {
            // A package with several launcher activities keeps only the last one listed in
            // packageToInfo, while classToInfo keeps one per class name.
            packageToInfo.put(info.activityInfo.packageName, info);
            classToInfo.put(info.activityInfo.name, info);
        }
    }

    /**
     * Built from packageToInfo, so it holds one entry per package, not one per activity.
     */
    public final ArrayList getAllResolveInfos() {
        ArrayList result = new ArrayList();
        for (ResolveInfo info :
                 (Collection<ResolveInfo>) packageToInfo.values()) {
            result.add(info);
        }
        return result;
    }
}
