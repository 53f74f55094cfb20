/*
 * These tests drive the spam scan from the home screen through the problem list to the per-app fix
 * screen, against fake packages installed in Robolectric's package manager. Each test builds its
 * activities one at a time with open(), which checks that the captured intent targets the expected
 * class. Results travel back by hand through receiveResult, passing the request intent and the
 * finished activity's code and data. scan() must run first in every flow test, and it blocks until
 * the background scan hides its progress screen. The last test uses the PackageDbHelper whitelist
 * directly, with no activity.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.Home_Activity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.PackageManagerActivity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.ProblemFixingActivity;
import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.SpamActivity;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.PackageDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpamTest {
    /**
     * The only two apps expected to have problems; tests compare them with the "pack" extra sent
     * to the fix screen.
     */
    private static final String CAMERA_APP = "com.example.camera";
    private static final String LOCATION_APP = "com.example.location";

    /** Installs an app whose first `granted` permissions are granted and the rest only requested. */
    private static void install(String name, boolean launchable, int granted, String... permissions) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // Marks the package as installed.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.requestedPermissions = permissions;
        // The flags start as 0, which means requested but not granted; granted must not exceed
        // permissions.length, or the loop below throws ArrayIndexOutOfBoundsException.
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < granted; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        pm.installPackage(info);
        // Only launchable apps get a MAIN/LAUNCHER activity; com.example.service skips this, and
        // the expected count shows that its granted CAMERA is ignored.
        if (launchable) {
            ComponentName main = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Runs before each test, so every test starts with the same four apps.
     */
    @Before
    public void setUp() throws Exception {
        // The expected count of 3 comes from here: the camera app has CAMERA and READ_SMS granted
        // and RECORD_AUDIO only requested (2), the location app has fine location (1), the quiet
        // app has only INTERNET granted (0), and the service app is not launchable (0).
        install(CAMERA_APP, true, 2, Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO);
        install(LOCATION_APP, true, 1, Manifest.permission.ACCESS_FINE_LOCATION);
        install("com.example.quiet", true, 1, "android.permission.INTERNET", Manifest.permission.CAMERA);
        install("com.example.service", false, 1, Manifest.permission.CAMERA);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with NullPointerException if no activity was started, because getComponent is
        // called on a null intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The path runs from home, through the app_manager button, to SpamActivity, and then the scan
     * button is clicked. It returns once the progress screen is no longer visible.
     */
    private static SpamActivity scan() throws Exception {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.app_manager).performClick();
        final SpamActivity spam = open(SpamActivity.class, shadowOf(home).getNextStartedActivity());
        spam.findViewById(R.id.scan_virus).performClick();
        // The progress screen shows at once after the click, which means the scan finishes later,
        // so the loop below waits for it.
        assertEquals(View.VISIBLE, spam.findViewById(R.id.progress_screen).getVisibility());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spam.findViewById(R.id.progress_screen).getVisibility() != View.VISIBLE;
            }
        });
        return spam;
    }

    private static void clickRow(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Runs pending main-thread work so the RecyclerView lays out its rows; a row that is not
        // laid out has no view holder, and the click would throw NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int rows(Activity activity, int list) {
        // Counts adapter items, not rows shown on screen.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void scanCountsGrantedSensitivePermissionsOfLaunchableApps() throws Exception {
        SpamActivity spam = scan();
        assertEquals(View.VISIBLE, spam.findViewById(R.id.result).getVisibility());
        // The summary text carries a " Problems" suffix, while problem_cont holds the bare number.
        assertEquals("3 Problems", text(spam, R.id.text_no_problm));
        assertEquals("3", text(spam, R.id.problem_cont));
    }

    @Test
    public void problemAppsListTheHitsAndBackReturnsTheCount() throws Exception {
        SpamActivity spam = scan();
        spam.findViewById(R.id.resolved).performClick();
        Intent request = shadowOf(spam).getNextStartedActivity();
        PackageManagerActivity apps = open(PackageManagerActivity.class, request);
        // the camera app once for each of its two problems
        assertEquals(3, rows(apps, R.id.list_spam));
        // The full list has four rows, while the problem list has three.
        assertEquals(4, rows(apps, R.id.list_all));

        clickRow(apps, R.id.list_all, 0);
        // A row in the full list opens the system app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(apps).getNextStartedActivity().getAction());

        apps.onBackPressed();
        assertTrue(apps.isFinishing());
        // Back finishes the list with result code 120, and that code is passed on to the scan
        // screen.
        assertEquals(120, shadowOf(apps).getResultCode());
        shadowOf(spam).receiveResult(request, 120, shadowOf(apps).getResultIntent());
        // After the result comes back, text_no_problm shows the bare count "3" instead of "3
        // Problems".
        assertEquals("3", text(spam, R.id.text_no_problm));
    }

    @Test
    public void trustingEveryProblemAppLeavesThePhoneProtected() throws Exception {
        SpamActivity spam = scan();
        spam.findViewById(R.id.resolved).performClick();
        Intent request = shadowOf(spam).getNextStartedActivity();
        PackageManagerActivity apps = open(PackageManagerActivity.class, request);

        clickRow(apps, R.id.list_spam, 0);
        Intent fixRequest = shadowOf(apps).getNextStartedActivity();
        ProblemFixingActivity fix = open(ProblemFixingActivity.class, fixRequest);
        assertEquals(CAMERA_APP, fixRequest.getStringExtra("pack"));
        // The fix screen shows only the granted sensitive permissions. Camera and SMS are granted;
        // audio is only requested and location is not requested at all, so both stay hidden.
        assertEquals(View.VISIBLE, fix.findViewById(R.id.camera).getVisibility());
        assertEquals(View.VISIBLE, fix.findViewById(R.id.sms).getVisibility());
        assertEquals(View.GONE, fix.findViewById(R.id.audio).getVisibility());
        assertEquals(View.GONE, fix.findViewById(R.id.location).getVisibility());
        fix.findViewById(R.id.unstalled).performClick();
        // The uninstall button starts an intent whose data is "package:" plus the app name.
        assertEquals("package:" + CAMERA_APP, shadowOf(fix).getNextStartedActivity().getDataString());

        // Trust saves the app in the whitelist database and finishes the fix screen.
        fix.findViewById(R.id.trust).performClick();
        assertTrue(fix.isFinishing());
        assertTrue(new PackageDbHelper(fix).containsPackage(CAMERA_APP));
        shadowOf(apps).receiveResult(fixRequest, shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
        // Both camera rows go at once, so the problem list drops from 3 to 1, and the list stays
        // open while a problem remains.
        assertEquals(1, rows(apps, R.id.list_spam));
        assertFalse(apps.isFinishing());

        // Row 0 is now the location app.
        clickRow(apps, R.id.list_spam, 0);
        fixRequest = shadowOf(apps).getNextStartedActivity();
        fix = open(ProblemFixingActivity.class, fixRequest);
        assertEquals(LOCATION_APP, fixRequest.getStringExtra("pack"));
        assertEquals(View.VISIBLE, fix.findViewById(R.id.location).getVisibility());
        fix.findViewById(R.id.trust).performClick();
        shadowOf(apps).receiveResult(fixRequest, shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
        // Trusting the last problem app makes the list finish itself.
        assertTrue(apps.isFinishing());

        shadowOf(spam).receiveResult(request, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        assertEquals(View.VISIBLE, spam.findViewById(R.id.protect).getVisibility());
        assertEquals(View.GONE, spam.findViewById(R.id.result).getVisibility());
        // The scan screen switches from the result view to the protect view and shows a count of
        // 0.
        assertEquals("0", text(spam, R.id.problem_cont));

        // trusted apps no longer count
        SpamActivity again = scan();
        assertEquals(View.VISIBLE, again.findViewById(R.id.protect).getVisibility());
        assertEquals("0 Problems", text(again, R.id.text_no_problm));
        assertEquals("NOT FOUND", text(again, R.id.resolved));
    }

    @Test
    public void whitelistMatchesTrimmedNamesAndKeepsRepeats() {
        PackageDbHelper whitelist = new PackageDbHelper(RuntimeEnvironment.getApplication());
        assertFalse(whitelist.containsPackage("com.example.app"));
        assertTrue(whitelist.insertPackage(" com.example.app "));
        assertTrue(whitelist.containsPackage("com.example.app"));
        assertTrue(whitelist.containsPackage("com.example.app  "));
        assertTrue(whitelist.insertPackage("com.example.app"));
        assertFalse(whitelist.containsPackage("com.example"));
    }
}
