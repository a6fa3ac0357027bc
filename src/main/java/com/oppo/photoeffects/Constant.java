/*
 * Gathers numeric constants shared by the effects code: a float comparison tolerance, scaling
 * factors, alpha limits, inches per meter, small array indices and common float literals.
 */
package com.oppo.photoeffects;

public class Constant {

    public static final double FLOAT_PRECISION_ERROR = 0.00001;

    // Float values
    public static final float TUNING = 0.84f;
    public static final float PPI_REFERENCE = 160.0f;
    public static final float FRICTION = 0.84f;

    // Alpha constants
    public static final float MIN_ALPHA_FLOAT = 0.0F;
    /**
     * The top of the 0 to 255 alpha channel range; the next constant is the same limit expressed
     * as a 0 to 1 fraction.
     */
    public static final float MAX_ALPHA_FLOAT = 255.0F;
    public static final float MAX_ALPHA_PERCENT = 1.0F;

    // Ruler values
    public static final float INCH_ONE_METER = 39.37F;

    // Common values
    public final static int INDEX_0 = 0;
    public final static int INDEX_1 = 1;
    public final static int INDEX_2 = 2;
    public final static int INDEX_3 = 3;
    public static final float FLOUT_ZERO = 0.0F;
    public static final float ONE_HALF_FLOAT = 0.5F;
    public static final float ZERO_POINT_ONE = 0.1F;
    public static final float MS_PER_SECOND = 1000.0f;
}
