package com.coloros.screenshot.setting;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the screenshot preference pages: a preference list fragment.
 */
public abstract class RecorderHighlightableFragment extends PreferenceFragmentCompat {
}
