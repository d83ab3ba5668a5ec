/*
 * Base behaviour shared by moving map actors: facing, attached scripts, animation frames, floating
 * combat numbers and grid-based movement checks. A move goes through moveStep, which calls
 * canMoveFrom and then getMoveDirection. That samples three attribute-grid cells on the leading
 * edge via getTileSlots and, for free cells, asks isPathClear, which tests the player, portals,
 * certain base sprites and active monsters through isClearOf and overlapsInDirection. The checks
 * answer 9 for a free way, 10 for blocked and 0..3 for a sidestep, which moveStep turns into a
 * change of x or y; directions 0..3 are up, down, left and right in screen terms, and 4..7 are
 * corner probes used only by getMoveDirectionWide. Scripts are loaded by readScripts and advanced
 * by updateScripts, and placeAt and vertical moves in moveStep call world.setPending.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply walkTo, doAction and setState. The collision helpers here all read the part-0
 * box of currentFrame (offset from x/y, width, height), so an actor without a frame is ignored by
 * them or treated as unblocked.
 */
public abstract class Actor extends Effect
{
    public int action;
    public int facing;
    public int level;
    public int followAction;
    public ScriptRunner autoScript;
    public ScriptRunner touchScript;
    public ScriptRunner walkScript;
    /**
     * When true, releaseScript also clears the waiting flag on walkScript before dropping it.
     */
    public boolean scriptWaits;
    /**
     * Value 1 lets updateScripts step touchScript; once it halts the stage becomes 2, where a
     * halted script is only reset. Other values leave touchScript untouched.
     */
    public int touchStage;
    /**
     * Its part-0 box, offset from x/y, is the body used by every collision and tile check in this
     * class.
     */
    public Animation currentFrame;
    public Animation overlayFrame;
    public Animation bodyFrame;
    public int bodyX;
    public int bodyY;
    public int startX;
    public int startY;
    public int homeX;
    public int homeY;
    /**
     * advanceToTarget compares these with getX/getY to decide when to turn and when the walk is
     * done.
     */
    public int targetX;
    public int targetY;
    public boolean cameraFollows;
    /**
     * Holds TimedPoint entries that drawFloatingTexts advances, draws and removes.
     */
    public Vector floatingTexts;
    public boolean removed;
    public boolean awake;
    /**
     * Copy of currentFrame.transform, updated only when applyFrameAt gets a non-null frame.
     */
    public int currentTransform;
    /** Id of the unit or map actor, read first from its record. */
    public int typeId;
    
    public Actor() {
        this.action = 0;
        this.facing = 0;
        this.level = 0;
        // currentTransform stays -1 until applyFrameAt gets a frame.
        this.currentTransform = -1;
    }
    
    
    public abstract void walkTo(final int targetX, final int targetY, final int direction, final ScriptRunner script, final boolean scriptWaits, final boolean backMove);
    
    public abstract void doAction(final int action, final int facing, final int level, final int followAction);
    
    public abstract void setState(final int loops, final boolean reset);
    
    /**
     * waiting is cleared on the runner only while scriptWaits. The reference is dropped either way.
     */
    public final void releaseScript() {
        if (this.walkScript != null) {
            if (this.scriptWaits) {
                this.walkScript.waiting = false;
            }
            this.walkScript = null;
        }
    }
    
    /**
     * Sets position and facing directly, with no tile or unit check, then calls
     * world.setPending(true, null) as vertical moves in moveStep do.
     */
    public final void placeAt(final int newX, final int newY, final int newFacing) {
        this.x = newX;
        this.y = newY;
        this.facing = newFacing;
        GameRunner.world.setPending(true, null);
    }
    
    /**
     * Format: a signed count byte, then count records of a short id and a flag byte. Flag 0 sets
     * autoScript and any other flag sets touchScript. Ids <= 0 are skipped, and a later record
     * overwrites an earlier one of the same kind. A count <= 0, including bytes 128..255, reads
     * nothing. Read errors are printed and swallowed, and anything set before the failure is kept.
     */
    public final void readScripts(final DataInputStream stream) {
        try {
            int animIdx = 0;
            byte count;
            if ((count = stream.readByte()) > 0) {
                while (animIdx < count) {
                    final short animId = stream.readShort();
                    // The flag byte is read even when the id is skipped, so each record always
                    // consumes three bytes and later records stay aligned.
                    if (stream.readByte() == 0) {
                        if (animId > 0) {
                            this.autoScript = new ScriptRunner(animId);
                        }
                    }
                    else if (animId > 0) {
                        this.touchScript = new ScriptRunner(animId);
                    }
                    ++animIdx;
                }
            }
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }
    
    /**
     * action and facing are passed on to applyFrameAt.
     */
    public final void applyFrame(final AnimPart[] src, final int loops, final boolean reset, final boolean firstTry) {
        this.applyFrameAt(src, loops, reset, this.action, this.facing, firstTry);
    }
    
    public final void applyFrameAt(final AnimPart[] src, final int loops, final boolean reset, final int action, final int direction, final boolean firstTry) {
        // The old currentFrame goes to useSlot together with loops, reset, action and direction,
        // and whatever it returns, null included, becomes currentFrame.
        this.currentFrame = GameResources.useSlot(src, this.currentFrame, loops, reset, action, direction, false);
        if (this.currentFrame != null) {
            // If useSlot returns null, currentTransform keeps its previous value.
            this.currentTransform = this.currentFrame.transform;
        }
    }
    
    /**
     * Each text starts 60 px above drawY and rises 4 px per frame, so frame 3 is drawn 72 px up.
     * Frames 0..6 are drawn, at most one frame step per 50 ms. From frame 4 on, the images switch
     * to their *Text variants. A positive value draws as type 1, a negative value as type 2, and an
     * entry with value 0 draws the miss image.
     */
    public final void drawFloatingTexts(final Graphics g, final int drawX, final int drawY, final int scale) {
        if (this.floatingTexts == null) {
            return;
        }
        // The size is taken once for drawing; removal waits for the second loop so indices stay
        // valid while drawing.
        final int floatingSize = this.floatingTexts.size();
        int valueType = 0;
        final StringBuffer digitBuf = new StringBuffer();
        for (int idx = 0; idx < floatingSize; ++idx) {
            TimedPoint floatingText;
            if ((floatingText = (TimedPoint)this.floatingTexts.elementAt(idx)).value > 0) {
                valueType = 1;
            }
            else if (floatingText.value < 0) {
                valueType = 2;
            }
            else {
                valueType = 0;
            }
            long ms;
            // A frame advances at most once per call and only after more than 50 ms since its
            // timestamp, so when calls come slower than that the text rises one step per call.
            if ((ms = System.currentTimeMillis()) - floatingText.timestamp > 50L && floatingText.frame >= 0 && floatingText.frame < 7) {
                ++floatingText.frame;
                floatingText.timestamp = ms;
            }
            // Frame 7 means finished: it is not drawn and is removed after drawing. A negative
            // frame is never advanced, drawn or removed.
            if (floatingText.frame >= 0 && floatingText.frame < 7) {
                switch (valueType) {
                    case 0: {
                        Image missMainImg;
                        if (floatingText.frame > 3) {
                            missMainImg = GameResources.missTextImage;
                        }
                        else {
                            missMainImg = GameResources.missImage;
                        }
                        final int mainImgWidth = missMainImg.getWidth();
                        final int mainImgHeight = missMainImg.getHeight();
                        // The miss image is centred on drawX by subtracting half its width.
                        GameUtils.drawImageRegion(g, missMainImg, drawX - (mainImgWidth >> 1), drawY - (60 + (floatingText.frame << 2)), 0, 0, mainImgWidth, mainImgHeight, 0);
                        break;
                    }
                    case 1: {
                        // digitBuf is shared by all entries and cleared before each use.
                        digitBuf.delete(0, digitBuf.length());
                        digitBuf.append(floatingText.value);
                        final int digitCount = digitBuf.length();
                        Image battleTextImg;
                        // Entry type 0 uses the panel2 images, any other type the panel3 images.
                        if (floatingText.type == 0) {
                            battleTextImg = GameResources.panel2Frame;
                            if (floatingText.frame > 3) {
                                battleTextImg = GameResources.panel2Text;
                            }
                        }
                        else {
                            battleTextImg = GameResources.panel3Frame;
                            if (floatingText.frame > 3) {
                                battleTextImg = GameResources.panel3Text;
                            }
                        }
                        // Layout for positive values: a 15x17 cell taken from source x 150 comes
                        // first, then each digit d from source x 15*d. For 42, digitCount is 2 and
                        // the block starts at drawX-15, with the digits at drawX and drawX+15.
                        GameUtils.drawImageRegion(g, battleTextImg, drawX - (15 * digitCount >> 1), drawY - (60 + (floatingText.frame << 2)), 150, 0, 15, 17, 0);
                        int digitIdx = 0;
                        while (digitIdx < digitCount) {
                            // Subtracting 48 maps the characters '0'..'9' to source cells 0..9.
                            final int digitValue = digitBuf.charAt(digitIdx) - 48;
                            GameUtils.drawImageRegion(g, battleTextImg, drawX - (15 * digitCount >> 1) + (digitIdx + 1) * 15, drawY - (60 + (floatingText.frame << 2)), 15 * digitValue, 0, 15, 17, 0);
                            ++digitIdx;
                        }
                        break;
                    }
                    case 2: {
                        digitBuf.delete(0, digitBuf.length());
                        digitBuf.append(floatingText.value);
                        final int digitCount = digitBuf.length();
                        Image damageTextImg;
                        // Here scale, not the entry type, picks the image set: 0 uses panelFrame,
                        // any other value panel4.
                        switch (scale) {
                            case 0: {
                                damageTextImg = GameResources.panelFrame;
                                if (floatingText.frame > 3) {
                                    damageTextImg = GameResources.panelFrameText;
                                    break;
                                }
                                break;
                            }
                            default: {
                                damageTextImg = GameResources.panel4Frame;
                                if (floatingText.frame > 3) {
                                    damageTextImg = GameResources.panel4Text;
                                    break;
                                }
                                break;
                            }
                        }
                        // The critical image is placed right against the left side of the number
                        // block.
                        if (floatingText.critical) {
                            Image critImg;
                            if (floatingText.frame > 3) {
                                critImg = GameResources.critTextImage;
                            }
                            else {
                                critImg = GameResources.critImage;
                            }
                            GameUtils.drawImageRegion(g, critImg, drawX - (17 * digitCount >> 1) - critImg.getWidth(), drawY - (60 + (floatingText.frame << 2)), 0, 0, critImg.getWidth(), critImg.getHeight(), 0);
                        }
                        // Layout for negative values: the minus character is drawn as a 17x22 cell
                        // from source x 170. For -35, digitBuf is "-35", digitCount is 3 and the
                        // start is drawX-25; the digits 3 and 5 follow at drawX-8 and drawX+9.
                        GameUtils.drawImageRegion(g, damageTextImg, drawX - (17 * digitCount >> 1), drawY - (60 + (floatingText.frame << 2)), 170, 0, 17, 22, 0);
                        // index 0 holds the minus sign, digits start at 1
                        int digitIdx = 1;
                        while (digitIdx < digitCount) {
                            final int digitValue = digitBuf.charAt(digitIdx) - 48;
                            GameUtils.drawImageRegion(g, damageTextImg, drawX - (17 * digitCount >> 1) + digitIdx * 17, drawY - (60 + (floatingText.frame << 2)), 17 * digitValue, 0, 17, 22, 0);
                            ++digitIdx;
                        }
                        break;
                    }
                }
            }
        }
        // Finished entries are dropped after drawing, so each one shows only frames 0..6.
        for (int cleanupIdx = 0; cleanupIdx < this.floatingTexts.size(); ++cleanupIdx) {
            TimedPoint ft;
            if ((ft = (TimedPoint)this.floatingTexts.elementAt(cleanupIdx)).frame == 7) {
                this.floatingTexts.removeElement(ft);
            }
        }
    }
    
    /**
     * For directions 0 and 1 it compares the horizontal spans l..r, for 2 and 3 the vertical spans
     * t..b. It checks whether an end of the narrower span lies inside the wider one; on equal
     * widths, box 1's ends are tested against box 2. Example: spans 0..20 and 5..10 overlap
     * because 5 lies in 0..20. Any other direction gives false.
     */
    private static boolean overlapsInDirection(final int dir, final int l1, final int t1, final int r1, final int b1, final int l2, final int t2, final int r2, final int b2) {
        switch (dir) {
            case 0:
            case 1: {
                if (r2 - l2 < r1 - l1) {
                    if ((l1 <= l2 && l2 <= r1) || (l1 <= r2 && r2 <= r1)) {
                        return true;
                    }
                    break;
                }
                else {
                    if ((l2 <= l1 && l1 <= r2) || (l2 <= r1 && r1 <= r2)) {
                        return true;
                    }
                    break;
                }
            }
            case 2:
            case 3: {
                if (b2 - t2 < b1 - t1) {
                    if ((t1 <= t2 && t2 <= b1) || (t1 <= b2 && b2 <= b1)) {
                        return true;
                    }
                    break;
                }
                else {
                    if ((t2 <= t1 && t1 <= b2) || (t2 <= b1 && b1 <= b2)) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns false when the other actor's box sits in the way of a move in direction val: the
     * spans across the move must overlap, and the leading edge of this box must be within 12 px of
     * the facing edge of the other box or already inside it. An actor compared with itself, or a
     * pair where either has no frame, counts as clear.
     */
    private boolean isClearOf(final Actor ap, final int val) {
        if (ap == this || ap.currentFrame == null || this.currentFrame == null) {
            return true;
        }
        // o is the other actor's box and t this actor's, both from part 0 of their frames.
        int oL = ap.currentFrame.getOffsetX(0) + ap.x;
        int oT = ap.currentFrame.getOffsetY(0) + ap.y;
        int oR = oL + ap.currentFrame.getWidthAt(0);
        int oB = oT + ap.currentFrame.getHeightAt(0);
        int tL = this.currentFrame.getOffsetX(0) + this.x;
        int tT = this.currentFrame.getOffsetY(0) + this.y;
        int tR = tL + this.currentFrame.getWidthAt(0);
        int tB = tT + this.currentFrame.getHeightAt(0);
        final int overlapping = overlapsInDirection(val, oL, oT, oR, oB, tL, tT, tR, tB) ? 1 : 0;
        switch (val) {
            case 0: {
                // Moving up: blocked when this top tT is 0..12 px below the other's bottom oB, or
                // lies within oT..oB. With oB 100 and tT 108 the gap is 8, so the move is refused.
                if (overlapping != 0 && ((12 >= tT - oB && tT - oB >= 0) || (oT <= tT && tT <= oB))) {
                    return false;
                }
                break;
            }
            case 1: {
                // Moving down: the same test mirrored, on the gap from this bottom tB to the
                // other's top oT.
                if (overlapping != 0 && ((12 >= oT - tB && oT - tB >= 0) || (oT <= tB && tB <= oB))) {
                    return false;
                }
                break;
            }
            case 2: {
                // Moving left: the gap from the other's right oR to this left tL, or tL inside
                // oL..oR.
                if (overlapping != 0 && ((12 >= tL - oR && tL - oR >= 0) || (oL <= tL && tL <= oR))) {
                    return false;
                }
                break;
            }
            case 3: {
                // Moving right: the gap from this right tR to the other's left oL, or tR inside
                // oL..oR.
                if (overlapping != 0 && ((12 >= oL - tR && oL - tR >= 0) || (oL <= tR && tR <= oR))) {
                    return false;
                }
                break;
            }
        }
        return true;
    }
    
    /**
     * getMoveDirection passes its checkUnits flag here as checkAll, and true returns at once
     * without testing any actor. Otherwise the way is clear only if no listed actor blocks it
     * through isClearOf.
     */
    private boolean isPathClear(final boolean checkAll, final int val) {
        if (checkAll) {
            return true;
        }
        // The player is tested unless removed.
        if (!GameScreen.playerState.removed && !this.isClearOf(GameScreen.playerState, val)) {
            return false;
        }
        for (int count = GameScreen.portals.size(), idx = 0; idx < count; ++idx) {
            MapActor portal;
            if (!(portal = (MapActor)GameScreen.portals.elementAt(idx)).removed && !this.isClearOf(portal, val)) {
                return false;
            }
        }
        for (int count = GameScreen.baseSprites.size(), idx = 0; idx < count; ++idx) {
            Effect sprite;
            MapActor mapActor;
            // Among base sprites only MapActors of kind 5 with a nonzero mode that are not removed
            // can block.
            if ((sprite = (Effect)GameScreen.baseSprites.elementAt(idx)) instanceof MapActor && !(mapActor = (MapActor)sprite).removed && mapActor.kind == 5 && mapActor.mode != 0 && !this.isClearOf(mapActor, val)) {
                return false;
            }
        }
        for (int count = GameScreen.markers.size(), idx = 0; idx < count; ++idx) {
            Effect marker;
            // markers must hold only Monster or Monster2 objects, because anything that is not a
            // Monster is cast to Monster2. Only active ones that are not removed block.
            if ((marker = (Effect)GameScreen.markers.elementAt(idx)) instanceof Monster) {
                Monster monster;
                if (!(monster = (Monster)marker).removed && monster.active && !this.isClearOf(monster, val)) {
                    return false;
                }
                continue;
            }
            else {
                Monster2 monster2;
                if (!(monster2 = (Monster2)marker).removed && monster2.active && !this.isClearOf(monster2, val)) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }
    
    public final int canMoveFrom(final boolean checkTiles, final int minLevel, final boolean checkUnits, final int direction, final int margin) {
        return this.getMoveDirection(this.currentFrame, this.x, this.y, checkTiles, minLevel, checkUnits, direction, margin);
    }
    
    public final int canMoveFromWide(final boolean checkTiles, final int minLevel, final boolean checkUnits, final int direction, final int marginX, final int marginY) {
        return this.getMoveDirectionWide(this.currentFrame, this.x, this.y, checkTiles, minLevel, checkUnits, direction, marginX, marginY);
    }
    
    /**
     * Returns three [column,row] cells on the edge facing the move, pushed out by margin: for 0
     * and 1 the left, middle and right columns of the top or bottom row; for 2 and 3 the top,
     * middle and bottom rows of the left or right column. Example with cellSize 16, baseX 100,
     * offX -8, width 16, baseY 200, offY -16, direction 0: columns 5, 6, 6 on row 11. Other
     * directions leave all cells at [0,0].
     */
    private static int[][] getTileSlots(final int direction, final int baseX, final int baseY, final int offX, final int offY, final int width, final int height, final int margin) {
        final int[][] result = new int[3][2];
        switch (direction) {
            case 0: {
                // Integer division truncates toward zero, so coordinates just below zero map to
                // cell 0 as well.
                result[0][0] = (baseX + offX) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + offY - margin) / GameScreen.mapView.cellSize;
                result[1][0] = (baseX + (offX + (width >> 1))) / GameScreen.mapView.cellSize;
                result[1][1] = result[0][1];
                result[2][0] = (baseX + (offX + width)) / GameScreen.mapView.cellSize;
                result[2][1] = result[0][1];
                break;
            }
            case 1: {
                result[0][0] = (baseX + offX) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + (offY + height) + margin) / GameScreen.mapView.cellSize;
                result[1][0] = (baseX + (offX + (width >> 1))) / GameScreen.mapView.cellSize;
                result[1][1] = result[0][1];
                result[2][0] = (baseX + (offX + width)) / GameScreen.mapView.cellSize;
                result[2][1] = result[0][1];
                break;
            }
            case 2: {
                result[0][0] = (baseX + offX - margin) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + offY) / GameScreen.mapView.cellSize;
                result[1][0] = result[0][0];
                result[1][1] = (baseY + (offY + (height >> 1))) / GameScreen.mapView.cellSize;
                result[2][0] = result[0][0];
                result[2][1] = (baseY + (offY + height)) / GameScreen.mapView.cellSize;
                break;
            }
            case 3: {
                result[0][0] = (baseX + (offX + width) + margin) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + offY) / GameScreen.mapView.cellSize;
                result[1][0] = result[0][0];
                result[1][1] = (baseY + (offY + (height >> 1))) / GameScreen.mapView.cellSize;
                result[2][0] = result[0][0];
                result[2][1] = (baseY + (offY + height)) / GameScreen.mapView.cellSize;
                break;
            }
        }
        return result;
    }
    
    /**
     * Samples around one corner for diagonal probes: 4 bottom-right, 5 top-right, 6 bottom-left, 7
     * top-left. The three cells are the corner pushed out along x, along y and along both, in an
     * order that varies by direction; with both margins 0 all three are the corner cell itself.
     * Directions 0..3 leave all cells at [0,0].
     */
    private static int[][] getTileSlotsWide(final int direction, final int baseX, final int baseY, final int offX, final int offY, final int width, final int height, final int marginX, final int marginY) {
        final int[][] result = new int[3][2];
        switch (direction) {
            case 4: {
                result[0][0] = (baseX + (offX + width)) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + (offY + height) + marginY) / GameScreen.mapView.cellSize;
                result[1][0] = (baseX + (offX + width) + marginX) / GameScreen.mapView.cellSize;
                result[1][1] = result[0][1];
                result[2][0] = result[1][0];
                result[2][1] = (baseY + (offY + height)) / GameScreen.mapView.cellSize;
                break;
            }
            case 5: {
                result[0][0] = (baseX + (offX + width)) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + offY - marginY) / GameScreen.mapView.cellSize;
                result[1][0] = (baseX + (offX + width) + marginX) / GameScreen.mapView.cellSize;
                result[1][1] = result[0][1];
                result[2][0] = result[1][0];
                result[2][1] = (baseY + offY) / GameScreen.mapView.cellSize;
                break;
            }
            case 6: {
                result[0][0] = (baseX + offX - marginX) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + (offY + height)) / GameScreen.mapView.cellSize;
                result[1][0] = result[0][0];
                result[1][1] = (baseY + (offY + height) + marginY) / GameScreen.mapView.cellSize;
                result[2][0] = (baseX + offX) / GameScreen.mapView.cellSize;
                result[2][1] = result[1][1];
                break;
            }
            case 7: {
                result[0][0] = (baseX + offX - marginX) / GameScreen.mapView.cellSize;
                result[0][1] = (baseY + offY) / GameScreen.mapView.cellSize;
                result[1][0] = result[0][0];
                result[1][1] = (baseY + offY - marginY) / GameScreen.mapView.cellSize;
                result[2][0] = (baseX + offX) / GameScreen.mapView.cellSize;
                result[2][1] = result[1][1];
                break;
            }
        }
        return result;
    }
    
    // Returns 9 when the way is free, 10 when blocked, or 0..3 for a sidestep direction.
    public final int getMoveDirection(final Animation animation, final int baseX, final int baseY, final boolean checkTiles, final int minLevel, final boolean checkUnits, final int direction, final int margin) {
        int resultingDirection = 9;
        // A null animation returns 9 without any check.
        if (animation != null) {
            final short offX = animation.getOffsetX(0);
            final short offY = animation.getOffsetY(0);
            final short width = animation.getWidthAt(0);
            final short height = animation.getHeightAt(0);
            // The map-edge test uses margin: moving up is refused when the top edge minus margin
            // is at or beyond pixel 0, and likewise for the other sides against 0, pixelWidth and
            // pixelHeight.
            switch (direction) {
                case 0: {
                    if (baseY + offY - margin <= 0) {
                        return 10;
                    }
                    break;
                }
                case 1: {
                    if (baseY + (offY + height) + margin >= GameScreen.mapView.pixelHeight) {
                        return 10;
                    }
                    break;
                }
                case 2: {
                    if (baseX + offX - margin <= 0) {
                        return 10;
                    }
                    break;
                }
                case 3: {
                    if (baseX + (offX + width) + margin >= GameScreen.mapView.pixelWidth) {
                        return 10;
                    }
                    break;
                }
            }
            // Tiles are sampled with margin 0, so margin only shifts the edge test, not which
            // cells are read.
            final int[][] tiles = getTileSlots(direction, baseX, baseY, offX, offY, width, height, 0);
            // With checkTiles false neither tiles nor units are checked and 9 is returned.
            if (checkTiles) {
                final boolean[] results = new boolean[3];
                for (int i = 0; i < 3; ++i) {
                    byte cellValue;
                    try {
                        cellValue = GameScreen.mapView.attributeGrid[tiles[i][1]][tiles[i][0]];
                    }
                    catch (RuntimeException e) {
                        return 10;
                    }
                    // A cell at or above minLevel blocks its sample. Otherwise the sample takes
                    // isPathClear, which does not depend on the cell, so all free cells share one
                    // unit result.
                    if (cellValue >= minLevel) {
                        results[i] = false;
                    }
                    else {
                        results[i] = this.isPathClear(checkUnits, direction);
                    }
                }
                // All three free gives 9. Otherwise a free first sample gives a sidestep toward it
                // (left for vertical moves, up for horizontal ones), then a free third sample the
                // other way, else 10. Example: moving up with the left cell free and the middle
                // one blocked gives 2. For directions beyond 3 nothing here changes the 9.
                switch (direction) {
                    case 0: {
                        if (results[0] && results[1] && results[2]) {
                            resultingDirection = 9;
                            break;
                        }
                        if (results[0]) {
                            resultingDirection = 2;
                            break;
                        }
                        if (results[2]) {
                            resultingDirection = 3;
                            break;
                        }
                        resultingDirection = 10;
                        break;
                    }
                    case 1: {
                        if (results[0] && results[1] && results[2]) {
                            resultingDirection = 9;
                            break;
                        }
                        if (results[0]) {
                            resultingDirection = 2;
                            break;
                        }
                        if (results[2]) {
                            resultingDirection = 3;
                            break;
                        }
                        resultingDirection = 10;
                        break;
                    }
                    case 2: {
                        if (results[0] && results[1] && results[2]) {
                            resultingDirection = 9;
                            break;
                        }
                        if (results[0]) {
                            resultingDirection = 0;
                            break;
                        }
                        if (results[2]) {
                            resultingDirection = 1;
                            break;
                        }
                        resultingDirection = 10;
                        break;
                    }
                    case 3: {
                        if (results[0] && results[1] && results[2]) {
                            resultingDirection = 9;
                            break;
                        }
                        if (results[0]) {
                            resultingDirection = 0;
                            break;
                        }
                        if (results[2]) {
                            resultingDirection = 1;
                            break;
                        }
                        resultingDirection = 10;
                        break;
                    }
                }
            }
        }
        return resultingDirection;
    }
    
    /**
     * Corner probe for directions 4..7 with separate x and y margins; only 9 or 10 come back, with
     * no sidestep and no map-edge test, though cells outside the grid still give 10. Each sample
     * needs both its margin-shifted cell and its unshifted corner cell below minLevel, plus a
     * clear unit check. As in getMoveDirection, a null animation or checkTiles false gives 9.
     */
    public final int getMoveDirectionWide(final Animation animation, final int baseX, final int baseY, final boolean checkTiles, final int minLevel, final boolean checkUnits, final int direction, final int marginX, final int marginY) {
        int resultingDirection = 9;
        if (animation != null) {
            final short offX = animation.getOffsetX(0);
            final short offY = animation.getOffsetY(0);
            final short width = animation.getWidthAt(0);
            final short height = animation.getHeightAt(0);
            final int[][] checkSlots = getTileSlotsWide(direction, baseX, baseY, offX, offY, width, height, marginX, marginY);
            final int[][] centerSlots = getTileSlotsWide(direction, baseX, baseY, offX, offY, width, height, 0, 0);
            if (checkTiles) {
                final boolean[] results = new boolean[3];
                for (int i = 0; i < 3; ++i) {
                    byte checkValue;
                    try {
                        checkValue = GameScreen.mapView.attributeGrid[checkSlots[i][1]][checkSlots[i][0]];
                    }
                    catch (RuntimeException e) {
                        return 10;
                    }
                    byte centerValue;
                    try {
                        centerValue = GameScreen.mapView.attributeGrid[centerSlots[i][1]][centerSlots[i][0]];
                    }
                    catch (RuntimeException e) {
                        return 10;
                    }
                    if (checkValue < minLevel && centerValue < minLevel) {
                        results[i] = this.isPathClear(checkUnits, direction);
                    }
                    else {
                        results[i] = false;
                    }
                }
                if (results[0] && results[1] && results[2]) {
                    resultingDirection = 9;
                }
                else {
                    resultingDirection = 10;
                }
            }
        }
        return resultingDirection;
    }
    
    /**
     * With checkBounds, this box's top-left must lie within the other box grown by threshold on
     * every side and extended by this box's size, so the boxes overlap or have a gap of at most
     * threshold. Example: thisW 16, otherX 100, otherW 16 and threshold 6 accept thisX from 78 to
     * 122. Without checkBounds the origins must be within threshold by GameUtils.distance.
     */
    public final boolean isTouching(final Actor other, final int threshold, final boolean checkBounds) {
        if (other.currentFrame == null) {
            return false;
        }
        if (checkBounds && this.currentFrame == null) {
            return false;
        }
        // Equal getX/getY counts as touching before any box test, even when this actor has no
        // frame and checkBounds is false.
        if (this.getX() == other.getX() && this.getY() == other.getY()) {
            return true;
        }
        if (checkBounds) {
            final int thisX = this.currentFrame.getOffsetX(0) + this.x;
            final int thisY = this.currentFrame.getOffsetY(0) + this.y;
            final short thisW = this.currentFrame.getWidthAt(0);
            final short thisH = this.currentFrame.getHeightAt(0);
            final int otherX = other.currentFrame.getOffsetX(0) + other.x;
            final int otherY = other.currentFrame.getOffsetY(0) + other.y;
            final short otherW = other.currentFrame.getWidthAt(0);
            final short otherH = other.currentFrame.getHeightAt(0);
            if (thisX >= otherX - (thisW + threshold) && thisX <= otherX + otherW + threshold && thisY >= otherY - (thisH + threshold) && thisY <= otherY + otherH + threshold) {
                return true;
            }
            return false;
        }
        else {
            if (GameUtils.distance(other.x, other.y, this.x, this.y) <= threshold) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Returns two directions pointing from this actor toward the target: the dominant axis first,
     * then the other axis if its offset exceeds 3 px, else the first again. Ties go to the
     * vertical axis. Example: at (100,100) with target (60,90), dx 40 and dy 10 give [2, 0].
     */
    public final int[] getFacingDirs(final int targetX, final int targetY) {
        final int dx = this.x - targetX;
        final int dy = this.y - targetY;
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        final int[] approachDir = new int[2];
        if (absDx > absDy) {
            if (dx > 0) {
                approachDir[0] = 2;
            }
            else {
                approachDir[0] = 3;
            }
            if (dy > 3) {
                approachDir[1] = 0;
            }
            else if (dy < -3) {
                approachDir[1] = 1;
            }
            else {
                approachDir[1] = approachDir[0];
            }
        }
        else {
            if (dy > 0) {
                approachDir[0] = 0;
            }
            else {
                approachDir[0] = 1;
            }
            if (dx > 3) {
                approachDir[1] = 2;
            }
            else if (dx < -3) {
                approachDir[1] = 3;
            }
            else {
                approachDir[1] = approachDir[0];
            }
        }
        return approachDir;
    }
    
    /**
     * Grades the distance to target against maxDist: 0 beyond maxDist, 1 beyond half, and past a
     * quarter 2 if the direction GameUtils.flipDirection gives for facing is free at margin 6,
     * else 3; a quarter or less gives 3. With maxDist 80, distances 90, 50 and 30 give 0, 1 and 2
     * or 3, and 15 gives 3.
     */
    public final int getApproachDir(final Actor target, final int maxDist) {
        int dist;
        if ((dist = GameUtils.distance(target.x, target.y, this.x, this.y)) > maxDist) {
            return 0;
        }
        if (dist > maxDist >> 1) {
            return 1;
        }
        if (dist > maxDist >> 2) {
            // Tiles are checked at minLevel 1, and since checkUnits is false the actors are tested
            // too.
            if (this.canMoveFrom(true, 1, false, GameUtils.flipDirection(this.facing), 6) == 9) {
                return 2;
            }
            return 3;
        }
        else {
            return 3;
        }
    }
    
    /**
     * Static test of the actor's part-0 box against either otherFrame's part-1 box placed at
     * otherX/otherY (checkFrames true) or the single point otherX/otherY. Both use strict
     * inequalities, so boxes that only share an edge, or a point on the border, do not count.
     * otherFrame may be null when checkFrames is false.
     */
    public static boolean overlapsFrame(final Actor actor, final Animation otherFrame, final int otherX, final int otherY, final boolean checkFrames) {
        if (actor.currentFrame == null) {
            return false;
        }
        if (checkFrames && otherFrame == null) {
            return false;
        }
        final int thisL = actor.currentFrame.getOffsetX(0) + actor.x;
        final int thisT = actor.currentFrame.getOffsetY(0) + actor.y;
        final int thisR = thisL + actor.currentFrame.getWidthAt(0);
        final int thisB = thisT + actor.currentFrame.getHeightAt(0);
        if (checkFrames) {
            final int otherL = otherFrame.getOffsetX(1) + otherX;
            final int otherT = otherFrame.getOffsetY(1) + otherY;
            final int otherR = otherL + otherFrame.getWidthAt(1);
            final int otherB = otherT + otherFrame.getHeightAt(1);
            if (otherL < thisR && otherT < thisB && otherR > thisL && otherB > thisT) {
                return true;
            }
            return false;
        }
        else {
            if (thisL < otherX && otherX < thisR && thisT < otherY && otherY < thisB) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Step 0 returns -1 without moving. A negative step probes the side opposite the facing, and
     * the negative value is also passed on as the edge margin. A free way (9) moves the full step
     * along facing. A sidestep (0..3) moves half the step's size toward that side, so step 6 or
     * -6 moves 3, step 5 moves 2, and step 1 moves nothing. Only vertical moves call
     * world.setPending. A result of 10 leaves the position unchanged.
     */
    public final int moveStep(final boolean checkTiles, final int minLevel, final boolean checkUnits, int step) {
        if (step == 0) {
            return -1;
        }
        // altDir is the direction probed; it equals facing unless step is negative.
        int altDir = this.facing;
        if (step < 0) {
            switch (this.facing) {
                case 0: {
                    altDir = 1;
                    break;
                }
                case 1: {
                    altDir = 0;
                    break;
                }
                case 2: {
                    altDir = 3;
                    break;
                }
                case 3: {
                    altDir = 2;
                    break;
                }
            }
        }
        final int moveResult;
        // step goes to canMoveFrom as the margin, so the map-edge test looks step pixels ahead.
        switch (moveResult = this.canMoveFrom(checkTiles, minLevel, checkUnits, altDir, step)) {
            case 0: {
                // Sidesteps use Math.abs, so they move toward the returned side whatever the sign
                // of step.
                this.y -= Math.abs(step) / 2;
                GameRunner.world.setPending(true, null);
                break;
            }
            case 1: {
                this.y += Math.abs(step) / 2;
                GameRunner.world.setPending(true, null);
                break;
            }
            case 2: {
                this.x -= Math.abs(step) / 2;
                break;
            }
            case 3: {
                this.x += Math.abs(step) / 2;
                break;
            }
            // A free way moves along facing by the signed step, so a negative step moves away from
            // facing, toward the probed side: facing 0 with step -6 adds 6 to y.
            case 9: {
                switch (this.facing) {
                    case 0: {
                        this.y -= step;
                        GameRunner.world.setPending(true, null);
                        break;
                    }
                    case 1: {
                        this.y += step;
                        GameRunner.world.setPending(true, null);
                        break;
                    }
                    case 2: {
                        this.x -= step;
                        break;
                    }
                    case 3: {
                        this.x += step;
                        break;
                    }
                }
                break;
            }
        }
        return moveResult;
    }
    
    /**
     * Turns the actor toward the target without moving it. It keeps whichever entry of
     * getFacingDirs matches the current facing (entry 0 if none) when that direction is free at
     * margin 6, minLevel 1, with actors tested. Otherwise it turns to the other entry if that one
     * is free, and leaves facing alone if not. Example: facing 2 with dirs [2, 0], left blocked
     * and up free turns to 0.
     */
    public final void steerAround(final int targetX, final int targetY, final Actor ignoredActor) {
        final int[] approachDirs = this.getFacingDirs(targetX, targetY);
        final int primaryIdx = 0;
        int workingIdx = 0;
        for (int i = 0; i < 2; ++i) {
            if (approachDirs[i] == this.facing) {
                workingIdx = i;
                break;
            }
        }
        if (this.canMoveFrom(true, 1, false, approachDirs[workingIdx], 6) != 9) {
            // With ignoredActor given and already within 6 px of it by box, the actor keeps its
            // facing.
            if (ignoredActor != null) {
                if (this.isTouching(ignoredActor, 6, true)) {
                    return;
                }
                // When both entries are the same direction the alternative is that same blocked
                // direction, so facing stays.
                final int altIdx = (workingIdx == primaryIdx) ? 1 : 0;
                if (this.canMoveFrom(true, 1, false, approachDirs[altIdx], 6) != 9) {
                    return;
                }
                this.facing = approachDirs[altIdx];
            }
            else {
                final int altIdx = (workingIdx == primaryIdx) ? 1 : 0;
                if (this.canMoveFrom(true, 1, false, approachDirs[altIdx], 6) != 9) {
                    return;
                }
                this.facing = approachDirs[altIdx];
            }
        }
        else {
            this.facing = approachDirs[workingIdx];
        }
    }
    
    /**
     * Zero or a negative id clears the overlay, and an id equal to the loaded overlay's is kept
     * without reloading. The id is cast to short for getEffect, so values above 32767 wrap.
     */
    public final void setOverlayFrame(final int overlayId) {
        if (overlayId <= 0) {
            this.overlayFrame = null;
            return;
        }
        if (this.overlayFrame != null && this.overlayFrame.id == overlayId) {
            return;
        }
        this.overlayFrame = GameResources.getEffect((short)overlayId, 1);
    }
    
    /**
     * touchScript only advances while touchStage is 1. When it halts it is reset, world.callback is
     * cleared if it holds the same script, and the stage becomes 2. autoScript steps every call
     * until it halts, then it is disposed and dropped.
     */
    public final void updateScripts() {
        if (this.touchScript != null) {
            switch (this.touchStage) {
                case 1: {
                    if (this.touchScript.halted) {
                        this.touchScript.reset();
                        if (GameRunner.world.callback != null && this.touchScript.scriptId == GameRunner.world.callback.scriptId) {
                            GameRunner.world.callback = null;
                        }
                        this.touchStage = 2;
                        break;
                    }
                    // A touch script that is neither halted nor running is left as is.
                    if (this.touchScript.running) {
                        this.touchScript.step();
                        break;
                    }
                    break;
                }
                case 2: {
                    // Stage 2 never steps the script; it only resets it again if it halts.
                    if (this.touchScript.halted) {
                        this.touchScript.reset();
                        this.touchStage = 2;
                        if (GameRunner.world.callback != null && this.touchScript.scriptId == GameRunner.world.callback.scriptId) {
                            GameRunner.world.callback = null;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // autoScript runs independently of touchStage and is dropped for good once it halts.
        if (this.autoScript != null) {
            if (this.autoScript.halted) {
                this.autoScript.dispose();
                this.autoScript = null;
            }
            else {
                this.autoScript.step();
            }
        }
    }
    
    /**
     * Only turns, never moves: while the facing axis has not reached its target coordinate it
     * returns false with nothing changed. Once it has, it turns toward the other target
     * coordinate, or, when both match, releases walkScript and returns true. Example: facing 1
     * with y at targetY and targetX above x turns to 3 and returns false. A facing outside 0..3
     * always returns false.
     */
    public final boolean advanceToTarget() {
        boolean atTarget = false;
        switch (this.facing) {
            case 0:
            case 1: {
                if (this.targetY != this.getY()) {
                    break;
                }
                if (this.targetX == this.getX()) {
                    this.releaseScript();
                    atTarget = true;
                    break;
                }
                if (this.targetX > this.getX()) {
                    this.facing = 3;
                    break;
                }
                this.facing = 2;
                break;
            }
            case 2:
            case 3: {
                if (this.targetX != this.getX()) {
                    break;
                }
                if (this.targetY == this.getY()) {
                    this.releaseScript();
                    atTarget = true;
                    break;
                }
                if (this.targetY > this.getY()) {
                    this.facing = 1;
                    break;
                }
                this.facing = 0;
                break;
            }
        }
        return atTarget;
    }
    
    /**
     * Finds the first non-null int[] in messages whose [1] is 3 and [2] equals slotType, raises
     * counters[entry[4]] by one, caps it at entry[3] and stops. Example: with entry[3] 5 and the
     * counter at 5, the increment to 6 is cut back to 5. Later matching entries are never touched.
     */
    public static void incrementSlotCounter(final int slotType) {
        for (int totalSlots = GameScreen.messages.size(), idx = 0; idx < totalSlots; ++idx) {
            int[] slotData;
            if ((slotData = (int[])GameScreen.messages.elementAt(idx)) != null && slotData[1] == 3 && slotData[2] == slotType) {
                ++GameScreen.counters[slotData[4]];
                if (GameScreen.counters[slotData[4]] > slotData[3]) {
                    GameScreen.counters[slotData[4]] = slotData[3];
                    return;
                }
                return;
            }
        }
    }
}
