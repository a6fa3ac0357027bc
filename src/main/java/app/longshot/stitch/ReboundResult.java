/*
 * Outcome codes for a rebound check, plus a lookup from a stored ordinal.
 */
package app.longshot.stitch;

public enum ReboundResult {
    IS_REBOUND, NO_COMPARE, NO_REBOUND, NOT_MATCHED, UNKNOWN;

    public static ReboundResult fromOrdinal(int ordinal) {
        for (ReboundResult value : values()) {
            if (ordinal == value.ordinal()) {
                return value;
            }
        }
        // Ordinals outside 0 to 4 fall back to NOT_MATCHED, not UNKNOWN.
        return NOT_MATCHED;
    }
}
