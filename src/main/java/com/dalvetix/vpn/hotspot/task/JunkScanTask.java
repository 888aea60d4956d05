/*
 * Walks external storage from its root down to a fixed depth, collecting .apk, .log and .tmp/.temp
 * files into three group CacheItems, each with its files' sizes summed. Each match is reported at
 * once through onItemFound, and after the walk the non-empty groups are sent in a single
 * onScanFinished call. All callbacks fire from doInBackground on the worker thread. The groups
 * live in fields that scanDirectory fills, so the whole walk finishes before doInBackground reads
 * them.
 */
package com.dalvetix.vpn.hotspot.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.dalvetix.vpn.hotspot.callback.ServerListCallback;
import com.dalvetix.vpn.hotspot.model.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class JunkScanTask extends AsyncTask<Void, Void, Void> {

    private ServerListCallback listener;

    /**
     * Only the size and children of these group items are filled; their name and path stay unset.
     */
    private CacheItem apkGroup;
    private CacheItem logGroup;
    private CacheItem tmpGroup;

    /**
     * The root is depth 0, so directories down to four levels below it are listed. For example,
     * root/a/b/c/d is read, but subfolders of d are not entered.
     */
    private final int maxDepth = 4;

    public JunkScanTask(ServerListCallback listener) {
        super();

        this.listener = listener;

        apkGroup = new CacheItem();
        logGroup = new CacheItem();
        tmpGroup = new CacheItem();
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.onScanStarted();

        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            scanDirectory(root, 0);
        }

        // Groups are added in the fixed order apk, log, tmp. A group is tested only by its size,
        // so one whose files are all zero bytes is dropped even though it has children.
        ArrayList<CacheItem> groups = new ArrayList<>();

        // keep only non-empty categories, largest files first
        if (apkGroup.size > 0) {
            Collections.sort(apkGroup.children);
            Collections.reverse(apkGroup.children);
            groups.add(apkGroup);
        }

        if (logGroup.size > 0) {
            Collections.sort(logGroup.children);
            Collections.reverse(logGroup.children);
            groups.add(logGroup);
        }

        if (tmpGroup.size > 0) {
            Collections.sort(tmpGroup.children);
            Collections.reverse(tmpGroup.children);
            groups.add(tmpGroup);
        }

        this.listener.onScanFinished(groups);

        return null;
    }

    /**
     * Recursive depth-first walk. It returns quietly for a null, missing, too-deep or unlistable
     * path, so an unreadable folder skips only that branch. listFiles gives no set order, so the
     * order in which items are found can vary.
     */
    private void scanDirectory(File dir, int depth) {

        if (dir == null || !dir.exists()) {
            // not exist
            return;
        }

        if (depth > maxDepth) {
            // too deep
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            // not readable
            return;
        }

        for (File file : files) {
            // Suffixes are matched case-sensitively and in order, so "a.APK" is ignored and each
            // file joins at most one group.
            if (file.isFile()) {
                // got file, check its name
                String fileName = file.getName();
                CacheItem child = null;

                if (fileName.endsWith(".apk")) {

                    // Each match becomes a child holding its byte length, name and absolute path,
                    // pre-selected and not deletable. Its length is added to the group total; for
                    // example, files of 3 MB and 1 MB make the apk group 4 MB.
                    child = new CacheItem();
                    child.size = file.length();
                    child.name = fileName;
                    child.path = file.getAbsolutePath();
                    child.deletable = false;
                    child.selected = true;

                    apkGroup.children.add(child);
                    apkGroup.size += child.size;

                } else if (fileName.endsWith(".log")) {

                    child = new CacheItem();
                    child.size = file.length();
                    child.name = fileName;
                    child.path = file.getAbsolutePath();
                    child.deletable = false;
                    child.selected = true;

                    logGroup.children.add(child);
                    logGroup.size += child.size;

                } else if (fileName.endsWith(".tmp") || fileName.endsWith(".temp")) {

                    child = new CacheItem();
                    child.size = file.length();
                    child.name = fileName;
                    child.path = file.getAbsolutePath();
                    child.deletable = false;
                    child.selected = true;

                    tmpGroup.children.add(child);
                    tmpGroup.size += child.size;
                }

                if (child != null) {
                    this.listener.onItemFound(child);
                }
            } else if (depth < maxDepth) {
                // still can go deeper
                // scan subfolder
                scanDirectory(file, depth + 1);
            }
        }
    }
}
