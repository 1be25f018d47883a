/*
 * Builds one simulated Android device per test on top of Robolectric's shadow package and activity
 * managers. The constructor fixes the app's signature and installs a Home launcher; callers then
 * add apps, set running tasks, recent tasks and a running service, and write preferences before
 * launching. bindServices creates the app's two services and registers their binders, so later
 * bindService calls receive them. launch calls bindServices only while no switcher service exists,
 * so a test that bound first keeps its instances. idle drives the main looper forward, and every
 * launch and click helper relies on it to run posted work.
 */
package com.melvonex.taskswitcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the device's parts for the tests and the start: installed apps, running tasks and
 * services, the binders of the app's own services, and an app signature that doesn't match.
 */
final class Device {
    /**
     * The constructor installs this as a HOME activity, so every Device starts with one Home app,
     * which tests see listed as "Launcher".
     */
    static final ComponentName LAUNCHER = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
    /**
     * launcherIntent and homeIntent both target this component, and runTasks callers put it first
     * so the task list begins with the switcher itself.
     */
    static final ComponentName SELF = new ComponentName("com.melvonex.taskswitcher", "com.melvonex.taskswitcher.First");

    /**
     * Both shadows below wrap the managers of this one Robolectric application, so what is set
     * through them is what the app's own PackageManager and ActivityManager calls return during
     * the test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    final ShadowActivityManager activities =
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    /**
     * Null until bindServices runs; launch treats that null as the sign that no binders are
     * registered yet.
     */
    TaskSwitcherService switcherService;
    WidgetViewService widgetService;

    Device() {
        // Replaces the signatures recorded for the app's own package with one fixed entry, before
        // any test code can query them.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        install(LAUNCHER, "Launcher", Intent.CATEGORY_HOME);
    }

    /** An installed app whose activity answers MAIN in the category (LAUNCHER or HOME). */
    ComponentName install(ComponentName component, String label, String category) {
        // Reuses the activity entry if the component is already registered, so a second install
        // overwrites its labels.
        ActivityInfo info = packages.addActivityIfNotPresent(component);
        // Both the activity and application labels are set, so the item text that tests compare
        // matches whichever label the app reads.
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // DEFAULT is added too, so the filter also matches queries that require the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The shadow declares a checked exception; rethrowing it as AssertionError fails the test
        // at the install instead of letting setup go on without the filter.
        try {
            packages.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return component;
    }

    /**
     * Derives package and class from the name: "Alpha" becomes package com.example.alpha with
     * activity com.example.alpha.Main, labelled "Alpha" and listed under LAUNCHER.
     */
    ComponentName app(String name) {
        return install(new ComponentName("com.example." + name.toLowerCase(), "com.example." + name.toLowerCase() + ".Main"),
                name, Intent.CATEGORY_LAUNCHER);
    }

    /** Running tasks, the switcher's own first as when it is in front. */
    void runTasks(ComponentName... components) {
        // Each call replaces the whole task list, so a test removes a task by calling again
        // without it.
        ArrayList<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (ComponentName component : components) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Base and top are the same component because each task is given a single running
            // activity.
            task.baseActivity = component;
            task.topActivity = component;
            task.numRunning = 1;
            // Ids run 1, 2, 3 in argument order, so with (SELF, alpha, beta) the switcher's own
            // task gets id 1.
            task.id = tasks.size() + 1;
            tasks.add(task);
        }
        activities.setTasks(tasks);
    }

    /**
     * Recent tasks carry only a base intent naming the component; like runTasks, each call
     * replaces the earlier list.
     */
    void recentTasks(ComponentName... components) {
        ArrayList<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (ComponentName component : components) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
            tasks.add(task);
        }
        activities.setRecentTasks(tasks);
    }

    /**
     * Reports one running service, a Sync class in the given package, and replaces any earlier
     * list, so only the latest package passed counts as running a service.
     */
    void runService(String packageName) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(packageName, packageName + ".Sync");
        ArrayList<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        services.add(service);
        activities.setServices(services);
    }

    /** As the device does, creates the app's services and hands their binders on bind. */
    void bindServices() {
        // create() runs onCreate; onBind(null) then yields the binder that register hands to later
        // bindService calls for that class.
        switcherService = Robolectric.buildService(TaskSwitcherService.class).create().get();
        register(TaskSwitcherService.class, switcherService.onBind(null));
        widgetService = Robolectric.buildService(WidgetViewService.class).create().get();
        register(WidgetViewService.class, widgetService.onBind(null));
    }

    /**
     * Robolectric gives this binder to bindService calls whose intent matches new Intent(app,
     * service), the explicit form naming the app's own class.
     */
    void register(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * Commits to the default shared preferences before the next activity reads them; anything that
     * is not a Boolean is cast to String, so list values such as "3n" or "40%" are passed as
     * strings.
     */
    void setting(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    /**
     * Both intents name SELF explicitly, so they always start First; only the category differs,
     * telling it whether the launcher or Home sent it.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(SELF);
    }

    static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(SELF);
    }

    /** First started as the launcher or Home starts it, its services bound. */
    ActivityController<First> launch(Intent intent) {
        // Services are bound only once per Device, so a second launch in the same test reuses the
        // same service instances and registrations.
        if (switcherService == null) {
            bindServices();
        }
        // setup() runs create, start, postCreate, resume and visible; idle(0) then runs what those
        // steps posted to the main looper.
        ActivityController<First> controller = Robolectric.buildActivity(First.class, intent).setup();
        idle(0);
        return controller;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
