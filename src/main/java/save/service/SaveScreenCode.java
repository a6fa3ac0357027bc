/*
 * Maps numeric codes to constants whose code is ordinal plus 500; UNKNOWN (500) is also the
 * fallback, so every lookup returns it.
 */
package save.service;

public enum SaveScreenCode {
    UNKNOWN;

    private final int code;

    SaveScreenCode() {
        code = ordinal() + 500;
    }

    public static SaveScreenCode fromCode(int code) {
        for (SaveScreenCode c : values()) {
            if (code == c.code) {
                return c;
            }
        }
        return UNKNOWN;
    }
}
