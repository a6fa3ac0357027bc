// Stand-in for the vendor UI-library class ColorNavigationPresenter: the MenuPresenter that keeps a
// ColorNavigationMenuView in step with its menu. Written from ColorNavigationMenuView's calls.
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

public class ColorNavigationPresenter implements MenuPresenter {
    private ColorNavigationMenuView mMenuView;
    private boolean mUpdateSuspended;
    private int mId;

    public void setMenuView(ColorNavigationMenuView menuView) {
        mMenuView = menuView;
    }

    public void setId(int id) {
        mId = id;
    }

    /** While suspended, menu changes do not rebuild the items (the menu view re-initialises them). */
    public void setUpdateSuspended(boolean suspended) {
        mUpdateSuspended = suspended;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        if (mMenuView != null) {
            mMenuView.initialize(menu);
        }
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        return mMenuView;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        if (mUpdateSuspended || mMenuView == null) {
            return;
        }
        mMenuView.updateMenuView();
    }

    @Override
    public void setCallback(Callback cb) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
}
