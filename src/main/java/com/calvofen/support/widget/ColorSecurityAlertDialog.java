/*
 * Builds a confirmation dialog from an inflated layout holding a message, an optional checkbox and
 * a statement line with one tappable link, then wraps it in a non-cancelable AlertDialog with two
 * buttons. The Builder fills the outer object's private view and listener fields directly. Most
 * setters only store values that create() applies later, while the checkbox text setters write to
 * the view at once. Each choice goes to one OnSelectedListener, with the button constant or 0 for
 * a checkbox toggle, plus the checked state that the checkbox listener keeps current. show,
 * dismiss and isShowing do nothing until create() has run.
 */
package com.calvofen.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.reflect.Method;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import color.support.v7.app.AlertDialog;

import com.calvofen.support.util.ColorChangeTextUtil;

public class ColorSecurityAlertDialog {
    private static final String TAG = "ColorSecurityAlertDialog";

    /**
     * System property key read by reflection in Builder.init to decide whether the statement line
     * is visible by default.
     */
    private static final String REGION_MARK = "ro.oppo.regionmark";

    /**
     * Null until Builder.create() assigns it, which is why every public method below checks it
     * first.
     */
    private AlertDialog mAlertDialog;

    /**
     * Inflated once in Builder.init with no parent, then handed to AlertDialog.Builder.setView in
     * create().
     */
    private View mLayout;

    private TextView mMsgTextView;
    private TextView mStatementTextView;
    private CheckBox mCheckBox;

    /**
     * Read by the button, back-key and checkbox listeners; it may stay null, and then those events
     * are simply not reported.
     */
    private OnSelectedListener mOnSelectedListener;
    private OnLinkTextClickListener mOnLinkTextClickListener;

    /**
     * which is Dialog.BUTTON_POSITIVE or BUTTON_NEGATIVE from the buttons and the back key, or 0
     * from a checkbox toggle; isChecked is the checkbox state at that moment.
     */
    public interface OnSelectedListener {
        void onSelected(int which, boolean isChecked);
    }

    /**
     * Called from the click handler of the link span in the statement text.
     */
    public interface OnLinkTextClickListener {
        void onLinkTextClick();
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Returns false both before create() and while the dialog is hidden.
     */
    public boolean isShowing() {
        if (mAlertDialog != null) {
            return mAlertDialog.isShowing();
        }
        return false;
    }

    public void show() {
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    /**
     * Protected, so callers get instances through Builder, which fills every view and listener
     * field.
     */
    protected ColorSecurityAlertDialog() {
    }

    public static class Builder {
        private Context mContext;
        private ColorSecurityAlertDialog mSecurityAlertDialog;

        private int mTheme;

        private String mMessage;
        private String mTitle;
        private String mButtonPositiveString;
        private String mButtonNegativeString;
        /**
         * Shared with the listeners built in create(): the checkbox listener writes it, and the
         * button and back-key listeners read it, so each report carries the latest state.
         */
        private boolean mIsChecked;
        /**
         * When false, create() hides the checkbox and attaches no listener to it, so mIsChecked
         * keeps the value given to setChecked.
         */
        private boolean mHasCheckBox = true;

        /**
         * -1 marks "use the default resource"; create() treats any id <= 0 as unset.
         */
        private int mLinkId;
        private int mStatementId;

        private int mBackgroundColor;

        /**
         * Seeded from the region property in init; setShowStatementText overrides it if called
         * later.
         */
        private boolean mIsShowStatementText;

        /**
         * Reports a back press as a negative choice, once per key down and only while the dialog
         * is showing and a listener is set. Returning false leaves the key event unconsumed.
         */
        private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSecurityAlertDialog.mAlertDialog != null
                            && mSecurityAlertDialog.mAlertDialog.isShowing()
                            && mSecurityAlertDialog.mOnSelectedListener != null) {
                        mSecurityAlertDialog.mOnSelectedListener.onSelected(Dialog.BUTTON_NEGATIVE,
                                mIsChecked);
                    }
                }
                return false;
            }
        };

        public Builder(Context context) {
            mSecurityAlertDialog = new ColorSecurityAlertDialog();
            init(context);
        }

        /**
         * The theme wrapper makes the inflated layout and string lookups use that theme, and the
         * id is kept for AlertDialog.Builder; the one-argument constructor leaves mTheme at 0.
         */
        public Builder(Context context, int theme) {
            mSecurityAlertDialog = new ColorSecurityAlertDialog();
            init(new ContextThemeWrapper(context, theme));
            mTheme = theme;
        }

        /**
         * Views are looked up once here, right after construction, so setters such as
         * setCheckBoxString can write to them directly at any point before create().
         */
        private void init(Context context) {
            mContext = context;
            mSecurityAlertDialog.mLayout = LayoutInflater.from(context)
                    .inflate(LayoutRes.color_security_alert_dialog, null);
            mSecurityAlertDialog.mMsgTextView = (TextView) mSecurityAlertDialog.mLayout
                    .findViewById(IdRes.color_security_alertdailog_message);
            mSecurityAlertDialog.mStatementTextView = (TextView) mSecurityAlertDialog.mLayout
                    .findViewById(IdRes.color_security_alertdialog_statement);
            mSecurityAlertDialog.mCheckBox = (CheckBox) mSecurityAlertDialog.mLayout
                    .findViewById(IdRes.color_security_alertdailog_checkbox);

            mLinkId = -1;
            mStatementId = -1;

            // The statement text is shown by default only for certain regions
            ClassLoader loader = mContext.getClassLoader();
            // SystemProperties.get(key, default) is static, so the class object passed to invoke
            // is ignored. The flag is set only when the property equals one of two region codes,
            // ignoring case; any reflection failure is printed and leaves the flag false.
            try {
                Class<?> cls = loader.loadClass("android.os.SystemProperties");
                Method methodGet = cls.getDeclaredMethod("get", new Class<?>[] {
                        String.class, String.class
                });
                String code = (String) methodGet.invoke(cls,
                        new Object[] {
                                REGION_MARK, ""
                        });
                if (code.equalsIgnoreCase("EUEX")
                        || code.equalsIgnoreCase("JP")) {
                    mIsShowStatementText = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Line count is only known after layout, so a one-shot global layout listener chooses
         * alignment: more than one line uses text start, a single line is centred. The same text
         * is set again so the view lays out with the new alignment, and the listener removes
         * itself so it runs only once.
         */
        private void relayoutMessageView() {
            mSecurityAlertDialog.mMsgTextView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mSecurityAlertDialog.mMsgTextView.getLineCount() > 1) {
                                mSecurityAlertDialog.mMsgTextView
                                        .setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            } else {
                                mSecurityAlertDialog.mMsgTextView
                                        .setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                            mSecurityAlertDialog.mMsgTextView.setText(mSecurityAlertDialog.mMsgTextView
                                    .getText());
                            mSecurityAlertDialog.mMsgTextView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    });
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveString(String ok) {
            mButtonPositiveString = ok;
            return this;
        }

        public Builder setPositiveString(int okId) {
            mButtonPositiveString = mContext.getString(okId);
            return this;
        }

        public Builder setNegativeString(String cancel) {
            mButtonNegativeString = cancel;
            return this;
        }

        public Builder setNegativeString(int cancelId) {
            mButtonNegativeString = mContext.getString(cancelId);
            return this;
        }

        /**
         * Unlike most setters this writes to the checkbox view immediately instead of storing a
         * field for create().
         */
        public Builder setCheckBoxString(int messageId) {

            mSecurityAlertDialog.mCheckBox.setText(messageId);

            return this;
        }

        public Builder setCheckBoxString(String message) {
            mSecurityAlertDialog.mCheckBox.setText(message);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            mSecurityAlertDialog.mOnSelectedListener = onSelectedListener;
            return this;
        }

        /**
         * The statement is accepted only when its string contains the %1$s placeholder that
         * create() fills with the link text; otherwise, or for ids <= 0, -1 selects the default
         * statement. The link id is stored as given, and create() falls back to the default link
         * for ids <= 0.
         */
        public Builder setStatementLinkString(int statement, int link) {
            if (statement <= 0) {
                mStatementId = -1;
            } else {
                String statementStr = mContext.getString(statement);
                if (!TextUtils.isEmpty(statementStr) && statementStr.contains("%1$s")) {
                    mStatementId = statement;
                } else {
                    mStatementId = -1;
                }
            }
            mLinkId = link;
            return this;
        }

        public Builder setOnLinkTextClickListener(OnLinkTextClickListener listener) {
            mSecurityAlertDialog.mOnLinkTextClickListener = listener;
            return this;
        }

        public Builder setChecked(boolean isChecked) {
            mIsChecked = isChecked;
            return this;
        }

        public Builder setHasCheckBox(boolean result) {
            mHasCheckBox = result;
            return this;
        }

        /**
         * Returns null until create() has run.
         */
        public Dialog getSecurityAlertDialog() {
            return mSecurityAlertDialog.mAlertDialog;
        }

        public Builder setCustomBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setShowStatementText(boolean showStatement) {
            mIsShowStatementText = showStatement;
            return this;
        }

        /**
         * Applies all stored settings to the views and builds the AlertDialog; it must run before
         * show() has any effect.
         */
        public ColorSecurityAlertDialog create() {

            if (mIsShowStatementText) {
                mSecurityAlertDialog.mStatementTextView.setVisibility(View.VISIBLE);
            } else {
                mSecurityAlertDialog.mStatementTextView.setVisibility(View.GONE);
            }

            // The link text is resolved first because it is both the format argument of the
            // statement and the substring that receives the clickable span.
            String link;
            String statementStr;
            if (mLinkId <= 0) {
                link = mContext
                        .getString(StringRes.color_security_alertdailog_privacy);
            } else {
                link = mContext.getString(mLinkId);
            }
            if (mStatementId <= 0) {
                statementStr = mContext
                        .getString(StringRes.color_security_alertdailog_statement,
                                link);
            } else {
                statementStr = mContext.getString(mStatementId, link);
            }

            // Finds the link inside the formatted statement. Example: statement "Read %1$s" with
            // link "Privacy" gives "Read Privacy", start 5, length 7, so the span covers offsets 5
            // to 12.
            final int termsStartIndex = statementStr.indexOf(link);
            final int termsStrLength = link.length();

            SpannableStringBuilder builder = new SpannableStringBuilder(statementStr);

            ColorClickableSpan statusBarLineClick = new ColorClickableSpan(mContext);
            statusBarLineClick
                    .setStatusBarClickListener(new ColorClickableSpan.SpannableStrClickListener() {

                        @Override
                        public void onClick() {
                            if (mSecurityAlertDialog.mOnLinkTextClickListener != null) {
                                mSecurityAlertDialog.mOnLinkTextClickListener.onLinkTextClick();
                            }
                        }
                    });

            builder.setSpan(statusBarLineClick, termsStartIndex, termsStartIndex + termsStrLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight stops a coloured block being drawn behind the link when it
            // is tapped.
            mSecurityAlertDialog.mStatementTextView
                    .setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            mSecurityAlertDialog.mStatementTextView.setText(builder);
            // LinkMovementMethod is what dispatches taps on the span to its onClick.
            mSecurityAlertDialog.mStatementTextView.setMovementMethod(LinkMovementMethod
                    .getInstance());

            // getDimensionPixelSize already returns pixels, so sizes are applied with
            // COMPLEX_UNIT_PX to avoid scaling them a second time; the message and checkbox sizes
            // below use the same font scale and arguments.
            int defaultStatTxtSize = mContext.getResources().getDimensionPixelSize(
                    DimenRes.TD05);
            float fontScale = mContext.getResources().getConfiguration().fontScale;
            int txtSize = (int) ColorChangeTextUtil.getSuitableFontSize(defaultStatTxtSize, fontScale, 5);

            mSecurityAlertDialog.mStatementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    txtSize);

            // Only touches on the link part of the statement are handled; the rest are consumed
            mSecurityAlertDialog.mStatementTextView.setOnTouchListener(new View.OnTouchListener() {
                // On down, offsets outside the link return true and swallow the gesture, while
                // offsets inside return false so the TextView and its movement method handle it,
                // and the view is drawn pressed. The offset must lie strictly between start and
                // end, so in the example above only 6 to 11 count. Up and cancel clear the pressed
                // state and schedule a redraw after 70 ms.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    int action = event.getActionMasked();
                    float x = event.getX();
                    float y = event.getY();
                    int off = mSecurityAlertDialog.mStatementTextView.getOffsetForPosition(x, y);
                    boolean inRange = (off > termsStartIndex) && (off < termsStartIndex + termsStrLength);
                    switch (action) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mSecurityAlertDialog.mStatementTextView.setPressed(false);
                            mSecurityAlertDialog.mStatementTextView.postInvalidateDelayed(70L);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            result = !inRange;
                            if (!result) {
                                mSecurityAlertDialog.mStatementTextView.setPressed(true);
                                mSecurityAlertDialog.mStatementTextView.invalidate();
                            }
                            break;
                    }
                    return result;
                }
            });

            // Text and size are set before relayoutMessageView so its layout callback measures the
            // final text.
            mSecurityAlertDialog.mMsgTextView.setText(mMessage);
            int defaultMsgTxtSize = mContext.getResources().getDimensionPixelSize(
                    DimenRes.TD07);
            txtSize = (int) ColorChangeTextUtil.getSuitableFontSize(defaultMsgTxtSize, fontScale, 5);
            mSecurityAlertDialog.mMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    txtSize);
            relayoutMessageView();

            // The checkbox reports each toggle at once with which 0, and the updated state also
            // travels with any later button or back-key report.
            if (mHasCheckBox) {
                mSecurityAlertDialog.mCheckBox.setVisibility(View.VISIBLE);
                mSecurityAlertDialog.mCheckBox.setChecked(mIsChecked);
                int defaultCheckBoxTxtSize = mContext.getResources().getDimensionPixelSize(
                        DimenRes.TD05);
                txtSize = (int) ColorChangeTextUtil.getSuitableFontSize(defaultCheckBoxTxtSize, fontScale, 5);
                mSecurityAlertDialog.mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        txtSize);
                mSecurityAlertDialog.mCheckBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                mIsChecked = isChecked;

                                if (mSecurityAlertDialog.mOnSelectedListener != null) {
                                    mSecurityAlertDialog.mOnSelectedListener.onSelected(0,
                                            mIsChecked);
                                }
                            }
                        });

            } else {
                mSecurityAlertDialog.mCheckBox.setVisibility(View.GONE);
            }

            // Null button strings fall back to the library's allow and reject texts; both click
            // handlers forward which unchanged, so listeners see the Dialog button constants.
            AlertDialog.Builder builderTmp = new AlertDialog.Builder(mContext, mTheme)
                    .setTitle(mTitle).setView(mSecurityAlertDialog.mLayout)
                    .setPositiveButton(
                            mButtonPositiveString == null ? mContext
                                    .getString(StringRes.color_allow_text)
                                    : mButtonPositiveString,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mSecurityAlertDialog.mOnSelectedListener != null) {
                                        mSecurityAlertDialog.mOnSelectedListener.onSelected(which,
                                                mIsChecked);
                                    }

                                }
                            })
                    .setNegativeButton(
                            mButtonNegativeString == null ? mContext
                                    .getString(StringRes.color_reject_text)
                                    : mButtonNegativeString,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mSecurityAlertDialog.mOnSelectedListener != null) {
                                        mSecurityAlertDialog.mOnSelectedListener.onSelected(which,
                                                mIsChecked);
                                    }
                                }
                            });
            // Not cancelable, so back and outside touches do not cancel the dialog; the back key
            // still reaches mOnKeyListener first.
            mSecurityAlertDialog.mAlertDialog = builderTmp.setCancelable(false)
                    .setOnKeyListener(mOnKeyListener).create();
            return mSecurityAlertDialog;
        }
    }
}
