/*
 * Base class for the screenshot animations. It keeps the shared ScreenshotContext, builds a log
 * tag from the subclass's getClassName, and defines Property adapters. These adapters let
 * ObjectAnimator drive a Drawable's alpha and the scale, translation and alpha accessors of a
 * PhotoAnimatable. addToSet chains animators into one AnimatorSet through a Builder that callers
 * pass back in on each call.
 */
package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.util.FloatProperty;
import android.util.IntProperty;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.log.AppLog;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.talnoren.ui.PhotoAnimatable;

/**
 * BaseAnim
 */
public abstract class BaseAnim implements NameProvider {
    /**
     * Int property over Drawable alpha, range 0 to 255. CaptureAnim uses it to fade a white flash
     * drawable from 255 to 0.
     */
    public static final IntProperty<Drawable> DRAWABLE_ALPHA = new IntProperty<Drawable>("alpha") {
        @Override
        public Integer get(Drawable object) {
            return object.getAlpha();
        }

        @Override
        public void setValue(Drawable object, int value) {
            object.setAlpha(value);
        }
    };

    /**
     * This field initializer runs while BaseAnim is being constructed, before subclass fields are
     * assigned. So a getClassName override must not read subclass instance state; CaptureAnim
     * returns a constant.
     */
    protected final String tag = "[TalnoRen]" + AppLog.padTag(getClassName());
    /**
     * The shared screenshot state that subclasses query for display data, bar visibility and
     * orientation.
     */
    protected final ScreenshotContext context;

    public BaseAnim(ScreenshotContext context) {
        this.context = context;
    }

    /**
     * Each PhotoAnimatable property forwards get and set to the matching accessor pair. An
     * ObjectAnimator can then animate the value without looking up setters by name.
     */
    protected static final FloatProperty<PhotoAnimatable> PHOTO_SCALE
            = new FloatProperty<PhotoAnimatable>("scale") {
        @Override
        public Float get(PhotoAnimatable object) {
            return object.getPhotoScale();
        }

        @Override
        public void setValue(PhotoAnimatable object, float value) {
            object.setPhotoScale(value);
        }
    };

    protected static final FloatProperty<PhotoAnimatable> PHOTO_TRANSLATION_Y
            = new FloatProperty<PhotoAnimatable>("translationY") {
        @Override
        public Float get(PhotoAnimatable object) {
            return object.getPhotoTranslationY();
        }

        @Override
        public void setValue(PhotoAnimatable object, float value) {
            object.setPhotoTranslationY(value);
        }
    };

    protected static final FloatProperty<PhotoAnimatable> PHOTO_BG_ALPHA
            = new FloatProperty<PhotoAnimatable>("alphaBg") {
        @Override
        public Float get(PhotoAnimatable object) {
            return object.getPhotoBgAlpha();
        }

        @Override
        public void setValue(PhotoAnimatable object, float value) {
            object.setPhotoBgAlpha(value);
        }
    };

    protected static final FloatProperty<PhotoAnimatable> PHOTO_FG_ALPHA
            = new FloatProperty<PhotoAnimatable>("alphaFg") {
        @Override
        public Float get(PhotoAnimatable object) {
            return object.getPhotoFgAlpha();
        }

        @Override
        public void setValue(PhotoAnimatable object, float value) {
            object.setPhotoFgAlpha(value);
        }
    };

    /**
     * add animator
     *
     * @param prev child prev
     * @param root root
     * @param animator animator
     * @return add element
     */
    protected AnimatorSet.Builder addToSet(AnimatorSet.Builder prev, AnimatorSet root, Animator animator) {
        // Callers pass null as prev for the first animator and feed the returned builder into the
        // next call. That lets a run of animators be attached to the same root set.
        return ShotUtils.appendAnimator(prev, root, animator);
    }
}
