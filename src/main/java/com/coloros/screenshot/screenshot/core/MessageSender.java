/*
 * Builds an android.os.Message from a code, an optional payload and a delay, then passes it to
 * AppThreads.MAIN.onMessage.
 */
package com.coloros.screenshot.screenshot.core;

import android.os.Message;

import thread.AppThreads;

public final class MessageSender {

    public static void sendMessageWithObject(int what, Object obj, long delay) {
        // Message.obtain reuses a pooled Message when one is free.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        AppThreads.MAIN.onMessage(msg, delay);
    }

    public static void sendMessage(int what) {
        sendMessageDelayed(what, 0);
    }

    public static void sendMessageDelayed(int what, long delay) {
        sendMessageWithObject(what, null, delay);
    }
}
