/*
 * Tests Home_Activity: the memory figures from the shadow ActivityManager, taps on the memory pie,
 * the boost button and the junk button. The boost button should stop other apps and read memory
 * again. The junk button's storage permission flow is checked both granted and refused. Each test
 * starts from 4096 MB total and 1024 MB free.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Home_Activity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.JunkCleanerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final long MB = 1024 * 1024;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        activityManager = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        setMemory(4096, 1024);
    }

    /**
     * Sizes are given in mebibytes and stored in bytes, so 4096 is 4 GiB and shows as 4.0GB.
     */
    private void setMemory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MB;
        info.availMem = availMb * MB;
        activityManager.setMemoryInfo(info);
    }

    private static String text(Home_Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Sends a full DOWN then UP at one point. PieView acts only on the UP but consumes both.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homeShowsMemoryAndThePieTellsItsSlices() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        assertEquals("4.0GB", text(home, R.id.total_size));
        // Used is total minus free: 4096 - 1024 = 3072 MB, shown as 3.0GB.
        assertEquals("3.0GB", text(home, R.id.usage_size));
        assertEquals("1.0GB", text(home, R.id.avail_size));

        // Three seconds of looper time give layout and the pie's 16 ms animation steps time to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View pie = home.findViewById(R.id.pie_view);
        float cx = pie.getWidth() / 2f;
        float cy = pie.getHeight() / 2f;
        // Half the radius lies inside every slice, even at the 90% drawn size. Used is 3072 of
        // 4096, or 270 degrees, so used spans 0 to 270 and available 270 to 360.
        float r = Math.min(cx, cy) / 2;
        // Used is 75%: clockwise from the top to the left; available is the rest, up to the top.
        tap(pie, cx + r, cy);
        // That tap was straight right of the centre, at 90 degrees, inside used.
        assertEquals("Used Memory", ShadowToast.getTextOfLatestToast());
        // Up and left by equal amounts is 315 degrees, at about 0.71 of the radius, inside
        // available.
        tap(pie, cx - r, cy - r);
        assertEquals("Available Memory", ShadowToast.getTextOfLatestToast());
        // A corner lies beyond the radius, so findSlice gives -999 and no third toast appears.
        tap(pie, 1, 1);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void memoryBoostKillsOtherAppsAndRefreshes() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        ActivityManager.RunningAppProcessInfo otherProcess = new ActivityManager.RunningAppProcessInfo();
        otherProcess.pkgList = new String[]{other.packageName};
        // The app's own package is listed last, so if it were stopped it would be the last
        // background kill recorded.
        activityManager.setProcesses(Arrays.asList(otherProcess, own));

        final Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Memory changes after the screen is built, so 2.0GB shows only if the boost reads memory
        // again.
        setMemory(4096, 2048);
        home.findViewById(R.id.memory_boost).performClick();
        assertEquals("Cleaning...", ShadowToast.getTextOfLatestToast());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home, R.id.avail_size).equals("2.0GB");
            }
        });
        assertEquals("2.0GB", text(home, R.id.usage_size));
        // getBackgroundPackage holds the package of the last killBackgroundProcesses call, so this
        // shows the app's own package was skipped.
        assertEquals(other.packageName, activityManager.getBackgroundPackage());
    }

    @Test
    public void junkButtonAsksForStorageThenOpensTheCleaner() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.junk_file).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        // With the permission granted, the same click skips the request and opens the cleaner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.junk_file).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(JunkCleanerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void permanentStorageDenialShowsTheSettingsDialog() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.junk_file).performClick();
        String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Answers the recorded request directly with a denial, with no real system dialog shown.
        home.onRequestPermissionsResult(112, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permission_Storage_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
