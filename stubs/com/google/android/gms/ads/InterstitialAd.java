package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ads service's full-screen ad. It loads nothing from any network, so it is
 * never loading, never loaded, and showing it does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}
