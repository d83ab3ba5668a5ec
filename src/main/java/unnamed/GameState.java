package unnamed;

/**
 * Values the scripts set (ScriptRunner commands 2 and '1'). Nothing in the game reads them back.
 */
public final class GameState {
    public static int value;
    public static boolean overlayActive;
    public static int overlayLevel;
}
