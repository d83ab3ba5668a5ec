package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A character or object placed by a map record or spawned by a script. kind is the record type:
 * 1 and 9 are characters (kept in GameScreen.portals), 4 to 7 are map objects (kept in
 * GameScreen.baseSprites), 99 is a character a script spawned. Kind 5 is a stand whose mode 0 sells
 * the equipment targetId (shopId > 0) and whose other modes block the way. Kind 6 is an entry
 * point: variant 1 places the player arriving from map targetId, and payload lists the maps
 * reached through it.
 *
 * The scripts come from Actor.readScripts: a script with flag 0 (autoScript) runs by itself; one
 * with another flag (touchScript) runs when the player touches the actor, and can run again once the
 * player has stepped away and come back. Its looks are the animation slots in parts, used as
 * Monster uses its template's: group = action (0 stand, 1 walk), variant = facing.
 */
public final class MapActor extends Actor
{
    /** Step in pixels of a scripted walk, as the player's scripted walk on the ground. */
    private static final int WALK_STEP = 3;
    /** Gap in pixels within which the player touches the actor (units stop up to 12 px apart). */
    private static final int TOUCH_RANGE = 12;

    public int kind;
    public int mode;
    public int shopId;
    public short targetId;
    public int variant;
    public short[] payload;
    public AnimPart[] parts;
    public boolean blocked;
    public int instanceId;
    /** Whether the player touched the actor on the last update. */
    private boolean touched;

    /**
     * Reads one map record of the given type. Layout: short typeId, byte facing, the scripts as
     * Actor.readScripts reads them (byte count, then per script a short script id and a byte
     * flag), short x, short y, byte mode, short shopId, short targetId, byte variant, byte payload
     * count, then that many shorts (map ids), then the animation slots as
     * GameResources.readSkillSlots reads them (byte count, then per slot a short effect id, byte
     * group, byte variant and byte flip flag).
     */
    public MapActor(byte type, DataInputStream stream) throws IOException
    {
        this.kind = type;
        this.typeId = stream.readShort();
        this.facing = stream.readByte();
        this.readScripts(stream);
        this.x = stream.readShort();
        this.y = stream.readShort();
        this.mode = stream.readByte();
        this.shopId = stream.readShort();
        this.targetId = stream.readShort();
        this.variant = stream.readByte();
        int count = stream.readByte();
        this.payload = new short[count];
        for (int i = 0; i < count; i++)
            this.payload[i] = stream.readShort();
        // each slot gets its own animation now, so every part can be reloaded later
        this.parts = GameResources.readSkillSlots(stream, 1);
        this.action = 0;
        this.setState(-1, true);
    }

    /**
     * A character spawned by a script; the caller sets position, facing and kind. Its looks are
     * copies of the animation slots of the unit template with the same id, each with its own
     * animation.
     */
    public MapActor(int typeId)
    {
        this.typeId = typeId;
        UnitTemplate template = GameResources.getEnemy((short) typeId, false);
        if (template != null && template.attachments != null) {
            int length = template.attachments.length;
            this.parts = new AnimPart[length];
            for (int i = 0; i < length; i++) {
                AnimPart src = template.attachments[i];
                this.parts[i] = new AnimPart();
                this.parts[i].id = src.id;
                this.parts[i].group = src.group;
                this.parts[i].variant = src.variant;
                this.parts[i].flipped = src.flipped;
                this.parts[i].animation = GameResources.getEffect(src.id, 1);
            }
        }
        this.action = 0;
        this.setState(-1, true);
    }

    public final void paint(Graphics g)
    {
        if (this.removed) return;
        // shifted down by the letterbox bar like the map, its tiles and the player
        int sx = this.x - GameScreen.mapView.cameraX;
        int sy = this.y - GameScreen.mapView.cameraY + Settings.barHeight;
        if (this.currentFrame != null) {
            this.currentFrame.paint(g, sx, sy);
        }
        // the overlay sits above the current frame, raised by the height of its box 2
        if (this.overlayFrame != null && this.currentFrame != null) {
            this.overlayFrame.paint(g, sx, sy - this.currentFrame.getHeightAt(2));
        }
    }

    /**
     * Offsets 90 and 91 are the scripted walk set by walkTo (91 shows the opposite facing).
     * Otherwise the current action plays, and when a finished action had a follow-up action (set
     * by doAction) that one starts; a follow-up outside 0..1000 removes the actor.
     */
    public final void update()
    {
        switch (this.action) {
            case 90:
                this.applyFrameAt(this.parts, -1, false, 1, this.facing, true);
                this.moveStep(true, 1, false, WALK_STEP);
                if (this.advanceToTarget()) this.action = 0;
                break;
            case 91: {
                int shownFacing = this.facing;
                switch (this.facing) {
                    case 0:
                        shownFacing = 1;
                        break;
                    case 1:
                        shownFacing = 0;
                        break;
                    case 2:
                        shownFacing = 3;
                        break;
                    case 3:
                        shownFacing = 2;
                        break;
                }
                this.applyFrameAt(this.parts, -1, false, 1, shownFacing, true);
                this.moveStep(true, 1, false, WALK_STEP);
                if (this.advanceToTarget()) this.action = 0;
                break;
            }
            default:
                if (this.currentFrame != null && this.currentFrame.isFinished()) {
                    if (this.followAction >= 0 && this.followAction <= 1000) {
                        this.action = this.followAction;
                        this.applyFrame(this.parts, -1, true, true);
                    } else {
                        this.removed = true;
                    }
                } else {
                    this.applyFrame(this.parts, this.level, true, true);
                }
                break;
        }
        if (this.overlayFrame == null || this.overlayFrame.isFinished()) {
            this.overlayFrame = null;
        } else {
            this.overlayFrame.restart();
        }
        checkTouch();
        if (this.cameraFollows) GameScreen.mapView.followTarget(this.x, this.y, this.facing);
        this.updateScripts();
    }

    /**
     * Reacts once each time the player comes to touch the actor while no script holds the world:
     * the touch script starts (stage 1; Actor.updateScripts runs it and sets stage 2 when it
     * ends), and a kind 5 stand in mode 0 opens its sale popup, panel shopId, for the equipment
     * targetId. A removed or blocked actor does not react.
     */
    private void checkTouch()
    {
        PlayerController player = GameScreen.playerState;
        boolean touching = !this.removed && !this.blocked && player != null && !player.removed
                && this.isTouching(player, TOUCH_RANGE, this.currentFrame != null);
        if (!touching) {
            this.touched = false;
            return;
        }
        if (this.touched || GameRunner.world.callback != null) return;
        this.touched = true;
        if (this.touchScript != null && this.touchStage != 1) {
            this.touchStage = 1;
            this.touchScript.step();
        }
        if (this.kind == 5 && this.mode == 0 && this.shopId > 0 && this.targetId > 0 && GameRunner.world.dialogSprite == null) {
            GameRunner.world.pendingItem = GameResources.findEquip(this.targetId);
            GameRunner.world.dialogSprite = GameResources.getStatusEffect(this.shopId);
        }
    }

    /**
     * loops <= 0 is stored as -1 (loop). followAction is played when this one finishes.
     */
    public final void doAction(int state, int facing, int loops, int followAction)
    {
        this.action = state;
        this.facing = facing;
        this.level = loops > 0 ? loops : -1;
        this.applyFrame(this.parts, this.level, true, true);
        this.followAction = followAction;
    }

    /**
     * Walks to the pixel position (stored as tiles); backMove walks with the opposite facing
     * shown. The script is released on arrival when scriptWaits is set.
     */
    public final void walkTo(int targetX, int targetY, int direction, ScriptRunner script, boolean scriptWaits, boolean backMove)
    {
        this.walkScript = script;
        this.homeX = this.getX();
        this.homeY = this.getY();
        this.targetX = targetX / GameScreen.mapView.tileSize;
        this.targetY = targetY / GameScreen.mapView.tileSize;
        this.facing = direction;
        if (backMove) {
            this.action = 91;
        } else {
            this.action = 90;
        }
        this.applyFrameAt(this.parts, -1, true, 1, this.facing, true);
        this.scriptWaits = scriptWaits;
    }

    /**
     * Uses the current action and facing.
     */
    public final void setState(int state, boolean reset)
    {
        this.applyFrameAt(this.parts, state, reset, this.action, this.facing, true);
    }

    /** Takes the actor out of the list that holds it and out of the draw order. */
    public final void onIdle()
    {
        GameScreen.portals.removeElement(this);
        GameScreen.baseSprites.removeElement(this);
        GameScreen.sortedSprites.removeElement(this);
    }

    /** Releases the animation slots; the scripts are left to their runners. */
    public final void release()
    {
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                if (this.parts[i] != null) this.parts[i].release();
            }
            this.parts = null;
        }
        this.currentFrame = null;
        this.overlayFrame = null;
    }
}
