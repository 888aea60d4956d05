/*
 * Runs a screen that starts a personal hotspot from a dialog, shows banner and interstitial ads
 * unless a saved flag turns them off, and offers a sliding right menu and a navigation drawer.
 * onCreate reads the preferences, builds the ads, wires the switch and the screen icon, then calls
 * the three setup methods. The int stored under "connect" in prefs is the shared state: the
 * switch, the icon and the dialog all read or write it to decide whether the dialog may open. The
 * menuOpen flag is shared by the title click, both background clicks and the back key, so each of
 * them opens or closes the same right menu.
 */
package com.dalvetix.vpn.hotspot;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvetix.vpn.hotspot.activity.MainActivity;

public class hotspot extends AppCompatActivity {

    /**
     * True while the right menu is showing; every handler that closes the menu clears it, and only
     * the title click sets it.
     */
    private boolean menuOpen = false;

    RelativeLayout rightMenuView;
    WifiManager wifiManager;
    boolean wifiEnabled;
    HotspotHelper hotspotHelper;
    SwitchCompat hotspotSwitch;
    SharedPreferences prefs;
    SharedPreferences removeAdsPrefs;
    /**
     * Name of the private preferences file that holds both the "connect" state and the saved
     * hotspot password.
     */
    String prefsFileName = "myLocalFile";
    int state = 0;
    String ssid;
    String password;
    CheckBox saveCheckBox;

    boolean removeAds;

    AdView topAd;
    AdView bottomAd;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    ImageView screenIcon;

    /**
     * Shared editor, reassigned from prefs.edit() before each write in the dialog and the switch
     * listener.
     */
    SharedPreferences.Editor editor;

    private void setupRightMenu() {

        // The right menu starts from whatever visibility the layout gives it; menuOpen starts
        // false to match a hidden menu.
        rightMenuView = (RelativeLayout) findViewById(R.id.RightMenuView);

        final RelativeLayout title3 = (RelativeLayout) findViewById(R.id.title3);

        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!menuOpen) {

                    final Animation rightAnimIn = AnimationUtils.loadAnimation(hotspot.this, R.anim.right_animation_in);

                    try {
                        // bringToFront keeps the sliding menu drawn above its sibling views while
                        // it is open.
                        rightMenuView.setVisibility(View.VISIBLE);
                        rightMenuView.startAnimation(rightAnimIn);
                        rightMenuView.bringToFront();
                        menuOpen = true;
                    } catch (Exception e) {
                        e.toString();
                    }

                } else {
                    final Animation rightAnimOut = AnimationUtils.loadAnimation(hotspot.this, R.anim.right_animation_out);
                    rightMenuView.startAnimation(rightAnimOut);
                    // Visibility is set to GONE right after the slide-out animation is started,
                    // and the flag is cleared so the next title click opens the menu again.
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });

    }

    private void setupCloseOnTouch() {

        // Clicks on either background layout close an open menu; when the menu is already closed
        // they do nothing.
        RelativeLayout activity_hotspot = (RelativeLayout) findViewById(R.id.activity_hotspot);
        RelativeLayout activity2_hotspot = (RelativeLayout) findViewById(R.id.activity2);

        activity_hotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuOpen == true) {

                    final Animation rightAnimOut = AnimationUtils.loadAnimation(hotspot.this, R.anim.right_animation_out);
                    rightMenuView.startAnimation(rightAnimOut);
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });

        activity2_hotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuOpen == true){

                    final Animation rightAnimOut = AnimationUtils.loadAnimation(hotspot.this, R.anim.right_animation_out);
                    rightMenuView.startAnimation(rightAnimOut);
                    rightMenuView.setVisibility(View.GONE);
                    menuOpen = false;
                }
            }
        });
    }

    /**
     * Drawer items that start another screen also call loadInterstitialAd() before show(). Share,
     * like, rate and more apps do not touch the interstitial.
     */
    private void setupDrawer() {

        //Drawer
        RelativeLayout speedTest = (RelativeLayout) findViewById(R.id.DrawerSpeedTest);
        RelativeLayout vpnNetwork = (RelativeLayout) findViewById(R.id.DrawerVpnNetwork);
        RelativeLayout personalHotspot = (RelativeLayout) findViewById(R.id.DrawerPersonalHotspot);
        RelativeLayout speedBooster = (RelativeLayout) findViewById(R.id.DrawerSpeedBooster);
        RelativeLayout wifiConnections = (RelativeLayout) findViewById(R.id.DrawerWifiConnections);
        RelativeLayout share = (RelativeLayout) findViewById(R.id.DrawerShare);
        RelativeLayout rate = (RelativeLayout) findViewById(R.id.DrawerRate);
        RelativeLayout moreApps = (RelativeLayout) findViewById(R.id.DrawerMoreApps);
        RelativeLayout like = (RelativeLayout) findViewById(R.id.DrawerLike);
        RelativeLayout exit = (RelativeLayout) findViewById(R.id.DrawerExit);

        //Speed test drawer item
        speedTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This item starts its screen without loading or showing the interstitial.
                Intent intent = new Intent(hotspot.this, firstScreen_speedTest.class);
                startActivity(intent);
            }
        });

        //Personal hotspot
        personalHotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new instance of this same screen on top of the current one.
                Intent intent = new Intent(hotspot.this, hotspot.class);
                startActivity(intent);
                // The ad is shown right after the next screen is started; loadInterstitialAd sends
                // a new request only when no ad is loading or loaded, so an ad loaded in onCreate
                // is the one shown.
                loadInterstitialAd();
                interstitialAd.show();
            }
        });

        //Wifi
        wifiConnections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hotspot.this, WifiConnections.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });

        //VPN Network
        vpnNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hotspot.this, MainActivity.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });

        //Speed Booster
        speedBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hotspot.this, com.dalvetix.vpn.hotspot.ui.MainActivity.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });

        //Share
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the store listing as plain text through the system chooser, so the user
                // picks the app to share with.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Test");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        //Like
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot"));
                startActivity(i);
            }
        });

        //Rate
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvetix.vpn.hotspot"));
                startActivity(i);
            }
        });

        //MoreApps
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //Exit
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit starts the main menu screen instead of calling finish(), so this screen
                // stays on the back stack.
                Intent intent = new Intent(hotspot.this, Main_menu.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });

    }

    /**
     * A new request is sent only when the ad is neither loading nor loaded. Otherwise the existing
     * interstitial object is left alone.
     */
    private void loadInterstitialAd(){
        // The first branch is empty on purpose: an ad in flight or ready is kept for the next
        // show().
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
        } else {
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequestInterstitial);
        }
    }

    public void connectHotspot(){
        // The ssid and password fields are read here, so this must run only after the dialog's OK
        // handler has filled them.
        hotspotHelper.startHotspot(ssid, password);
        hotspotSwitch.setChecked(true);

    }

    public void showHotspotDialog(){

        final Dialog dialog = new Dialog(hotspot.this);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hotspot_dialog);

        final TextView ssid = (TextView) dialog.findViewById(R.id.ssid);
        final TextView password = (TextView) dialog.findViewById(R.id.password);
        saveCheckBox = (CheckBox) dialog.findViewById(R.id.checkboxHotspot);
        // The save box is ticked again each time the dialog opens, whatever the user chose last
        // time.
        saveCheckBox.setChecked(true);

        AdView ad = (AdView) dialog.findViewById(R.id.ad_hotspot_popup);
        // The popup banner is requested with the shared adRequest built in onCreate, and it is
        // only hidden afterwards when removeAds is true.
        ad.loadAd(adRequest);

        if(removeAds){
            ad.setVisibility(View.GONE);
        }

        // An empty default means nothing was saved, so the password box is left blank; a saved
        // password is shown for reuse.
        String save = prefs.getString("hotspot_save", "");

        if(!save.equals("")){
            password.setText(save);
        }

        ImageView ok = (ImageView) dialog.findViewById(R.id.hotspot_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                int length;
                // The local TextViews hide the ssid and password fields, so the fields are reached
                // through hotspot.this.
                hotspot.this.ssid = ssid.getText().toString();
                hotspot.this.password = password.getText().toString();

                length = hotspot.this.password.length();

                // Checks run in order and stop at the first failure: empty name, then empty
                // password, then a password shorter than eight characters.
                if (TextUtils.isEmpty(hotspot.this.ssid)) {
                    ssid.setHint("Please enter connection name");
                    ssid.setHintTextColor(getResources().getColor(R.color.colorRed));
                } else if (TextUtils.isEmpty(hotspot.this.password)) {
                    password.setHint("Please enter password");
                    password.setHintTextColor(getResources().getColor(R.color.colorRed));
                } else if (length < 8) {
                    password.setText("");
                    password.setHint("Password must be 8 characters");
                    password.setHintTextColor(getResources().getColor(R.color.colorRed));
                } else {

                    // "connect" is set to 1 and committed before connectHotspot checks the switch;
                    // the switch listener then reads 1 and does not open the dialog a second time.
                    editor = prefs.edit();
                    editor.putInt("connect", 1);
                    editor.commit();

                    connectHotspot();
                    dialog.dismiss();

                    // The editor from above is reused; an unticked box stores an empty string, so
                    // the next dialog starts with a blank password.
                    if (saveCheckBox.isChecked()) {
                        editor.putString("hotspot_save", hotspot.this.password);
                        editor.commit();
                    } else {
                        editor.putString("hotspot_save", "");
                        editor.commit();
                    }
                }


            }
        });

        // If the activity's window is no longer valid, show() throws BadTokenException; it is
        // caught and the dialog is not shown.
        try {
            dialog.show();
        }catch (WindowManager.BadTokenException e) {
            e.getCause();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open menu; only a press while it is closed finishes the
        // screen.
        if (menuOpen == true) {

            final Animation rightAnimOut = AnimationUtils.loadAnimation(hotspot.this, R.anim.right_animation_out);
            rightMenuView.startAnimation(rightAnimOut);
            rightMenuView.setVisibility(View.GONE);
            menuOpen = false;
        } else {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot);

        hotspotHelper = new HotspotHelper(getApplicationContext());
        // Wi-Fi state is read once here; the check further down uses this snapshot, not the live
        // state.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager.isWifiEnabled();

        //Get info if hotspot is already connected to some network
        prefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

        // The ad flag defaults to false, so ads show unless it was stored as true.
        removeAdsPrefs = getSharedPreferences("Remove_adds", Context.MODE_PRIVATE);
        removeAds = removeAdsPrefs.getBoolean("Remove_adds", false);

        //Interstitial ad
        interstitialAd = new InterstitialAd(this);
        // The interstitial is requested as soon as it is created, so drawer clicks usually find it
        // loaded.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();

        //Banner ads
        adRequest = new AdRequest.Builder().build();
        topAd = (AdView) findViewById(R.id.ad_hotspot_top);
        bottomAd = (AdView) findViewById(R.id.ad_hotspot_bottom);

        // Both banners are requested before the flag is checked; with removeAds true they are then
        // hidden.
        topAd.loadAd(adRequest);
        bottomAd.loadAd(adRequest);

        if(removeAds){
            topAd.setVisibility(View.GONE);
            bottomAd.setVisibility(View.GONE);
        }

        //Actions
        hotspotSwitch = (SwitchCompat) findViewById(R.id.hotspot_switch);
        screenIcon = (ImageView) findViewById(R.id.hotspotScreenIcon);

        // When Wi-Fi is on, the switch is turned off and "connect" is removed, so later reads fall
        // back to 0. The change listener is attached further down, so this setChecked(false) does
        // not write "connect" = 0.
        if (wifiEnabled){
            hotspotSwitch.setChecked(false);
            prefs.edit().remove("connect").commit();
        }

        // The icon is a second way to open the dialog, with the same rule the switch uses plus the
        // switch being off.
        screenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog only while the switch is off and the stored state is not 1.
                if (!hotspotSwitch.isChecked() && prefs.getInt("connect", 0) != 1){
                    showHotspotDialog();
                }

            }
        });

        // From Android M on, an app must be granted write-settings access by the user; without it
        // this opens that settings page for this package in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        hotspotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Defaults to 0 when the key is missing, for example after the removal above.
                int connectState = prefs.getInt("connect", 0);

                if(isChecked) {
                    // Turning the switch on opens the dialog unless "connect" is already 1, which
                    // is the case when connectHotspot itself checked the switch.
                    if(connectState != 1){
                        showHotspotDialog();
                    }
                }else{
                    // Turning the switch off stores 0, so the icon and the switch may open the
                    // dialog again.
                    editor = prefs.edit();
                    editor.putInt("connect", 0);
                    editor.commit();
                }
            }
        });

        // The menus and drawer are wired last, after the ad objects they use already exist.
        setupRightMenu();
        setupCloseOnTouch();
        setupDrawer();
    }
}
