/*
 * Checks the booster screen's scans under Robolectric. The first test fills the shadow external
 * storage with files and the shadow package manager with apps that carry cache sizes, opens
 * MainActivity, and runs the main looper until the results TextView shows the expected groups. The
 * other tests run PackageSizeTask and InstalledAppsTask directly, using a callback that records
 * each finished list. One of them installs the RefusedPackageSizes shadow so that the size query
 * throws. The last test checks how CacheItem sorts.
 */
package com.dalvetix.vpn.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dalvetix.vpn.hotspot.R;
import com.dalvetix.vpn.hotspot.callback.ServerListCallback;
import com.dalvetix.vpn.hotspot.model.CacheItem;
import com.dalvetix.vpn.hotspot.task.InstalledAppsTask;
import com.dalvetix.vpn.hotspot.task.PackageSizeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    /**
     * Writes a zero-filled file of the given size, relative to the shadow external storage root;
     * the parent directories are made first so that nested paths can be created.
     */
    private static void write(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Registers an installed package whose PackageStats the shadow returns; the test expects each
     * app's internal and external cache to be summed, so Small shows 1000 + 500 = 1.5 kB.
     */
    private static void addApp(String packageName, String label, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void listsJunkFilesAppCachesAndRunningApps() throws Exception {
        // Only the three upper lines count: A.APK with its upper-case extension and deep.log, one
        // directory deeper than app.log, must appear in no group, as the final line count proves.
        write("small.apk", 1000);
        write("Download/big.apk", 3000);
        write("A.APK", 5000);
        write("a/b/c/d/app.log", 2000);
        write("a/b/c/d/e/deep.log", 4000);
        // The sizes are displayed in base 1000: 10240 shows as "10 kB", 5120 as "5.1 kB" and their
        // sum 15360 as "15 kB".
        write("t.tmp", 10240);
        write("x/t.temp", 5120);
        addApp("com.example.small", "Small", 1000, 500);
        addApp("com.example.big", "Big", 4000, 0);
        // An app with no cache at all is expected to be left out of the System cache group.
        addApp("com.example.none", "None", 0, 0);

        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView results = screen.findViewById(R.id.booster_results);
        long end = System.currentTimeMillis() + 10000;
        // The eleven lines are the four groups, each with a header line: 3 + 2 + 3 + 3.
        while (results.getText().toString().split("\n").length < 11 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra wait lets any late scan append its lines, so the exact count checked below can
        // catch surplus output.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = results.getText().toString();
        // Each finished scan appends its items; their order is the order the scans finish in.
        assertTrue(shown, shown.contains("Junk files  4.0 kB\n    big.apk  3.0 kB\n    small.apk  1.0 kB\n"));
        assertTrue(shown, shown.contains("Junk files  2.0 kB\n    app.log  2.0 kB\n"));
        assertTrue(shown, shown.contains("Junk files  15 kB\n    t.tmp  10 kB\n    t.temp  5.1 kB\n"));
        assertTrue(shown, shown.contains("System cache  5.5 kB\n    Big  4.0 kB\n    Small  1.5 kB\n"));
        // split drops trailing empty strings, so the final newline adds no line; exactly 11 means
        // the running-app scan added nothing here.
        assertEquals(shown, 11, shown.split("\n").length);
    }

    /**
     * Only onScanFinished records anything, so each entry in the list is one whole scan's result.
     */
    private static ServerListCallback reportingTo(final List<ArrayList<CacheItem>> reported) {
        return new ServerListCallback() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onItemFound(CacheItem item) {
            }

            @Override
            public void onScanFinished(ArrayList<CacheItem> items) {
                reported.add(items);
            }
        };
    }

    /** Android 8 and later refuse the hidden size call. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class RefusedPackageSizes extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            throw new UnsupportedOperationException("hidden API");
        }
    }

    @Test
    @Config(shadows = RefusedPackageSizes.class)
    public void appCacheScanFinishesWhenSizesAreRefused() throws Exception {
        addApp("com.example.big", "Big", 4000, 0);
        List<ArrayList<CacheItem>> reported = new ArrayList<>();
        // get() waits for the background work; idling the main looper afterwards lets anything the
        // task posted there run before the assertions.
        new PackageSizeTask(reportingTo(reported)).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported.size());
        // A refused size query must still finish the scan, reporting its first item with size zero
        // and no children instead of failing or hanging.
        assertEquals(0, reported.get(0).get(0).size);
        assertTrue(reported.get(0).get(0).children.isEmpty());
    }

    @Test
    public void runningAppScanReportsItsList() throws Exception {
        final List<ArrayList<CacheItem>> reported = new ArrayList<>();
        // No looper idle follows here, so the report has to arrive by the time get() returns.
        new InstalledAppsTask(reportingTo(reported)).execute().get();
        // This host's /proc holds no Android app process.
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());
    }

    @Test
    public void systemCacheRanksAboveLargerItems() {
        CacheItem systemCache = new CacheItem();
        systemCache.name = RuntimeEnvironment.getApplication().getString(R.string.system_cache);
        systemCache.size = 1;
        CacheItem big = new CacheItem();
        big.size = 100;
        CacheItem small = new CacheItem();
        small.size = 10;
        List<CacheItem> items = new ArrayList<>(Arrays.asList(big, systemCache, small));
        // The item named with the system_cache string sorts last despite its size of 1; the other
        // items sort by ascending size (10 before 100). compareTo must return exactly 1 and -1 for
        // this pair.
        Collections.sort(items);
        assertEquals(Arrays.asList(small, big, systemCache), items);
        assertEquals(1, systemCache.compareTo(big));
        assertEquals(-1, big.compareTo(systemCache));
    }
}
