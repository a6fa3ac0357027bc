/*
 * Maps numeric codes to constants, each code being ordinal plus 600; with only UNKNOWN (600),
 * every lookup yields UNKNOWN.
 */
package save.service;

public enum SaveLongCode {
    UNKNOWN;

    private final int code;

    SaveLongCode() {
        code = ordinal() + 600;
    }

    public static SaveLongCode fromCode(int code) {
        for (SaveLongCode c : values()) {
            if (code == c.code) {
                return c;
            }
        }
        return UNKNOWN;
    }
}
