package resources;

/**
 * Raw sound resource IDs for click and switch feedback.
 */
public final class SoundRes {

    public static final int color_numberpicker_click = 2131689472;

    public static final int color_switch_sound_off = 2131689473;

    public static final int color_switch_sound_on = 2131689474;
}
