package com.app.mxmoto.collision;

import com.app.mxmoto.LevelConfig;
import com.app.mxmoto.SpriteBody;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.branora.core.AssetLoader;
import com.branora.core.GameSettings;
import com.branora.physics.BodyLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The Box2D world of a stage: static ground from the map, and the bike and its rider as
 * SpriteBody parts whose shapes come from data/motorbody and whose images come from the
 * data/motorpack atlas. Ground fixtures are group 1, the rider's group -1 (a rider part touching
 * the ground is a crash, see ContactHandler) and the bike's group -2; rider and bike never collide.
 */
public final class PhysicsWorld {
	private static final int REAR_WHEEL = 0, FRONT_WHEEL = 1, REAR_SHOCK = 2, FRONT_SHOCK = 3,
			CHAIN = 4, FRAME = 5, EXHAUST = 6, LEG = 7, THIGH = 8, BODY = 9, HEAD = 10, ARM = 11,
			FOREARM = 12;
	/**
	 * Each part's centre relative to the spawn point, and the side of its square image, in world
	 * units. Parts from LEG on are the rider's. The array order is the drawing order.
	 */
	private static final float[][] PARTS = {
			{-0.6f, -0.35f, 0.6f}, {0.62f, -0.35f, 0.6f}, {-0.375f, -0.225f, 0.6f},
			{0.51f, -0.075f, 0.6f}, {-0.4f, -0.3f, 0.5f}, {0f, 0f, 1.2f}, {-0.3f, 0.02f, 0.5f},
			{0.12f, 0.08f, 0.45f}, {0.015f, 0.28f, 0.45f}, {-0.075f, 0.5f, 0.6f},
			{0.03f, 0.86f, 0.3f}, {0.085f, 0.6f, 0.4f}, {0.275f, 0.5f, 0.4f}};
	private static final short GROUND_BITS = 0x0001, PART_BITS = 0x0002;
	/** Wheel speed in radians per second and torque of the rear motor; brake and lean torques. */
	private static final float MOTOR_SPEED = 30f, MOTOR_TORQUE = 6f, BRAKE_TORQUE = 1.5f,
			LEAN_TORQUE = 10f;

	private static PhysicsWorld instance = null;

	private final World world = new World(new Vector2(0, -8.0f), true);
	private final BodyLoader loader = new BodyLoader(Gdx.files.internal(LevelConfig.motorBodyPath));
	private final List<SpriteBody> sprites = new ArrayList<SpriteBody>();
	private final List<Body> grounds = new ArrayList<Body>();
	private WheelJoint rearWheelJoint;
	private WheelJoint frontWheelJoint;
	private float metersPerPixel = 0.01f;
	private float motorBoost = 1.0f;
	private int controlMode = 0;

	private PhysicsWorld() {
		world.setContactFilter(new CollisionFilter());
		world.setContactListener(new ContactHandler());
	}

	public static PhysicsWorld getInstance() {
		if (instance == null) {
			instance = new PhysicsWorld();
		}
		return instance;
	}

	public World getWorld() {
		return world;
	}

	/** metersPerPixel is world units per screen pixel; images are sized from it. */
	public void configure(float metersPerPixel, float cameraMargin) {
		this.metersPerPixel = metersPerPixel;
	}

	/** An enabled motor runs 12.5% faster. */
	public void setMotorEnabled(boolean enabled) {
		motorBoost = enabled ? 1.125f : 1.0f;
	}

	/** A static ground loop through vertices, given relative to (x, y). */
	public void addGround(float x, float y, Vector2[] vertices) {
		BodyDef def = new BodyDef();
		def.position.set(x, y);
		Body ground = world.createBody(def);
		ChainShape shape = new ChainShape();
		shape.createLoop(vertices);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.friction = 0.9f;
		fixtureDef.filter.groupIndex = 1;
		fixtureDef.filter.categoryBits = GROUND_BITS;
		ground.createFixture(fixtureDef);
		shape.dispose();
		grounds.add(ground);
	}

	/**
	 * Builds the bike and rider with the frame centred on (x, y): the first time from the atlas,
	 * later by rebuilding each part's body, which drops the old joints. Returns the frame.
	 */
	public Body spawnBike(boolean first, float x, float y) {
		String[] names = {LevelConfig.rearWheelImage, LevelConfig.frontWheelImage,
				LevelConfig.rearShockImage, LevelConfig.frontShockImage, LevelConfig.rearChainImage,
				LevelConfig.bikeFrameImage, LevelConfig.axleImage, LevelConfig.legImage,
				LevelConfig.thighImage, LevelConfig.bodyImage,
				LevelConfig.headImage, LevelConfig.armImage, LevelConfig.forearmImage};
		TextureAtlas atlas = AssetLoader.getInstance().get(LevelConfig.motorPackPath, TextureAtlas.class);
		for (int i = 0; i < PARTS.length; i++) {
			float side = PARTS[i][2];
			if (first) {
				boolean rider = i >= LEG;
				SpriteBody part = new SpriteBody(i, x + PARTS[i][0], y + PARTS[i][1],
						BodyType.DynamicBody, (short) (rider ? -1 : -2), rider ? 1.5f : 2.0f,
						i <= FRONT_WHEEL ? 1.2f : 0.6f, 0.1f, world, loader, names[i], side,
						side / metersPerPixel);
				part.createSprite(atlas, names[i], side / metersPerPixel, side / metersPerPixel);
				sprites.add(part);
			} else {
				sprites.get(i).rebuildBody(x + PARTS[i][0], y + PARTS[i][1], loader, world,
						side / metersPerPixel);
			}
			for (Fixture fixture : sprites.get(i).getBody().getFixtureList()) {
				Filter filter = fixture.getFilterData();
				filter.categoryBits = PART_BITS;
				filter.maskBits = GROUND_BITS;
				fixture.setFilterData(filter);
			}
		}
		join(x, y);
		controlMode = 0;
		return getFrameBody();
	}

	/** Joins the parts as spawned around (x, y): wheels on springs, the rider hinged within limits. */
	private void join(float x, float y) {
		Body frame = part(FRAME);
		Vector2 forkAxis = new Vector2(-0.22f, 0.55f).nor();
		rearWheelJoint = wheel(frame, part(REAR_WHEEL), new Vector2(0, 1));
		frontWheelJoint = wheel(frame, part(FRONT_WHEEL), forkAxis);
		slide(frame, part(REAR_SHOCK), new Vector2(0, 1));
		slide(frame, part(FRONT_SHOCK), forkAxis);
		hinge(part(REAR_SHOCK), part(REAR_WHEEL), part(REAR_WHEEL).getPosition(), 0, 0, false);
		hinge(part(FRONT_SHOCK), part(FRONT_WHEEL), part(FRONT_WHEEL).getPosition(), 0, 0, false);
		weld(part(REAR_SHOCK), part(CHAIN));
		weld(frame, part(EXHAUST));
		hinge(frame, part(THIGH), x - 0.15f, y + 0.28f, PhysicsConstants.NEG_SMALL_ANGLE,
				PhysicsConstants.ZERO_B, true);
		hinge(part(THIGH), part(LEG), x + 0.18f, y + 0.28f, PhysicsConstants.ANGLE_NEG_LOW,
				PhysicsConstants.ANGLE_NEAR_ONE, true);
		hinge(frame, part(LEG), x + 0.06f, y - 0.12f, 0, 0, false);
		hinge(part(THIGH), part(BODY), x - 0.15f, y + 0.28f, PhysicsConstants.ANGLE_NEG_MID,
				PhysicsConstants.ANGLE_MID_A, true);
		hinge(part(BODY), part(HEAD), x + 0.0f, y + 0.73f, PhysicsConstants.NEG_FIFTH_PI,
				PhysicsConstants.FIFTH_PI, true);
		hinge(part(BODY), part(ARM), x + 0.0f, y + 0.68f, PhysicsConstants.NEG_THIRD_PI,
				PhysicsConstants.ANGLE_UPPER, true);
		hinge(part(ARM), part(FOREARM), x + 0.17f, y + 0.52f, PhysicsConstants.NEG_HALF_PI,
				PhysicsConstants.HALF_PI, true);
		hinge(frame, part(FOREARM), x + 0.38f, y + 0.48f, 0, 0, false);
	}

	private Body part(int id) {
		return sprites.get(id).getBody();
	}

	private WheelJoint wheel(Body frame, Body wheel, Vector2 axis) {
		WheelJointDef def = new WheelJointDef();
		def.initialize(frame, wheel, wheel.getPosition(), axis);
		def.frequencyHz = 4.0f;
		def.dampingRatio = 0.7f;
		return (WheelJoint) world.createJoint(def);
	}

	private void slide(Body frame, Body shock, Vector2 axis) {
		PrismaticJointDef def = new PrismaticJointDef();
		def.initialize(frame, shock, shock.getPosition(), axis);
		world.createJoint(def);
	}

	/** Welds b to a at b's position. */
	private void weld(Body a, Body b) {
		WeldJointDef def = new WeldJointDef();
		def.initialize(a, b, b.getPosition());
		world.createJoint(def);
	}

	private void hinge(Body a, Body b, float x, float y, float lower, float upper, boolean limit) {
		hinge(a, b, new Vector2(x, y), lower, upper, limit);
	}

	private void hinge(Body a, Body b, Vector2 anchor, float lower, float upper, boolean limit) {
		RevoluteJointDef def = new RevoluteJointDef();
		def.initialize(a, b, anchor);
		def.enableLimit = limit;
		def.lowerAngle = lower;
		def.upperAngle = upper;
		world.createJoint(def);
	}

	public Body getFrameBody() {
		return part(FRAME);
	}

	public List<SpriteBody> getSprites() {
		return sprites;
	}

	/** Tilt leans the bike: the accelerometer's Y less the tilt centre, divided by the sensitivity. */
	public void applySettings(GameSettings settings) {
		float tilt = (Gdx.input.getAccelerometerY() - settings.getAccelerometerAdjust())
				/ settings.getAccelerometerSensitivity();
		getFrameBody().applyTorque(-tilt * LEAN_TORQUE, true);
	}

	/** 1 leans forward, 2 brakes, 3 leans back, for the next step only. */
	public int getControlMode() {
		return controlMode;
	}

	public void setControlMode(int controlMode) {
		this.controlMode = controlMode;
	}

	/** The rear wheel's motor drives forward; the front wheel rolls free. */
	public void accelerate(float delta) {
		rearWheelJoint.enableMotor(true);
		rearWheelJoint.setMaxMotorTorque(MOTOR_TORQUE);
		rearWheelJoint.setMotorSpeed(-MOTOR_SPEED * motorBoost);
		frontWheelJoint.enableMotor(false);
	}

	/** Both wheels' motors hold them still, as far as the brake torque allows. */
	public void applyBrake() {
		for (WheelJoint joint : new WheelJoint[] {rearWheelJoint, frontWheelJoint}) {
			joint.enableMotor(true);
			joint.setMaxMotorTorque(BRAKE_TORQUE);
			joint.setMotorSpeed(0);
		}
	}

	public void disableMotor() {
		rearWheelJoint.enableMotor(false);
		frontWheelJoint.enableMotor(false);
	}

	/** Applies the control mode, steps the world and clears the mode. */
	public void step(float delta) {
		if (controlMode == 1) {
			getFrameBody().applyTorque(-LEAN_TORQUE, true);
		} else if (controlMode == 2) {
			applyBrake();
		} else if (controlMode == 3) {
			getFrameBody().applyTorque(LEAN_TORQUE, true);
		}
		world.step(delta, 8, 3);
		controlMode = 0;
	}

	/** Resizes the part images for a new screen scale. */
	public void resizeWorld(float metersPerPixel, float cameraMargin) {
		this.metersPerPixel = metersPerPixel;
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).resizeSprite(loader, PARTS[i][2] / metersPerPixel);
		}
	}

	/** Removes the ground, keeping the bike for the next map. */
	public void reset() {
		for (Body ground : grounds) {
			world.destroyBody(ground);
		}
		grounds.clear();
	}

	public void dispose() {
		world.dispose();
		instance = null;
	}
}
