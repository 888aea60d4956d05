/*
 * Describes one scan result (a file, an app or a group) with its size, selection flags and
 * optional children. Items are ordered by size, except that an item named with the system_cache
 * string always compares greater.
 */
package com.dalvetix.vpn.hotspot.model;

import com.dalvetix.vpn.hotspot.HotspotApplication;
import com.dalvetix.vpn.hotspot.R;

import java.util.ArrayList;

public class CacheItem implements Comparable {

    public String name;
    public String packageName;
    public String path;

    public long size;
    public boolean selected = false;
    public boolean deletable = true;
    public ArrayList<CacheItem> children = new ArrayList<>();

    public CacheItem() {}


    @Override
    public int compareTo(Object another) {
        return compareBySize((CacheItem) another);
    }

    /**
     * For example, sizes 10 and 20 give -1, so an ascending sort followed by a reverse lists the
     * 20 first. The name check reads a string resource through HotspotApplication, so the
     * application instance must exist when items are compared.
     */
    public int compareBySize(CacheItem another) {
        String systemCache = HotspotApplication.getInstance().getString(R.string.system_cache);

        if (name != null && name.equals(systemCache)) {
            // current one is system cache
            return 1;
        }

        if (another.name != null && another.name.equals(systemCache)) {
            // 'another' is system cache
            return -1;
        }

        if (size > another.size) {
            return 1;
        } else if (size < another.size) {
            return -1;
        } else {
            return 0;
        }
    }
}
