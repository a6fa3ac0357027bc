package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableWidgetHelper {
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;
    private final View view;

    /**
     * Throws ClassCastException if the Expandable is not a View.
     */
    public ExpandableWidgetHelper(Expandable expandable) {
        this.view = (View) expandable;
    }

    /**
     * Restores the current state of the ExpandableWidgetHelper from the provided {@code stateBundle}.
     */
    public void restoreState(Bundle stateBundle) {
        // The keys must match saveState. Missing keys restore as collapsed with hint 0.
        expanded = stateBundle.getBoolean("expanded", false);
        expandedComponentIdHint = stateBundle.getInt("expandedComponentIdHint", 0);
        // Only an expanded restore notifies dependents. Collapsed is the default state, so no
        // notification is sent for it.
        if (expanded) {
            notifyDependents();
        }
    }

    /**
     * Persists the current state of the ExpandableWidgetHelper to the returned Bundle.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return bundle;
    }

    /**
     * Sets whether or not the identified {@link Expandable} widget is expanded and notifies
     * {@link CoordinatorLayout} dependents if there is a change in expanded state.
     *
     * @param expanded Whether the {@link Expandable} widget should be expanded or not.
     * @return true if the specified {@code expanded} value is different from the current {@code
     *     expanded} state.
     */
    public boolean setExpanded(boolean expanded) {
        // Repeated calls with the same value neither notify nor return true.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            notifyDependents();
            return true;
        }
        return false;
    }

    /** Returns whether the identified {@link Expandable} widget is expanded or not. */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns the ID of the {@link Expandable}'s expanded component.
     */
    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    /**
     * Sets the ID of the {@link Expandable}'s expanded component.
     */
    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        // Changing the hint never notifies dependents.
        this.expandedComponentIdHint = expandedComponentIdHint;
    }

    /**
     * Notifies dependents of expanded state changes. The notification is only sent out if the
     * view's parent is a {@link CoordinatorLayout}.
     */
    private void notifyDependents() {
        ViewParent viewParent = view.getParent();
        // Nothing is sent when the parent is not a CoordinatorLayout, including when the view has
        // no parent.
        if (viewParent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) viewParent;
            coordinatorLayout.dispatchDependentViewsChanged(view);
        }
    }
}
