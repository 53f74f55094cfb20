/*
 * Static helpers behind junk cleaning: size formatting, stopping another package's background
 * processes, clearing every app's cache and deleting files. cleanCache and deleteFiles each end by
 * sending one message to the given handler, which is how their caller learns that they finished.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.MyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sizes and cleaning for JunkCleanerActivity. cleanCache and deleteFiles block, so they run off
 * the main thread and report to the handler when done.
 */
public class JunkUtils {

    /**
     * How long cleanCache waits for the package manager before it reports the clean as hanged.
     */
    private static final long CACHE_CLEAN_TIMEOUT_SECONDS = 5;

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static void killProcess(String packageName) {
        ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses acts only when the app holds KILL_BACKGROUND_PROCESSES, and it
        // goes through the application's service rather than a passed context.
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Asks for more free storage than any device has, so the system clears every app's cache.
     * freeStorageAndNotify is hidden, so it is called through reflection. Message 4352 carries
     * "hanged" = true when the observer did not answer in time.
     */
    public static void cleanCache(Handler handler) {
        // The observer's callback counts this down and may run on another thread. The latch lets
        // this thread wait for it with a time limit.
        final CountDownLatch done = new CountDownLatch(1);
        try {
            PackageManager pm = MyApplication.getInstance().getPackageManager();
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    done.countDown();
                }
            });
        } catch (Exception e) {
            // If the method is missing or the call fails, nothing counts the latch down. The wait
            // below then runs its full five seconds and reports hanged.
            e.printStackTrace();
        }

        boolean hanged;
        try {
            hanged = !done.await(CACHE_CLEAN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is treated like a timeout, so a message is still sent.
            hanged = true;
        }
        // Sent in every case, so the handler always hears back exactly once per call.
        Message msg = handler.obtainMessage(4352);
        Bundle data = new Bundle();
        data.putBoolean("hanged", hanged);
        msg.setData(data);
        msg.sendToTarget();
    }

    public static void deleteFiles(ArrayList<CacheItem> items, Handler handler) {
        for (CacheItem item : items) {
            if (item.path != null) {
                // A failed delete is ignored, and the finishing message goes out after the loop
                // whatever happened to each file.
                new File(item.path).delete();
            }
        }
        handler.obtainMessage(4354).sendToTarget();
    }
}
