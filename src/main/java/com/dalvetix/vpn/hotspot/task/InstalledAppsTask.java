/*
 * Lists running app processes on an AsyncTask worker thread and reports each one as a CacheItem
 * that is pre-selected and not deletable. onScanStarted, onItemFound and onScanFinished are all
 * called from doInBackground, so the listener runs off the main thread and must switch threads
 * itself before touching views.
 */
package com.dalvetix.vpn.hotspot.task;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dalvetix.vpn.hotspot.HotspotApplication;
import com.dalvetix.vpn.hotspot.callback.ServerListCallback;
import com.dalvetix.vpn.hotspot.model.CacheItem;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one item per entry returned by AndroidProcesses.getRunningAppProcesses() and reports them largest first.
 */
public class InstalledAppsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Must be non-null; doInBackground calls it first, without a check.
     */
    private ServerListCallback listener;

    public InstalledAppsTask(ServerListCallback listener) {
        super();

        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.onScanStarted();

        List<AndroidAppProcess> apps = AndroidProcesses.getRunningAppProcesses();
        ArrayList<CacheItem> result = new ArrayList<>();

        // Items are not merged by package name, so a package name that appears in several entries
        // yields several items.
        for (AndroidAppProcess app : apps) {

            CacheItem item = new CacheItem();
            item.deletable = false;
            item.selected = true;
            item.packageName = app.getPackageName();

            // entries whose size or label cannot be read are skipped
            try {
                item.size = app.statm().getSize();
            }  catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            try {
                PackageManager packageManager = HotspotApplication.getInstance().getPackageManager();
                item.name = app.getPackageInfo(HotspotApplication.getInstance(), 0).applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            this.listener.onItemFound(item);
            result.add(item);
        }

        // The sort is ascending through CacheItem.compareBySize, and reversing it puts the largest
        // first; sizes 5, 30 and 12 end up as 30, 12, 5.
        Collections.sort(result);
        Collections.reverse(result);

        this.listener.onScanFinished(result);

        return null;
    }
}
