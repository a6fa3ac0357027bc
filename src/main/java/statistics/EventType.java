package statistics;

/**
 * The constant names are sent as event IDs through name(), so renaming one changes the reported
 * ID.
 */
public enum EventType {
    BACKKEY,
    BACKBUTTON,
    BROADCAST,
    CAPTURE,
    CREATE,
    DELETE,
    DONE,
    EDIT,
    ENTRY,
    ERROR,
    EXIT,
    INIT,
    LOAD,
    LONGSHOT,
    LONGSHOTPAGE,
    PROMPT,
    SAVE,
    SEND,
    SETTINGS,
    STOP,
    TIMEOUT,
    STARTCOUNT,
    FULLAPPINFO,
    FULLCLICKEDIT,
    MARKPEN,
    CLIP,
    AREASCREENSHOT,
    AREAINFO,
    AREAACTION,
    CLIPACTION,
    MARKPENACTION,
    ENTERSETTING,
    APPINFO,
    FLOATSTARTPOSTION,
    FLOATACTION,
    FLOAT_WINDOW_ACTION,
    SETTINGPOSITONSTATIC,
    SETTINGPOSITONCHANGE,
    SETTINGDELETESTATIC,
    SETTINGDELETECHANGE,

    /**
     * Static and change pairs: the static form goes through updateStaticEvent, and the change form
     * goes through addEvent.
     */
    SETTINGPLAYSOUNDSTATIC,
    SETTINGPLAYSOUNDCHANGE,
    SETTINGTHREEFINGERSTATIC,
    SETTINGTHREEFINGERCHANGE,
    SETTING_PHYSICAL_KEYS_CHANGE,
    SETTING_PHYSICAL_KEYS_STATIC,
    SETTINGAREASTATIC,
    SETTINGAREACHANGE,
    TRANSLATE_BUTTON,
    FULL_SCREEN_TRANSLATE,
    DESTROY,
}
