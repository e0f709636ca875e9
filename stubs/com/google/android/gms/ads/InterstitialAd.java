// Stand-in for the Google Mobile Ads SDK's interstitial: it reaches no ad network, so no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false in this stub, unlike the SDK, which returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
