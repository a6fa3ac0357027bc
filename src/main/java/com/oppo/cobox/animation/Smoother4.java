package com.oppo.cobox.animation;

/**
 * Smoother for a rectangle; the four edges ease with the same factor and error.
 */
public class Smoother4 {
    private final Smoother mLeft;
    private final Smoother mTop;
    private final Smoother mRight;
    private final Smoother mBottom;

    public Smoother4(float factor, float error) {
        mLeft = new Smoother(factor, error);
        mTop = new Smoother(factor, error);
        mRight = new Smoother(factor, error);
        mBottom = new Smoother(factor, error);
    }

    public boolean smooth() {
        boolean moving = mLeft.smooth();
        moving |= mTop.smooth();
        moving |= mRight.smooth();
        moving |= mBottom.smooth();
        return moving;
    }

    public void forceFinish() {
        mLeft.forceFinish();
        mTop.forceFinish();
        mRight.forceFinish();
        mBottom.forceFinish();
    }

    public void setDestinationValue(float left, float top, float right, float bottom) {
        mLeft.setDestinationValue(left);
        mTop.setDestinationValue(top);
        mRight.setDestinationValue(right);
        mBottom.setDestinationValue(bottom);
    }

    public float getCurrentLeft() {
        return mLeft.getCurrentValue();
    }

    public float getCurrentTop() {
        return mTop.getCurrentValue();
    }

    public float getCurrentRight() {
        return mRight.getCurrentValue();
    }

    public float getCurrentBottom() {
        return mBottom.getCurrentValue();
    }
}
