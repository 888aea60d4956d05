/*
 * Lists nearby Wi-Fi networks from scan broadcasts with signal icons and Connect or Disconnect
 * labels, and lets the user join a network by password or drop saved configurations. onCreate
 * turns Wi-Fi on, reads the current connection's SSID and BSSID by parsing WifiInfo text, starts a
 * scan and wires the list, the right-side menu and the drawer. ScanResultReceiver, registered only
 * between onResume and onPause, fills scanResults, ssidNames, signalLevels and buttonLabels in the
 * same index order and then attaches WifiListAdapter, which reads them by row position. A row tap
 * that matches the connected SSID removes every configured network; any other tap opens a password
 * dialog that, once a non-empty password is entered, adds and enables a network. Both of these
 * paths end in restartActivity, so onCreate runs again and rereads the connection.
 */
package com.dalvetix.vpn.hotspot;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvetix.vpn.hotspot.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiConnections extends AppCompatActivity {
    ListView connectionList;
    Button scanButton;
    AdView topAdView, bottomAdView, popupAdView;
    WifiManager wifiManager, configWifiManager;
    /**
     * Holds the raw ScanResult.toString() text of each network from the last scan, in the same
     * order as ssidNames, signalLevels and buttonLabels.
     */
    String[] scanResults;
    ScanResultReceiver scanReceiver;
    /**
     * Holds the SSID shown on each list row; it is null until the first scan broadcast fills it.
     */
    String[] ssidNames;
    AdRequest adRequest;
    WifiListAdapter adapter;
    WifiInfo connectionInfo;
    int connectedNetworkId;
    SharedPreferences.Editor prefsEditor;
    /**
     * Saved passwords, keyed by SSID, in the preferences file named by prefsFileName.
     */
    SharedPreferences wifiPrefs;
    String prefsFileName = "myLocalFile";
    int pendingCount = 0;


    @Override
    protected void onResume() {
        // The receiver object is created in onCreate, which always runs before onResume, so it
        // exists by the time it is registered here.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume, so scan results that arrive while the screen is
        // paused are not handled and the list keeps its last contents.
        unregisterReceiver(scanReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connections);
        // Both lists must exist before the first scan broadcast, which clears and refills them.
        signalLevels = new ArrayList<>();
        buttonLabels = new ArrayList<>();
        adRequest = new AdRequest.Builder().build();
        setupRightMenu();
        setupLayoutClicks();
        setupDrawerItems();
        removeAdsPrefs = getSharedPreferences("Remove_adds", Context.MODE_PRIVATE);
        // When no flag is stored, it defaults to false and the ads are shown.
        removeAds = removeAdsPrefs.getBoolean("Remove_adds", false);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // The interstitial is requested early so that a later drawer click may find one already
        // loaded.
        loadInterstitialAd();
        wifiPrefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

        scanButton = (Button) findViewById(R.id.scan);


        configWifiManager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        // Wi-Fi is switched on when it is off, so that the scans and connections below can take
        // place.
        if (!configWifiManager.isWifiEnabled()) {
            configWifiManager.setWifiEnabled(true);
        }
        // The level count that ScanResultReceiver passes to calculateSignalLevel, which gives
        // levels 0 to 4.
        maxSignalLevel = 5;
        connectionInfo = configWifiManager.getConnectionInfo();
        // When the supplicant state is not COMPLETED, connectedSsid and connectedBssid keep their
        // initial value "test".
        if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            // WifiInfo.toString() begins with "SSID: <name>, BSSID: <address>, ..."
            String data = connectionInfo.toString();
            // Example: "SSID: Home, BSSID: aa:bb:cc:dd:ee:ff, ..." splits into "SSID: Home" and
            // "aa:bb:...", so a name may hold commas. array2[1] is "Home" ("" for an empty name),
            // and the BSSID runs to the next comma. Current Android prints the name in quotes
            // ("SSID: \"Home\", ..."), and they are dropped, here and wherever a name is parsed, to
            // give the bare SSID.
            String[] array = data.split(", BSSID: ");
            String[] array2 = array[0].split(": ", 2);
            connectedSsid = array2[1].replaceAll("^\"|\"$", "");
            connectedNetworkId = connectionInfo.getNetworkId();
            connectedBssid = array[1].split(",")[0].trim();
        }
        connectionList = (ListView) findViewById(R.id.list_connections);
        // The same Wi-Fi service as configWifiManager; this field is used for scans and for adding
        // networks.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        scanReceiver = new ScanResultReceiver();
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click only requests a scan; the results come later through
                // ScanResultReceiver.
                wifiManager.startScan();
            }
        });


        // This first scan's results are handled only once onResume has registered the receiver.
        wifiManager.startScan();

        // One adapter serves every scan; the receiver attaches it again after each scan so the
        // list redraws from the refreshed arrays.
        adapter = new WifiListAdapter();
        topAdView = (AdView) findViewById(R.id.ad_wifi_top);
        bottomAdView = (AdView) findViewById(R.id.ad_wifi_bottom);
        // Banners are requested even when the remove-ads flag then hides them.
        topAdView.loadAd(adRequest);
        bottomAdView.loadAd(adRequest);

        if (removeAds) {
            topAdView.setVisibility(View.GONE);
            bottomAdView.setVisibility(View.GONE);
        }

        connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to scanResults[i] because the adapter rows follow the index order of
                // getScanResults. For example, "SSID: Cafe, BSSID: ..." gives data[0] "SSID: Cafe"
                // and dataname[1] "Cafe".
                String[] data = scanResults[i].split(", BSSID: ");
                String[] dataname = data[0].split(": ", 2);
                String ssid = dataname[1].replaceAll("^\"|\"$", "");
                // The match is made by name only, so any access point that shares the connected
                // SSID counts as connected, and tapping it removes every configured network, not
                // just this one.
                if (connectedSsid.equals(ssid)) {
                    forgetNetworks();
                } else {
                    showPasswordDialog(ssid);
                }
            }
        });
    }

    private void showPasswordDialog(String ssid) {
        // A new dialog is built on each tap; passwordField is stored in a field, so the click
        // listener reads the field of the current dialog.
        final Dialog passwordDialog = new Dialog(this);
        passwordDialog.setContentView(R.layout.wifi_dialog);
        passwordDialog.setTitle("Connect to Network");
        ImageView done = (ImageView) passwordDialog.findViewById(R.id.wifi_done);
        passwordField = (EditText) passwordDialog.findViewById(R.id.et_password_wifi);
        final CheckBox checkBox = (CheckBox) passwordDialog.findViewById(R.id.checkboxWifi);
        popupAdView = (AdView) passwordDialog.findViewById(R.id.ad_wifi_popup);
        popupAdView.loadAd(adRequest);
        if (removeAds) {
            popupAdView.setVisibility(View.GONE);
        }
        // A password saved earlier for this SSID is filled in; "" means that none was saved.
        String savedPassword = wifiPrefs.getString(ssid, "");
        if (!savedPassword.equals("")) {
            passwordField.setText(savedPassword);
        }
        // The box starts checked, so the password is saved unless the user unchecks it.
        checkBox.setChecked(true);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordField.getText().toString();
                // An empty entry keeps the dialog open and shows a red hint, and nothing is saved
                // or connected.
                if (TextUtils.isEmpty(password)) {
                    passwordField.setHint("Please enter Password");
                    passwordField.setHintTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    if (checkBox.isChecked()) {
                        prefsEditor = wifiPrefs.edit();
                        prefsEditor.putString(ssid, password);
                        // commit writes the password at once, before connectWithPassword recreates
                        // the activity.
                        prefsEditor.commit();
                    }
                    connectWithPassword(password, ssid);
                    passwordDialog.dismiss();
                }
            }
        });
        // show throws BadTokenException when the activity's window is no longer valid; the
        // exception is caught, and then no dialog appears.
        try {
            passwordDialog.show();
        }catch (WindowManager.BadTokenException e){
            e.getCause();
        }

    }

    private void connectWithPassword(String password, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID and the WPA pre-shared key wrapped in double quotes, so
        // Home becomes "Home" with the quotes included.
        config.SSID = String.format("\"%s\"", ssid);
        config.preSharedKey = String.format("\"%s\"", password);

        // addNetwork returns -1 when the configuration is rejected, and the current connection is
        // then kept.
        int netId = wifiManager.addNetwork(config);
        if (netId != -1) {
            // enableNetwork with true disables the other configured networks, so after the
            // disconnect the reconnect joins only the new one.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        }

        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"\"" + ssid + "\"\"";
        conf.preSharedKey = "\"" + password + "\"";
        wifiManager.addNetwork(conf);
        // Recreating reruns onCreate, which reads the connection info again and starts a new scan.
        restartActivity();

    }


    RelativeLayout rightMenuView;
    /**
     * Open or closed state of the right-side panel, shared by the title3 toggle and the two
     * background layouts that close it.
     */
    private boolean menuOpen = false;


    private void setupRightMenu() {
        rightMenuView = (RelativeLayout) findViewById(R.id.RightMenuView);
        RelativeLayout title3 = (RelativeLayout) findViewById(R.id.title3);

        title3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The same click either slides the panel in or slides it out, depending on
                // menuOpen.
                if (!menuOpen) {

                    Animation FromRighttoMain = AnimationUtils
                            .loadAnimation(WifiConnections.this,
                                    R.anim.right_animation_in);
                    try {
                        // The panel is made visible before its animation starts so that the slide
                        // is drawn, and bringToFront puts it above its sibling views.
                        rightMenuView.setVisibility(View.VISIBLE);
                        rightMenuView.startAnimation(FromRighttoMain);
                        rightMenuView.bringToFront();
                        // menuOpen becomes true only when every step above finishes without an
                        // exception.
                        menuOpen = true;
                    } catch (Exception e) {
                        e.toString();
                    }


                } else {

                    Animation FromMaintoRight = AnimationUtils
                            .loadAnimation(WifiConnections.this,
                                    R.anim.right_animation_out);
                    rightMenuView.startAnimation(FromMaintoRight);
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }

            }
        });

    }

    /**
     * A tap on either root layout closes the panel when it is open, using the same steps as the
     * title3 toggle; when the panel is closed the tap does nothing.
     */
    private void setupLayoutClicks() {
        RelativeLayout wifi_activity = (RelativeLayout) findViewById(R.id.wifi_activity);
        RelativeLayout activity_wifi = (RelativeLayout) findViewById(R.id.activity_wifi);


        wifi_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    Animation FromMaintoRight = AnimationUtils
                            .loadAnimation(WifiConnections.this,
                                    R.anim.right_animation_out);
                    rightMenuView.startAnimation(FromMaintoRight);
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });
        activity_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    Animation FromMaintoRight = AnimationUtils
                            .loadAnimation(WifiConnections.this,
                                    R.anim.right_animation_out);
                    rightMenuView.startAnimation(FromMaintoRight);
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });
    }

    /**
     * Most entries start their target screen and then call loadInterstitialAd and
     * interstitialAd.show().
     */
    private void setupDrawerItems() {

        RelativeLayout DrawerSpeedTest = (RelativeLayout) findViewById(R.id.DrawerSpeedTest);
        RelativeLayout DrawerVpnNetwork = (RelativeLayout) findViewById(R.id.DrawerVpnNetwork);
        RelativeLayout DrawerPersonalHotspot = (RelativeLayout) findViewById(R.id.DrawerPersonalHotspot);
        RelativeLayout DrawerSpeedBooster = (RelativeLayout) findViewById(R.id.DrawerSpeedBooster);
        RelativeLayout DrawerWifiConnections = (RelativeLayout) findViewById(R.id.DrawerWifiConnections);
        RelativeLayout DrawerShare = (RelativeLayout) findViewById(R.id.DrawerShare);
        RelativeLayout DrawerRate = (RelativeLayout) findViewById(R.id.DrawerRate);
        RelativeLayout DrawerMoreApps = (RelativeLayout) findViewById(R.id.DrawerMoreApps);
        RelativeLayout DrawerLike = (RelativeLayout) findViewById(R.id.DrawerLike);
        RelativeLayout DrawerExit = (RelativeLayout) findViewById(R.id.DrawerExit);

        DrawerSpeedTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation entry starts its screen without finishing this one, so back
                // returns here.
                Intent   intent = new Intent(WifiConnections.this, firstScreen_speedTest.class);
                startActivity(intent);
                loadInterstitialAd();
                // loadInterstitialAd only starts a request when none is loaded or loading, so
                // whatever is displayed is an ad loaded earlier.
                interstitialAd.show();


            }
        });


        DrawerPersonalHotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(WifiConnections.this, hotspot.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();

            }
        });


        DrawerWifiConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another instance of this same screen on top of the current one.
                Intent intent = new Intent(WifiConnections.this, WifiConnections.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });


        DrawerVpnNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiConnections.this, MainActivity.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();

            }
        });


        DrawerSpeedBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiConnections.this, com.dalvetix.vpn.hotspot.ui.MainActivity.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();

            }
        });


        // Sends the app's store link as plain text through the system chooser.
        DrawerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Test");
                startActivity(Intent.createChooser(sendIntent, "Share via"));


            }
        });
        // Like and Rate both open the same store page in a viewer chosen by the system.
        DrawerLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);


            }
        });

        DrawerRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }
        });

        DrawerMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(i);
            }
        });


        DrawerExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit opens Main_menu rather than finishing this activity.
                Intent intent = new Intent(WifiConnections.this, Main_menu.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();

            }
        });
    }

    /**
     * The adapter is attached only at the end of onReceive, after ssidNames is filled, so getCount
     * never sees a null array.
     */
    class WifiListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ssidNames.length;
        }

        /**
         * getItem and getItemId return placeholders; the row click reads scanResults by position
         * instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the recycled view.
            View view1 = getLayoutInflater().inflate(R.layout.wifi_list_style, null, true);
            TextView ssidName = (TextView) view1.findViewById(R.id.connection_name);
            ImageView signalLength = (ImageView) view1.findViewById(R.id.signal_length);
            TextView connectDisconnect = (TextView) view1.findViewById(R.id.connect_text);
            ssidName.setText(ssidNames[i]);
            ArrayList<Integer> img = new ArrayList<>();
            // Maps every signal level to an icon: 4 to wifi_blue4, 3 to wifi_blue3, 2 to
            // wifi_blue2, 1 to wifi_blue1 and 0 to wifi_grey. Only the icon at index i is used,
            // for example level 3 at row 2 gives wifi_blue3.
            for (int a = 0; a < signalLevels.size(); a++) {
                int signalStrength = signalLevels.get(a);
                Log.d("level", signalLevels.get(a).toString());
                int images = signalStrength == 4 ? R.drawable.wifi_blue4 : signalStrength == 3 ? R.drawable.wifi_blue3 :
                        signalStrength == 2 ? R.drawable.wifi_blue2 : signalStrength == 1 ? R.drawable.wifi_blue1 : R.drawable.wifi_grey;
                img.add(images);
            }
            signalLength.setImageResource(img.get(i));
            // buttonLabels follows the same row order as ssidNames and signalLevels.
            connectDisconnect.setText(buttonLabels.get(i));
            return view1;
        }
    }


    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        @SuppressLint("UseValueOf")
        public void onReceive(Context context, Intent intent) {
            // Reads the results of the latest scan.
            List<ScanResult> results = wifiManager.getScanResults();
            // each scan rebuilds the per-row lists from scratch
            signalLevels.clear();
            buttonLabels.clear();
            scanResults = new String[results.size()];
            for (int i = 0; i < results.size(); i++) {
                scanResults[i] = results.get(i).toString();
                // With maxSignalLevel 5, the raw RSSI becomes a level from 0 to 4, and 4 is the
                // strongest.
                signalLevels.add(WifiManager.calculateSignalLevel(results.get(i).level, maxSignalLevel));
            }
            ssidNames = new String[results.size()];
            int i = 0;
            for (String item : scanResults) {
                String[] array = item.split(", BSSID: ");
                // substring(5) drops the five-character "SSID:" prefix, so "SSID: Cafe" becomes "
                // Cafe" and then "Cafe" after trim.
                ssidNames[i] = array[0].substring(5).trim().replaceAll("^\"|\"$", "");
                String bssid = array[1].split(",")[0].trim();
                // The label is chosen by BSSID, while a row tap decides by SSID, so the two can
                // disagree when several access points share a name.
                if (connectedBssid.equals(bssid)) {
                    buttonLabels.add("Disconnect");
                } else {
                    buttonLabels.add("Connect");
                }
                i++;
            }
            Log.d("data", String.valueOf(ssidNames));
            // Setting the adapter again after each scan makes the list redraw from the arrays
            // filled above.
            connectionList.setAdapter(adapter);
        }
    }

    /**
     * Signal level and Connect or Disconnect label per row, kept in step with ssidNames.
     */
    ArrayList<Integer> signalLevels;
    ArrayList<String> buttonLabels;
    int maxSignalLevel;
    String connectedSsid = "test";
    String connectedBssid = "test";
    EditText passwordField;
    SharedPreferences removeAdsPrefs;
    boolean removeAds;
    InterstitialAd interstitialAd;

    /**
     * A new request is built and loaded only when the ad is neither loaded nor loading.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest interstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitial);

        }
    }


    public void forgetNetworks() {
        // Every configured network is removed, not only the connected one, and the activity is
        // then recreated.
        List<WifiConfiguration> configurationList = configWifiManager.getConfiguredNetworks();

        for (WifiConfiguration wifi : configurationList) {
            configWifiManager.removeNetwork(wifi.networkId);
        }
        restartActivity();
    }

    /**
     * recreate exists from Honeycomb on; on older releases the fallback finishes the activity and
     * starts it again with the same intent.
     */
    public void restartActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

    }
}
