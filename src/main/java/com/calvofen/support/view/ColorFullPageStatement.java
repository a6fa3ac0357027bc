/*
 * Builds a full-page statement screen by inflating a fixed layout into this LinearLayout and
 * wiring its statement text, bottom confirm button, exit text button, privacy icon and two
 * height-capped scroll views. Every constructor funnels into the four-argument one, which calls
 * init to inflate and look up the child views before it reads styled attributes, so the views
 * exist when attribute text is applied. Clicks on the two buttons are forwarded to a single
 * OnButtonClickListener that can be set or replaced at any time. Callers add extra content through
 * setContainer and cap the statement area's height through setStatementMaxHeight.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.IdRes;
import resources.LayoutRes;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorChangeTextUtil;
import com.calvofen.support.widget.ColorButton;
import com.calvofen.support.widget.MaxHeightScrollView;

public class ColorFullPageStatement extends LinearLayout {

    private TextView mAppStatement;
    private ImageView mPrivacyIcon;
    private Context mContext;
    private MaxHeightScrollView mContainer;
    private MaxHeightScrollView mScrollText;
    private OnButtonClickListener mOnButtonClickListener;
    private LayoutInflater mLayoutInflater;
    private TextView mExitButton;
    private ColorButton mBottomButton;

    public ColorFullPageStatement(Context context) {
        this(context, null);
    }

    /**
     * Inflates with this view as the root, so the layout's children attach directly to this
     * LinearLayout, and every findViewById lookup depends on that inflation having run first.
     */
    private void init() {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflateLayout = mLayoutInflater.inflate(
                LayoutRes.color_full_page_statement, this);
        mAppStatement = inflateLayout.findViewById(IdRes.txt_statement);
        mBottomButton = inflateLayout.findViewById(IdRes.btn_confirm);
        mContainer = inflateLayout.findViewById(IdRes.text_field1);
        mScrollText = inflateLayout.findViewById(IdRes.scroll_text);
        mExitButton = inflateLayout.findViewById(IdRes.txt_exit);
        mPrivacyIcon = inflateLayout.findViewById(IdRes.img_privacy_icon);
        mContainer.setNestedScrollingEnabled(true);
        ColorChangeTextUtil.adaptFontSize(mAppStatement, 2);
        // The listener is read at click time, so clicks before setButtonListener, or after it is
        // given null, are simply ignored.
        mBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onBottomButtonClick();
                }
            }
        });
        mExitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onExitButtonClick();
                }
            }
        });
    }

    /**
     * A false argument uses INVISIBLE, not GONE, so the icon keeps its layout space and the
     * surrounding views do not shift.
     */
    public void isShowPrivacyIcon(boolean isShow) {
        if (isShow) {
            mPrivacyIcon.setVisibility(VISIBLE);
        } else {
            mPrivacyIcon.setVisibility(INVISIBLE);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ColorFullPageStatement(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public ColorFullPageStatement(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * init must run before the attributes are read, because the setText calls below write into
     * views that init looks up.
     */
    public ColorFullPageStatement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
        TypedArray attr = mContext.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorFullPageStatement);
        String buttonText = attr
                .getString(StyleableAttrs.ColorFullPageStatement_exitButtonText);
        // textField1 holds the bottomButtonText attribute and buttonText holds exitButtonText.
        String textField1 = attr
                .getString(StyleableAttrs.ColorFullPageStatement_bottomButtonText);
        String appStatement = attr
                .getString(StyleableAttrs.ColorFullPageStatement_appStatement);
        // The statement text is set even when the attribute is absent, while the two button labels
        // below replace the layout's own text only when their attribute is given.
        mAppStatement.setText(appStatement);
        if (textField1 != null) {
            mBottomButton.setText(textField1);
        }
        if (buttonText != null) {
            mExitButton.setText(buttonText);
        }
        // The TypedArray is recycled only after all three strings have been read; nothing reads
        // attr after this.
        attr.recycle();
    }

    public TextView getAppStatement() {
        return mAppStatement;
    }

    public MaxHeightScrollView getScrollTextView() {
        return mScrollText;
    }

    public void setAppStatement(CharSequence appStatement) {
        mAppStatement.setText(appStatement);
    }

    public void setButtonListener(
            OnButtonClickListener mOnButtonClickListener) {
        this.mOnButtonClickListener = mOnButtonClickListener;
    }

    public void setButtonText(CharSequence text) {
        mBottomButton.setText(text);
    }

    /**
     * Each call adds another child to the container rather than replacing the earlier one.
     */
    public void setContainer(View container) {
        mContainer.addView(container);
    }

    public void setExitButtonText(CharSequence text) {
        mExitButton.setText(text);
    }

    /**
     * Applies to the statement scroll view only; the container passed to setContainer is not
     * capped by this call.
     */
    public void setStatementMaxHeight(int height) {
        mScrollText.setMaxHeight(height);
    }

    /**
     * onExitButtonClick is fired by the exit text view and onBottomButtonClick by the bottom
     * ColorButton.
     */
    public interface OnButtonClickListener {
        void onExitButtonClick();

        void onBottomButtonClick();
    }
}
