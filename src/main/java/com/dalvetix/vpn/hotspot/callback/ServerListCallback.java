package com.dalvetix.vpn.hotspot.callback;

import com.dalvetix.vpn.hotspot.model.CacheItem;

import java.util.ArrayList;

/**
 * What the scan tasks report, from their background thread: the start, each item as it is found,
 * and the finished list.
 */
public interface ServerListCallback {
    void onScanStarted();

    void onItemFound(CacheItem item);

    void onScanFinished(ArrayList<CacheItem> items);
}
