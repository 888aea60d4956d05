/*
 * The booster screen starts three scan tasks on creation, and each task reports through the
 * ServerListCallback methods implemented here. The reports come from background threads, so each
 * handler posts its work to the UI thread before touching views. onItemFound overwrites one line
 * with the latest item. onScanFinished appends every item, with its children indented, to the
 * results text.
 */
package com.dalvetix.vpn.hotspot.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.widget.TextView;

import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.callback.ServerListCallback;
import com.dalvetix.vpn.hotspot.model.CacheItem;
import com.dalvetix.vpn.hotspot.task.InstalledAppsTask;
import com.dalvetix.vpn.hotspot.task.JunkScanTask;
import com.dalvetix.vpn.hotspot.task.PackageSizeTask;

import java.util.ArrayList;

/**
 * The speed booster: scans for junk files, app caches and running apps, and lists what it finds.
 */
public class MainActivity extends AppCompatActivity implements ServerListCallback {
    private TextView foundText;
    private TextView resultsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        foundText = (TextView) findViewById(R.id.booster_found);
        resultsText = (TextView) findViewById(R.id.booster_results);
        // The three tasks are started independently and each finished list is appended on its own,
        // so the results can hold one block per task.
        new JunkScanTask(this).execute();
        new PackageSizeTask(this).execute();
        new InstalledAppsTask(this).execute();
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onItemFound(final CacheItem item) {
        // Views may only be changed on the UI thread, and the callback arrives on a task's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                foundText.setText(describe(item));
            }
        });
    }

    @Override
    public void onScanFinished(final ArrayList<CacheItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list appends nothing, and earlier blocks are kept because append never
                // clears the text.
                for (CacheItem item : items) {
                    resultsText.append(describe(item) + "\n");
                    // Only one level of children is printed, each indented by four spaces;
                    // children must not be null.
                    for (CacheItem child : item.children) {
                        resultsText.append("    " + describe(child) + "\n");
                    }
                }
            }
        });
    }

    private String describe(CacheItem item) {
        // An item without a name gets the junk-files label. For example, a name of "Chrome" gives
        // "Chrome", two spaces, then the size in the platform's short form.
        String name = item.name != null ? item.name : getString(R.string.junk_files);
        return name + "  " + Formatter.formatShortFileSize(this, item.size);
    }
}
