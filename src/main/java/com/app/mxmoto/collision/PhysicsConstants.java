/*
 * Holds angle values in radians as public static floats that are not final, so any code can
 * reassign them at runtime; some are literals and others are derived from PI when the class
 * initializes.
 */
package com.app.mxmoto.collision;

import com.badlogic.gdx.math.MathUtils;

/**
 * Tunable angle constants, in radians.
 */
public final class PhysicsConstants {

    // General mathematical constants
    public static float PI = MathUtils.PI;

    public static float ANGLE_STEP = 0.06283186f;

    /**
     * A literal rather than a value computed from PI, so changing PI leaves it unchanged.
     */
    public static float QUARTER_PI = 0.7856574f;
    public static float ZERO_A = 0.0f;
    public static float NEG_SMALL_ANGLE = -0.019903718f;
    public static float ZERO_B = 0.0f;

    public static float ANGLE_UPPER = 1.0582314f;
    public static float ANGLE_HIGH = 1.2576128f;
    /**
     * Computed once from PI at class initialization, which works because PI is declared above;
     * reassigning PI later does not update this or the other PI-derived values.
     */
    public static float NEG_THIRD_PI = -PI / 3.0f;                       // -pi/3
    public static float HALF_PI = PI / 2.0f;                             // pi/2
    public static float ZERO_C = 0.0f;
    public static float ANGLE_MID_A = 0.3876767f;
    public static float ANGLE_NEG_MID = -0.7840362f;
    public static float NEG_HALF_PI = -PI / 2.0f;                        // -pi/2

    public static float SEVENTH_PI = PI / 7.0f;      // pi/7
    public static float ZERO_D = 0.0f;
    public static float SIXTH_PI = PI / 6.0f;        // pi/6
    public static float FIFTEENTH_PI = PI / 15.0f;   // pi/15
    public static float NEG_FIFTH_PI = -PI / 5.0f;   // -pi/5
    public static float FIFTH_PI = PI / 5.0f;        // pi/5
    public static float ZERO_E = 0.0f;

    public static float ANGLE_NEAR_ONE = 0.9785209f;
    public static float ANGLE_NEG_LOW = -1.0197065f;
}
