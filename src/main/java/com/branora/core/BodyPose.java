package com.branora.core;

import com.badlogic.gdx.math.Vector2;

/**
 * A position paired with a float value.
 */
public final class BodyPose {

	/** Position vector */
	public final Vector2 position;
	/** Angle value */
	public float angle;

	public BodyPose() {
		// The vector is final, so it is changed in place and never replaced.
		position = new Vector2();
	}
}
