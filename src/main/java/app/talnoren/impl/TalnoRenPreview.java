/*
 * Capture implementation for TalnorenService built on ImplCapture. It always reports a maximum
 * layer of 2, and its capture-size check does nothing.
 */
package app.talnoren.impl;

import com.coloros.screenshot.common.impl.ImplCapture;

import service.TalnorenService;

/**
 * TalnoRen 的 ImplCapture 实现
 */
public class TalnoRenPreview extends ImplCapture<TalnorenService> {

    public TalnoRenPreview(TalnorenService component) {
        super(component);
    }

    @Override
    protected int computeMaxLayer(boolean isGlobal) {
        // The same value is returned whether or not isGlobal is set.
        return 2;
    }

    @Override
    protected void checkCaptureSize(int progress, int inSampleSize, int left, int right, int top) {

    }

}
