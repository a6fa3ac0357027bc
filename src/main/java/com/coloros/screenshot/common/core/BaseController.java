/*
 * Base for controllers that hold a ScreenshotComponent context and a current state of type K, and
 * that implement Handler.Callback for subclasses. changeState is the only writer of mState here.
 * The cache helpers pass reference counting straight to the context.
 */
package com.coloros.screenshot.common.core;

import android.os.Handler;

import app.log.AppLog;
import app.log.Logger2;
import state.StateEventHandler;

public abstract class BaseController<T extends ScreenshotComponent, K extends StateEventHandler> implements Handler.Callback {

    protected static final String TAG = "[TalnoRen]" + AppLog.padTag(BaseController.class.getSimpleName());

    protected final T mContext;

    protected K mState;

    public BaseController(T context) {
        mContext = context;
    }

    /**
     * Refuses a change when the state is the same instance, when the context is quitting, or when
     * nextState.handleEvent rejects the old state. mState is written only after all three checks
     * pass, so handleEvent still sees the previous state (null on the first change). Calling
     * changeState(null) while mState is null returns false at the first check.
     */
    public boolean changeState(K nextState) {
        if(mState == nextState) {
            return false;
        }

        // when quit return false
        if(mContext.isQuiting()) {
            return false;
        }

        // handle state request first
        if(!nextState.handleEvent(mState)) {
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "Screenshot : changeState Failed : " + mState + "=>" + nextState);
            return false;
        }

        if (AppLog.LogCategory.STATE.isEnabled()) {
            Logger2.debug(TAG, AppLog.LINE_DASH);
            Logger2.debug(TAG, "Screenshot : changeState : " + mState + "=>" + nextState);
        }

        // set new state
        mState = nextState;
        return true;
    }

    protected void cacheIncreaseRef() {
        mContext.cacheIncreaseRef();
    }

    protected void cacheRelease() {
        mContext.cacheRelease();
    }

    public K getState() {
        return mState;
    }

}
