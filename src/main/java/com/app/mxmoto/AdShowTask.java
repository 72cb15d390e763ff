/*
 * Runs on the UI thread when the activity is active and an interstitial may be shown: it opens the
 * loading dialog and schedules message 4 after 2.5 seconds.
 */
package com.app.mxmoto;

final class AdShowTask implements Runnable {
    final MainActivity activity;

    AdShowTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.paused && activity.canShowInterstitial()) {
            if (!activity.loadingDialog.isShowing()) {
                activity.loadingDialog.show();
            }
            // Dropping any pending message 4 first keeps repeated calls from queueing several show
            // attempts.
            activity.handler.removeMessages(4);
            activity.handler.sendEmptyMessageDelayed(4, 2500);
        }
    }
}
