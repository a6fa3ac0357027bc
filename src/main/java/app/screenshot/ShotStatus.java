/*
 * Screenshot status values, each with a numeric code equal to its ordinal plus 100; fromCode maps
 * a code back to its value.
 */
package app.screenshot;

public enum ShotStatus {

    SHOT_RESTART,
    LOAD_COMPLETE,
    LOAD_START,
    WATCH_COMPLETE,
    WATCH_START,

    UNKNOWN;


    private final int code;

    ShotStatus() {
        // For example, SHOT_RESTART gets 100 and UNKNOWN 105, so reordering the constants changes
        // every code after the change.
        this.code = ordinal() + 100;
    }

    public int getCode() {
        return code;
    }

    public static ShotStatus fromCode(int code) {
        ShotStatus[] values = values();
        for (ShotStatus status: values) {
            if (code == status.code) {
                return status;
            }
        }
        // Any code outside 100–105 falls back to UNKNOWN, which also owns code 105.
        return UNKNOWN;
    }
}
