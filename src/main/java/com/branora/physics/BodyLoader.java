package com.branora.physics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.branora.core.BodyData;
import com.branora.core.Outline;
import com.branora.core.ShapeRegistry;

/**
 * Reads a shape file and builds its shapes' fixtures. The file is a JSON object with one entry per
 * shape name: "origin" is [x, y] and "polygons" is a list of convex polygons, each a flat list of
 * at most eight counter-clockwise x, y pairs. Coordinates are fractions of the shape's square
 * image, y up, so one scale value sizes a whole shape.
 */
public final class BodyLoader {
	private final ShapeRegistry registry = new ShapeRegistry();
	private final Vector2 origin = new Vector2();

	public BodyLoader(FileHandle file) {
		for (JsonValue entry = new JsonReader().parse(file).child(); entry != null; entry = entry.next()) {
			BodyData data = new BodyData();
			data.name = entry.name();
			data.origin.set(entry.get("origin").getFloat(0), entry.get("origin").getFloat(1));
			for (JsonValue polygon = entry.get("polygons").child(); polygon != null; polygon = polygon.next()) {
				Outline outline = new Outline();
				for (int i = 0; i + 1 < polygon.size(); i += 2) {
					outline.points.add(new Vector2(polygon.getFloat(i), polygon.getFloat(i + 1)));
				}
				data.outlines.add(outline);
			}
			registry.shapes.put(data.name, data);
		}
	}

	/**
	 * Adds one fixture per polygon of the named shape to body. The shape is scale units wide and
	 * its origin sits at the body's position.
	 */
	public void attachFixture(Body body, String name, FixtureDef fixtureDef, float scale) {
		BodyData data = registry.shapes.get(name);
		PolygonShape shape = new PolygonShape();
		for (Outline outline : data.outlines) {
			Vector2[] vertices = new Vector2[outline.points.size()];
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = outline.points.get(i).cpy().sub(data.origin).scl(scale);
			}
			shape.set(vertices);
			fixtureDef.shape = shape;
			body.createFixture(fixtureDef);
		}
		shape.dispose();
	}

	/** The named shape's origin for an image scale units wide; the vector is reused by the next call. */
	public Vector2 getOrigin(String name, float scale) {
		return origin.set(registry.shapes.get(name).origin).scl(scale);
	}
}
