/*
 * Puts a running stage into a crash by handing GameScreen.attachBike a bare test body, then counts
 * frames until GameScreen.launched clears to time the respawn rules. running() enters stage 1 of
 * the first terrain and gives ten throttle frames so the stage has started. moveBike shifts every
 * sprite body of the bike and rider, which is how the tests push them below the map.
 */
package com.app.mxmoto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.mxmoto.collision.PhysicsWorld;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash and respawn rules of a running stage; ContactHandler's call starts a crash here. */
@RunWith(RobolectricTestRunner.class)
public class CrashRulesTest {

    static GameScreen running(GameHost host) {
        GameScreen game = StageTest.enter(host, StageTest.TERRAIN_1, "1");
        host.hold(780, 240);
        host.frames(10);
        host.release(780, 240);
        return game;
    }

    /**
     * Bodies sit at (0, 50) with no fixture; a static one with zero velocity stays still, while a
     * kinematic one keeps moving at vx and never lands.
     */
    static Body body(BodyType type, float vx) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(0, 50);
        Body body = PhysicsWorld.getInstance().getWorld().createBody(def);
        body.setLinearVelocity(vx, 0);
        return body;
    }

    /** Moves every part of the bike and rider by (dx, dy). */
    static void moveBike(float dx, float dy) {
        for (com.app.mxmoto.SpriteBody part : PhysicsWorld.getInstance().getSprites()) {
            Body b = part.getBody();
            b.setTransform(b.getPosition().x + dx, b.getPosition().y + dy, b.getAngle());
        }
    }

    /** Frames until the rider is back on the bike, at most max. */
    static int respawnFrames(GameHost host, int max) {
        int frames = 0;
        // Returns max when the rider never comes back, so a failed respawn shows up as a count of
        // max instead of a hang.
        while (GameScreen.launched && frames < max) {
            host.frames(1);
            frames++;
        }
        return frames;
    }

    @Test
    public void aCrashEndsAfterFiveStillSecondsSevenAirborneOrTwoBelowZero() {
        GameHost host = GameHost.start();
        GameScreen game = running(host);
        GameScreen.attachBike(body(BodyType.StaticBody, 0));
        // The expected counts are 300, 420 and 120 frames at 60 frames a second, each within 3
        // frames.
        assertEquals(5 * 60, respawnFrames(host, 600), 3);
        assertEquals(1, game.crashCount);

        GameScreen.attachBike(body(BodyType.KinematicBody, 0.1f));
        assertEquals(7 * 60, respawnFrames(host, 600), 3);

        GameScreen.attachBike(body(BodyType.KinematicBody, 0.1f));
        host.frames(1);
        // Shifting the parts 500 right and 3 down takes them below zero, which ends the crash
        // after two seconds instead of seven.
        moveBike(500, -3);
        assertEquals(2 * 60, respawnFrames(host, 600), 3);
        assertEquals(3, game.crashCount);
    }

    @Test
    public void fallingBelowTheMapCountsACrashButNotAfterTheFinish() {
        GameHost host = GameHost.start();
        GameScreen game = running(host);
        moveBike(0, -8);
        host.frames(1);
        assertEquals(1, game.crashCount);
        assertTrue(StageTest.frame().getPosition().y > 0);

        StageTest.drive(host);
        GameScreen.attachBike(StageTest.frame());
        host.frames(2);
        assertEquals(1, game.crashCount);
        // After the finish banner, falling below the map neither adds a crash nor brings the frame
        // back up.
        moveBike(0, -8);
        host.frames(2);
        assertEquals(1, game.crashCount);
        assertFalse(StageTest.frame().getPosition().y > 0);
    }
}
