/*
 * Lets an implementing class damp a large system font scale: handleFontScale edits the
 * Configuration in place, pushes it back through updateConfiguration and returns the same
 * Resources object. Null resources or configuration pass through untouched.
 */
package com.coloros.screenshot.screenshot.guide;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 字体缩放比例大于1时, 将超出1的部分乘以0.3后再加1, 并更新Resources.
 */
public interface FontScaleLimiter {
    default Resources handleFontScale(Resources resources) {
        if (null != resources) {
            Configuration configuration = resources.getConfiguration();
            if (null != configuration) {
                float fontScale = configuration.fontScale;
                if (fontScale > 1) {
                    // Example: a scale of 1.5 becomes 0.5 × 0.3 + 1 = 1.15.
                    configuration.fontScale = (fontScale - 1) * 0.3f + 1;
                    resources.updateConfiguration(configuration,
                            resources.getDisplayMetrics(),
                            resources.getCompatibilityInfo()
                    );
                }
            }
        }
        return resources;
    }
}
