/*
 * Plays stages from the menu by simulated touch, tilt and keys, and checks the stage's private
 * state through get(), which reads a field by reflection. enter() taps RACE, a terrain card and a
 * stage tile, then waits up to 120 frames for the GameScreen; drive() holds the throttle until a
 * completion banner shows. Touches at x 780 give throttle, and touches at x 20 brake or lean, with
 * y 20 and y 460 leaning opposite ways. frame() is the bike frame's physics body.
 */
package com.app.mxmoto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.app.mxmoto.LevelConfig;
import com.app.mxmoto.SpriteBody;
import com.app.mxmoto.collision.PhysicsWorld;
import com.badlogic.gdx.physics.box2d.Body;
import com.branora.core.GameSettings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 6-10: a stage played from the start by touch, tilt and keys. */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
    /**
     * Label of the first terrain card; the second card differs only in its motor speed line.
     */
    static final String TERRAIN_1 = "MOUNTAIN\nMotor Speed: Normal\n";

    static GameScreen enter(GameHost host, String terrain, String stage) {
        host.tapText("RACE");
        host.tapText(terrain);
        host.tapText(stage);
        assertTrue(host.framesUntil(120, () -> host.screen() instanceof GameScreen));
        return (GameScreen) host.screen();
    }

    static boolean completed(GameHost host) {
        // Either banner ends a stage; the last stage of a terrain shows TERRAIN COMPLETED instead.
        return host.find("STAGE COMPLETED") != null || host.find("TERRAIN COMPLETED") != null;
    }

    /** Holds the throttle, the right fifth of the screen, until the stage is completed. */
    static void drive(GameHost host) {
        host.hold(780, 240);
        // 900 frames is 15 seconds at 60 frames a second; the assert fails the test if the finish
        // is not reached.
        assertTrue(host.framesUntil(900, () -> completed(host)));
        host.release(780, 240);
    }

    static Object get(Object o, String name) {
        try {
            // Passing a Class reads a static field of that class; otherwise it reads an instance
            // field declared on the object's own class, not an inherited one.
            Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static Body frame() {
        return PhysicsWorld.getInstance().getFrameBody();
    }

    @Test
    public void heldThrottleStartsTheClockAndDrivesToTheFinish() {
        GameHost host = GameHost.start();
        GameScreen game = enter(host, TERRAIN_1, "1");
        host.frames(30);
        // this stage's map has no finishpoint layer: the line stands 200 px short of its end
        assertFalse(completed(host));
        // The clock stays at 0 until the first throttle touch.
        assertEquals(0f, (Float) get(game, "elapsed"), 0f);
        assertFalse((Boolean) get(game, "controlsHidden"));
        // the rear wheel's 60 px image is drawn centred on its body, 100 px to a world unit
        SpriteBody wheel = PhysicsWorld.getInstance().getSprites().get(0);
        // For example, a body at x 4.0 puts the sprite at 400 - 30 = 370.
        assertEquals(wheel.getBody().getPosition().x * 100 - 30, wheel.getSprite().getX(), 0.5f);
        host.hold(780, 240);
        assertTrue((Boolean) get(game, "started"));
        assertTrue((Boolean) get(game, "controlsHidden"));
        assertTrue(host.framesUntil(600, () -> completed(host)));
        assertEquals(0, game.crashCount);
        assertTrue(frame().getPosition().x >= (Float) get(game, "finishX"));
    }

    @Test
    public void leftFifthLeansAndBrakesAndTiltLeans() {
        GameHost host = GameHost.start();
        enter(host, TERRAIN_1, "1");
        host.hold(780, 240);
        host.frames(40);
        host.release(780, 240);
        float speed = frame().getLinearVelocity().x;
        // Holding the left edge at middle height brakes: after one second the speed is below a
        // third of what it was.
        host.hold(20, 240);
        host.frames(60);
        assertTrue(frame().getLinearVelocity().x < speed / 3);
        host.release(20, 240);
        host.frames(60);
        float level = frame().getAngle();
        // A top-left touch lowers the angle and a bottom-left touch raises it, each by more than
        // 0.1 rad in 20 frames, with 60 free frames in between.
        host.hold(20, 20);
        host.frames(20);
        assertTrue(frame().getAngle() < level - 0.1f);
        host.release(20, 20);
        host.frames(60);
        host.hold(20, 460);
        host.frames(20);
        assertTrue(frame().getAngle() > level + 0.1f);
        host.release(20, 460);
        host.frames(60);

        level = frame().getAngle();
        // With sensitivity 1, a tilt of y 3 leans the bike the same way as a top-left touch.
        GameSettings.getInstance().setAccelerometerSensitivity(1f);
        host.tilt(0f, 3f, 9f);
        host.frames(20);
        assertTrue(frame().getAngle() < level - 0.1f);
    }

    /** Mean rear wheel spin while the throttle is held from the second to the third second. */
    static float wheelSpin(String terrain) throws Exception {
        GameHost host = GameHost.start();
        host.tapText("RACE");
        if (!terrain.equals(TERRAIN_1)) {
            // A 550 px drag to the left scrolls the cards so that the second one can be tapped.
            host.drag(750, 240, 200, 240);
        }
        host.tapText(terrain);
        host.tapText("1");
        assertTrue(host.framesUntil(120, () -> host.screen() instanceof GameScreen));
        host.hold(780, 240);
        host.frames(40);
        float spin = 0;
        for (int i = 0; i < 120; i++) {
            host.frames(1);
            // Each of the 120 samples is divided by 120, so the sum is their mean.
            spin -= PhysicsWorld.getInstance().getSprites().get(0).getBody().getAngularVelocity() / 120;
        }
        return spin;
    }

    @Test
    public void oddTerrainMotorIsFaster() throws Exception {
        float normal = wheelSpin(TERRAIN_1);
        float fast = wheelSpin("MOUNTAIN\nMotor Speed: +12.5%\n");
        // The bounds 1.05 and 1.2 bracket 1.125, the 12.5% shown on the card.
        assertTrue(fast / normal > 1.05f && fast / normal < 1.2f);
    }

    @Test
    public void headFirstCrashCountsAndTheBikeRespawnsAtTheStart() {
        GameHost host = GameHost.start();
        GameScreen game = enter(host, TERRAIN_1, "1");
        float startX = frame().getPosition().x;
        host.hold(780, 240);
        host.frames(30);
        host.release(780, 240);
        // Holding top-left after gaining speed tips the bike until the rider is launched, within
        // 300 frames.
        host.hold(20, 20);
        assertTrue(host.framesUntil(300, () -> GameScreen.launched));
        host.release(20, 20);
        host.frames(1);
        assertEquals(1, game.crashCount);
        // Respawn takes at most seven seconds plus 10 frames and returns the frame to its start x.
        assertTrue(host.framesUntil(7 * 60 + 10, () -> !GameScreen.launched));
        assertEquals(startX, frame().getPosition().x, 0.1f);
        assertEquals(0.05f, (Float) get(game, "elapsed"), 1e-4f);
    }

    @Test
    public void finishSavesTheBestTimeAndNextRetryExitWork() {
        GameHost host = GameHost.start();
        GameScreen game = enter(host, TERRAIN_1, "1");
        drive(host);
        float time = (Float) get(game, "elapsed");
        // The first finish becomes stage 0's best time and marks stage 0 as unlocked.
        assertEquals(time, GameSettings.getInstance().getSceneScore(0), 0f);
        assertNotNull(host.find("Best Time:  " + MainMenu.formatTime(time)));
        assertTrue(GameSettings.getInstance().isSceneUnlocked(0));

        host.tapText("Next");
        assertEquals(1, LevelConfig.getCurrentLevel());
        assertNull(host.find("STAGE COMPLETED"));
        assertEquals("maps0/sceneMap01", LevelConfig.scenePath);
        drive(host);
        assertTrue(GameSettings.getInstance().isSceneUnlocked(1));

        // Retry keeps the level, resets the clock and puts the frame back near the start.
        host.tapText("Retry");
        assertEquals(1, LevelConfig.getCurrentLevel());
        assertEquals(0f, (Float) get(game, "elapsed"), 0f);
        assertTrue(frame().getPosition().x < 3f);
        drive(host);
        host.tapText("Exit");
        host.frames(2);
        assertTrue(host.screen() instanceof MainMenu);
    }

    @Test
    public void slowerRunKeepsTheStoredBestTime() {
        GameHost.start();
        // A stored 1.5 s is faster than any drive, so the run's own time is shown while the best
        // stays 1.5, and the tile shows the time 00:01:50 under its number.
        GameSettings.getInstance().updateSceneScore(0, 1.5f);
        GameHost host = GameHost.start();
        GameScreen game = enter(host, TERRAIN_1, "1\n00:01:50");
        drive(host);
        assertNotNull(host.find("Your Time:  " + get(game, "elapsedText")));
        assertNotNull(host.find("Best Time:  00:01:50"));
        assertEquals(1.5f, GameSettings.getInstance().getSceneScore(0), 0f);
    }

    @Test
    public void lastStageShowsTheTerrainTotalAndSubmitsIt() {
        GameHost host = GameHost.start();
        enter(host, TERRAIN_1, "1");
        // Four finishes with Next after each reach stage 5, the last of the range 0-5.
        for (int stage = 0; stage < 4; stage++) {
            drive(host);
            host.tapText("Next");
        }
        drive(host);
        // The terrain total is the sum of the five stage times just saved.
        float total = GameSettings.getInstance().getRangeScoreSum(0, 5);
        assertTrue(total > 0);
        assertNotNull(host.find("TERRAIN COMPLETED"));
        assertNotNull(host.find("Total Time:  " + MainMenu.formatTime(total)));
        host.tapText("Submit");
        host.frames(1);
        // Submit is checked through the log line it writes under the tested tag.
        assertTrue(ShadowLog.getLogsForTag("Scoreloop").stream()
                .anyMatch(log -> log.msg.equals("submitting score")));

        host.tapText("Retry");
        // Retry on the last stage stays at level 4 and clears the terrain banner.
        assertEquals(4, LevelConfig.getCurrentLevel());
        assertNull(host.find("TERRAIN COMPLETED"));
        drive(host);
        host.tapText("Exit");
        host.frames(2);
        assertTrue(host.screen() instanceof MainMenu);
    }

    @Test
    public void pauseMenuContinuesRestartsAndLeaves() throws Exception {
        GameHost host = GameHost.start();
        GameScreen game = enter(host, TERRAIN_1, "1");
        host.key(KeyEvent.KEYCODE_MENU);
        host.frames(1);
        assertTrue((Boolean) get(game, "paused"));
        host.tapText("CONTINUE");
        assertFalse((Boolean) get(game, "paused"));

        host.hold(780, 240);
        host.frames(60);
        host.release(780, 240);
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertTrue((Boolean) get(game, "paused"));
        host.tapText("RESTART");
        assertFalse((Boolean) get(game, "paused"));
        assertTrue(frame().getPosition().x < 3f);

        host.hold(780, 240);
        host.frames(30);
        // Pausing the host mid-run enters the paused state, and resuming leaves the stage paused
        // until a menu button is tapped.
        host.pause();
        assertTrue((Boolean) get(game, "paused"));
        host.resume();
        assertTrue((Boolean) get(game, "paused"));
        host.release(780, 240);
        host.tapText("BACK TO MENU");
        host.frames(2);
        assertTrue(host.screen() instanceof MainMenu);

        MainMenu menu = (MainMenu) host.screen();
        // On the main menu, pause and resume stop and restart the menu music.
        host.pause();
        assertFalse(menu.menuMusic.isPlaying());
        host.resume();
        assertTrue(menu.menuMusic.isPlaying());
    }
}
