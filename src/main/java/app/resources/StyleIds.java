/*
 * Holds int style resource identifiers as public constants, mostly notification text appearances
 * and widget styles.
 */
package app.resources;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2131821123;

    public static final int TextAppearance_Compat_Notification_Info = 2131821124;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131821126;

    public static final int TextAppearance_Compat_Notification_Time = 2131821129;

    public static final int TextAppearance_Compat_Notification_Title = 2131821131;

    public static final int Widget_Compat_NotificationActionContainer = 2131821490;

    public static final int Widget_Compat_NotificationActionText = 2131821491;

    /**
     * A blank final set in the static block, so readers load it at run time instead of inlining it
     * like the other constants.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131821600;
    }
}
