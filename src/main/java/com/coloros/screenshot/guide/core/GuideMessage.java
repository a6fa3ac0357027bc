/*
 * Message codes for the guide handler, each 700 plus its ordinal.
 */
package com.coloros.screenshot.guide.core;

public enum GuideMessage {

    SHOW_GESTURE_GUIDE,
    DISMISS_GESTURE_GUIDE,

    UNKNOWN;

    private final int code;

    GuideMessage() {
        // Gives SHOW 700, DISMISS 701, UNKNOWN 702; reordering constants changes the codes.
        code = 700 + ordinal();
    }

    /**
     * Codes that match no constant map to UNKNOWN.
     */
    public static GuideMessage fromCode(int msgWhat) {
        for (GuideMessage msg : GuideMessage.values()) {
            if (msgWhat == msg.code) {
                return msg;
            }
        }

        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
