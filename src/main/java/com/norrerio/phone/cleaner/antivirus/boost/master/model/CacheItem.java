/*
 * Represents one scan result or a group of results, with a size, display name, package or path,
 * selection and expand flags, and child items. Items are ordered by size, and the system-cache
 * entry sorts last.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.model;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.other.MyApplication;

import java.util.ArrayList;

public class CacheItem implements Comparable {

    public long size;
    public boolean expandable;      // whether the item can be expanded
    public boolean checked;
    public String packageName, path;
    public String name;
    public ArrayList<CacheItem> children = new ArrayList<>();

    public CacheItem() {
        checked = false;
        expandable = true;
    }


    /**
     * Returns 1 whenever this item has the system_cache name, so it sorts after everything;
     * otherwise sizes compare ascending. For example, sizes 20, 5, 10 sort to 5, 10, 20.
     */
    public int compareItems(CacheItem rhs) {
        int ret = 0;
        String systemCacheName = MyApplication.getInstance().getString(R.string.system_cache);
        if (name != null && name.equals(systemCacheName)) {
            ret = 1;
        } else if (rhs.name != null && rhs.name.equals(systemCacheName)) {
            ret = -1;
        } else if (size > rhs.size) {
            ret = 1;
        } else if (size < rhs.size) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int compareTo(Object o) {
        return compareItems((CacheItem) o);
    }


}
