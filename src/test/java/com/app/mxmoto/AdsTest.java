/*
 * Checks, under Robolectric, when the main activity shows its banner and interstitial around
 * loading and play. Each test starts the game through GameHost, uses pass to make seconds of
 * wall-clock time seem to have gone by, then drives taps, frames or setLoading and checks the
 * banner's visibility, the wait dialog and interstitialShownCount. waitForMessages lets messages
 * posted with a delay run.
 */
package com.app.mxmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.app.mxmoto.game.GameHost;
import com.app.mxmoto.game.GameScreen;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the banner and the interstitial around the game, on the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The activity times its ads by the wall clock: moving its last times back lets time pass. */
    static void pass(MainActivity activity, int seconds) throws ReflectiveOperationException {
        activity.lastInterstitialTime -= seconds * 1000L;
        // lastRequestTime is private, so it is shifted through reflection, while
        // lastInterstitialTime is reachable directly.
        Field request = MainActivity.class.getDeclaredField("lastRequestTime");
        request.setAccessible(true);
        request.setLong(activity, request.getLong(activity) - seconds * 1000L);
    }

    static void waitForMessages() {
        // Advances the main looper's clock by 2.6 seconds, running every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    }

    @Test
    public void crashShowsTheBannerAndTheInterstitialAfterTheWaitDialog() throws Exception {
        GameHost host = GameHost.start();
        MainActivity activity = host.activity;
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        Field message = android.app.ProgressDialog.class.getDeclaredField("mMessage");
        message.setAccessible(true);
        assertEquals(activity.getString(R.string.wait), message.get(activity.loadingDialog));
        assertTrue(activity.interstitialAd.isLoaded());
        host.tapText("RACE");
        host.tapText("MOUNTAIN\nMotor Speed: Normal\n");
        host.tapText("1");
        host.framesUntil(120, () -> host.screen() instanceof GameScreen);
        // Twenty seconds are moved back so the interstitial is due once the run starts.
        pass(activity, 20);

        host.hold(780, 240);
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        host.frames(30);
        host.release(780, 240);
        host.hold(20, 20);
        // Waits up to 300 frames for the run to launch; after two more frames the banner shows and
        // the dialog is up with no interstitial yet.
        assertTrue(host.framesUntil(300, () -> GameScreen.launched));
        host.frames(2);
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals(0, activity.interstitialShownCount);
        // After 160 more frames the one interstitial has shown and the dialog has closed.
        host.frames(160);
        assertEquals(1, activity.interstitialShownCount);
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void interstitialsWait240sBetweenShowsAndRequests30s() throws Exception {
        GameHost host = GameHost.start();
        MainActivity activity = host.activity;
        pass(activity, 20);
        activity.setLoading(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.interstitialShownCount);
        assertFalse(activity.interstitialAd.isLoaded());

        // Thirty seconds after the first show a new ad has loaded, but no dialog shows yet.
        pass(activity, 30);
        activity.setLoading(true);
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(activity.interstitialAd.isLoaded());
        // Two hundred more seconds make 230 since the show, still under 240.
        pass(activity, 200);
        activity.setLoading(true);
        assertFalse(activity.loadingDialog.isShowing());
        // Ten more reach 240, so this call shows the dialog and the second interstitial follows.
        pass(activity, 10);
        activity.setLoading(true);
        assertTrue(activity.loadingDialog.isShowing());
        waitForMessages();
        assertEquals(2, activity.interstitialShownCount);
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void pauseDropsThePendingShowAndResumeClosesTheDialog() throws Exception {
        GameHost host = GameHost.start();
        MainActivity activity = host.activity;
        pass(activity, 20);
        activity.setLoading(true);
        assertTrue(activity.loadingDialog.isShowing());
        // Pausing while the show is pending leaves the dialog up and shows nothing; resume then
        // closes it.
        host.pause();
        waitForMessages();
        assertEquals(0, activity.interstitialShownCount);
        assertTrue(activity.loadingDialog.isShowing());
        host.resume();
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(0, activity.interstitialShownCount);
    }
}
