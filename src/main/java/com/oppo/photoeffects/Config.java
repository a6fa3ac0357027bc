/*
 * Holds the tuning constants and a few pieces of process-wide mutable state for image rendering,
 * collage saving and photo editing, grouped into nested static classes. Most members are
 * compile-time constants; the mutable state is the screen size in InternalConfiger, the doodle
 * line widths, the long-press flag and a cached mask hint color. setupWithScreenSize reads the
 * display metrics, stores the screen size and converts the doodle widths from dp to pixels.
 * ResourceParse derives its loader photo limits from that screen size only once, when
 * ResourceParse is initialized, so setupWithScreenSize has to run before that first
 * initialization.
 */
package com.oppo.photoeffects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.oplus.util.OplusContextUtil;
import com.oppo.cobox.dataset.loader.ClipFrameParser;
import com.oppo.cobox.dataset.loader.DonePictureParser;
import com.oppo.cobox.dataset.loader.DoodleSelectorParser;
import com.oppo.cobox.dataset.loader.EffectPictureParser;
import com.oppo.cobox.dataset.loader.HorizontalPictureAreaParser;
import com.oppo.cobox.dataset.loader.VerticalPictureAreaParser;
import com.oppo.cobox.render.Picture.Type;
import com.oppo.cobox.render.view.ClipFramePicture;
import com.oppo.cobox.render.view.DonePicture;
import com.oppo.cobox.render.view.DoubleBufferDoodleSelectorPicture;
import com.oppo.cobox.render.view.EffectPicture;
import com.oppo.cobox.render.view.HorizontalPictureArea;
import com.oppo.cobox.render.view.VerticalPictureArea;
import com.lanmenix.talnoren.R;

/**
 * Some nested classes extend others only to inherit static constants. TemplateCollage and
 * JoinCollage reach Collage's compression settings through their own names, and ClipPhotoEditor,
 * DoodlePhotoEditor and BlurPhotoEditor inherit PhotoEditor.BITMAP_POOL_SIZE.
 */
public class Config {
    /**
     * Writes the same static flag that Gesture.getLongPressEnable reads. Until the first call that
     * flag is false, Java's default for an unassigned static boolean.
     */
    public static void setLongPressEnabled(boolean value) {
        Gesture.setLongPressEnable(value);
    }

    /**
     * Each animated quantity gets a paired *_ERROR and *_FACTOR constant. The ERROR values are
     * small tolerances of 0.001 or 0.01, and the FACTOR values range from 0.01 to 0.5. Every
     * member here is a primitive compile-time constant, so Java inlines it into callers, and
     * changing one requires those callers to be recompiled.
     */
    public static class Animation {
        public static final float PHOTO_ROTATE_ANIMATION_ERROR = .001f;
        public static final float PHOTO_ROTATE_ANIMATION_FACTOR = .3f;
        public static final long PHOTO_ROTATE_ANIMATION_DURATION = 250;

        public static final boolean BYPASS_ALPHA_ANIMATION = false;

        /**
         * This tolerance of 0.01 is ten times the 0.001 used by the rotate, scale and pivot pairs.
         */
        public static final float PHOTO_TRANSLATE_ANIMATION_ERROR = .01f;

        public static final float PHOTO_TRANSLATE_ANIMATION_FACTOR = .3f;

        // bypasses
        public static final boolean BYPASS_ROTATE_ANIMATION = true;
        public static final boolean BYPASS_TRANSLATE_ANIMATION = true;
        public static final boolean BYPASS_FILTER_LISTVIEW_FADEIN_ANIMATION = false;

        // resident tips duration
        public static final long PHOTOEDITOR_RESIDENT_TIP_FADE_DURATION = 250;
        // page scolls
        public static final long MENU_PANNEL_SCROLL_DURATION = 300;
        // auto scroll step of the join page
        public static final float JOINT_PAGE_AUTO_SCROLL_STEP = 50f;
        public static final boolean BYPASS_TAB_SWITCHER_ANIMATION = true;
        public static final boolean BYPASS_TAB_SWITCHER_OVERSCROLL_ANIMATION = true;

        // edit scroll fling value
        public static final float EFFECT_PHOTO_FLING_VELOCITY_FACTOR = .1f;
        // edit scroller over scroll values
        public static final float EFFECT_PHOTO_OVER_SCROLL_X = 100f;
        public static final float EFFECT_PHOTO_OVER_SCROLL_Y = 100f;

        // bypass option of sacle animation
        public static final boolean BYPASS_SCALE_ANIMATION = true;
        // bypass animation clamp style
        public static final boolean BYPASS_CLAMP_VALUE_IN_SCALE = true;

        public static final float CLIP_FRAME_SHOWHIDE_ERROR = .001f;
        public static final float CLIP_FRAME_SHOWHIDE_FACTOR = .2f;

        public static final float TAB_SWITCHER_SCROLL_ANIMATION_ERROR = .001f;
        public static final float TAB_SWITCHER_SCROLL_ANIMATION_FACTOR = .2f;

        // effect photo settings.
        public static final float EFFECT_PHOTO_SHOWHIDE_ERROR = .001f;
        public static final float EFFECT_PHOTO_SHOWHIDE_FACTOR = .2f;
        public static final long PHOTO_POVIT_ANIMATION_DURATION = 500;
        public static final float PHOTO_POVIT_ANIMATION_ERROR = .001f;
        public static final float PHOTO_POVIT_ANIMATION_FACTOR = .5f;
        public static final long PHOTO_SCALE_ANIMATION_DURATION = 500;
        public static final float PHOTO_SCALE_ANIMATION_ERROR = .001f;
        public static final float PHOTO_SCALE_ANIMATION_FACTOR = .3f;
        /**
         * The 250 here matches the rotate and default smoother durations and is half of the 500
         * used for pivot and scale.
         */
        public static final long PHOTO_TRANSLATE_ANIMATION_DURATION = 250;
        public static final boolean BYPASS_POVIT_ANIMATION = true;
        public static final long SMOOTHER_DEFAULT_ANIMATION_DURATION = 250;
        public static final float SMOOTHER_DEFAULT_ANIMATION_ERROR = .001f;
        public static final float SMOOTHER_DEFAULT_ANIMATION_FACTOR = .01f;

        public static final float SCROLL_LAYOUT_SCROLL_ANIMATION_ERROR = .001f;
        public static final float SCROLL_LAYOUT_SCROLL_ANIMATION_FACTOR = .2f;

        public static final float FILTER_LISTVIEW_FADEIN_ANIMATION_ERROR = .001f;
        public static final float FILTER_LISTVIEW_FADEIN_ANIMATION_FACTOR = .2f;

        public static final boolean BYPASS_SNAPBACK_ANIMATION = false;
        // edit scroller will replace scroller to smoother
        public static final boolean SMOOTHER_REPLACE_SCROLLER_ON_ROTATE = true;
        public static final boolean SMOOTHER_REPLACE_SCROLLER_ON_TRANSLATE = true;
        public static final boolean SMOOTHER_REPLACE_SCROLLER_ON_SCALE = true;
        public static final boolean SMOOTHER_REPLACE_SCROLLER_ON_POVIT = true;

        public static final float SCROLL_LAYOUT_SCROLLER_OVER_RANGE_X = 100f;
        public static final float SCROLL_LAYOUT_SCROLLER_OVER_RANGE_Y = 100f;
        /**
         * This flag is false, unlike the four SMOOTHER_REPLACE_SCROLLER_ON_* flags above, which
         * are all true.
         */
        public static final boolean SCROLL_LAYOUT_SCROLLER_REPLACE_SMOOTHER = false;
        public static final float SCROLL_LAYOUT_SNAPBACK_DAMPED_FACTOR = .1f;
        public static final float SCROLL_LAYOUT_SNAPBACK_DAMPED_DISTANCE = 100f;
        public static final long SCROLL_LAYOUT_SNAPBACK_DURATION = 500;

        /**
         * The horizontal value is 0 and the vertical value is 50, which differs from the 100 used
         * on both axes by the SCROLL_LAYOUT_SCROLLER_OVER_RANGE pair above.
         */
        public static final float SCROLL_LAYOUT_OVERSCROLL_X = 0;
        public static final float SCROLL_LAYOUT_OVERSCROLL_Y = 50f;

        public static final float SCROLL_LAYOUT_FLING_VELOCITY_X_THRESHOLD = 1000;
        public static final float SCROLL_LAYOUT_FLING_VELOCITY_Y_THRESHOLD = 1000;

        public static final float SOLUTION_LISTVIEW_FADEIN_ANIMATION_ERROR = .001f;
        public static final float SOLUTION_LISTVIEW_FADEIN_ANIMATION_FACTOR = .2f;
        public static final boolean BYPASS_SOLUTION_LISTVIEW_FADEIN_ANIMATION = false;

        public static final boolean BYPASS_FOREGROUND_DEBUT_ANIMATION = true;
        public static final boolean BYPASS_MASKED_DEBUT_ANIMATION = true;
        public static final boolean BYPASS_FOREGROUND_ALPHA_ANIMATION = false;
        public static final boolean BYPASS_EFFECT_PICTURE_SPRING_BACK_ANIMATION = false;

        /**
         * The zoom-out scale of 0.618 turns a 1000-pixel page into about 618 pixels, while the
         * zoom-in scale of 1 leaves it at full size.
         */
        public static final float JOINT_PAGE_ZOOM_OUT_SCALE = 0.618f;
        public static final float JOINT_PAGE_ZOOM_IN_SCALE = 1f;
        public static final float JOINT_PAGE_ZOOM_ANIMATION_FACTOR = .2f;
        public static final float JOINT_PAGE_ZOOM_ANIMATION_ERROR = .001f;
        public static final float JOINT_PHOTO_ADJUST_ANIMATION_FACTOR = .01f;
        public static final float JOINT_PHOTO_ADJUST_ANIMATION_ERROR = .001f;

        public static final float SMOOTH_SEEKBAR_SCROLL_FORCE_FINISH_THRESHOLD = 50f;
        public static final boolean BYPASS_SMOOTH_SEEKBAR_THUMB_MOVE_OUTSIDE_OF_BAR = true;
        public static final boolean BYPASS_SMOOTH_SEEKBAR_DRAG_AND_DROP = false;
        public static final boolean BYPASS_SMOOTH_SEEKBAR_SCROLL_DAMP_ENABLED = true;
        /**
         * This is an int, whereas most other durations in this class are longs; the blur and
         * mosaic seekbar durations below are also ints, at 200.
         */
        public static final int DEFAULT_SMOOTH_SEEKBAR_SCROLL_DURATION = 250;
        public static final boolean BYPASS_BLUR_SELECTOR_SCROLL_DAMP_ENABLED = true;
        public static final boolean BYPASS_BLUR_SELECTOR_CLICK_ACTION = true;
        public static final boolean BYPASS_MOSAIC_SELECTOR_CLICK_ACTION = true;
        public static final int BLUR_SEEKBAR_SCROLL_DURATION = 200;
        public static final int MOSAIC_SEEKBAR_SCROLL_DURATION = 200;
        public static final float BLUR_SELECTOR_MOVING_FORCE_FINISH_THRESHOLD = 50f;
        public static final long MOSAIC_SELECTOR_ALHPA_DURATION = 500;
        public static final long BLUR_SELECTOR_ALHPA_DURATION = 500;

        public static final boolean ENABLE_ALL_LOADED_DEBUG = true;
        public static final boolean FORCE_ALL_LOADED_DEBUG = false;

        public static final float CLIP_FRAME_CHANGE_SIZE_FACTOR = .3f;
        public static final float CLIP_FRAME_CHANGE_SIZE_ERROR = .001f;
        public static final float CLIP_FRAME_GRID_SHOWHIDE_FACTOR = .2f;
        public static final float CLIP_FRAME_GRID_SHOWHIDE_ERROR = .001f;
        public static final long CLIP_FRAME_AUTO_FILL_DELAY = 500;
        public static final long CLIP_FRAME_GRID_AUTO_FILL_DELAY = 500;
        public static final long PHOTO_ALPHA_ANIMATION_DURATION = 100;
        public static final float PHOTO_ALPHA_ANIMATION_ERROR = .01f;
        public static final float PHOTO_ALPHA_ANIMATION_FACTOR = .5f;
        /**
         * The show and hide values span the full 0 to 255 range of an 8-bit alpha channel.
         * JOINT_PHOTO_FLOATING_ALPHA at 128 is about half opacity.
         */
        public static final int PHOTO_ALPHA_SHOW_ALPHA = 255;
        public static final int PHOTO_ALPHA_HIDE_ALPHA = 0;
        public static final float PHOTO_FLOATING_ANIMATION_FACTOR = .2f;
        public static final float PHOTO_FLOATING_ANIMATION_ERROR = .001f;
        public static final int JOINT_PHOTO_FLOATING_ALPHA = 128;
        /**
         * This is an ARGB int: alpha 0x22 (34 of 255, about 13 percent opacity) over black.
         */
        public static final int JOINT_PHOTO_COVER_COLOR = 0x22000000;

    }

    /**
     * Holds debug switches plus the colors, sizes and offsets of on-screen debug overlays. ENABLE
     * is the only member computed at class initialization; all the others are inlined constants.
     */
    public static class Debugger {
        // whether enable render.view block values.
        public static final boolean ENABLE_RENDER_DEBUG = false;
        // whether enable touch log information print.
        public static final boolean ENABLE_TOUCH_DEBUG = false;
        // whether enable draw function
        public static final boolean ENABLE_DRAW_DEBUG = false;
        /**
         * This is always true, because isSystemAssertEnabled returns true unconditionally. It is
         * not a compile-time constant, so reading it runs Debugger's static initializer.
         */
        public static final boolean ENABLE = InternalConfiger.isSystemAssertEnabled();
        public static final boolean ENABLE_LOG = true;
        public static final boolean ENABLE_ASSERT = true;
        public static final boolean ENABLE_THROWABLE = true;
        public static final boolean ENABLE_LAYOUT_DEBUG = true;

        /**
         * All three block colors use alpha 0x77 (119 of 255, about 47 percent) over yellow,
         * magenta and cyan respectively, so overlapping picture, layout and touch blocks keep
         * distinct tints.
         */
        public static final int PICTURE_BLOCK_COLOR = 0x77ffff00;
        public static final int LAYOUT_BLOCK_COLOR = 0x77ff00ff;
        public static final int TOUCH_AREA_BLOCK_COLOR = 0x7700ffff;
        public static final float BLOCK_TEXT_SIZE = 30f;
        public static final int BLOCK_TEXT_COLOR = Color.WHITE;

        public static final boolean DEBUG_ANTI_ALIAS = false;
        public static final boolean ENABLE_PRINT_RENDERTHREAD_INFO = false;

        public static final boolean ENABLE_PRINT_ACTIVITY_KEEPER_INFO = true;

        public static final boolean ENABLE_FAKE_LAUNCH = true;

        public static final boolean ENABLE_PRINT_TEST_INDENTIFY_INFO = false;
        public static final String TEST_INDENTIFY = "拼图内测版.v2.20150618";
        public static final int TEST_INDENTIFY_SIZE = 80;
        /**
         * The text is white at alpha 0x33 (51 of 255, 20 percent). The shadow color 0xff111111 is
         * opaque near-black, the same value FPS_TEXT_SHADOW_COLOR uses.
         */
        public static final int TEST_INDENTIFY_COLOR = 0x33ffffff;
        public static final float TEST_INDENTIFY_TEXT_ROTATE = 45;
        public static final int TEST_INDENTIFY_TEXT_MARGIN = 200;
        public static final float TEST_INDENTIFY_SHADOW_RADIUS = 2;
        public static final float TEST_INDENTIFY_SHADOW_OFFSET_X = 1;
        public static final float TEST_INDENTIFY_SHADOW_OFFSET_Y = 1;
        public static final int TEST_INDENTIFY_SHADOW_COLOR = 0xff111111;

        /**
         * Alpha 0xff makes this FPS text color fully opaque.
         */
        public static final int FPS_TEXT_COLOR = 0xff36ae9e;
        public static final int FPS_TEXT_SHADOW_COLOR = 0xff111111;

        public static final int FPS_TEXT_SIZE = 30;
        public static final float FPS_TEXT_SHADOW_RADIUS = 2;
        public static final float FPS_TEXT_SHADOW_OFFSET_X = 1;
        public static final float FPS_TEXT_SHADOW_OFFSET_Y = 1;
        public static final int FPS_TEXT_MARGIN = 20;
        public static final int FPS_BACK_COLOR = Color.YELLOW;

    }

    /**
     * Private holder for the screen size that setupWithScreenSize writes, plus helpers called from
     * the static initializers of ResourceParse and Debugger. The two size fields start at 0.
     * ResourceParse copies the derived limits once, at its own initialization, so later calls to
     * setupWithScreenSize do not change those limits.
     */
    private static class InternalConfiger {
        /**
         * Because 9f is a float, this is float division giving about 1.7778; writing 16 / 9 would
         * give the integer 1.
         */
        public final static float SCREEN_RATIO = 16 / 9f;
        public static int sScreenWidthPixels = 0;
        public static int sScreenHeightPixels = 0;

        /**
         * Returns the longer screen side, so 1080 by 2400 and 2400 by 1080 both give 2400 and the
         * orientation at setup time does not matter.
         */
        protected static int getLoaderPhotoLimitWidth() {
            return Math.max(sScreenWidthPixels, sScreenHeightPixels);
        }

        /**
         * Multiplies the long side by 16/9 and truncates toward zero: 2400 × 1.7778 ≈ 4266.67,
         * which is cast to 4266. If the screen size was never set, both limits come out as 0.
         */
        protected static int getLoaderPhotoLimitHeight() {
            return (int) (getLoaderPhotoLimitWidth() * SCREEN_RATIO);
        }

        /**
         * Returns true unconditionally, which is the whole source of Debugger.ENABLE.
         */
        protected static boolean isSystemAssertEnabled() {
            return true;
        }

        /**
         * Clamps the processor count reported by the runtime into the range 2 to 4. For example, 1
         * becomes 2, 3 stays 3 and 8 becomes 4; the first branch also maps 0 to 2.
         */
        protected static int getConcurrencyLoaderThreadSize() {
            int nProcessor;
            nProcessor = Runtime.getRuntime().availableProcessors();
            if (0 == nProcessor) {
                nProcessor = 2;
            } else if (nProcessor < 2) {
                nProcessor = 2;
            } else if (nProcessor > 4) {
                nProcessor = 4;
            }
            return nProcessor;
        }

    }

    public static class Render {
        /**
         * ARGB_8888 uses 4 bytes per pixel, so a 1080 by 2400 display bitmap takes 10,368,000
         * bytes. The mask config is assigned from this one, so changing it changes masks as well.
         */
        public static final Bitmap.Config BITMAP_DISPLAY_COLOR_SIZE = Bitmap.Config.ARGB_8888;
        public static final Bitmap.Config BITMAP_MASK_COLOR_SIZE = BITMAP_DISPLAY_COLOR_SIZE;
        public static final String RENDER_THREAD_NAME = "RenderThread";
        public static final boolean RENDER_ENABLE_CONTINUE_RENDER = false;
        /**
         * As an ARGB int, 0 is fully transparent black.
         */
        public static final int RENDER_CLEAR_COLOR = 0;
        public static final boolean RENDER_THREAD_RWLOCK_FAIR_MODE = false;
        public static final int RENDER_THREAD_PRIORITY = 10;
        public static final float CANVAS_PADDING_BASE = 1920;

        /**
         * Left and right padding are both 0.0779, so this layout is horizontally symmetric. Only
         * horizontal centering is enabled here, whereas FixedLayout and PhotoEditorLayout center
         * on both axes.
         */
        public static class ScrollLayout {
            public static final boolean ENABLED_HORIZONTAL_CENTER = true;
            public static final boolean ENABLED_VERTICAL_CENTER = false;
            public final static float CANVAS_TOP_PADDING = 0.033f;
            public final static float CANVAS_RIGHT_PADDING = 0.0779f;
            public final static float CANVAS_BOTTOM_PADDING = 0.0599f;
            public final static float CANVAS_LEFT_PADDING = 0.0779f;
        }

        /**
         * Only the top and bottom carry padding (0.0092 each); the left and right are 0.
         */
        public static class FixedLayout {
            public static final boolean ENABLED_HORIZONTAL_CENTER = true;
            public static final boolean ENABLED_VERTICAL_CENTER = true;
            public final static float CANVAS_TOP_PADDING = 0.0092f;
            public final static float CANVAS_RIGHT_PADDING = 0.0f;
            public final static float CANVAS_BOTTOM_PADDING = 0.0092f;
            public final static float CANVAS_LEFT_PADDING = 0.0f;
        }

        /**
         * All four paddings are zero and both centering flags are on.
         */
        public static class PhotoEditorLayout {
            public static final boolean ENABLED_HORIZONTAL_CENTER = true;
            public static final boolean ENABLED_VERTICAL_CENTER = true;
            public final static float CANVAS_TOP_PADDING = 0.0f;
            public final static float CANVAS_RIGHT_PADDING = 0.0f;
            public final static float CANVAS_BOTTOM_PADDING = 0.0f;
            public final static float CANVAS_LEFT_PADDING = 0.0f;
        }

    }

    /**
     * The editor subclasses below inherit this pool size of 2, so for example
     * ClipPhotoEditor.BITMAP_POOL_SIZE names this same constant.
     */
    public static class PhotoEditor {
        public static final int BITMAP_POOL_SIZE = 2;
    }

    /**
     * Holds XML tag and attribute names, type keys, asset paths and loader settings. The strings
     * and primitives are inlined, but the loader limits, the fake photo sizes and the arrays are
     * computed at initialization. The first read of any of those runs this class's static
     * initializer and fixes the limits from whatever screen size is known at that moment.
     */
    public static class ResourceParse {
        public static final String TAG_SOLUTIONS = "solutions";
        public static final String TAG_SOLUTION = "solution";
        public static final String TAG_ITEM = "item";
        public static final String TAG_PICTURE = "picture";
        public static final String TAG_PICTURE_AREA = "pictureArea";

        /**
         * The tag strings for solution kinds match the VALUE_SOLUTION_TYPE_* strings, with two
         * exceptions: TAG_FACE_BEAUTY is "faceBeauty" while the value is "facebeauty", so they
         * differ in an exact case-sensitive comparison, and TAG_COLLAGE has no matching value.
         */
        public static final String TAG_FREE = "free";
        public static final String TAG_POSTER = "poster";
        public static final String TAG_TEMPLATE = "template";
        public static final String TAG_JOIN = "join";
        public static final String TAG_CLIP = "clip";
        public static final String TAG_BLUR = "blur";
        public static final String TAG_MOSAIC = "mosaic";
        public static final String TAG_DOODLE = "doodle";
        public static final String TAG_FACE_BEAUTY = "faceBeauty";
        public static final String TAG_DONE = "done";
        public static final String TAG_COLLAGE = "collage";
        public static final String TAG_FILTER = "filter";

        public static final String ATTR_SRC = "src";
        public static final String ATTR_TYPE = "type";

        public static final String ATTR_ALIGN_PARENT_LEFT = "alignParentLeft";
        public static final String ATTR_ALIGN_PARENT_RIGHT = "alignParentRight";
        public static final String ATTR_ALIGN_PARENT_TOP = "alignParentTop";
        public static final String ATTR_ALIGN_PARENT_BOTTOM = "alignParentBottom";

        public static final String ATTR_LEFT = "left";
        public static final String ATTR_TOP = "top";
        public static final String ATTR_RIGHT = "right";
        public static final String ATTR_BOTTOM = "bottom";

        public static final String ATTR_PADDING_LEFT = "paddingLeft";
        public static final String ATTR_PADDING_TOP = "paddingTop";
        public static final String ATTR_PADDING_RIGHT = "paddingRight";
        public static final String ATTR_PADDING_BOTTOM = "paddingBottom";

        public static final String ATTR_MASK = "mask";
        public static final String ATTR_ID = "id";
        public static final String ATTR_HINT = "hint";
        public static final String ATTR_DEPTH = "depth";
        public static final String ATTR_THUMB = "thumb";
        public static final String ATTR_ALPHA = "alpha";
        public static final String ATTR_RATOTE = "ratote";
        public static final String ATTR_WRAP_MODE = "wrapMode";
        public static final String ATTR_BACKGROUND_COLOR = "backgroundColor";
        public static final String ATTR_FILL_POLYGON = "fillPolygon";
        public static final String ATTR_HEIGHT = "height";
        public static final String ATTR_WIDTH = "width";
        public static final String ATTR_SPACING = "spacing";

        // solution type keys.

        public static final String VALUE_SOLUTION_TYPE_FREE = "free";
        public static final String VALUE_SOLUTION_TYPE_POSTER = "poster";
        public static final String VALUE_SOLUTION_TYPE_TEMPLATE = "template";
        public static final String VALUE_SOLUTION_TYPE_JOIN = "join";
        public static final String VALUE_SOLUTION_TYPE_CLIP = "clip";
        public static final String VALUE_SOLUTION_TYPE_FILTER = "filter";
        public static final String VALUE_SOLUTION_TYPE_BLUR = "blur";
        public static final String VALUE_SOLUTION_TYPE_MOSAIC = "mosaic";
        public static final String VALUE_SOLUTION_TYPE_DOODLE = "doodle";
        public static final String VALUE_SOLUTION_TYPE_FACEBEAUTY = "facebeauty";
        public static final String VALUE_SOLUTION_TYPE_DONE = "done";
        /**
         * Lists all eleven solution type keys, in their declaration order.
         */
        public static final String[] VALUE_SOLUTION_TYPE = {
                VALUE_SOLUTION_TYPE_FREE,
                VALUE_SOLUTION_TYPE_POSTER,
                VALUE_SOLUTION_TYPE_TEMPLATE,
                VALUE_SOLUTION_TYPE_JOIN,
                VALUE_SOLUTION_TYPE_CLIP,
                VALUE_SOLUTION_TYPE_FILTER,
                VALUE_SOLUTION_TYPE_BLUR,
                VALUE_SOLUTION_TYPE_MOSAIC,
                VALUE_SOLUTION_TYPE_DOODLE,
                VALUE_SOLUTION_TYPE_FACEBEAUTY,
                VALUE_SOLUTION_TYPE_DONE
        };

        // picture type keys.
        public static final String VALUE_PICTURE_TYPE_BACKGROUND = "background";
        public static final String VALUE_PICTURE_TYPE_MASK = "mask";
        public static final String VALUE_PICTURE_TYPE_FOREGROUND = "foreground";
        public static final String VALUE_PICTURE_TYPE_WIDGET = "widget";
        public static final String VALUE_PICTURE_TYPE_FRAME = "frame";
        public static final String VALUE_PICTURE_TYPE_HEADER = "header";
        public static final String VALUE_PICTURE_TYPE_FOOTER = "footer";
        public static final String VALUE_PICTURE_TYPE_EFFECTPHOTO = "effectphoto";
        public static final String VALUE_PICTURE_TYPE_CLIPFRAME = "clipframe";
        public static final String VALUE_PICTURE_TYPE_DONEPHOTO = "donePhoto";
        public static final String VALUE_PICTURE_TYPE_BLUR_SELECTOR = "blurSelector";
        public static final String VALUE_PICTURE_TYPE_MOSAIC_SELECTOR = "mosaicSelector";
        public static final String VALUE_PICTURE_TYPE_DOODLE_SELECTOR = "doodleSelector";
        public static final String VALUE_PICTURE_TYPE_TEXT_PICTURE = "text";
        /**
         * Holds only four picture type keys. Their names correspond position by position with
         * CLASS_PICTURE_TYPE and CLASS_PICTURE_PARSER_TYPE: clipframe, donePhoto, doodleSelector
         * and effectphoto pair with ClipFramePicture, DonePicture,
         * DoubleBufferDoodleSelectorPicture and EffectPicture and with the matching parsers. An
         * added entry goes at the same index in all three arrays.
         */
        public static final String[] VALUE_PICTURE_TYPE = {
                VALUE_PICTURE_TYPE_CLIPFRAME,
                VALUE_PICTURE_TYPE_DONEPHOTO,
                VALUE_PICTURE_TYPE_DOODLE_SELECTOR,
                VALUE_PICTURE_TYPE_EFFECTPHOTO
        };

        public static final String VALUE_PICTURE_AREA_TYPE_VERTICAL = "vertical";
        public static final String VALUE_PICTURE_AREA_TYPE_HORIZONTAL = "horizontal";
        /**
         * Vertical comes first and horizontal second, the same order used by
         * CLASS_PICTURE_AREA_TYPE, CLASS_PICTURE_AREA_PARSER_TYPE and TYPE_PICTURE_AREA_TYPE.
         */
        public static final String[] VALUE_PICTURE_AREA_TYPE = {
                VALUE_PICTURE_AREA_TYPE_VERTICAL, VALUE_PICTURE_AREA_TYPE_HORIZONTAL
        };

        // for path
        public static final int LOADER_PHOTO_LIMIT_WIDTH = InternalConfiger.getLoaderPhotoLimitWidth();
        /**
         * This and the width limit above are captured once, at class initialization. On a 1080 by
         * 2400 screen they are 2400 and 4266; if setupWithScreenSize had not run yet, both are 0.
         */
        public static final int LOADER_PHOTO_LIMIT_HEIGHT = InternalConfiger.getLoaderPhotoLimitHeight();
        public static final String ASSET_RESOURCES_TABLE_PATH = "resources.xml";
        public static final String ASSET_IMAGES_FOLDER = "images";
        public static final String ASSET_SOLUTIONS_FOLDER = "solutions";
        public static final String ASSET_ROOT_DIR = "";
        /**
         * The subfolder paths repeat the "images" and "solutions" prefixes as literal text instead
         * of building on ASSET_IMAGES_FOLDER and ASSET_SOLUTIONS_FOLDER, so renaming a parent
         * folder means editing every one of these strings.
         */
        public static final String ASSET_IMAGES_FRAME_FOLDER = "images/frame";
        public static final String ASSET_IMAGES_MASK_FOLDER = "images/mask";
        public static final String ASSET_IMAGES_BACKGROUND_FOLDER = "images/background";
        public static final String ASSET_IMAGES_FOREGROUND_FOLDER = "images/foreground";
        public static final String ASSET_SOLUTIONS_FREE_FOLDER = "solutions/frees";
        public static final String ASSET_SOLUTIONS_POSTER_FOLDER = "solutions/posters";
        public static final String ASSET_SOLUTIONS_TEMPLATE_FOLDER = "solutions/templates";
        public static final String ASSET_SOLUTIONS_JOIN_FOLDER = "solutions/joins";
        public static final String ASSET_SOLUTIONS_CLIP_FOLDER = "solutions/clips";
        public static final String ASSET_SOLUTIONS_FILTER_FOLDER = "solutions/filters";
        public static final String ASSET_SOLUTIONS_BLUR_FOLDER = "solutions/blurs";
        public static final String ASSET_SOLUTIONS_MOSAIC_FOLDER = "solutions/mosaics";
        public static final String ASSET_SOLUTIONS_DOODLE_FOLDER = "solutions/doodles";

        // for loading
        public static final int CONCURRENCY_LOADER_THREAD_SIZE = 4;
        public static final int ORDER_LOADER_THREAD_SIZE = 1; // don't change
                                                              // this.
        public static final String LOADER_THREAD_NAME = "ResourceLoadThread";
        public static final long LOADER_THREAD_SHUTDOWN_TIMEOUT = 1000;
        public static final int LOADER_THREAD_PRIPORTY = 4;
        public static final float LOADER_PHOTO_LIMIT_RATIO = 400;
        /**
         * For non-negative sizes the limit height (width × 16/9) is at least the limit width, so
         * the fake width takes the limit height and the fake height takes the limit width, for
         * example 4266 by 2400.
         */
        public static final int LOADER_FAKE_PHOTO_DEFAULT_WIDTH = Math.max(
                LOADER_PHOTO_LIMIT_WIDTH, LOADER_PHOTO_LIMIT_HEIGHT);
        public static final int LOADER_FAKE_PHOTO_DEFAULT_HEIGHT = Math.min(
                LOADER_PHOTO_LIMIT_WIDTH, LOADER_PHOTO_LIMIT_HEIGHT);
        public static final boolean LOADER_PHOTO_FAST_DECODE = false;
        public static final boolean LOADER_PHOTO_QUALITY_DECODE = false;
        public static final boolean LOADER_DECODE_THUMB = false;
        public static final boolean LOADER_ASYNC_LOAD_SOLUTION = false;
        public static final long LOADER_PHOTO_QUIT_FOR_TOAST_DELAY = 1000;

        /**
         * 32 × 1024 = 32,768 bytes.
         */
        public static final int BITMAP_DECODING_BUFFER_SIZE = 32 * 1024;// 32k

        /**
         * A one-element parameter-type array holding Context, the form Class.getConstructor takes
         * to look up a constructor with a single Context parameter.
         */
        public static final Class<?>[] CLASS_VIEW_SIGNATURE = new Class<?>[] {
                Context.class
        };

        public static final Class<?>[] CLASS_PICTURE_TYPE = new Class<?>[] {
                ClipFramePicture.class,
                DonePicture.class,
                DoubleBufferDoodleSelectorPicture.class,
                EffectPicture.class
        };
        public static final Class<?>[] CLASS_PICTURE_PARSER_TYPE = new Class<?>[] {
                ClipFrameParser.class,
                DonePictureParser.class,
                DoodleSelectorParser.class,
                EffectPictureParser.class
        };

        public static final Class<?>[] CLASS_PICTURE_AREA_TYPE = new Class<?>[] {
                VerticalPictureArea.class, HorizontalPictureArea.class
        };

        public static final Class<?>[] CLASS_PICTURE_AREA_PARSER_TYPE = new Class<?>[] {
                VerticalPictureAreaParser.class, HorizontalPictureAreaParser.class
        };

        /**
         * Holds fourteen Type values. They follow the declaration order of the fourteen
         * VALUE_PICTURE_TYPE_* strings, except that Type.DONE, which pairs with donePhoto, is last
         * rather than tenth. This array is not index-aligned with the four-element
         * VALUE_PICTURE_TYPE.
         */
        public static final Type[] TYPE_PICTURE_TYPE = new Type[] {
                Type.BACKGROUND,
                Type.MASK,
                Type.FOREGROUND,
                Type.WIDGET,
                Type.FRAME,
                Type.HEADER,
                Type.FOOTER,
                Type.EFFECTPHOTO,
                Type.CLIPFRAME,
                Type.BLURSELECTOR,
                Type.MOSAICSELECTOR,
                Type.DOODLESELECTOR,
                Type.TEXT,
                Type.DONE,
        };

        public static final Type[] TYPE_PICTURE_AREA_TYPE = new Type[] {
                Type.VERTICAL, Type.HORIZONTAL
        };

        public static final String VALUE_SIZE_MATCH_PARENT = "match_parent";
        public static final String VALUE_SIZE_WRAP_CONTENT = "wrap_content";
        public static final String VALUE_SIZE_DISPLAY_SIZE = "display_size";

        public static final String VALUE_WRAP_MODE_REPERT = "repeat";
        public static final String VALUE_WRAP_MODE_CLAMP = "clamp";
        public static final String VALUE_WRAP_MODE_NONE = "none";
    }

    /**
     * RGB_565 stores 2 bytes per pixel and has no alpha channel. At the 4096 by 4096 limit, a
     * saved collage bitmap is 33,554,432 bytes.
     */
    public static class TemplateCollage extends Collage {
        public final static Bitmap.Config SAVE_COLLAGE_COLOR_CONFIG = Bitmap.Config.RGB_565;
        public final static int SAVE_COLLAGE_WIDTH_LIMIT = 4096;
        public final static int SAVE_COLLAGE_HEIGHT_LIMIT = 4096;
        /**
         * This float-picture depth of 100 sits on the opposite side of zero from
         * Collage.LAYOUT_DEFAULT_DEPTH, which is -100. The default alpha of 128 is about half
         * opacity.
         */
        public static final int FLOAT_PICTURE_DEFAULT_DEPTH = 100;
        public static final int FLOAT_PICTURE_DEFAULT_ALPHA = 128;
    }

    /**
     * Width is capped at 4096, while the height limit of Integer.MAX_VALUE (2,147,483,647) sets no
     * practical cap. Multiplying these two limits in int arithmetic would overflow.
     */
    public static class JoinCollage extends Collage {
        public final static Bitmap.Config SAVE_COLLAGE_COLOR_CONFIG = Bitmap.Config.RGB_565;
        public final static int SAVE_COLLAGE_WIDTH_LIMIT = 4096;
        public final static int SAVE_COLLAGE_HEIGHT_LIMIT = Integer.MAX_VALUE;

    }

    /**
     * Saves use JPEG at quality 90 on Bitmap.compress's 0 to 100 scale. Of the three extension
     * strings, only ".jpg" matches the configured compress format.
     */
    public static class Collage {
        public static final int SAVE_COLLAGE_COMPRESS_QUALITY = 90;
        public static final Bitmap.CompressFormat SAVE_COLLAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
        public static final String SAVE_COLLAGE_FORMAT_NAME_JPEG = ".jpg";
        public static final String SAVE_COLLAGE_FORMAT_NAME_PNG = ".png";
        public static final String SAVE_COLLAGE_FORMAT_NAME_WBMP = ".bmp";

        public static final int LAYOUT_DEFAULT_DEPTH = -100;

        public static final int SOLUTION_THUMB_CACHE_SIZE = 64;

        /**
         * The -1 sentinel is also the ARGB int for opaque white (0xffffffff). If the attribute
         * resolves to opaque white, the cache never counts as filled and each call reads the
         * attribute again.
         */
        private static int sMaskHintColor = -1;

        /**
         * The first call resolves the referenced theme color attribute through the given context
         * and caches it for the whole process. Later calls ignore their context argument, so a
         * different theme seen after the first call is not picked up.
         */
        public static int getMaskHintColor(Context context) {
            if (-1 == sMaskHintColor) {
                sMaskHintColor = OplusContextUtil.getAttrColor(context,
                        R.attr.c05);
            }
            return sMaskHintColor;
        }

        /**
         * This is a SimpleDateFormat pattern: the quotes keep IMG literal, so a name looks like
         * IMG_ followed by eight date digits, an underscore and six time digits.
         */
        public static final String TIME_STAMP_NAME = "'IMG'_yyyyMMdd_HHmmss";
        public static final boolean ENABLED_SAVED_TOAST = false;
    }

    public static class Gesture {
        public static final boolean CENTER_POINTER_AS_ROTATE_PIVORT = true;
        public static final boolean CENTER_POINTER_AS_SCALE_PIVORT = true;
        public static final float JOINT_PAGE_TOP_SCROLL_AREA = 0.15f;
        public static final float JOINT_PAGE_BOTTOM_SCROLL_AREA = 0.15f;
        public static final boolean ENABLE_SCALE_SMOOTHER = false;
        public static final boolean ENABLE_ROTATE_SMOOTHER = false;
        public static final long FAST_CLICK_INTERVAL = 500;

        /**
         * This flag is written by setLongPressEnable or by Config.setLongPressEnabled, and is
         * false until either one is called.
         */
        private static boolean sEnableLongPress;

        public static boolean getLongPressEnable() {
            return sEnableLongPress;
        }

        public static void setLongPressEnable(boolean enable) {
            sEnableLongPress = enable;
        }
    }

    public static class ClipPhotoEditor extends PhotoEditor {

        public static final float MODIFY_JUDGE_PRECISION = 0.001f;

        public static final int CLIP_PHOTO_MIN_HEIGHT_AND_WIDTH_PX = 20;
        // 裁剪参数
        public static final String CLIP_PARAMS_DATA_KEY = "ClipParamsData";

        public final static float EFFECT_PHOTO_BLUR_PHOTO_DOWNSAMPLE = 10;
        public final static int EFFECT_PHOTO_BLUR_PHOTO_OPTIMAZE_SIZE = 500;
        public final static float EFFECT_PHOTO_MAX_SCALE_FACOTOR = 20;
        public final static float EFFECT_PHOTO_MIN_SCALE_FACOTOR = 1f;
        // used for dark cover. the color is 0xcc000000
        public final static int EFFECT_PHOTO_DARK_COVER_COLOR = 0xcc000000;

        public static final boolean CLIP_FRAME_ALLOW_FULLAREA_TOUCHABLE = false;

        public static final int CLIP_FRAME_LINE_COLOR = Color.WHITE;
        public static final int CLIP_FRAME_CORNER_LINE_COLOR = Color.WHITE;
        /**
         * Alpha 0xff makes this hint color fully opaque, unlike the translucent cover colors
         * elsewhere in this class.
         */
        public static final int CLIP_FRAME_CORNER_LINE_HINT_COLOR = 0xff3fcab8;
        public static final int CLIP_FRAME_VERTICAL_BISECTRIX_COUNT = 3;
        public static final int CLIP_FRAME_HORIZONTAL_BISECTRIX_COUNT = 3;
        public static final int CLIP_FRAME_LINE_WIDTH_DP = 1;
        public static final int CLIP_FRAME_GRID_LINE_WIDTH_DP = 1;
        public static final int CLIP_FRAME_CORNER_LINE_HEIGHT_DP = 16;
        public static final int CLIP_FRAME_CORNER_LINE_WIDTH_DP = 2;
        public static final int CLIP_GRID_CORNER_CIRCLE_RADIUS = 2;
        public static final int CLIP_FRAME_CORNER_CIRCLE_RADIUS = 4;
    }

    /**
     * The *_DP constants are density-independent inputs, and the s* fields hold the pixel widths
     * that setupWithScreenSize computes from them. Before setup, min and max hold 10 and 100, and
     * the default holds the unscaled 4.5.
     */
    public static class DoodlePhotoEditor extends PhotoEditor {
        public static final float MIN_DOODLE_LINE_WIDTH_DP = 2f;
        public static final float MAX_DOODLE_LINE_WIDTH_DP = 15f;
        public static final float DEFAULT_DOODLE_LINE_WIDTH_DP = 4.5f;
        /**
         * Six colors, each fully opaque (alpha 0xff). A color index must stay between 0 and 5, and
         * DEFAULT_DOODLE_COLOR_INDEX 0 selects 0xffef3737.
         */
        public static final int[] COLOR_LIST = {
                0xffef3737, 0xfff59b1a, 0xffffe400, 0xff2ee56a,
                0xff299bea, 0xff7e27e0,
        };
        public static final int DEFAULT_DOODLE_COLOR_INDEX = 0;
        public static final String DOODLE_PARAMS_DATA_KEY = "DoodleParamsData";
        // editor view
        public static final float COLOR_ICON_WIDTH_WITH_DP = 45f;
        public static final float COLOR_ICON_HEIGHT_WITH_DP = 45f;
        public static final float COLOR_ICON_PADDING_WITH_DP = 13.5f;
        public static final int COLOR_ICON_HINT_COLOR = Color.WHITE;
        public static final float COLOR_ICON_HINT_LINE_WIDTH_DP = 1.33f;
        /**
         * This is white at alpha 0x5a (90 of 255, about 35 percent). The stroke color 0x19000000
         * below is black at alpha 25 of 255, about 10 percent.
         */
        public static final int DOODLE_SELECTOR_SOLID_COLOR = 0x5affffff;
        public static final float DOODLE_SELECTOR_LINE_WIDTH = 3f;// select
                                                                  // circle
        public static final int DOODLE_SELECTOR_STROKE_COLOR = 0x19000000;
        public static final int BUFFER_FACTOR = 5;

        /**
         * These starting values apply only until setupWithScreenSize overwrites them.
         */
        private static float sMinDoodleLineWidth = 10f;
        private static float sMaxDoodleLineWidth = 100f;
        private static float sDefaultDoodleLineWidth = DEFAULT_DOODLE_LINE_WIDTH_DP;

        public static float getDefaultDoodleLineWidth() {
            return sDefaultDoodleLineWidth;
        }

        public static float getMaxDoodleLineWidth() {
            return sMaxDoodleLineWidth;
        }

        public static float getMinDoodleLineWidth() {
            return sMinDoodleLineWidth;
        }

        /**
         * The setters do no range check, so nothing here enforces min ≤ default ≤ max.
         * setupWithScreenSize keeps that order because it scales 2, 4.5 and 15 by the same
         * positive density.
         */
        public static void setDefaultDoodleLineWidth(float width) {
            sDefaultDoodleLineWidth = width;
        }

        public static void setMaxDoodleLineWidth(float width) {
            sMaxDoodleLineWidth = width;
        }

        public static void setMinDoodleLineWidth(float width) {
            sMinDoodleLineWidth = width;
        }

    }

    public static class BlurPhotoEditor extends PhotoEditor {
        // 模糊参数
        public static final String BLUR_PARAMS_DATA_KEY = "BlurParamsData";
        public static final int BLUR_PROCESS_BUFFER_SIZE = 2;
        /**
         * 1 / 3f evaluates to about 0.3333, a fraction rather than a value on a 0 to 100 scale.
         */
        public static final float BLUR_VISTON_BLENDING_AREA_PERCENT = 1 / 3f;
        public static final int BLUR_VISTON_PREVIEW_FRAME_DELAY_MS = 50;
        public static final float BLUR_VISTON_STRENGTH_MAX_VALUE = 6;
        /**
         * The parameter range runs from 25 to 500, a 20-fold span. The strength has a separate
         * ceiling of 6.
         */
        public static final float BLUR_VISTON_PARAMETER_MAX_VALUE = 500;
        public static final float BLUR_VISTON_PARAMETER_MIN_VALUE = 25;

        /**
         * Returns the width argument unchanged; height has no effect on the result. For example,
         * (1080, 2400) gives 1080.
         */
        public static final float getReferenceEdgeSize(float width, float height) {
            return width;
        }
    }

    public static class Action {
        public static final String COLLAGE_ACTION = "com.oppo.gallery.collage.action";
        public static final String PHOTOEDITOR_ACTION = "com.oppo.gallery.editor.action";
        /**
         * This string equals the platform's Intent.ACTION_VIEW value.
         */
        public static final String SYSTEM_VIEW_ACTION = "android.intent.action.VIEW";
        public static final String OPPO_GALLERY_ACTION = "oppo.intent.action.VIEW";
        public static final String IMAGE_PATH_LIST = "IMAGE_PATH_LIST";
        public static final String IMAGE_COUNT = "IMAGE_COUNT";

        public static final String SDCARD_PRIOR_CHANGE_ACTION = "com.oppo.gallery3d.action.update_sdcard_switch_status";
    }

    /**
     * Must run before ResourceParse first initializes if the loader limits are to reflect the
     * screen. Calling it again later updates the screen size and doodle widths but not the limits
     * ResourceParse has already captured.
     */
    public static void setupWithScreenSize(Context context) {
        Resources resources = context.getResources();
        // Both a null Resources and null metrics collapse to the same fallback path handled below.
        final DisplayMetrics displayMetrics = resources != null ? resources.getDisplayMetrics() : null;

        // Without metrics both sides are stored as 0, which makes both loader limits 0 if
        // ResourceParse initializes afterwards.
        InternalConfiger.sScreenWidthPixels = displayMetrics != null ? displayMetrics.widthPixels : 0;
        InternalConfiger.sScreenHeightPixels = displayMetrics != null ? displayMetrics.heightPixels : 0;

        // Converts dp to pixels by multiplying by density. At density 3.0 the minimum becomes 6
        // pixels, the maximum 45 and the default 13.5. Without metrics the raw dp numbers are
        // stored unscaled.
        DoodlePhotoEditor.setMinDoodleLineWidth(displayMetrics != null ?
                DoodlePhotoEditor.MIN_DOODLE_LINE_WIDTH_DP * displayMetrics.density
                : DoodlePhotoEditor.MIN_DOODLE_LINE_WIDTH_DP);

        DoodlePhotoEditor.setMaxDoodleLineWidth(displayMetrics != null ?
                DoodlePhotoEditor.MAX_DOODLE_LINE_WIDTH_DP * displayMetrics.density
                : DoodlePhotoEditor.MAX_DOODLE_LINE_WIDTH_DP);

        DoodlePhotoEditor.setDefaultDoodleLineWidth(displayMetrics != null ?
                DoodlePhotoEditor.DEFAULT_DOODLE_LINE_WIDTH_DP * displayMetrics.density
                : DoodlePhotoEditor.DEFAULT_DOODLE_LINE_WIDTH_DP);

    }

    public static class ActivityKeeper {
        public static final int KEEP_BACKGROUND_ACTIVITY_SIZE = 1;
        public static final boolean ENABLE_ACTIVITY_KEEPER = true;
    }
}
