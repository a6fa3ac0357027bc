/*
 * Gives static text direction and alignment helpers backed by one strategy object chosen at class
 * load. Each subclass in the chain overrides part of it: NoOpTextAlignmentImpl returns fixed
 * values, ApiTextAlignmentImpl reads and writes alignment on the View, and BaseTextAlignmentImpl
 * adds a fixed direction.
 */
package compat.view;

import android.annotation.SuppressLint;
import android.view.View;

public class TextAlignmentCompat {

    static final TextAlignmentImpl impl;

    static {
        // With this choice, direction is always 2, getting and setting alignment go to the View,
        // and isTextAlignmentResolved is always true.
        impl = new BaseTextAlignmentImpl();
    }

    public static int getTextDirection(View view) {
        return impl.getTextDirection(view);
    }

    public static int getTextAlignment(View view) {
        return impl.getTextAlignment(view);
    }

    public static boolean isTextAlignmentResolved(View view) {
        return impl.isTextAlignmentResolved(view);
    }

    public static void setTextAlignment(View view, int textAlignment) {
        impl.setTextAlignment(view, textAlignment);
    }

    interface TextAlignmentImpl {
        int getTextDirection(View view);

        int getTextAlignment(View view);

        void setTextAlignment(View view, int textAlignment);

        boolean isTextAlignmentResolved(View view);
    }

    /**
     * Setting is ignored here, so a later get still returns 5.
     */
    static class NoOpTextAlignmentImpl implements TextAlignmentImpl {
        public int getTextDirection(View view) {
            return 4;
        }

        public int getTextAlignment(View view) {
            return 5;
        }

        public void setTextAlignment(View view, int textAlignment) {
        }

        public boolean isTextAlignmentResolved(View view) {
            return false;
        }
    }

    static class ApiTextAlignmentImpl extends NoOpTextAlignmentImpl {
        @SuppressLint({"NewApi"})
        @Override
        public int getTextAlignment(View view) {
            return view.getTextAlignment();
        }

        @SuppressLint({"NewApi"})
        @Override
        public void setTextAlignment(View view, int textAlignment) {
            view.setTextAlignment(textAlignment);
        }

        /**
         * Reports true without asking the view.
         */
        @Override
        public boolean isTextAlignmentResolved(View view) {
            return true;
        }
    }

    /**
     * Only the direction differs from the parent; everything else is inherited from
     * ApiTextAlignmentImpl.
     */
    static class BaseTextAlignmentImpl extends ApiTextAlignmentImpl {
        @Override
        public int getTextDirection(View view) {
            return 2;
        }
    }
}
