/*
 * Plain holder for a named group of cache items with their combined size; it has no logic of its
 * own.
 */
package com.dalvetix.vpn.hotspot.model;

import java.util.ArrayList;

public class CacheGroup {

    public String name;
    public long size;
    public ArrayList<CacheItem> children;

}
