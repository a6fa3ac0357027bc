package resources;

/**
 * These XML resource IDs are keyboard layouts and badge definitions.
 */
public final class PasswordKeyboardRes {

    public static final int oppo_password_kbd_numeric = 2131951616;

    public static final int oppo_password_kbd_qwerty = 2131951617;

    public static final int oppo_password_kbd_special_symbols = 2131951618;

    public static final int oppo_password_kbd_symbols = 2131951619;

    /**
     * The badge entries share this class with the keyboard layouts, and each ID must still match
     * the table.
     */
    public static final int standalone_badge = 2131951620;

    public static final int standalone_badge_gravity_bottom_end = 2131951621;

    public static final int standalone_badge_gravity_bottom_start = 2131951622;

    public static final int standalone_badge_gravity_top_start = 2131951623;

    public static final int standalone_badge_offset = 2131951624;
}
