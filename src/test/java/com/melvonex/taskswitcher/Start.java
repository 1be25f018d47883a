/*
 * Runs one scripted launch and reports it instead of asserting. Four apps are installed, Mail,
 * Maps and Music run as tasks, Notes is only recent, Music's package runs a service and history is
 * shown; then First is launched and given 200 ms more. It prints the column count, whether First
 * is finishing, and each grid item with its running and service flags, then draws the decor view
 * into a PNG. main runs the same test through JUnitCore and exits with 0 on success or 1 on any
 * failure, after printing each failure's trace.
 */
package com.melvonex.taskswitcher;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: First launched under Robolectric as the launcher launches it, on a
 * small stand-in device. Prints what the switcher shows and writes a screenshot to
 * target/switcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        ComponentName mail = device.app("Mail");
        ComponentName maps = device.app("Maps");
        ComponentName music = device.app("Music");
        ComponentName notes = device.app("Notes");
        device.runTasks(Device.SELF, mail, Device.LAUNCHER, maps, music);
        device.recentTasks(notes);
        device.runService(music.getPackageName());
        device.setting("ShowHistory", true);

        First first = device.launch(Device.launcherIntent()).get();
        // Lets refreshes posted after launch run before the grid is read.
        Device.idle(200);

        System.out.println("Task Switcher: " + first.taskGrid.getNumColumns() + " columns, "
                + (first.isFinishing() ? "closing (app signature doesn't match)" : "open"));
        for (int i = 0; i < first.taskGrid.getCount(); i++) {
            AppItem item = (AppItem) first.taskGrid.getItemAtPosition(i);
            System.out.println("  " + item.label + (item.highlighted ? " (running)" : " (recent)")
                    + (item.isServiceRunning() ? ", runs a service" : ""));
        }
        View root = first.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or opening
        // the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/switcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/switcher.png");
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
