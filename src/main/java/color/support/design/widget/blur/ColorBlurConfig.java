/*
 * Immutable set of blur parameters, made through the nested Builder or taken from DEFAULT.
 * ColorBlurringView reads the down-scale factor, saturation and cover color, and RenderScriptBlur
 * reads the radius.
 */
package color.support.design.widget.blur;

import android.util.Log;

public class ColorBlurConfig {

    /**
     * Arguments follow the constructor order: radius 10, down-scale factor 10, cover color 0
     * (fully transparent, so drawing it changes nothing) and saturation 1, which leaves colors
     * unchanged.
     */
    public static final ColorBlurConfig DEFAULT = new ColorBlurConfig(10, 10, 0, 1);


    private final int blurRadius;

    private final int downScaleFactor;

    private final int saturation;

    private final int coverColor;

    private ColorBlurConfig(int blurRadius, int downScaleFactor, int coverColor, int saturation) {
        this.blurRadius = blurRadius;
        this.downScaleFactor = downScaleFactor;
        this.coverColor = coverColor;
        this.saturation = saturation;
    }

    /**
     * Only logs a factor of zero or below at info level; it neither throws nor alters the value,
     * so setDownScaleFactor stores it as given.
     */
    public static void validateDownScaleFactor(int factor) {
        if (factor <= 0) {
            Log.i("ColorBlurConfig", "mDownScaleFactor must be greater than 0.");
        }
    }

    public static class Builder {
        private int blurRadius = 10;
        private int downScaleFactor = 10;
        private int coverColor = 0;
        /**
         * Left unset, saturation stays 0, which the saturation color matrix turns into gray,
         * unlike DEFAULT's 1.
         */
        private int saturation;

        public Builder setBlurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public Builder setDownScaleFactor(int downScaleFactor) {
            validateDownScaleFactor(downScaleFactor);
            this.downScaleFactor = downScaleFactor;
            return this;
        }

        public Builder setCoverColor(int coverColor) {
            this.coverColor = coverColor;
            return this;
        }

        public Builder setSaturation(int saturation) {
            this.saturation = saturation;
            return this;
        }


        public ColorBlurConfig build() {
            return new ColorBlurConfig(blurRadius,
                    downScaleFactor,
                    coverColor,
                    saturation);
        }
    }

    public int getSaturation() {
        return saturation;
    }

    public int getDownScaleFactor() {
        return downScaleFactor;
    }

    public int getCoverColor() {
        return coverColor;
    }

    public int getBlurRadius() {
        return blurRadius;
    }
}
