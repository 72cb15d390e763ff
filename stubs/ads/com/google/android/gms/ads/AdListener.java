// Stand-in for the ads SDK's AdListener (the SDK is not served here): see README, "Stand-ins".
package com.google.android.gms.ads;

/** Receives an interstitial's events; only the close event is reported. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
