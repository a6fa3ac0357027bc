/*
 * Floating tip bubble built from the floating_guide_text layout: text, an optional cancel button
 * and three arrows, of which setDirection shows one. setDirection also sets the root gravity and
 * records the direction, which getUpArrowMarginSpace uses to report an offset only for the up
 * arrow; onMeasure refreshes that offset from the arrow's measured width. A SparseArray holds
 * caller values keyed by int. Its public methods match those of GuideTips, which leaves most of
 * them empty.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;

public class GuideFloatingTextView extends LinearLayout implements NameProvider {

    /**
     * Built during field initialisation from getClassName().
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * Values are single bits, but setDirection accepts exactly one of them; a combination such as
     * 3 falls to the default branch and is rejected.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_UP = 1 << 2;

    /**
     * Missing keys give null from getExtra.
     */
    private SparseArray<Object> mExtras;

    /**
     * Arrow visibility stays as the layout defines it until setDirection is called, even though
     * the field starts as left.
     */
    private int mDirection;

    private LinearLayout mRoot;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private ImageView mUpArrow;
    private TextView mText;
    private ImageButton mCancel;

    private int mUpArrowMarginBase;
    private int mUpArrowMarginSpace;

    public GuideFloatingTextView(Context context) {
        this(context, null);
    }

    public GuideFloatingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideFloatingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GuideFloatingTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mExtras = new SparseArray<>();

        mDirection = DIRECTION_LEFT;

        View root = LayoutInflater.from(context).inflate(R.layout.floating_guide_text, this, true);
        if (root != null) {
            mRoot = (LinearLayout) root.findViewById(R.id.root_layout);
            mLeftArrow = root.findViewById(R.id.guide_left_arrow);
            mRightArrow = root.findViewById(R.id.guide_right_arrow);
            mUpArrow = root.findViewById(R.id.guide_up_arrow);
            mText = root.findViewById(R.id.guide_tips_text);
            mCancel = root.findViewById(R.id.guide_tips_cancel);
        }


        // Pixel base margin; the space equals it until the first measure pass adds half the arrow
        // width.
        mUpArrowMarginBase = context.getResources().getDimensionPixelSize(
                R.dimen.guide_floating_text_up_arrow_margin_space);
        mUpArrowMarginSpace = mUpArrowMarginBase;
    }

    @Override
    public String getClassName() {
        return "GuideFloatingTextView";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures children first, so the arrow width is current; e.g. a 12px base
        // and a 20px arrow give 22px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Base margin plus half the up arrow's width, recomputed on every measure pass.
        mUpArrowMarginSpace = mUpArrowMarginBase + mUpArrow.getMeasuredWidth() / 2;
    }

    public Object getExtra(int key) {
        return mExtras.get(key);
    }

    public void setExtra(int key, Object extra) {
        mExtras.put(key, extra);
    }

    public int getUpArrowMarginSpace() {
        // Left and right directions report no offset.
        if (mDirection == DIRECTION_UP) {
            return mUpArrowMarginSpace;
        }
        return 0;
    }

    public void setCancelAction(View.OnClickListener listener) {
        if (mCancel != null) {
            mCancel.setOnClickListener(listener);
        }
    }

    public void setCancelButtonEnabled(boolean enabled) {
        if (mCancel != null) {
            mCancel.setVisibility(enabled ? VISIBLE : GONE);
            // Disabling also drops the click listener, so setCancelAction must be called again
            // after re-enabling.
            if (!enabled) {
                mCancel.setOnClickListener(null);
            }
        }
    }

    /**
     * The boolean form only chooses right (true) or left (false), never up.
     */
    public void setDirection(boolean right) {
        setDirection(right ? DIRECTION_RIGHT : DIRECTION_LEFT);
    }

    public void setDirection(int direction) {
        // All four views must exist; otherwise the call is ignored and mDirection keeps its old
        // value.
        if ((mRoot != null) && (mLeftArrow != null) && (mRightArrow != null) && (mUpArrow
                != null)) {
            switch (direction) {
                case DIRECTION_LEFT:
                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "setDirection : left");

                    mRoot.setGravity(Gravity.START);
                    mLeftArrow.setVisibility(VISIBLE);
                    mRightArrow.setVisibility(GONE);
                    mUpArrow.setVisibility(GONE);
                    break;
                case DIRECTION_RIGHT:
                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "setDirection : right");

                    mRoot.setGravity(Gravity.END);
                    mLeftArrow.setVisibility(GONE);
                    mRightArrow.setVisibility(VISIBLE);
                    mUpArrow.setVisibility(GONE);
                    break;
                case DIRECTION_UP:
                    AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "setDirection : up");

                    mRoot.setGravity(Gravity.START);
                    mLeftArrow.setVisibility(GONE);
                    mRightArrow.setVisibility(GONE);
                    mUpArrow.setVisibility(VISIBLE);
                    break;
                default:

                    AppLog.logError(AppLog.LogCategory.GUIDE, TAG,
                            "setDirection ERROR: unsupported direction: " + direction);

                    // Returning here skips the assignment below, so an unsupported value leaves
                    // the previous direction in place.
                    return;
            }
            mDirection = direction;
        }
    }

    public void setText(int resId) {
        if (mText != null) {
            mText.setText(resId);

            AppLog.logVerbose(AppLog.LogCategory.GUIDE, TAG, "setText : " + mText.getText());
        }
    }
}
