// Stand-in for the ads SDK's AdSize (the SDK is not served here): see README, "Stand-ins".
package com.google.android.gms.ads;

/** A banner's size; the stand-in draws no banner, so it carries no numbers. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
