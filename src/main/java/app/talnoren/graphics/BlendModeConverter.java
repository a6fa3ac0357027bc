package app.talnoren.graphics;

import android.graphics.BlendMode;

import androidx.core.graphics.BlendModeCompat;

/**
 * Maps an androidx blend mode to the platform one; both enums name the same modes.
 */
final class BlendModeConverter {
    private BlendModeConverter() {
    }

    static BlendMode toBlendMode(BlendModeCompat mode) {
        return mode != null ? BlendMode.valueOf(mode.name()) : null;
    }
}
