/*
 * Linked list of dialogs; the second constructor builds a snapshot copy of another stack.
 */
package com.coloros.screenshot.ui.dialog;

import java.util.LinkedList;

public class DialogStack extends LinkedList<Dialog2> {
    public DialogStack() {
        super();
    }

    public DialogStack(DialogStack stack) {
        clear();
        addAll(stack);
    }

}
