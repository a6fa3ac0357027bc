package app.expand;

/**
 * Implemented by a {@link android.view.View} that can report whether it is expanded.
 *
 * @see ExpandableWidgetHelper
 */
public interface Expandable {

    /**
     * Implementations must be Views, because ExpandableWidgetHelper casts them to View.
     */
    boolean isExpanded();
}
