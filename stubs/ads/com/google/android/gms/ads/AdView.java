// Stand-in for the ads SDK's banner view (the SDK is not served here): see README, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that shows no ad; MainActivity only shows and hides it. */
public final class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
