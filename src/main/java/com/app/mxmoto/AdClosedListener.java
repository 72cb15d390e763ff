/*
 * Reacts to an interstitial ad closing by asking the activity to load the next one, then closes
 * the loading dialog if it is still open.
 */
package com.app.mxmoto;

import com.google.android.gms.ads.AdListener;

final class AdClosedListener extends AdListener {
    final MainActivity activity;

    AdClosedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClosed() {
        activity.requestInterstitial();
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
