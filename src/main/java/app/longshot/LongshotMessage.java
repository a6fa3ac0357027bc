/*
 * Enumerates long-screenshot workflow messages and gives each one an integer code, with a lookup
 * that turns a code back into its constant.
 */
package app.longshot;

public enum LongshotMessage {
    COMPARE_COMPLETE,
    END_COMPLETE,
    END_START,
    OBTAIN_COMPLETE,
    PREPARE_COMPLETE,
    PREPARE_START,
    SCROLL_COMPLETE,
    STITCH_COMPLETE,
    STITCH_UPDATE,
    STOP_START,
    TRIM_COMPLETE,
    UNKNOWN;

    // Message codes start at 300, following declaration order
    private final int value = ordinal() + 300;

    /**
     * Scans every constant in turn, so 303 yields OBTAIN_COMPLETE (ordinal 3). A code with no
     * match, such as 299 or 400, yields UNKNOWN. UNKNOWN's own code, 311, also maps back to it.
     */
    public static LongshotMessage fromValue(int value) {
        for (LongshotMessage longshotMessage : values()) {
            if (value == longshotMessage.value) {
                return longshotMessage;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
