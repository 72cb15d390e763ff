/*
 * Watches Box2D contacts and, only before launch, passes a body whose group -1 fixture starts
 * touching a group 1 fixture to GameScreen.attachBike; every other callback is left empty.
 */
package com.app.mxmoto.collision;

import com.app.mxmoto.game.GameScreen;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Manifold;

public final class ContactHandler implements ContactListener {

    @Override
    public void beginContact(Contact contact) {
        // Touches that begin after launch hand nothing over.
        if (!GameScreen.isLaunched()) {
            Filter fa = contact.getFixtureA().getFilterData();
            Filter fb = contact.getFixtureB().getFilterData();
            // A group -1 fixture touching a group 1 fixture hands its body over
            if (fa.groupIndex == -1 && fb.groupIndex == 1) {
                GameScreen.attachBike(contact.getFixtureA().getBody());
            } else if (fb.groupIndex == -1 && fa.groupIndex == 1) {
                GameScreen.attachBike(contact.getFixtureB().getBody());
            }
        }
    }

    /**
     * Nothing is undone when the fixtures separate.
     */
    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
