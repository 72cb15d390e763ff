/*
 * Hosts the libGDX game in a fullscreen Android activity, with a banner ad overlaid at the top
 * right and hidden at start. It implements AdController by posting numbered messages to a Handler
 * whose callback, MessageHandler, does the view work on the main thread. Interstitial loads are
 * requested at most once every 30 seconds. An interstitial is shown only when one is loaded and at
 * least 240 seconds have passed since the last one. Pause and resume toggle the paused flag, which
 * blocks showing and cancels a pending show.
 */
package com.app.mxmoto;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AndroidApplication implements AdController {
    AdView bannerAd;
    InterstitialAd interstitialAd;
    ProgressDialog loadingDialog;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * render thread are handled on the UI thread.
     */
    final Handler handler = new Handler(new MessageHandler(this));
    /**
     * Package-visible so that MessageHandler can stamp the show time and increase the count.
     */
    long lastInterstitialTime = 0;
    private long lastRequestTime = 0;
    int interstitialShownCount = 0;
    ScoreSubmitter scoreSubmitter;
    private final int stateLoading = 2;
    boolean paused = false;
    private final int stateShown = 1;
    private final int stateHidden = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paused = false;

        scoreSubmitter = new ScoreSubmitter(this);

        // Create layout with banner ad
        RelativeLayout layout = new RelativeLayout(this);
        // requestWindowFeature has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fullscreen setup
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = true;
        cfg.useCompass = false;
        View gameView = initializeForView(new GameApp(this, scoreSubmitter), cfg);

        // Setup banner ad
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        bannerAd.setAdSize(AdSize.BANNER);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        layout.addView(gameView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.addView(bannerAd, lp);
        setContentView(layout);
        bannerAd.setVisibility(View.GONE);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.wait));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Backdating lets the first requestInterstitial pass the 30-second check at once. It also
        // counts 220000 ms as already elapsed, so the first interstitial may appear 20 seconds
        // after start.
        lastRequestTime = System.currentTimeMillis() - 60000;
        lastInterstitialTime = System.currentTimeMillis() - 240000 + 20000;
        interstitialShownCount = 0;

        interstitialAd.setAdListener(new AdClosedListener(this));

        requestInterstitial();
    }

    @Override
    public final void setBannerVisible(boolean shown) {
        // Posting rather than changing the view directly keeps view changes on the UI thread,
        // because the game calls this from its render thread.
        handler.sendEmptyMessage(shown ? 1 : 0);
    }

    @Override
    public final void openStore() {
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();

        // Ending the process after teardown means static state such as the LevelConfig fields
        // starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        if (bannerAd != null) {
            bannerAd.pause();
        }

        paused = true;
        if (handler != null) {
            // Removing a pending message 4 stops an interstitial from showing while the activity
            // is in the background.
            handler.removeMessages(4);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }

        paused = false;
        // Any dialog still open from before the pause is closed, because its pending show message
        // was dropped in onPause.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void requestInterstitial() {
        // Skips the load when the last request was under 30 seconds ago or the show cap has been
        // reached; the timestamp changes only when a load is actually issued.
        if ((System.currentTimeMillis() - lastRequestTime) < 30000 || interstitialShownCount>=500000) {
            return;
        }

        lastRequestTime = System.currentTimeMillis();

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    final boolean canShowInterstitial() {
        if (paused || interstitialAd == null || interstitialShownCount>=500000) {
            return false;
        }

        // A loaded ad still waits for the 240-second gap, while a missing ad triggers a throttled
        // request and the method reports false.
        if (interstitialAd.isLoaded()) {
            return System.currentTimeMillis() - lastInterstitialTime >= 240000;
        }

        requestInterstitial();
        return false;
    }

    @Override
    public final void setLoading(boolean loading) {
        if (loading) {
            try {
                // Showing the dialog needs the UI thread, and any exception raised while posting
                // is swallowed.
                runOnUiThread(new AdShowTask(this));
            } catch (Exception e) {
            }
        } else {
            // Sends message 4 immediately rather than after the delay, so the show attempt happens
            // now.
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        }
    }
}
