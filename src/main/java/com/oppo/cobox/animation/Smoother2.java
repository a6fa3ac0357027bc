package com.oppo.cobox.animation;

/**
 * Smoother for an x/y pair; both axes ease with the same factor and error.
 */
public class Smoother2 {
    private final Smoother mX;
    private final Smoother mY;

    public Smoother2(float factor, float error) {
        mX = new Smoother(factor, error);
        mY = new Smoother(factor, error);
    }

    public boolean smooth() {
        boolean moving = mX.smooth();
        moving |= mY.smooth();
        return moving;
    }

    public void forceFinish() {
        mX.forceFinish();
        mY.forceFinish();
    }

    public void setBypassed(boolean bypassed) {
        mX.setBypassed(bypassed);
        mY.setBypassed(bypassed);
    }

    public void setDestinationValue(float x, float y) {
        mX.setDestinationValue(x);
        mY.setDestinationValue(y);
    }

    public float getCurrentValueX() {
        return mX.getCurrentValue();
    }

    public float getCurrentValueY() {
        return mY.getCurrentValue();
    }
}
