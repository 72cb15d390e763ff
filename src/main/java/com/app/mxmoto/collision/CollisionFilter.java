/*
 * Replaces Box2D's default contact filter with the same group and category/mask rule, plus a
 * refusal of group -1 versus -2 pairs after launch.
 */
package com.app.mxmoto.collision;

import com.app.mxmoto.game.GameScreen;
import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

public final class CollisionFilter implements ContactFilter {

    @Override
    public boolean shouldCollide(Fixture a, Fixture b) {
        Filter fa = a.getFilterData();
        Filter fb = b.getFilterData();
        // Once launched, fixtures of groups -1 and -2 no longer collide with each other
        if (GameScreen.isLaunched()) {
            if (fa.groupIndex == -1 && fb.groupIndex == -2) return false;
            if (fb.groupIndex == -1 && fa.groupIndex == -2) return false;
        }
        // A shared nonzero group overrides the bits: two group 1 fixtures always collide, two
        // group -1 fixtures never do.
        if (fa.groupIndex == fb.groupIndex && fa.groupIndex != 0) return fa.groupIndex > 0;
        // Otherwise each fixture's mask must accept the other's category.
        return (fa.maskBits & fb.categoryBits) != 0 && (fa.categoryBits & fb.maskBits) != 0;
    }
}
