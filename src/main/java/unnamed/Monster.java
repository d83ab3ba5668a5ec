/*
 * Monster is an enemy actor whose spawn point, respawn delay, wander range and scripts are read
 * from a data stream, with its stats copied from an enemy template. Each call to update() runs a
 * state machine on the action code: wandering or chasing, melee or launched ranged attacks, hit
 * reactions, death with rewards, and scripted walks. The state field runs in a cycle: 0 is alive,
 * 1 is dying, and 2 is dead and waiting to respawn. Hits enter through takeHit and damage;
 * updateStatus adds timed damage and updateHealEffect adds self-healing. Positions and culling
 * depend on the shared GameScreen.playerState and the camera in GameScreen.mapView.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {

    /**
     * Set once from the position read in the constructor; respawn puts the monster back here, and
     * chaseTarget measures wander distance from this point.
     */
    private int spawnX;
    private int spawnY;
    /**
     * Compared in respawn with whole seconds since deadSince, so it counts seconds.
     */
    private int respawnDelay;
    /**
     * Set true at the start of each update and cleared again when the monster is culled or dead;
     * paint draws nothing while it is false, and tryMove does not move.
     */
    public boolean active;
    public UnitTemplate template;
    /**
     * Current per-slot values, kept parallel to GameResources.availableSlots; the slot whose code
     * is 4 is health, and its template value acts as the maximum.
     */
    public int[] stats;
    /**
     * Sum of the speeds that moveToward has moved the body frame; moveToward compares it with
     * template.attackRange to end a shot.
     */
    private int distanceTravelled;
    public BuffState status;
    /**
     * Whole seconds before updateStatus clears the status; 0 means it never expires on time.
     */
    public int statusDuration;
    public long statusStartTime;
    /**
     * Number of once-per-second damage ticks the current status has already applied.
     */
    private int statusTicks;
    /**
     * Set by checkAggro when the player is within sightRange, and by chooseIdleAction after a hit
     * reaction; cleared by respawn and by a type-4 status.
     */
    private boolean hasTarget;
    private Animation statusSprite;
    private Animation healEffect;
    private Animation attackEffect;
    /**
     * Counts wander updates; chaseTarget picks a new random facing when it reaches 50.
     */
    private int idleCount;
    /**
     * Half-width of the square around the spawn point that the monster wanders in; 0 or less means
     * it never wanders.
     */
    private int aggroRange;
    public int state;
    /**
     * Time in ms when the death animation finished; respawn measures the delay from this.
     */
    private long deadSince;
    /**
     * Time when the last attack ended; update waits more than 1000 ms after it before the next
     * attack. Setting it to 0 lets the next attack start at once.
     */
    private long lastActionTime;
    /**
     * Speed used by reaction action 9.
     */
    private int knockbackSpeed;
    /**
     * Result of moveToward, kept between updates: 0 means in flight, 1 means a hit, 2 means out of
     * range. Once it is not 0, updatePursuit stops moving the shot.
     */
    public int moveResult;
    /**
     * Makes a melee swing hit at most once, although the frames keep overlapping for several
     * updates.
     */
    private boolean attackedFlag;

    /**
     * Reads, in fixed order, a short type id, a short respawn delay, a byte range, the scripts,
     * short x and y, and one extra byte. A change to the record layout must change this order too.
     */
    public Monster(DataInputStream stream) throws IOException {
        this.typeId = stream.readShort();
        this.respawnDelay = stream.readShort();
        this.aggroRange = stream.readByte();
        this.readScripts(stream);
        this.x = stream.readShort();
        this.y = stream.readShort();
        // This byte is read only so that the stream stays aligned for whatever is read next.
        stream.readByte();
        this.spawnX = this.x;
        this.spawnY = this.y;
        this.facing = -1;
        this.template = GameResources.getEnemy((short) this.typeId, false);
        // Stats are copied value by value from the template, so damage and healing change this
        // monster's array while template.statValues keeps the maximums.
        int slotCount = GameResources.availableSlots.length;
        this.stats = new int[slotCount];
        for (int i = 0; i < slotCount; i++)
            this.stats[i] = this.template.statValues[i];
        this.floatingTexts = new Vector<>();
        this.state = 0;
        this.active = false;
        // update returns early, holding action 0, whenever awake is false.
        this.awake = true;
        this.action = 1;
        this.facing = GameUtils.randomInRange(0, 3);
        // action and facing are set first because setState passes the current action and facing
        // through.
        this.setState(-1, true);
    }

    @Override
    public final void paint(Graphics graphics) {
        if (this.removed) return;
        // A dead monster (state 2) or one without a template is not drawn; floating texts stop
        // too.
        if (!this.active || this.state == 2 || this.template == null) return;
        int sx = this.x - GameScreen.mapView.cameraX;
        int sy = this.y - GameScreen.mapView.cameraY;
        this.drawFloatingTexts(graphics, sx, sy, 0);
        // The body frame is drawn only while alive. With facing 0 it is painted before the
        // monster, so it appears behind it; with any other facing it is painted after, so it
        // appears in front.
        if (this.facing == 0) {
            if (this.bodyFrame != null && this.state == 0) {
                // The body frame has its own world position in bodyX/bodyY, set when it is launched.
                int bx = this.bodyX - GameScreen.mapView.cameraX;
                int by = this.bodyY - GameScreen.mapView.cameraY;
                this.bodyFrame.paint(graphics, bx, by);
            }
            if (this.currentFrame != null) {
                this.currentFrame.transform = this.currentTransform;
                this.currentFrame.paint(graphics, sx, sy);
            }
            if (this.healEffect != null) this.healEffect.paint(graphics, sx, sy);
        } else {
            if (this.currentFrame != null) {
                this.currentFrame.transform = this.currentTransform;
                this.currentFrame.paint(graphics, sx, sy);
            }
            if (this.healEffect != null) this.healEffect.paint(graphics, sx, sy);
            if (this.bodyFrame != null && this.state == 0) {
                int bx = this.bodyX - GameScreen.mapView.cameraX;
                int by = this.bodyY - GameScreen.mapView.cameraY;
                this.bodyFrame.paint(graphics, bx, by);
            }
        }
        if (this.statusSprite != null) this.statusSprite.paint(graphics, sx, sy);
        if (this.attackEffect != null) this.attackEffect.paint(graphics, sx, sy);
        if (this.overlayFrame != null && this.currentFrame != null) {
            // The overlay is raised above the sprite by the frame's height at index 2 plus 10; a
            // height of 40 draws it 50 pixels above the anchor.
            int yOffset = this.currentFrame.getHeightAt(2) + 10;
            this.overlayFrame.paint(graphics, sx, sy - yOffset);
        }
    }

    /**
     * Despite the name, this is the wander step. It returns speed 1 while the monster is strictly
     * inside the square of half-width aggroRange around its spawn point. Otherwise it returns 0
     * and resets to action 1. Example: spawn (100,100), range 32, at (120,90) gives distances 20
     * and 10, so it moves; at (140,100) distX is 40, so it stops. It never steers back toward the
     * spawn.
     */
    private int chaseTarget() {
        int moveSpeed = 0;
        if (this.template == null) return 0;
        int distX = Math.abs(this.x - this.spawnX);
        int distY = Math.abs(this.y - this.spawnY);
        if (this.aggroRange > 0) {
            if (distX < this.aggroRange && distY < this.aggroRange) {
                // Every 50 wander updates the monster turns to a random direction and reloads its
                // frame, so wandering changes course now and then.
                if (this.idleCount >= 50) {
                    this.facing = GameUtils.randomInRange(0, 3);
                    this.idleCount = 0;
                    this.applyFrame(this.template.attachments, -1, true, true);
                }
                moveSpeed = 1;
                this.idleCount++;
            } else {
                this.action = 1;
                this.idleCount = 0;
                this.applyFrame(this.template.attachments, -1, true, true);
            }
        } else {
            this.idleCount = 0;
            this.action = 1;
            this.applyFrame(this.template.attachments, -1, true, true);
        }
        return moveSpeed;
    }

    /**
     * Damage is the template's attack (slot 0) times 10 divided by the player's defence (slot 1),
     * with a minimum of 1. Example: 30*10/4 = 75. A defence of 0 is treated as 1 to avoid division
     * by zero.
     */
    private void hitPlayer() {
        // The attack value is the template's entry at the index of code 0 in availableSlots, not
        // the monster's current stats array.
        int attackSlotIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 0);
        int attack = this.template.statValues[attackSlotIdx];
        int defence = GameScreen.playerState.getStat((byte) 1);
        if (defence == 0) defence++;
        int damage = attack * 10 / defence;
        if (damage < 1) damage = 1;
        GameScreen.playerState.takeDamage(damage);
    }

    /**
     * Only a living monster (state 0) with health above 0 takes damage; a dying or dead monster
     * gets no popup and no second kill count.
     */
    private void damage(int amount) {
        int healthSlotIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 4);
        int currentHealth = this.stats[healthSlotIdx];
        if (currentHealth <= 0) return;
        switch (this.state) {
            case 0: {
                this.stats[healthSlotIdx] -= amount;
                // The killing blow clamps health at 0, starts death action 11 in state 1, drops
                // any status, and counts the kill once. Later calls return early at the health
                // check.
                if (this.stats[healthSlotIdx] <= 0) {
                    this.stats[healthSlotIdx] = 0;
                    this.action = 11;
                    this.state = 1;
                    this.applyFrameAt(this.template.attachments, 1, true, 11, -1, true);
                    if (this.status != null) {
                        this.status = null;
                        this.statusSprite = null;
                        this.lastActionTime = 0L;
                        this.statusDuration = 0;
                        this.statusTicks = 0;
                    }
                    GameScreen.playerState.killCount++;
                    this.incrementSlotCounter(this.template.typeId);
                }
                TimedPoint damagePopup = new TimedPoint();
                damagePopup.timestamp = System.currentTimeMillis();
                damagePopup.frame = 0;
                // The popup stores the negative amount and copies the player's current critical
                // flag, so a critical strike shows as such.
                damagePopup.value = -amount;
                damagePopup.critical = GameScreen.playerState.critical;
                this.floatingTexts.addElement(damagePopup);
                break;
            }
            default:
                break;
        }
    }

    public final void takeHit(int damage, int reaction, int knockback, int attackerFacing, int cooldown, boolean forced) {
        // A damage of 0 or less does nothing at all, not even a miss popup.
        if (damage > 0) {
            int dealt;
            // An unforced hit misses when randomInRange(0, 100) gives 20 or less; a miss only adds
            // a popup with value 0 and leaves action and facing as they were.
            if (GameUtils.randomInRange(0, 100) <= 20 && !forced) {
                TimedPoint missPopup = new TimedPoint();
                missPopup.timestamp = System.currentTimeMillis();
                missPopup.frame = 0;
                missPopup.value = 0;
                this.floatingTexts.addElement(missPopup);
                return;
            }
            // -1 means there is no attacker direction; otherwise the monster turns to face back
            // toward the attacker.
            if (attackerFacing != -1) this.facing = GameUtils.flipDirection(attackerFacing);
            // knockback is the speed that reaction action 9 moves at.
            this.action = reaction;
            this.knockbackSpeed = knockback;
            // The variance adds a few percent, with integer truncation: damage 40 with a roll of 3
            // gives 103*40/100 = 41. Forced hits skip the variance and use the exact damage.
            dealt = (GameUtils.randomInRange(0, 5) + 100) * damage / 100;
            if (forced) dealt = damage;
            this.damage(dealt);
            // The spark is chosen by the player's critical flag: index 1 for a critical hit, 0
            // otherwise.
            int effectIndex = GameScreen.playerState.critical ? 1 : 0;
            this.attackEffect = GameResources.hitSparks[effectIndex];
            this.attackEffect.start(1);
        }
    }

    @Override
    public final void update() {
        this.active = true;
        // The screen position is the world position minus the camera. A monster is processed only
        // while sx is within -48..288 and sy within -48..368; at camera 0, x = 300 is culled.
        // Culling runs before the dead check, so a dead monster can respawn only while it is in
        // view.
        int sx = this.x - GameScreen.mapView.cameraX;
        int sy = this.y - GameScreen.mapView.cameraY;
        // only monsters near the visible area are updated
        if (sx < -48 || sy < -48 || sx > 288 || sy > 368 || this.template == null) {
            this.currentFrame = null;
            this.bodyFrame = null;
            this.overlayFrame = null;
            this.active = false;
            return;
        }
        // While dead, each update only checks the respawn timer.
        if (this.state == 2) {
            this.currentFrame = null;
            this.bodyFrame = null;
            this.overlayFrame = null;
            this.active = false;
            this.respawn();
            return;
        }
        // An asleep monster holds action 0 and skips everything else, its scripts included.
        if (!this.awake) {
            this.action = 0;
            this.applyFrame(this.template.attachments, -1, true, false);
            return;
        }
        // While removed, not ready or still loading, only the scripts advance; there is no AI,
        // movement or animation, and any shot in flight is dropped.
        if (this.removed || !Settings.ready || GameRunner.loadProgress > 0) {
            this.bodyFrame = null;
            this.updateScripts();
            return;
        }
        // Defaults used after the switch: most cases move at speed 1 and pass frameId -1 to
        // applyFrame.
        int speed = 1;
        int frameId = -1;
        // After the early return above, awake is always true here, so action 0 behaves exactly like action 1.
        switch (this.action) {
            case 0:
                if (!this.awake) {
                    speed = 0;
                    break;
                }
                // falls through
            case 1:
                // While playerState.mode is 1, a living monster is kept at full health and only
                // wanders; it never looks for the player.
                if (GameScreen.playerState.mode == 1) {
                    if (this.state == 0) {
                        int healthIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 4);
                        int maxHp = this.template.statValues[healthIdx];
                        if (this.stats[healthIdx] < maxHp) this.stats[healthIdx] = maxHp;
                        speed = this.chaseTarget();
                    }
                } else {
                    // A monster without a target checks its sight range each update; a type-4
                    // status stops it from wandering.
                    if (!this.hasTarget) this.checkAggro();
                    if (!this.hasTarget) {
                        if (this.status != null && this.status.type == 4) {
                            speed = 0;
                        } else {
                            speed = this.chaseTarget();
                        }
                    } else {
                        // With a target, it moves at the template's speed but attacks only when
                        // more than 1000 ms have passed since the last attack ended; until then it
                        // stands still.
                        speed = this.template.moveSpeed;
                        if (System.currentTimeMillis() - this.lastActionTime > 1000L) {
                            // A template with attackRange <= 0 attacks only when touching the
                            // player within 18. Otherwise it launches the body frame, which can
                            // travel up to attackRange.
                            if (this.template.attackRange <= 0) {
                                if (this.isTouching(GameScreen.playerState, 18, true)) {
                                    // It turns to the first of the facing directions toward the
                                    // player, so the swing points at them.
                                    this.facing = this.getFacingDirs(GameScreen.playerState.x, GameScreen.playerState.y)[0];
                                    this.action = 2;
                                    frameId = 1;
                                } else {
                                    // When not touching, checkAggro runs again; it may drop the
                                    // target if the player is out of sight, or steer toward them
                                    // again.
                                    this.checkAggro();
                                }
                            } else {
                                // Result 0 re-runs checkAggro. Result 2 negates the speed, so the
                                // moveStep after the switch goes the other way. Any other result
                                // stops the monster, faces the player and starts ranged action 2
                                // with frame 8.
                                int approachDir = this.getApproachDir(GameScreen.playerState, this.template.attackRange);
                                switch (approachDir) {
                                    case 0:
                                        this.checkAggro();
                                        break;
                                    case 2:
                                        speed = -speed;
                                        break;
                                    default:
                                        speed = 0;
                                        this.facing = this.getFacingDirs(GameScreen.playerState.x, GameScreen.playerState.y)[0];
                                        this.action = 2;
                                        this.applyFrameAt(this.template.attachments, 1, true, 8, this.facing, false);
                                        frameId = 1;
                                        break;
                                }
                            }
                        } else {
                            speed = 0;
                        }
                    }
                }
                break;
            case 2:
                speed = 0;
                frameId = 1;
                if (this.template.attackRange > 0) {
                    // On the first update of a ranged attack the body frame is launched from the
                    // monster's own position, with its travel and result reset. Later updates move
                    // it through updatePursuit.
                    if (this.bodyFrame == null) {
                        this.bodyX = this.x;
                        this.bodyY = this.y;
                        this.distanceTravelled = 0;
                        this.moveResult = 0;
                        this.bodyFrame = GameResources.useSlot(this.template.attachments, this.bodyFrame, 1, true, 12, this.facing, true);
                    } else {
                        this.updatePursuit();
                    }
                } else if (this.currentFrame != null && this.currentFrame.isFinished()) {
                    this.action = 1;
                    this.lastActionTime = System.currentTimeMillis();
                    this.attackedFlag = false;
                } else if (!this.attackedFlag && this.overlapsFrame(GameScreen.playerState, this.currentFrame, this.x, this.y, true)) {
                    this.hitPlayer();
                    this.attackedFlag = true;
                }
                break;
            case 9:
                // Knockback moves at knockbackSpeed, passed in by takeHit. With no spark playing,
                // the reaction ends on the first update; otherwise it ends when the spark
                // finishes.
                this.applyFrameAt(this.template.attachments, -1, true, 9, this.facing, false);
                speed = this.knockbackSpeed;
                frameId = 1;
                if (this.attackEffect != null) {
                    if (this.attackEffect.isFinished()) {
                        this.chooseIdleAction();
                        this.attackEffect = null;
                    } else this.attackEffect.start(1);
                } else {
                    this.chooseIdleAction();
                }
                break;
            case 11:
                speed = 0;
                frameId = 1;
                // Nothing happens until the death animation finishes. Then the monster becomes
                // dead (state 2), its texts and frames are cleared, and rewards are handed out.
                if (this.currentFrame != null && this.currentFrame.isFinished()) {
                    this.deadSince = System.currentTimeMillis();
                    this.state = 2;
                    this.floatingTexts.removeAllElements();
                    this.currentFrame = null;
                    this.overlayFrame = null;
                    this.bodyFrame = null;
                    // Reward entries of type 0 (experience) go straight to the player.
                    int itemsDropped = 0;
                    // effectTypes and effectDurations are parallel arrays. For a type-0 entry the
                    // duration entry is the amount of experience; an entry of any other type is
                    // not used here.
                    int effectCount = this.template.effectTypes.length;
                    for (int effectIndex = 0; effectIndex < effectCount; effectIndex++) {
                        int effectType = this.template.effectTypes[effectIndex];
                        switch (effectType) {
                            case 0:
                                GameScreen.playerState.gainExperience(this.template.effectDurations[effectIndex]);
                                itemsDropped++;
                                break;
                            default:
                                break;
                        }
                    }
                    // remaining drops are left on the ground as a pickup
                    if (effectCount > itemsDropped) {
                        // One pickup carries the whole template as its drop table. Example: three
                        // entries with one of type 0 give itemsDropped 1 < 3, so a pickup is
                        // spawned; all type 0 gives none.
                        Monster3 lootSprite = new Monster3();
                        lootSprite.sprite = GameResources.getEffect((short) 319, 1);
                        lootSprite.dropTable = this.template;
                        lootSprite.spawnTime = System.currentTimeMillis();
                        lootSprite.x = this.x;
                        lootSprite.y = this.y;
                        GameScreen.extraSprites.addElement(lootSprite);
                        GameRunner.world.setPending(true, lootSprite);
                    }
                }
                break;
            case 21:
                // While alive, each update pulls the monster 6 pixels toward the player, unless it
                // already touches them. This case never changes the action itself.
                if (this.state == 0) {
                    speed = 0;
                    this.applyFrameAt(this.template.attachments, -1, true, 1, this.facing, false);
                    this.tryMove(0, 6);
                }
                break;
            case 22:
                // While alive, each update pushes the monster 12 pixels away from the player. It
                // leaves the action as soon as a spark exists, even an unfinished one.
                if (this.state == 0) {
                    speed = 0;
                    this.applyFrameAt(this.template.attachments, -1, true, 1, this.facing, false);
                    this.tryMove(1, 12);
                }
                if (this.attackEffect != null) {
                    if (this.attackEffect.isFinished()) {
                        this.attackEffect = null;
                    } else this.attackEffect.start(1);
                    this.chooseIdleAction();
                }
                break;
            case 23:
                // Pushes the monster 4 pixels per update to one side of the player's facing. It
                // ends like knockback: at once with no spark, or when the spark finishes.
                this.moveAway(4);
                speed = 0;
                frameId = 1;
                if (this.attackEffect != null) {
                    if (this.attackEffect.isFinished()) {
                        this.chooseIdleAction();
                        this.attackEffect = null;
                    } else this.attackEffect.start(1);
                } else {
                    this.chooseIdleAction();
                }
                break;
            case 90: {
                // Scripted walk set up by walkTo. It moves at the template's speed until
                // advanceToTarget reports arrival, then goes to action 0.
                this.applyFrameAt(this.template.attachments, -1, false, 1, this.facing, true);
                int speed2 = this.template.moveSpeed;
                this.moveStep(true, 1, false, speed2);
                if (this.advanceToTarget()) this.action = 0;
                break;
            }
            case 91: {
                // Walking backwards swaps facing 0 with 1 and 2 with 3 for the frame only;
                // moveStep still follows the real facing, so the sprite faces away from its path.
                int tempDir = 0;
                switch (this.facing) {
                    case 0:
                        tempDir = 1;
                        break;
                    case 1:
                        tempDir = 0;
                        break;
                    case 2:
                        tempDir = 3;
                        break;
                    case 3:
                        tempDir = 2;
                        break;
                    default:
                        break;
                }
                this.applyFrameAt(this.template.attachments, -1, false, 1, tempDir, true);
                int speed2 = this.template.moveSpeed;
                this.moveStep(true, 1, false, speed2);
                if (this.advanceToTarget()) this.action = 0;
                break;
            }
            default:
                // In the default case, followAction holds the action to switch to when the current
                // frame finishes; doAction stores it. A value outside 0..1000 removes the monster
                // instead.
                if (this.currentFrame != null && this.currentFrame.isFinished()) {
                    if (this.followAction >= 0 && this.followAction <= 1000) {
                        this.action = this.followAction;
                        this.applyFrame(this.template.attachments, -1, true, true);
                    } else {
                        this.removed = true;
                    }
                } else {
                    // Until the frame finishes, it is reapplied at the level that doAction stored.
                    this.applyFrame(this.template.attachments, this.level, true, true);
                }
                break;
        }
        // Skipped in the update where death completes, because state has just become 2.
        if (this.state != 2) {
            // A shot already in flight keeps moving after the monster leaves action 2, for example
            // while it is knocked back.
            if (this.template.attackRange > 0 && this.bodyFrame != null && this.action != 2) this.updatePursuit();
            // A type-4 status overrides the switch: action 0, the target is dropped, and there is
            // no movement this update.
            if (this.status != null && this.status.type == 4) {
                this.action = 0;
                this.hasTarget = false;
                this.applyFrameAt(this.template.attachments, -1, true, this.action, this.facing, true);
            } else {
                this.applyFrame(this.template.attachments, frameId, true, true);
                // The speed chosen above may be 0, or negative when backing off.
                this.moveStep(true, 1, true, speed);
            }
            if (this.attackEffect != null) {
                if (this.attackEffect.isFinished()) this.attackEffect = null;
                else this.attackEffect.restart();
            }
        }
        // Healing and status ticks run every update, even while dying, but damage() ignores hits
        // outside state 0.
        this.updateHealEffect();
        this.updateStatus();
        // The overlay is dropped when it finishes and advanced otherwise.
        if (this.overlayFrame == null || this.overlayFrame.isFinished()) {
            this.overlayFrame = null;
        } else {
            this.overlayFrame.restart();
        }
        // When the camera follows this monster, it is moved here after all of this update's
        // movement.
        if (this.cameraFollows) GameScreen.mapView.followTarget(this.x, this.y, this.facing);
        this.updateScripts();
    }

    /**
     * Ends a hit reaction: a living monster resumes action 1 with a target, so it goes back for
     * the player; one with no health starts the death animation.
     */
    private void chooseIdleAction() {
        int healthIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 4);
        if (this.stats[healthIdx] > 0) {
            this.action = 1;
            this.hasTarget = true;
        } else {
            this.action = 11;
            this.state = 1;
            this.applyFrameAt(this.template.attachments, 1, true, 11, -1, true);
        }
    }

    private void updateHealEffect() {
        // Only templates with a positive healThreshold and at least one sub-item can heal.
        if (this.template.healThreshold > 0 && this.template.subItems != null && this.template.subItems.length > 0) {
            // While a heal animation plays, no new heal starts; the animation just advances.
            if (this.healEffect != null) {
                if (this.healEffect.isFinished()) this.healEffect = null;
                else this.healEffect.restart();
                return;
            }
            int healthIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 4);
            int maxHp = this.template.statValues[healthIdx];
            // Healing starts below healThreshold percent of max health. Example: 30 with max 200
            // gives a threshold of 60.
            if (this.stats[healthIdx] < this.template.healThreshold * maxHp / 100) {
                // Only the first sub-item with attribute 1 is used, since both of its branches
                // return.
                int itemCount = this.template.subItems.length;
                for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                    CharacterData item = this.template.subItems[itemIndex];
                    if (item.attribute == 1) {
                        // cooldownLeft drops by one per call and resets from effectValues[0] after
                        // each heal.
                        if (item.cooldownLeft > 0) {
                            // The countdown pauses while health is at or above the threshold,
                            // because it only runs inside this branch.
                            item.cooldownLeft--;
                            return;
                        }
                        this.healEffect = GameResources.getEffect(item.animParts[0].id, 1);
                        this.healEffect.start(2);
                        item.cooldownLeft = item.effectValues[0];
                        // Mode 0 adds a flat amount, and mode 1 adds a percentage of max health:
                        // amount 10 with max 200 adds 20. Any other mode restores nothing, though
                        // the animation and cooldown still apply.
                        switch (item.sprites[0].mode) {
                            case 0:
                                this.stats[healthIdx] += item.sprites[0].amount;
                                break;
                            case 1:
                                this.stats[healthIdx] += item.sprites[0].amount * this.template.statValues[healthIdx] / 100;
                                break;
                            default:
                                break;
                        }
                        // Healing never takes health above the template maximum.
                        if (this.stats[healthIdx] > maxHp) this.stats[healthIdx] = maxHp;
                        return;
                    }
                }
            }
        }
    }

    private void updateStatus() {
        if (this.status == null) return;
        long elapsed;
        // Expiry compares whole seconds: with statusDuration 5, the status clears once
        // elapsed/1000 reaches 6, that is after 6000 ms.
        if (((elapsed = System.currentTimeMillis()) - this.statusStartTime) / 1000L > this.statusDuration && this.statusDuration > 0) {
            this.status = null;
            this.statusSprite = null;
            this.lastActionTime = 0L;
            this.statusDuration = 0;
            this.statusTicks = 0;
            return;
        }
        // The status sprite is looked up again each update from the status slots by code 15
        // (alternate -1) and restarted.
        AnimPart statusPart = GameResources.findSlotOrAlternate(this.status.slots, (byte) 15, (byte) -1, true);
        if (statusPart != null) {
            this.statusSprite = statusPart.animation;
            this.statusSprite.start(-1);
        }
        // With ready and cooldown both 0, tick n (counted from 0) fires once more than (n+1)*1000
        // ms have passed, so there is at most one tick per update. Example: amount 5 and a max of
        // 200 deal 10 per tick.
        if (this.status.ready == 0 && this.status.cooldown == 0 && elapsed - this.statusStartTime > (this.statusTicks + 1) * 1000) {
            this.statusTicks++;
            int healthIdx = GameResources.indexOfByte(GameResources.secondarySlots, (byte) 4);
            if (this.status.amounts[healthIdx] > 0) {
                int dmg = this.status.amounts[healthIdx] * this.template.statValues[healthIdx] / 100;
                this.damage(dmg);
            }
        }
    }

    /**
     * spriteLevel <= 0 is stored as -1. followAction is the action code used when the frame
     * finishes.
     */
    public final void doAction(int state, int facing, int spriteLevel, int followAction) {
        // followAction is stored after applyFrame; update's default case reads it when the frame
        // finishes.
        this.action = state;
        this.facing = facing;
        this.level = spriteLevel > 0 ? spriteLevel : -1;
        this.applyFrame(this.template.attachments, this.level, true, true);
        this.followAction = followAction;
    }

    /**
     * Moves the launched body frame, whose world position is kept in bodyX/bodyY, toward
     * the target by speed pixels. It returns 1 on arrival or overlap, 2 once the distance
     * travelled exceeds template.attackRange, and 0 while still in flight. Example: dx=30, dy=40
     * gives dist 50; with speed 3 the step is (30*3/50, 40*3/50) = (1, 2) after truncation.
     */
    private int moveToward(Actor target, int speed) {
        int dx = target.x - this.bodyX;
        int dy = target.y - this.bodyY;
        // The body frame is checked against the target's position, not the monster's.
        int dist = (int) GameUtils.integerSqrt((long) (dx * dx + dy * dy));
        // A distance of speed or less counts as arrival without a step; this also covers a
        // distance of 0 before the division below.
        if (dist <= speed) return 1;
        int stepX = dx * speed / dist;
        int stepY = dy * speed / dist;
        this.bodyX += stepX;
        this.bodyY += stepY;
        // Travel adds the full speed, not the length of the truncated step, so range runs out a
        // little early on diagonals.
        this.distanceTravelled += speed;
        if (this.overlapsFrame(target, this.bodyFrame, this.bodyX, this.bodyY, false)) return 1;
        if (this.distanceTravelled > this.template.attackRange) return 2;
        return 0;
    }

    /**
     * With direction 0 the monster steps range pixels toward the player, unless it already touches
     * them. Direction 1 ignores touching and steps away, but only if the new screen position stays
     * inside 32..288 vertically and 32..208 horizontally. A move happens only when the collision
     * check returns 9.
     */
    private void tryMove(int direction, int range) {
        boolean inAttackRange = this.isTouching(GameScreen.playerState, range, true);
        if (direction == 1) inAttackRange = false;
        if (inAttackRange || !this.active) return;
        int dx = GameScreen.playerState.x - this.x;
        int dy = GameScreen.playerState.y - this.y;
        int dist = (int) GameUtils.integerSqrt((long) (dx * dx + dy * dy));
        // The step is the player offset scaled to length range: offset (30,40) with range 12 gives
        // dist 50 and step (7,9) after truncation. Returning when dist <= range also avoids
        // dividing by 0.
        if (dist <= range) return;
        int stepX = dx * range / dist;
        int stepY = dy * range / dist;
        // The category from getDirection(true) picks the axis: 0 or 1 moves along y only, 2 or 3
        // along x only, 4 to 7 on both. -1, within a tile on both axes, moves nothing.
        int dirCategory = this.getDirection(true);
        int screenX;
        int screenY;
        switch (dirCategory) {
            case 0:
            case 1:
                if (direction == 0) {
                    int result = this.canMoveFrom(true, 1, false, dirCategory, stepY);
                    if (result == 9) this.y += stepY;
                } else {
                    // Moving away checks the opposite vertical code, pairing code 0 with y
                    // decreasing and 1 with y increasing, as moveAway does.
                    int moveSign = dirCategory == 0 ? 1 : 0;
                    int result = this.canMoveFrom(true, 1, false, moveSign, stepY);
                    if (result == 9) {
                        screenY = this.y - stepY - GameScreen.mapView.cameraY;
                        if (screenY >= 32 && screenY <= 288) this.y -= stepY;
                    }
                }
                break;
            case 2:
            case 3:
                if (direction == 0) {
                    int result = this.canMoveFrom(true, 1, false, dirCategory, stepX);
                    if (result == 9) this.x += stepX;
                } else {
                    // Moving away checks the opposite horizontal code, pairing code 2 with x
                    // decreasing and 3 with x increasing.
                    int moveSign = dirCategory == 2 ? 3 : 2;
                    int result = this.canMoveFrom(true, 1, false, moveSign, stepX);
                    if (result == 9) {
                        screenX = this.x - stepX - GameScreen.mapView.cameraX;
                        if (screenX >= 32 && screenX <= 208) this.x -= stepX;
                    }
                }
                break;
            case 4:
                if (direction == 0) {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, stepX, stepY);
                    if (result == 9) {
                        this.x += stepX;
                        this.y += stepY;
                    }
                } else {
                    // Diagonal retreat keeps the same category but passes the negated step to the
                    // wide collision check.
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, -stepX, -stepY);
                    if (result == 9) {
                        screenY = this.y - stepY - GameScreen.mapView.cameraY;
                        screenX = this.x - stepX - GameScreen.mapView.cameraX;
                        if (screenY >= 32 && screenY <= 288 && screenX >= 32 && screenX <= 208) {
                            this.x -= stepX;
                            this.y -= stepY;
                        }
                    }
                }
                break;
            case 5:
                if (direction == 0) {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, stepX, stepY);
                    if (result == 9) {
                        this.x += stepX;
                        this.y += stepY;
                    }
                } else {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, -stepX, -stepY);
                    if (result == 9) {
                        screenY = this.y - stepY - GameScreen.mapView.cameraY;
                        screenX = this.x - stepX - GameScreen.mapView.cameraX;
                        if (screenY >= 32 && screenY <= 288 && screenX >= 32 && screenX <= 208) {
                            this.x -= stepX;
                            this.y -= stepY;
                        }
                    }
                }
                break;
            case 6:
                if (direction == 0) {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, stepX, stepY);
                    if (result == 9) {
                        this.x += stepX;
                        this.y += stepY;
                    }
                } else {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, -stepX, -stepY);
                    if (result == 9) {
                        screenY = this.y - stepY - GameScreen.mapView.cameraY;
                        screenX = this.x - stepX - GameScreen.mapView.cameraX;
                        if (screenY >= 32 && screenY <= 288 && screenX >= 32 && screenX <= 208) {
                            this.x -= stepX;
                            this.y -= stepY;
                        }
                    }
                }
                break;
            case 7:
                if (direction == 0) {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, stepX, stepY);
                    if (result == 9) {
                        this.x += stepX;
                        this.y += stepY;
                    }
                } else {
                    int result = this.canMoveFromWide(true, 1, false, dirCategory, -stepX, -stepY);
                    if (result == 9) {
                        screenY = this.y - stepY - GameScreen.mapView.cameraY;
                        screenX = this.x - stepX - GameScreen.mapView.cameraX;
                        if (screenY >= 32 && screenY <= 288 && screenX >= 32 && screenX <= 208) {
                            this.x -= stepX;
                            this.y -= stepY;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the monster speed pixels across the player's line of facing: sideways in x when the
     * player faces 0 or 1, and in y when they face 2 or 3. The side comes from the mirrored
     * category of getDirection(false), and nothing moves when that is -1.
     */
    private void moveAway(int speed) {
        int dirCategory = this.getDirection(false);
        int result;
        switch (GameScreen.playerState.facing) {
            case 0:
            case 1:
                switch (dirCategory) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        result = this.canMoveFrom(true, 1, true, 3, speed);
                        if (result == 9) {
                            this.x += speed;
                            return;
                        }
                        return;
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                        result = this.canMoveFrom(true, 1, true, 2, speed);
                        if (result == 9) {
                            this.x -= speed;
                            return;
                        }
                        return;
                    default:
                        break;
                }
                switch (dirCategory) {
                    case 0:
                        result = this.canMoveFrom(true, 1, true, 3, speed);
                        if (result == 9) {
                            this.x += speed;
                            return;
                        }
                        return;
                    case 1:
                        result = this.canMoveFrom(true, 1, true, 2, speed);
                        if (result == 9) {
                            this.x -= speed;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
                switch (dirCategory) {
                    case 0:
                    case 2:
                    case 5:
                    case 7:
                        result = this.canMoveFrom(true, 1, true, 0, speed);
                        if (result == 9) {
                            this.y -= speed;
                            return;
                        }
                        return;
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                        result = this.canMoveFrom(true, 1, true, 1, speed);
                        if (result == 9) {
                            this.y += speed;
                            return;
                        }
                        return;
                    default:
                        break;
                }
                switch (dirCategory) {
                    case 2:
                        result = this.canMoveFrom(true, 1, true, 0, speed);
                        if (result == 9) {
                            this.y -= speed;
                            return;
                        }
                        return;
                    case 3:
                        result = this.canMoveFrom(true, 1, true, 1, speed);
                        if (result == 9) {
                            this.y += speed;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Sorts the monster's position around the player on each axis with a dead zone one tile wide:
     * 0 is less than a tile away, 1 is a tile or more before, and 2 is a tile or more after. The
     * pair becomes -1 (same spot), 0 to 3 (straight) or 4 to 7 (diagonal).
     */
    private int getDirection(boolean toward) {
        int playerX = GameScreen.playerState.x;
        int playerY = GameScreen.playerState.y;
        int selfX = this.x;
        int selfY = this.y;
        int relX;
        int relY;
        int dir = -1;
        if (playerX - GameScreen.mapView.tileSize < selfX && selfX < playerX + GameScreen.mapView.tileSize) {
            relX = 0;
        } else if (selfX <= playerX - GameScreen.mapView.tileSize) {
            relX = 1;
        } else {
            relX = 2;
        }
        if (playerY - GameScreen.mapView.tileSize < selfY && selfY < playerY + GameScreen.mapView.tileSize) {
            relY = 0;
        } else if (selfY <= playerY - GameScreen.mapView.tileSize) {
            relY = 1;
        } else {
            relY = 2;
        }
        if (relX == 0 && relY == 0) dir = -1;
        else if (relX == 0) dir = relY == 1 ? 1 : 0;
        else if (relY == 0) dir = relX == 2 ? 2 : 3;
        else if (relX == 1 && relY == 1) dir = 4;
        else if (relX == 1 && relY == 2) dir = 5;
        else if (relX == 2 && relY == 1) dir = 6;
        else if (relX == 2 && relY == 2) dir = 7;
        // With toward false the opposite category is returned. Example: tile 16, player (100,100)
        // and monster (80,130) give relX 1 and relY 2, so category 5, or 6 when mirrored.
        if (toward) return dir;
        switch (dir) {
            case 0:
            case 1:
                return dir == 1 ? 0 : 1;
            case 2:
            case 3:
                return dir == 2 ? 3 : 2;
            case 4:
            case 7:
                return dir == 4 ? 7 : 4;
            case 5:
            case 6:
                return dir == 5 ? 6 : 5;
            default:
                return dir;
        }
    }

    // brings the monster back at its spawn point once the respawn delay has passed
    private void respawn() {
        int deadSeconds = (int) ((System.currentTimeMillis() - this.deadSince) / 1000L);
        // Respawn is checked against whole seconds, so a delay of 0 or less respawns on the first
        // update in view. Health returns to the template maximum.
        if (deadSeconds >= this.respawnDelay) {
            int healthIdx = GameResources.indexOfByte(GameResources.availableSlots, (byte) 4);
            this.stats[healthIdx] = this.template.statValues[healthIdx];
            this.x = this.spawnX;
            this.y = this.spawnY;
            this.state = 0;
            this.deadSince = 0L;
            this.hasTarget = false;
            this.overlayFrame = null;
            this.status = null;
            this.statusDuration = 0;
            this.statusStartTime = 0L;
            this.action = 1;
            this.facing = GameUtils.randomInRange(0, 3);
            // setState uses the action and random facing set just before.
            this.setState(-1, true);
        }
    }

    /**
     * Drives a launched shot. While moveResult is 0, the body frame moves 3 pixels toward the
     * player each update. Once it hits (1) or runs out of range (2), the result is kept, the frame
     * is swapped for a finishing one, and the shot resolves when that frame ends.
     */
    private void updatePursuit() {
        if (this.moveResult == 0) this.moveResult = this.moveToward(GameScreen.playerState, 3);
        switch (this.moveResult) {
            case 0:
                this.bodyFrame.start(-1);
                return;
            case 1:
            case 2:
                if (this.bodyFrame != null && this.bodyFrame.isFinished()) {
                    // Only a real hit (1) calls hitPlayer. Running out of range (2) just ends the
                    // shot.
                    if (this.moveResult == 1) this.hitPlayer();
                    // A knockback (9) or death (11) already under way is not cut short by the shot
                    // ending.
                    if (this.action != 9 && this.action != 11) this.action = 1;
                    this.attackEffect = null;
                    // The wait before the next attack starts when the shot resolves, not when it
                    // was launched.
                    this.lastActionTime = System.currentTimeMillis();
                    this.bodyFrame = null;
                    this.bodyX = 0;
                    this.bodyY = 0;
                    this.distanceTravelled = 0;
                    this.moveResult = 0;
                    return;
                }
                // While the shot resolves, the finishing frame comes from the player's dependents
                // with code 13.
                this.bodyFrame = GameResources.useSlot(GameScreen.playerState.stats.dependents, this.bodyFrame, 1, true, 13, -1, true);
                break;
            default:
                break;
        }
    }

    private boolean checkAggro() {
        if (this.template == null) return false;
        // A status of type 6 or 4 stops the monster from acquiring or dropping a target here.
        if (this.status != null && (this.status.type == 6 || this.status.type == 4)) return false;
        int dx = this.x - GameScreen.playerState.x;
        int dy = this.y - GameScreen.playerState.y;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // Sight is a square: with sightRange 64, a player 70 pixels away on either axis is out of
        // sight and the target is lost.
        if (absDx > this.template.sightRange || absDy > this.template.sightRange) {
            this.hasTarget = false;
            return true;
        }
        // In sight, the monster steers toward the player and returns to action 1, so an attack in
        // progress is not kept.
        this.steerAround(GameScreen.playerState.x, GameScreen.playerState.y, GameScreen.playerState);
        this.hasTarget = true;
        this.action = 1;
        return true;
    }

    public final void removeFromWorld() {
        GameScreen.markers.removeElement(this);
    }

    /**
     * After release the template is null; update and paint then return early for this monster.
     */
    public final void release() {
        if (this.template != null) {
            this.template.release();
            this.template = null;
        }
    }

    /**
     * Starts a scripted walk. The current position becomes home, and the target is turned from
     * pixels to tile coordinates by integer division: tileSize 16 and targetX 100 give tile 6.
     * backMove selects action 91, otherwise action 90.
     */
    public final void walkTo(int targetX, int targetY, int direction, ScriptRunner script, boolean scriptWaits, boolean backMove) {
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
        this.applyFrameAt(this.template.attachments, -1, true, 1, this.facing, true);
        this.scriptWaits = scriptWaits;
    }

    /**
     * Uses the current action and facing, so callers must set those first.
     */
    public final void setState(int state, boolean reset) {
        this.applyFrameAt(this.template.attachments, state, reset, this.action, this.facing, true);
    }
}
