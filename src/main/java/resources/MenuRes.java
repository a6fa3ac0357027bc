package resources;

/**
 * Menu resource ID; it must match the packaged table.
 */
public final class MenuRes {

    public static final int edit_text_preference_dialog_menu = 2131558402;
}
