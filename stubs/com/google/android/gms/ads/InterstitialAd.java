package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ads service's full-screen ad, under the shrunk names the app calls. It
 * loads nothing from any network, so it is never loading, never loaded, and showing it does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Whether an ad is loading. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad. */
    public void c() {
    }
}
