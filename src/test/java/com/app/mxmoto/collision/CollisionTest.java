/*
 * Builds small boxes in the shared PhysicsWorld and checks how CollisionFilter and the world's
 * contact handling treat three groupIndex values, used here as 1 for ground, -1 for rider and -2
 * for bike. Before GameScreen.launched is set, rider and bike collide, and after it is set they
 * pass through each other. A rider box landing on ground sets launched and is stored in
 * GameScreen's static bikeBody, which crashed() reads by reflection.
 */
package com.app.mxmoto.collision;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.app.mxmoto.game.GameHost;
import com.app.mxmoto.game.GameScreen;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collision groups on the stage's world: who collides, and which contact is a crash. */
@RunWith(RobolectricTestRunner.class)
public class CollisionTest {

    /**
     * Each call adds a new body with a 1 by 1 box fixture; the shape is disposed right after
     * createFixture, which copies it, so its native memory is freed.
     */
    static Fixture box(World world, BodyType type, float x, float y, int group) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(x, y);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = 1;
        fixture.filter.groupIndex = (short) group;
        Fixture f = world.createBody(def).createFixture(fixture);
        shape.dispose();
        return f;
    }

    static Body crashed() throws ReflectiveOperationException {
        Field f = GameScreen.class.getDeclaredField("bikeBody");
        f.setAccessible(true);
        // get(null) works only because bikeBody is static.
        return (Body) f.get(null);
    }

    static void steps(int n) {
        for (int i = 0; i < n; i++) {
            // Thirty steps advance the world half a second at the fixed 1/60 s step.
            PhysicsWorld.getInstance().step(1 / 60f);
        }
    }

    @Test
    public void groupsDecideAndLaunchSeparatesRiderFromBike() {
        GameHost.start();
        World world = PhysicsWorld.getInstance().getWorld();
        CollisionFilter filter = new CollisionFilter();
        Fixture ground = box(world, BodyType.StaticBody, 0, 0, 1);
        Fixture rider = box(world, BodyType.DynamicBody, 0, 5, -1);
        Fixture bike = box(world, BodyType.DynamicBody, 0, 5, -2);
        Fixture bike2 = box(world, BodyType.DynamicBody, 0, 5, -2);
        // Equal positive groups always collide and equal negative groups never do; rider (-1) and
        // bike (-2) differ, so the filter itself decides, and before launch it lets them collide.
        assertTrue(filter.shouldCollide(ground, box(world, BodyType.StaticBody, 0, 0, 1)));
        assertFalse(filter.shouldCollide(bike, bike2));
        assertTrue(filter.shouldCollide(rider, bike));
        assertTrue(filter.shouldCollide(rider, ground));
        // launched is a static flag, so setting it here changes the answer for rider against bike
        // but not for rider against ground.
        GameScreen.launched = true;
        assertFalse(filter.shouldCollide(bike, rider));
        assertTrue(filter.shouldCollide(rider, ground));
    }

    @Test
    public void onlyARiderFixtureTouchingTheGroundBeforeLaunchIsACrash() throws Exception {
        GameHost.start();
        World world = PhysicsWorld.getInstance().getWorld();
        for (int x = 0; x < 9; x += 3) {
            box(world, BodyType.StaticBody, x, 0, 1);
        }
        // A bike box falling 0.5 onto the ground must not count as a crash.
        box(world, BodyType.DynamicBody, 0, 1.5f, -2);
        steps(30);
        assertFalse(GameScreen.launched);

        Fixture rider = box(world, BodyType.DynamicBody, 3, 1.5f, -1);
        steps(30);
        assertTrue(GameScreen.launched);
        assertSame(rider.getBody(), crashed());
        // A second rider landing after the launch leaves the first rider's body as the stored
        // crash body.
        box(world, BodyType.DynamicBody, 6, 1.5f, -1);
        steps(30);
        assertSame(rider.getBody(), crashed());
    }
}
