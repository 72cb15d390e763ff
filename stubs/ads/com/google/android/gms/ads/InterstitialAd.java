// Stand-in for the ads SDK's InterstitialAd (the SDK is not served here): see README, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A request loads the ad at once; show() displays nothing, uses the ad up and reports it closed
 * to the listener.
 */
public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
