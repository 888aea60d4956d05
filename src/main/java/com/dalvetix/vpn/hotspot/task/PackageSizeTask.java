/*
 * Measures the cache size of each installed application and reports the results as one
 * system-cache group. doInBackground stores each app's label, then requests its size through
 * getPackageSizeInfo, invoked by reflection with one shared StatsObserver; it returns without
 * waiting. Replies arrive in onGetStatsCompleted, which counts them and keeps the items that have
 * a nonzero cache. When the count reaches the number of requests, it builds the total item and
 * calls onScanFinished. The labels map, the item list and the running total are fields shared
 * between the request loop and the replies.
 */
package com.dalvetix.vpn.hotspot.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;

import com.dalvetix.vpn.hotspot.HotspotApplication;
import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.callback.ServerListCallback;
import com.dalvetix.vpn.hotspot.model.CacheItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PackageSizeTask extends AsyncTask<Void, Void, Void> {

    private ServerListCallback listener;

    /**
     * Completion is found by counting replies, failures included, against the number of apps
     * requested. Each request must therefore lead to exactly one onGetStatsCompleted call for
     * onScanFinished to be reached.
     */
    private int scannedCount;
    private int totalCount;
    /**
     * Sum of the kept items' cache sizes; it becomes the size of the total item.
     */
    private long totalSize = 0;

    private ArrayList<CacheItem> cacheItems;
    private HashMap<String, String> labels;


    public PackageSizeTask(ServerListCallback listener) {
        super();

        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        listener.onScanStarted();

        // get all installed package name
        final PackageManager packageManager = HotspotApplication.getInstance().getPackageManager();

        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_GIDS);

        StatsObserver observer = new StatsObserver();

        scannedCount = 0;
        totalCount = installedApplications.size();

        cacheItems = new ArrayList<>();
        labels = new HashMap<>();

        // requesting size of every package asynchronously
        for (int i = 0; i < totalCount; i++) {

            ApplicationInfo app = installedApplications.get(i);
            // The label is stored before its size request is sent, so the reply for that package
            // can find it in labels.
            labels.put(app.packageName, packageManager.getApplicationLabel(app).toString());

            requestPackageSize(app.packageName, observer);
        }

        return null;
    }

    /**
     * observer must be a StatsObserver, because the failure path casts it to call
     * onGetStatsCompleted directly.
     */
    public void requestPackageSize(String pkg, IPackageStatsObserver.Stub observer) {

        try {
            PackageManager packageManager = HotspotApplication.getInstance().getPackageManager();

            // Looked up by reflection. If the lookup or the call fails, the error is printed and
            // the package is counted as a failed result, so the scan still finishes.
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // On success the reply comes later through the observer, and the return skips the
            // failure call below.
            method.invoke(packageManager, pkg, observer);
            return;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        ((StatsObserver) observer).onGetStatsCompleted(null, false);
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {

            scannedCount++;

            if (packageStats != null && succeeded) {
                CacheItem info = new CacheItem();
                info.packageName = packageStats.packageName;

                info.name = labels.get(info.packageName);

                // For example, a cacheSize of 2048 and an externalCacheSize of 1024 give 3072
                // bytes. An app with neither is still reported through onItemFound, but it is not
                // added to the list or the total.
                info.size = packageStats.cacheSize + packageStats.externalCacheSize;

                if (info.size > 0) {

                    cacheItems.add(info);
                    totalSize += info.size;
                }

                listener.onItemFound(info);

            }

            // all finished? whole task finished
            if (scannedCount == totalCount) {

                // Built once, when the last reply arrives. It takes the system_cache name, which
                // compareBySize ranks above any other item, the running total as its size, and its
                // children sorted largest first. For example, items of 3072 and 500 bytes give a
                // total of 3572 with 3072 listed first.
                CacheItem total = new CacheItem();
                total.name = HotspotApplication.getInstance().getString(R.string.system_cache);
                total.size = totalSize;

                Collections.sort(cacheItems);
                Collections.reverse(cacheItems);
                total.children = cacheItems;

                // total is selected by default
                total.selected = true;
                total.deletable = false;
                ArrayList<CacheItem> items = new ArrayList<>();
                items.add(total);

                listener.onScanFinished(items);

            }
        }

    }
}
