/*
 * Speed-test start screen: it shows two banner ads unless the stored remove-ads flag is set, and
 * it loads an interstitial in onCreate. The start button opens AppPreferences.testSpeed and then
 * tries to show that interstitial. Back finishes the activity directly.
 */
package com.dalvetix.vpn.hotspot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class firstScreen_speedTest extends AppCompatActivity {
    AdRequest adRequest;
    AdView topAdView, bottomAdView;
    Button startTestButton;
    SharedPreferences removeAdsPrefs;
    InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // A new request is built and loaded only when the ad is neither loading nor loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest interstitial = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitial);

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity without calling the superclass handler.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen_speed_test);
        adRequest = new AdRequest.Builder().build();
        topAdView = (AdView) findViewById(R.id.ad_main_speed_top);
        bottomAdView = (AdView) findViewById(R.id.ad_main_speed_bottom);
        startTestButton = (Button) findViewById(R.id.startTestMain);
        // The interstitial is requested at creation so that one may already be loaded by the time
        // the start button is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();

        // Starts the test screen first, then calls loadInterstitialAd and interstitialAd.show().
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(firstScreen_speedTest.this, AppPreferences.testSpeed.class);
                startActivity(intent);
                loadInterstitialAd();
                interstitialAd.show();
            }
        });
        // The banners load before the flag is read, so they are requested even when they end up
        // hidden.
        topAdView.loadAd(adRequest);
        bottomAdView.loadAd(adRequest);
        removeAdsPrefs = getSharedPreferences("Remove_adds", Context.MODE_PRIVATE);
        // When no flag is stored, it defaults to false and the banners stay visible.
        boolean removeAds = removeAdsPrefs.getBoolean("Remove_adds", false);
        if (removeAds) {
            topAdView.setVisibility(View.GONE);
            bottomAdView.setVisibility(View.GONE);
        }

    }
}
