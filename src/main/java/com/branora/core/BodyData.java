package com.branora.core;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape definition of a body: origin, outlines and poses.
 */
public final class BodyData {

	/** Name of this body data */
	public String name;
	/** Type identifier */
	public String type;

	/** Origin point for the shape */
	public final Vector2 origin;
	/** List of outlines defining the shape */
	public final List<Outline> outlines;
	/** List of poses */
	public final List<BodyPose> poses;

	/**
	 * Creates a new body data instance.
	 */
	public BodyData() {
		// The origin and both lists are final and start empty, so callers fill them in place. name
		// and type stay null until assigned.
		origin = new Vector2();
		outlines = new ArrayList<Outline>();
		poses = new ArrayList<BodyPose>();
	}
}
