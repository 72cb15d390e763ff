package com.branora.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps shape names to their BodyData definitions.
 */
public final class ShapeRegistry {

	/** Map from shape name to shape definition */
	public final Map<String, BodyData> shapes;

	/**
	 * Creates an empty shape registry.
	 */
	public ShapeRegistry() {
		// HashMap keeps no order, and putting a name twice replaces the earlier definition.
		shapes = new HashMap<String, BodyData>();
	}
}
