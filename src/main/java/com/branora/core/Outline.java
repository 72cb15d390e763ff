package com.branora.core;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon outline made of points.
 */
public final class Outline {

	/** Points defining the outline */
	public final List<Vector2> points;
	/** Vertex array */
	Vector2[] vertices;

	/**
	 * Creates a new outline.
	 */
	public Outline() {
		// vertices stays null here; only points is created at construction.
		points = new ArrayList<Vector2>();
	}
}
