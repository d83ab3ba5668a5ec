package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Font, layout constants of the 240x320 screen, and small tables.
 */
public final class AnimTable {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Height of a text line in px. */
    public static final int lineHeight = 16;
    /** Width of one (Chinese) character in px. */
    public static final int charWidth = 12;
    /** Width dialog text is wrapped to: 15 characters; the dialog frame adds 20. */
    public static final int wrapWidth = 180;
    /** Bag capacity: the number of entries playerState.items may hold. */
    public static final int maxItems = 30;
    /** Vertical shake offsets, picked by shakeTicks % 4. */
    public static final int[] shakeOffsets = {0, 3, 0, -3};
    /**
     * Sprite transform composition, row t = {t, vertical flip after t, horizontal mirror after t},
     * in MIDP Sprite.TRANS_* values. AnimFrame uses column 1 to flip a frame upside down and
     * column 2 to mirror it.
     */
    public static final int[][] transformTable = {
        {0, 1, 2}, {1, 0, 3}, {2, 3, 0}, {3, 2, 1},
        {4, 6, 5}, {5, 7, 4}, {6, 4, 7}, {7, 5, 6}
    };
    /** Effects loaded on every map; [0] and [1] are the hit sparks Monster and Monster2 use. */
    public static final int[] hitSparkIds = {2, 3};
}
