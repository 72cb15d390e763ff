/*
 * Carries out the UI-thread side of MainActivity's ad and store requests, chosen by message
 * number. Message 0 hides the banner, 1 shows it, 2 opens a developer page in the store, and 4
 * tries to show an interstitial. It reads and writes the activity's package-visible fields, so
 * those must be set in onCreate before any message arrives. Unknown numbers are ignored, yet every
 * message is reported as handled.
 */
package com.app.mxmoto;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageHandler implements Handler.Callback {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.bannerAd.setVisibility(View.GONE);
                break;
            case 1:
                activity.bannerAd.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The market scheme is tried first. When no app handles it, the web address is
                // opened instead, and a failure there is not caught.
                try {
                    Intent intentForStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://apps/developer?id="
                                    + "exampledev"));
                    activity.startActivity(intentForStore);
                } catch (ActivityNotFoundException exception) {
                    Intent intentForBrowser = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/developer?id="
                                    + "exampledev"));
                    activity.startActivity(intentForBrowser);
                }
                break;
            case 4:
                // While the activity is paused, the dialog is closed and no ad is shown.
                if (activity.paused) {
                    activity.loadingDialog.dismiss();
                } else {
                    boolean adShown = false;
                    if (activity.canShowInterstitial()) {
                        // The count and time are recorded before show, so the throttle in
                        // canShowInterstitial applies at once. The dialog stays open until
                        // AdClosedListener closes it.
                        activity.interstitialShownCount++;
                        activity.lastInterstitialTime = System.currentTimeMillis();
                        activity.interstitialAd.show();
                        adShown = true;
                    }
                    if (!adShown) {
                        activity.loadingDialog.dismiss();
                    }
                }
                if (activity.handler != null) {
                    // Clears any duplicate message 4 queued in the meantime, so one request leads
                    // to at most one show.
                    activity.handler.removeMessages(4);
                }
                break;
        }

        return true;
    }
}
