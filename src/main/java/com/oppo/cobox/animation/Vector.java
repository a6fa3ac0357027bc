package com.oppo.cobox.animation;

import android.graphics.Matrix;

/** Math Vector mode */
public class Vector {
    /** default forward algorithm */
    public static final int FORWARD_NONE        = 0x00;
    /** desired forward animation */
    public static final int FORWARD_TRANSLATE   = 0x01;
    /** desired forward rotate */
    public static final int FORWARD_ROTATE      = 0x02;
    /** desired forward scale */
    public static final int FORWARD_SCALE       = 0x04;

    /** desired forward rate */
    private static final float FORWARD_FACTOR   = .3f;

    /** scale max error */
    public static final float SCALE_ERROR       = .01f;
    /** translate max error */
    public static final float EQUAL_ERROR       = .01f;

    /** polygon count */
    private static final int POLYGON_COUNT      = 3;
    /** default x-axis lean forward */
    private static final float[] ORIGNAL_POLYGON = {
        0,  0,
        0,  1,
        1,  0,
    };

    /** current direction */
    private float[] mDirection      = new float[2];
    /** current position */
    private float[] mPosition       = new float[2];

    /** Direction and position foucs the rectangle center point,
     * to get the polygon we must use three point vectors*/
    private float[] mPolygon        = new float[POLYGON_COUNT * 2];

    /** current animation algorithm */
    private int mAnimation          = 0;

    public Vector() {
        reset();
    }

    /** check if two polygon has the translate animator by position(FirstPoint)*/
    private static boolean diffTranslate(float[] oldPolygon, float[] newPolygon) {
        // The sign is irrelevant, because the result is only compared with zero; any nonzero move
        // of the first point counts as a translation.
        double oldDistance = (0 - Math.sqrt(Math.pow(newPolygon[0] - oldPolygon[0], 2) +
                Math.pow(newPolygon[1] - oldPolygon[1], 2)));
        return oldDistance != 0;
    }

    /** check if two polygon has rotate animation */
    private static boolean diffRotate(float[] oldPolygon, float[] newPolygon) {
        // Compares the exact angle of the first leg (point 0 to point 1), with no tolerance, so
        // tiny float drift still counts as a rotation.
        double oldSlope = Math.atan2((oldPolygon[3] - oldPolygon[1]),
                (oldPolygon[2] - oldPolygon[0]));
        double newSlope = Math.atan2((newPolygon[3] - newPolygon[1]),
                (newPolygon[2] - newPolygon[0]));

        return oldSlope != newSlope;
    }

    /** check if two polygon has scale animator */
    private static boolean diffScale(float[] oldPolygon, float[] newPolygon) {
        // Squared leg lengths are compared exactly; taking square roots is unnecessary for telling
        // whether they changed.
        double oldLeg1 = Math.pow(oldPolygon[2] - oldPolygon[0], 2) +
                Math.pow(oldPolygon[3] - oldPolygon[1], 2);
        double oldLeg2 = Math.pow(oldPolygon[4] - oldPolygon[0], 2) +
                Math.pow(oldPolygon[5] - oldPolygon[1], 2);

        double newLeg1 = Math.pow(newPolygon[2] - newPolygon[0], 2) +
                Math.pow(newPolygon[3] - newPolygon[1], 2);
        double newLeg2 = Math.pow(newPolygon[4] - newPolygon[0], 2) +
                Math.pow(newPolygon[5] - newPolygon[1], 2);

        return (Double.compare(oldLeg1, newLeg1) != 0 ||
                Double.compare(oldLeg2, newLeg2) != 0);
    }



    /** apply sticker Matrix */
    public final void apply(Matrix matrix) {
        // Direction is mapped as a vector, so translation is ignored; position and polygon are
        // mapped as points.
        matrix.mapVectors(mDirection);
        matrix.mapPoints(mPosition);
        matrix.mapPoints(mPolygon);
    }

    /**
     * Converting the two vectors to affine matrix, this
     * conversion may modify the matrix
     *
     * @param matrix  the matrix which will modify
     *
     * @return  true if sucessfully
     */
    public final boolean affine(Matrix matrix) {
        // Maps the unit triangle (0,0),(0,1),(1,0) onto the current polygon; three point pairs fix
        // a full affine transform.
        return matrix.setPolyToPoly(ORIGNAL_POLYGON, 0, mPolygon, 0, POLYGON_COUNT);
    }

    /** get animation algorithm */
    public int getAnimation() {
        return mAnimation;
    }

    /** get degree,a circle is 360 */
    public final float getDegree() {
        // Subtracts 90 degrees so the default direction (0,1) gives 0 degrees.
        return (float)Math.toDegrees(Math.atan2(mDirection[1], mDirection[0])
                - Math.PI / 2);
    }

    /** get the current length */
    public final float getLength() {
        return (float) (Math.sqrt(mDirection[0] * mDirection[0] +
                mDirection[1] * mDirection[1]));
    }

    /** get the current angle */
    public final float getRotate() {
        return (float) (Math.atan2(mDirection[1], mDirection[0])
                - Math.PI / 2);
    }

    /** get the current scale factor */
    public final float getScale() {
        // The scale factor is the length of the direction vector, which starts at unit length.
        return getLength();
    }

    /** get the current rotate Point.x */
    public final float getTranslateX() {
        return mPosition[0];
    }

    /** get the current rotate Point.y */
    public final float getTranslateY() {
        return mPosition[1];
    }

    /** get the current horizontal X value */
    public final float getX() {
        return mPosition[0];
    }

    /** get the current Vertical Y value */
    public final float getY() {
        return mPosition[1];
    }

    /**
     * Return {@code true} if the polygon is valid, which means none
     * of its coordinates is infinite or NaN
     */
    public boolean isPolygonValid() {
        boolean infinite = false;
        for(int idx = 0; idx < POLYGON_COUNT * 2; idx++) {
            // Keeps scanning after the first bad value; the result is the same either way.
            infinite |= (Float.isInfinite(mPolygon[idx]) || Float.isNaN(mPolygon[idx]));
        }

        return !infinite;
    }

    /** reset current stickVector */
    public void reset() {
        // direction of y-axisz
        mDirection[0] = 0;
        mDirection[1] = 1;
        // position of (0,0)
        mPosition[0] = 0;
        mPosition[1] = 0;
        // default/identity Matrix Polygon
        mPolygon[0] = 0;    mPolygon[1] = 0;
        // These coordinates match ORIGNAL_POLYGON, so affine() yields the identity matrix after
        // reset().
        mPolygon[2] = 0;    mPolygon[3] = 1;
        mPolygon[4] = 1;    mPolygon[5] = 0;
    }

    /** set the current position */
    public final void set(float x, float y) {
        mPosition[0] = x;
        mPosition[1] = y;
    }

    /** copy direction, position and polygon from the given vector */
    public final void set(Vector sticker) {
        mDirection[0] = sticker.mDirection[0];
        mDirection[1] = sticker.mDirection[1];
        mPosition[0] = sticker.mPosition[0];
        mPosition[1] = sticker.mPosition[1];
        mPolygon[0] = sticker.mPolygon[0];
        mPolygon[1] = sticker.mPolygon[1];
        mPolygon[2] = sticker.mPolygon[2];
        mPolygon[3] = sticker.mPolygon[3];
        mPolygon[4] = sticker.mPolygon[4];
        mPolygon[5] = sticker.mPolygon[5];
    }

    /** set the current horizontal X value */
    public final void setX(float x) {
        mPosition[0] = x;
    }

    /** set the current vertical Y value */
    public final void setY(float y) {
        mPosition[1] = y;
    }

    /** compare the vector */
    @Override
    public boolean equals(Object object) {
        // Only the polygon is compared, within EQUAL_ERROR per coordinate; direction and position
        // are ignored.
        if(object instanceof Vector) {
            float[] polygon = ((Vector) object).mPolygon;
            boolean isSame = true;

            for(int iPolygon = 0; iPolygon < 2 * POLYGON_COUNT; iPolygon++) {
                isSame &= Math.abs(mPolygon[iPolygon] - polygon[iPolygon]) < EQUAL_ERROR;
            }

            return isSame;
        }

        // Any other type falls back to identity comparison.
        return super.equals(object);
    }

    /**
     * forward current vector to target vector.
     * it will return false if the target is (null)
     *
     * @return  true if has forward
     */
    public final boolean forward(Vector sticker) {
        if(sticker == null) {
            return false;
        }

        // clear algorithm
        mAnimation = FORWARD_NONE;

        // Flags are computed from the polygon before this step moves it, so they describe the
        // remaining difference to the target.
        if(diffTranslate(mPolygon, sticker.mPolygon)) {
            mAnimation |= FORWARD_TRANSLATE;
        }

        if(diffScale(mPolygon, sticker.mPolygon)) {
            mAnimation |= FORWARD_SCALE;
        }

        if(diffRotate(mPolygon, sticker.mPolygon)) {
            mAnimation |= FORWARD_ROTATE;
        }

        boolean isSame = true;
        for(int iPolygon = 0; iPolygon < 2 * POLYGON_COUNT; iPolygon++) {
            float ori = mPolygon[iPolygon];
            float dis = sticker.mPolygon[iPolygon];

            // Each call closes 30% of the remaining gap: from 0 toward 10 it goes 3, 5.1, 6.57 and
            // so on.
            mPolygon[iPolygon] += (float)(dis - ori) * FORWARD_FACTOR;

            // A coordinate that did not move (for example, already at the target) does not block
            // completion.
            if(mPolygon[iPolygon] == ori) {
                isSame &= true;
            } else {
                isSame &= Math.abs(dis - mPolygon[iPolygon]) < EQUAL_ERROR;
            }
        }

        // Once every coordinate is within EQUAL_ERROR, snap to the exact target so later calls
        // report no difference.
        if(isSame) {
            for(int iPolygon = 0; iPolygon < 2 * POLYGON_COUNT; iPolygon++) {
                mPolygon[iPolygon] = sticker.mPolygon[iPolygon];
            }
        }

        // true while the polygon has not yet reached the target
        return !isSame;
    }

    /** hash code */
    @Override
    public int hashCode() {
        // The hash is identity-based while equals compares polygons, so two equal vectors can land
        // in different hash buckets.
        return super.hashCode();
    }

} // end class
