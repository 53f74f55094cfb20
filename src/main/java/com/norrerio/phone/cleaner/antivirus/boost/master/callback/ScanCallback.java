/*
 * Receives scan progress: a start signal, each item as it is found, then the final top-level list.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.callback;

import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;

import java.util.ArrayList;

public interface ScanCallback {
    void onScanStarted();
    void onItemFound(CacheItem item);
    void onScanFinished(ArrayList<CacheItem> items);
}
