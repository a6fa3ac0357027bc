/*
 * Tracks the open dialogs in a DialogStack, in the order they were added. It runs the finish
 * listeners when the stack empties while autoFinish is on. startDialog creates or reuses a dialog,
 * wraps the params' DismissListener so a completed dismissal removes the dialog from the stack,
 * optionally closes the others, then stacks and shows it. Stack changes happen under the stack's
 * own monitor. Because the dismissal path re-enters that lock from the same thread, closing
 * dialogs while holding it does not block.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.Context;
import android.util.Log;

import app.log.AppLog;
import app.log.ShotUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import static app.log.AppLog.LogCategory.DIALOG;
import static app.log.AppLog.logDebug;
import static app.log.AppLog.logVerbose;

public final class DialogManager {
    private final static String TAG = "[TalnoRen]" + AppLog.padTag("DialogManager");
    private final DialogStack stack = new DialogStack();
    private final List<DialogManager.OnFinishListener> finishListeners = new ArrayList<>();
    private final Context context;
    /**
     * Cleared around bulk closes so listeners do not fire mid-operation; dismissAllDialogs,
     * dismissDialogsByName and startDialog set it back to true when done, whatever setAutoFinish
     * left it at.
     */
    private boolean autoFinish = true;

    private DialogManager(Context context) {
        logVerbose(DIALOG, TAG, "new");
        this.context = context;
    }

    /**
     * closeDialogsWithoutLock
     */
    private void closeAllInternal() {
        // Callers hold the stack lock. The copy is needed because each dismissal that goes through
        // removes its dialog from stack, which would break direct iteration.
        if (!stack.isEmpty()) {
            DialogStack temp = new DialogStack(stack);
            for (Dialog2 dialog : temp) {
                dismissDialog(dialog);
            }
        }
    }

    private Dialog2.DismissListener wrapListener(Dialog2 dialog, DialogParams params) {
        Dialog2.DismissListener raw = params.getCheckListener();
        // An existing wrapper for the same dialog is reused; a wrapper for another dialog is
        // replaced around its inner listener, so a reused params object never wraps twice.
        if (raw instanceof DismissWrapper && ((DismissWrapper) raw).dialog == dialog) {
            return raw;
        } else {
            if (raw instanceof DismissWrapper) {
                raw = ((DismissWrapper) raw).listener;
            }
            return new DismissWrapper(dialog, raw);
        }

    }

    private boolean containsName(String name, List<String> items) {
        for (String item : items) {
            if (name != null && name.equals(item)) {
                return true;
            }
        }
        return false;
    }

    private Dialog2 createDialog(final DialogType type, final String name, final DialogParams params) {
        logVerbose(DIALOG, TAG, "newDialog : " + name);
        // UNKNOWN yields null; the name is set only on a created dialog.
        Dialog2 dialog = type.create(this, params);
        if (dialog != null) {
            dialog.setName(name);
        }
        return dialog;
    }

    private boolean hasFlag(int flags, int flag) {
        // All bits of flag must be set: flags 3 has both 1 and 2, while flags 2 has only 2.
        return (flags & flag) == flag;
    }

    private void moveNamed(List<Dialog2> dialogs, List<String> names) {
        if (names != null) {
            // Iterator removal keeps the walk valid; matched dialogs leave the stack in stack
            // order so startDialog can put them back after the close.
            Iterator<Dialog2> it = stack.iterator();
            while (it.hasNext()) {
                Dialog2 item = it.next();
                String itemName = item.getName();
                if (containsName(itemName, names)) {
                    it.remove();
                    dialogs.add(item);
                }
            }
        }
    }

    private void finishIfEmpty() {
        // Listeners run while holding the listener lock, and when reached from a dismissal, also
        // while holding the stack lock.
        if (autoFinish && stack.isEmpty()) {
            synchronized (finishListeners) {
                for (DialogManager.OnFinishListener listener : finishListeners) {
                    listener.onFinish();
                }
            }
        }
    }

    private Dialog2 removeByName(String name) {
        synchronized (stack) {
            Iterator<Dialog2> it = stack.iterator();
            while (it.hasNext()) {
                Dialog2 dialog = it.next();
                // Only the first dialog with that name is taken out and returned.
                if (name != null && name.equals(dialog.getName())) {
                    it.remove();
                    return dialog;
                }
            }
            return null;
        }
    }

    /**
     * Whether the finish listeners fire when the last dialog closes (used by the longshot states:
     * on after a save, off while the longshot still runs).
     */
    public void setAutoFinish(boolean enabled) {
        autoFinish = enabled;
    }

    public void addFinishListener(DialogManager.OnFinishListener listener) {
        if (listener != null) {
            synchronized (finishListeners) {
                if (!finishListeners.contains(listener)) {
                    finishListeners.add(listener);
                }
            }
        }
    }

    public void closeAllDialogs() {
        logVerbose(DIALOG, TAG, "closeAllDialogs start");
        synchronized (stack) {
            closeAllInternal();
        }
        logVerbose(DIALOG, TAG, "closeAllDialogs finish");
    }

    public void dismissDialog(Dialog2 dialog) {
        if (dialog != null) {
            logVerbose(DIALOG, TAG, "dismissDialog : " + dialog.getName());
            // The dialog may intercept this; it leaves the stack only when its DismissWrapper's
            // onDialogDismiss runs.
            dialog.dismiss();
        }
    }

    public void dismissAllDialogs(boolean finish) {
        logVerbose(DIALOG, TAG, "dismissAllDialogs start : " + finish);
        synchronized (stack) {
            autoFinish = false;
            closeAllInternal();
            autoFinish = true;
            // With finish false the listeners stay silent even if every dialog closed; with true
            // they run at most once here, if the stack ended empty.
            if (finish) {
                finishIfEmpty();
            }
        }
        logVerbose(DIALOG, TAG, "dismissAllDialogs finish");
    }

    public void dismissDialogsByName(String name) {
        logVerbose(DIALOG, TAG, "dismissDialogsByName : " + name);
        synchronized (stack) {
            autoFinish = false;
            try {
                for (Dialog2 dialog : stack) {
                    if (dialog.getName().equals(name)) {
                        dismissDialog(dialog);
                    }
                }
            } catch (final ConcurrentModificationException ex) {
                logVerbose(DIALOG, TAG, "ConcurrentModificationException : " + stack.size());
                logDebug(AppLog.LogCategory.ERROR, TAG, "ConcurrentModificationException : " + Log.getStackTraceString(ex));
                autoFinish = true;
                return;
            }
            autoFinish = true;
        }
    }

    public Dialog2 findByName(String name) {
        synchronized (stack) {
            for (Dialog2 dialog : stack) {
                if (dialog.getName().equals(name)) {
                    return dialog;
                }
            }
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    public void clearFinishListeners() {
        synchronized (finishListeners) {
            finishListeners.clear();
        }
    }

    public void removeFinishListener(OnFinishListener listener) {
        if (listener != null) {
            synchronized (finishListeners) {
                finishListeners.remove(listener);
            }
        }
    }

    public void startDialog(DialogParams params) {
        final String name = params.getName();
        final DialogType type = params.getType();
        final List<String> names = params.getItems();
        final int flags = params.getFlags();
        // Bit 1 closes every other dialog except those named in getItems. Bit 2 takes an existing
        // dialog with the same name out of the stack and reuses it instead of creating one.
        final boolean sole = hasFlag(flags, 1);
        final boolean unique = hasFlag(flags, 2);
        Dialog2 dialog = unique ? removeByName(name) : null;
        logVerbose(DIALOG, TAG, "startDialog : " + name + "=" + dialog);
        if (dialog == null) {
            dialog = createDialog(type, name, params);
        }
        // Nothing is shown or stacked when no dialog could be made, as for DialogType.UNKNOWN.
        if (dialog == null) {
            return;
        }
        // Set before startShow, which in DialogDelegate copies the check listener from params into
        // the dialog's delegate.
        params.setCheckListener(wrapListener(dialog, params));

        synchronized (stack) {
            List<Dialog2> dialogs = new ArrayList<>();
            // Example: flags 3, name "a", items ["b"], stack [a, b, c]. removeByName leaves [b,
            // c], moveNamed sets b aside leaving [c], and c is dismissed; if that goes through,
            // the stack ends as [b, a].
            if (sole) {
                autoFinish = false;
                moveNamed(dialogs, names);
                closeAllInternal();
                autoFinish = true;
            }
            for (Dialog2 dlg : dialogs) {
                stack.addLast(dlg);
            }
            stack.addLast(dialog);
            logVerbose(DIALOG, TAG, "addToStack : " + name + ", mStack=" + stack.size());
        }

        dialog.startShow(params);
    }

    public void waitAllDialogsClosed() {
        final long second = 50L; //50ms
        logVerbose(DIALOG, TAG, "waitAllDialogsClosed start");
        int count;
        synchronized (stack) {
            count = stack.size();
        }
        while (true) {
            // count starts at the stack size and drops once per 50 ms poll. With 2 dialogs the
            // wait ends after at most 3 sleeps, about 150 ms, and an empty stack returns at once.
            if (count < 0) {//already waited enough
                break;
            }
            // The lock is held only for each check, so dismissals can update the stack during the
            // sleeps.
            synchronized (stack) {
                if (stack.isEmpty()) {
                    break;
                }
            }
            ShotUtils.sleepQuietly(second, false);
            count--;
        }
        logVerbose(DIALOG, TAG, "waitAllDialogsClosed finish");
    }

    public static DialogManager create(Context context) {
        return new DialogManager(context);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Ties the caller's listener to one dialog: intercept calls pass straight through, and a
     * completed dismissal also drops the dialog from the stack after the caller's listener runs.
     */
    private class DismissWrapper implements Dialog2.DismissListener {
        private final Dialog2.DismissListener listener;
        private final Dialog2 dialog;

        public DismissWrapper(Dialog2 dialog, Dialog2.DismissListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onDialogDismiss() {
            if (listener != null) {
                listener.onDialogDismiss();
            }
            synchronized (stack) {
                stack.remove(dialog);
                finishIfEmpty();
                logVerbose(DIALOG, TAG, "onDialogDismiss : " + dialog);
            }
        }

        @Override
        public boolean onInterceptCancel() {
            if (listener != null) {
                return listener.onInterceptCancel();
            }
            return false;
        }

        @Override
        public boolean onInterceptDismiss() {
            if (listener != null) {
                return listener.onInterceptDismiss();
            }
            return false;
        }
    }

}
