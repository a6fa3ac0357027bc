// Stand-in for the vendor UI-library class ColorBaseListPopupWindow (super of ColorListPopupWindow):
// a list of choices in a popup window anchored to a view. Subclasses choose the window through
// createPopupWindow.
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ColorBaseListPopupWindow {
    private final Context mContext;
    private final ColorBasePopupWindow mPopup;
    private ListView mListView;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View mAnchor;

    public ColorBaseListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mPopup = createPopupWindow(context, attrs, defStyleAttr, defStyleRes);
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    ColorBasePopupWindow createPopupWindow(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        return new ColorBasePopupWindow(context, attrs, defStyle, defStyleRes);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public void setAnchorView(View anchor) {
        mAnchor = anchor;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
        if (mListView != null) {
            mListView.setOnItemClickListener(listener);
        }
    }

    public void show() {
        if (mListView == null) {
            mListView = new ListView(mContext);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mItemClickListener);
            mPopup.setContentView(mListView);
        }
        if (mPopup.isShowing()) {
            mPopup.update();
        } else if (mAnchor != null) {
            mPopup.showAsDropDown(mAnchor, 0, 0, Gravity.START);
        }
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public ListView getListView() {
        return mListView;
    }
}
