/*
 * Tests app start. The first test reads the launcher from the manifest and starts it, expecting it
 * to start Home_Activity and finish. It then builds Home from that intent, lets three seconds of
 * main-looper time pass and renders the window with native graphics into a PNG. The second test
 * leaves the splash at once and expects no screen to follow.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Home_Activity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Spalash_Activity;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does: the manifest's launcher, then the screen it opens after the
 * splash. Prints that screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensHomeAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's memory: 4 GB, 1.5 GB of it available
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1,048,576, so these are 4096 and 1536 mebibytes
        // written in bytes.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // instanceof is false for null, so this also fails when no instance has been set.
        assertTrue(MyApplication.getInstance() instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the manifest's launch intent tests whatever launcher is declared,
        // rather than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = TestUtil.nextStarted();
        assertEquals(Home_Activity.class.getName(), next.getComponent().getClassName());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertTrue(splash.isFinishing());

        // Building Home from the splash's own intent keeps any extras the splash added.
        Activity screen = Robolectric.buildActivity(Home_Activity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = screen.getWindow().getDecorView();
        // Native graphics mode is what makes draw produce real pixels. The qualifiers fix the
        // screen at 360 by 640 dp at xhdpi, twice the base density, which is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder if it is missing.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName() + " (target/start.png)");
    }

    @Test
    public void splashLeftEarlyOpensNothing() throws Exception {
        ActivityController<Spalash_Activity> splash = Robolectric.buildActivity(Spalash_Activity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Waits in real time rather than advancing the main looper's clock.
        Thread.sleep(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
