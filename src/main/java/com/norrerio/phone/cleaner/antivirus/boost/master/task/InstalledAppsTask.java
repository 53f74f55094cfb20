/*
 * Reports each running app process as a CacheItem through a ScanCallback: onScanStarted first,
 * then onItemFound for each process, then the sorted list through onScanFinished. Items start
 * selected and not expandable. Each takes its size from the process's statm reading and its name
 * from the installed app's label.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.task;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.norrerio.phone.cleaner.antivirus.boost.master.callback.ScanCallback;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a flat list of running app processes with their memory sizes, with no grouping.
 */
public class InstalledAppsTask extends AsyncTask<Void, CacheItem, Void> {

    private ScanCallback callback;

    public InstalledAppsTask(ScanCallback cb) {
        callback = cb;
    }

    protected Void doInBackground(Void... voids) {
        callback.onScanStarted();
        List<AndroidAppProcess> list = AndroidProcesses.getRunningAppProcesses();
        ArrayList<CacheItem> items = new ArrayList<>();
        for (AndroidAppProcess app : list) {
            CacheItem item = new CacheItem();
            item.expandable = false;
            item.checked = true;
            item.packageName = app.getPackageName();
            try {
                item.size = app.statm().getSize();
            } catch (IOException e) {
                e.printStackTrace();
                // A process whose statm cannot be read is skipped entirely and never reported.
                continue;
            }

            try {
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                // A process whose package cannot be found is skipped, just like one whose size
                // read fails.
                item.name = app.getPackageInfo(MyApplication.getInstance(), 0).applicationInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            // onItemFound fires before the item joins the list, and only for processes that passed
            // both lookups.
            callback.onItemFound(item);
            items.add(item);
        }

        // compareItems sorts sizes ascending, so reversing puts the largest process first.
        Collections.sort(items);
        Collections.reverse(items);

        callback.onScanFinished(items);
        return null;
    }
}
