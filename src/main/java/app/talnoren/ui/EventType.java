/*
 * UI event kinds, each holding a fixed integer code that getCode() returns; UNKNOWN holds 0.
 */
package app.talnoren.ui;

/**
 * Codes are not unique: DELETE, EDIT and AREA_SCREENSHOT all hold 0x7E4, so a code cannot identify
 * one constant.
 */
public enum EventType {
    CAPTURE(0x906),
    DEBUG(0x901),
    DELETE(0x7E4),
    EDIT(0x7E4),
    TOAST(0x901),
    WAIT(0x901),
    LONGSHOT(0x8FF),
    LONGSHOT_DONE(0x90D),
    AREA_SCREENSHOT(0x7E4),
    AREA_PREVIEW(0x8FF),
    GUIDE(0x8FF),
    GUIDE_PANEL(0x90D),
    MOVIE_SHOT_MANUEL_CAPTURE(0x8FF),
    MOVIE_SHOT_LIST(0x7E4),
    MOVIE_SHOT_STITCH_PREVIEW(0x7E4),
    MOVIE_SHOT_MANUEL_STITCH(0x7E4),
    MOVIE_SHOT_LINE_STITCH_PREVIEW(0x7E4),
    
    UNKNOWN(0x0);
    
    public int getCode() {
        return code;
    }
    
    private final int code;
    
    EventType(int code) {
        this.code = code;
    }
}
