/*
 * Walks external storage for .apk, .log and .tmp/.temp files and reports them through a
 * ScanCallback. scanDirectory recurses from the storage root down to maxDepth. Each match becomes
 * a pre-selected child of one of three root items, and the file's length is added to that root's
 * size. After the walk, doInBackground sorts each root's children by compareItems, largest first,
 * and passes only the roots with a nonzero total to onScanFinished.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norrerio.phone.cleaner.antivirus.boost.master.callback.ScanCallback;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileScanTask extends AsyncTask<Void, CacheItem, Void> {

    /**
     * The root is depth 0, and directories are entered down to depth 4. Files inside a depth-4
     * directory are collected, but its subdirectories are not entered.
     */
    private final int maxDepth = 4;
    private ScanCallback callback;

    /**
     * Each root gathers one file category across the whole walk, and its summed size decides
     * whether that category is reported.
     */
    private CacheItem apkRoot, logRoot, tmpRoot;

    public FileScanTask(ScanCallback cb) {
        callback = cb;
        apkRoot = new CacheItem();
        logRoot = new CacheItem();
        tmpRoot = new CacheItem();
    }


    private void scanDirectory(File dir, int depth) {

        if (dir == null || !dir.exists()) return;
        // This guard covers direct calls with a larger depth; the recursion below already stops at
        // maxDepth.
        if (depth > maxDepth) return;

        File[] files = dir.listFiles();
        Log.e("data", String.valueOf(files));
        // unreadable directories yield no listing
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) {
                CacheItem item = null;
                String name = file.getName();
                // Suffixes are matched case-sensitively, so a file named X.APK is not collected.
                if (name.endsWith(".apk")) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.expandable = false;
                    item.checked = true;
                    apkRoot.children.add(item);
                    apkRoot.size += item.size;
                } else if (name.endsWith(".log")) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.expandable = false;
                    item.checked = true;
                    logRoot.children.add(item);
                    logRoot.size += item.size;
                } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                    item = new CacheItem();
                    item.size = file.length();
                    item.name = name;
                    item.path = file.getAbsolutePath();
                    item.expandable = false;
                    item.checked = true;
                    tmpRoot.children.add(item);
                    tmpRoot.size += item.size;
                }

                // item stays null for files with no matching suffix, and those files are skipped.
                if (item != null) {
                    callback.onItemFound(item);
                }
            } else {
                // Anything that is not a plain file is treated as a directory to descend into, and
                // the recursive call returns early if it cannot be listed.
                if (depth < maxDepth) {
                    scanDirectory(file, depth + 1);
                }
            }
        }
    }

    protected Void doInBackground(Void... voids) {
        callback.onScanStarted();
        File dir = Environment.getExternalStorageDirectory();
        Log.e("dir", String.valueOf(dir));
        if (dir != null) {
            scanDirectory(dir, 0);
        }

        // sort children
        ArrayList<CacheItem> items = new ArrayList<>();
        // A root is reported only when its summed size is above zero, so a category holding only
        // empty files is dropped.
        if (apkRoot.size > 0) {
            Collections.sort(apkRoot.children);
            Collections.reverse(apkRoot.children);
            items.add(apkRoot);
        }
        if (logRoot.size > 0) {
            Collections.sort(logRoot.children);
            Collections.reverse(logRoot.children);
            items.add(logRoot);
        }
        if (tmpRoot.size > 0) {
            Collections.sort(tmpRoot.children);
            Collections.reverse(tmpRoot.children);
            items.add(tmpRoot);
        }

        callback.onScanFinished(items);
        return null;
    }
}
