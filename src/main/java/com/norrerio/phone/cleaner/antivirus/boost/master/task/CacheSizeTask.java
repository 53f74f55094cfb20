/*
 * Measures the cache each installed app holds and reports it through a ScanCallback.
 * doInBackground lists the installed packages, records each label, and requests that package's
 * stats through reflection, with every answer going to one shared StatsObserver. The observer
 * counts answers against totalCount and keeps the non-empty caches as CacheItems, adding them into
 * totalSize. When the final answer arrives, it sorts them largest first under a single
 * system-cache group and passes that to onScanFinished.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.callback.ScanCallback;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CacheSizeTask extends AsyncTask<Void, CacheItem, Void> {

    private int completedCount, totalCount;
    private ArrayList<CacheItem> items;
    /**
     * Maps package name to label, because the observer receives only the package name and needs
     * the label to name each item.
     */
    private HashMap<String, String> labels;
    private long totalSize = 0;
    private ScanCallback callback;

    public CacheSizeTask(ScanCallback cb) {
        callback = cb;
    }

    protected Void doInBackground(Void... voids) {
        callback.onScanStarted();
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_GIDS);
        StatsObserver observer = new StatsObserver();
        completedCount = 0;
        // Results are sent only when completedCount reaches this total, that is, once every
        // requested package has answered.
        totalCount = packages.size();
        items = new ArrayList<>();
        labels = new HashMap<>();

        for (int i = 0; i < totalCount; i++) {
            ApplicationInfo info = packages.get(i);
            // The label is stored before the request so that it is present when that package's
            // answer arrives.
            labels.put(info.packageName, pm.getApplicationLabel(info).toString());
            requestPackageStats(info.packageName, observer);
        }
        return null;
    }

    public void requestPackageStats(String packageName, IPackageStatsObserver.Stub observer) {
        try {
            PackageManager pm = MyApplication.getInstance().getPackageManager();
            // getPackageSizeInfo is hidden, so it is called through reflection
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, packageName, observer);
        } catch (NoSuchMethodException exception) {
            // Reporting a failed answer keeps completedCount in step, so a package whose lookup
            // throws still counts toward finishing.
            exception.printStackTrace();
            ((StatsObserver) observer).onGetStatsCompleted(null, false);
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
            ((StatsObserver) observer).onGetStatsCompleted(null, false);
        } catch (InvocationTargetException exception) {
            exception.printStackTrace();
            ((StatsObserver) observer).onGetStatsCompleted(null, false);
        }
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            completedCount++;
            if (packageStats != null && succeeded) {
                CacheItem item = new CacheItem();
                item.packageName = packageStats.packageName;
                item.name = labels.get(item.packageName);
                // Internal and external cache sizes are added together; the other sizes in the
                // stats are not counted.
                item.size = packageStats.cacheSize + packageStats.externalCacheSize;
                // Empty caches are left out of the list and the total, but onItemFound below still
                // receives them.
                if (item.size > 0) {
                    items.add(item);
                    totalSize += item.size;
                }
                callback.onItemFound(item);
            }

            // the last answer is in
            if (completedCount == totalCount) {
                // create a group
                CacheItem group = new CacheItem();
                group.name = MyApplication.getInstance().getString(R.string.system_cache);
                group.size = totalSize;
                // compareItems orders sizes ascending, so reversing puts the largest first: 3, 12,
                // 7 sorts to 3, 7, 12 and then becomes 12, 7, 3.
                Collections.sort(items);
                Collections.reverse(items);
                group.children = items;
                // The single group starts selected and cannot be expanded, and it holds the
                // per-app items as its children.
                group.checked = true;
                group.expandable = false;

                ArrayList<CacheItem> list = new ArrayList<>();
                list.add(group);

                callback.onScanFinished(list);
            }
        }
    }
}
