// Stand-in for the vendor framework class com.oplus.view.inputmethod.OplusInputMethodManager;
// hides the soft keyboard through the platform InputMethodManager.
package com.oplus.view.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class OplusInputMethodManager {
    public static void hideSoftInput(Context context) {
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(null, 0);
        }
    }
}
