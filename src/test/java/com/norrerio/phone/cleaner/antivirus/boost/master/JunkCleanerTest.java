/*
 * Tests JunkCleanerActivity against fixed data: two packages with cache sizes and five files on
 * external storage. The scan test checks the found total, the order and checking of cache entries,
 * and which files land in which group. A shadow whose size lookup throws checks that the scan
 * still ends. The clean test checks that files are deleted, the cache clean's timeout is reported
 * and the lists end empty.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.Activity.JunkCleanerActivity;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {
    /**
     * The three files the scan is expected to list; the other two are created but expected to be
     * left out.
     */
    private File apk, log, tmp;

    /**
     * Writes size zero bytes under external storage, creating the parent folders first.
     */
    private static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * PackageStats carry the sizes the scan reads: cache and external cache for each package.
     */
    private static void addPackage(String name, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    @Before
    public void setUp() throws Exception {
        // Caches total 1000 + 2000 + 500 = 3500 bytes, with big at 2500 ahead of small at 1000.
        addPackage("com.example.small", 1000, 0);
        addPackage("com.example.big", 2000, 500);
        apk = file("Download/old.apk", 300);
        log = file("a/b/c/d/crash.log", 40);
        tmp = file("x.tmp", 20);
        // Both are expected to be skipped: deep.apk lies one folder below crash.log, and notes.txt
        // is a plain text file.
        file("a/b/c/d/e/deep.apk", 7000);
        file("notes.txt", 9000);
    }

    private static String header(JunkCleanerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The test treats the clean button turning enabled as the end of the scan.
     */
    private static JunkCleanerActivity scanned() throws Exception {
        final JunkCleanerActivity activity = Robolectric.buildActivity(JunkCleanerActivity.class).setup().get();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.do_junk_clean).isEnabled();
            }
        });
        return activity;
    }

    /**
     * A child has a flat list position only while its group is expanded, so the group is expanded
     * first.
     */
    private static void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list, position, 0);
    }

    @Test
    public void scanFillsTheGroupsUnderTheRunningTotal() throws Exception {
        JunkCleanerActivity activity = scanned();
        Context context = RuntimeEnvironment.getApplication();
        // Caches of 3500 plus files of 300 + 40 + 20 make 3860 bytes, formatted as the screen
        // formats them.
        assertEquals("Found :" + Formatter.formatFileSize(context, 3500 + 300 + 40 + 20), header(activity, R.id.progress_msg));

        ExpandableListView list = activity.findViewById(R.id.junk_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // caches: the system cache entry, then its apps largest first, hidden until it is tapped
        assertEquals(3, adapter.getChildrenCount(1));
        // Group 1 holds the caches.
        CacheItem systemCache = (CacheItem) adapter.getChild(1, 0);
        assertEquals(context.getString(R.string.system_cache), systemCache.name);
        // 3500 is the two apps together: 2500 + 1000.
        assertEquals(3500, systemCache.size);
        CacheItem big = (CacheItem) adapter.getChild(1, 1);
        assertEquals("com.example.big", big.packageName);
        assertEquals(2500, big.size);
        // App entries start unchecked. Tapping the system cache entry checks all of them, and
        // tapping it again unchecks them.
        assertFalse(big.checked);
        clickChild(list, 1, 0);
        assertTrue(big.checked);
        assertTrue(((CacheItem) adapter.getChild(1, 2)).checked);
        clickChild(list, 1, 0);
        assertFalse(big.checked);

        // files: one group each, the deep apk and the text file left out
        assertEquals(apk.getAbsolutePath(), ((CacheItem) adapter.getChild(2, 0)).path);
        // Groups 2, 3 and 4 hold the apk, the tmp and the log file, one in each.
        assertEquals(1, adapter.getChildrenCount(2));
        assertEquals(tmp.getAbsolutePath(), ((CacheItem) adapter.getChild(3, 0)).path);
        assertEquals(log.getAbsolutePath(), ((CacheItem) adapter.getChild(4, 0)).path);
        // Tapping a file entry shows its path as a toast.
        clickChild(list, 2, 0);
        assertEquals(apk.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    /** A device whose hidden cache size lookup throws, as newer Android versions do. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class NoCacheSizes extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            // Throws where sizes would be reported, so no app cache is ever measured.
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = NoCacheSizes.class)
    public void scanEndsWhenCacheSizesCannotBeRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without cache sizes only the files count: 360 bytes.
        assertEquals("Found :" + Formatter.formatFileSize(context, 300 + 40 + 20), header(scanned(), R.id.progress_msg));
    }

    @Test
    public void cleanDeletesTheFilesAndReportsTheHangingCacheClean() throws Exception {
        final JunkCleanerActivity activity = scanned();
        Button clean = activity.findViewById(R.id.do_junk_clean);
        clean.performClick();
        // The button is disabled as soon as the clean starts.
        assertFalse(clean.isEnabled());
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header(activity, R.id.progress_msg).equals("Clean up completed");
            }
        });
        assertFalse(apk.exists());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
        // the host never answers the cache clean, so its wait runs out
        assertEquals("Cleaning system cache abnormalities！", ShadowToast.getTextOfLatestToast());
        // After the clean, the total shows zero bytes and every group is empty.
        assertEquals(Formatter.formatFileSize(activity, 0), header(activity, R.id.total_size));
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.junk_list)).getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            assertEquals(0, adapter.getChildrenCount(group));
        }
    }
}
