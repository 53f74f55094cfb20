/*
 * Holds a named group of cache items with their total size.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.model;

import java.util.ArrayList;

public class CacheGroup {
    public String name;
    public long size;
    public ArrayList<CacheItem> items;
}
