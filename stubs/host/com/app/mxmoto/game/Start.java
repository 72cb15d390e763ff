// The program's start under Robolectric, the Android host here: see README, "Start".
package com.app.mxmoto.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity, runs the game for -Dframes frames (default 120, two seconds) and prints
 * which screen and page shows. Surefire's default names skip it; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        GameHost host = GameHost.start();
        host.frames(Integer.getInteger("frames", 120));
        System.out.println("Showing: " + host.describe());
    }
}
