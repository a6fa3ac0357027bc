package resources;

import com.lanmenix.talnoren.R;

/**
 * Styleable arrays and attribute indices of the support library copies, taken from the app's R
 * (the Toolbar entries are declared as ColorSupportToolbar, apart from appcompat's Toolbar).
 */
public final class StyleableAttrs {
    public static final int[] ColorAbsorbSeekBar = R.styleable.ColorAbsorbSeekBar;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundColor = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundColor;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundHighlightColor = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundHighlightColor;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundRadius;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarProgressColor = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressColor;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarProgressRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressRadius;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarProgressScaleRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressScaleRadius;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarThumbColor = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbColor;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarThumbRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbRadius;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarThumbScaleRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbScaleRadius;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowColor = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowColor;

    public static final int ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowRadius = R.styleable.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowRadius;

    public static final int[] ColorBlurringView = R.styleable.ColorBlurringView;

    public static final int ColorBlurringView_color_blur_radius = R.styleable.ColorBlurringView_color_blur_radius;

    public static final int ColorBlurringView_downScaleFactor = R.styleable.ColorBlurringView_downScaleFactor;

    public static final int ColorBlurringView_overlayColor = R.styleable.ColorBlurringView_overlayColor;

    public static final int[] ColorButton = R.styleable.ColorButton;

    public static final int ColorButton_animColorEnable = R.styleable.ColorButton_animColorEnable;

    public static final int ColorButton_brightness = R.styleable.ColorButton_brightness;

    public static final int ColorButton_disabledColor = R.styleable.ColorButton_disabledColor;

    public static final int ColorButton_drawableColor = R.styleable.ColorButton_drawableColor;

    public static final int ColorButton_drawableRadius = R.styleable.ColorButton_drawableRadius;

    public static final int[] ColorFullPageStatement = R.styleable.ColorFullPageStatement;

    public static final int ColorFullPageStatement_appStatement = R.styleable.ColorFullPageStatement_appStatement;

    public static final int ColorFullPageStatement_bottomButtonText = R.styleable.ColorFullPageStatement_bottomButtonText;

    public static final int ColorFullPageStatement_exitButtonText = R.styleable.ColorFullPageStatement_exitButtonText;

    public static final int[] ColorGradientLinearLayout = R.styleable.ColorGradientLinearLayout;

    public static final int ColorGradientLinearLayout_colorCornerRadius = R.styleable.ColorGradientLinearLayout_colorCornerRadius;

    public static final int ColorGradientLinearLayout_colorShadowDrawable = R.styleable.ColorGradientLinearLayout_colorShadowDrawable;

    public static final int[] ColorJumpPreference = R.styleable.ColorJumpPreference;

    public static final int ColorJumpPreference_color_jump_mark = R.styleable.ColorJumpPreference_color_jump_mark;

    public static final int ColorJumpPreference_color_jump_status1 = R.styleable.ColorJumpPreference_color_jump_status1;

    public static final int ColorJumpPreference_color_jump_status2 = R.styleable.ColorJumpPreference_color_jump_status2;

    public static final int ColorJumpPreference_color_jump_status3 = R.styleable.ColorJumpPreference_color_jump_status3;

    public static final int[] ColorMaxLinearLayout = R.styleable.ColorMaxLinearLayout;

    public static final int ColorMaxLinearLayout_landscapeMaxHeight = R.styleable.ColorMaxLinearLayout_landscapeMaxHeight;

    public static final int ColorMaxLinearLayout_portraitMaxHeight = R.styleable.ColorMaxLinearLayout_portraitMaxHeight;

    public static final int[] ColorPreference = R.styleable.ColorPreference;

    public static final int[] ColorPreferenceCategory = R.styleable.ColorPreferenceCategory;

    public static final int ColorPreferenceCategory_isFirstCategory = R.styleable.ColorPreferenceCategory_isFirstCategory;

    public static final int ColorPreference_colorAssignment = R.styleable.ColorPreference_colorAssignment;

    public static final int ColorPreference_colorDividerDrawable = R.styleable.ColorPreference_colorDividerDrawable;

    public static final int ColorPreference_colorEnalbeClickSpan = R.styleable.ColorPreference_colorEnalbeClickSpan;

    public static final int ColorPreference_colorShowDivider = R.styleable.ColorPreference_colorShowDivider;

    public static final int ColorPreference_hasBorder = R.styleable.ColorPreference_hasBorder;

    public static final int ColorPreference_preference_icon_radius = R.styleable.ColorPreference_preference_icon_radius;

    public static final int[] ColorSearchViewAnimate = R.styleable.ColorSearchViewAnimate;

    public static final int ColorSearchViewAnimate_android_gravity = R.styleable.ColorSearchViewAnimate_android_gravity;

    public static final int ColorSearchViewAnimate_cancelDivider = R.styleable.ColorSearchViewAnimate_cancelDivider;

    public static final int ColorSearchViewAnimate_cancelText = R.styleable.ColorSearchViewAnimate_cancelText;

    public static final int ColorSearchViewAnimate_cancelTextColor = R.styleable.ColorSearchViewAnimate_cancelTextColor;

    public static final int ColorSearchViewAnimate_colorSearchIcon = R.styleable.ColorSearchViewAnimate_colorSearchIcon;

    public static final int ColorSearchViewAnimate_inputHintTextColor = R.styleable.ColorSearchViewAnimate_inputHintTextColor;

    public static final int ColorSearchViewAnimate_inputTextColor = R.styleable.ColorSearchViewAnimate_inputTextColor;

    public static final int ColorSearchViewAnimate_inputTextSize = R.styleable.ColorSearchViewAnimate_inputTextSize;

    public static final int ColorSearchViewAnimate_normalBackground = R.styleable.ColorSearchViewAnimate_normalBackground;

    public static final int ColorSearchViewAnimate_normalHintColor = R.styleable.ColorSearchViewAnimate_normalHintColor;

    public static final int ColorSearchViewAnimate_searchBackground = R.styleable.ColorSearchViewAnimate_searchBackground;

    public static final int ColorSearchViewAnimate_searchHint = R.styleable.ColorSearchViewAnimate_searchHint;

    public static final int[] ColorSectionSeekBar = R.styleable.ColorSectionSeekBar;

    public static final int ColorSectionSeekBar_colorSectionMarkEnable = R.styleable.ColorSectionSeekBar_colorSectionMarkEnable;

    public static final int ColorSectionSeekBar_colorSectionSeekBarBackgroundColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarBackgroundColor;

    public static final int ColorSectionSeekBar_colorSectionSeekBarBackgroundHighlightColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarBackgroundHighlightColor;

    public static final int ColorSectionSeekBar_colorSectionSeekBarBackgroundRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarBackgroundRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarProgressColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarProgressColor;

    public static final int ColorSectionSeekBar_colorSectionSeekBarProgressRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarProgressRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarProgressScaleRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarProgressScaleRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarThumbColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarThumbColor;

    public static final int ColorSectionSeekBar_colorSectionSeekBarThumbRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarThumbRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarThumbScaleRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarThumbScaleRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarThumbShadowColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarThumbShadowColor;

    public static final int ColorSectionSeekBar_colorSectionSeekBarThumbShadowRadius = R.styleable.ColorSectionSeekBar_colorSectionSeekBarThumbShadowRadius;

    public static final int ColorSectionSeekBar_colorSectionSeekBarTickMarkColor = R.styleable.ColorSectionSeekBar_colorSectionSeekBarTickMarkColor;

    public static final int[] ColorSwitch = R.styleable.ColorSwitch;

    public static final int ColorSwitch_barCheckedColor = R.styleable.ColorSwitch_barCheckedColor;

    public static final int ColorSwitch_barCheckedDisabledColor = R.styleable.ColorSwitch_barCheckedDisabledColor;

    public static final int ColorSwitch_barHeight = R.styleable.ColorSwitch_barHeight;

    public static final int ColorSwitch_barUncheckedColor = R.styleable.ColorSwitch_barUncheckedColor;

    public static final int ColorSwitch_barUncheckedDisabledColor = R.styleable.ColorSwitch_barUncheckedDisabledColor;

    public static final int ColorSwitch_barWidth = R.styleable.ColorSwitch_barWidth;

    public static final int ColorSwitch_circlePadding = R.styleable.ColorSwitch_circlePadding;

    public static final int ColorSwitch_innerCircleCheckedDisabledColor = R.styleable.ColorSwitch_innerCircleCheckedDisabledColor;

    public static final int ColorSwitch_innerCircleColor = R.styleable.ColorSwitch_innerCircleColor;

    public static final int ColorSwitch_innerCircleUncheckedDisabledColor = R.styleable.ColorSwitch_innerCircleUncheckedDisabledColor;

    public static final int ColorSwitch_innerCircleWidth = R.styleable.ColorSwitch_innerCircleWidth;

    public static final int ColorSwitch_loadingDrawable = R.styleable.ColorSwitch_loadingDrawable;

    public static final int ColorSwitch_outerCircleCheckedDisabledColor = R.styleable.ColorSwitch_outerCircleCheckedDisabledColor;

    public static final int ColorSwitch_outerCircleColor = R.styleable.ColorSwitch_outerCircleColor;

    public static final int ColorSwitch_outerCircleStrokeWidth = R.styleable.ColorSwitch_outerCircleStrokeWidth;

    public static final int ColorSwitch_outerCircleUncheckedDisabledColor = R.styleable.ColorSwitch_outerCircleUncheckedDisabledColor;

    public static final int ColorSwitch_outerCircleWidth = R.styleable.ColorSwitch_outerCircleWidth;

    public static final int ColorSwitch_themedCheckedDrawable = R.styleable.ColorSwitch_themedCheckedDrawable;

    public static final int ColorSwitch_themedLoadingCheckedBackground = R.styleable.ColorSwitch_themedLoadingCheckedBackground;

    public static final int ColorSwitch_themedLoadingDrawable = R.styleable.ColorSwitch_themedLoadingDrawable;

    public static final int ColorSwitch_themedLoadingUncheckedBackground = R.styleable.ColorSwitch_themedLoadingUncheckedBackground;

    public static final int ColorSwitch_themedUncheckedDrawable = R.styleable.ColorSwitch_themedUncheckedDrawable;

    public static final int[] TextAppearance = R.styleable.TextAppearance;

    public static final int TextAppearance_android_textSize = R.styleable.TextAppearance_android_textSize;

    public static final int[] Toolbar = R.styleable.ColorSupportToolbar;

    public static final int Toolbar_android_gravity = R.styleable.ColorSupportToolbar_android_gravity;

    public static final int Toolbar_android_minHeight = R.styleable.ColorSupportToolbar_android_minHeight;

    public static final int Toolbar_dividerBackgroundColor = R.styleable.ColorSupportToolbar_dividerBackgroundColor;

    public static final int Toolbar_dividerColor = R.styleable.ColorSupportToolbar_dividerColor;

    public static final int Toolbar_minTitleTextSize = R.styleable.ColorSupportToolbar_minTitleTextSize;

    public static final int Toolbar_showBottomDivider = R.styleable.ColorSupportToolbar_showBottomDivider;

    public static final int Toolbar_supportButtonGravity = R.styleable.ColorSupportToolbar_supportButtonGravity;

    public static final int Toolbar_supportCollapseContentDescription = R.styleable.ColorSupportToolbar_supportCollapseContentDescription;

    public static final int Toolbar_supportCollapseIcon = R.styleable.ColorSupportToolbar_supportCollapseIcon;

    public static final int Toolbar_supportContentInsetEnd = R.styleable.ColorSupportToolbar_supportContentInsetEnd;

    public static final int Toolbar_supportContentInsetLeft = R.styleable.ColorSupportToolbar_supportContentInsetLeft;

    public static final int Toolbar_supportContentInsetRight = R.styleable.ColorSupportToolbar_supportContentInsetRight;

    public static final int Toolbar_supportContentInsetStart = R.styleable.ColorSupportToolbar_supportContentInsetStart;

    public static final int Toolbar_supportMaxButtonHeight = R.styleable.ColorSupportToolbar_supportMaxButtonHeight;

    public static final int Toolbar_supportNavigationContentDescription = R.styleable.ColorSupportToolbar_supportNavigationContentDescription;

    public static final int Toolbar_supportNavigationIcon = R.styleable.ColorSupportToolbar_supportNavigationIcon;

    public static final int Toolbar_supportPopupTheme = R.styleable.ColorSupportToolbar_supportPopupTheme;

    public static final int Toolbar_supportSubtitle = R.styleable.ColorSupportToolbar_supportSubtitle;

    public static final int Toolbar_supportSubtitleTextAppearance = R.styleable.ColorSupportToolbar_supportSubtitleTextAppearance;

    public static final int Toolbar_supportTitle = R.styleable.ColorSupportToolbar_supportTitle;

    public static final int Toolbar_supportTitleMarginBottom = R.styleable.ColorSupportToolbar_supportTitleMarginBottom;

    public static final int Toolbar_supportTitleMarginEnd = R.styleable.ColorSupportToolbar_supportTitleMarginEnd;

    public static final int Toolbar_supportTitleMarginStart = R.styleable.ColorSupportToolbar_supportTitleMarginStart;

    public static final int Toolbar_supportTitleMarginTop = R.styleable.ColorSupportToolbar_supportTitleMarginTop;

    public static final int Toolbar_supportTitleMargins = R.styleable.ColorSupportToolbar_supportTitleMargins;

    public static final int Toolbar_supportTitleTextAppearance = R.styleable.ColorSupportToolbar_supportTitleTextAppearance;

    public static final int Toolbar_titleCenter = R.styleable.ColorSupportToolbar_titleCenter;

    public static final int Toolbar_titleType = R.styleable.ColorSupportToolbar_titleType;
}
