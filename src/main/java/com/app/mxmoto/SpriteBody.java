/*
 * Pairs a Box2D body, built from a named shape in a BodyLoader, with an optional atlas sprite
 * whose origin matches that shape. The constructor creates the body and keeps its BodyDef and
 * FixtureDef, so rebuildBody can destroy and recreate the body at a new position with the same
 * settings. createSprite must run before resizeSprite or refreshSprite has any effect.
 */
package com.app.mxmoto;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.branora.physics.BodyLoader;

public final class SpriteBody {

    private BodyDef bodyDef;
    private FixtureDef fixtureDef;
    private float ratio;
    private Body body;
    private String bodyName;
    /**
     * Becomes true only in createSprite or refreshSprite, and resizeSprite does nothing until
     * then.
     */
    private boolean spriteReady = false;
    private Vector2 origin;
    private String textureName;
    private Sprite sprite;
    private int id;

    /**
     * ratio scales the loaded shape's fixtures, while size scales the origin. groupIndex sets the
     * Box2D collision group, in which bodies sharing a negative value never collide with each
     * other.
     */
    public SpriteBody(int id, float x, float y, BodyType bodyType,
            short groupIndex, float density, float friction, float restitution,
            World world, BodyLoader bodyEditorLoader, String bodyName, float ratio, float size) {
        this.id = id;
        this.ratio = ratio;

        this.bodyName = bodyName;

        bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.type = bodyType;

        fixtureDef = new FixtureDef();
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.filter.groupIndex = groupIndex;

        body = world.createBody(bodyDef);

        bodyEditorLoader.attachFixture(body, this.bodyName, fixtureDef, this.ratio);
        // cpy gives this object its own vector, so the origin is not shared with the object the
        // loader returned.
        origin = bodyEditorLoader.getOrigin(this.bodyName, size).cpy();
    }

    public Body rebuildBody(float x, float y,
            BodyLoader bodyEditorLoader, World world, float size) {
        // Box2D also destroys any joints attached to the old body, so callers must rebuild those
        // joints and switch to the returned Body.
        world.destroyBody(body);
        bodyDef.position.set(x, y);
        body = world.createBody(bodyDef);

        bodyEditorLoader.attachFixture(body, bodyName, fixtureDef, ratio);
        // The resize takes effect only once a sprite exists.
        resizeSprite(bodyEditorLoader, size);
        return body;
    }

    public void resizeSprite(BodyLoader bodyEditorLoader, float size) {
        if (spriteReady) {
            origin = bodyEditorLoader.getOrigin(bodyName, size).cpy();
            // Sets a square size, so a sprite created with different width and height becomes
            // square here.
            sprite.setSize(size, size);
            sprite.setOrigin(origin.x, origin.y);
        }
    }

    public Sprite createSprite(TextureAtlas textureAtlas, String textureName, float width, float height) {
        this.textureName = textureName;
        sprite = textureAtlas.createSprite(this.textureName);
        sprite.setSize(width, height);
        sprite.setOrigin(origin.x, origin.y);
        spriteReady = true;
        return sprite;
    }

    /**
     * Recreates the sprite from the given atlas while keeping its previous width, height and
     * origin; it returns null if createSprite was never called.
     */
    public Sprite refreshSprite(TextureAtlas textureAtlas) {
        if (sprite == null) {
            return null;
        }

        float width = sprite.getWidth();
        float height = sprite.getHeight();

        sprite = textureAtlas.createSprite(textureName);
        sprite.setSize(width, height);
        sprite.setOrigin(origin.x, origin.y);
        spriteReady = true;

        return sprite;
    }

    /**
     * Returns the stored vector itself, so any change the caller makes alters this object's
     * origin.
     */
    public Vector2 getOrigin() {
        return origin;
    }

    public Body getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public boolean isSpriteReady() {
        return spriteReady;
    }

    public Sprite getSprite() {
        return sprite;
    }

}
