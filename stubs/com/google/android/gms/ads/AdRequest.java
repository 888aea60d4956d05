package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads service's request (the ads SDK is not served here). It carries nothing.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
