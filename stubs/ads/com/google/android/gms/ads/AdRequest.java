// Stand-in for the ads SDK's AdRequest (the SDK is not served here): see README, "Stand-ins".
package com.google.android.gms.ads;

/** A request for one ad; it carries no targeting. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
