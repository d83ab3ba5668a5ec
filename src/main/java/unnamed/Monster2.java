/*
 * Monster2 is a map enemy built from a level data stream. Its per-tick update runs a state machine
 * keyed on action. While idle (states 0 and 1) it chooses a move mode from the player's distance.
 * Every two seconds it asks pickNextAction for a weighted sub-item from the template, and
 * beginAction turns that into state 2, which the update switch plays phase by phase through
 * subState. Damage to the player comes from checkFrameHits, which tests each animation once per
 * new frame. Damage to the monster goes through takeDamage, which grants the template's rewards
 * and starts the death state 11 when hp reaches zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor {

	/**
	 * Time the last action finished. Idle modes wait until more than 2000 ms have passed since
	 * this before picking another action. Its starting value and the 0 written by beginAction make
	 * that check pass on the first idle tick.
	 */
	private long stateStartTime;

	/**
	 * Time of the last category-12 jump; 0 means no jump is pending.
	 */
	private long waitStart;

	/**
	 * paint and update skip all work while this is false; the constructor sets it true.
	 */
	public boolean active;

	/**
	 * Shared enemy template from GameResources holding stats, the sub-item action list, rewards
	 * and animation parts; release() hands it back and clears it.
	 */
	public UnitTemplate template;

	/**
	 * Hit spark animation drawn over the monster; update advances it and drops it once it
	 * finishes.
	 */
	private Animation effect;

	/**
	 * Projectiles spawned by category 6, 9 and 10 actions, indexed like minionStates; null when
	 * none are out, and a slot becomes null once its minion is disposed.
	 */
	private Minion[] minions;

	/**
	 * Per-minion movement result from moveByAngle or moveMinion, read by updateMinions to decide
	 * the next step.
	 */
	private int[] minionStates;

	/**
	 * Per-slot copy of the template's stat values, so damage never changes the shared template;
	 * only the slot whose code is 4 (hp) is changed here.
	 */
	public int[] currentHp;

	/**
	 * Sub-item chosen by pickNextAction; null when no weighted choice matched.
	 */
	private CharacterData nextAction;

	/**
	 * Phase of the running state-2 action: 0 none, 1 cast animation or spawn, 2 second phase such
	 * as the body animation or minion flight.
	 */
	private int subState;

	/**
	 * Last frame index of currentFrame already checked for a hit; -1 makes the next check treat
	 * frame 0 as new.
	 */
	private int currentFrameSeen = -1;

	/**
	 * Same as currentFrameSeen, but for bodyFrame.
	 */
	private int bodyFrameSeen = -1;

	/**
	 * Result of chooseMoveMode, from 0 to 5, used by the idle branch of update.
	 */
	private int moveMode;

	/**
	 * Jumps made in the current category-12 action; once it is positive, the next tick that sees
	 * waitStart set ends the action.
	 */
	private int waypointHits = 0;

	/**
	 * Map markers gathered by collectMarkers for category 12, read as short arrays holding x then
	 * y.
	 */
	private Vector waypoints = new Vector();

	/**
	 * Index into waypoints of the marker the monster last jumped to.
	 */
	private int waypointIndex = 0;

	/**
	 * The reads must keep this order: type id, facing, scripts, x, y, then one ignored byte,
	 * matching the level stream layout.
	 */
	public Monster2(DataInputStream stream) throws IOException {
		this.typeId = stream.readShort();
		this.facing = stream.readByte();
		this.readScripts(stream);
		this.x = stream.readShort();
		this.y = stream.readShort();
		stream.readByte();
		// Hp and the other stats start at the template's full values, one entry per secondary
		// slot.
		this.template = GameResources.getEnemy((short)this.typeId, false);
		int slotCount = GameResources.secondarySlots.length;
		this.currentHp = new int[slotCount];

		for (int slot = 0; slot < slotCount; ++slot) {
			this.currentHp[slot] = this.template.statValues[slot];
		}

		this.floatingTexts = new Vector();
		// Action 0 with awake false keeps update in the idle branch, showing the idle animation,
		// until something wakes the monster.
		this.action = 0;
		this.active = true;
		this.awake = false;
		this.subState = 0;
		// This runs last because it needs template, facing and action set above.
		this.setState(-1, true);
	}

	/**
	 * Everything is drawn in world coordinates minus the camera offset, in this order: main frame,
	 * body frame, minions, hit spark, floating texts, overlay. Nothing is drawn while removed or
	 * inactive.
	 */
	public final void paint(Graphics graphics) {
		if (!this.removed) {
			if (this.active) {
				int screenX = this.x - GameScreen.mapView.cameraX;
				int screenY = this.y - GameScreen.mapView.cameraY;
				if (this.currentFrame != null) {
					this.currentFrame.paint(graphics, screenX, screenY);
				}

				if (this.bodyFrame != null) {
					// The body frame is drawn at bodyX and bodyY, which beginAction sets
					// to the player's position when a category-8 action starts.
					int bodyX = this.bodyX - GameScreen.mapView.cameraX;
					int bodyY = this.bodyY - GameScreen.mapView.cameraY;
					this.bodyFrame.paint(graphics, bodyX, bodyY);
				}

				if (this.minions != null) {
					int minionCount = this.minions.length;

					for (int index = 0; index < minionCount; ++index) {
						if (this.minions[index] != null && this.minions[index].sprite != null) {
							int minionX = this.minions[index].posX - GameScreen.mapView.cameraX;
							int minionY = this.minions[index].posY - GameScreen.mapView.cameraY;
							this.minions[index].sprite.paint(graphics, minionX, minionY);
						}
					}
				}

				if (this.effect != null) {
					this.effect.paint(graphics, screenX, screenY);
				}

				this.drawFloatingTexts(graphics, screenX, screenY, 0);
				// The overlay sits above the sprite by the height getHeightAt(2) gives. After the
				// death animation clears currentFrame, the overlay is no longer drawn.
				if (this.overlayFrame != null && this.currentFrame != null) {
					short frameHeight = this.currentFrame.getHeightAt(2);
					this.overlayFrame.paint(graphics, screenX, screenY - frameHeight);
				}

			}
		}
	}

	/**
	 * Each animation keeps its own last-seen frame index (main, body and every minion), so one
	 * animation's frame change never consumes another's hit.
	 */
	private void checkFrameHits() {
		if (this.currentFrame != null) {
			this.currentFrameSeen = this.hitOnNewFrame(this.currentFrame, this.currentFrameSeen, this.x, this.y);
		}

		if (this.bodyFrame != null) {
			this.bodyFrameSeen = this.hitOnNewFrame(this.bodyFrame, this.bodyFrameSeen, this.bodyX, this.bodyY);
		}

		if (this.minions != null) {
			int minionCount = this.minions.length;

			for (int index = 0; index < minionCount; ++index) {
				if (this.minions[index] != null && this.minions[index].sprite != null) {
					this.minions[index].lastFrame = this.hitOnNewFrame(this.minions[index].sprite, this.minions[index].lastFrame, this.minions[index].posX, this.minions[index].posY);
				}
			}
		}

	}

	/**
	 * Returns the frame index the caller should remember. A change of frame that overlaps the
	 * player deals one hit. For a first call (lastFrame -1) it stores 0 instead of the sprite's
	 * real index, so if the sprite is already past frame 0 the next call counts as another new
	 * frame.
	 */
	private int hitOnNewFrame(Animation sprite, int lastFrame, int x, int y) {
		boolean frameChanged = false;
		if (sprite == null) {
			return -1;
		} else {
			int frame;
			if (lastFrame == -1) {
				frameChanged = true;
				frame = 0;
			} else if (lastFrame != sprite.frameIndex) {
				frameChanged = true;
				frame = sprite.frameIndex;
			} else {
				frame = lastFrame;
			}

			// a new frame that overlaps the player deals damage once
			if (frameChanged && this.overlapsFrame(GameScreen.playerState, sprite, x, y, true)) {
				// Attack is the template stat in the slot coded 0, and defense is the player's
				// stat 1. For example, attack 30 and defense 12 give 300/12 = 25.
				int attackSlot = GameResources.indexOfByte(GameResources.secondarySlots, (byte)0);
				int attack = this.template.statValues[attackSlot];
				int defense = GameScreen.playerState.getStat((byte)1);
				// Zero defense is raised to 1 to avoid dividing by zero.
				if (defense == 0) {
					++defense;
				}

				int damage = attack * 10 / defense;
				// Every hit deals at least 1. For example, attack 1 against defense 50 gives 10/50
				// = 0, which is raised to 1.
				if (damage < 1) {
					damage = 1;
				}

				if (this.template.moveSpeed > 0) {
				}

				GameScreen.playerState.takeDamage(damage);
			}

			return frame;
		}
	}

	/**
	 * excludedCategory drops one action category from the draw: update passes 2 in move mode 4 and
	 * -1 otherwise. The weight of each sub-item is the subItemCounts entry at the same index.
	 */
	private void pickNextAction(int excludedCategory) {
		int totalWeight = 0;
		int hpSlot = GameResources.indexOfByte(GameResources.secondarySlots, (byte)4);
		int hp = this.currentHp[hpSlot];
		int fullHp = this.template.statValues[hpSlot];
		int skippedCategory = -1;
		// Category 12 actions are left out while hp is above 90% of full, e.g. full 200 and hp 181
		// > 180. Below that they are still left out once any category-12 sub-item has a positive
		// cooldownLeft.
		if (hp > fullHp * 9 / 10) {
			skippedCategory = 12;
		} else {
			for (int index = 0; index < this.template.subItems.length; ++index) {
				if (this.template.subItems[index].attribute == 12 && this.template.subItems[index].cooldownLeft > 0) {
					skippedCategory = 12;
				}
			}
		}

		int actionCount = this.template.subItems.length;

		int index;
		// Sums the weights of the allowed sub-items. The second loop below must skip exactly the
		// same items, or the pick would land on the wrong entry.
		for (index = 0; index < actionCount; ++index) {
			if (this.template.subItems[index].attribute != excludedCategory && this.template.subItems[index].attribute != skippedCategory) {
				totalWeight += this.template.subItemCounts[index];
			}
		}

		// weighted random choice among the remaining actions
		int pick = GameUtils.randomInRange(0, totalWeight);

		// If no action matches, for example when totalWeight is 0, nextAction is left null.
		this.nextAction = null;
		// Walks the allowed items, subtracting weights until pick falls inside one. For example,
		// weights 3 and 5 with pick 4: 4 is not below 3, so pick becomes 1, and 1 is below 5, so
		// the second item is chosen.
		for (index = 0; index < actionCount; ++index) {
			if (this.template.subItems[index].attribute != excludedCategory && this.template.subItems[index].attribute != skippedCategory) {
				if (pick < this.template.subItemCounts[index]) {
					this.nextAction = this.template.subItems[index];
					if (this.nextAction.cooldownTime > 0) {
						// This writes to the template's own sub-item, so a positive cooldownLeft set here
						// stays for later calls and counts in the category-12 check above.
						this.nextAction.cooldownLeft = this.nextAction.cooldownTime;
					}

					return;
				}

				pick -= this.template.subItemCounts[index];
			}
		}

	}

	/**
	 * Amounts of 0 or less are ignored. exact skips both the miss roll and the random spread and
	 * applies amount as is.
	 */
	public final void takeDamage(int amount, int kind, boolean exact) {
		int roll;
		if (amount > 0) {
			// 20% chance to miss unless the damage is exact
			if ((roll = GameUtils.randomInRange(0, 100)) <= 20 && !exact) {
				TimedPoint miss;
				(miss = new TimedPoint()).timestamp = System.currentTimeMillis();
				miss.frame = 0;
				miss.value = 0;
				this.floatingTexts.addElement(miss);
			} else {
				// Non-exact damage is amount scaled by 100 plus a random value from
				// randomInRange(0, 10), in percent. For example, 50 with a roll of 7 gives 57 * 50
				// / 100 = 28.
				int damage = (GameUtils.randomInRange(0, 10) + 100) * amount / 100;
				if (exact) {
					damage = amount;
				}

				int hpSlot = GameResources.indexOfByte(GameResources.secondarySlots, (byte)4);
				// A monster already at 0 hp takes no more damage, so the rewards and the death
				// state are applied only once.
				if (this.currentHp[hpSlot] > 0) {
					this.currentHp[hpSlot] -= damage;
					if (this.currentHp[hpSlot] <= 0) {
						this.currentHp[hpSlot] = 0;
						// Clearing Settings.ready stops update from running its state machine
						// until the flag is set again elsewhere.
						Settings.ready = false;
						boolean added = false;
						// Rewards are parallel arrays: effectTypes picks the kind, effectValues
						// the item id and effectDurations the amount. Kind 0 is experience, 1
						// money, 2 equipment and 3 goods; each kind pushes a message onto
						// pendingQueue.
						int rewardCount = this.template.effectTypes.length;

						for (int reward = 0; reward < rewardCount; ++reward) {
							switch (this.template.effectTypes[reward]) {
								case 0:
									GameScreen.playerState.gainExperience(this.template.effectDurations[reward]);
									break;
								case 1:
									GameScreen.playerState.money += this.template.effectDurations[reward];
									GameScreen.pendingQueue.addElement((new StringBuffer()).append("获得金钱：").append(this.template.effectDurations[reward]).toString());
									break;
								case 2:
									if (added = GameScreen.playerState.addItem(1, this.template.effectValues[reward], this.template.effectDurations[reward])) {
										ItemData equip = GameResources.findEquip(this.template.effectValues[reward]);
										GameScreen.pendingQueue.addElement((new StringBuffer()).append("获得装备：").append(equip.itemName).append("×").append(this.template.effectDurations[reward]).toString());
									} else {
										GameScreen.pendingQueue.addElement("背包空间不足");
									}
									break;
								case 3:
									// For goods of category 4, the first message entry with
									// entry[1] == 2 and entry[2] equal to this goods id names
									// counter entry[4] and target entry[3]. That counter goes up
									// only if it is below the target and the item is actually
									// added. For example, target 5: a counter at 4 becomes 5, and
									// a counter at 5 stays.
									int counterIndex = -1;
									LevelInfo goods;
									if ((goods = GameResources.findGoods(this.template.effectValues[reward])).category == 4) {
										int messageCount = GameScreen.messages.size();

										for (int index = 0; index < messageCount; ++index) {
											int[] entry;
											if ((entry = (int[])GameScreen.messages.elementAt(index))[1] == 2 && entry[2] == this.template.effectValues[reward]) {
												if (GameScreen.counters[entry[4]] < entry[3]) {
													counterIndex = entry[4];
												}
												break;
											}
										}
									}

									if (added = GameScreen.playerState.addItem(2, this.template.effectValues[reward], this.template.effectDurations[reward])) {
										if (counterIndex >= 0) {
											++GameScreen.counters[counterIndex];
										}

										GameScreen.pendingQueue.addElement((new StringBuffer()).append("获得物品：").append(goods.name).append("×").append(this.template.effectDurations[reward]).toString());
									} else {
										GameScreen.pendingQueue.addElement("背包空间不足");
									}
									break;
								default:
									break;
							}
						}

						// Death drops minions and the body animation and switches to state 11,
						// whose animation end is handled in update.
						this.minions = null;
						this.bodyFrame = null;
						this.action = 11;
						this.applyFrameAt(this.template.attachments, 3, true, this.action, -1, true);
						++GameScreen.playerState.killCount;
					} else {
						// A surviving hit shows the negative damage as floating text. It uses
						// spark 1 when the player's critical flag is set and spark 0 otherwise.
						TimedPoint hit;
						(hit = new TimedPoint()).timestamp = System.currentTimeMillis();
						hit.frame = 0;
						hit.value = -damage;
						this.floatingTexts.addElement(hit);
						int effectIndex;
						if (GameScreen.playerState.critical) {
							effectIndex = 1;
						} else {
							effectIndex = 0;
						}

						this.effect = GameResources.hitSparks[effectIndex];
						this.effect.start(1);
					}
				}
			}
		}

	}

	/**
	 * Monsters with no positive moveSpeed always get mode 0. A template with any category-2
	 * sub-item uses mode 5 when touching the player within attackRange and mode 4 otherwise.
	 * Without one, the choice is by distance against sightRange, where >> 1 halves it. With
	 * sightRange 100: distance 120 gives 1, 80 gives 2, and 40 gives 3.
	 */
	private void chooseMoveMode() {
		if (this.template.moveSpeed <= 0) {
			this.moveMode = 0;
		} else {
			int distance = GameUtils.distance(this.x, this.y, GameScreen.playerState.x, GameScreen.playerState.y);
			boolean hasAttack = false;
			int actionCount = this.template.subItems.length;

			for (int index = 0; index < actionCount; ++index) {
				if (this.template.subItems[index].attribute == 2) {
					hasAttack = true;
					break;
				}
			}

			if (hasAttack) {
				if (this.isTouching(GameScreen.playerState, this.template.attackRange, false)) {
					this.moveMode = 5;
				} else {
					this.moveMode = 4;
				}
			} else if (distance <= this.template.sightRange && distance > this.template.sightRange >> 1) {
				this.moveMode = 2;
			} else if (distance <= this.template.sightRange >> 1) {
				this.moveMode = 3;
			} else {
				this.moveMode = 1;
			}

		}
	}

	/**
	 * The whole state machine runs only when the monster is not removed, is active, Settings.ready
	 * is set and loadProgress is 0 or less. updateScripts at the end runs on every call
	 * regardless.
	 */
	public final void update() {
		if (!this.removed) {
			if (this.active) {
				if (Settings.ready) {
					if (GameRunner.loadProgress <= 0) {
						// The action is the state code here: 0 and 1 run the AI, 2 plays
						// nextAction, 11 is the death animation set by takeDamage, and 90 and 91
						// are the walks set by walkTo. Any other value plays the animation
						// chosen by doAction.
						switch (this.action) {
							case 0:
								// Mobile monsters move from 0 to 1 and fall into the same idle
								// logic; static ones stay in 0 and still run it.
								if (this.template.moveSpeed > 0) {
									this.action = 1;
								}
								// falls through
							case 1:
								if (!this.awake) {
									this.action = 0;
									this.applyFrame(this.template.attachments, -1, true, true);
								} else if (GameScreen.playerState.mode == 1) {
									this.action = 0;
									this.applyFrame(this.template.attachments, -1, true, true);
									if (this.active) {
										int hpSlot = GameResources.indexOfByte(GameResources.secondarySlots, (byte)4);
										int fullHp = this.template.statValues[hpSlot];
										if (this.currentHp[hpSlot] < fullHp) {
											this.currentHp[hpSlot] = fullHp;
										}
									}
								} else {
									this.chooseMoveMode();
									switch (this.moveMode) {
										case 0:
											// Modes 0, 1, 2, 3 and 5 act only after more than 2000
											// ms since stateStartTime. Until then they idle,
											// chase, face the player or back away.
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(-1);
												this.beginAction();
											} else {
												this.nextAction = null;
												this.currentFrame.restart();
											}
											break;
										case 1:
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(-1);
												this.beginAction();
											} else {
												this.steerAround(GameScreen.playerState.x, GameScreen.playerState.y, GameScreen.playerState);
												this.applyFrame(this.template.attachments, -1, true, true);
												this.moveStep(true, 1, false, this.template.moveSpeed);
											}
											break;
										case 2:
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(-1);
												this.beginAction();
											} else {
												this.action = 0;
												this.facing = this.getFacingDirs(GameScreen.playerState.x, GameScreen.playerState.y)[0];
												this.applyFrame(this.template.attachments, -1, true, true);
											}
											break;
										case 3:
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(-1);
												this.beginAction();
											} else {
												int result;
												// Backing away moves with negative speed, and only
												// when canMoveFrom, checked against the flipped
												// facing, returns 9.
												if ((result = this.canMoveFrom(true, 1, false, GameUtils.flipDirection(this.facing), 6)) == 9) {
													this.applyFrame(this.template.attachments, -1, true, true);
													this.moveStep(true, 1, false, -this.template.moveSpeed);
												}
											}
											break;
										case 4:
											// Mode 4 tries only non-category-2 actions after the
											// wait and keeps chasing the player whenever none is
											// started.
											boolean acted = false;
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(2);
												if (this.nextAction != null) {
													acted = true;
													this.beginAction();
												}
											}

											if (!acted) {
												this.steerAround(GameScreen.playerState.x, GameScreen.playerState.y, GameScreen.playerState);
												this.applyFrame(this.template.attachments, -1, true, true);
												this.moveStep(true, 1, false, this.template.moveSpeed);
											}
											break;
										case 5:
											if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
												this.pickNextAction(-1);
												this.beginAction();
											} else {
												this.action = 0;
												this.facing = this.getFacingDirs(GameScreen.playerState.x, GameScreen.playerState.y)[0];
												this.applyFrame(this.template.attachments, -1, true, true);
											}
											break;
										default:
											break;
									}
								}
								break;
							// Runs the action that beginAction started. Each finished action sets
							// action 0, subState 0 and stateStartTime to now, which restarts the
							// 2000 ms idle wait.
							case 2:
								if (this.nextAction != null) {
									switch (this.nextAction.attribute) {
										case 2:
											if (this.currentFrame != null && this.currentFrame.isFinished()) {
												this.action = 0;
												this.applyFrame(this.template.attachments, -1, true, true);
												this.subState = 0;
												this.stateStartTime = System.currentTimeMillis();
											} else {
												this.currentFrame.restart();
												if (this.currentFrame.frameIndex == this.currentFrame.frames.length - 1 && this.typeId == 5) {
													GameRunner.world.setShake(10);
												}

												this.checkFrameHits();
											}
											break;
										case 3:
										case 4:
										case 5:
										case 7:
										default:
											break;
										case 6:
										case 9:
										case 10:
											switch (this.subState) {
												case 1:
													this.spawnMinions(this.nextAction.attribute);
													break;
												case 2:
													this.updateMinions(this.nextAction.attribute);
													break;
												default:
													break;
											}
											break;
										// Subphase 1 plays the cast together with the body
										// animation placed by beginAction, checking hits on both.
										// When the cast ends, the body switches to slot 2 at the
										// same place, the world shakes, and subphase 2 plays the
										// body until it finishes.
										case 8:
											switch (this.subState) {
												case 1:
													if (this.currentFrame != null) {
														if (this.currentFrame.isFinished()) {
															this.applyFrameAt(this.template.attachments, -1, true, 0, this.facing, true);
															this.bodyFrame = GameResources.useSlot(this.nextAction.animParts, this.bodyFrame, 2, true, 15, this.facing, true);
															GameRunner.world.setShake(10);
															this.subState = 2;
														} else {
															this.currentFrame.restart();
															this.bodyFrame.restart();
															this.checkFrameHits();
														}
													}
													break;
												case 2:
													if (this.bodyFrame != null) {
														if (this.bodyFrame.isFinished()) {
															this.bodyFrame = null;
															this.subState = 0;
															this.action = 0;
															this.stateStartTime = System.currentTimeMillis();
														} else {
															this.bodyFrame.restart();
															this.checkFrameHits();
														}
													}

													if (this.currentFrame != null) {
														this.currentFrame.restart();
													}
													break;
												default:
													break;
											}
											break;
										case 11:
											// A single cast animation with hit checks, then back
											// to idle.
											switch (this.subState) {
												case 1:
													if (this.currentFrame != null) {
														if (this.currentFrame.isFinished()) {
															this.applyFrameAt(this.template.attachments, -1, true, 0, this.facing, true);
															this.subState = 0;
															this.action = 0;
															this.stateStartTime = System.currentTimeMillis();
														} else {
															this.currentFrame.restart();
															this.checkFrameHits();
														}
													}
													break;
												default:
													break;
											}
											break;
										case 12:
											// teleport between map markers
											if (this.waitStart > 0L) {
												// The jump below increments waypointHits, so the
												// next tick that finds waitStart set goes back to
												// the idle frame and clears every teleport field.
												if (this.waypointHits > 0) {
													this.applyFrameAt(this.template.attachments, -1, true, 0, this.facing, true);
													this.action = 0;
													this.waypointHits = 0;
													this.waitStart = 0L;
													this.waypointIndex = 0;
												} else if (System.currentTimeMillis() - this.waitStart > 500L) {
													this.waitStart = 0L;
													this.applyFrameAt(this.nextAction.animParts, 1, true, 8, -1, true);
												} else {
													this.currentFrame.restart();
												}
											} else if (this.currentFrame != null) {
												// After the cast finishes, the monster jumps to a
												// marker other than the current one, then starts the
												// wait.
												if (this.currentFrame.isFinished()) {
													this.applyFrameAt(this.template.attachments, -1, true, 0, this.facing, true);
													this.pickWaypoint();
													short[] waypoint = (short[])this.waypoints.elementAt(this.waypointIndex);
													this.x = waypoint[0];
													this.y = waypoint[1];
													GameRunner.world.setPending(true, null);
													++this.waypointHits;
													this.waitStart = System.currentTimeMillis();
												} else {
													this.currentFrame.restart();
												}
											}
											break;
									}
								}
								break;
							case 9:
								// Plays the level-1 attachment animation once, then returns to
								// idle.
								if (this.currentFrame == null || !this.currentFrame.isFinished()) {
									this.applyFrame(this.template.attachments, 1, false, true);
									break;
								}

								this.action = 0;
								this.applyFrame(this.template.attachments, -1, true, true);
								break;
							// When the death animation ends, the type id is queued for task
							// rewards, its slot counter is bumped and the player's target is
							// cleared. currentFrame becomes null, so this branch and paint's main
							// frame do nothing afterwards.
							case 11:
								if (this.currentFrame != null) {
									if (this.currentFrame.isFinished()) {
										GameResources.taskRewardQueue.addElement(new Integer(this.template.typeId));
										this.incrementSlotCounter(this.template.typeId);
										GameScreen.playerState.target = null;
										this.awake = false;
										this.currentFrame = null;
									} else {
										this.currentFrame.restart();
									}
								}
								break;
							// Walks toward the target set by walkTo until advanceToTarget reports
							// arrival, then goes idle.
							case 90:
								this.applyFrameAt(this.template.attachments, -1, false, 1, this.facing, true);
								this.moveStep(true, 1, false, this.template.moveSpeed);
								if (this.advanceToTarget()) {
									this.action = 0;
								}
								break;
							case 91:
								// walk while facing the opposite way
								int reversed = 0;
								// Facing 0 and 1 swap, and 2 and 3 swap; any other facing gives 0.
								switch (this.facing) {
									case 0:
										reversed = 1;
										break;
									case 1:
										reversed = 0;
										break;
									case 2:
										reversed = 3;
										break;
									case 3:
										reversed = 2;
										break;
									default:
										break;
								}

								this.applyFrameAt(this.template.attachments, -1, false, 1, reversed, true);
								this.moveStep(true, 1, false, this.template.moveSpeed);
								if (this.advanceToTarget()) {
									this.action = 0;
								}
								break;
							default:
								// followAction holds the follow-up state from doAction. When the
								// animation ends, a value from 0 to 1000 switches to that state;
								// anything else removes the monster.
								if (this.currentFrame != null && this.currentFrame.isFinished()) {
									if (this.followAction >= 0 && this.followAction <= 1000) {
										this.action = this.followAction;
										this.applyFrame(this.template.attachments, -1, true, true);
										break;
									}

									this.removed = true;
									break;
								}

								// Keeps playing the animation at the level that doAction stored.
								this.applyFrame(this.template.attachments, this.level, false, true);
								break;
						}

						// The overlay and the spark advance once per tick after the state switch.
						if (this.overlayFrame != null) {
							this.overlayFrame.start(-1);
						}

						if (this.effect != null) {
							if (this.effect.isFinished()) {
								this.effect = null;
							} else {
								this.effect.start(1);
							}
						}

						if (this.cameraFollows) {
							GameScreen.mapView.followTarget(this.x, this.y, this.facing);
						}

					}
				}
			}
		}

		this.updateScripts();
	}

	/**
	 * Must run only after pickNextAction. Any non-null nextAction sets subState 1 and
	 * stateStartTime 0, including categories with no case here. A category-2 pick made out of
	 * range leaves the action unchanged, so the idle branch can pick again on the next tick. With
	 * no action chosen, it only advances the current frame.
	 */
	private void beginAction() {
		if (this.nextAction != null) {
			switch (this.nextAction.attribute) {
				case 2:
					// Melee starts only when the player is touching within sightRange; the monster
					// then turns toward the player.
					if (this.isTouching(GameScreen.playerState, this.template.sightRange, true)) {
						this.action = 2;
						this.facing = this.getFacingDirs(GameScreen.playerState.x, GameScreen.playerState.y)[0];
						this.applyFrame(this.template.attachments, 1, true, true);
					} else {
						this.applyFrame(this.template.attachments, -1, false, true);
					}
					break;
				case 3:
				case 4:
				case 5:
				case 7:
				default:
					break;
				case 6:
				case 9:
				case 10:
					this.applyFrameAt(this.nextAction.animParts, 1, true, 8, this.facing, true);
					this.bodyFrame = null;
					this.action = 2;
					break;
				case 8:
					this.applyFrameAt(this.nextAction.animParts, 1, true, 8, this.facing, true);
					// The body animation is anchored at the player's position at cast time, not at
					// the monster.
					this.bodyFrame = GameResources.useSlot(this.nextAction.animParts, this.bodyFrame, -1, true, 17, -1, true);
					this.bodyX = GameScreen.playerState.x;
					this.bodyY = GameScreen.playerState.y;
					this.action = 2;
					break;
				case 11:
					this.applyFrameAt(this.nextAction.animParts, 1, true, 8, this.facing, true);
					this.action = 2;
					break;
				case 12:
					this.applyFrameAt(this.nextAction.animParts, 1, true, 8, -1, true);
					this.bodyFrame = null;
					this.action = 2;
					this.waypointHits = 0;
					this.waypointIndex = 0;
					// Fills waypoints with the map's markers for pickWaypoint to choose from.
					GameScreen.mapView.collectMarkers(this.waypoints);
			}

			this.subState = 1;
			this.stateStartTime = 0L;
		} else {
			this.currentFrame.restart();
		}
	}

	/**
	 * Picks uniformly among the indexes other than waypointIndex by drawing from the reduced list
	 * and shifting past the current one. With 4 markers and current 1: pick 0 gives 0, pick 1
	 * gives 2, pick 2 gives 3. An empty list leaves the index unchanged.
	 */
	private void pickWaypoint() {
		int count;
		if ((count = this.waypoints.size()) > 0) {
			Vector others = new Vector();

			for (int index = 0; index < count; ++index) {
				if (index != this.waypointIndex) {
					others.addElement(this.waypoints.elementAt(index));
				}
			}

			int pick;
			if ((pick = GameUtils.randomInRange(0, others.size() - 1)) >= this.waypointIndex) {
				this.waypointIndex = pick + 1;
			} else {
				this.waypointIndex = pick;
			}
		}

	}

	/**
	 * Categories 6 and 9 spawn 18 minions, 10 spawns 11, and others do nothing. While the cast
	 * animation is still running, minions stay null and the frame advances. When it ends, every
	 * minion gets its own copy of the slot-12 animation at the monster's position, and subphase 2
	 * begins.
	 */
	private void spawnMinions(int category) {
		int minionCount;
		switch (category) {
			case 6:
			case 9:
				minionCount = 18;
				break;
			case 10:
				minionCount = 11;
				break;
			default:
				return;
		}

		if (this.currentFrame != null && this.currentFrame.isFinished()) {
			this.applyFrameAt(this.template.attachments, -1, true, 0, this.facing, true);
			this.minions = new Minion[minionCount];
			this.minionStates = new int[minionCount];

			for (int index = 0; index < minionCount; ++index) {
				this.minions[index] = new Minion();
				this.minions[index].sprite = GameResources.useSlot(this.nextAction.animParts, this.minions[index].sprite, -1, true, 12, -1, true).copy();
				this.minions[index].posX = this.x;
				this.minions[index].posY = this.y;
				this.minionStates[index] = 0;
			}

			this.subState = 2;
		} else {
			this.minions = null;
			this.minionStates = null;
			this.currentFrame.restart();
		}

	}

	private void updateMinions(int category) {
		// goneCount counts slots already null at the start of this tick, so the action ends one
		// tick after the last minion is disposed.
		int minionCount = this.minions.length;
		int goneCount = 0;

		// Minion states come from moveByAngle and moveMinion: 0 still flying, 1 stopped at range
		// or on the player, 2 off view. Category 9 adds homing in state 1, where moveMinion
		// returns 2 for a hit and 3 for leaving skillRange. States that end a minion fall through
		// after checkFrameHits, so a hit registers before disposal.
		for (int index = 0; index < minionCount; ++index) {
			if (this.minions[index] != null) {
				switch (category) {
					case 6:
						switch (this.minionStates[index]) {
							case 0:
								this.minions[index].sprite.start(-1);
								this.minionStates[index] = this.moveByAngle(index, 5, 360, 0);
								break;
							case 1:
								// checkFrameHits tests every animation, not only this minion,
								// before the minion is disposed.
								this.checkFrameHits();
							case 2:
								this.minions[index].sprite.dispose();
								this.minions[index].sprite = null;
								this.minions[index] = null;
								this.minionStates[index] = 0;
						}
						break;
					case 9:
						switch (this.minionStates[index]) {
							case 0:
								this.minions[index].sprite.start(-1);
								this.minionStates[index] = this.moveByAngle(index, 10, 360, 80);
								break;
							case 1:
								this.minions[index].sprite.start(-1);
								this.minionStates[index] = this.moveMinion(GameScreen.playerState, index, 5, this.template.attackRange);
								break;
							case 2:
								this.checkFrameHits();
							case 3:
								this.minions[index].sprite.dispose();
								this.minions[index].sprite = null;
								this.minions[index] = null;
								this.minionStates[index] = 0;
						}
						break;
					case 10:
						switch (this.minionStates[index]) {
							case 0:
								this.minions[index].sprite.start(-1);
								this.minionStates[index] = this.moveByAngle(index, 5, 180, 0);
								break;
							case 1:
								this.checkFrameHits();
							case 2:
								this.minions[index].sprite.dispose();
								this.minions[index].sprite = null;
								this.minions[index] = null;
								this.minionStates[index] = 0;
						}
				}
			} else {
				++goneCount;
			}
		}

		// The monster's own frame advances every tick while its minions fly.
		this.currentFrame.restart();
		if (goneCount == minionCount) {
			this.subState = 0;
			this.action = 0;
			this.stateStartTime = System.currentTimeMillis();
			this.minions = null;
			this.minionStates = null;
		}

	}

	/**
	 * Sets the state, facing and animation at once, bypassing the AI. Values outside the cases of
	 * update fall to its default branch.
	 */
	public final void doAction(int state, int direction, int animLevel, int nextState) {
		this.action = state;
		this.facing = direction;
		// A non-positive animLevel is stored as -1. nextState goes into followAction for the default
		// branch of updateState.
		this.level = animLevel > 0 ? animLevel : -1;
		this.applyFrame(this.template.attachments, this.level, true, true);
		this.followAction = nextState;
	}

	/**
	 * Moves the minion step pixels toward target along the normalized direction. For example, dx
	 * 30 and dy 40 give length 50, so step 5 moves by 3 and 4. Returns 2 when the target is within
	 * one step or overlapped, 3 when the minion is farther than a positive maxDistance from the
	 * monster, and 1 otherwise.
	 */
	private int moveMinion(Actor target, int index, int step, int maxDistance) {
		int dx = target.x - this.minions[index].posX;
		int dy = target.y - this.minions[index].posY;
		int length;
		if ((length = (int)GameUtils.integerSqrt((long)(dx * dx + dy * dy))) <= step) {
			return 2;
		} else {
			int stepX = dx * step / length;
			int stepY = dy * step / length;
			this.minions[index].posX += stepX;
			this.minions[index].posY += stepY;
			if (this.overlapsFrame(target, this.minions[index].sprite, this.minions[index].posX, this.minions[index].posY, false)) {
				return 2;
			} else {
				return maxDistance > 0 && GameUtils.distance(this.minions[index].posX, this.minions[index].posY, this.x, this.y) > maxDistance ? 3 : 1;
			}
		}
	}

	// moves a minion outward along its share of the given arc
	private int moveByAngle(int index, int step, int arc, int maxDistance) {
		// Each minion gets an even share of the arc, for example 18 minions on 360 give 0, 20, 40
		// ... 340, and 11 on 180 give 0, 16, 32 ... 163. Angle 0 heads toward -x, 90 toward +y,
		// 180 toward +x and 270 toward -y. Other angles split step with cos and sin, truncated:
		// angle 40 with step 5 moves 3 and 3.
		int angle = arc * index / this.minions.length;
		int dx;
		int dy;
		double radians;
		switch (angle) {
			case 0:
				this.minions[index].posX -= step;
				break;
			case 90:
				this.minions[index].posY += step;
				break;
			case 180:
				this.minions[index].posX += step;
				break;
			case 270:
				this.minions[index].posY -= step;
				break;
			default:
				if (angle < 90) {
					radians = angle * 3.141592653589793 / 180.0;
					dx = (int)(step * Math.cos(radians));
					dy = (int)(step * Math.sin(radians));
					this.minions[index].posX -= dx;
					this.minions[index].posY += dy;
				} else if (angle > 90 && angle < 180) {
					radians = (180 - angle) * 3.141592653589793 / 180.0;
					dx = (int)(step * Math.cos(radians));
					dy = (int)(step * Math.sin(radians));
					this.minions[index].posX += dx;
					this.minions[index].posY += dy;
				} else if (angle > 180 && angle < 270) {
					radians = (angle - 180) * 3.141592653589793 / 180.0;
					dx = (int)(step * Math.cos(radians));
					dy = (int)(step * Math.sin(radians));
					this.minions[index].posX += dx;
					this.minions[index].posY -= dy;
				} else {
					radians = (360 - angle) * 3.141592653589793 / 180.0;
					dx = (int)(step * Math.cos(radians));
					dy = (int)(step * Math.sin(radians));
					this.minions[index].posX -= dx;
					this.minions[index].posY -= dy;
				}
		}

		// Returns 1 when past a positive maxDistance or overlapping the player. Otherwise it
		// returns 2 once the minion leaves the camera window widened by 48 pixels (x from -48 to
		// 288, y from -48 to 368) and 0 while inside it.
		if (maxDistance > 0 && GameUtils.distance(this.minions[index].posX, this.minions[index].posY, this.x, this.y) >= maxDistance) {
			return 1;
		} else if (this.overlapsFrame(GameScreen.playerState, this.minions[index].sprite, this.minions[index].posX, this.minions[index].posY, true)) {
			return 1;
		} else {
			int screenX = this.minions[index].posX - GameScreen.mapView.cameraX;
			int screenY = this.minions[index].posY - GameScreen.mapView.cameraY;
			return screenX >= -48 && screenY >= -48 && screenX <= 288 && screenY <= 368 ? 0 : 2;
		}
	}

	/**
	 * Removes this monster from GameScreen.markers.
	 */
	public final void onIdle() {
		GameScreen.markers.removeElement(this);
	}

	/**
	 * Releases the shared template once and clears the reference; update and paint read template,
	 * so later calls depend on it being set.
	 */
	public final void release() {
		if (this.template != null) {
			this.template.release();
			this.template = null;
		}
	}

	/**
	 * Target coordinates are pixels divided into tiles, for example x 100 with tileSize 16 gives
	 * tile 6. The home position records where the walk started. locked is stored in scriptWaits
	 * for the script runner.
	 */
	public final void walkTo(int x, int y, int direction, ScriptRunner script, boolean locked, boolean reverse) {
		this.walkScript = script;
		this.homeX = this.getX();
		this.homeY = this.getY();
		this.targetX = x / GameScreen.mapView.tileSize;
		this.targetY = y / GameScreen.mapView.tileSize;
		this.facing = direction;
		if (reverse) {
			this.action = 91;
		} else {
			this.action = 90;
		}

		this.applyFrameAt(this.template.attachments, -1, true, 1, this.facing, true);
		this.scriptWaits = locked;
	}

	/**
	 * Reapplies the animation for the current action and facing; loops is passed through as the
	 * play count, and reset restarts it.
	 */
	public final void setState(int loops, boolean reset) {
		this.applyFrameAt(this.template.attachments, loops, reset, this.action, this.facing, true);
	}
}
