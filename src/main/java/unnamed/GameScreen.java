/*
 * Runs the in-game screens of a 240×320 game: update() and render() are called once per frame and
 * branch on GameRunner.sceneId into the title intro (15), the map (20), pause (21), loading (22),
 * the menu (23), game over (31), a sending notice (32), the mall (33) and the credits (36). Static
 * vectors hold the map's sprites, markers, portals and layered effects, and resortSprites merges
 * them by y into sortedSprites, which the map update steps through and renderWorld paints back to
 * front. Script actions such as camera pans, dialogs, speech bubbles, bar or grid transitions and
 * timers keep the waiting ScriptRunner in callback and clear its waiting flag when they end, while
 * checkCallbacks steps that script each update. An open dialog of type 1 to 8 takes over update
 * before any scene logic runs. While Settings.ready is false, updateScroll advances the running
 * transition and the menu and mall keys do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Many fields are static, so they outlive an instance and are shared with the static helpers; the
 * constructor and release() reset the parts a new game relies on. Coordinates assume a fixed
 * 240×320 screen whose centre is (120, 160).
 */
public final class GameScreen {
    /**
     * Update and paint order of the map's sprites, ascending by y, so sprites lower on the screen
     * are painted over higher ones. resortSprites builds it on the first resort from the other
     * lists and afterwards only re-sorts it; setPending inserts single sprites.
     */
    public static Vector sortedSprites = new Vector();
    /**
     * Copied unsorted to the front of sortedSprites on the first resort. setTouch scans it for
     * exit actors (MapActor kind 6) whose payload lists a target id.
     */
    public static Vector baseSprites = new Vector();
    /**
     * Map actors searched by findMarker with kind 2, which matches a Monster or Monster2 by
     * template typeId. Monster2 entries also anchor type-100 bubbles, and tickCooldowns counts
     * down one of their skill cooldowns.
     */
    public static Vector markers = new Vector();
    /**
     * Holds MapActor entries only, since showBubble casts each one. findMarker kind 1 picks the
     * one whose kind is 99 and kind 0 any other; showBubble matches both kind and typeId.
     */
    public static Vector portals = new Vector();
    /**
     * Merged into sortedSprites by y on the first resort, after portals and markers.
     */
    public static Vector extraSprites = new Vector();
    /**
     * MapObject effects. Those with anchorMode 0 are ordered with the sprites; any other
     * anchorMode is a layer number that update steps separately and drawLayer paints at that point
     * of the frame. removeEffect takes one out by animation id.
     */
    public static Vector effects = new Vector();
    /**
     * int[] task rows drawn by drawTaskLines; release() empties it.
     */
    public static Vector messages = new Vector();
    /**
     * Rebuilt by updateShop on every update from the open tab's filter; subIndex indexes it, and
     * handleItemAction type 101 reads its unit price from it.
     */
    public static Vector itemSlots = new Vector();
    /**
     * Receives the locked-feature notice when the menu or mall key is pressed before flags[4]
     * allows it.
     */
    public static Vector pendingQueue = new Vector();
    public static Vector lootNotices = new Vector();
    /**
     * Most methods here dereference it without a null check; release() clears it, so a new session
     * must set it before the next update. tickCooldowns is the one reader that returns early on
     * null.
     */
    public static PlayerController playerState;
    /**
     * Map and camera. cameraX and cameraY are the map position of the screen's top-left corner, so
     * the screen centre in map terms is (cameraX + 120, cameraY + 160).
     */
    public static TileMap mapView;
    /**
     * Script currently blocked on this screen. Camera pans, dialogs, bubbles, fades and timers
     * store it and clear its waiting flag when they finish; checkCallbacks steps it each update
     * and drops it once halted.
     */
    public ScriptRunner callback;
    /**
     * Set when a halted callback must hand over to the map's entry script: checkCallbacks then
     * steps that script once and disposes the callback.
     */
    public boolean needsRelease;
    public int stageId;
    public int previousMapId = GameResources.startMapId;
    /**
     * Map to switch to. While it is above 0 and no transition runs, update either starts a full
     * fade-out (when no script waits) or enters it at once; the fade-out then enters it from
     * updateScroll and clears it.
     */
    public int pendingMapId = 0;
    /**
     * Set by setPending; resortSprites consumes it on the next scene-20 update.
     */
    private boolean resortPending;
    /**
     * True until the first resort. That resort builds sortedSprites from all lists; later ones
     * only re-sort what is already there.
     */
    public boolean firstUpdate = true;
    /**
     * Script-visible flags, cleared by release(). flags[4] unlocks the menu key at 20 and the mall
     * key above 100; flags[5] receives 1 or 2 from a script's yes/no dialog.
     */
    public static int[] flags = new int[20];
    /**
     * Task progress counts; a task row's entry[4] picks its counter, and release() clears them
     * all.
     */
    public static int[] counters = new int[10];
    private ShopPanel menuFrame;
    /**
     * Six page panels, status effects 8 to 13, drawn by index menuCursor[0].
     */
    private ShopPanel[] menuPages;
    /**
     * Map-name banner; while it is set, updateMapName runs its timed fade and then clears it.
     */
    public ShopPanel mapNamePanel;
    /**
     * Start time in ms of the banner; updateMapName waits one full second from it before the fade
     * starts.
     */
    public long animStart;
    /**
     * Open item popup (status effect 15 or 17 to 20, or type 101). While it is set, the world,
     * shop and menu hand their key to handleItemAction instead of their own handling.
     */
    public static ShopPanel menuSprite;
    /**
     * Open shop panel; while it is set, scene 20's update runs updateShop instead of the world.
     */
    public ShopPanel shopSprite;
    /**
     * Purchase confirmation panel; while it is set and no shop is open, update runs updateConfirm.
     */
    public ShopPanel dialogSprite;
    /**
     * Equipment the confirmation panel offers; finishPurchase adds it, and the subState-1 question
     * may then equip it.
     */
    public ItemData pendingItem;
    /**
     * What a pending buy refers to: an ItemData for equipment (subState 4) or a LevelInfo for
     * goods (popup 15). The readers cast it by the path they are on.
     */
    public Object pendingTarget;
    /**
     * True after finishPurchase completed a buy, false after a decline or cancel.
     */
    public boolean purchasedFlag;
    /**
     * Depth inside the menu page: 0 is the page column, 1 and 2 are deeper lists.
     * menuCursor[menuSection] is the cursor that the arrow keys move.
     */
    public static int menuSection = 0;
    /**
     * Three cursors: [0] the page (0 to 5), [1] and [2] the positions in sections 1 and 2. It is
     * created lazily, and update nulls it before opening the menu so the menu starts on page 0.
     */
    public static int[] menuCursor;
    /**
     * First visible row of the current list, shared by the menu lists, the shop grid (moving in
     * steps of 7) and the bubble text, where it is the first visible line.
     */
    public static int menuScroll = 0;
    /**
     * Built by createMenuWidget from the player's dependents; handleKey drops it on leaving the
     * menu.
     */
    public static Animation menuWidget;
    /**
     * Price of menuQuantity units in the open quantity popup, recomputed on every quantity change
     * and charged or paid on confirm.
     */
    public static int menuPriceTotal;
    public static int menuQuantity;
    public static int menuIndex;
    /**
     * Open shop tab: 0 and 1 list equipment, 2 goods. It is also passed as the item kind to
     * addItem when buying.
     */
    public static int menuTab;
    /**
     * Shop grid cursor, and the highlighted option in the yes/no and three-way item popups.
     */
    public static int subIndex;
    /**
     * Bag or list row the popup acts on: [0] kind (1 equipment, 2 goods), [1] id, [2] stack count.
     */
    public static short[] selectedEntry;
    /**
     * Tells updateDialog which question an answered yes/no dialog (type 4, not opened by a script)
     * belongs to, for example 3 for overwriting a save or 8 for the buy-money prompt.
     */
    public int subState;
    public String[] dialogLines;
    public String[] dialogButtons;
    /**
     * Open dialog: 0 none; 1 and 3 close on a 3 s timer; 2, 6 and 8 close on a confirm key; 4 asks
     * yes/no; 5 fades one text in and out. Any type from 1 to 8 takes over update.
     */
    public static int dialogType = 0;
    /**
     * Set to 1 to leave for scene 3 once a type-2 dialog is dismissed.
     */
    public int dialogResult;
    /**
     * 1 when a script opened the dialog; only then do most closing paths clear callback.waiting.
     */
    private int dialogSource;
    /**
     * Text box position and size in screen pixels, computed by showDialog; drawDialog frames it
     * with 10 px of padding.
     */
    private int dialogX;
    private int dialogY;
    private int dialogW;
    private int dialogH;
    /**
     * Static so the static helpers can test it; while true, scene 20 pages the bubble instead of
     * handling the menu keys and map changes, and render draws the bubble frame.
     */
    public static boolean bubbleActive = false;
    public String[] bubbleLines;
    /**
     * First character of the bubble text, removed from the shown text and kept here.
     */
    public char bubbleKind;
    /**
     * Terms searched in bubble text; where one is found, its position is saved in bubbleSpans.
     */
    public String[] keywordNames = {"龙坠", "破军", "血怒石", "吕布", "吸星", "苗寨", "腾云"};
    /**
     * One {keyword index, start offset, length} row per keyword found, or null when none is.
     */
    public int[][] bubbleSpans;
    /**
     * Last revealed bubble line; updateBubble raises it by one line per update within a page.
     */
    public int bubbleIndex;
    public String bubbleText;
    /**
     * Set by showBubble so the first update and draw after opening are skipped, which keeps the
     * key that opened the bubble from also advancing it.
     */
    private boolean bubbleSkip = false;
    /**
     * True once a full fade-out has reached black. render then shows only a black screen with the
     * dialog, tip, layer 5 and bubble, moveStep snaps at once, and checkCallbacks runs the map's
     * entry script.
     */
    public boolean transitioning;
    /**
     * Direction of updateScroll: true while the bars open, false while they close.
     */
    public boolean fadingIn;
    /**
     * Current bar height in pixels from each edge for the bar styles; 160 makes the two bars meet
     * in the middle of the 320 px screen. drawGrid draws it.
     */
    private int fadeLevel;
    /**
     * Height at which the running transition stops.
     */
    private int fadeTarget;
    /**
     * Timer start in ms; 0 means no timer runs.
     */
    private long timerStart;
    /**
     * Timer length: ms for a timed dialog (updateDialog) but whole seconds for a script timer
     * (update).
     */
    private int timerDuration;
    /**
     * Remaining shake updates; shakeOffsets[shakeTicks % 4] gives the vertical shift, so the four
     * offsets cycle as it counts down.
     */
    public int shakeTicks = 0;
    public boolean shaking;
    /**
     * Remaining flash updates; every fourth value draws the dark colour, the rest white.
     */
    private int flashTicks = 0;
    private boolean flashing;
    /**
     * When true, drawCombo shows the hit images for one frame and clears it.
     */
    public boolean comboHit;
    /**
     * Scripted camera pan: moveMode picks the target kind, moveTarget the marker id, (moveX,
     * moveY) the map point to reach and (cursorX, cursorY) the map point the camera is centred on
     * now.
     */
    private boolean moving;
    private int moveMode;
    private int moveTarget;
    private int moveX;
    private int moveY;
    private int cursorX;
    private int cursorY;
    /**
     * Set during a sprite update to end the rest of that update's sprite loop.
     */
    public boolean skipFrame;
    /**
     * Index of the loading tip in GameResources.tips, chosen by pickTip.
     */
    public int tipIndex;
    public int scrollRow;
    /**
     * Counts down to 0 and back up to lineHeight in updateMapName.
     */
    public int fadeStep = AnimTable.lineHeight;
    /**
     * Counts 0 to 3 so fadeStep changes once every four updates.
     */
    public int fadeCounter = 0;
    /**
     * Extra hold after the banner fade, burned down by 2 per update.
     */
    public int fadeHold = 0;
    /**
     * The two halves of the banner fade: the first is set when fadeStep reaches 0, the second when
     * it is back at lineHeight.
     */
    public boolean fadeInDone;
    public boolean fadeOutDone;
    public boolean fadeActive = false;
    /**
     * Tail x on screen, and the centre the box is laid out around.
     */
    private static int bubbleX = 0;
    // y of the bubble's pointer tail
    private static int bubbleTailY = 0;
    /**
     * Tail direction code for drawDialogBox, chosen from the screen quarter of bubbleX and whether
     * the tail is above or below the box.
     */
    private static int bubbleFlip = 0;
    /**
     * Bubble box top, left and size in screen pixels.
     */
    private static int bubbleTop = 0;
    private static int bubbleLeft;
    private static int bubbleH = 0;
    private static int bubbleW = 0;
    /**
     * Title background position. bgOffsetY starts at -132, rises to 20 in phases 0 and 1 and goes
     * back up to -162 in phase 3; titlePositions are drawn relative to it.
     */
    public int bgOffsetX;
    public int bgOffsetY = -132;
    /**
     * Set when a fading text has reached full brightness: in a type-5 dialog it starts the fade
     * out, on the credits screen it starts the current line's fade out.
     */
    public static boolean slideOpen;
    /**
     * A type-5 dialog is fading out.
     */
    private static boolean slideDone;
    /**
     * Grey level 0 to 255 for fading text, used as red, green and blue alike.
     */
    public static int fadeAlpha = 0;
    /**
     * Lines loaded by readResource type 0 and drawn by drawText style 0 in title phase 99.
     */
    public String[] staticLines;
    /** Text lines whose first one text widget 24 shows at index 9. */
    public String[] lines;
    /** Text that text widget 24 shows centred at index 5. */
    public String statusText;
    /** An effect that lives only on the current map; TileMap.reset releases it. */
    public Effect tasks;
    /**
     * Credit-screen lines, shown one at a time below the picture.
     */
    public static final String[] creditLines = {"明珠交玉体", "珊瑚间木难", "罗衣何飘飘", "轻裾随风远", "顾盼遗光彩", "长啸气若兰…"};
    /**
     * Per-line grey level read by drawText style 3.
     */
    public static int[] creditAlpha = new int[creditLines.length];
    /**
     * Credit line now shown; drawText styles 2 to 4 read it.
     */
    public int creditIndex;
    /**
     * Per column of creditRows, how many tiles are revealed so far; null until the title sequence
     * sets it.
     */
    public static int[] creditShown;
    /**
     * Tile indices per column of the title text; drawText style 1 draws the first creditShown[c]
     * of them for column c.
     */
    public static int[][] creditRows;
    public static int[][] slotTable = {{1, 2, 3, 4, 5, 6, 7, 8}, {9, 10, 11, 12, 13, 14, 15, 16}, {17, 18, 0}};
    /**
     * Tile layout used from title phase 5: two columns of 8 and 7 tiles.
     */
    public static int[][] creditLayout = {{19, 20, 21, 22, 10, 23, 24, 25}, {23, 26, 25, 27, 28, 8, 29}};
    /**
     * Tile sheet for the title text: 19×16 cells, six per column of the sheet.
     */
    public static Image creditImage;
    /**
     * Column of creditRows being revealed.
     */
    public static int creditRevealIndex = 0;
    /**
     * Time in ms of the last reveal step or phase start in the title sequence.
     */
    public static long creditTimer;
    public static long lastSwitchTime;
    /**
     * y of the lower border images; grows by 8 per update in phase 0 until the image's bottom
     * meets the screen bottom.
     */
    public int bgY;
    /**
     * Title sequence step: 0 to 6, plus 99 which shows staticLines and goes back to 0 after 3 s.
     */
    public int creditPhase = 0;
    /**
     * Lets key 524288 jump to the end of the title sequence; drawScene shows the skip label while
     * it holds.
     */
    public boolean skipAllowed;
    public static Animation[] titleSprites;
    /**
     * Screen positions of the title sprites; y is added to bgOffsetY so they move with the
     * background.
     */
    public int[][] titlePositions = {{58, 218}, {75, 243}, {85, 200}, {110, 215}, {142, 208}, {173, 195}, {200, 182}};
    /**
     * Which titleSprites entry each position draws.
     */
    public int[] titleSpriteIds = {1, 1, 1, 1, 1, 1, 1};
    /**
     * Title animations played one after another, indexed by stageIndex and drawn at (slideX,
     * slideY).
     */
    public static Animation[] stageSprites;
    public int stageIndex;
    /**
     * Slide position and speed: each update moves it slideSpeed left and down; phase 2 ends at y
     * 330, phase 3 at y 158.
     */
    public static int slideX = 250;
    public static int slideY = -20;
    public static int slideSpeed = 5;
    /**
     * Toggled each update in phases 5 and 6 so introZhu blinks.
     */
    public boolean blinkOn;
    /**
     * Scene 22 runs in two passes: the first clears it and shows the tip, the next runs GameFlow
     * and sets it again.
     */
    public static boolean needsInit = true;
    /**
     * Grid transition: 13×17 cells on a 20 px pitch. gridAlpha holds each cell's square side (0 to
     * 20), gridOffset shifts the square right and down, gridCols and gridRows bound the region
     * being changed, and gridTick makes stepGrid act on every second call.
     */
    private int gridTick = 0;
    private int[][] gridAlpha;
    private int[][] gridOffset;
    private int gridCols;
    private int gridRows;
    private boolean gridActive = true;
    /**
     * HUD visibility that a finished transition restores once resources are loaded.
     */
    public boolean hudHidden;
    /**
     * Map point the edge arrow leads to; touchState 0 is off, 1 means off screen (arrow shown), 2
     * on screen.
     */
    public int touchX;
    public int touchY;
    public int touchState = 0;
    /**
     * Screen edge the arrow sits on: 0 top, 1 bottom, 2 left, 3 right; -1 before any is chosen.
     */
    private int edgeSide = -1;
    private int edgeX;
    private int edgeY;
    /**
     * Credits picture: bgPixels holds the original ARGB pixels and bgPixelsCopy the copy that is
     * drawn, whose alpha fadeColors raises towards the original.
     */
    private Image bgImage;
    private int[] bgPixels;
    private int[] bgPixelsCopy;
    /**
     * Credits progress: 0 picture fading in, 1 lines cycling, 2 last line shown and waiting for a
     * key.
     */
    private int creditState;
    private int bgW;
    private int bgH;
    /**
     * Overlay objects updated and drawn over the credits picture and disposed with it.
     */
    public static Cloud[] creditOverlays;
    public static String warningText;
    public static int warningScroll;

    /**
     * Called when the player dies: stops the scrolling low-HP warning (warningText), so it does not
     * run on over the game-over dialog.
     */
    public static void clearWarning() {
        warningText = null;
        warningScroll = 0;
    }

    /**
     * Also resets the static menu, dialog and cursor fields, since they would otherwise carry over
     * from a previous screen. All grid cells start at full size 20, the state an opening grid
     * transition shrinks from.
     */
    public GameScreen() {
        this.callback = null;
        this.stageId = 0;
        this.pendingMapId = 0;
        this.resortPending = false;
        this.animStart = 0L;
        menuSection = 0;
        menuScroll = 0;
        menuPriceTotal = 0;
        menuQuantity = 0;
        menuIndex = 0;
        menuTab = 0;
        subIndex = 0;
        this.subState = 0;
        dialogType = 0;
        this.dialogResult = 0;
        this.dialogSource = 0;
        this.dialogX = 0;
        this.dialogY = 0;
        this.dialogW = 0;
        this.dialogH = 0;
        this.bubbleIndex = 0;
        this.transitioning = false;
        this.fadingIn = false;
        this.fadeLevel = 0;
        this.fadeTarget = 0;
        this.timerDuration = 0;
        this.timerStart = 0L;
        this.shaking = false;
        this.shakeTicks = 0;
        this.flashing = false;
        this.flashTicks = 0;
        this.comboHit = false;
        this.tipIndex = 0;
        this.skipFrame = false;
        this.cursorX = 0;
        this.cursorY = 0;
        this.moveX = 0;
        this.moveY = 0;
        this.moving = false;
        this.moveMode = 0;
        this.moveTarget = 0;
        this.gridAlpha = new int[13][17];
        this.gridOffset = new int[13][17];
        for (int r1 = 0; r1 < 13; r1++) {
            for (int r2 = 0; r2 < 17; r2++) {
                this.gridAlpha[r1][r2] = 20;
            }
        }
    }

    /**
     * Loads the credits picture and keeps two ARGB copies. The copy has its alpha cleared to 0
     * (mask 0xFFFFFF), so drawCredits starts with nothing visible and fadeColors raises each pixel
     * back to its original alpha.
     */
    public final void loadBgImage() {
        this.bgImage = GameUtils.loadImage("/dia/mv");
        this.bgW = this.bgImage.getWidth();
        this.bgH = this.bgImage.getHeight();
        this.bgPixels = new int[this.bgW * this.bgH];
        this.bgImage.getRGB(this.bgPixels, 0, this.bgW, 0, 0, this.bgW, this.bgH);
        this.bgPixelsCopy = new int[this.bgPixels.length];
        System.arraycopy(this.bgPixels, 0, this.bgPixelsCopy, 0, this.bgPixelsCopy.length);
        for (int r5 = 0; r5 < this.bgPixelsCopy.length; r5++) {
            this.bgPixelsCopy[r5] &= 16777215;
        }
    }

    // Raises the alpha of dest towards src by 9 per call; true while any pixel changed.
    private static boolean fadeColors(int[] dest, int[] src) {
        boolean changed = false;
        for (int i = 0; i < dest.length; i++) {
            // The unsigned shift keeps the alpha byte positive; a signed shift would turn alpha
            // 128 and above into a negative value.
            int alpha = (dest[i] & -16777216) >>> 24;
            if (alpha < (src[i] & -16777216) >>> 24) {
                int step = 9;
                // Clamps the step so alpha never passes 255: at 252 the step is 3. A fully opaque
                // pixel thus takes 29 calls from 0 (28 × 9 = 252, then 3).
                if (alpha + 9 > 255) {
                    step = 255 - alpha;
                }
                dest[i] = (alpha + step << 24) | (dest[i] & 16777215);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Ends a game session: the player and map release their resources before the references are
     * dropped, script flags and task counters go back to 0 and the task rows are emptied. Code
     * here that reads playerState or mapView needs a new session set up before it runs again.
     */
    public final void release() {
        playerState.release();
        playerState = null;
        mapView.reset();
        mapView = null;
        this.callback = null;
        for (int r5 = 0; r5 < flags.length; r5++) {
            flags[r5] = 0;
        }
        for (int r52 = 0; r52 < counters.length; r52++) {
            counters[r52] = 0;
        }
        GameResources.resetTasks();
        messages.removeAllElements();
        System.gc();
    }

    /**
     * Removes every minion of the player. Each pass takes element 0, so the loop depends on
     * removeFromList or detach taking it out of minions, and it stops once the list is empty. The
     * second size test repeats the first, so the loop starts whenever the outer test passed.
     */
    public static void clearMinions() {
        if (playerState.minions != null && playerState.minions.size() > 0) {
            boolean finished = true;
            if (playerState.minions.size() > 0) {
                finished = false;
            }
            while (!finished) {
                Projectile minion = (Projectile) playerState.minions.elementAt(0);
                minion.removeFromList();
                minion.detach();
                if (playerState.minions.size() <= 0) {
                    finished = true;
                }
            }
        }
    }

    /**
     * A number from randomInRange(0, 100) folded onto the tips: with 5 tips a roll of 37 gives
     * index 2. With no tips, tipIndex stays as it was.
     */
    public final void pickTip() {
        if (GameResources.tips != null && GameResources.tips.length > 0) {
            this.tipIndex = GameUtils.randomInRange(0, 100) % GameResources.tips.length;
        }
    }

    /**
     * Draws the loading screen: a heading one line from the top, the loading label at the bottom,
     * and the chosen tip wrapped to the width minus four characters, indented two characters and
     * starting on the fourth line. The heading is centred as two characters of charWidth each.
     */
    private void drawTip(Graphics g) {
        // The loading scene sets both values to 1, and beginScroll clears loadProgress, so the tip
        // shows only while loading.
        if (GameRunner.loadProgress > 0 && GameRunner.loadStageCount > 0) {
            g.setColor(16777215);
            g.drawString("技巧", (240 - 2 * AnimTable.charWidth) >> 1, AnimTable.lineHeight, 0);
            g.setColor(16777215);
            String str = "读取中...";
            g.drawString(str, (240 - AnimTable.font.stringWidth(str)) >> 1, 316 - AnimTable.lineHeight, 0);
            if (GameResources.tips != null && GameResources.tips.length > 0 && this.tipIndex >= 0 && this.tipIndex < GameResources.tips.length) {
                String[] lines = GameUtils.wrapText(AnimTable.font, GameResources.tips[this.tipIndex], 240 - AnimTable.charWidth * 4);
                int row = lines.length;
                int startX = AnimTable.charWidth * 2;
                int startY = AnimTable.lineHeight * 3;
                for (int i = 0; i < row; i++) {
                    g.drawString(lines[i], startX, startY + i * AnimTable.lineHeight, 0);
                }
            }
        }
    }

    /**
     * Returns the first element matching id, or null. kind 0 takes a MapActor whose typeId is id
     * and whose kind is not 99, kind 1 one whose kind is 99; any other kind compares id with the
     * template typeId of a Monster or Monster2, and then every element must be an Actor because of
     * the cast.
     */
    public static Actor findMarker(Vector list, int id, int kind) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            switch (kind) {
                case 0:
                    if (list.elementAt(i) instanceof MapActor) {
                        MapActor marker = (MapActor) list.elementAt(i);
                        if (id == marker.typeId && marker.kind != 99) {
                            return marker;
                        }
                    }
                    break;
                case 1:
                    if (list.elementAt(i) instanceof MapActor) {
                        MapActor marker = (MapActor) list.elementAt(i);
                        if (id == marker.typeId && marker.kind == 99) {
                            return marker;
                        }
                    }
                    break;
                default:
                    Actor actor = (Actor) list.elementAt(i);
                    // A Monster that does not match goes on to the next element.
                    if (actor instanceof Monster) {
                        if (id == ((Monster) actor).template.typeId) {
                            return actor;
                        }
                        break;
                    }
                    if (actor instanceof Monster2 && id == ((Monster2) actor).template.typeId) {
                        return actor;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Collects into a new Vector every Monster whose template typeId is id, in list order;
     * Monster2 entries are left out and source is not changed.
     */
    public static Vector filterMonsters(Vector source, int id) {
        Vector filtered = new Vector();
        int size = source.size();
        for (int i = 0; i < size; i++) {
            Actor actor = (Actor) source.elementAt(i);
            if ((actor instanceof Monster) && id == ((Monster) actor).template.typeId) {
                filtered.addElement(actor);
            }
        }
        return filtered;
    }

    /**
     * Starts a scripted camera pan from the current screen centre (cameraX + 120, cameraY + 160).
     * Mode 0 aims at the map point (x, y), mode 1 at the player, mode 2 at the portal of kind 99
     * with typeId x, modes 3 and 4 at the marker monster with id x, mode 6 at a portal of another
     * kind with typeId x. When no target is found, the script is released at once and no pan runs.
     */
    public final void startMove(int mode, int x, int y, ScriptRunner pScript) {
        this.callback = pScript;
        this.moving = true;
        this.moveMode = mode;
        switch (this.moveMode) {
            case 0:
                this.cursorX = mapView.cameraX + 120;
                this.cursorY = mapView.cameraY + 160;
                this.moveX = x;
                this.moveY = y;
                return;
            case 1:
                this.cursorX = mapView.cameraX + 120;
                this.cursorY = mapView.cameraY + 160;
                this.moveX = playerState.x;
                this.moveY = playerState.y;
                return;
            case 2: {
                this.moveTarget = x;
                Actor target = findMarker(portals, this.moveTarget, 1);
                if (target != null) {
                    this.cursorX = mapView.cameraX + 120;
                    this.cursorY = mapView.cameraY + 160;
                    this.moveX = target.x;
                    this.moveY = target.y;
                    return;
                }
                this.callback.waiting = false;
                this.moving = false;
                return;
            }
            case 3:
            case 4: {
                this.moveTarget = x;
                Actor target = findMarker(markers, this.moveTarget, 2);
                if (target != null) {
                    this.cursorX = mapView.cameraX + 120;
                    this.cursorY = mapView.cameraY + 160;
                    this.moveX = target.x;
                    this.moveY = target.y;
                    return;
                }
                this.callback.waiting = false;
                this.moving = false;
                return;
            }
            case 6: {
                this.moveTarget = x;
                Actor target = findMarker(portals, this.moveTarget, 0);
                if (target != null) {
                    this.cursorX = mapView.cameraX + 120;
                    this.cursorY = mapView.cameraY + 160;
                    this.moveX = target.x;
                    this.moveY = target.y;
                    return;
                }
                this.callback.waiting = false;
                this.moving = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the camera centre 10 px per update straight towards the target: for dx 30 and dy 40
     * the distance is 50, so the step is (6, 8). Within 10 px it snaps to the target, releases the
     * script and, for modes 1 to 4, lets the reached target take over camera following; mode 6
     * does not. Since any distance up to 10 snaps, the division below never sees 0.
     */
    private void moveStep() {
        int dx = this.moveX - this.cursorX;
        int dy = this.moveY - this.cursorY;
        int dist = (int) GameUtils.integerSqrt(dx * dx + dy * dy);
        // During the black screen the pan ends at once.
        if (this.transitioning) {
            dist = 0;
        }
        if (dist <= 10) {
            mapView.centerOn(this.moveX, this.moveY);
            if (this.callback != null) {
                this.callback.waiting = false;
            }
            this.moving = false;
            switch (this.moveMode) {
                case 1:
                    playerState.cameraFollows = true;
                    break;
                case 2:
                    findMarker(portals, this.moveTarget, 1).cameraFollows = true;
                    break;
                case 3:
                case 4:
                    findMarker(markers, this.moveTarget, 2).cameraFollows = true;
                    break;
                default:
                    break;
            }
            // Keeps the final camera inside the map after centring.
            mapView.clampCamera();
            return;
        }
        int vx = dx * 10 / dist;
        int vy = dy * 10 / dist;
        this.cursorX += vx;
        this.cursorY += vy;
        mapView.centerOn(this.cursorX, this.cursorY);
    }

    /**
     * Places the edge arrow for a touch target outside the view; a target in view sets state 2 and
     * shows nothing. In the screen's column the arrow sits on the top or bottom edge at the
     * target's x, in the screen's row on the left or right edge at its y, and in a corner region
     * 10 px from that corner on the side where the larger of |dx| and |dy| points. For a target up
     * and left with |dy| 80 and |dx| 50, the arrow sits at (10, 0) on the top edge.
     */
    private void handleTouch() {
        if (GameResources.slashEffects != null && this.touchState > 0) {
            if (mapView.isInView(this.touchX, this.touchY)) {
                this.touchState = 2;
                return;
            }
            this.touchState = 1;
            int dx = this.touchX - playerState.x;
            int dy = this.touchY - playerState.y;
            int adx = Math.abs(dx);
            int ady = Math.abs(dy);
            int offsetY = 0;
            if (this.touchX >= mapView.cameraX && this.touchX <= mapView.cameraX + 240) {
                this.edgeX = this.touchX - mapView.cameraX;
                if (dy < 0) {
                    this.edgeY = 0;
                    this.edgeSide = 0;
                } else {
                    this.edgeY = 320;
                    this.edgeSide = 1;
                }
            }
            if (this.touchY >= mapView.cameraY && this.touchY <= mapView.cameraY + 320) {
                this.edgeY = this.touchY - mapView.cameraY;
                if (dx < 0) {
                    this.edgeX = 0;
                    this.edgeSide = 2;
                } else {
                    this.edgeX = 240;
                    this.edgeSide = 3;
                }
            }
            if (this.touchX < mapView.cameraX && this.touchY < mapView.cameraY) {
                if (ady > adx) {
                    this.edgeX = 10;
                    this.edgeY = 0;
                    this.edgeSide = 0;
                } else {
                    this.edgeX = 0;
                    this.edgeY = 10;
                    this.edgeSide = 2;
                }
            }
            if (this.touchX < mapView.cameraX && this.touchY > mapView.cameraY + 320) {
                if (ady > adx) {
                    this.edgeX = 10;
                    this.edgeY = 320;
                    this.edgeSide = 1;
                } else {
                    this.edgeX = 0;
                    this.edgeY = 310;
                    this.edgeSide = 2;
                }
            }
            if (this.touchX > mapView.cameraX + 240 && this.touchY < mapView.cameraY) {
                if (ady > adx) {
                    this.edgeX = 230;
                    this.edgeY = 0;
                    this.edgeSide = 0;
                } else {
                    this.edgeX = 240;
                    this.edgeY = 10;
                    this.edgeSide = 3;
                }
            }
            if (this.touchX > mapView.cameraX + 240 && this.touchY > mapView.cameraY + 320) {
                if (ady > adx) {
                    this.edgeX = 230;
                    this.edgeY = 320;
                    this.edgeSide = 1;
                } else {
                    this.edgeX = 240;
                    this.edgeY = 310;
                    this.edgeSide = 3;
                }
            }
            // The arrow is moved off the status panels: down by the height of visible panel 2 when
            // the target is above (once resources are loaded), up by the height of visible panel
            // 3, or panel 29 before loading, when it is below.
            if (dy < 0) {
                ShopPanel panel;
                if (GameResources.loaded && (panel = GameResources.getStatusEffect(2)) != null && !panel.hidden) {
                    offsetY = panel.height;
                }
                this.edgeY += offsetY;
            } else {
                if (GameResources.loaded) {
                    ShopPanel panel;
                    if ((panel = GameResources.getStatusEffect(3)) != null && !panel.hidden) {
                        offsetY = panel.height;
                    }
                } else {
                    ShopPanel panel;
                    if ((panel = GameResources.getStatusEffect(29)) != null && !panel.hidden) {
                        offsetY = panel.height;
                    }
                }
                this.edgeY -= offsetY;
            }
            // The arrow animation of that side is restarted on every update that reaches here.
            GameResources.slashEffects[this.edgeSide].start(-1);
        }
    }

    private void updateMapName() {
        // Waits a full second after animStart. Then fadeStep counts from lineHeight down to 0 and
        // back up, one step per four calls, and finally fadeHold burns down by 2 per call before
        // mapNamePanel is dropped. For example, lineHeight 16 takes 68 calls each way.
        if (this.mapNamePanel != null && (System.currentTimeMillis() - this.animStart) / 1000L >= 1L) {
            // Once both halves are done and the hold has run out, every value returns to its
            // start, so a new banner with a fresh animStart plays the same way.
            if (this.fadeInDone && this.fadeOutDone) {
                if (this.fadeHold > 0) {
                    this.fadeHold -= 2;
                    return;
                }
                this.animStart = 0L;
                this.mapNamePanel = null;
                this.fadeStep = AnimTable.lineHeight;
                this.fadeInDone = false;
                this.fadeOutDone = false;
                this.fadeCounter = 0;
                this.fadeHold = 0;
                this.fadeActive = false;
                return;
            }
            if (this.fadeCounter < 3) {
                this.fadeCounter++;
                return;
            }
            this.fadeCounter = 0;
            if (!this.fadeInDone) {
                if (this.fadeStep > 0) {
                    this.fadeStep--;
                    return;
                }
                this.fadeInDone = true;
                return;
            }
            if (!this.fadeOutDone) {
                if (this.fadeStep < AnimTable.lineHeight) {
                    this.fadeStep++;
                    return;
                }
                this.fadeOutDone = true;
            }
        }
    }

    /**
     * Opens a modal text box. For type 4 the text may carry its answers after '|', as in
     * "question|left|right"; without them two default answers are used. Width is the characters
     * times charWidth for a single line, otherwise wrapWidth; height adds 2 px between lines, so 3
     * lines of 16 px give 52. The box is centred on the 240×320 screen, and keys are cleared so
     * the key that opened it cannot answer it.
     */
    public final void showDialog(String text, int type, int source, ScriptRunner pScript) {
        this.dialogLines = null;
        if (type == 4) {
            String[] parts = GameUtils.splitByDelimiter(text, "|");
            if (parts.length > 1) {
                this.dialogButtons = new String[parts.length - 1];
                for (int index = 1; index < parts.length; index++) {
                    this.dialogButtons[index - 1] = parts[index];
                }
                this.dialogLines = GameUtils.wrapText(AnimTable.font, parts[0], AnimTable.wrapWidth);
            } else {
                this.dialogButtons = new String[2];
                this.dialogButtons[0] = "是";
                this.dialogButtons[1] = "否";
                this.dialogLines = GameUtils.wrapText(AnimTable.font, text, AnimTable.wrapWidth);
            }
        } else {
            this.dialogLines = GameUtils.wrapText(AnimTable.font, text, AnimTable.wrapWidth);
        }
        if (this.dialogLines.length == 1) {
            this.dialogW = this.dialogLines[0].length() * AnimTable.charWidth;
            this.dialogH = this.dialogLines.length * AnimTable.lineHeight;
        } else {
            this.dialogW = AnimTable.wrapWidth;
            this.dialogH = this.dialogLines.length * AnimTable.lineHeight + 2 * (this.dialogLines.length - 1);
        }
        this.dialogX = (240 - this.dialogW) >> 1;
        this.dialogY = (320 - this.dialogH) >> 1;
        dialogType = type;
        this.dialogSource = source;
        if (pScript != null) {
            this.callback = pScript;
        }
        Settings.clearKeys();
        // Timed types get 3000 ms; types with a prompt or answers get one more line of height for
        // it; type 5 centres one line vertically and starts its fade from black (fadeAlpha 0).
        switch (type) {
            case 1:
            case 3:
                this.timerStart = System.currentTimeMillis();
                this.timerDuration = 3000;
                return;
            case 2:
            case 4:
            case 7:
            case 8:
                this.dialogH += AnimTable.lineHeight;
                return;
            case 5:
                fadeAlpha = 0;
                slideOpen = true;
                this.dialogY = (320 - AnimTable.lineHeight) >> 1;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the open dialog. Types other than 5 get a frame 10 px outside the text box and white
     * lines placed as showDialog measured them (line i at i × lineHeight + 2i). Types 2, 7 and 8
     * add the prompt animation centred two lines below the last line; type 4 puts its first answer
     * one character in from the left and its second right-aligned one character from the right,
     * one line below the text.
     */
    private void drawDialog(Graphics g) {
        if (dialogType > 0 && dialogType != 5) {
            GameUtils.drawFramedPanel(g, this.dialogX - 10, this.dialogY - 10, this.dialogW + 20, this.dialogH + 20);
            int len = this.dialogLines.length;
            int gap = 0;
            int textY = 0;
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    gap = 2 * i;
                }
                textY = i * AnimTable.lineHeight + gap;
                g.setColor(16777215);
                g.drawString(this.dialogLines[i], this.dialogX, this.dialogY + textY, 0);
            }
            switch (dialogType) {
                case 2:
                case 7:
                case 8:
                    GameResources.promptEffect.paint(g, 120, this.dialogY + textY + 2 + AnimTable.lineHeight * 2);
                    return;
                case 3:
                case 6:
                    return;
                case 4: {
                    int count = this.dialogButtons.length;
                    if (count >= 2) {
                        g.setColor(16777215);
                        g.drawString(this.dialogButtons[0], this.dialogX + AnimTable.charWidth, this.dialogY + textY + 2 + AnimTable.lineHeight, 0);
                        // Example: box width 120, charWidth 12 and a one-character answer give x =
                        // dialogX + 120 − 24 = dialogX + 96.
                        g.drawString(this.dialogButtons[1], this.dialogX + this.dialogW - AnimTable.charWidth * (this.dialogButtons[1].length() + 1), this.dialogY + textY + 2 + AnimTable.lineHeight, 0);
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // Type 5 draws text only, with no frame, in the current grey level.
        g.setClip(0, 0, 240, 320);
        int len = this.dialogLines.length;
        int gap = 0;
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                gap = 2 * i;
            }
            int textY = i * AnimTable.lineHeight + gap;
            g.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
            g.drawString(this.dialogLines[i], this.dialogX, this.dialogY + textY, 0);
        }
    }

    /**
     * Advances the open dialog by its type. Each closing path sets dialogType to 0 and drops
     * dialogLines; where a path resumes a script, it does so either for a script-opened dialog
     * (dialogSource 1) or for the world's script as noted.
     */
    private void updateDialog() {
        switch (dialogType) {
            case 1:
            case 3:
                // Here timerDuration is compared in ms, and the dialog closes only while some
                // callback is set.
                if (this.timerDuration > 0 && this.timerStart > 0L && this.callback != null && System.currentTimeMillis() - this.timerStart >= this.timerDuration) {
                    if (this.dialogSource == 1) {
                        this.callback.waiting = false;
                    }
                    this.timerStart = 0L;
                    this.timerDuration = 0;
                    dialogType = 0;
                    this.dialogLines = null;
                    return;
                }
                break;
            case 2:
                // Key 64 or 32768 confirms; until then the prompt animation is restarted each
                // update.
                if (!Settings.isKeyDown(64) && !Settings.isKeyDown(32768)) {
                    GameResources.promptEffect.start(-1);
                    return;
                }
                dialogType = 0;
                this.dialogLines = null;
                Settings.clearKeys();
                if (this.dialogSource == 1) {
                    this.callback.waiting = false;
                }
                if (this.dialogResult == 1) {
                    GameRunner.setScene(3);
                    return;
                }
                break;
            case 4: {
                // Script questions answer through flags[5]: key 262144 stores 1 and key 524288
                // stores 2, then the script resumes.
                if (this.dialogSource == 1) {
                    if (Settings.isKeyDown(262144)) {
                        flags[5] = 1;
                        this.callback.waiting = false;
                        dialogType = 0;
                        this.dialogLines = null;
                        return;
                    }
                    if (Settings.isKeyDown(524288)) {
                        flags[5] = 2;
                        this.callback.waiting = false;
                        dialogType = 0;
                        this.dialogLines = null;
                        return;
                    }
                    break;
                }
                // Other yes/no dialogs take the last key, 30 for the left answer and 31 for the
                // right, and act on subState.
                int key = Settings.lastKey();
                switch (this.subState) {
                    // Asked after a purchase whether to equip it. Yes equips pendingItem and
                    // returns what was worn before (an id above 0) to the bag; either answer
                    // clears the purchase and releases the world's script.
                    case 1:
                        switch (key) {
                            case 30: {
                                short old = playerState.equipItem(this.pendingItem.itemId);
                                if (old > 0) {
                                    playerState.addItemChecked(1, old, 1);
                                }
                                subIndex = 0;
                                this.subState = 0;
                                this.dialogSprite = null;
                                this.pendingItem = null;
                                dialogType = 0;
                                this.dialogLines = null;
                                if (GameRunner.world.callback != null) {
                                    GameRunner.world.callback.waiting = false;
                                }
                                break;
                            }
                            case 31:
                                this.pendingItem = null;
                                subIndex = 0;
                                this.subState = 0;
                                this.dialogSprite = null;
                                dialogType = 0;
                                this.dialogLines = null;
                                if (GameRunner.world.callback != null) {
                                    GameRunner.world.callback.waiting = false;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    // Yes uses the selected item; no leaves for scene 3.
                    case 2:
                        switch (key) {
                            case 30:
                                playerState.useMode = 0;
                                playerState.useItem(selectedEntry[1]);
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            case 31:
                                GameRunner.setScene(3);
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Overwrite a save. Yes writes the player and map into slot saveSlot, records
                    // the map id, name, time and formatted time in the index tables and stores the
                    // index. Keys other than 30 and 31 keep the question open.
                    case 3:
                        switch (key) {
                            case 30:
                                // saveSlot is 1-based: slot n is stored at index n-1 of each save
                                // table.
                                playerState.save(GameRunner.saveSlot);
                                mapView.saveState(GameRunner.saveSlot);
                                GameResources.saveLevels[GameRunner.saveSlot - 1] = mapView.mapId;
                                GameResources.saveNames[GameRunner.saveSlot - 1] = mapView.mapName;
                                GameResources.saveKeys[GameRunner.saveSlot - 1] = System.currentTimeMillis();
                                GameResources.saveTexts[GameRunner.saveSlot - 1] = GameUtils.formatDateTime(GameResources.saveKeys[GameRunner.saveSlot - 1]);
                                GameResources.saveIndex();
                                break;
                            case 31:
                                break;
                            default:
                                return;
                        }
                        dialogType = 0;
                        this.dialogLines = null;
                        return;
                    // Buy equipment. Money is taken only if one more bag entry still fits in
                    // maxItems; the follow-up message is a type-2 dialog that resumes no script.
                    case 4:
                        switch (key) {
                            case 30:
                                if (playerState.items.size() + 1 <= AnimTable.maxItems) {
                                    playerState.money -= ((ItemData) this.pendingTarget).price;
                                    playerState.addItem(menuTab, ((ItemData) this.pendingTarget).itemId, 1);
                                    dialogType = 0;
                                    this.dialogLines = null;
                                    showDialog("购买成功，请及时保存", 2, 2, null);
                                    break;
                                }
                                showDialog("背包空间不足", 2, 2, null);
                                break;
                            case 31:
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Unlock the skill under the menu cursor for 5000: with less money the
                    // question becomes the buy-money prompt (subState 8), otherwise the skill gets
                    // level 1.
                    case 5:
                        switch (key) {
                            case 30:
                                if (playerState.money < 5000) {
                                    this.subState = 8;
                                    showDialog("金钱不足，是否购买金钱", 4, 2, null);
                                    break;
                                }
                                playerState.money -= 5000;
                                this.subState = 0;
                                playerState.stats.items[menuCursor[menuSection]].level = 1;
                                showDialog("购买成功，请及时保存", 2, 2, null);
                                break;
                            case 31:
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Keys other than 30 and 31 keep the question open; either answer clears
                    // subState.
                    case 6:
                        switch (key) {
                            case 30:
                                // The shake and handleRageKey(20) follow only when useItem succeeds.
                                if (playerState.useItem((short) 5)) {
                                    GameRunner.world.setShake(50);
                                    playerState.handleRageKey(20);
                                }
                                break;
                            case 31:
                                break;
                            default:
                                return;
                        }
                        this.subState = 0;
                        dialogType = 0;
                        this.dialogLines = null;
                        return;
                    // Buy-money prompt: yes starts displayManager item 1; either answer closes it.
                    case 8:
                        switch (key) {
                            case 30:
                                GameRunner.displayManager.startItem(1);
                                break;
                            case 31:
                                break;
                            default:
                                return;
                        }
                        this.subState = 0;
                        dialogType = 0;
                        this.dialogLines = null;
                        return;
                    // Yes starts displayManager item 4; no leaves for scene 3.
                    case 9:
                        switch (key) {
                            case 30:
                                GameRunner.displayManager.startItem(4);
                                this.subState = 0;
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            case 31:
                                dialogType = 0;
                                this.dialogLines = null;
                                this.subState = 0;
                                GameRunner.setScene(3);
                                break;
                            default:
                                break;
                        }
                        return;
                    // The prompt updateConfirm opens when money runs short: yes starts
                    // displayManager item 5, no releases the world's script.
                    case 10:
                        switch (key) {
                            case 30:
                                GameRunner.displayManager.startItem(5);
                                this.subState = 0;
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            case 31:
                                dialogType = 0;
                                this.dialogLines = null;
                                this.subState = 0;
                                if (GameRunner.world.callback != null) {
                                    GameRunner.world.callback.waiting = false;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    // Yes starts displayManager item 1 but keeps subState 11; no clears it.
                    case 11:
                        switch (key) {
                            case 30:
                                GameRunner.displayManager.startItem(1);
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            case 31:
                                this.subState = 0;
                                dialogType = 0;
                                this.dialogLines = null;
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        return;
                }
            }
            // Text fade: fadeAlpha rises by 4 per update until it is 250 or more (from 0 that
            // stops at 252), then falls by 3 per update. Once a step of 4 would no longer stay
            // above 0 it snaps to 0, and the update after that closes the dialog; at 4, for
            // example, 4 − 4 is not above 0, so it becomes 0.
            case 5:
                if (slideOpen) {
                    if (fadeAlpha < 250) {
                        fadeAlpha += 4;
                    } else {
                        slideDone = true;
                        slideOpen = false;
                    }
                }
                if (slideDone) {
                    if (fadeAlpha > 0) {
                        if (fadeAlpha - 4 > 0) {
                            fadeAlpha -= 3;
                            return;
                        }
                        fadeAlpha = 0;
                        return;
                    }
                    dialogType = 0;
                    this.dialogLines = null;
                    if (this.dialogSource == 1) {
                        this.callback.waiting = false;
                    }
                    slideDone = false;
                    fadeAlpha = 0;
                    return;
                }
                break;
            // Like type 2 but with no prompt animation and no scene change.
            case 6:
                if (!Settings.isKeyDown(64) && !Settings.isKeyDown(32768)) {
                    break;
                }
                dialogType = 0;
                this.dialogLines = null;
                if (this.dialogSource == 1) {
                    this.callback.waiting = false;
                    return;
                }
                break;
            // Confirming also tries to use goods 5 and, if that succeeds, calls setShake(50) and
            // handleRageKey(20).
            case 8:
                if (!Settings.isKeyDown(64) && !Settings.isKeyDown(32768)) {
                    break;
                }
                dialogType = 0;
                this.dialogLines = null;
                if (playerState.useItem((short) 5)) {
                    GameRunner.world.setShake(50);
                    playerState.handleRageKey(20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a speech bubble. The first character of szText is kept as bubbleKind and the rest is
     * shown, so szText needs at least one character. The box is at most two lines tall, paged by
     * updateBubble, or one line sized to the text if it fits on one: with charWidth 12 the maximum
     * width is 240 − 24 − 10 = 206, which rounds up to 18 characters.
     */
    public final void showBubble(int type, int x, int y, int direction, String szText, ScriptRunner pScript) {
        this.bubbleKind = szText.charAt(0);
        String text = szText.substring(1);
        Vector tagList = new Vector();
        this.bubbleSpans = null;
        for (int i = 0; i < this.keywordNames.length; i++) {
            int index = text.indexOf(this.keywordNames[i]);
            // A keyword at offset 0 is not recorded, and only each keyword's first occurrence is.
            if (index != -1 && index > 0) {
                int[] tagInfo = new int[3];
                tagInfo[0] = i;
                tagInfo[1] = index;
                tagInfo[2] = this.keywordNames[i].length();
                tagList.addElement(tagInfo);
            }
        }
        if (tagList.size() > 0) {
            this.bubbleSpans = new int[tagList.size()][3];
            for (int j = 0; j < this.bubbleSpans.length; j++) {
                this.bubbleSpans[j] = (int[]) tagList.elementAt(j);
            }
        }
        String[] parts = GameUtils.splitByDelimiter(text, "：");
        // The text must split into at least two parts at '：', since parts[1] is read. A part after
        // it equal to '%' is replaced by a random line from words.
        if (parts[1].equalsIgnoreCase("%")) {
            // The random line is chosen the same way pickTip chooses a tip.
            int pick = GameUtils.randomInRange(0, 100) % GameResources.words.length;
            String rndText = GameResources.words[pick];
            StringBuffer sb = new StringBuffer();
            sb.append(parts[0]);
            sb.append("：");
            sb.append(rndText);
            text = sb.toString();
        }
        int boxH = 2 * AnimTable.lineHeight;
        int boxW = 240 - 2 * AnimTable.charWidth - 10;
        int maxChars = boxW % AnimTable.charWidth > 0 ? boxW / AnimTable.charWidth + 1 : boxW / AnimTable.charWidth;
        int textLen = text.length();
        if (textLen <= maxChars) {
            boxW = textLen * AnimTable.charWidth;
            boxH = AnimTable.lineHeight;
        }
        this.bubbleLines = GameUtils.wrapText(AnimTable.font, text, boxW);
        this.callback = pScript;
        short spriteHeight = 0;
        // Picks the anchor in screen pixels: type 0 the player (plus the top bar height), 99 (x,
        // y) as given, 100 the first Monster2 in markers or the one with typeId x, any other type
        // a portal whose kind is x (0 meaning 99) and whose typeId is type. spriteHeight lets a
        // bubble above the speaker clear its sprite.
        switch (type) {
            case 0:
                bubbleX = playerState.x - mapView.cameraX;
                bubbleTop = playerState.y - mapView.cameraY + Settings.barHeight;
                spriteHeight = playerState.currentFrame.getHeightAt(2);
                break;
            case 99:
                bubbleX = x;
                bubbleTop = y;
                break;
            case 100:
                if (markers != null && markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        Actor target = (Actor) markers.elementAt(i);
                        if (target instanceof Monster2) {
                            if (x <= 0) {
                                bubbleX = target.x - mapView.cameraX;
                                bubbleTop = target.y - mapView.cameraY;
                                spriteHeight = target.currentFrame.getHeightAt(2);
                                break;
                            }
                            if (((Monster2) target).typeId == x) {
                                bubbleX = target.x - mapView.cameraX;
                                bubbleTop = target.y - mapView.cameraY;
                                spriteHeight = target.currentFrame.getHeightAt(2);
                                break;
                            }
                        }
                    }
                }
                break;
            default: {
                if (x == 0) {
                    x = 99;
                }
                int size = portals.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        MapActor marker = (MapActor) portals.elementAt(i);
                        if (marker.kind == x && type == marker.typeId) {
                            bubbleX = marker.x - mapView.cameraX;
                            bubbleTop = marker.y - mapView.cameraY;
                            spriteHeight = marker.currentFrame.getHeightAt(2);
                            break;
                        }
                    }
                    break;
                }
                // With no portals at all, the anchor is the map origin on screen.
                bubbleX = 0 - mapView.cameraX;
                bubbleTop = 0 - mapView.cameraY;
                break;
            }
        }
        // The box is 20 px wider and 10 px taller than the text and centred on the anchor, then
        // pushed back inside the 240 px width.
        bubbleH = boxH + 10;
        bubbleW = boxW + 20;
        bubbleLeft = bubbleX - (bubbleW >> 1);
        if (bubbleLeft + bubbleW > 240) {
            int adj = bubbleLeft + bubbleW - 240;
            bubbleLeft -= adj;
        } else if (bubbleLeft < 0) {
            bubbleLeft = 0;
        }
        // 0: tail below the box, 1: tail above it
        int tailSide = 0;
        // Type 99 may force the side: direction 1 puts the box above the point, 2 below it.
        // Otherwise a speaker in the lower half (top above 160) gets the box above its sprite and
        // one in the upper half below it, 7 px away.
        if (type == 99 && direction > 0) {
            switch (direction) {
                case 1:
                    bubbleTop -= bubbleH + 7;
                    bubbleTailY = bubbleTop + bubbleH - 2;
                    tailSide = 0;
                    break;
                case 2:
                    bubbleTop += 7;
                    bubbleTailY = bubbleTop - 6;
                    tailSide = 1;
                    break;
                default:
                    break;
            }
        } else if (bubbleTop > 160) {
            bubbleTop -= bubbleH + 7;
            bubbleTop -= spriteHeight;
            bubbleTailY = bubbleTop + bubbleH - 2;
            tailSide = 0;
        } else {
            bubbleTop += 7;
            bubbleTailY = bubbleTop - 6;
            tailSide = 1;
        }
        // The tail x is set per 60 px quarter of the screen: kept at least 5, moved 20 px left in
        // the second and fourth quarters, kept below 236. Quarters 0 and 2 use flip 2 or 3 and
        // quarters 1 and 3 flip 0 or 1, for a tail below or above. Example: x 90 is in quarter 1,
        // so the tail moves to 70 and a box above the speaker gets flip 0.
        int column;
        if (bubbleX >= 0 && bubbleX < 60) {
            if (bubbleX <= 4) {
                bubbleX = 5;
            }
            column = 0;
        } else if (bubbleX >= 60 && bubbleX < 120) {
            bubbleX -= 20;
            column = 1;
        } else if (bubbleX >= 120 && bubbleX < 180) {
            column = 2;
        } else {
            if (bubbleX >= 236) {
                bubbleX = 235;
            }
            bubbleX -= 20;
            column = 3;
        }
        switch (column) {
            case 0:
            case 2:
                bubbleFlip = tailSide == 0 ? 2 : 3;
                break;
            case 1:
            case 3:
                bubbleFlip = tailSide == 0 ? 0 : 1;
                break;
            default:
                break;
        }
        // menuScroll is reused as the first visible bubble line.
        this.bubbleSkip = true;
        this.bubbleIndex = 0;
        menuScroll = 0;
        bubbleActive = true;
    }

    /**
     * Draws the box and tail from the stored geometry, except on the skipped opening frame.
     */
    private final void drawBubble(Graphics g) {
        if (bubbleActive && !this.bubbleSkip) {
            GameUtils.drawDialogBox(g, bubbleLeft, bubbleTop, bubbleW, bubbleH, bubbleFlip, bubbleX, bubbleTailY);
        }
    }

    // Pages through the bubble text two lines at a time; menuScroll holds the first visible line.
    private final void updateBubble(int mode) {
        // The first update after showBubble is skipped, so the key that opened the bubble does not
        // advance it.
        if (this.bubbleSkip) {
            this.bubbleSkip = false;
            return;
        }
        int key = Settings.pollKey(false);
        // While lines remain and fewer than two lines of the page starting at menuScroll are
        // shown, one more line appears per update, and key 4 shows the rest of the page at once.
        if (this.bubbleIndex < this.bubbleLines.length - 1) {
            if (this.bubbleIndex - menuScroll < 1) {
                this.bubbleIndex++;
                switch (key) {
                    case 4:
                        this.bubbleIndex = menuScroll + 2 - 1;
                        if (this.bubbleIndex > this.bubbleLines.length - 1) {
                            this.bubbleIndex = this.bubbleLines.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Page full: key 4 reveals the next line and moves the page down by two.
            switch (key) {
                case 4:
                    this.bubbleIndex++;
                    menuScroll += 2;
                    break;
                default:
                    break;
            }
            return;
        }
        // Last line shown: key 4 closes the bubble and, unless mode is 1, resumes the script.
        switch (key) {
            case 4:
                if (mode != 1) {
                    this.callback.waiting = false;
                }
                bubbleActive = false;
                this.bubbleText = null;
                this.bubbleLines = null;
                this.bubbleIndex = 0;
                menuScroll = 0;
                bubbleActive = false;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the bars opening. They start from the current bar height, or from 160 (both bars meet
     * and the screen is black) when there are none, and shrink to target. Settings.barHeight is
     * set to the target at once, while drawGrid shows the moving fadeLevel until updateScroll
     * finishes. type picks the style: 0 and 100 move 5 px per update, 1 jumps, 99 uses the grid.
     */
    public final void beginScroll(int target, ScriptRunner pScript, int type) {
        this.fadingIn = true;
        this.transitioning = false;
        Settings.transitionKind = type;
        if (Settings.barHeight > 0) {
            this.fadeLevel = Settings.barHeight;
        } else {
            this.fadeLevel = 160;
        }
        Settings.ready = false;
        this.fadeTarget = target;
        if (this.fadeTarget > 0) {
            Settings.barHeight = this.fadeTarget;
        } else {
            Settings.barHeight = 0;
        }
        if (pScript != null) {
            this.callback = pScript;
        }
        // Clearing loadProgress stops drawTip from drawing the loading tip.
        GameRunner.loadProgress = 0;
    }

    /**
     * Starts the bars closing from the current height up to pTarget, where 0 means 160, a full
     * black-out. For the grid style all cells are emptied so they grow back. A script-driven fade
     * that stops short of 160 leaves a letterbox and hides the status panels.
     */
    public final void beginFade(int pTarget, ScriptRunner pScript, int type) {
        this.fadingIn = false;
        Settings.transitionKind = type;
        if (type == 99) {
            for (int r6 = 0; r6 < 13; r6++) {
                for (int c = 0; c < 17; c++) {
                    this.gridAlpha[r6][c] = 0;
                }
            }
        }
        Settings.transitionDone = false;
        if (Settings.barHeight > 0) {
            this.fadeLevel = Settings.barHeight;
        } else {
            this.fadeLevel = 0;
        }
        Settings.ready = false;
        if (pTarget == 0) {
            pTarget = 160;
        }
        this.fadeTarget = pTarget;
        if (pScript != null) {
            this.callback = pScript;
            if (this.fadeTarget < 160) {
                setHudHidden(true);
            }
        }
    }

    /**
     * Shows or hides status panels 1, 2 and 3 where they exist.
     */
    public static void setHudHidden(boolean hide) {
        ShopPanel tmp = GameResources.getStatusEffect(1);
        if (tmp != null) {
            tmp.hidden = hide;
        }
        ShopPanel tmp2 = GameResources.getStatusEffect(2);
        if (tmp2 != null) {
            tmp2.hidden = hide;
        }
        ShopPanel tmp3 = GameResources.getStatusEffect(3);
        if (tmp3 != null) {
            tmp3.hidden = hide;
        }
    }

    /**
     * Advances the running transition; update calls it while Settings.ready is false. Opening ends
     * when fadeLevel falls to the target (160 to 0 at 5 px is 32 updates) or the grid has
     * finished; then input is ready again, the script resumes, the HUD returns and stopped music
     * restarts. Closing ends when fadeLevel reaches the target; a full close to 160 starts the
     * black transitioning screen and then enters pendingMapId or resumes the script.
     */
    private final void updateScroll() {
        if (this.fadingIn) {
            boolean finished;
            switch (Settings.transitionKind) {
                case 0:
                case 100:
                    finished = this.fadeLevel <= this.fadeTarget;
                    break;
                case 1:
                    finished = true;
                    this.fadeLevel = this.fadeTarget;
                    break;
                default:
                    finished = !this.gridActive;
                    break;
            }
            if (finished) {
                Settings.ready = true;
                Settings.clearKeys();
                if (this.callback != null) {
                    this.callback.waiting = false;
                    // Status panels come back (per hudHidden, once loaded) only when the bars are
                    // fully open. A remaining letterbox keeps them hidden.
                    if (Settings.barHeight <= 0) {
                        if (GameResources.loaded) {
                            setHudHidden(this.hudHidden);
                        } else {
                            setHudHidden(true);
                        }
                        if (Settings.transitionKind == 100) {
                            Settings.transitionDone = true;
                        }
                    } else {
                        setHudHidden(true);
                    }
                } else if (GameResources.loaded) {
                    setHudHidden(this.hudHidden);
                } else {
                    setHudHidden(true);
                }
                resetGrid();
                // Restarts the background music when music is on and the player is not started.
                if (Settings.soundLevel > 0 && Settings.music != null && Settings.music.player.getState() != Player.STARTED) {
                    Settings.loadMusic("bgm1.mid");
                    Settings.music.play();
                    return;
                }
            } else {
                switch (Settings.transitionKind) {
                    case 0:
                    case 100:
                        this.fadeLevel -= 5;
                        return;
                    case 1:
                        this.fadeLevel -= this.fadeTarget;
                        if (this.fadeLevel < 0) {
                            this.fadeLevel = 0;
                            return;
                        }
                        break;
                    default:
                        if (this.fadeLevel != 0) {
                            this.fadeLevel = 0;
                        }
                        stepGrid(true);
                        return;
                }
            }
        } else {
            boolean finished;
            switch (Settings.transitionKind) {
                case 0:
                case 1:
                    finished = this.fadeLevel >= this.fadeTarget;
                    break;
                default:
                    finished = !this.gridActive;
                    break;
            }
            if (finished) {
                Settings.ready = true;
                Settings.clearKeys();
                switch (Settings.transitionKind) {
                    case 0:
                    case 1:
                        // A partial close keeps the bars as a letterbox; a full close switches to
                        // the black screen and drops the bars, since render then draws black
                        // anyway.
                        if (this.fadeTarget < 160) {
                            Settings.barHeight = this.fadeTarget;
                            break;
                        }
                        this.transitioning = true;
                        Settings.barHeight = 0;
                        break;
                    default: {
                        // Grid close: fadeLevel is set to the target, or to 160 when it is already
                        // at or past it, and the bars are set fully closed.
                        int d = this.fadeTarget - this.fadeLevel;
                        if (d > 0) {
                            this.fadeLevel += d;
                        } else {
                            this.fadeLevel = 160;
                        }
                        this.transitioning = true;
                        Settings.barHeight = 160;
                        break;
                    }
                }
                resetGrid();
                // After a close, a queued map change takes precedence over resuming the script.
                if (this.pendingMapId > 0) {
                    enterMap(this.pendingMapId);
                    this.pendingMapId = 0;
                    return;
                }
                if (this.callback != null) {
                    this.callback.waiting = false;
                    return;
                }
            } else {
                switch (Settings.transitionKind) {
                    case 0:
                        this.fadeLevel += 5;
                        return;
                    case 1: {
                        // Style 1 closes in one step: the level jumps by the whole remaining gap,
                        // capped at 160.
                        int d2 = Math.abs(this.fadeTarget - this.fadeLevel);
                        this.fadeLevel += d2;
                        if (this.fadeLevel > 160) {
                            this.fadeLevel = 160;
                            return;
                        }
                        break;
                    }
                    default:
                        stepGrid(false);
                        break;
                }
            }
        }
    }

    /**
     * Acts on every second call. Each step widens the region by one index along each grid
     * dimension (up to 13 and 17) and changes the cells inside it by 2 px. Growing ends when the
     * region is full and no cell grew. Shrinking also adds 2 to the offset, so each square keeps
     * its bottom-right corner and shrinks towards it, and it ends once the region is full,
     * whatever size the cells have then.
     */
    private void stepGrid(boolean shrinking) {
        boolean colsDone = false;
        boolean rowsDone = false;
        this.gridTick++;
        if (this.gridTick % 2 > 0) {
            return;
        }
        if (this.gridCols < 13) {
            this.gridCols++;
        } else {
            colsDone = true;
        }
        if (this.gridRows < 17) {
            this.gridRows++;
        } else {
            rowsDone = true;
        }
        if (!shrinking) {
            int growing = 0;
            for (int r8 = 0; r8 < this.gridCols; r8++) {
                for (int c = 0; c < this.gridRows; c++) {
                    if (this.gridAlpha[r8][c] < 20) {
                        this.gridAlpha[r8][c] += 2;
                        growing++;
                    }
                }
            }
            if (colsDone && rowsDone && growing == 0) {
                this.gridActive = false;
            }
            return;
        }
        for (int r82 = 0; r82 < this.gridCols; r82++) {
            for (int c2 = 0; c2 < this.gridRows; c2++) {
                if (this.gridAlpha[r82][c2] > 0) {
                    this.gridAlpha[r82][c2] -= 2;
                    this.gridOffset[r82][c2] += 2;
                }
            }
        }
        if (colsDone && rowsDone) {
            this.gridActive = false;
        }
    }

    /**
     * Only the grid style has state to reset: region and tick go to 0, offsets to 0 and every cell
     * back to full size 20, ready for the next opening.
     */
    private void resetGrid() {
        if (Settings.transitionKind != 99) {
            return;
        }
        this.gridCols = 0;
        this.gridRows = 0;
        this.gridOffset = null;
        this.gridOffset = new int[13][17];
        for (int r5 = 0; r5 < 13; r5++) {
            for (int c = 0; c < 17; c++) {
                this.gridAlpha[r5][c] = 20;
            }
        }
        this.gridTick = 0;
        this.gridActive = true;
    }

    /**
     * Key handling for the mall (scene 33); Shop.purchaseCount is the highlighted entry. Up and
     * down wrap round itemNames, and selecting an entry already purchased does nothing. Entries 0
     * and 1 start displayManager items 1 and 2, entry 2 item 0 unless cheatData[0] is 1, entry 3
     * returns to the map with the goods tab of the shop open, entry 4 item 6. Key 31 leaves only
     * when no dialog is open.
     */
    private static void updateMall() {
        switch (Settings.pollKey(true)) {
            case 0:
                if (Shop.purchaseCount > 0) {
                    Shop.purchaseCount--;
                    return;
                }
                Shop.purchaseCount = Shop.itemNames.length - 1;
                return;
            case 1:
                if (Shop.purchaseCount < Shop.itemNames.length - 1) {
                    Shop.purchaseCount++;
                    return;
                }
                Shop.purchaseCount = 0;
                return;
            case 4:
            case 30:
                if (Shop.purchased[Shop.purchaseCount]) {
                    return;
                }
                switch (Shop.purchaseCount) {
                    case 0:
                    case 1:
                        GameRunner.displayManager.startItem(Shop.purchaseCount + 1);
                        return;
                    case 2:
                        if (GameRunner.displayManager.cheatData[0] != 1) {
                            GameRunner.displayManager.startItem(0);
                            return;
                        }
                        break;
                    case 3:
                        GameRunner.setScene(20);
                        GameRunner.world.shopSprite = GameResources.getStatusEffect(6);
                        menuTab = 2;
                        return;
                    case 4:
                        GameRunner.displayManager.startItem(6);
                        break;
                    default:
                        break;
                }
                return;
            case 31:
                if (dialogType == 0) {
                    GameRunner.setScene(20);
                    ShopPanel.shopIcon = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the transition. The bar styles fill fadeLevel px from the top and from the bottom. The
     * grid style draws each of the 13×17 cells at a 20 px pitch, which spans 260×340 and so covers
     * the whole 240×320 screen when every cell is full.
     */
    private void drawGrid(Graphics g) {
        g.setGrayScale(0);
        g.setClip(0, 0, 240, 320);
        switch (Settings.transitionKind) {
            case 0:
            case 100:
                g.fillRect(0, 0, 240, this.fadeLevel);
                g.fillRect(0, 320 - this.fadeLevel, 240, 320);
                return;
            case 1:
                g.fillRect(0, 0, 240, this.fadeLevel);
                g.fillRect(0, 320 - this.fadeLevel, 240, 320);
                return;
            default:
                g.setColor(0);
                for (int r9 = 0; r9 < 13; r9++) {
                    for (int c = 0; c < 17; c++) {
                        g.fillRect(r9 * 20 + this.gridOffset[r9][c], c * 20 + this.gridOffset[r9][c], this.gridAlpha[r9][c], this.gridAlpha[r9][c]);
                    }
                }
                return;
        }
    }

    /**
     * Scene 32: a black screen with the sending notice centred.
     */
    private static void drawSending(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        String sending = "短信发送中";
        g.setColor(16777215);
        g.drawString(sending, (240 - AnimTable.font.stringWidth(sending)) >> 1, 160, 0);
    }

    /**
     * While a save dialog is open it is drawn instead of the mall panel, status effect 24.
     */
    private static void drawMall(Graphics g) {
        if (GameRunner.saveDialog != null) {
            GameRunner.saveDialog.paint(g);
            return;
        }
        ShopPanel spr = GameResources.getStatusEffect(24);
        if (spr != null) {
            spr.paint(g);
        }
    }

    /**
     * Switches to another map through the loading scene: keys and bars are cleared and entryMode 3
     * is set for scene 22.
     */
    private void enterMap(int pStageId) {
        Settings.clearKeys();
        Settings.barHeight = 0;
        // The current map's stageId is kept in previousMapId before the new stageId is recorded.
        // Scene 22 then loads it.
        this.previousMapId = mapView.mapId;
        this.stageId = pStageId;
        GameRunner.entryMode = 3;
        GameRunner.setScene(22);
    }

    /**
     * Starts a shake. update or updateTitle counts it down and stops on the update where it would
     * go below 0, so setShake(10) shakes for 11 updates.
     */
    public final void setShake(int times) {
        this.shakeTicks = times;
        this.shaking = true;
    }

    /**
     * Starts a flash, counted down like the shake; through flashTicks % 4, one update in four
     * draws the dark colour.
     */
    public final void setFlash(int times) {
        this.flashTicks = times;
        this.flashing = true;
    }

    /**
     * Starts a script timer. update, with no dialog open, releases the script once the whole
     * seconds elapsed reach duration, so 3 means 3 s; a timed dialog reuses the same two fields in
     * ms.
     */
    public final void setTimer(int duration, ScriptRunner pScript) {
        this.timerStart = System.currentTimeMillis();
        this.timerDuration = duration;
        this.callback = pScript;
    }

    // Inserts by ascending y so that sprites further down are drawn later.
    private static void insertSorted(Vector effectList, Effect effect) {
        boolean inserted = false;
        // Single sprite: it goes before the first sprite whose y is equal or greater, so among
        // equal y the newest is painted first.
        if (effect != null) {
            int size = sortedSprites.size();
            for (int i = 0; i < size; i++) {
                if (((Effect) sortedSprites.elementAt(i)).y >= effect.y) {
                    sortedSprites.insertElementAt(effect, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                sortedSprites.addElement(effect);
                return;
            }
            return;
        }
        // List: each entry is inserted on its own, and MapObjects with a non-zero anchorMode are
        // not used as insertion points.
        int size2 = effectList.size();
        for (int i = 0; i < size2; i++) {
            Effect effect2 = (Effect) effectList.elementAt(i);
            boolean inserted2 = false;
            int size3 = sortedSprites.size();
            for (int j = 0; j < size3; j++) {
                Effect sp = (Effect) sortedSprites.elementAt(j);
                if ((!(sp instanceof MapObject) || ((MapObject) sp).anchorMode == 0) && sp.y >= effect2.y) {
                    sortedSprites.insertElementAt(effect2, j);
                    inserted2 = true;
                    break;
                }
            }
            if (!inserted2) {
                sortedSprites.addElement(effect2);
            }
        }
    }

    /**
     * The sprite is placed now. The redraw flag is only acted on by resortSprites during the next
     * update.
     */
    public final void setPending(boolean redraw, Effect sp) {
        if (sp != null) {
            insertSorted(null, sp);
        }
        this.resortPending = redraw;
    }

    /**
     * Acts only when setPending asked for it. The first time it builds the order: baseSprites as
     * they are, then portals, markers, extra sprites and effects inserted by y, then the player.
     * Later requests re-sort the existing list by y without picking up changes to the other lists.
     */
    private void resortSprites() {
        if (this.resortPending) {
            if (this.firstUpdate) {
                int size = baseSprites.size();
                sortedSprites.removeAllElements();
                for (int r6 = 0; r6 < size; r6++) {
                    sortedSprites.addElement(baseSprites.elementAt(r6));
                }
                if (portals.size() > 0) {
                    insertSorted(portals, null);
                }
                if (markers.size() > 0) {
                    insertSorted(markers, null);
                }
                if (extraSprites.size() > 0) {
                    insertSorted(extraSprites, null);
                }
                if (effects.size() > 0) {
                    insertSorted(effects, null);
                }
                insertSorted(null, playerState);
                this.firstUpdate = false;
            } else {
                SaveManager.sortByY(sortedSprites);
            }
            this.resortPending = false;
        }
    }

    /**
     * Pause scene: key 524288 resumes the map; drawPaused labels that key at the bottom right.
     */
    private static void checkPause() {
        if (Settings.isKeyDown(524288)) {
            GameRunner.setScene(20);
        }
    }

    /**
     * The title is centred from charWidth times its length; anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    private static void drawPaused(Graphics g) {
        String msg = "游戏暂停";
        int x = (240 - msg.length() * AnimTable.charWidth) >> 1;
        int y = (320 - AnimTable.lineHeight) >> 1;
        g.setColor(16777215);
        g.drawString(msg, x, y, 20);
        g.drawString("恢复游戏", 240 - 4 * AnimTable.charWidth, 320 - AnimTable.lineHeight, 0);
    }

    /**
     * Draws one of the intro or credit text styles at (startX, startY): 0 staticLines in the fade
     * grey, 1 title tiles, 2 credit lines character by character up to creditIndex, 3 credit lines
     * each in its own grey, 4 only the current credit line in the fade grey.
     */
    private void drawText(Graphics g, int startX, int startY, int style, int[][] tileIndices) {
        switch (style) {
            case 0:
                if (this.staticLines != null) {
                    int len = this.staticLines.length;
                    if (fadeAlpha < 0) {
                        fadeAlpha = 0;
                    }
                    g.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
                    for (int i = 0; i < len; i++) {
                        g.drawString(this.staticLines[i], startX, startY + i * AnimTable.lineHeight, 0);
                    }
                    return;
                }
                break;
            case 1:
                if (creditImage != null && tileIndices != null && creditShown != null) {
                    // Tile columns run right to left, 25 px apart, with tiles 20 px down. Tile idx
                    // comes from sheet column idx / 6 and row idx % 6, so idx 23 is read at (57,
                    // 80).
                    for (int c = 0; c < creditRows.length; c++) {
                        for (int i = 0; i < creditShown[c]; i++) {
                            int idx = tileIndices[c][i];
                            int ix = idx / 6 * 19;
                            int iy = idx % 6 * 16;
                            GameUtils.drawImageRegion(g, creditImage, startX - c * 25, startY + i * 20, ix, iy, 19, 16, 0);
                        }
                    }
                    return;
                }
                break;
            case 2:
                if (creditLines != null) {
                    g.setColor(16777215);
                    for (int row = 0; row <= this.creditIndex; row++) {
                        // creditRows[row][0] is used as the number of characters shown of that
                        // line.
                        for (int j = 0; j < creditRows[row][0]; j++) {
                            g.drawChar(creditLines[row].charAt(j), startX + j * AnimTable.charWidth, startY + row * AnimTable.lineHeight, 0);
                        }
                    }
                    return;
                }
                break;
            case 3:
                if (creditLines != null) {
                    for (int row = 0; row <= this.creditIndex; row++) {
                        g.setColor(creditAlpha[row], creditAlpha[row], creditAlpha[row]);
                        g.drawString(creditLines[row], startX, startY + row * AnimTable.lineHeight, 0);
                    }
                    return;
                }
                break;
            case 4:
                if (creditLines != null) {
                    g.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
                    g.drawString(creditLines[this.creditIndex], startX, startY, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the title sequence one update at a time; restarting the sprites each update keeps them
     * playing. Phase 0 scrolls the borders in, and phases 0 and 1 reveal the title tiles, then
     * flash and shake; phase 2 slides the first animation off, 3 scrolls the background and slides
     * the next one in, 4 waits for it, 5 reveals the second tile layout and 6 waits 3 s and
     * leaves. Shake and flash count down at the end.
     */
    private void updateTitle() {
        // Skipping backdates creditTimer by 3 s, so phase 6 finds its wait almost over.
        if (Settings.isKeyDown(524288) && this.skipAllowed) {
            this.creditPhase = 6;
            creditTimer = System.currentTimeMillis() - 3000L;
        }
        if (titleSprites != null && titleSprites.length > 0) {
            for (int i = 0; i < titleSprites.length; i++) {
                titleSprites[i].restart();
            }
        }
        if (stageSprites != null && stageSprites[this.stageIndex] != null) {
            stageSprites[this.stageIndex].restart();
        }
        phase: {
            switch (this.creditPhase) {
                case 0:
                    // break here leaves only the switch, not the labelled block, so phases 0 and 1
                    // go on to the shared reveal below.
                    if (this.bgY >= 320 - GameResources.introBeSaid.getHeight()) {
                        this.creditPhase++;
                        this.bgY = 320 - GameResources.introBeSaid.getHeight();
                        break;
                    }
                    this.bgY += 8;
                    break;
                case 1:
                    break;
                case 2:
                    // The slide waits while a flash or shake runs.
                    if (!this.flashing && !this.shaking) {
                        if (slideY < 330) {
                            slideX -= slideSpeed;
                            slideY += slideSpeed;
                        } else {
                            this.creditPhase++;
                            this.stageIndex++;
                            slideX = 210;
                            slideY = -20;
                            slideSpeed = 2;
                        }
                    }
                    break phase;
                case 3:
                    // Phase 3 first raises the background to -162, then slides the next animation
                    // at speed 2 to y 158, then starts the following animation once and shakes for
                    // 10.
                    if (this.bgOffsetY > -162) {
                        this.bgOffsetY -= 2;
                        break phase;
                    }
                    if (slideY < 158) {
                        slideX -= slideSpeed;
                        slideY += slideSpeed;
                        break phase;
                    }
                    this.stageIndex++;
                    stageSprites[this.stageIndex].reset();
                    stageSprites[this.stageIndex].start(1);
                    this.creditPhase++;
                    setShake(10);
                    break phase;
                case 4:
                    // Once that animation ends, the second tile layout starts revealing with fresh
                    // per-column counts.
                    if (stageSprites[this.stageIndex].isFinished()) {
                        this.stageIndex++;
                        this.creditPhase++;
                        this.blinkOn = true;
                        creditRows = creditLayout;
                        creditShown = new int[creditRows.length];
                        creditTimer = System.currentTimeMillis();
                    }
                    break phase;
                case 5:
                    this.blinkOn = !this.blinkOn;
                    // One step each 250 ms: one more tile in the current column, or a move to the
                    // next column when it is full. creditLayout's 8 and 7 tiles take 17 steps,
                    // about 4.25 s.
                    if (System.currentTimeMillis() - creditTimer > 250L) {
                        if (creditRevealIndex < creditRows.length) {
                            if (creditShown[creditRevealIndex] < creditRows[creditRevealIndex].length) {
                                creditShown[creditRevealIndex]++;
                            } else {
                                creditRevealIndex++;
                            }
                            creditTimer = System.currentTimeMillis();
                        } else {
                            this.creditPhase++;
                            creditTimer = System.currentTimeMillis();
                        }
                    }
                    break phase;
                case 6:
                    this.blinkOn = !this.blinkOn;
                    if (System.currentTimeMillis() - creditTimer > 3000L) {
                        // After 3 s, scene 15 goes on to scene 22 with entryMode 1, and any
                        // other scene goes to scene 3. All title resources are released and the
                        // statics reset so the sequence can run again.
                        if (GameRunner.sceneId == 15) {
                            GameRunner.entryMode = 1;
                            GameRunner.setScene(22);
                        } else {
                            GameRunner.setScene(3);
                        }
                        resetStage();
                        needsInit = true;
                        int size = stageSprites.length;
                        for (int i = 0; i < size; i++) {
                            stageSprites[i].release();
                        }
                        stageSprites = null;
                        int size2 = titleSprites.length;
                        for (int i = 0; i < size2; i++) {
                            titleSprites[i].release();
                        }
                        titleSprites = null;
                        creditImage = null;
                        GameResources.releaseIntroImages();
                        this.creditPhase = 0;
                        this.stageIndex = 0;
                        slideX = 250;
                        slideY = -20;
                        slideSpeed = 5;
                        creditTimer = 0L;
                        Settings.clearKeys();
                    }
                    break phase;
                case 99:
                    if (System.currentTimeMillis() - creditTimer > 3000L) {
                        this.creditPhase = 0;
                        creditTimer = System.currentTimeMillis();
                    }
                    break phase;
                default:
                    break phase;
            }
            // phases 0 and 1: slide the background in and reveal the title tiles
            if (this.bgOffsetY < 20) {
                this.bgOffsetY += 2;
            }
            // Once all columns are shown and 3 s more have passed, the counts are cleared and a
            // flash and shake start the next phase.
            if (System.currentTimeMillis() - creditTimer > 250L) {
                if (creditRevealIndex < creditRows.length) {
                    if (creditShown[creditRevealIndex] < creditRows[creditRevealIndex].length) {
                        creditShown[creditRevealIndex]++;
                    } else {
                        creditRevealIndex++;
                    }
                    creditTimer = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - creditTimer > 3000L) {
                    resetStage();
                    creditTimer = 0L;
                    setFlash(10);
                    setShake(20);
                    this.creditPhase++;
                }
            }
        }
        // Counted down here because the title scene does not run scene 20's update.
        if (this.shaking) {
            this.shakeTicks--;
            if (this.shakeTicks < 0) {
                this.shakeTicks = 0;
                this.shaking = false;
            }
        }
        if (this.flashing) {
            this.flashTicks--;
            if (this.flashTicks < 0) {
                this.flashTicks = 0;
                this.flashing = false;
            }
        }
    }

    /**
     * Game-over scene: any key returns to scene 3.
     */
    private static void checkExit() {
        if (Settings.anyKeyPressed()) {
            GameRunner.setScene(3);
        }
    }

    /**
     * Reads one DataInputStream UTF string (a 2-byte length, then modified UTF-8) from /bin/id for
     * type 1 or /id otherwise. Type 0 keeps it wrapped to width in staticLines; type 1 wraps it
     * and keeps nothing. Exceptions are printed, and a failed read leaves staticLines null for
     * type 0.
     */
    public final void readResource(String id, int type, int width) {
        String path;
        if (type == 1) {
            path = "/bin/" + id;
        } else {
            path = "/" + id;
        }
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            switch (type) {
                case 0: {
                    this.staticLines = null;
                    String text = dis.readUTF();
                    this.staticLines = GameUtils.wrapText(AnimTable.font, text, width);
                    break;
                }
                case 1: {
                    String text2 = dis.readUTF();
                    GameUtils.wrapText(AnimTable.font, text2, width);
                    break;
                }
                default:
                    break;
            }
            dis.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Draws the edge arrow only for an off-screen target (state 1) while no dialog is open.
     */
    private void drawTarget(Graphics g) {
        if (GameResources.slashEffects != null && this.touchState == 1 && dialogType == 0 && this.edgeSide >= 0 && this.edgeSide < 4) {
            GameResources.slashEffects[this.edgeSide].paint(g, this.edgeX, this.edgeY);
        }
    }

    /**
     * Draws the title screen, moved by the shake offset while shaking. A flash fills the screen
     * instead of the picture, dark every fourth update. Otherwise the background, the title
     * sprites, the current animation and, after phase 4, the blinking introZhu image are drawn,
     * then the border image four times at the top and at bgY, with black below the lower pair.
     * Phase 99 shows staticLines, other phases the title tiles.
     */
    private void drawScene(Graphics g) {
        if (this.shaking) {
            g.translate(0, AnimTable.shakeOffsets[this.shakeTicks % 4]);
        }
        if (this.flashing) {
            if (this.flashTicks % 4 == 0) {
                g.setColor(0);
            } else {
                g.setColor(16777215);
            }
            g.fillRect(0, 0, 240, 320);
        } else if (GameResources.introBack != null && GameResources.introBeSaid != null) {
            g.drawImage(GameResources.introBack, this.bgOffsetX, this.bgOffsetY, 0);
            if (titleSprites != null && titleSprites.length > 0) {
                for (int i = 0; i < this.titlePositions.length; i++) {
                    titleSprites[this.titleSpriteIds[i]].paint(g, this.titlePositions[i][0], this.titlePositions[i][1] + this.bgOffsetY);
                }
            }
            if (stageSprites != null && stageSprites[this.stageIndex] != null) {
                stageSprites[this.stageIndex].paint(g, slideX, slideY);
            }
            if (GameResources.introZhu != null && this.creditPhase > 4 && this.blinkOn) {
                GameUtils.drawImageRegion(g, GameResources.introZhu, 153, 118, 0, 0, GameResources.introZhu.getWidth(), GameResources.introZhu.getHeight(), 0);
            }
            GameUtils.drawImageRegion(g, GameResources.introBeSaid, 0, 0, 0, 0, GameResources.introBeSaid.getWidth(), GameResources.introBeSaid.getHeight(), 2);
            GameUtils.drawImageRegion(g, GameResources.introBeSaid, GameResources.introBeSaid.getWidth(), 0, 0, 0, GameResources.introBeSaid.getWidth(), GameResources.introBeSaid.getHeight(), 0);
            GameUtils.drawImageRegion(g, GameResources.introBeSaid, 0, this.bgY, 0, 0, GameResources.introBeSaid.getWidth(), GameResources.introBeSaid.getHeight(), 3);
            GameUtils.drawImageRegion(g, GameResources.introBeSaid, GameResources.introBeSaid.getWidth(), this.bgY, 0, 0, GameResources.introBeSaid.getWidth(), GameResources.introBeSaid.getHeight(), 1);
            g.setColor(0);
            g.fillRect(0, this.bgY + GameResources.introBeSaid.getHeight(), 240, 320);
        }
        switch (this.creditPhase) {
            case 99:
                drawText(g, 2 * AnimTable.charWidth, 178, 0, null);
                break;
            default:
                drawText(g, 120, 50, 1, creditRows);
                break;
        }
        if (this.skipAllowed) {
            g.setColor(16711680);
            g.drawString("跳过", 240 - AnimTable.font.stringWidth("跳过"), 320 - AnimTable.lineHeight, 0);
        }
    }

    /**
     * Game-over screen: black, with the title centred and the return hint at the bottom.
     */
    private static void drawEnd(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("游戏结束", (240 - AnimTable.font.stringWidth("游戏结束")) >> 1, (320 - AnimTable.lineHeight) >> 1, 0);
        g.setColor(16777215);
        g.drawString("任意键返回", (240 - AnimTable.font.stringWidth("任意键返回")) >> 1, 320 - AnimTable.lineHeight, 0);
    }

    /**
     * Clears the tile reveal so the next layout starts from its first column.
     */
    private static void resetStage() {
        creditShown = null;
        creditRevealIndex = 0;
    }

    /**
     * Moves menuCursor[menuSection] with wrap-round among max entries: action 2 goes back (from 0
     * to max − 1), action 3 forward (from max − 1 to 0), so with max 6 forward from 5 gives 0. In
     * section 0 this changes the page, so the sub-cursors, scroll, selection and popup are reset.
     * A max of 0 or less does nothing.
     */
    private static void changeOption(int action, int max) {
        if (max > 0) {
            boolean changed = false;
            switch (action) {
                case 2:
                    if (menuCursor[menuSection] > 0) {
                        menuCursor[menuSection]--;
                    } else {
                        menuCursor[menuSection] = max - 1;
                    }
                    changed = true;
                    break;
                case 3:
                    if (menuCursor[menuSection] < max - 1) {
                        menuCursor[menuSection]++;
                    } else {
                        menuCursor[menuSection] = 0;
                    }
                    changed = true;
                    break;
                default:
                    break;
            }
            if (changed) {
                switch (menuSection) {
                    case 0:
                        menuSection = 0;
                        menuScroll = 0;
                        menuCursor[1] = 0;
                        menuCursor[2] = 0;
                        selectedEntry = null;
                        menuSprite = null;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves between sections with keys 0 and 1. Page 4 walks a task list with a 4-row window,
     * leaving for section 0 from the top row, and down on the last row also returns to section 0.
     * Page 5 does the same without scrolling. Other pages step the section between 0 and max − 1
     * and wrap to 0; page 2 enters the bag only when it holds items, and leaving page 1's section
     * 2 clears its cursors.
     */
    private static void handleOption(int action, int max) {
        switch (menuCursor[0]) {
            case 4:
                switch (action) {
                    case 0:
                        if (menuCursor[1] == 0) {
                            menuSection = 0;
                            menuScroll = 0;
                        } else if (menuCursor[1] > 0) {
                            menuCursor[1]--;
                            if (menuCursor[menuSection] < menuScroll && menuCursor[menuSection] >= 0) {
                                menuScroll--;
                            }
                        }
                        menuQuantity = 0;
                        return;
                    case 1:
                        if (menuCursor[1] == max - 1) {
                            if (menuSection > 0) {
                                menuSection = 0;
                                menuCursor[1] = 0;
                                menuScroll = 0;
                            } else {
                                menuSection = 1;
                            }
                        } else if (menuCursor[1] < max - 1) {
                            if (menuSection == 0) {
                                menuSection = 1;
                            } else {
                                menuCursor[1]++;
                                // Scrolls when the cursor passes the fourth visible row.
                                if (menuCursor[menuSection] >= menuScroll + 4) {
                                    menuScroll++;
                                }
                            }
                        }
                        menuQuantity = 0;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (action) {
                    case 0:
                        if (menuCursor[1] == 0) {
                            menuSection = 0;
                            return;
                        }
                        if (menuCursor[1] > 0) {
                            menuCursor[1]--;
                        }
                        return;
                    case 1:
                        if (menuCursor[1] == max - 1) {
                            menuSection = 0;
                            menuCursor[1] = 0;
                            return;
                        }
                        if (menuCursor[1] < max - 1) {
                            if (menuSection == 0) {
                                menuSection = 1;
                                return;
                            }
                            menuCursor[1]++;
                        }
                        return;
                    default:
                        return;
                }
            default:
                switch (action) {
                    case 0:
                        if (menuSection > 0) {
                            if (menuCursor[0] == 1 && menuSection == 2) {
                                menuCursor[1] = 0;
                                menuCursor[2] = 0;
                                menuScroll = 0;
                            }
                            menuSection--;
                            return;
                        }
                        break;
                    case 1:
                        if (menuSection < max - 1) {
                            if (menuCursor[0] == 2) {
                                if (playerState.items.size() > 0) {
                                    menuSection++;
                                    menuCursor[menuSection] = 0;
                                    return;
                                }
                                break;
                            }
                            menuSection++;
                            menuCursor[menuSection] = 0;
                            return;
                        }
                        menuSection = 0;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Key 31 steps one section back; from section 0 it closes the menu and returns to the map.
     */
    private void handleKey(int key) {
        switch (key) {
            case 31:
                if (menuSection > 0) {
                    menuSection--;
                    return;
                }
                menuWidget = null;
                GameRunner.setScene(20);
                menuIndex = 0;
                menuScroll = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Always rebuilds the widget, since it is cleared before the test.
     */
    private static void createMenuWidget() {
        menuWidget = null;
        if (menuWidget == null) {
            menuWidget = GameResources.useSlot(playerState.stats.dependents, null, -1, true, 0, 1, true);
        }
    }

    /**
     * Handles keys for the open popup by its type: 15 a quantity for buying goods in the shop or
     * selling from the bag, 17 equip yes/no, 18 skill use yes/no, 19 equipment actions (equip,
     * sell, cancel), 20 goods actions (use, sell, cancel), 101 a shop quantity. Quantity keys keep
     * the popup open by leaving through the label. Unless no entry is selected, the cursor effect
     * restarts and keys are cleared at the end, so one press acts once.
     */
    private void handleItemAction(int key) {
        action:
        switch (menuSprite.type) {
            case 15: {
                int price = 0;
                int count = 0;
                if (this.shopSprite != null) {
                    // Buy mode (a shop is open): count is how many the player can afford at
                    // the unit price. Sell mode: count is the stack size for
                    // equipment, or the total over all bag stacks for goods.
                    price = ((LevelInfo) this.pendingTarget).price;
                    count = playerState.money / price;
                } else {
                    if (selectedEntry == null) {
                        return;
                    }
                    switch (selectedEntry[0]) {
                        case 1: {
                            ItemData equip = GameResources.findEquip(selectedEntry[1]);
                            price = equip.value;
                            count = selectedEntry[2];
                            break;
                        }
                        case 2: {
                            int size = playerState.items.size();
                            for (int i = 0; i < size; i++) {
                                short[] entry = (short[]) playerState.items.elementAt(i);
                                if (entry[1] == selectedEntry[1] && entry[0] == selectedEntry[0]) {
                                    count += entry[2];
                                }
                            }
                            LevelInfo goods = GameResources.findGoods(selectedEntry[1]);
                            price = goods.value;
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Key 2 lowers the quantity and wraps from 1 to count, e.g. with count 4 from 1 to
                // 4; key 3 raises it up to count, or, when count is 0, while one more unit stays
                // affordable.
                switch (key) {
                    case 2:
                        if (menuQuantity == 1) {
                            menuQuantity = count;
                        } else {
                            menuQuantity--;
                        }
                        menuPriceTotal = menuQuantity * price;
                        break action;
                    case 3:
                        if (count > 0) {
                            if (menuQuantity < count) {
                                menuQuantity++;
                            }
                        } else if ((menuQuantity + 1) * price <= playerState.money) {
                            menuQuantity++;
                        }
                        menuPriceTotal = menuQuantity * price;
                        break action;
                    case 4:
                    case 30:
                        // Buying compares the bag entries the quantity needs with those still
                        // free, then pays menuPriceTotal.
                        if (this.shopSprite != null) {
                            int needed = playerState.calcCapacityOverflow(2, ((LevelInfo) this.pendingTarget).recordId, menuQuantity);
                            int size = playerState.items.size();
                            if (AnimTable.maxItems - size < needed) {
                                showDialog("背包空间不足", 2, 2, null);
                                break;
                            }
                            playerState.money -= menuPriceTotal;
                            playerState.addItem(2, ((LevelInfo) this.pendingTarget).recordId, menuQuantity);
                            showDialog("购买成功，请及时保存", 2, 2, null);
                            break;
                        }
                        // Selling pays the total and removes the units, then refreshes the
                        // equipment list or checks whether any stack of those goods is left; when
                        // goods 15 is gone from the bag, entries [0][3] and [1][3] of slotConfig
                        // are cleared. The cursor is pulled back onto the last bag row if it now
                        // lies past the end.
                        playerState.money += menuPriceTotal;
                        playerState.removeItem(selectedEntry[0], selectedEntry[1], menuQuantity);
                        if (selectedEntry[0] == 1) {
                            playerState.rebuildEquipItems();
                        } else if (selectedEntry[0] == 2) {
                            boolean found = false;
                            for (int i = 0; i < playerState.items.size(); i++) {
                                short[] entry;
                                if (playerState.items.elementAt(i) instanceof short[]
                                        && (entry = (short[]) playerState.items.elementAt(i))[0] == selectedEntry[0]
                                        && entry[1] == selectedEntry[1]) {
                                    found = true;
                                }
                            }
                            if (!found && selectedEntry[0] == 2) {
                                switch (selectedEntry[1]) {
                                    case 15:
                                        playerState.stats.slotConfig[0][3][0] = 0;
                                        playerState.stats.slotConfig[0][3][1] = 0;
                                        playerState.stats.slotConfig[1][3][0] = 0;
                                        playerState.stats.slotConfig[1][3][1] = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (playerState.items != null && playerState.items.size() > 0) {
                            int size = playerState.items.size();
                            if (menuCursor[menuSection] >= size) {
                                menuCursor[menuSection] = size - 1;
                            }
                        }
                        break;
                    case 31:
                        break;
                    default:
                        break action;
                }
                // Confirm and cancel close the popup; a shop purchase also drops pendingTarget.
                menuSprite = null;
                selectedEntry = null;
                if (this.shopSprite != null) {
                    this.pendingTarget = null;
                }
                break;
            }
            case 17:
                if (selectedEntry == null) {
                    return;
                }
                switch (key) {
                    case 0:
                    case 1:
                        subIndex = subIndex == 0 ? 1 : 0;
                        break;
                    case 4:
                    case 30:
                        switch (subIndex) {
                            case 0: {
                                short old = playerState.equipItem(selectedEntry[1]);
                                menuSprite = null;
                                selectedEntry = null;
                                subIndex = 0;
                                // equipItem's result: -1 changes nothing; 0 means no item comes
                                // back, so the cursor is clamped in case the page's list got
                                // shorter; any other id is the item taken off, which goes back to
                                // the bag.
                                switch (old) {
                                    case -1:
                                        break;
                                    case 0: {
                                        int count = 0;
                                        switch (menuCursor[0]) {
                                            case 1:
                                                count = playerState.equipItems.size();
                                                break;
                                            case 2:
                                                count = playerState.items.size();
                                                break;
                                            default:
                                                break;
                                        }
                                        if (menuCursor[menuSection] >= count) {
                                            menuCursor[menuSection] = count - 1;
                                        }
                                        playerState.setStateWithMode(-1, true, 0, playerState.facing);
                                        break;
                                    }
                                    default:
                                        playerState.setStateWithMode(-1, true, 0, playerState.facing);
                                        playerState.addItemChecked(1, old, 1);
                                        break;
                                }
                                break;
                            }
                            case 1:
                                menuSprite = null;
                                selectedEntry = null;
                                subIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 31:
                        menuSprite = null;
                        selectedEntry = null;
                        subIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                if (selectedEntry == null) {
                    return;
                }
                switch (key) {
                    case 0:
                    case 1:
                        subIndex = subIndex == 0 ? 1 : 0;
                        break;
                    case 4:
                    case 30:
                        switch (subIndex) {
                            case 0:
                                playerState.useMode = 0;
                                playerState.useItem(selectedEntry[1]);
                                // Using a skill item may shorten skillItems, so the cursor is
                                // clamped to it.
                                if (playerState.skillItems != null) {
                                    int size = playerState.skillItems.size();
                                    if (menuCursor[menuSection] >= size) {
                                        menuCursor[menuSection] = size - 1;
                                    }
                                }
                                menuSprite = null;
                                selectedEntry = null;
                                subIndex = 0;
                                break;
                            case 1:
                                menuSprite = null;
                                selectedEntry = null;
                                subIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 31:
                        menuSprite = null;
                        selectedEntry = null;
                        subIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (selectedEntry == null) {
                    return;
                }
                // Keys 0 and 1 cycle the three options with wrap-round.
                switch (key) {
                    case 0:
                        if (subIndex > 0) {
                            subIndex--;
                            break;
                        }
                        subIndex = 2;
                        break;
                    case 1:
                        if (subIndex < 2) {
                            subIndex++;
                            break;
                        }
                        subIndex = 0;
                        break;
                    case 4:
                    case 30:
                        switch (subIndex) {
                            case 0: {
                                short old = playerState.equipItem(selectedEntry[1]);
                                menuSprite = null;
                                selectedEntry = null;
                                subIndex = 0;
                                switch (old) {
                                    case -1:
                                        break;
                                    case 0: {
                                        int size = playerState.items.size();
                                        if (menuCursor[menuSection] >= size) {
                                            menuCursor[menuSection] = size - 1;
                                        }
                                        playerState.setStateWithMode(-1, true, 0, playerState.facing);
                                        break;
                                    }
                                    default:
                                        playerState.setStateWithMode(-1, true, 0, playerState.facing);
                                        playerState.addItemChecked(1, old, 1);
                                        break;
                                }
                                break;
                            }
                            case 1:
                                // Sell opens the quantity popup at the equipment's value, starting
                                // at 1, only when the stack count is above 0.
                                if (selectedEntry[2] > 0) {
                                    ItemData equip = GameResources.findEquip(selectedEntry[1]);
                                    menuSprite = GameResources.getStatusEffect(15);
                                    menuQuantity = 1;
                                    menuPriceTotal = menuQuantity * equip.value;
                                }
                                break;
                            case 2:
                                menuSprite = null;
                                selectedEntry = null;
                                break;
                            default:
                                break;
                        }
                        subIndex = 0;
                        break;
                    case 31:
                        menuSprite = null;
                        selectedEntry = null;
                        subIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                if (selectedEntry == null) {
                    return;
                }
                switch (key) {
                    case 0:
                        if (subIndex > 0) {
                            subIndex--;
                            break;
                        }
                        subIndex = 2;
                        break;
                    case 1:
                        if (subIndex < 2) {
                            subIndex++;
                            break;
                        }
                        subIndex = 0;
                        break;
                    case 4:
                    case 30:
                        switch (subIndex) {
                            case 0:
                                playerState.useMode = 0;
                                // Goods 5 cannot be used from the menu scene (23); a failed use
                                // reports the cooldown unless useItem already opened a dialog.
                                if (selectedEntry[1] == 5 && GameRunner.sceneId == 23) {
                                    showDialog("请在战斗中按*键使用血怒石", 2, 2, null);
                                } else if (!playerState.useItem(selectedEntry[1]) && this.dialogLines == null) {
                                    showDialog("冷却时间没有到", 2, 2, null);
                                }
                                menuSprite = null;
                                selectedEntry = null;
                                break;
                            case 1:
                                if (selectedEntry[2] > 0) {
                                    // Goods 5 and task goods (category 4) cannot be sold.
                                    if (selectedEntry[1] == 5) {
                                        showDialog("特殊物品不能出售", 2, 2, null);
                                        break;
                                    }
                                    LevelInfo goods = GameResources.findGoods(selectedEntry[1]);
                                    if (goods.category == 4) {
                                        showDialog("不能变卖任务物品", 2, 2, null);
                                        menuSprite = null;
                                        selectedEntry = null;
                                        break;
                                    }
                                    menuSprite = GameResources.getStatusEffect(15);
                                    menuQuantity = 1;
                                    menuPriceTotal = menuQuantity * goods.value;
                                }
                                break;
                            case 2:
                                menuSprite = null;
                                selectedEntry = null;
                                break;
                            default:
                                break;
                        }
                        subIndex = 0;
                        break;
                    case 31:
                        menuSprite = null;
                        selectedEntry = null;
                        subIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Shop quantity popup: the unit price is the value of itemSlots[subIndex], equipment
            // for tabs 0 and 1, goods for tab 2.
            case 101: {
                int price = 0;
                short id = 0;
                switch (menuTab) {
                    case 0:
                    case 1: {
                        ItemData equip = (ItemData) itemSlots.elementAt(subIndex);
                        price = equip.value;
                        id = equip.itemId;
                        break;
                    }
                    case 2: {
                        LevelInfo goods = (LevelInfo) itemSlots.elementAt(subIndex);
                        price = goods.value;
                        id = goods.recordId;
                        break;
                    }
                    default:
                        break;
                }
                switch (key) {
                    case 2:
                        if (menuQuantity > 1) {
                            menuQuantity--;
                        }
                        menuPriceTotal = menuQuantity * price;
                        break action;
                    case 3:
                        // Raises the quantity only while the new total stays below the money: with
                        // 100 money and price 30 it stops at 3 units (90), since 120 is not below
                        // 100.
                        if (menuPriceTotal + price < playerState.money) {
                            menuQuantity++;
                        }
                        menuPriceTotal = menuQuantity * price;
                        break action;
                    // Confirm pays and adds menuQuantity units with menuTab as the kind.
                    case 30:
                        playerState.money -= menuPriceTotal;
                        playerState.addItem(menuTab, id, menuQuantity);
                        break;
                    case 31:
                        break;
                    default:
                        break action;
                }
                menuSprite = null;
                break;
            }
            default:
                break;
        }
        tickCursor();
        Settings.clearKeys();
    }

    /**
     * Per-update shop logic. An open dialog or popup gets the key first. Otherwise the list for
     * the tab is rebuilt: tab 0 equipment of slot type 1 or 8, tab 1 all other equipment, both
     * only with shopFlag 0, tab 2 goods of category 1 or 3 except goods 5. The list is a grid 7
     * wide with 21 cells visible, and menuScroll moves a row (7) at a time.
     */
    private void updateShop() {
        int key = Settings.lastKey();
        if (dialogType > 0) {
            updateDialog();
            return;
        }
        if (menuSprite != null) {
            handleItemAction(key);
            return;
        }
        // The list is rebuilt from GameResources each update, so the cursor always indexes a fresh
        // list.
        itemSlots.removeAllElements();
        switch (menuTab) {
            case 0: {
                int length = GameResources.equipIds.length;
                for (int i = 0; i < length; i++) {
                    ItemData equip = GameResources.findEquip(GameResources.equipIds[i]);
                    if (equip.shopFlag == 0 && (equip.slotType == 1 || equip.slotType == 8)) {
                        itemSlots.addElement(equip);
                    }
                }
                break;
            }
            case 1: {
                int length = GameResources.equipIds.length;
                for (int i = 0; i < length; i++) {
                    ItemData equip = GameResources.findEquip(GameResources.equipIds[i]);
                    if (equip.shopFlag == 0 && equip.slotType != 1 && equip.slotType != 8) {
                        itemSlots.addElement(equip);
                    }
                }
                break;
            }
            case 2: {
                int length = GameResources.goodsIds.length;
                for (int i = 0; i < length; i++) {
                    LevelInfo goods = GameResources.findGoods(GameResources.goodsIds[i]);
                    if ((goods.category == 1 || goods.category == 3) && goods.recordId != 5) {
                        itemSlots.addElement(goods);
                    }
                }
                break;
            }
            default:
                break;
        }
        int size = itemSlots.size();
        switch (key) {
            case 0:
                if (subIndex >= 7) {
                    subIndex -= 7;
                    if (subIndex < menuScroll) {
                        menuScroll -= 7;
                    }
                }
                break;
            case 1:
                // Down moves a row and wraps to the top from the last row. With 17 entries the
                // last row starts at 14, so 15 wraps, and 10 + 7 = 17 is past the end and wraps
                // too. With a multiple of 7, any cursor in the last row wraps.
                if (size % 7 > 0) {
                    int lastPage = size / 7 * 7;
                    if (subIndex >= lastPage) {
                        subIndex = 0;
                        menuScroll = 0;
                        break;
                    }
                    subIndex += 7;
                    if (subIndex >= size) {
                        subIndex = 0;
                        menuScroll = 0;
                        break;
                    }
                    if (subIndex >= menuScroll + 21) {
                        menuScroll += 7;
                    }
                    break;
                }
                if (subIndex >= size - 7) {
                    subIndex = 0;
                    menuScroll = 0;
                    break;
                }
                subIndex += 7;
                if (subIndex >= menuScroll + 21) {
                    menuScroll += 7;
                }
                break;
            case 2:
                if (subIndex > 0) {
                    subIndex--;
                    if (subIndex < menuScroll) {
                        menuScroll -= 7;
                    }
                }
                break;
            case 3:
                if (subIndex < size - 1) {
                    subIndex++;
                    if (subIndex >= menuScroll + 21) {
                        menuScroll += 7;
                    }
                }
                break;
            case 4:
            case 30:
                // Confirm on equipment asks whether to buy it (subState 4) when affordable,
                // otherwise shows the buy-money prompt (subState 8).
                if (subIndex >= 0 && subIndex < size) {
                    switch (menuTab) {
                        case 0:
                        case 1: {
                            ItemData equip = (ItemData) itemSlots.elementAt(subIndex);
                            if (playerState.money >= equip.price) {
                                this.subState = 4;
                                showDialog(new StringBuffer().append("是否购买").append(equip.itemName).toString(), 4, 2, null);
                                this.pendingTarget = equip;
                                break;
                            }
                            this.subState = 8;
                            showDialog("金钱不足，是否购买金钱", 4, 2, null);
                            break;
                        }
                        case 2: {
                            LevelInfo goods = (LevelInfo) itemSlots.elementAt(subIndex);
                            // Stat goods 1 to 4 are refused once the matching stat in baseValues,
                            // found through primarySlots, is 9999 or more.
                            switch (goods.recordId) {
                                case 1: {
                                    int slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 0);
                                    if (playerState.stats.baseValues[slot] >= 9999) {
                                        GameRunner.world.showDialog("此属性已达上限", 2, 2, null);
                                        return;
                                    }
                                    break;
                                }
                                case 2: {
                                    int slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 1);
                                    if (playerState.stats.baseValues[slot] >= 9999) {
                                        GameRunner.world.showDialog("此属性已达上限", 2, 2, null);
                                        return;
                                    }
                                    break;
                                }
                                case 3: {
                                    int slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
                                    if (playerState.stats.baseValues[slot] >= 9999) {
                                        GameRunner.world.showDialog("此属性已达上限", 2, 2, null);
                                        return;
                                    }
                                    break;
                                }
                                case 4: {
                                    int slot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
                                    if (playerState.stats.baseValues[slot] >= 9999) {
                                        GameRunner.world.showDialog("此属性已达上限", 2, 2, null);
                                        return;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Affordable goods open the quantity popup at its unit price.
                            // pendingTarget is what popup 15 then buys.
                            if (playerState.money >= goods.price) {
                                menuSprite = GameResources.getStatusEffect(15);
                                menuQuantity = 1;
                                menuPriceTotal = menuQuantity * goods.price;
                                this.pendingTarget = goods;
                                break;
                            }
                            this.subState = 8;
                            showDialog("金钱不足，是否购买金钱", 4, 2, null);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            // Key 31 closes the shop.
            case 31:
                this.shopSprite = null;
                subIndex = 0;
                menuScroll = 0;
                itemSlots.removeAllElements();
                break;
            default:
                break;
        }
        tickCursor();
    }

    /**
     * Completes the confirmation panel. Declining closes it and resumes the world's script.
     * Accepting with an item pending adds it to the bag, counts the purchase and asks whether to
     * equip it (subState 1), which resumes the script once answered. Accepting with nothing
     * pending does nothing.
     */
    public final void finishPurchase(boolean confirmed) {
        if (!confirmed) {
            this.dialogSprite = null;
            subIndex = 0;
            this.purchasedFlag = false;
            if (GameRunner.world.callback != null) {
                GameRunner.world.callback.waiting = false;
                return;
            }
        } else if (this.pendingItem != null) {
            playerState.addItemChecked(1, this.pendingItem.itemId, 1);
            this.subState = 1;
            this.dialogResult = 4;
            showDialog("购买成功，请及时保存，是否装备", 4, 2, null);
            playerState.purchaseCount++;
            subIndex = 0;
            this.purchasedFlag = true;
        }
    }

    /**
     * Keys for the confirmation panel: confirm pays pendingItem's price and completes the
     * purchase, or with too little money opens the buy-money prompt as subState 10; key 31 closes
     * the panel. Confirm does nothing while no item is pending.
     */
    private void updateConfirm() {
        switch (Settings.lastKey()) {
            case 4:
            case 30: {
                boolean lacking = true;
                if (this.pendingItem != null) {
                    if (playerState.money >= this.pendingItem.price) {
                        lacking = false;
                        playerState.money -= this.pendingItem.price;
                        GameRunner.world.finishPurchase(true);
                    }
                    if (lacking) {
                        this.subState = 10;
                        GameRunner.world.showDialog("金钱不足，是否购买金钱", 4, 2, null);
                        return;
                    }
                }
                break;
            }
            case 31:
                this.dialogSprite = null;
                subIndex = 0;
                this.purchasedFlag = false;
                break;
            default:
                break;
        }
    }

    /**
     * Credits scene. The picture fades in first (creditState 0); once fadeColors reports no
     * change, the lines start (state 1). Each line fades up by 10 per update to 255, 26 updates
     * from 0, then down by 25 per update, 11 updates, before the next line starts. The last line
     * stays lit and sets state 2, after which key 32768, 64 or 524288 returns to the map, frees
     * the screen and resumes the script.
     */
    private void updateCredits() {
        if (creditOverlays != null) {
            for (int i = 0; i < creditOverlays.length; i++) {
                creditOverlays[i].update();
            }
        }
        int count = creditLines.length;
        if (this.creditIndex < count && this.creditState == 1) {
            if (!slideOpen) {
                if (fadeAlpha < 255) {
                    if (fadeAlpha + 10 > 255) {
                        fadeAlpha = 255;
                    } else {
                        fadeAlpha += 10;
                    }
                } else {
                    slideOpen = true;
                }
            } else if (this.creditIndex == count - 1) {
                this.creditState = 2;
            } else if (fadeAlpha > 0) {
                if (fadeAlpha - 25 < 0) {
                    fadeAlpha = 0;
                } else {
                    fadeAlpha -= 25;
                }
            } else if (this.creditIndex < count - 1) {
                this.creditIndex++;
                slideOpen = false;
            }
        }
        if (!fadeColors(this.bgPixelsCopy, this.bgPixels)) {
            if (this.creditState == 0) {
                this.creditState = 1;
            }
            if (this.creditState == 2 && (Settings.isKeyDown(32768) || Settings.isKeyDown(64) || Settings.isKeyDown(524288))) {
                GameRunner.setScene(20);
                releaseCredits();
                this.callback.waiting = false;
            }
        }
    }

    /**
     * Frees the credits picture and overlays and rewinds the state so the credits can run again.
     */
    private void releaseCredits() {
        this.bgImage = null;
        this.bgPixels = null;
        this.bgPixelsCopy = null;
        this.creditState = 0;
        this.creditIndex = 0;
        fadeAlpha = 0;
        if (creditOverlays != null) {
            for (int i = 0; i < creditOverlays.length; i++) {
                creditOverlays[i].dispose();
            }
        }
        creditOverlays = null;
    }

    /**
     * Opens the menu scene on page, with cursor set in the given section; the cursor array is
     * created on first use.
     */
    public static void openMenu(int page, int section, int cursor) {
        if (menuCursor == null) {
            menuCursor = new int[3];
        }
        menuSection = section;
        menuCursor[0] = page;
        menuCursor[menuSection] = cursor;
        GameRunner.setScene(23);
    }

    /**
     * Fetches the menu frame and the six page panels once; later calls keep them.
     */
    public final void loadMenuSprites() {
        if (this.menuFrame == null) {
            this.menuFrame = GameResources.getStatusEffect(4);
        }
        if (this.menuPages == null) {
            this.menuPages = new ShopPanel[6];
            for (int i = 0; i < 6; i++) {
                this.menuPages[i] = GameResources.getStatusEffect(8 + i);
            }
        }
    }

    /**
     * Restarts the cursor animation, effect21, when it is loaded.
     */
    private static void tickCursor() {
        if (GameResources.effect21 != null) {
            GameResources.effect21.start(-1);
        }
    }

    /**
     * Per-update logic for the menu scene 23. Missing cursors, item lists and the widget are
     * created first. The key then goes to the first of: an open dialog, an item popup, the save,
     * help and sound dialogs, and only then the page under menuCursor[0]. Key 20 returns to the
     * page column.
     */
    public final void updateMenu() {
        if (menuCursor == null) {
            menuCursor = new int[3];
            menuCursor[0] = 0;
            menuCursor[1] = 0;
            menuCursor[2] = 0;
        }
        if (playerState.equipItems == null) {
            playerState.rebuildEquipItems();
        }
        if (playerState.skillItems == null) {
            playerState.rebuildItemLists();
        }
        if (menuWidget == null) {
            createMenuWidget();
        }
        int key = Settings.pollKey(true);
        if (dialogType > 0) {
            updateDialog();
            return;
        }
        if (menuSprite != null) {
            handleItemAction(key);
            return;
        }
        // When the save dialog reports a chosen slot, it asks whether to overwrite; subState 3
        // saves on yes.
        if (GameRunner.saveDialog != null) {
            if (GameRunner.handleSaveDialogKey(key)) {
                this.subState = 3;
                showDialog("是否覆盖当前进度", 4, 2, null);
            }
            return;
        }
        if (GameRunner.helpDialog != null) {
            GameRunner.handleHelpDialogKey(key);
            return;
        }
        if (GameRunner.soundDialog != null) {
            GameRunner.handleSoundDialogKey(key);
            return;
        }
        switch (key) {
            case 20:
                menuSection = 0;
                break;
            default:
                switch (menuCursor[0]) {
                    case 0:
                        changeOption(key, 6);
                        handleOption(key, 1);
                        handleKey(key);
                        break;
                    case 1:
                        switch (menuSection) {
                            case 0:
                                changeOption(key, 6);
                                break;
                            case 1:
                                changeOption(key, 2);
                                break;
                            // Section 2 is the equipment list (menuCursor[1] 0) or the skill list,
                            // with 7 rows visible; key 4 opens popup 17 or 18 for the row.
                            case 2: {
                                int count = 0;
                                switch (menuCursor[1]) {
                                    case 0:
                                        count = playerState.equipItems.size();
                                        break;
                                    case 1:
                                        count = playerState.skillItems.size();
                                        break;
                                    default:
                                        break;
                                }
                                changeOption(key, count);
                                // Keeps the cursor inside the 7-row window.
                                if (menuCursor[menuSection] < menuScroll && menuCursor[menuSection] >= 0) {
                                    menuScroll--;
                                }
                                if (menuCursor[menuSection] >= menuScroll + 7) {
                                    menuScroll++;
                                }
                                switch (key) {
                                    case 4:
                                        if (menuCursor[menuSection] >= 0 && menuCursor[menuSection] < count) {
                                            switch (menuCursor[1]) {
                                                case 0:
                                                    selectedEntry = (short[]) playerState.equipItems.elementAt(menuCursor[menuSection]);
                                                    menuSprite = GameResources.getStatusEffect(17);
                                                    break;
                                                case 1:
                                                    selectedEntry = (short[]) playerState.skillItems.elementAt(menuCursor[menuSection]);
                                                    menuSprite = GameResources.getStatusEffect(18);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        handleOption(key, 3);
                        handleKey(key);
                        tickCursor();
                        break;
                    case 2:
                        switch (menuSection) {
                            case 0:
                                changeOption(key, 6);
                                handleOption(key, 2);
                                break;
                            // Page 2, section 1 is the bag grid: 7 per row, 21 visible. Up from
                            // the first row goes back to the page column.
                            case 1:
                                switch (key) {
                                    case 0:
                                        if (menuCursor[menuSection] >= 7) {
                                            menuCursor[menuSection] -= 7;
                                            if (menuCursor[menuSection] < menuScroll) {
                                                menuScroll -= 7;
                                            }
                                            break;
                                        }
                                        menuSection = 0;
                                        menuScroll = 0;
                                        break;
                                    // Down from the last row goes back to the page column, while a
                                    // jump past the end lands on the last item: with 17 items,
                                    // from 12 to 16.
                                    case 1: {
                                        int size = playerState.items.size();
                                        if (size % 7 > 0) {
                                            int lastPage = size / 7 * 7;
                                            if (menuCursor[menuSection] >= lastPage) {
                                                menuCursor[menuSection] = 0;
                                                menuSection = 0;
                                                menuScroll = 0;
                                                break;
                                            }
                                            menuCursor[menuSection] += 7;
                                            if (menuCursor[menuSection] >= size) {
                                                menuCursor[menuSection] = size - 1;
                                                menuScroll += 7;
                                                break;
                                            }
                                            if (menuCursor[menuSection] >= menuScroll + 21) {
                                                menuScroll += 7;
                                            }
                                            break;
                                        }
                                        if (menuCursor[menuSection] >= size - 7) {
                                            menuCursor[menuSection] = 0;
                                            menuSection = 0;
                                            menuScroll = 0;
                                            break;
                                        }
                                        menuCursor[menuSection] += 7;
                                        if (menuCursor[menuSection] >= menuScroll + 21) {
                                            menuScroll += 7;
                                        }
                                        break;
                                    }
                                    case 2:
                                        if (menuCursor[menuSection] > 0) {
                                            menuCursor[menuSection]--;
                                            if (menuCursor[menuSection] < menuScroll) {
                                                menuScroll -= 7;
                                            }
                                        }
                                        break;
                                    case 3: {
                                        int size = playerState.items.size();
                                        if (menuCursor[menuSection] < size - 1) {
                                            menuCursor[menuSection]++;
                                            if (menuCursor[menuSection] >= menuScroll + 21) {
                                                menuScroll += 7;
                                            }
                                        }
                                        break;
                                    }
                                    // Key 4 or 30 opens popup 19 for equipment or 20 for goods of
                                    // category 0, 1 or 3; other goods open nothing.
                                    case 4:
                                    case 30: {
                                        int size = playerState.items.size();
                                        if (menuCursor[menuSection] >= 0 && menuCursor[menuSection] < size) {
                                            selectedEntry = (short[]) playerState.items.elementAt(menuCursor[menuSection]);
                                            switch (selectedEntry[0]) {
                                                case 1:
                                                    menuSprite = GameResources.getStatusEffect(19);
                                                    break;
                                                case 2: {
                                                    LevelInfo goods = GameResources.findGoods(selectedEntry[1]);
                                                    switch (goods.category) {
                                                        case 0:
                                                        case 1:
                                                        case 3:
                                                            menuSprite = GameResources.getStatusEffect(20);
                                                            subIndex = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    }
                                    // Key 31 here also sets the page to 0 before handleKey steps
                                    // back a section.
                                    case 31:
                                        menuCursor[0] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        handleKey(key);
                        tickCursor();
                        break;
                    case 3:
                        switch (menuSection) {
                            case 0:
                                changeOption(key, 6);
                                handleOption(key, 2);
                                break;
                            // Page 3, section 1: six options in halves 0 to 2 and 3 to 5; keys 2
                            // and 3 jump between the halves, to 0 or 3.
                            case 1:
                                switch (key) {
                                    case 0:
                                        if (menuCursor[menuSection] > 0) {
                                            menuCursor[menuSection]--;
                                            break;
                                        }
                                        menuCursor[menuSection] = 0;
                                        menuIndex = 0;
                                        menuSection = 0;
                                        break;
                                    case 1:
                                        if (menuCursor[menuSection] < 5) {
                                            menuCursor[menuSection]++;
                                            break;
                                        }
                                        menuCursor[menuSection] = 0;
                                        break;
                                    case 2:
                                    case 3:
                                        if (menuCursor[menuSection] > 2) {
                                            menuCursor[menuSection] = 0;
                                            break;
                                        }
                                        menuCursor[menuSection] = 3;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        handleKey(key);
                        tickCursor();
                        break;
                    // Page 4 lists tasks. In the page column the list is kept on the first task
                    // whose state is 1, with the window placed so it stays full: of 10 tasks, task
                    // 8 gives scroll 6.
                    case 4: {
                        int length = GameResources.tasks.length;
                        switch (menuSection) {
                            case 0: {
                                int i = 0;
                                while (i < length) {
                                    if (GameResources.tasks[i].state != 1) {
                                        i++;
                                        continue;
                                    }
                                    if (i < length - 3) {
                                        menuScroll = i;
                                    } else {
                                        menuScroll = length - 4;
                                    }
                                    menuCursor[1] = i;
                                    break;
                                }
                                changeOption(key, 6);
                                break;
                            }
                            default:
                                break;
                        }
                        handleOption(key, length);
                        handleKey(key);
                        tickCursor();
                        break;
                    }
                    case 5:
                        switch (menuSection) {
                            case 0:
                                changeOption(key, 6);
                                break;
                            // Page 5 has seven options: 0 sets restartRequested, 1 returns to the
                            // map, 2 and 3 open the same slot dialog from slot 1 with savingMode
                            // true and false, 4 opens soundDialog, 5 helpDialog, 6 sets
                            // exitRequested.
                            case 1:
                                switch (key) {
                                    case 4:
                                        switch (menuCursor[menuSection]) {
                                            case 0:
                                                GameRunner.restartRequested = true;
                                                break;
                                            case 1:
                                                GameRunner.setScene(20);
                                                break;
                                            case 2:
                                                GameRunner.savingMode = true;
                                                GameRunner.saveSlot = 1;
                                                GameResources.loadIndex();
                                                GameRunner.saveDialog = GameResources.getStatusEffect(21);
                                                break;
                                            case 3:
                                                GameRunner.savingMode = false;
                                                GameRunner.saveSlot = 1;
                                                GameResources.loadIndex();
                                                GameRunner.saveDialog = GameResources.getStatusEffect(21);
                                                break;
                                            case 4:
                                                GameRunner.soundOn = Settings.soundLevel;
                                                GameRunner.soundDialog = GameResources.getStatusEffect(22);
                                                break;
                                            case 5:
                                                GameRunner.helpDialog = GameResources.getStatusEffect(23);
                                                GameResources.loadHelp();
                                                break;
                                            case 6:
                                                GameRunner.exitRequested = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        tickCursor();
                        handleOption(key, 7);
                        handleKey(key);
                        break;
                    default:
                        break;
                }
                break;
        }
        if (this.menuFrame != null) {
            tickCursor();
        }
    }

    /**
     * Steps scripts once per update. A halted callback is dropped; if needsRelease is set and the
     * map has an entry script, that script is stepped once and the callback disposed first. A
     * running callback then steps. During the black transition the map's entry script also steps,
     * and is disposed once halted.
     */
    private void checkCallbacks() {
        if (this.callback != null) {
            if (this.callback.halted) {
                if (this.needsRelease) {
                    if (mapView.entryScript != null) {
                        mapView.entryScript.step();
                        this.callback.dispose();
                        this.callback = null;
                    }
                    this.needsRelease = false;
                } else {
                    this.callback = null;
                }
            }
            if (this.callback != null && this.callback.running) {
                this.callback.step();
            }
        }
        if (this.transitioning && mapView != null && mapView.entryScript != null) {
            if (mapView.entryScript.halted) {
                mapView.entryScript.dispose();
                mapView.entryScript = null;
                return;
            }
            if (mapView.entryScript.running) {
                mapView.entryScript.step();
            }
        }
    }

    /**
     * Takes the first effect whose animation id matches off the map after rewinding its animation;
     * only one is removed, and every element must be a MapObject.
     */
    public static void removeEffect(int animId) {
        int size = effects.size();
        for (int i = 0; i < size; i++) {
            MapObject em = (MapObject) effects.elementAt(i);
            if (em.animation.id == animId) {
                em.animation.reset();
                em.remove();
                return;
            }
        }
    }

    /**
     * Per-update entry. An open dialog of type 1 to 8 takes the whole update. Otherwise a script
     * timer is checked in whole seconds, then the scene picks its logic.
     */
    public final void update() {
        switch (dialogType) {
            case 0:
                if (this.callback != null && this.timerDuration > 0 && this.timerStart > 0L && (System.currentTimeMillis() - this.timerStart) / 1000L >= this.timerDuration) {
                    this.callback.waiting = false;
                    this.timerStart = 0L;
                    this.timerDuration = 0;
                }
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                updateDialog();
                return;
            case 2:
            case 6:
            case 7:
            case 8:
                updateDialog();
                return;
            default:
                break;
        }
        switch (GameRunner.sceneId) {
            case 15:
                updateTitle();
                return;
            case 20:
                // Scene 20 order: edge arrow and map banner first, then a shop, confirmation
                // panel, popup or the world itself.
                handleTouch();
                updateMapName();
                if (this.shopSprite != null) {
                    updateShop();
                } else if (this.dialogSprite != null) {
                    updateConfirm();
                } else if (menuSprite == null) {
                    int size = sortedSprites.size();
                    // The size is re-read each pass because a sprite's update may remove sprites,
                    // and a sprite that changes the scene ends the update at once.
                    for (int i = 0; i < size && sortedSprites.size() > i; i++) {
                        Effect sp = (Effect) sortedSprites.elementAt(i);
                        sp.update();
                        if (GameRunner.sceneId != 20) {
                            return;
                        }
                        if (this.skipFrame) {
                            this.skipFrame = false;
                            break;
                        }
                    }
                    int size2 = effects.size();
                    // Effects on a layer (anchorMode not 0) are updated here as well.
                    for (int i = 0; i < size2; i++) {
                        MapObject em = (MapObject) effects.elementAt(i);
                        if (em.anchorMode != 0) {
                            em.update();
                        }
                    }
                    if (this.shaking) {
                        this.shakeTicks--;
                        if (this.shakeTicks < 0) {
                            this.shakeTicks = 0;
                            this.shaking = false;
                        }
                    }
                    if (this.flashing) {
                        this.flashTicks--;
                        if (this.flashTicks < 0) {
                            this.flashTicks = 0;
                            this.flashing = false;
                        }
                    }
                    if (this.moving) {
                        moveStep();
                    }
                    resortSprites();
                    if (bubbleActive) {
                        updateBubble(0);
                    } else {
                        // A queued map change waits for a finished transition; without a script it
                        // first fades out, and the fade-out then enters the map.
                        if (this.pendingMapId > 0 && Settings.ready) {
                            if (this.callback == null) {
                                beginFade(0, null, 0);
                            } else {
                                enterMap(this.pendingMapId);
                                this.pendingMapId = 0;
                            }
                        }
                        // Key 262144 opens the menu on page 0 only after the transition has fully
                        // finished and flags[4] is 20 or more.
                        if (Settings.isKeyDown(262144) && Settings.transitionDone && Settings.ready && Settings.barHeight == 0) {
                            if (flags[4] >= 20) {
                                menuSection = 0;
                                menuCursor = null;
                                GameRunner.setScene(23);
                            } else {
                                pendingQueue.addElement("尚未激活");
                            }
                        }
                        // Key 524288 opens the mall when flags[4] is above 100, under the same
                        // conditions and with no dialog and no black screen.
                        if (Settings.isKeyDown(524288) && dialogType == 0 && Settings.barHeight == 0 && Settings.ready && !this.transitioning && Settings.transitionDone) {
                            if (flags[4] > 100) {
                                GameRunner.displayManager.updateBuyable();
                                menuScroll = 0;
                                GameRunner.setScene(33);
                            } else {
                                pendingQueue.addElement("尚未激活");
                            }
                        }
                        if (!Settings.ready) {
                            updateScroll();
                        }
                    }
                } else {
                    handleItemAction(Settings.lastKey());
                }
                // Scripts and cooldowns advance only if the update stayed in scene 20.
                if (GameRunner.sceneId == 20) {
                    checkCallbacks();
                    tickCooldowns();
                    return;
                }
                break;
            case 21:
                checkPause();
                return;
            case 22:
                // The first update of scene 22 only sets the loading values so a frame with the
                // tip is drawn; the next runs the loading through GameFlow.enterState.
                if (!needsInit) {
                    new GameFlow().enterState();
                    needsInit = true;
                    return;
                }
                needsInit = false;
                GameRunner.loadProgress = 1;
                GameRunner.loadStageCount = 1;
                return;
            case 23:
                updateMenu();
                checkCallbacks();
                tickCooldowns();
                break;
            case 31:
                checkExit();
                return;
            case 32:
                return;
            case 33:
                updateMall();
                return;
            case 36:
                updateCredits();
                return;
            default:
                break;
        }
    }

    // Counts down the per-frame cooldowns of skills and goods.
    private static void tickCooldowns() {
        if (playerState == null) {
            return;
        }
        if (playerState.stats.items != null) {
            for (int i = 0; i < playerState.stats.items.length; i++) {
                // Only learned skills (level above 0) count down, by 1 per frame in cooldownLeft.
                if (playerState.stats.items[i] != null && playerState.stats.items[i].level > 0 && playerState.stats.items[i].cooldownLeft > 0) {
                    playerState.stats.items[i].cooldownLeft--;
                }
            }
        }
        int size = playerState.items.size();
        for (int i = 0; i < size; i++) {
            short[] entry = (short[]) playerState.items.elementAt(i);
            LevelInfo goods;
            if (entry[0] == 2 && (goods = GameResources.findGoods(entry[1])) != null && goods.cooldownLeft > 0) {
                goods.cooldownLeft--;
            }
        }
        for (int i = 0; i < markers.size(); i++) {
            Actor actor = (Actor) markers.elementAt(i);
            if (actor instanceof Monster2) {
                Monster2 npc = (Monster2) actor;
                for (int j = 0; j < npc.template.subItems.length; j++) {
                    // For each Monster2, only the first skill with attribute 12 counts down.
                    if (npc.template.subItems[j].attribute == 12 && npc.template.subItems[j].cooldownLeft > 0) {
                        npc.template.subItems[j].cooldownLeft--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws one frame. During the black transition only a black screen, with the flash, the
     * dialog, the tip, layer 5 and the bubble, is drawn. Otherwise the scene picks what is drawn,
     * and an open dialog is drawn last, on top.
     */
    public final void render(Graphics g) {
        if (this.transitioning) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (this.flashing) {
                if (this.flashTicks % 4 == 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16777215);
                }
                g.fillRect(0, 0, 240, 320);
            }
            if (dialogType > 0) {
                drawDialog(g);
            }
            drawTip(g);
            drawLayer(g, 5);
            if (bubbleActive) {
                drawBubble(g);
            }
            return;
        }
        switch (GameRunner.sceneId) {
            case 15:
                drawScene(g);
                drawText(g, 120, 50, 1, creditRows);
                break;
            case 20:
                renderWorld(g);
                // A running transition's bars or grid cover the world; the bubble is drawn only
                // when none runs.
                if (!Settings.ready) {
                    drawGrid(g);
                } else if (bubbleActive) {
                    drawBubble(g);
                }
                drawLayer(g, 6);
                break;
            case 21:
                renderWorld(g);
                drawPaused(g);
                break;
            case 22:
                drawTip(g);
                break;
            case 23:
                renderWorld(g);
                drawOverlays(g);
                break;
            case 31:
                drawEnd(g);
                break;
            case 32:
                drawSending(g);
                break;
            case 33:
                renderWorld(g);
                drawMall(g);
                break;
            case 36:
                drawCredits(g);
                break;
            default:
                break;
        }
        if (dialogType > 0) {
            drawDialog(g);
        }
    }

    /**
     * Draws the map scene back to front. The shake moves everything except the bars, which are
     * drawn after the offset is undone. A flash replaces the map and pending objects with red and
     * white frames.
     */
    public final void renderWorld(Graphics g) {
        if (this.shaking) {
            g.translate(0, AnimTable.shakeOffsets[this.shakeTicks % 4]);
        }
        if (this.flashing) {
            if (this.flashTicks % 4 == 0) {
                g.setColor(16711680);
            } else {
                g.setColor(16777215);
            }
            g.fillRect(0, 0, 240, 320);
        } else {
            mapView.render(g);
            int size = TileMap.pendingObjects.size();
            for (int i = 0; i < size; i++) {
                ((Effect) TileMap.pendingObjects.elementAt(i)).paint(g);
            }
        }
        // Drawing continues back to front: layer 2, sorted sprites, minions, layers 3, 1 and 4,
        // status panels, task lines, mapNamePanel, combo, edge arrow, then the shop, confirm and
        // item popups.
        drawLayer(g, 2);
        int size2 = sortedSprites.size();
        for (int i = 0; i < size2; i++) {
            ((Effect) sortedSprites.elementAt(i)).paint(g);
        }
        if (playerState.minions != null && playerState.minions.size() > 0) {
            for (int i = 0; i < playerState.minions.size(); i++) {
                ((Effect) playerState.minions.elementAt(i)).paint(g);
            }
        }
        drawLayer(g, 3);
        drawLayer(g, 1);
        drawLayer(g, 4);
        drawHudPanels(g);
        drawTaskLines(g);
        if (this.mapNamePanel != null) {
            this.mapNamePanel.paint(g);
        }
        drawCombo(g);
        drawTarget(g);
        if (this.shopSprite != null) {
            this.shopSprite.paint(g);
        }
        // The confirmation panel is hidden while GameRunner.loading is set.
        if (this.dialogSprite != null && !GameRunner.loading) {
            this.dialogSprite.paint(g);
        }
        if (menuSprite != null) {
            menuSprite.paint(g);
        }
        if (this.shaking) {
            g.translate(0, -AnimTable.shakeOffsets[this.shakeTicks % 4]);
        }
        // Letterbox bars of Settings.barHeight at top and bottom, then layer 5 over them.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, Settings.barHeight);
        g.fillRect(0, 320 - Settings.barHeight, 240, Settings.barHeight);
        drawLayer(g, 5);
    }

    /**
     * Draws the credits: a black screen, the picture centred with its per-pixel alpha applied
     * (drawRGB with processAlpha true), the overlays, the back label in state 2, and the current
     * line centred 10 px below the picture.
     */
    private void drawCredits(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.bgImage != null) {
            g.drawRGB(this.bgPixelsCopy, 0, this.bgW, (240 - this.bgW) >> 1, (320 - this.bgH) >> 1, this.bgW, this.bgH, true);
        }
        if (creditOverlays != null) {
            for (int i = 0; i < creditOverlays.length; i++) {
                creditOverlays[i].draw(g);
            }
        }
        if (this.creditState == 2) {
            g.setColor(16777215);
            g.drawString("返回", 240 - AnimTable.font.stringWidth("返回"), 320 - AnimTable.lineHeight, 0);
        }
        drawText(g, (240 - AnimTable.font.stringWidth(creditLines[this.creditIndex])) >> 1, ((320 - this.bgH) >> 1) + this.bgH + 10, 4, null);
    }

    // Draws the task progress lines: entry[1] kind, entry[2] target id, entry[3] goal, entry[4] counter slot.
    private static void drawTaskLines(Graphics g) {
        if (!GameResources.loaded) {
            return;
        }
        int size = messages.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String tmp = "";
                int[] msg = (int[]) messages.elementAt(i);
                // Kind 2 counts goods and shows the goods name, kind 3 counts enemies and shows
                // the enemy's display name, both as name(count/goal), e.g. 3 of 10 gives
                // "name(3/10)". Other kinds leave their row empty but keep its place at y 50 + i ×
                // lineHeight.
                switch (msg[1]) {
                    case 2: {
                        int count = GameResources.goodsIds.length;
                        for (int j = 0; j < count; j++) {
                            if (GameResources.goodsIds[j] == msg[2]) {
                                tmp = new StringBuffer().append(GameResources.getGoodsName(GameResources.goodsIds[j])).append("(").append(counters[msg[4]]).append("/").append(msg[3]).append(")").toString();
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        UnitTemplate enemy = GameResources.getEnemy((short) msg[2], false);
                        tmp = new StringBuffer().append(enemy.displayName).append("(").append(counters[msg[4]]).append("/").append(msg[3]).append(")").toString();
                        break;
                    }
                    default:
                        break;
                }
                if (tmp.length() > 0) {
                    g.setColor(16777215);
                    g.drawString(tmp, 5, 50 + i * AnimTable.lineHeight, 20);
                }
            }
        }
    }

    /**
     * Draws the combo count at the top right: the label image against the right edge and the
     * digits before it, cut from an 11-cell strip by digit (character − 48). For count 27, a 40 px
     * label and 12 px cells, the digits start at 240 − 40 − 24 = 176.
     */
    private void drawCombo(Graphics g) {
        if (GameResources.loaded && playerState.comboCount > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(playerState.comboCount);
            int digits = sb.length();
            Image label;
            Image numbers;
            int iy;
            // comboHit switches to the hit images for a single frame, drawn 6 px higher.
            if (this.comboHit) {
                label = GameResources.batterBackImage;
                numbers = GameResources.numBigImage;
                this.comboHit = false;
                iy = 40;
            } else {
                numbers = GameResources.numBigImage;
                label = GameResources.batterImage;
                iy = 46;
            }
            int iw = numbers.getWidth() / 11;
            int ih = numbers.getHeight();
            int cx = 240 - label.getWidth() - digits * iw;
            for (int i = 0; i < digits; i++) {
                GameUtils.drawImageRegion(g, numbers, cx + iw * i, iy, iw * (sb.charAt(i) - 48), 0, iw, ih, 0);
            }
            GameUtils.drawImageRegion(g, label, 240 - label.getWidth(), iy, 0, 0, label.getWidth(), label.getHeight(), 0);
        }
    }

    /**
     * Paints the effects whose anchorMode equals z.
     */
    private static void drawLayer(Graphics g, int z) {
        int size = effects.size();
        for (int i = 0; i < size; i++) {
            MapObject em = (MapObject) effects.elementAt(i);
            if (em.anchorMode == z) {
                em.paint(g);
            }
        }
    }

    /**
     * Draws status panels 1, 5, 31 and 26, then 2 and 3 once resources are loaded or 29 before;
     * panel 1 also restarts effect1 on every draw. These are the panels handleTouch measures.
     */
    private static void drawHudPanels(Graphics g) {
        ShopPanel cloud = GameResources.getStatusEffect(1);
        if (cloud != null) {
            cloud.paint(g);
            if (GameResources.effect1 != null) {
                GameResources.effect1.start(-1);
            }
        }
        ShopPanel hud = GameResources.getStatusEffect(5);
        if (hud != null) {
            hud.paint(g);
        }
        ShopPanel panel31 = GameResources.getStatusEffect(31);
        if (panel31 != null) {
            panel31.paint(g);
        }
        ShopPanel panel26 = GameResources.getStatusEffect(26);
        if (panel26 != null) {
            panel26.paint(g);
        }
        if (GameResources.loaded) {
            ShopPanel prev = GameResources.getStatusEffect(2);
            if (prev != null) {
                prev.paint(g);
            }
            ShopPanel next = GameResources.getStatusEffect(3);
            if (next != null) {
                next.paint(g);
                return;
            }
        } else {
            ShopPanel title = GameResources.getStatusEffect(29);
            if (title != null) {
                title.paint(g);
            }
        }
    }

    /**
     * Menu overlays: the frame and current page panel, then the save, help and sound dialogs and
     * the popup on top.
     */
    private void drawOverlays(Graphics g) {
        if (menuCursor != null) {
            if (this.menuFrame != null) {
                this.menuFrame.paint(g);
            }
            if (this.menuPages != null) {
                this.menuPages[menuCursor[0]].paint(g);
            }
        }
        if (GameRunner.saveDialog != null) {
            GameRunner.saveDialog.paint(g);
        }
        if (GameRunner.helpDialog != null) {
            GameRunner.helpDialog.paint(g);
        }
        if (GameRunner.soundDialog != null) {
            GameRunner.soundDialog.paint(g);
        }
        if (menuSprite != null) {
            menuSprite.paint(g);
        }
    }

    /**
     * Sets the target the edge arrow points to; (0, 0) or stage 0 clears it. On the current map it
     * points at (x, y) directly, with state 2 when in view. For another stage it points at an exit
     * (MapActor kind 6) whose payload lists targetId. The break ends only the payload scan, so a
     * later matching exit replaces an earlier one, and when none is found the target is cleared.
     */
    public final void setTouch(int targetId, int x, int y, int stage) {
        boolean found = false;
        if (x == 0 && y == 0 || stage == 0) {
            this.touchX = 0;
            this.touchY = 0;
            this.touchState = 0;
            return;
        }
        this.touchState = 1;
        if (stage == mapView.mapId) {
            if (mapView.isInView(x, y)) {
                this.touchState = 2;
            }
            this.touchX = x;
            this.touchY = y;
            return;
        }
        int size = baseSprites.size();
        for (int i = 0; i < size; i++) {
            Effect sp = (Effect) baseSprites.elementAt(i);
            MapActor actor;
            if (sp instanceof MapActor && (actor = (MapActor) sp).kind == 6 && actor.payload != null) {
                for (int j = 0; j < actor.payload.length; j++) {
                    if (actor.payload[j] == targetId) {
                        this.touchX = sp.x;
                        this.touchY = sp.y;
                        found = true;
                        break;
                    }
                }
            }
        }
        if (!found) {
            this.touchX = 0;
            this.touchY = 0;
            this.touchState = 0;
        }
    }
}
