// Stand-in for the vendor UI-library class ColorPopupWindow (ColorListPopupWindow): a popup window
// that lets a listener see it before it opens and take over its dismissal.
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ColorPopupWindow extends ColorBasePopupWindow {
    public interface OnPreInvokePopupListener {
        /** Called before the window opens. */
        void onPreInvoke(ColorPopupWindow popupWindow);

        /** Called with the window's layout parameters once it is attached; changes are applied. */
        void onPreInvokePopup(WindowManager.LayoutParams p);
    }

    public interface OnAnimateDismissListener {
        /** Takes over dismiss(); it closes the window with superDismiss(). */
        void onAnimateDismiss(ColorPopupWindow popupWindow);
    }

    private OnPreInvokePopupListener mPreInvokeListener;
    private OnAnimateDismissListener mAnimateDismissListener;

    public ColorPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPreInvokePopupListener(OnPreInvokePopupListener listener) {
        mPreInvokeListener = listener;
    }

    public void setOnAnimateDismissListener(OnAnimateDismissListener listener) {
        mAnimateDismissListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (mPreInvokeListener != null) {
            mPreInvokeListener.onPreInvoke(this);
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        applyPreInvokePopup();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPreInvokeListener != null) {
            mPreInvokeListener.onPreInvoke(this);
        }
        super.showAtLocation(parent, gravity, x, y);
        applyPreInvokePopup();
    }

    private void applyPreInvokePopup() {
        View content = getContentView();
        if (mPreInvokeListener == null || content == null) {
            return;
        }
        View root = content.getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            mPreInvokeListener.onPreInvokePopup((WindowManager.LayoutParams) params);
            WindowManager wm = content.getContext().getSystemService(WindowManager.class);
            wm.updateViewLayout(root, params);
        }
    }

    @Override
    public void dismiss() {
        if (mAnimateDismissListener != null) {
            mAnimateDismissListener.onAnimateDismiss(this);
        } else {
            super.dismiss();
        }
    }

    /** Closes the window directly. */
    public void superDismiss() {
        super.dismiss();
    }
}
