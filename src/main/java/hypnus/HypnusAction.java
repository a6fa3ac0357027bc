package hypnus;

/**
 * Performance-boost actions a component asks for while it works (setHypnusAction) and drops
 * again when it quits (clearHypnusAction).
 */
public enum HypnusAction {
    ACTION_INSTALLATION(1);

    private final int value;

    HypnusAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
