// Stand-in for the vendor UI-library popup ColorPopupListWindow (overflow menu of
// ColorActionMenuViewV6): a popup window with a list of PopupListItem rows (icon and title).
package com.calvofen.support.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ColorPopupListWindow extends PopupWindow {
    private final Context mContext;
    private final ListView mListView;
    private final List<PopupListItem> mItems = new ArrayList<>();

    public ColorPopupListWindow(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        mListView.setAdapter(new ItemAdapter());
        mListView.setBackground(new ColorDrawable(0xFFFFFFFF));
        setContentView(mListView);
        setFocusable(true);
    }

    public void setDismissTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
    }

    /** The rows to show; the list is read when the adapter is refreshed. */
    public void setItemList(List<PopupListItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return mListView;
    }

    /** Sizes the window to its widest row and the sum of the row heights. */
    public void measurePopupWindow() {
        BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, mListView);
            row.measure(unspecified, unspecified);
            width = Math.max(width, row.getMeasuredWidth());
            height += row.getMeasuredHeight();
        }
        height += mListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        setWidth(width);
        setHeight(height);
    }

    public void show(View anchor) {
        measurePopupWindow();
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            int padding = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setMinHeight(Math.round(48 * mContext.getResources().getDisplayMetrics().density));
            view.setTextColor(0xDE000000);
            PopupListItem item = mItems.get(position);
            view.setText(item.getTitle());
            view.setEnabled(item.isEnabled());
            view.setCompoundDrawablePadding(padding / 2);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            return view;
        }
    }
}
