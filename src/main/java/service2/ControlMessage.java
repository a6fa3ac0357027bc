/*
 * Converts between integer control codes and constants, and any code that matches no constant
 * falls back to UNKNOWN.
 */
package service2;

public enum ControlMessage {
    STOP_SERVICE, UNKNOWN;

    private final int code;

    ControlMessage() {
        // Codes follow the declaration order, starting at 200
        this.code = ordinal() + 200;
    }

    /**
     * Scans every constant in turn, so 200 returns STOP_SERVICE, while 201 and 999 both return
     * UNKNOWN.
     */
    public static ControlMessage valueOf(int i) {
        for (ControlMessage controlMessage : values()) {
            if (i == controlMessage.code) {
                return controlMessage;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return this.code;
    }
}
