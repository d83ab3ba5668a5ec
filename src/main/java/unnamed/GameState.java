package unnamed;

/**
 * Values the scripts set (ScriptRunner commands 2 and '1'). The player reads inputLocked.
 */
public final class GameState {
    public static int value;
    public static boolean inputLocked;
    public static int overlayLevel;
}
