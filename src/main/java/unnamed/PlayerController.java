/*
 * Runs the player character. The constructor reads the base role from a resource and can restore a
 * save slot. After that, update() is called once per frame. It dispatches on the current action
 * state to movement, combo, charge, rage, flight and scripted-walk handlers, then advances skill
 * effects, statuses, floating sprites, scripts, auto-recovery and the combo timer, in that order.
 * Hits are resolved in refreshSlot, but only when an animation reaches a new frame, and they are
 * tested against the Monster2 and Monster objects in GameScreen.markers. The inventory is a Vector
 * of short[3] entries {type, id, count}. The derived lists skillItems, equipItems and equipSlots
 * are rebuilt after inventory changes. save and load write and read one fixed field order in the
 * "hero" record, and much of the state is shared through static fields here and in GameScreen,
 * GameResources and GameRunner.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家控制器类
 * 负责管理玩家角色状态、动画播放、属性计算、物品与装备管理、技能释放等
 */
public final class PlayerController extends Actor {

	/** 召唤出的随从列表，存储 Effect 对象 */
	public Vector minions = new Vector();

	/** 玩家角色属性数据，包括当前值、最大值、成长次数等 */
	public RoleProfile stats;

	/** 玩家拥有的所有物品列表，存储短整型数组，格式为[类型, 物品ID, 数量] */
	public Vector items;

	/** 血量不足时自动使用的恢复道具ID，0 表示没有 */
	public short[] selectedStone;

	/** 类型为 1 的物品（装备）列表 */
	public Vector equipItems;

	/** 类型为 2 且道具种类为 3 的物品列表 */
	public Vector skillItems;

	/** 装备列表，包含背包中的装备和当前穿戴的装备 */
	public Vector equipSlots;

	/** 当前穿戴的装备 */
	public static ItemData equipment;

	/** 玩家持有的货币数量 */
	public int money;

	/** 连续攻击的当前阶段 */
	private int attackPhase;

	/** 连续攻击是否处于起始状态 */
	private boolean firstTurn;

	/** 上次连击动作的时间戳，超过 1000ms 后连击重置 */
	private long lastActionTime;

	/** 上次命中敌人的时间戳，用于统计连续命中 */
	private long lastHitTime;

	/** 状态开始时间戳 */
	public long stateStartTime;

	/** 蓄力技能的阶段，0 表示蓄力中，1 表示释放中 */
	public int craftState;

	/** 状态效果动画数组，2个槽位 */
	private Animation[] slotSprites;

	/** 显示在角色上方的特效动画 */
	public Animation effectSprite;

	/** 播放一次后移除的覆盖层动画 */
	private Animation overlay;

	/** 附加动画数组，5个位置 */
	private Minion[] floatTexts;

	/** 当前攻击目标 */
	public Actor target;

	/** 当前正在释放的技能 */
	public CharacterData activeAction;

	/** 角色本体动画上次处理的帧 */
	private int frameSlot;

	/** 技能动画上次处理的帧 */
	private int bodySlot;

	/** 状态效果动画上次处理的帧 */
	private int[] slotIds;

	/** 随从动画上次处理的帧 */
	private int[] minionIds;

	/** 候选攻击目标列表 */
	private Vector candidates;

	/** 上次攻击是否触发了暴击 */
	public boolean critical;

	/** 数值倍率 */
	public int experienceRate;

	/** 当前目标的类型，0 表示没有目标 */
	public int touchMode;

	/** 移动模式，0 表示地面，1 表示飞行，2 表示其他模式 */
	public int mode;

	/** 进度未满时禁止飞行的标记 */
	public boolean mounted;

	/** Buff激活标识，true表示当前有Buff效果生效 */
	public static boolean buffActive = false;

	/** 释放技能时是否检查消耗与冷却 */
	private boolean autoFight;

	/** 当前连击次数 */
	public int comboCount;

	/** 历史最大连击次数 */
	public int maxCombo;

	/** 额外积分 */
	public int bonusPoints;

	/** 玩家等级 */
	public int rank;

	/** 正在生效的道具 */
	public LevelInfo event;

	/** 物品使用模式，0 表示手动使用，1 表示自动使用 */
	public int useMode;

	/** Buff 开始计时的时间戳 */
	public long buffStartTime;

	/** 随存档保存的数值 */
	public int level2;

	/** 是否持有 5 号道具 */
	public boolean hasRageStone;

	/** Enemies defeated; each kill adds one. */
	public int killCount;

	/** Shown by status widget 22. */
	public int score;

	/** Shown by status widget 29. */
	public int coinCount;

	/** Shown by status widget 30. */
	public int gemCount;

	/** Equipment bought; each purchase adds one. */
	public int purchaseCount;

	/** Cleared whenever a map is entered. */
	public int mapCounter;

	/**
	 * 构造函数
	 * 初始化玩家控制器，设置玩家的初始状态和属性
	 * 
	 * @param useSaved 是否使用保存的存档数据，true表示加载存档，false表示新游戏
	 */
	public PlayerController(boolean useSaved) {
		// A new game starts with 10000 money. When a save is used, load overwrites this value a
		// few steps later.
		this.money = 10000;
		this.experienceRate = 1;
		this.candidates = new Vector();
		this.stateStartTime = 0L;
		this.craftState = 0;
		this.autoFight = true;
		// A value of -1 means no frame has been processed yet, so refreshSlot treats the next call
		// as a frame change and checks for hits.
		this.frameSlot = -1;
		this.bodySlot = -1;
		this.items = new Vector();
		// The array has one element. checkRecovery reads index 0 as the item to use automatically,
		// and 0 means none is selected.
		this.selectedStone = new short[1];
		StringBuffer path = new StringBuffer();
		path.append("/role/");
		path.append("index.bin");
		// The stream is read in a fixed order: one short that is skipped, the role id short, then
		// a UTF-8 string. Class.getResourceAsStream loads the file from the application's
		// resources.
		DataInputStream inputStream = new DataInputStream("".getClass().getResourceAsStream(path.toString()));

		try {
			// 初始化装备
			equipment = new ItemData();

			// 跳过一个未使用的短整型
			inputStream.readShort();

			// 读取角色基础ID
			short roleId = inputStream.readShort();

			// 创建角色属性对象
			stats = new RoleProfile(roleId, useSaved);

			// The string is read to advance past it and is not kept, because the stream is closed
			// right after.
			GameUtils.readUtf8String(inputStream);

			// 刷新角色属性
			stats.reloadLevel(true);

			// 关闭输入流
			inputStream.close();

			// 默认的恢复道具
			this.selectedStone[0] = 14;

			// Collects TimedPoint entries for damage, miss and heal numbers, which takeDamage and
			// useItem add.
			this.floatingTexts = new Vector();

			// 状态效果动画数组，2个槽位
			this.slotSprites = new Animation[2];

			// Holds the last frame processed by refreshSlot for each of the two status slots.
			// minionIds does the same for at most two minions.
			slotIds = new int[2];

			minionIds = new int[2];

			// 初始化为-1（表示空）
			for (int index = 0; index < 2; ++index) {
				// Starting at -1 makes the first refreshSlot call for each slot count as a frame
				// change.
				slotIds[index] = -1;
				minionIds[index] = -1;
			}

			// 附加动画数组，5个位置
			this.floatTexts = new Minion[5];

			// 如果使用存档，加载对应场景的存档
			if (useSaved) {
				// load has to run after stats exists, because it writes into the stats arrays and
				// calls reloadLevel. It also restores mode, which chooses the starting action just
				// below.
				this.load(GameRunner.saveSlot);
			}

			// 根据加载的模式设置初始状态
			if (this.mode == 1) {
				// 飞行模式
				this.setAction(6);
			} else {
				// 地面模式
				this.setAction(0);
			}

			// 初始化攻击阶段
			this.attackPhase = 0;
			// While firstTurn is true, the next key-4 press in handleStateKey starts the chain
			// step for the current phase.
			this.firstTurn = true;
			this.lastActionTime = 0L;

			// 如果是新游戏，添加默认物品
			if (!useSaved) {
				// A new game gets 5 of item 14 and 5 of item 15. Through addItemInternal, item 14
				// also becomes the selected stone, and item 15 calls stats.setSlotConfig(15).
				this.addItem(2, 14, 5);

				this.addItem(2, 15, 5);

				// flags[4] is compared elsewhere in this class against 70, 90, 100 and 180 to
				// decide which features are open, so a new game starts at the lowest level.
				GameScreen.flags[4] = 0;
			}
		} catch (Exception exception) {
			// A failure while reading the resource or the save is printed and construction
			// finishes, so fields assigned before the failure keep their values.
			exception.printStackTrace();
		}

	}

	/**
	 * 绘制方法
	 * 绘制玩家角色，包括角色本体、状态效果、特效和附加动画
	 * 
	 * @param graphics 图形上下文，用于绘制操作
	 */
	public final void paint(Graphics graphics) {
		// 如果角色已被移除，直接返回
		if (this.removed) {
			return;
		}

		// 计算角色绘制的屏幕坐标（相对于摄像机）
		int screenX = this.x - GameScreen.mapView.cameraX;
		// Only the body layers add Settings.barHeight. The skill animation and floatTexts
		// below use plain camera-relative coordinates.
		int screenY = this.y - GameScreen.mapView.cameraY + Settings.barHeight;

		// 如果Buff生效，绘制特殊效果动画
		if (buffActive) {
			// The buff effect is drawn first so that the body and every later layer appear on top
			// of it.
			GameResources.specialEffect.paint(graphics, screenX, screenY);
		}

		// The floating texts are drawn before the body, so the body frame covers them where they
		// overlap.
		this.drawFloatingTexts(graphics, screenX, screenY, 1);

		// 绘制当前帧动画（角色本体）
		if (this.currentFrame != null) {
			// currentFrame is the animation chosen by setState/applyFrameAt for the current action
			// and facing.
			this.currentFrame.paint(graphics, screenX, screenY);
		}

		// 如果游戏资源已加载，绘制状态效果动画
		if (GameResources.loaded) {
			// Status-effect animations are drawn at the player's anchor and only while game
			// resources are loaded. The same guard applies to floatTexts below.
			for (int index = 0; index < 2; ++index) {
				if (this.slotSprites[index] != null) {
					this.slotSprites[index].paint(graphics, screenX, screenY);
				}
			}
		}

		// 绘制覆盖层动画
		if (this.overlayFrame != null && this.currentFrame != null) {
			// 根据当前帧高度计算覆盖层位置（在角色头顶）
			int heightOffset = this.currentFrame.getHeightAt(2) + 10;
			// The overlay frame is placed above the head. Its height is taken from box 2 of the
			// current body frame, plus 10 pixels. For example, a height of 50 draws it 60 pixels
			// above the anchor.
			this.overlayFrame.paint(graphics, screenX, screenY - heightOffset);
		}

		// 绘制特效动画
		if (this.effectSprite != null) {
			// effectSprite is always drawn at a fixed 60 pixels above the player's anchor.
			this.effectSprite.paint(graphics, screenX, screenY - 60);
		}

		// 绘制技能动画，位置为负时跟随角色
		if (this.bodyFrame != null) {
			// Here bodyX and bodyY hold the skill animation's map position. A negative
			// value on an axis (updateEvent sets -1) makes that axis follow the player instead.
			int bodyX = this.bodyX - GameScreen.mapView.cameraX;
			// Unlike screenX/screenY, these coordinates do not add Settings.barHeight.
			int bodyY = this.bodyY - GameScreen.mapView.cameraY;

			// For example, effect 1 in updateEvent sets bodyX = -1, so the animation tracks the
			// player, while effect 3 stores the cast position, so it stays where it was cast.
			if (this.bodyX < 0) {
				bodyX = this.x - GameScreen.mapView.cameraX;
			}

			if (this.bodyY < 0) {
				bodyY = this.y - GameScreen.mapView.cameraY;
			}

			// The skill animation is drawn after the body, the status slots and the effect sprite,
			// so it appears above them.
			this.bodyFrame.paint(graphics, bodyX, bodyY);
		}

		// 绘制覆盖层动画
		if (this.overlay != null) {
			// The one-shot overlay started by gainExperience is drawn at the body anchor. update
			// clears it once it has finished.
			this.overlay.paint(graphics, screenX, screenY);
		}

		// 如果游戏资源已加载，绘制附加动画
		if (GameResources.loaded) {
			// Each floatTexts entry carries its own map position, which is converted with the
			// camera only.
			for (int index = 0; index < 5; ++index) {
				if (this.floatTexts[index] != null && this.floatTexts[index].sprite != null) {
					int textX = this.floatTexts[index].posX - GameScreen.mapView.cameraX;
					int textY = this.floatTexts[index].posY - GameScreen.mapView.cameraY;

					this.floatTexts[index].sprite.paint(graphics, textX, textY);
				}
			}
		}
	}

	/**
	 * 开始动作
	 * 
	 * @param actionType 动作类型
	 * @param moveSpeed  移动步长，大于0时移动
	 * @param direction  传给 setState 的参数
	 * @param setPose    是否切换到指定动作
	 */
	private void beginAction(int actionType, int moveSpeed, int direction, boolean setPose) {
		// 如果需要设置姿势，切换到指定动作模式
		if (setPose) {
			// setAction only records the state number. The frame is chosen in setState at the end
			// of this method, so this order is required.
			this.setAction(actionType);
		}

		// 仅当移动步长大于0时移动
		if (moveSpeed > 0) {
			// Flying mode (1) and mode 2 move with the same moveStep arguments. Ground mode uses
			// its own arguments and the step length passed in.
			if (this.mode == 1) {
				this.moveStep(true, 2, true, moveSpeed);
			} else if (this.mode == 2) {
				this.moveStep(true, 2, true, moveSpeed);
			} else {
				this.moveStep(true, 1, false, moveSpeed);
			}
		}

		// With setPose false the state in action is kept and only the frame is reapplied; this is
		// how running animations continue each frame.
		this.setState(direction, setPose);

	}

	/**
	 * 刷新目标
	 * 查找附近可攻击的敌人，并设置当前攻击目标
	 */
	private void refreshTargets() {
		// 清空当前目标
		this.target = null;

		// 清空候选列表
		this.candidates.removeAllElements();

		// Each marker is tested in list order. Whichever qualifying marker comes first becomes the
		// target.
		int totalCount = GameScreen.markers.size();

		for (int count = 0; count < totalCount; ++count) {
			// markers holds only Monster2 and Monster objects, since anything else fails the Monster cast. Pets
			// only need to be active and present, while Npcs also need craftState 0. Both must
			// touch within 48.
			if (GameScreen.markers.elementAt(count) instanceof Monster2) {
				Monster2 pet = (Monster2) GameScreen.markers.elementAt(count);
				// Monster2 markers qualify when they are active, not removed, and touching within
				// 48.
				if (pet.active && !pet.removed && this.isTouching(pet, 48, true)) {
					this.candidates.addElement(pet);
				}
			} else {
				Monster npc = (Monster) GameScreen.markers.elementAt(count);
				// Monster markers must also be in state 0. The same check is used by refreshSlot
				// and setPhase to skip Monsters that are busy.
				if (npc.active && npc.state == 0 && !npc.removed && this.isTouching(npc, 48, true)) {
					this.candidates.addElement(npc);
				}
			}
		}

		// 如果有候选目标，选择第一个作为当前目标
		if (this.candidates.size() > 0) {
			// Only the first candidate is kept. The list is cleared again afterwards, so it serves
			// purely as scratch space for this call.
			this.target = (Actor) this.candidates.elementAt(0);
		}

		// 清空候选列表
		this.candidates.removeAllElements();
	}

	/**
	 * 更新所有攻击动画的命中判定
	 * 
	 * @param actionType 动作类型
	 * @param attackType 攻击类型
	 * @param direction  方向
	 */
	private void updateSprites(int actionType, int attackType, int direction) {
		// Each animation goes through refreshSlot, which only strikes on a new frame. The returned
		// frame index is stored back so that the next call compares against it. Without this,
		// every frame of an attack would hit again.
		if (GameResources.loaded) {
			// 角色本体动画
			if (this.currentFrame != null) {
				// The body animation is tested at the player's own position and always with
				// direction -1.
				this.frameSlot = this.refreshSlot(actionType, attackType, this.currentFrame, this.frameSlot, this.x,
						this.y, -1);
			}

			// 技能动画
			if (this.bodyFrame != null) {
				// The skill animation is tested at bodyX/bodyY as stored, and it receives the
				// caller's direction.
				this.bodySlot = this.refreshSlot(actionType, attackType, this.bodyFrame, this.bodySlot, this.bodyX,
						this.bodyY, direction);
			}

			// 状态效果动画（两个槽位）
			for (int index = 0; index < 2; ++index) {
				// Each status slot keeps its own last-frame record in slotIds, so the two slots
				// never share a frame counter.
				if (this.slotSprites[index] != null) {
					this.slotIds[index] = this.refreshSlot(actionType, attackType, this.slotSprites[index],
							this.slotIds[index], this.x, this.y, -1);
				}
			}

			// 随从动画
			if (this.minions != null && this.minions.size() > 0) {
				// minionIds has two entries, so minions must never hold more than two.
				// castSkill spawns only when the list is empty and adds exactly two.
				for (int index = 0; index < this.minions.size(); ++index) {
					Projectile minion = (Projectile) this.minions.elementAt(index);
					this.minionIds[index] = this.refreshSlot(actionType, attackType, minion.currentFrame,
							this.minionIds[index], minion.x, minion.y, direction);
				}
			}
		}
	}

	/**
	 * 获取属性
	 * 计算并返回玩家指定属性的最终值，包括基础值和所有状态效果
	 * 
	 * @param attributeType 属性类型
	 * @return 属性最终值
	 */
	public final int getStat(byte attributeType) {
		// 获取属性索引
		int index = GameResources.indexOfByte(GameResources.primarySlots, attributeType);

		// 从角色属性中获取当前值
		int value = this.stats.lastValues[index];

		// 遍历所有激活的状态
		for (int count = 0; count < 2; ++count) {
			// Buff slot 0 is applied before slot 1, so a percentage in slot 1 works on a value
			// that slot 0 has already changed. Kind 0 lowers the value and kind 1 raises it. Mode
			// 0 is flat, and mode 1 is a percentage of the running value.
			if (this.stats.buffs[count] != null && this.stats.buffs[count].modifiers != null) {
				switch (this.stats.buffs[count].kind) {
				case 0:
					// 减益效果
					switch (this.stats.buffs[count].mode) {
					case 0:
						value -= this.stats.buffs[count].modifiers[index];
						break;
					case 1:
						// For example, a value of 200 with a mode-1 debuff of 25 becomes 200 -
						// 200*25/100 = 150. A flat buff of 10 in slot 1 then makes it 160.
						value -= value * this.stats.buffs[count].modifiers[index] / 100;
						break;
					default:
						break;
					}

					break;
				case 1:
					// 增益效果
					switch (this.stats.buffs[count].mode) {
					case 0:
						value += this.stats.buffs[count].modifiers[index];
						break;
					case 1:
						value += value * this.stats.buffs[count].modifiers[index] / 100;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}

		// 当前技能的属性修正
		if (this.activeAction != null) {
			// The skill's entries are matched on the attribute code itself, while the buffs are
			// read by slot index.
			int length = this.activeAction.sprites.length;

			for (int count = 0; count < length; ++count) {
				// Every matching entry applies, in array order, so one skill can both add and
				// scale the same attribute.
				if (attributeType == this.activeAction.sprites[count].attr) {
					switch (this.activeAction.sprites[count].mode) {
					case 0:
						value += this.activeAction.sprites[count].amount;
						break;
					case 1:
						// Mode 1 replaces the value instead of adding a percentage. For example,
						// 160 with amount 150 becomes 240, and amount 50 would halve it.
						value = value * this.activeAction.sprites[count].amount / 100;
						break;
					default:
						break;
					}
				}
			}
		}

		// The result is not clamped, so a strong debuff can bring it to zero or below.
		return value;
	}

	/**
	 * 计算伤害
	 * 根据玩家攻击力、目标防御力和暴击概率计算最终伤害值
	 * 
	 * @param target 攻击目标
	 * @return 最终伤害值
	 */
	private int calcDamage(Actor target) {
		// With no target the result stays 0, so a critical roll doubles nothing.
		int result = 0;

		// 攻击属性索引
		int attack = GameResources.indexOfByte(GameResources.primarySlots, (byte) 0);

		// 防御属性索引
		int defend = GameResources.indexOfByte(GameResources.secondarySlots, (byte) 1);

		// 如果目标存在，伤害为攻击力除以防御力，且最小为1
		if (target != null) {
			// getStat is passed the attack slot index, cast to a byte, as its attribute argument.
			int attackSum = this.getStat((byte) attack);

			int defenseSum;

			if (target instanceof Monster2) {
				Monster2 pet = (Monster2) target;
				// The defense is read from the target template's statValues at the secondarySlots
				// index for code 1, for both Monster2 and Monster.
				defenseSum = pet.template.statValues[defend];
			} else {
				Monster npc = (Monster) target;
				defenseSum = npc.template.statValues[defend];
			}

			// A zero defense is treated as 1, so the division below cannot fail.
			if (defenseSum == 0) {
				++defenseSum;
			}

			// Damage is an integer quotient with a floor of 1. For example, attack 250 against
			// defense 60 gives 4, and attack 30 against 60 gives 0, which is raised to 1.
			if ((result = attackSum / defenseSum) < 1) {
				result = 1;
			}
		}

		// 计算暴击
		int rand = GameUtils.randomInRange(0, 100);
		int criticalRate = GameResources.indexOfByte(GameResources.primarySlots, (byte) 10);
		// A roll at or below the chance sets critical and doubles the damage, so 4 becomes 8.
		// critical stays set until a hit in refreshSlot clears it.
		if (rand <= this.stats.lastValues[criticalRate]) {
			this.critical = true;
			result *= 2;
		}

		return result;
	}

	/**
	 * 设置技能阶段
	 * 切换自身状态，并把同样的状态同步给所有活跃的 NPC
	 * 
	 * @param actionType 阶段，0、1、2 分别对应状态 21、22、1
	 */
	private void setPhase(int actionType) {
		Vector markers;
		// Without a marker list the method returns before the player's own action is changed.
		if ((markers = GameScreen.markers) == null) {
			return;
		} else {
			int markerLength = markers.size();

			// Phase 0 sets state 21, 1 sets 22 and 2 sets 1. Any other value leaves action
			// unchanged but still copies it to the Monsters below.
			switch (actionType) {
			case 0:
				this.action = 21;
				break;
			case 1:
				this.action = 22;
				break;
			case 2:
				this.action = 1;
				break;
			default:
				break;
			}

			if (markerLength > 0) {
				for (int index = 0; index < markerLength; ++index) {
					Actor actor;
					// Only plain Monster markers that are active and in state 0 receive the
					// player's action. Monster2 markers are left alone.
					if (!((actor = (Actor) markers.elementAt(index)) instanceof Monster2) && actor instanceof Monster) {
						Monster npc;
						if ((npc = (Monster) actor) != null && npc.active && npc.state == 0) {
							npc.action = this.action;

							// This writes the same object back into its own slot, so the list
							// keeps its contents and order.
							markers.setElementAt(npc, index);
						}
					}
				}
			}
		}
	}

	/**
	 * 动画换帧时对所有敌人做命中判定
	 * 
	 * @param actionType 动作类型
	 * @param attackType 攻击类型
	 * @param animation  动画对象
	 * @param slotId     上次处理的帧，-1 表示没有
	 * @param posX       X位置
	 * @param posY       Y位置
	 * @param direction  方向
	 * @return 本次处理的帧
	 */
	private int refreshSlot(int actionType, int attackType, Animation animation, int slotId, int posX, int posY,
			int direction) {
		boolean changed = false;
		// A missing animation returns -1, which resets the caller's record so the next non-null
		// animation counts as new.
		if (animation == null) {
			return -1;
		}

		// On a first call the recorded frame becomes 0 whatever the animation's real frame is. For
		// example, -1 with frame 3 returns 0, and the next call then sees 3 as a new frame.
		if (slotId == -1) {
			changed = true;
			slotId = 0;
		} else if (slotId != animation.frameIndex) {
			changed = true;
			slotId = animation.frameIndex;
		}

		// 只在换帧时判定
		if (changed) {
			// A frame whose box 1 has no width strikes nothing, but its index is still returned so
			// it is not processed again.
			if (animation.getWidthAt(1) <= 0) {
				return slotId;
			}

			int markersLength = GameScreen.markers.size();
			// forced becomes true after the first state-19 strike in this pass, and later ordinary
			// hits in the same pass hand it on to takeDamage or takeHit.
			boolean forced = false;

			for (int index = 0; index < markersLength; ++index) {
				Actor nowMarker = (Actor) GameScreen.markers.elementAt(index);
				if (nowMarker instanceof Monster2) {
					Monster2 pet = (Monster2) nowMarker;
					if (pet.active && !pet.removed) {
						// In state 19 every active Monster2 takes 99999 damage, whatever its position.
						if (this.action == 19) {
							int damage = 99999;
							forced = true;

							// Every qualifying Monster2 in state 19 counts as a hit regardless of
							// overlap, so one frame can add several combo points.
							pet.takeDamage(damage, 0, true);

							++this.comboCount;

							this.lastHitTime = System.currentTimeMillis();

							GameRunner.world.comboHit = true;

							this.critical = false;
						} else if (this.overlapsFrame(pet, animation, posX, posY, true)) {
							// Ordinary hits on a Monster2 need the frame to overlap it, and they
							// use calcDamage, which may set critical first.
							pet.takeDamage(this.calcDamage(nowMarker), 0, forced);

							++this.comboCount;

							this.lastHitTime = System.currentTimeMillis();

							GameRunner.world.comboHit = true;

							this.critical = false;
						}
					}
				} else {
					Monster npc = (Monster) nowMarker;
					if (npc.active && npc.state == 0 && !nowMarker.removed) {
						if (this.action == 19) {
							int damage = 99999;

							forced = true;

							// Monsters receive the action type, attack type and direction along
							// with the damage, while Monster2 receives only the damage.
							npc.takeHit(damage, actionType, attackType, direction, 0, true);

							// If an Monster's craftState changes during takeHit, it is skipped: no
							// combo count and no status roll.
							if (npc.state != 0) {
								continue;
							}
						} else {
							if (!this.overlapsFrame(nowMarker, animation, posX, posY, true)) {
								continue;
							}

							// calcDamage is evaluated before takeHit, so critical is set by this
							// roll and cleared a few lines later.
							npc.takeHit(this.calcDamage(nowMarker), actionType, attackType, direction, 0, forced);

							if (npc.state != 0) {
								continue;
							}

							// 按概率附加技能的状态效果
							if (this.activeAction != null && this.activeAction.states != null
									&& this.activeAction.states.length > 0) {
								// Only kind-0 states take part. The first state whose roll beats
								// its chance is applied and the loop ends. For example, with
								// chances {30, 50} and a roll of 40, state 0 fails (40 is not
								// below 30) and state 1 is applied.
								int statusLength = this.activeAction.states.length;

								for (int statusIndex = 0; statusIndex < statusLength; ++statusIndex) {
									int hit;
									// Each state gets its own roll, so later entries are tried
									// with fresh numbers.
									if (this.activeAction.states[statusIndex].kind == 0 && (hit = GameUtils
											.randomInRange(0, 100)) < this.activeAction.stateChances[statusIndex]) {
										npc.status = this.activeAction.states[statusIndex];
										npc.statusDuration = this.activeAction.stateTurns[statusIndex];
										npc.statusStartTime = System.currentTimeMillis();
										break;
									}
								}
							}
						}

						// Each counted hit raises comboCount and stamps lastHitTime. resetCombo
						// ends the chain after 3000 ms without a hit.
						++this.comboCount;

						this.lastHitTime = System.currentTimeMillis();

						GameRunner.world.comboHit = true;

						// critical is cleared after each hit is applied, so it describes at most
						// the most recent damage roll.
						this.critical = false;
					}
				}
			}
		}

		// The frame index returned here becomes the caller's record for the next comparison.
		return slotId;
	}

	/**
	 * 蓄力技能的按键处理
	 */
	private void handleSelectKey(int key) {
		// Charging works only on the ground with resources loaded. update sends both state 21 and
		// state 22 here.
		if (GameResources.loaded && this.mode == 0) {
			// Key 14 is the held key. Any other key, including -1 when nothing is pressed, goes to
			// the default branch, which releases a charge in state 0 right away and without the
			// 1000 ms check.
			switch (key) {
			default:
				switch (this.craftState) {
				case 0:
					// The release animation comes from the skill's animParts for state 22. After
					// it, craftState 1 plays it out.
					this.currentFrame = GameResources.useSlot(this.activeAction.animParts, null, 1, true, 22,
							this.facing, true);
					this.setAction(22);
					this.craftState = 1;
					this.stateStartTime = 0L;
					break;
				case 1:
					// 如果释放动作完成
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						// When the release animation finishes, the player goes to state 1, the
						// skill ends and setPhase(2) puts Monsters back to state 1. shakeTicks is
						// cleared to stop the shake.
						this.beginAction(1, 0, -1, true);
						this.activeAction = null;
						this.craftState = 0;
						this.stateStartTime = 0L;
						this.setPhase(2);

						GameRunner.world.shakeTicks = 0;
					} else {
						this.currentFrame.start(-1);

						// The release checks hits as type 22 on every frame until it ends.
						this.updateSprites(22, -1, -1);

						// setPhase(1) keeps the player's action at 22 and copies it to active
						// Monsters on every frame of the release.
						this.setPhase(1);
					}
					break;
				default:
					break;
				}
				return;
			case 14:
				switch (this.craftState) {
				case 0: {
					int initTime = 0;
					// 按住超过 1000ms 后释放
					if (System.currentTimeMillis() - this.stateStartTime > 1000L) {
						initTime = 1;
					}

					if (initTime != 0) {
						this.currentFrame = GameResources.useSlot(this.activeAction.animParts, null, 1, true, 22,
								this.facing, true);
						this.setAction(22);
						this.craftState = 1;
						this.stateStartTime = 0L;
						// The key state is reset as the release begins, right after the switch to
						// state 22.
						Settings.resetKey();
					} else {
						// While charging, the frame is only reapplied (setPose false) and Monsters
						// are set to state 21 through setPhase(0).
						this.beginAction(21, 0, 1, false);

						this.setPhase(0);
					}

					return;
				}
				case 1:
					// Release with key 14 still held behaves like the default branch, except that
					// the frame is advanced with restart instead of start(-1).
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(1, 0, -1, true);
						this.activeAction = null;
						this.craftState = 0;
						this.stateStartTime = 0L;
						this.setPhase(2);
						GameRunner.world.shakeTicks = 0;
						return;
					}
					this.currentFrame.restart();

					this.updateSprites(22, -1, -1);

					this.setPhase(1);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * 更新状态 23，持续 1000ms 后结束
	 */
	private void updateCraft() {
		// update calls this in state 23, which castSkill enters for subType-1 skills.
		if (this.activeAction == null) {
			return;
		} else {
			// stateStartTime is set by castSkill on entering state 23. The dash lasts 1000 ms,
			// moving 10 per frame and checking hits as type 23.
			if (System.currentTimeMillis() - this.stateStartTime > 1000L) {
				// After 1000 ms the dash ends: the frame is reset, the player returns to state 0
				// and the skill is cleared.
				this.currentFrame.reset();
				this.setAction(0);
				this.setState(1, true);
				this.activeAction = null;
				this.stateStartTime = 0L;
				return;
			}

			this.currentFrame.restart();
			// The dash moves 10 per frame and checks hits as type 23 until the timer runs out.
			this.moveStep(true, 1, true, 10);
			this.updateSprites(23, -1, -1);
		}
	}

	/**
	 * 按键事件
	 */
	public final void handleRageKey(int key) {
		// 如果资源加载了，且当前是地面模式
		if (GameResources.loaded && this.mode == 0) {
			// update calls this with -1 on each frame of state 19, and with 20 once the rage item
			// has been used.
			switch (key) {
			case -1:
				// When the rage animation finishes, the player returns to idle and the combo chain
				// restarts from phase 0.
				if (this.currentFrame != null && this.currentFrame.isFinished()) {
					this.beginAction(0, 0, -1, true);
					this.attackPhase = 0;
					this.firstTurn = true;
				} else {
					this.currentFrame.restart();

					// Hits are checked as type 9, and because action is 19, refreshSlot deals
					// 99999 to every active target on each new frame.
					this.updateSprites(9, -1, -1);
				}
				return;
			case 20:
				// Both branches start state 19 with direction 2. The first call only clears
				// firstTurn in addition.
				if (this.firstTurn) {
					this.beginAction(19, 0, 2, true);
					this.firstTurn = false;
				} else {
					this.beginAction(19, 0, 2, true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理攻击按键
	 * 根据按键和当前攻击阶段执行相应的连击动作
	 */
	private void handleStateKey(int key, int attackPhase) {
		// 如果游戏资源已加载且当前为地面模式
		if (GameResources.loaded && this.mode == 0) {
			// From idle or walk, update passes the stored attackPhase. States 2 to 5 pass the
			// fixed phase 1 to 4 together with whatever key is held.
			switch (key) {
			case 4:
				// 连击间隔超过 1000ms 时重新开始
				if (this.lastActionTime > 0L && System.currentTimeMillis() - this.lastActionTime > 1000L) {
					attackPhase = 0;
					this.attackPhase = 0;
					this.lastActionTime = 0L;
				}

				// A key-4 press on a fresh turn starts the step for the current phase and then
				// falls through to the key-9 handling. For example, at phase 2 it starts state 3,
				// and case 9 then either continues or advances it.
				if (this.firstTurn) {
					switch (attackPhase) {
					case 1:
						this.beginAction(2, 6, 1, true);
						break;
					case 2:
						this.beginAction(3, 6, 1, true);
						break;
					case 3:
						this.beginAction(4, 0, 1, true);
						break;
					case 4:
						this.beginAction(5, 10, 1, true);
						break;
					default:
						break;
					}

					this.firstTurn = false;
				}
				// 继续执行 9 键的处理
			case 9: {
				// Passed to updateSprites as the knockback: -2 for the first three steps and -1
				// for the last two.
				int nextType = 0;
				// Each step advances only once its animation has finished. The cycle is state 2,
				// 3, 4, 5 and back to 2. States 2 and 3 step forward 6, state 4 does not move, and
				// state 5 steps 10.
				switch (attackPhase) {
				case 0:
					// Phase 0 picks a target first and then opens the chain with state 2.
					this.refreshTargets();
					this.beginAction(2, 6, 1, true);
					nextType = -2;
					this.attackPhase = 1;
					break;
				case 1:
					// While a step is still playing, the same state only has its frame reapplied
					// without movement, so holding the key cannot skip ahead.
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(3, 6, 1, true);
						this.attackPhase = 2;
						this.lastActionTime = System.currentTimeMillis();
					} else {
						this.beginAction(2, 0, 1, false);
					}
					nextType = -2;
					break;
				case 2:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(4, 0, 1, true);
						this.attackPhase = 3;
						this.lastActionTime = System.currentTimeMillis();
					} else {
						this.beginAction(3, 0, 1, false);
					}
					nextType = -2;
					break;
				case 3:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						// The final step lunges 10 and sets lastActionTime, so pressing again
						// within 1000 ms loops back to the first step.
						this.beginAction(5, 10, 1, true);
						this.attackPhase = 4;
						this.lastActionTime = System.currentTimeMillis();
					} else {
						this.beginAction(4, 0, 1, false);
					}
					nextType = -1;
					break;
				case 4:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(2, 6, 1, true);
						this.attackPhase = 1;
						this.lastActionTime = System.currentTimeMillis();
					} else {
						this.beginAction(5, 0, 1, false);
					}
					nextType = -1;
					break;
				default:
					break;
				}

				this.updateSprites(9, nextType, -1);
				break;
			}
			default:
				// Any other key, including -1 when nothing is pressed, lets the current step
				// finish, then returns to idle and advances attackPhase. For example, releasing
				// during state 3 leads to idle with phase 3, and a key-4 press within 1000 ms then
				// starts state 4.
				this.refreshTargets();

				switch (attackPhase) {
				case 1:
					// The chain is continued later from the stored phase, which is why firstTurn
					// is set back to true here.
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(0, 0, -1, true);
						this.attackPhase = 2;
						this.firstTurn = true;
						this.lastActionTime = System.currentTimeMillis();
						break;
					}
					this.beginAction(2, 0, 1, false);
					this.updateSprites(9, -1, -1);
					break;
				case 2:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(0, 0, -1, true);
						this.attackPhase = 3;
						this.firstTurn = true;
						this.lastActionTime = System.currentTimeMillis();
						break;
					}
					this.beginAction(3, 0, 1, false);
					this.updateSprites(9, -1, -1);
					break;
				case 3:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(0, 0, -1, true);
						this.attackPhase = 4;
						this.firstTurn = true;
						this.lastActionTime = System.currentTimeMillis();
						break;
					}
					this.beginAction(4, 0, 1, false);
					this.updateSprites(9, -1, -1);
					break;
				case 4:
					if (this.currentFrame != null && this.currentFrame.isFinished()) {
						this.beginAction(0, 0, -1, true);
						this.attackPhase = 0;
						this.firstTurn = true;
						this.lastActionTime = System.currentTimeMillis();
						break;
					}
					this.beginAction(5, 0, 1, false);
					this.updateSprites(9, -1, -1);
					break;
				default:
					break;
				}
				break;
			}

			// Goals are checked after every attack frame, so a key goal or a kill-count goal can
			// finish in the middle of a chain.
			this.checkQuest(key);
		}
	}

	/**
	 * 受到伤害
	 * 先按躲避值判定是否躲开，否则扣除血量
	 */
	public final void takeDamage(int damage) {
		// 如果伤害大于0，且没有 Buff，且当前没有对话框
		if (damage > 0 && !buffActive && GameRunner.world.dialogLines == null) {
			// A hit lands only when the roll is above the dodge value.
			int rand = GameUtils.randomInRange(0, 100);

			// 躲避值索引
			int missRate = GameResources.indexOfByte(GameResources.primarySlots, (byte) 11);

			// 随机值大于躲避值时命中
			if (rand > this.stats.lastValues[missRate]) {
				// Damage is ignored while the buff is active or a dialog is open. A hit lands only
				// if the roll is above the dodge value. The damage is scaled to 100 to 105
				// percent, so 40 with a roll of 3 becomes 103*40/100 = 41.
				int hurt = (GameUtils.randomInRange(0, 5) + 100) * damage / 100;

				// 血量索引
				int hpIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);

				// HP is lowered directly in lastValues at the slot for code 4.
				this.stats.lastValues[hpIndex] -= hurt;

				// At zero or below, HP is clamped to 0, and the method returns without adding a
				// damage number.
				if (this.stats.lastValues[hpIndex] <= 0) {
					this.stats.lastValues[hpIndex] = 0;

					// dialogResult 1 shows that the game-over dialog is already up, so the death
					// handling below runs only once.
					if (GameRunner.world.dialogResult != 1) {
						// 死亡
						this.setAction(11);

						// Death cancels any skill or charge, stops the screen shake and removes
						// the warning and the skill animation.
						this.activeAction = null;
						this.craftState = 0;
						this.stateStartTime = 0L;
						GameRunner.world.shakeTicks = 0;
						GameRunner.world.shaking = false;
						GameScreen.clearWarning();
						if (this.bodyFrame != null) {
							this.endSkillEffect();
						}

						// With flags[4] at 100 or more, display item 4 opens instead of the
						// game-over dialog.
						if (GameScreen.flags[4] >= 100) {
							GameRunner.displayManager.startItem(4);
							return;
						}

						// When flags[4] is exactly 70, the player keeps 1 HP, although the state
						// has already been set to 11.
						if (GameScreen.flags[4] == 70) {
							this.stats.lastValues[hpIndex] = 1;
							return;
						}

						// In all other cases the game-over dialog is shown and dialogResult is set
						// to 1 to mark it.
						GameRunner.world.showDialog("游戏结束", 2, 2, null);
						GameRunner.world.dialogResult = 1;
					}
					return;
				}

				// A hit that is not lethal adds a negative number with the damage taken.
				TimedPoint hit = new TimedPoint();
				hit.timestamp = System.currentTimeMillis();

				hit.frame = 0;
				hit.value = -hurt;

				this.floatingTexts.addElement(hit);
				return;
			}

			// A dodge adds an entry with value 0.
			TimedPoint missed = new TimedPoint();
			missed.timestamp = System.currentTimeMillis();

			missed.frame = 0;
			missed.value = 0;

			this.floatingTexts.addElement(missed);
		}
	}

	/**
	 * 结束技能动画
	 */
	private void endSkillEffect() {
		// Clears the skill and puts the skill animation's position back to 0, so paint and
		// updateSprites ignore it once bodyFrame is null.
		this.activeAction = null;
		this.bodyX = 0;
		this.bodyY = 0;
		if (this.bodyFrame != null) {
			this.bodyFrame.reset();
		}
		this.bodyFrame = null;
		// Checking goals with key 0 lets goals finish when a skill ends. A key goal whose key is 0
		// matches here.
		this.checkQuest(0);
	}

	/**
	 * 更新当前技能的效果
	 */
	private void updateEvent() {
		// This runs on every frame from update and is also called from updateTask and castSkill.
		// The effect is chosen by activeAction.attribute.
		if (GameResources.loaded && this.activeAction != null) {
			// Effects 1 and 3 create their animation on the first call and then play it until it
			// finishes. Effect 6 drives the minions, and effect 7 picks a status once.
			switch (this.activeAction.attribute) {
			case 1: {
				// On later calls the running animation is advanced, and once it finishes
				// endSkillEffect clears the skill.
				if (this.bodyFrame != null) {
					if (this.bodyFrame.isFinished()) {
						this.endSkillEffect();
						return;
					}

					this.bodyFrame.restart();
					return;
				}

				// On the first call the animation is created at -1/-1 so that it follows the
				// player, and the recovery below is applied only on this call.
				this.bodyFrame = GameResources.useSlot(this.activeAction.animParts, this.bodyFrame, 2, true, 15,
						this.facing, true);
				this.bodyX = -1;
				this.bodyY = -1;
				int length = this.activeAction.sprites.length;

				// 按技能的修正恢复属性，不超过最大值
				for (int index = 0; index < length; ++index) {
					// capIndex comes from attr and sets the upper limit, while valueIndex comes
					// from targetAttr and names the value that is raised.
					int capIndex = GameResources.indexOfByte(GameResources.primarySlots,
							this.activeAction.sprites[index].attr);
					int valueIndex = GameResources.indexOfByte(GameResources.primarySlots,
							this.activeAction.sprites[index].targetAttr);
					int cap = this.stats.totalValues[capIndex];
					switch (this.activeAction.sprites[index].mode) {
					case 0:
						this.stats.lastValues[valueIndex] += this.activeAction.sprites[index].amount;
						break;
					case 1:
						// Mode 1 restores a percentage of the cap. For example, a cap of 500 with
						// amount 20 adds 100, and the result is then limited to 500.
						this.stats.lastValues[valueIndex] += this.activeAction.sprites[index].amount * cap / 100;
						break;
					default:
						break;
					}

					// The cap is applied after each entry, so later entries start from the limited
					// value.
					if (this.stats.lastValues[valueIndex] > cap) {
						this.stats.lastValues[valueIndex] = cap;
					}
				}

				return;
			}
			case 3:
				// Effect 3 plays its animation where the player stood at cast time and checks hits
				// while it plays.
				if (this.bodyFrame != null) {
					if (this.bodyFrame.isFinished()) {
						this.endSkillEffect();
						return;
					}

					this.bodyFrame.restart();
					// This break, unlike the returns elsewhere, leads to updateSprites(9) after
					// the switch, so the placed animation deals damage.
					break;
				}

				this.bodyFrame = GameResources.useSlot(this.activeAction.animParts, this.bodyFrame, 2, true, 15,
						this.facing, true);
				// Storing real map coordinates keeps the animation in place as the player moves.
				this.bodyX = this.x;
				this.bodyY = this.y;
				return;
			case 6:
				// Effect 6 updates each minion and then checks hits. An empty list returns without
				// a hit check.
				if (this.minions != null && this.minions.size() > 0) {
					for (int index = 0; index < this.minions.size(); ++index) {
						Effect minion = (Effect) this.minions.elementAt(index);
						minion.update();
					}
					break;
				}
				return;
			case 7: {
				// A status already in slot 0 blocks a new one. updateTask and castSkill clear
				// the slot for effect 7 beforehand.
				if (this.slotSprites[0] != null && this.stats.buffs[0] != null) {
					return;
				}

				// 按权重随机选择一个状态效果
				int totalWeight = 0;
				// Effect 7 makes a weighted pick over stateChances. For example, with {20, 30, 50}
				// the total is 100 and a roll of 45 passes entry 0 (45 > 20, leaving 25), then
				// stops at entry 1 (25 <= 30).
				int length = this.activeAction.stateChances.length;
				for (int index = 0; index < length; ++index) {
					totalWeight += this.activeAction.stateChances[index];
				}

				// The roll is taken over the sum of all chances, so each entry's share is its
				// chance divided by that sum.
				int roll = GameUtils.randomInRange(0, totalWeight);
				int index = 0;

				while (index < length) {
					// A roll equal to an entry's chance selects that entry, because only a
					// strictly greater roll moves on.
					if (roll > this.activeAction.stateChances[index]) {
						roll -= this.activeAction.stateChances[index];
						++index;
						continue;
					}

					this.stats.buffs[0] = this.activeAction.states[index];
					// The duration is in seconds, as updateBuff and updateSummon divide the
					// elapsed milliseconds by 1000.
					this.stats.extraValues[0] = this.activeAction.stateTurns[index];
					this.stats.timestamps[0] = System.currentTimeMillis();
					this.slotSprites[0] = GameResources.useSlot(this.stats.buffs[0].slots, this.slotSprites[0], -1,
							true, 15, this.facing, true);
					break;
				}

				// Effect 7 ends right after the pick; the status then runs under updateBuff.
				this.activeAction = null;
				return;
			}
			default:
				return;
			}

			// Only effects 3 and 6 reach this point, through their break statements.
			this.updateSprites(9, -1, -1);
		}

	}

	/**
	 * 更新状态效果，到时后清除
	 */
	private void updateBuff() {
		// A status is active only while both the slot-0 animation and the slot-0 buff are set.
		if (this.slotSprites[0] != null && this.stats.buffs[0] != null) {
			// Whole seconds are compared with the duration. For example, a 5-second status that
			// started 5200 ms ago gives 5 and ends.
			if ((int) ((System.currentTimeMillis() - this.stats.timestamps[0]) / 1000L) >= this.stats.extraValues[0]) {
				// endSkillEffect also clears activeAction and the skill animation, so an expiring
				// status ends any running skill as well.
				this.endSkillEffect();
				this.stats.buffs[0] = null;
				this.stats.extraValues[0] = 0;
				this.stats.timestamps[0] = 0L;
				this.slotSprites[0] = null;
				this.slotIds[0] = -1;
				return;
			}

			this.slotSprites[0].restart();
			// A kind-2 status checks hits on every frame, so its animation works as a damage aura.
			switch (this.stats.buffs[0].kind) {
			case 2:
				this.updateSprites(9, -1, -1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新技能释放动作
	 */
	private void updateTask() {
		// update calls this in state 8, the cast animation started by castSkill for skills that
		// are not kind 3.
		if (GameResources.loaded && this.activeAction != null) {

			if (this.currentFrame != null) {
				if (this.currentFrame.isFinished()) {
					// When the cast animation finishes, a subType-7 skill leads to state 38, where
					// update only answers key 11. All other skills return to idle.
					if (this.activeAction.subType == 7) {
						this.beginAction(38, 0, -1, true);
					} else {
						this.beginAction(0, 0, -1, true);
					}
				} else {
					this.currentFrame.restart();
				}
			}

			// For effect 7, slot 0 is cleared first so that updateEvent's guard lets it pick a new
			// status.
			if (this.activeAction.attribute == 7) {
				this.slotSprites[0] = null;
				this.stats.buffs[0] = null;
			}

			// The effect is applied on each frame of the cast, and update calls updateEvent again
			// afterwards.
			this.updateEvent();
		}
	}

	/**
	 * 更新附加动画
	 */
	private void updateFloatingSprites() {
		// Each of the five slots is advanced while it plays and released once it has finished.
		if (GameResources.loaded) {
			for (int count = 0; count < 5; ++count) {
				if (this.floatTexts[count] != null) {
					// 如果结束播放，就删除
					if (this.floatTexts[count].sprite.isFinished()) {
						// Setting the slot to null frees it, and paint skips empty slots.
						this.floatTexts[count] = null;
					} else {
						this.floatTexts[count].sprite.restart();

						// updateSprites checks every animation for hits, not only this slot, so
						// several playing slots trigger that check more than once per frame.
						this.updateSprites(9, -1, -1);
					}
				}
			}
		}

	}

	/**
	 * 方向键处理
	 * 
	 * @param direction 目标方向
	 */
	private void setPage(int direction) {
		// 地面模式
		if (this.mode == 0) {
			// 方向改变时重置连击
			if (this.facing != direction) {
				// In ground mode, turning to a new direction throws away the combo chain, so the
				// next attack starts at the first step.
				this.attackPhase = 0;
				this.firstTurn = true;
				this.lastActionTime = 0L;
			}

			if (this.facing != direction) {
				this.facing = direction;

				// A turn while idle only faces the new way, while a turn while walking also takes
				// a step of 6.
				switch (this.action) {
				case 0:
					this.beginAction(this.action, 0, -1, true);
					return;
				case 1:
					this.beginAction(1, 6, -1, true);
					break;
				default:
					break;
				}
				return;
			}

			// When already facing that way, idle starts walking and walking continues with its
			// frame reapplied (setPose false).
			switch (this.action) {
			case 0:
				this.beginAction(1, 6, -1, true);
				return;
			case 1:
				this.beginAction(1, 6, -1, false);
				break;
			default:
				break;
			}
			return;
		}

		// In flight, state 6 only turns, and state 7 moves 6 with the flying moveStep arguments.
		if (this.facing != direction) {
			this.facing = direction;
			switch (this.action) {
			case 6:
				this.beginAction(this.action, 0, -1, true);
				return;
			case 7:
				this.moveStep(true, 2, true, 6);
				this.setState(-1, true);
				break;
			default:
				break;
			}
			return;
		}

		// Without a turn, flight state 6 starts moving with a fresh frame and state 7 keeps its
		// current frame.
		switch (this.action) {
		case 6:
			this.moveStep(true, 2, true, 6);
			this.setState(-1, true);
			return;
		case 7:
			this.moveStep(true, 2, true, 6);
			this.setState(-1, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始释放技能
	 */
	private void castSkill(short skillId) {
		// Only one skill can run at a time, so a request made while one is active is ignored.
		if (this.activeAction != null) {
			return;
		}

		CharacterData quest;
		if ((quest = GameResources.findSkill(skillId)) != null) {
			// autoFight false skips all cost and cooldown checks. applyStateChange(99) sets it
			// that way.
			if (this.autoFight) {
				int costCount = quest.effectTypes.length;

				for (int count = 0; count < costCount; ++count) {
					// Entries of type 2 are stat costs and entries of type 3 are cooldowns.
					// Setting quest to null refuses the cast and ends the loop.
					switch (quest.effectTypes[count]) {
					case 2: {
						// 属性消耗
						int statIndex = GameResources.indexOfByte(GameResources.primarySlots,
								quest.effectTargets[count]);

						switch (quest.effectModes[count]) {
						case 0:
							// A flat cost is refused when the current value is too low. A shortage
							// of attribute 6 also queues a message at the front of the pending
							// queue.
							if (this.stats.lastValues[statIndex] < quest.effectValues[count]) {
								if (quest.effectTargets[count] == 6) {
									GameScreen.pendingQueue.insertElementAt("斗气不足，可按数字9键补充", 0);
								}

								quest = null;
								break;
							}

							// While cooldownLeft is above 0 a flat cost is checked but not paid.
							if (quest.cooldownLeft > 0) {
								break;
							}

							// For example, 50 current with a cost of 20 leaves 30.
							this.stats.lastValues[statIndex] -= quest.effectValues[count];
							break;
						case 1: {
							// A percentage cost needs any positive current value.
							if (this.stats.lastValues[statIndex] <= 0) {
								if (quest.effectTargets[count] == 6) {
									GameScreen.pendingQueue.insertElementAt("斗气不足，可按数字9键补充", 0);
								}

								quest = null;
								break;
							}
							// The cost is a percentage of the current value. For example, 80 with
							// 25 percent takes 20, so the value never drops to 0 through this
							// path.
							int cost = this.stats.lastValues[statIndex] * quest.effectValues[count] / 100;
							this.stats.lastValues[statIndex] -= cost;
							break;
						}
						default:
							break;
						}
						break;
					}
					case 3:
						// 冷却
						if (quest.cooldownLeft > 0) {
							// A cooldown still running refuses the cast and shows a message.
							quest = null;
							GameScreen.pendingQueue.insertElementAt("冷却时间没有到", 0);
							break;
						}
						// Otherwise the cooldown starts from this entry's value.
						quest.cooldownLeft = quest.effectValues[count];
						break;
					default:
						break;
					}

					// When an entry refuses, the loop stops, so later entries are not processed.
					if (quest == null) {
						break;
					}
				}
			}

			// A refused skill leaves activeAction null, and no animation or shake is started.
			if (quest != null) {
				this.activeAction = quest;
				new Animation();

				// Kind 3 covers the special moves: subType 1 is a dash (state 23), 2 is a charge
				// (state 21) and 3 is a summon. Every other kind plays the cast state 8.
				DISPATCH_ITEM: switch (this.activeAction.kind) {
				case 3:
					// A kind-3 skill with any other subType sets activeAction and starts nothing
					// else.
					switch (this.activeAction.subType) {
					case 1: {
						this.currentFrame.reset();
						// The old body frame is reset before the dash animation replaces it.
						Animation nextFrame = GameResources.useSlot(this.activeAction.animParts, null, -1, true, 23,
								this.facing, true);
						this.setAction(23);
						this.currentFrame = nextFrame;
						// updateCraft measures the 1000 ms dash from this time.
						this.stateStartTime = System.currentTimeMillis();

						GameRunner.world.setShake(10);
						break DISPATCH_ITEM;
					}
					case 2: {
						Animation nextFrame;
						// The charge starts only if the animation exists. handleSelectKey measures
						// the 1000 ms hold from stateStartTime.
						if ((nextFrame = GameResources.useSlot(this.activeAction.animParts, null, 1, true, 21,
								this.facing, true)) != null) {
							this.currentFrame.reset();
							this.setAction(21);
							this.currentFrame = nextFrame;
							this.stateStartTime = System.currentTimeMillis();
							GameRunner.world.setShake(50);
							break DISPATCH_ITEM;
						}
						break;
					}
					case 3:
						// The summon runs only when no minions exist. It adds exactly two, with
						// side 0 and 1.
						if (this.minions != null && this.minions.size() <= 0) {
							Animation nextFrame;
							if ((nextFrame = GameResources.useSlot(this.activeAction.animParts, null, 1, true, 8,
									this.facing, true)) != null) {
								this.setAction(8);
								this.currentFrame = nextFrame;
							}

							GameRunner.world.setShake(10);

							// 生成两个随从
							int minionIndex = 0;
							int spawning = 1;

							// The loop runs twice, because minionIndex goes 0, 1 and stops when it
							// passes 1.
							while (spawning != 0) {
								Projectile nextUsed = new Projectile();

								nextUsed.currentFrame = GameResources.useSlot(this.activeAction.animParts,
										nextUsed.currentFrame, -1, true, 24, -1, true);

								nextUsed.x = this.x;
								nextUsed.y = this.y;
								nextUsed.startX = this.x;
								nextUsed.startY = this.y;
								nextUsed.facing = this.facing;
								nextUsed.waiting = true;
								nextUsed.lastTime = System.currentTimeMillis();

								// side holds the spawn index, 0 or 1, for each minion.
								nextUsed.side = minionIndex;
								this.minions.addElement(nextUsed);

								if (++minionIndex > 1) {
									spawning = 0;
								}
							}
						}
						break;
					default:
						break;
					}
					// Kind-3 skills return here, so they never reach the flash used by the other
					// kinds.
					return;
				default: {
					Animation nextFrame;
					// The cast state 8 hands control to updateTask, which applies the effect while
					// the animation plays.
					if ((nextFrame = GameResources.useSlot(this.activeAction.animParts, null, 1, true, 8, this.facing,
							true)) != null) {
						this.setAction(8);
						this.currentFrame = nextFrame;
					} else {
						// With no cast animation the effect is applied at once, with slot 0
						// cleared first for effect 7, as updateTask does.
						if (this.activeAction.attribute == 7) {
							this.slotSprites[0] = null;
							this.stats.buffs[0] = null;
						}

						this.updateEvent();
					}

					// Every skill of another kind shakes the screen and flashes, whether or not it
					// has an animation.
					GameRunner.world.setShake(10);
					GameRunner.world.setFlash(6);
					break;
				}
				}
			}
		}
	}

	/**
	 * 处理快捷键
	 */
	private void handleShortcutKey(int key) {
		// Keys 10 to 13 read slot 0 to 3 of the current shortcut set, and key 99 switches sets.
		if (GameResources.loaded) {
			short slotType = 0;
			short slotValue = 0;
			// The menu is refreshed before any shortcut key is handled, including key 99.
			GameRunner.world.updateMenu();
			switch (key) {
			case 10:
				// stats.upgradeCount picks the set (0 or 1), and each slot is a pair {type,
				// value}.
				slotType = this.stats.slotConfig[this.stats.upgradeCount][0][0];
				slotValue = this.stats.slotConfig[this.stats.upgradeCount][0][1];
				break;
			case 11:
				slotType = this.stats.slotConfig[this.stats.upgradeCount][1][0];
				slotValue = this.stats.slotConfig[this.stats.upgradeCount][1][1];
				break;
			case 12:
				slotType = this.stats.slotConfig[this.stats.upgradeCount][2][0];
				slotValue = this.stats.slotConfig[this.stats.upgradeCount][2][1];
				break;
			case 13:
				slotType = this.stats.slotConfig[this.stats.upgradeCount][3][0];
				slotValue = this.stats.slotConfig[this.stats.upgradeCount][3][1];
				break;
			// The set switches only when no switch effect is playing. activeIndex stays 1 until
			// update sees twoEffects[1] finish and puts it back to 0.
			case 99:
				// 切换快捷键组
				if (GameResources.activeIndex == 0) {
					// The set flips between 0 and 1, so save and load store it as upgradeCount.
					this.stats.upgradeCount = this.stats.upgradeCount == 0 ? 1 : 0;
					GameResources.activeIndex = 1;
					GameResources.twoEffects[GameResources.activeIndex].start(1);
				}
				break;
			default:
				break;
			}

			// While the switch effect plays, shortcuts do nothing, and that includes the same
			// key-99 press that started it.
			if (GameResources.activeIndex != 0) {
				return;
			}

			// Slot type 0 means the slot is empty, 2 means an item and 3 means a skill.
			switch (slotType) {
			case 0:
				switch (key) {
				case 10:
				case 11:
				case 12:
					GameRunner.world.showDialog("此功能尚未开启", 2, 2, null);
					return;
				case 13:
					// The message about the portable shop appears only when flags[4] is above 100.
					if (GameScreen.flags[4] > 100) {
						GameScreen.pendingQueue.addElement("归灵石不足,可在随身商店中补充");
						return;
					}

					GameScreen.pendingQueue.addElement("归灵石不足");
					break;
				default:
					break;
				}
				return;
			case 2:
				// useMode 0 makes useItem show the manual-use message.
				this.useMode = 0;
				this.useItem(slotValue);
				return;
			case 3:
				// castSkill receives the slot value as the skill id.
				this.castSkill(slotValue);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 检查是否需要自动恢复
	 */
	private void checkRecovery() {
		// selectedStone[0] is set to 0 by useItem when the last stone is used.
		if (this.selectedStone[0] > 0) {
			int hpIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
			// The low-stone warning is cleared on every frame while a stone is selected.
			GameScreen.warningScroll = 0;
			GameScreen.warningText = null;

			// 最大血量的 50%
			int hp50 = this.stats.totalValues[hpIndex] * 50 / 100;

			// 如果已经死了
			if (this.stats.lastValues[hpIndex] <= 0) {
				// HP of 0 skips recovery, so a dead player is not healed. The threshold is half of
				// the maximum HP, so with 600 maximum a current value of 299 triggers it and 300
				// does not.
				return;
			}

			// 血量低于 50% 时自动使用恢复道具
			if (this.stats.lastValues[hpIndex] < hp50) {
				// useMode 1 makes useItem show the auto-use message. If the stone is still cooling
				// down, the call fails and is tried again on the next frame.
				this.useMode = 1;
				this.useItem(this.selectedStone[0]);
			}
		} else {
			// With no stone selected, the warning text is kept for the screen to show.
			GameScreen.warningText = "恢复石已用完，为避免意外死亡，建议立即到商城中购买";
		}

	}

	/**
	 * 检查当前目标是否完成
	 */
	private void checkQuest(int key) {
		// touchMode is the goal set by setGoal. 0 means there is no goal, and the fields
		// home/target hold that goal's data.
		switch (this.touchMode) {
		case 1: {
			// 到达指定区域
			int tileX = this.getX();
			// getX/getY give tile coordinates, which are compared with the tile rectangle that
			// setGoal stored.
			int tileY = this.getY();

			// The bounds are inclusive. For example, home (3, 4) and target (6, 8) accept tile (6,
			// 8) but not (7, 8).
			if (tileX >= this.homeX && tileX <= this.targetX && tileY >= this.homeY && tileY <= this.targetY) {
				this.beginAction(0, 0, -1, true);
				this.homeX = 0;
				this.homeY = 0;
				this.targetX = 0;
				this.targetY = 0;
				// Finishing the goal releases the waiting script and clears the goal.
				this.releaseScript();
				this.touchMode = 0;
				return;
			}

			break;
		}
		case 2:
		case 9: {
			// 击败指定数量的指定单位
			int markerCount;

			// For goals 2 and 9, homeX is the unit type and homeY the number required. Monsters
			// count in state 2 and Monster2 count when inactive.
			if ((markerCount = GameScreen.markers.size()) > 0) {
				int defeated = 0;

				for (int count = 0; count < markerCount; ++count) {
					if (GameScreen.markers.elementAt(count) instanceof Monster) {
						Monster npc = (Monster) GameScreen.markers.elementAt(count);
						// For example, homeX 12 and homeY 3 finish once three type-12 Monsters are
						// in state 2.
						if (npc.template.typeId == this.homeX && npc.state == 2) {
							++defeated;
						}
					} else {
						Monster2 pet = (Monster2) GameScreen.markers.elementAt(count);
						// Any marker that is not a Monster is cast to Monster2 here.
						if (pet.template.typeId == this.homeX && !pet.active) {
							++defeated;
						}
					}
				}

				// When fewer than homeY are defeated, the method returns and the goal stays
				// active.
				if (defeated >= this.homeY) {
					this.beginAction(0, 0, -1, true);
					this.homeX = 0;
					this.releaseScript();
					this.touchMode = 0;
				}
				return;
			}
			break;
		}
		case 3:
			// 按下指定的键
			if (this.homeX == key) {
				// With homeY 0 the goal is cleared without releasing the script.
				if (this.homeY != 0) {
					this.releaseScript();
				}

				this.homeX = 0;
				this.homeY = 0;
				this.targetX = 0;
				this.targetY = 0;
				this.touchMode = 0;
				// This resets Settings.targetIndex, which setGoal sets for goal 3.
				Settings.targetIndex = -1;
				return;
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Goals 4 to 8 finish on the next checkQuest call, whatever the key is.
			this.beginAction(0, 0, -1, true);
			this.releaseScript();
			this.touchMode = 0;
			break;
		default:
			break;
		}

	}

	/**
	 * 连击超时后记录最大连击并清零
	 */
	private void resetCombo() {
		// A chain ends 3000 ms after the last hit. For example, a combo of 12 when the best is 9
		// raises maxCombo to 12.
		if (this.lastHitTime > 0L && System.currentTimeMillis() - this.lastHitTime > 3000L) {
			// The chain is capped at 9999 before it is compared with the best.
			if (this.comboCount > 9999) {
				this.comboCount = 9999;
			}

			if (this.comboCount > this.maxCombo) {
				this.maxCombo = this.comboCount;
			}

			this.comboCount = 0;
			this.lastHitTime = 0L;
		}
	}

	/**
	 * 判断偏移后的位置所在格子是否可通行
	 */
	private boolean canMoveTo(int offsetX, int offsetY) {
		// The offset is added to the pixel position and divided into a tile. For example, with
		// 16-pixel tiles, x 100 plus offset 20 gives column 7.
		int column = (this.x + offsetX) / GameScreen.mapView.tileSize;
		int row = (this.y + offsetY) / GameScreen.mapView.tileSize;
		byte cell;
		// A cell value of 0 is passable. Rows or columns past the end of the grid count as
		// blocked.
		if (row < GameScreen.mapView.attributeGrid.length && column < GameScreen.mapView.attributeGrid[row].length
				&& (cell = GameScreen.mapView.attributeGrid[row][column]) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 角色是否处于地图的上边缘（0）或下边缘（1）
	 */
	public final boolean atEdge(int direction) {
		// The row is the tile row of the anchor point.
		int lineIndex = this.y / GameScreen.mapView.tileSize;

		switch (direction) {
		case 0:
			// The top edge means the first six rows, rows 0 to 5.
			if (lineIndex <= 5) {
				return true;
			}
			break;
		case 1:
			// The bottom edge means the last two rows. For example, mapHeight 40 gives rows 38 and
			// above.
			if (lineIndex >= GameScreen.mapView.mapHeight - 2) {
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 每帧更新
	 */
	public final void update() {
		// Buff 持续 3000ms
		if (buffActive && System.currentTimeMillis() - this.buffStartTime >= 3000L) {
			// The buff from item 5 lasts 3000 ms, counted from buffStartTime, which useItem sets.
			this.buffStartTime = 0L;
			buffActive = false;
		}

		// 获取当前按键
		int currentKey = Settings.getMoveKey();

		// inputLocked turns every key into -1 here, so scripted and animation states keep running
		// while nothing reacts to keys.
		if (GameState.inputLocked) {
			// While GameState.inputLocked is set, input is ignored and every state sees "no key".
			currentKey = -1;
		}

		// action holds the current state; setAction writes it.
		switch (this.action) {
		// Idle (0) and walk (1) handle the keys.
		case 0:
		case 1:
			switch (currentKey) {
			case -1:
			case 14:
			case 999:
				// No key, key 14 or key 999 returns to idle.
				this.beginAction(0, 0, -1, true);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				// Keys 0 to 3 turn or walk through setPage.
				this.setPage(currentKey);
				this.checkQuest(currentKey);
				break;
			case 4:
			case 9:
				if (GameResources.loaded) {
					// Without loaded resources an attack key only puts the player back to idle.
					this.handleStateKey(currentKey, this.attackPhase);
					break;
				}
				this.beginAction(0, 0, -1, true);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				// Keys 5 to 8 map to facings 0 to 3 and always start a walk step of 6.
				if (this.facing != currentKey - 5) {
					this.facing = currentKey - 5;
				}

				this.beginAction(1, 6, -1, true);
				this.checkQuest(currentKey);
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 99:
				this.handleShortcutKey(currentKey);
				this.checkQuest(currentKey);
				break;
			case 20:
				if (GameResources.loaded) {
					// Rage needs flags[4] above 90 and a map other than 8. useItem((short) 5) uses
					// the rage item and, with no keys, turns the buff on.
					if (GameScreen.flags[4] > 90 && GameScreen.mapView.mapId != 8) {
						// A failed use, because the item is missing or cooling down, opens display
						// item 6 instead.
						if (this.useItem((short) 5)) {
							GameRunner.world.setShake(50);
							this.handleRageKey(currentKey);
						} else {
							GameRunner.world.subState = 6;
							GameRunner.displayManager.startItem(6);
						}
					} else {
						GameScreen.pendingQueue.addElement("此功能尚未开启");
					}
				}

				this.checkQuest(currentKey);
				break;
			case 21:
				if (GameResources.loaded) {
					// Up to flags[4] 180, flight is refused only when mounted. Above that, it
					// requires flags[8] to equal 1.
					if (GameScreen.flags[4] <= 180) {
						if (this.mounted) {
							GameScreen.pendingQueue.addElement("此功能尚未开启");
							break;
						}
						// State 10 is the take-off and landing animation. mode is set now so that
						// state 10 knows whether it ends in hover or idle.
						this.beginAction(10, 0, 1, true);
						this.mode = 1;
						Settings.resetKey();
						break;
					}
					// Above 180, flags[8] must be 1, otherwise a repair message is queued.
					if (GameScreen.flags[8] != 1) {
						GameScreen.pendingQueue.addElement("腾云已损坏，请到商城修复");
						break;
					}
					this.beginAction(10, 0, 1, true);
					this.mode = 1;
					Settings.resetKey();
					break;
				}
				GameScreen.pendingQueue.addElement("不能飞行");
				break;
			default:
				break;
			}

			break;
		case 2:
			// States 2 to 5 are the combo steps and map to phases 1 to 4, with the held key
			// deciding whether to continue or finish.
			this.handleStateKey(currentKey, 1);
			break;
		case 3:
			this.handleStateKey(currentKey, 2);
			break;
		case 4:
			this.handleStateKey(currentKey, 3);
			break;
		case 5:
			this.handleStateKey(currentKey, 4);
			break;
		case 6:
		case 7:
			switch (currentKey) {
			case -1:
			case 14:
			case 999:
				// With no key in flight, the hover state 6 is set again.
				this.beginAction(6, 0, -1, true);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				this.setPage(currentKey);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				if (this.facing != currentKey - 5) {
					this.facing = currentKey - 5;
				}

				this.moveStep(true, 2, true, 6);
				this.setState(-1, true);
				break;
			case 21: {
				// 降落前检查碰撞框四个角是否都可通行
				short boxX = this.currentFrame.getOffsetX(0);
				// Landing is allowed only if all four corners of body box 0 lie on passable tiles.
				// Otherwise a message is queued and the player stays airborne.
				short boxY = this.currentFrame.getOffsetY(0);
				short boxWidth = this.currentFrame.getWidthAt(0);
				short boxHeight = this.currentFrame.getHeightAt(0);
				// mode is set to 0 here, and state 10 then ends in idle.
				if (this.canMoveTo(boxX, boxY) && this.canMoveTo(boxX, boxY + boxHeight)
						&& this.canMoveTo(boxX + boxWidth, boxY) && this.canMoveTo(boxX + boxWidth, boxY + boxHeight)) {
					this.beginAction(10, 0, 1, true);
					this.mode = 0;
					break;
				}
				GameScreen.pendingQueue.insertElementAt("不能降落", 0);
				break;
			}
			default:
				break;
			}
			break;
		case 8:
			this.updateTask();
			break;
		case 10:
			// State 10 ends in hover when flying and in idle otherwise. Until then its frame keeps
			// playing.
			if (this.currentFrame != null && this.currentFrame.isFinished()) {
				if (this.mode == 1) {
					this.beginAction(6, 0, -1, true);
				} else {
					this.beginAction(0, 0, -1, true);
				}
			} else {
				this.beginAction(this.action, 0, 1, false);
			}
			break;
		case 16:
			// State 16 ends in idle and checks goals with the current key.
			if (this.currentFrame != null && this.currentFrame.isFinished()) {
				this.beginAction(0, 0, -1, true);
				this.checkQuest(currentKey);
			} else {
				this.beginAction(this.action, 0, 1, false);
			}
			break;
		case 19:
			// Rage runs without reading keys until its animation finishes.
			this.handleRageKey(-1);
			break;
		case 21:
			// States 21 and 22 both go to the charge handler, which reads craftState to tell
			// charging from releasing.
			this.handleSelectKey(currentKey);
			break;
		case 22:
			this.handleSelectKey(currentKey);
			break;
		case 23:
			// The dash in state 23 follows a timer and ignores keys.
			this.updateCraft();
			break;
		case 38:
			// State 38 answers only key 11, the second shortcut slot.
			switch (currentKey) {
			case 11:
				this.handleShortcutKey(currentKey);
				break;
			default:
				break;
			}
			break;
		case 90:
			// State 90 is the scripted walk from walkTo. Each mode uses its own walking animation
			// and moveStep, until advanceToTarget reports arrival.
			if (this.mode == 1) {
				this.setStateWithMode(-1, true, 7, this.facing);
				this.moveStep(false, 2, true, 6);
			} else if (this.mode == 2) {
				this.setStateWithMode(-1, true, 40, 0);
				this.moveStep(false, 2, true, 6);
			} else {
				this.setStateWithMode(-1, true, 1, this.facing);
				this.moveStep(false, 1, false, 3);
			}

			// On arrival the player rests in the idle state of the current mode.
			if (this.advanceToTarget()) {
				if (this.mode == 1) {
					this.beginAction(6, 0, -1, true);
				} else if (this.mode == 2) {
					this.beginAction(40, 0, -1, true);
				} else {
					this.beginAction(0, 0, -1, true);
				}
			}
			break;
		case 91: {
			// 面向相反方向移动
			int currentFacing = 0;
			// State 91 moves the same way but shows the reverse facing, 0 with 1 and 2 with 3.
			switch (this.facing) {
			case 0:
				currentFacing = 1;
				break;
			case 1:
				currentFacing = 0;
				break;
			case 2:
				currentFacing = 3;
				break;
			case 3:
				currentFacing = 2;
				break;
			default:
				break;
			}

			// setStateWithMode draws with the reversed facing but leaves this.facing unchanged.
			if (this.mode == 1) {
				this.setStateWithMode(-1, true, 7, currentFacing);
				this.moveStep(false, 2, true, 6);
			} else if (this.mode == 2) {
				this.setStateWithMode(-1, true, 40, currentFacing);
				this.moveStep(false, 2, true, 6);
			} else {
				this.setStateWithMode(-1, true, 1, currentFacing);
				this.moveStep(false, 1, false, 3);
			}

			if (this.advanceToTarget()) {
				if (this.mode == 1) {
					this.beginAction(6, 0, -1, true);
				} else if (this.mode == 2) {
					this.beginAction(40, 0, -1, true);
				} else {
					this.beginAction(0, 0, -1, true);
				}
			}
			break;
		}
		default:
			if (this.currentFrame != null && this.currentFrame.isFinished()) {
				// A finished animation moves to the follow-up state that doAction stored in
				// followAction. A value outside 0 to 1000 marks the player removed.
				if (this.followAction >= 0 && this.followAction <= 1000) {
					this.beginAction(this.followAction, 0, -1, true);
				} else {
					this.removed = true;
					this.beginAction(0, 0, -1, true);
				}
			} else {
				// Until the animation finishes, the frame is reapplied with the level that
				// doAction stored.
				this.beginAction(this.action, 0, this.level, false);
			}
			break;
		}

		// Each animation that plays on its own is advanced once per frame, after the state
		// handler.
		if (buffActive) {
			GameResources.specialEffect.restart();
		}

		// overlayFrame and effectSprite advance with start(-1), while the one-shot overlay uses
		// restart.
		if (this.overlayFrame != null) {
			this.overlayFrame.start(-1);
		}

		// The overlay plays once and is then released.
		if (this.overlay != null) {
			if (this.overlay.isFinished()) {
				this.overlay = null;
			} else {
				this.overlay.restart();
			}
		}

		if (this.effectSprite != null) {
			this.effectSprite.start(-1);
		}

		// Ongoing effects run after input: skill effect, status, floating sprites, scripts,
		// auto-recovery and the combo timeout, in that order.
		this.updateEvent();
		this.updateBuff();
		this.updateFloatingSprites();
		this.updateScripts();
		this.checkRecovery();
		this.resetCombo();
		// The set-switch effect is skipped during charging (state 21). Once it finishes,
		// activeIndex goes back to 0 and shortcuts work again.
		if (GameResources.twoEffects != null && GameResources.twoEffects[GameResources.activeIndex] != null
				&& this.action != 21) {
			if (GameResources.twoEffects[GameResources.activeIndex].isFinished()) {
				GameResources.activeIndex = 0;
			} else {
				GameResources.twoEffects[GameResources.activeIndex].restart();
			}
		}

		// The camera follows only when cameraFollows is set.
		if (this.cameraFollows) {
			GameScreen.mapView.followTarget(this.x, this.y, this.facing);
		}

	}

	/**
	 * Reapplies the frame for the current action and facing. reset and loops go straight through
	 * to applyFrameAt.
	 */
	public final void setState(int loops, boolean reset) {
		this.setStateWithMode(loops, reset, this.action, this.facing);
	}

	/**
	 * Frames are built from stats.dependents, so refreshEquipment reloading those parts changes
	 * the player's look.
	 */
	public final void setStateWithMode(int loops, boolean reset, int action, int direction) {
		this.applyFrameAt(this.stats.dependents, loops, reset, action, direction, false);
	}

	/**
	 * Entering idle or walk sets firstTurn back to true, so the next attack key starts a new
	 * chain. The frame itself is chosen later by setState.
	 */
	public final void setAction(int action) {
		switch (action) {
		case 0:
		case 1:
			this.firstTurn = true;
			break;
		default:
			break;
		}

		// Only the state number is written here. beginAction pairs this call with setState.
		this.action = action;
	}

	/**
	 * 执行具体的动作
	 */
	public final void doAction(int mode, int facing, int level, int followAction) {
		// Facing is set before the action begins, so the first frame already faces the right way.
		this.facing = facing;
		// A level of 0 or below is stored as -1. update passes it as the direction argument to
		// beginAction while the animation plays.
		this.level = level > 0 ? level : -1;
		this.beginAction(mode, 0, this.level, true);
		// update reads followAction when the animation finishes. A value outside 0 to 1000 marks
		// the player removed.
		this.followAction = followAction;
	}

	/**
	 * 重建类型为 2 且道具种类为 3 的物品列表
	 */
	public final void rebuildItemLists() {
		// skillItems holds the same short[] objects as items, so count changes made through items
		// show up here, and removeItem prunes them.
		if (this.skillItems == null) {
			this.skillItems = new Vector();
		} else {
			this.skillItems.removeAllElements();
		}

		for (int count = 0; count < this.items.size(); ++count) {
			short[] entry;
			LevelInfo goods;
			// findGoods is looked up only for type-2 entries, because of the short-circuit.
			if ((entry = (short[]) this.items.elementAt(count))[0] == 2
					&& (goods = GameResources.findGoods(entry[1])).category == 3) {
				this.skillItems.addElement(entry);
			}
		}

	}

	/**
	 * 重建装备列表
	 */
	public final void rebuildEquipItems() {
		if (this.equipItems == null) {
			this.equipItems = new Vector();
		} else {
			this.equipItems.removeAllElements();
		}

		for (int count = 0; count < this.items.size(); ++count) {
			short[] entry;
			// Each type-1 entry is kept as a reference to the same array.
			if ((entry = (short[]) this.items.elementAt(count))[0] == 1) {
				this.equipItems.addElement(entry);
			}
		}

		// equipSlots is rebuilt on every change as well, so it stays in step with equipItems.
		this.rebuildEquipSlots();
	}

	/**
	 * 重建包含当前穿戴装备的装备列表
	 */
	private void rebuildEquipSlots() {
		if (this.equipSlots == null) {
			this.equipSlots = new Vector();
		} else {
			this.equipSlots.removeAllElements();
		}

		// Carried equipment is gathered the same way as in rebuildEquipItems.
		for (int count = 0; count < this.items.size(); ++count) {
			short[] item;
			if ((item = (short[]) this.items.elementAt(count))[0] == 1) {
				this.equipSlots.addElement(item);
			}
		}

		// The worn piece is added as a new {1, id, 1} entry that is not part of items, so it shows
		// in this list without taking an inventory slot.
		if (equipment != null) {
			short[] worn = new short[3];
			worn[0] = 1;
			worn[1] = equipment.itemId;
			worn[2] = 1;

			this.equipSlots.addElement(worn);
		}

	}

	/**
	 * 保存游戏数据
	 * 
	 * @param scene 存档编号
	 */
	public final void save(int scene) {
		// The write order here must match load field for field, because the record has no tags.
		try {
			ByteArrayOutputStream outArr = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outArr);

			// 保存基本属性
			out.writeInt(this.money);
			out.writeInt(this.x);
			out.writeInt(this.y);
			out.writeInt(this.facing);
			out.writeShort(this.selectedStone[0]);
			out.writeInt(this.maxCombo);
			out.writeInt(this.bonusPoints);
			out.writeInt(this.rank);

			out.writeInt(this.mode);
			out.writeInt(this.level2);

			// 保存标志
			out.writeBoolean(this.hasRageStone);
			// mounted is stored as a byte, 1 or 0, while hasRageStone is stored as a boolean.
			if (this.mounted) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
			}

			// 保存物品
			int itemLen = this.items.size();
			// The item count comes first, followed by each entry's shorts. Every entry is created
			// with three shorts, which is what load reads back.
			out.writeInt(itemLen);
			for (int i = 0; i < itemLen; ++i) {
				short[] item = (short[]) this.items.elementAt(i);
				for (int k = 0; k < item.length; ++k) {
					out.writeShort(item[k]);
				}
			}

			// 保存类型为 2 的任务
			out.writeInt(GameResources.countTasksInState((byte) 2));
			// The count comes from countTasksInState, so it matches the ids written by this loop.
			// Tasks in state 2 come before those in state 1.
			for (int i = 0; i < GameResources.tasks.length; ++i) {
				if (GameResources.tasks[i].state == 2) {
					out.writeShort(GameResources.tasks[i].id);
				}
			}

			// 保存类型为 1 的任务
			out.writeInt(GameResources.countTasksInState((byte) 1));
			for (int i = 0; i < GameResources.tasks.length; ++i) {
				if (GameResources.tasks[i].state == 1) {
					out.writeShort(GameResources.tasks[i].id);
				}
			}

			// 保存留言数组
			int messageCount = GameScreen.messages.size();
			// The message count is written as one byte, and load reads it back as a signed byte.
			// Each message is written as eight shorts.
			out.writeByte(messageCount);
			for (int i = 0; i < messageCount; i++) {
				int[] message = (int[]) GameScreen.messages.elementAt(i);
				out.writeShort(message[0]);
				out.writeShort(message[1]);
				out.writeShort(message[2]);
				out.writeShort(message[3]);
				out.writeShort(message[4]);
				out.writeShort(message[5]);
				out.writeShort(message[6]);
				out.writeShort(message[7]);
			}

			// 保存任务奖励数组
			int rewardCount = GameResources.taskRewardQueue.size();
			out.writeInt(rewardCount);
			for (int i = 0; i < rewardCount; i++) {
				// Reward ids are stored as shorts.
				out.writeShort(((Integer) GameResources.taskRewardQueue.elementAt(i)).shortValue());
			}

			// 保存任务事件数组，每项为 "地图ID,编号"
			int eventCount = GameResources.taskEventQueue.size();
			out.writeInt(eventCount);
			for (int i = 0; i < eventCount; i++) {
				// Each event string "map,instance" is split and stored as two shorts. load puts
				// the string back together.
				String[] parts = GameUtils.splitByDelimiter((String) GameResources.taskEventQueue.elementAt(i), ",");

				int mapId = Integer.parseInt(parts[0]);
				int instanceId = Integer.parseInt(parts[1]);
				out.writeShort(mapId);
				out.writeShort(instanceId);
			}

			// 保存等级与快捷键
			out.writeByte(this.stats.level);
			// The level is written as a byte just before it, and the experience and the shortcut
			// set follow.
			out.writeInt(this.stats.experience);
			out.writeInt(this.stats.upgradeCount);
			// Two sets of four slots, each written as {type, value}.
			for (int set = 0; set < 2; set++) {
				for (int slot = 0; slot < 4; slot++) {
					out.writeShort(this.stats.slotConfig[set][slot][0]);
					out.writeShort(this.stats.slotConfig[set][slot][1]);
				}
			}

			// 保存状态效果
			for (int i = 0; i < 2; i++) {
				if (this.stats.buffs[i] != null) {
					int remaining;
					// A buff with no whole second left is saved as absent. Otherwise the seconds
					// left are saved, and load uses that number as the buff's duration with a
					// fresh start time.
					if ((remaining = this.stats.extraValues[i] - (int) (System.currentTimeMillis() - this.stats.timestamps[i]) / 1000) > 0) {
						out.writeByte(1);
						out.writeShort(this.stats.buffs[i].id);
						out.writeInt(remaining);
					} else {
						out.writeByte(0);
					}
				} else {
					out.writeByte(0);
				}
			}

			// 保存角色属性数据
			int statCount = this.stats.lastValues.length;
			for (int i = 0; i < statCount; i++) {
				// All growth rates are written first, then all current values, with the count
				// taken from lastValues.
				out.writeInt(this.stats.growthRates[i]);
			}
			for (int i = 0; i < statCount; i++) {
				out.writeInt(this.stats.lastValues[i]);
			}

			// 保存装备
			if (equipment != null) {
				// A worn item id of 0 means nothing is worn.
				out.writeShort(equipment.itemId);
			} else {
				out.writeShort(0);
			}

			// Each stats.items entry is saved as 1 if its level is above 0 and as 0 otherwise, so
			// higher levels come back as 1.
			for (int i = 0; i < this.stats.items.length; i++) {
				if (this.stats.items[i].level > 0) {
					out.writeShort(1);
				} else {
					out.writeShort(0);
				}
			}

			// DataOutputStream writes straight into the byte array stream, so the bytes are
			// complete before the streams are closed.
			GameUtils.saveRecord(outArr.toByteArray(), "hero", scene);

			// 关闭流
			out.close();
			outArr.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 读取游戏数据
	 * 
	 * @param scene 存档编号
	 */
	private final void load(int scene) {
		// items is cleared before the read, so a failed load leaves an empty inventory.
		try {
			// 清空仓库
			this.items.removeAllElements();

			byte[] data;

			// A missing record throws, which jumps to the catch and leaves every field set so far
			// unchanged.
			if ((data = GameUtils.loadRecord("hero", scene)) == null) {
				throw new Exception();
			}

			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteStream);

			// 加载基本属性
			this.money = in.readInt();
			// The read order must match save exactly.
			this.x = in.readInt();
			this.y = in.readInt();
			this.facing = in.readInt();
			this.selectedStone[0] = in.readShort();
			this.maxCombo = in.readInt();
			this.bonusPoints = in.readInt();
			this.rank = in.readInt();
			this.mode = in.readInt();
			this.level2 = in.readInt();
			this.hasRageStone = in.readBoolean();
			// mounted is true only for a stored byte of 1.
			this.mounted = false;
			if (in.readByte() == 1) {
				this.mounted = true;
			}

			// 加载物品
			this.items.removeAllElements();
			// Each entry is read as three shorts {type, id, count}.
			int itemCount = in.readInt();

			for (int i = 0; i < itemCount; i++) {
				// 种类、ID、数量
				short[] item = new short[3];
				for (int k = 0; k < item.length; k++) {
					// The derived lists are not rebuilt here.
					item[k] = in.readShort();
				}

				this.items.addElement(item);
			}

			// 加载任务
			int taskCount = in.readInt();
			for (int i = 0; i < taskCount; i++) {
				// Only tasks listed in the record are changed, and every other task keeps its
				// current state.
				MessageLog task = GameResources.findTask(in.readShort());
				task.state = 2;
			}

			taskCount = in.readInt();
			for (int i = 0; i < taskCount; i++) {
				MessageLog task = GameResources.findTask(in.readShort());
				task.state = 1;
			}

			// 读取留言
			byte messageCount = in.readByte();
			// The message list is cleared before the stored entries are added back.
			GameScreen.messages.removeAllElements();
			for (int i = 0; i < messageCount; i++) {
				int[] message = new int[8];
				message[0] = in.readShort();
				message[1] = in.readShort();
				message[2] = in.readShort();
				message[3] = in.readShort();
				message[4] = in.readShort();
				message[5] = in.readShort();
				message[6] = in.readShort();
				message[7] = in.readShort();
				GameScreen.messages.addElement(message);
			}

			// 加载任务奖励
			int rewardCount = in.readInt();
			GameResources.taskRewardQueue.removeAllElements();
			for (int i = 0; i < rewardCount; i++) {
				short rewardId = in.readShort();
				// Reward ids are stored as Integer objects, which is the form save and
				// removeRecordedUnits read.
				GameResources.taskRewardQueue.addElement(new Integer(rewardId));
			}

			// 加载任务事件
			int eventCount = in.readInt();
			GameResources.taskEventQueue.removeAllElements();
			for (int i = 0; i < eventCount; i++) {
				short mapId = in.readShort();
				short instanceId = in.readShort();
				// Each pair is rebuilt as a "map,instance" string.
				GameResources.taskEventQueue
						.addElement(new StringBuffer().append(mapId).append(",").append(instanceId).toString());
			}

			// 加载等级与快捷键
			this.stats.level = in.readByte();
			// The level, experience and shortcut set are restored before the shortcut slots.
			this.stats.experience = in.readInt();
			this.stats.upgradeCount = in.readInt();
			for (int set = 0; set < 2; set++) {
				for (int slot = 0; slot < 4; slot++) {
					this.stats.slotConfig[set][slot][0] = in.readShort();
					this.stats.slotConfig[set][slot][1] = in.readShort();
				}
			}

			// 加载状态
			for (int i = 0; i < 2; i++) {
				byte present;
				// A flag byte of 1 means a status follows. Otherwise the slot keeps whatever it
				// held before.
				if ((present = in.readByte()) == 1) {
					// The stored seconds left become the duration, and the timer restarts from now.
					this.stats.buffs[i] = GameResources.findState(in.readShort());
					this.stats.extraValues[i] = in.readInt();
					this.stats.timestamps[i] = System.currentTimeMillis();
				}
			}

			// 加载角色属性
			int statCount = this.stats.lastValues.length;
			for (int i = 0; i < statCount; i++) {
				this.stats.growthRates[i] = in.readInt();
			}
			// reloadLevel(false) runs after the growth rates and before the current values, so the
			// saved current values are the last ones written.
			this.stats.reloadLevel(false);
			for (int i = 0; i < statCount; i++) {
				this.stats.lastValues[i] = in.readInt();
			}

			// 加载装备
			short equipId;
			// An id of 0 or below means nothing is worn.
			if ((equipId = in.readShort()) > 0) {
				equipment = GameResources.findEquip(equipId);
			} else {
				equipment = null;
			}

			// Images are reloaded for the stored id even when it is 0.
			this.refreshEquipment(equipId);
			for (int i = 0; i < this.stats.items.length; i++) {
				// A saved 1 or 0 becomes the level.
				this.stats.items[i].level = in.readShort();
			}

			// 关闭输入流
			in.close();
			byteStream.close();
			// Units already recorded in the task queues are removed from the current map.
			removeRecordedUnits();

			this.target = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * 刷新装备相关的图像
	 */
	public final void refreshEquipment(int equipmentId) {
		// Images for the given equipment id are loaded first. The frames of the player, skill and
		// portal animations are then rebuilt so they use those images.
		GameResources.loadAnimationImages(4, 101, equipmentId);
		// Every dependent animation of the player is reloaded, which changes how the body looks.
		if (this.stats.dependents != null) {
			for (int i = 0; i < this.stats.dependents.length; ++i) {
				if (this.stats.dependents[i].animation != null) {
					this.stats.dependents[i].animation.loadFrames();
				}
			}
		}

		// The animParts of each skill are reloaded as well.
		if (this.stats.items != null && this.stats.items.length > 0) {
			for (int i = 0; i < this.stats.items.length; ++i) {
				if (this.stats.items[i].animParts != null) {
					for (int k = 0; k < this.stats.items[i].animParts.length; ++k) {
						this.stats.items[i].animParts[k].animation.loadFrames();
					}
				}
			}
		}

		// The parts of each portal are reloaded too.
		if (GameScreen.portals != null && GameScreen.portals.size() > 0) {
			for (int i = 0; i < GameScreen.portals.size(); ++i) {
				MapActor portal;
				if ((portal = (MapActor) GameScreen.portals.elementAt(i)).parts != null) {
					for (int k = 0; k < portal.parts.length; ++k) {
						portal.parts[k].animation.loadFrames();
					}
				}

				// This puts the same portal back into the same slot, leaving the list as it was.
				GameScreen.portals.setElementAt(portal, i);
			}
		}

	}

	/**
	 * 移除已记录在任务队列中的单位
	 */
	public static void removeRecordedUnits() {
		// Static, so it can run without a player instance, once the maps and queues are loaded.
		int found = 0;
		int rewardCount = GameResources.taskRewardQueue.size();

		// 遍历所有的任务奖励，只处理第一个匹配的单位
		for (int i = 0; i < rewardCount; ++i) {
			short petId = ((Integer) GameResources.taskRewardQueue.elementAt(i)).shortValue();

			int markerCount = GameScreen.markers.size();
			for (int k = 0; k < markerCount; ++k) {
				Effect entity;

				// Each reward id is searched for in the marker list by template typeId. A match is
				// set idle and released.
				if ((entity = (Effect) GameScreen.markers.elementAt(k)) instanceof Monster2
						&& ((Monster2) entity).template.typeId == petId) {
					entity.onIdle();
					entity.release();
					found = 1;
					break;
				}
			}

			// Stops after the first Monster2 is removed, across all reward ids, so at most one Monster2 is
			// removed per call.
			if (found != 0) {
				break;
			}
		}

		// 遍历所有的区域事件
		int eventCount = GameResources.taskEventQueue.size();
		for (int i = 0; i < eventCount; ++i) {
			String[] parts;

			// 如果是当前地图
			if (Integer.parseInt((parts = GameUtils.splitByDelimiter(
					(String) GameResources.taskEventQueue.elementAt(i), ","))[0]) == GameScreen.mapView.mapId) {
				// The event removes the first MapActor in baseSprites with that instanceId. All
				// events are processed, unlike the rewards above.
				int instanceId = Integer.parseInt(parts[1]);

				int buttonCount = GameScreen.baseSprites.size();
				for (int k = 0; k < buttonCount; ++k) {
					Effect entity;

					// Only events whose map id matches the current map are applied.
					if ((entity = (Effect) GameScreen.baseSprites.elementAt(k)) instanceof MapActor
							&& ((MapActor) entity).instanceId == instanceId) {
						entity.onIdle();
						entity.release();
						break;
					}
				}
			}
		}

	}

	public final void onIdle() {}

	public final void release() {
		// 释放各种类型的资源
		this.stats.releaseResources();
		// stats is null afterwards, so any method that reads stats must not run after release.
		this.stats = null;

		if (this.floatingTexts != null) {
			this.floatingTexts.removeAllElements();
			this.floatingTexts = null;
		}
	}

	/**
	 * 计算容量超出部分
	 */
	public final int calcCapacityOverflow(int type, int itemId, int quantity) {
		// Type 1 needs one slot per piece, type 2 stacks up to 99 per slot, and other types return
		// quantity unchanged.
		switch (type) {
		case 1:
			// For example, 28 slots used, maxItems 30 and 5 pieces gives 3 over the limit. When it
			// fits, the result is the number of pieces.
			if (this.items.size() + quantity > AnimTable.maxItems) {
				return this.items.size() + quantity - AnimTable.maxItems;
			}

			break;
		case 2: {
			int totalQuantity = quantity;
			int stackCount = 0;

			for (int i = 0; i < this.items.size(); ++i) {
				short[] entry;
				// The count includes every existing stack of the id, including full ones.
				if ((entry = (short[]) this.items.elementAt(i))[0] == type && entry[1] == itemId) {
					totalQuantity += entry[2];
					++stackCount;
				}
			}

			// 每格最多堆叠 99 个
			int neededStacks = totalQuantity % 99 > 0 ? totalQuantity / 99 + 1 : totalQuantity / 99;

			// For example, stacks of 99 and 50 plus 60 more makes 209, which needs 3 stacks. With
			// 2 existing stacks that is 1 new slot, which is 1 over the limit when 30 of 30 slots
			// are in use.
			if (this.items.size() + neededStacks - stackCount > AnimTable.maxItems) {
				return this.items.size() + neededStacks - stackCount - AnimTable.maxItems;
			}

			// When it fits, the result is the number of new slots needed, not the number of items.
			quantity = neededStacks - stackCount;
			break;
		}
		default:
			break;
		}

		return quantity;
	}

	/**
	 * 增加道具
	 */
	public final boolean addItem(int item, int itemId, int quantity) {
		// A quantity of 0 or less returns false and adds nothing.
		if (quantity <= 0) {
			return false;
		} else {
			// Types 0 and 1 both add equipment, and type 2 adds stackable items. Any other type
			// adds nothing but still returns true.
			switch (item) {
			case 0:
			case 1:
				this.addItemSilent(itemId, quantity);
				break;
			case 2:
				this.addItemInternal(itemId, quantity);
				break;
			default:
				break;
			}

			return true;
		}
	}

	/**
	 * 增加道具
	 */
	public final boolean addItemChecked(int item, int itemId, int quantity) {
		// Type 1 adds one entry whose count is the whole quantity, unlike addItemSilent, which
		// makes one entry per piece.
		switch (item) {
		case 1: {
			short[] entry = new short[3];
			entry[0] = 1;
			entry[1] = (short) itemId;
			entry[2] = (short) quantity;

			// The derived equipment lists are rebuilt right after.
			this.items.addElement(entry);
			this.rebuildEquipItems();
			break;
		}
		case 2:
			this.addItemInternal(itemId, quantity);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * 增加装备，每件占一格
	 */
	public final void addItemSilent(int itemId, int quantity) {
		for (int i = 0; i < quantity; ++i) {
			// Each piece becomes its own entry with count 1, using the id that findEquip returns.
			ItemData equip = GameResources.findEquip((short) itemId);
			short[] entry = { 1, equip.itemId, 1 };

			this.items.addElement(entry);
		}

		this.rebuildEquipItems();
	}

	/**
	 * 增加可堆叠道具，每格最多 99 个
	 */
	public final void addItemInternal(int itemId, int quantity) {
		int index = 0;
		// The first stack of this id with fewer than 99 items is filled.
		while (index < this.items.size()) {
			short[] entry;
			// Stacks that are full, or of another type or id, are skipped.
			if ((entry = (short[]) this.items.elementAt(index))[0] != 2 || entry[1] != itemId || entry[2] >= 99) {
				++index;
				continue;
			}

			entry[2] += quantity;
			if (entry[2] > 99) {
				// The overflow is added by recursion before this stack is set to 99. While the
				// recursion runs, this stack still reads above 99 and is skipped, so a new stack
				// is made. For example, 90 plus 25 gives stacks of 99 and 16.
				this.addItemInternal(itemId, entry[2] - 99);
				entry[2] = 99;
			}

			this.items.setElementAt(entry, index);
			quantity = 0;
			break;
		}

		if (quantity > 0) {
			// More than 99 with no open stack is split by recursion. For example, 250 gives stacks
			// of 52, 99 and 99.
			if (quantity > 99) {
				this.addItemInternal(itemId, quantity - 99);
				quantity = 99;
			}

			short[] entry = { 2, (short) itemId, (short) quantity };

			this.items.addElement(entry);
		}

		// Item 5 marks the rage stone as held, item 14 becomes the auto-recovery stone and item 15
		// updates the shortcut slots.
		switch (itemId) {
		case 5:
			this.hasRageStone = true;
			break;
		case 14:
			// 增加归灵石
			this.selectedStone[0] = 14;
			break;
		case 15:
			// This runs on every add of item 15, not only the first.
			this.stats.setSlotConfig(15);
			break;
		default:
			break;
		}

		this.rebuildItemLists();
	}

	/**
	 * 消耗或者移除道具
	 */
	public final void removeItem(int itemType, int itemId, int quantity) {
		// The quantity is taken from the stacks of the type and id in list order. For example,
		// stacks of 99 and 30 minus 110 empties the first and leaves 19 in the second.
		for (int itemIndex = 0; itemIndex < this.items.size(); ++itemIndex) {
			short[] entry;
			if ((entry = (short[]) this.items.elementAt(itemIndex))[0] == itemType && entry[1] == itemId) {
				// A stack that covers the rest is reduced and the loop ends. A stack that is
				// exactly used up is set to 0.
				if (quantity <= entry[2]) {
					if (quantity < entry[2]) {
						entry[2] -= quantity;

						this.items.setElementAt(entry, itemIndex);
						break;
					}

					entry[2] = 0;

					this.items.setElementAt(entry, itemIndex);
					break;
				}

				// A smaller stack is emptied and the remainder moves on to the next matching
				// stack.
				quantity -= entry[2];
				entry[2] = 0;
				this.items.setElementAt(entry, itemIndex);
			}
		}

		// 移除数量为 0 的格子
		int itemIndex = 0;

		// Every entry with a count of 0 or less is removed. An index is advanced only when its
		// entry is kept.
		do {
			short[] entry;
			if ((entry = (short[]) this.items.elementAt(itemIndex))[2] <= 0) {
				this.items.removeElementAt(itemIndex);
			} else {
				++itemIndex;
			}
		} while (itemIndex < this.items.size());

		int skillIndex = 0;
		int pending = 0;
		if (this.skillItems != null && this.skillItems.size() > 0) {
			pending = 1;
		}

		// skillItems shares the emptied arrays, so they are pruned here as well, with the same
		// step rule.
		while (pending != 0) {
			short[] entry;
			if ((entry = (short[]) this.skillItems.elementAt(skillIndex))[2] <= 0) {
				this.skillItems.removeElementAt(skillIndex);
			} else {
				++skillIndex;
			}

			if (skillIndex >= this.skillItems.size()) {
				return;
			}
		}

	}

	/**
	 * 消耗道具
	 */
	public final void consumeItem(int type, int id, int amount) {
		// Type 1 reduces the first equipment entry whose equipment id matches, and removes it at
		// 0. Type 2 uses removeItem.
		switch (type) {
		case 1:
			for (int i = 0; i < this.items.size(); ++i) {
				short[] entry;
				ItemData equip;
				// The match compares the id stored in the equipment definition found for the
				// entry.
				if ((entry = (short[]) this.items.elementAt(i))[0] == type
						&& (equip = GameResources.findEquip(entry[1])).itemId == id) {
					entry[2] -= amount;
					if (entry[2] < 0) {
						entry[2] = 0;
					}

					if (entry[2] == 0) {
						this.items.removeElementAt(i);
						return;
					}

					this.items.setElementAt(entry, i);
					return;
				}
			}

			return;
		case 2:
			this.removeItem(type, id, amount);
			break;
		default:
			break;
		}

	}

	/**
	 * 判定一个道具是否存在且数量足够
	 */
	private boolean hasItem(int type, int itemId, int amount) {
		// An item counts as held only if a single entry holds enough, because counts across stacks
		// are not added up here.
		for (int i = 0; i < this.items.size(); ++i) {
			short[] entry;
			if ((entry = (short[]) this.items.elementAt(i))[0] == type && entry[1] == itemId && entry[2] >= amount) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 计算某一个道具有多少
	 */
	public final int countItem(int type, int itemId) {
		// Unlike hasItem, all matching stacks are added up.
		int total = 0;

		for (int i = 0; i < this.items.size(); ++i) {
			short[] entry;
			if ((entry = (short[]) this.items.elementAt(i))[0] == type && entry[1] == itemId) {
				total += entry[2];
			}
		}

		return total;
	}

	/**
	 * 更新道具带来的状态效果
	 */
	private void updateSummon() {
		// While event is set and slot 0 is empty, the event's first element becomes a status with
		// the duration from states[0].
		if (this.event != null) {
			if (this.slotSprites[0] != null && this.stats.buffs[0] != null) {
				// Until the duration in seconds runs out, the status animation only advances.
				if ((int) ((System.currentTimeMillis() - this.stats.timestamps[0]) / 1000L) < this.stats.extraValues[0]) {
					this.slotSprites[0].restart();
					return;
				}

				// On expiry the status, its slot, buffActive and event are all cleared.
				this.stats.buffs[0] = null;
				this.stats.extraValues[0] = 0;
				this.stats.timestamps[0] = 0L;
				this.slotSprites[0] = null;
				this.slotIds[0] = -1;
				buffActive = false;
				this.hasItem(2, this.event.recordId, 1);
				this.event = null;
			} else if (this.event.elements != null && this.event.elements.length > 0) {
				this.stats.buffs[0] = this.event.elements[0];
				this.stats.extraValues[0] = this.event.states[0];
				this.stats.timestamps[0] = System.currentTimeMillis();
				this.slotSprites[0] = GameResources.useSlot(this.stats.buffs[0].slots, this.slotSprites[0], -1, true,
						15, -1, true);
			}
		}

	}

	/**
	 * 使用道具
	 * 
	 * @param itemId 道具ID
	 * @return 是否使用成功
	 */
	public final boolean useItem(short itemId) {
		// used becomes true when any stack of the id exists. The cooldown check below can set it
		// back to false.
		boolean used = false;
		int total = 0;

		// 统计背包中该道具的数量
		for (int index = 0; index < this.items.size(); ++index) {
			short[] entry;
			// Only type-2 entries count.
			if ((entry = (short[]) this.items.elementAt(index))[0] == 2 && entry[1] == itemId) {
				total += entry[2];
				used = true;
			}
		}

		// A missing item or a total of 0 returns false without any message.
		if (total > 0) {
			LevelInfo goods;
			// keyCount is the number of attributes the item affects.
			int keyCount = (goods = GameResources.findGoods(itemId)).keys.length;
			byte lastKey = 0;
			int amount = 0;

			// 冷却结束才能使用
			if (goods.cooldownLeft <= 0) {
				// Item 5 with no keys only turns on the global buff, which update ends after 3000
				// ms.
				if (itemId == 5 && keyCount == 0) {
					GameScreen.pendingQueue.addElement("使用" + goods.name + "成功！");

					// buff激活
					buffActive = true;

					// The start time is written through GameScreen.playerState rather than this
					// instance.
					GameScreen.playerState.buffStartTime = System.currentTimeMillis();
				} else if (keyCount > 0) {
					// lastKey ends as the item's last attribute code, which decides the floating
					// number below.
					for (int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
						lastKey = goods.keys[keyIndex];

						int statIndex = GameResources.indexOfByte(GameResources.primarySlots, goods.keys[keyIndex]);

						// 提升属性上限
						if (goods.category == 3) {
							// grown is the number of times this attribute has been raised, and
							// percentage mode uses it.
							int grown = this.stats.growthRates[statIndex];

							// A cap already at 9999 refuses the item, returns false and consumes
							// nothing.
							if (this.stats.totalValues[statIndex] >= 9999) {
								GameRunner.world.showDialog("此属性已达上限", 2, 2, null);
								return false;
							}

							// values[k] picks the mode: 0 for a flat amount and 1 for a percentage
							// of the base.
							switch (goods.values[keyIndex]) {
							case 0:
								// 固定值
								amount = goods.offsets[keyIndex];

								// Slots 4 and 6 raise only the maximum. Every other slot raises
								// the current value as well.
								switch (statIndex) {
								case 4:
								case 6:
									// For example, a total of 9990 with an amount of 20 is reduced
									// to 9, which reaches 9999.
									if (this.stats.totalValues[statIndex] + amount > 9999) {
										amount = 9999 - this.stats.totalValues[statIndex];
									}

									this.stats.totalValues[statIndex] += amount;
									break;
								default:
									// Here both the total and the current value rise by the same
									// limited amount.
									if (this.stats.totalValues[statIndex] + amount > 9999) {
										amount = 9999 - this.stats.totalValues[statIndex];
									}

									this.stats.totalValues[statIndex] += amount;
									this.stats.lastValues[statIndex] += amount;

									if (this.stats.lastValues[statIndex] > 9999) {
										this.stats.lastValues[statIndex] = 9999;
									}
									break;
								}

								// Each use raises this attribute's growth count, so the next
								// percentage use grows more.
								this.stats.growthRates[statIndex]++;
								break;
							case 1: {
								// 按基础值的百分比，加上装备的加成
								amount = goods.offsets[keyIndex];

								// bonus is the worn equipment's bonus at the slot for this index.
								int bonus = 0;
								int bonusIndex = GameResources.indexOfByte(GameResources.primarySlots,
										(byte) statIndex);

								// The loop only checks that bonusIndex is inside the bonuses
								// array.
								if (equipment != null && equipment.bonuses != null) {
									for (int bonusSlot = 0; bonusSlot < equipment.bonuses.length; ++bonusSlot) {
										if (bonusSlot == bonusIndex) {
											bonus = equipment.bonuses[bonusIndex];
										}
									}
								}

								switch (statIndex) {
								case 4:
								case 6:
									// For example, base 200, grown 2, amount 10 and bonus 15 gives
									// 200 + 200*3*10/100 + 15 = 275, limited to 9999.
									this.stats.totalValues[statIndex] = this.stats.baseValues[statIndex]
											+ this.stats.baseValues[statIndex] * (grown + 1) * amount / 100 + bonus;

									if (this.stats.totalValues[statIndex] > 9999) {
										this.stats.totalValues[statIndex] = 9999;
									}
									break;
								default:
									this.stats.totalValues[statIndex] = this.stats.baseValues[statIndex]
											+ this.stats.baseValues[statIndex] * (grown + 1) * amount / 100 + bonus;

									if (this.stats.totalValues[statIndex] > 9999) {
										this.stats.totalValues[statIndex] = 9999;
									}

									// Here the current value is set equal to the new total.
									this.stats.lastValues[statIndex] = this.stats.totalValues[statIndex];
									break;
								}

								this.stats.growthRates[statIndex]++;
								break;
							}
							default:
								break;
							}
						} else {
							// 恢复当前值，不超过上限
							switch (goods.values[keyIndex]) {
							// Other items restore the current value. Mode 0 adds a flat amount.
							case 0:
								amount = goods.offsets[keyIndex];
								this.stats.lastValues[statIndex] += amount;
								break;
							case 1:
								// Mode 1 restores a percentage of the total. For example, a total
								// of 600 with 30 percent adds 180.
								amount = this.stats.totalValues[statIndex] * goods.offsets[keyIndex] / 100;
								this.stats.lastValues[statIndex] += amount;
								break;
							default:
								break;
							}

							// The current value never exceeds the total.
							if (this.stats.lastValues[statIndex] > this.stats.totalValues[statIndex]) {
								this.stats.lastValues[statIndex] = this.stats.totalValues[statIndex];
							}
						}
					}

					// The message depends on useMode. Manual use in scene 23 shows a dialog
					// instead of the queue.
					switch (this.useMode) {
					case 0:
						if (GameRunner.sceneId == 23) {
							GameRunner.world.showDialog("使用" + goods.name + "成功！", 2, 2, null);
							break;
						}
						GameScreen.pendingQueue.addElement("使用" + goods.name + "成功！");
						break;
					case 1:
						GameScreen.pendingQueue.addElement("自动使用" + goods.name + "成功！");
						break;
					default:
						break;
					}

					// A floating number appears only when the last attribute is 4 (type 0) or 6
					// (type 1).
					switch (lastKey) {
					case 4: {
						TimedPoint point = new TimedPoint();
						point.timestamp = System.currentTimeMillis();

						point.frame = 0;
						point.type = 0;
						point.value = amount;
						this.floatingTexts.addElement(point);
						break;
					}
					case 6: {
						TimedPoint point = new TimedPoint();
						point.timestamp = System.currentTimeMillis();

						point.frame = 0;
						point.type = 1;
						point.value = amount;
						this.floatingTexts.addElement(point);
						break;
					}
					default:
						break;
					}
				}

				// 扣除物品库存
				this.removeItem(2, itemId, 1);

				// Items with elements start or advance the status in updateSummon after one unit
				// is removed.
				if (goods.elements.length > 0) {
					this.updateSummon();
				}

				// The cooldown starts only when more units remain. Using the last unit clears that
				// item's link instead.
				if (total > 1) {
					// 设定冷却时间
					goods.cooldownLeft = goods.cooldownTime;
				} else {
					// 用完最后一个
					switch (goods.recordId) {
					// Item 5 clears hasRageStone, item 14 clears the auto stone, and item 15
					// empties slot 3 in both shortcut sets.
					case 5:
						this.hasRageStone = false;
						break;
					case 14:
						this.selectedStone[0] = 0;
						break;
					case 15:
						// Slot 3 is the one that key 13 reads.
						this.stats.slotConfig[0][3][0] = 0;
						this.stats.slotConfig[0][3][1] = 0;
						this.stats.slotConfig[1][3][0] = 0;
						this.stats.slotConfig[1][3][1] = 0;
						break;
					default:
						break;
					}

					if (goods.elements.length <= 0) {
					}
				}
			} else {
				// An item on cooldown returns false, and nothing is consumed.
				used = false;
			}
		}

		return used;
	}

	/**
	 * 装备物品
	 * 
	 * @param itemId 物品ID
	 * @return 被替换下的装备ID，等级不足时为 -1
	 */
	public final short equipItem(short itemId) {
		// The result is 0 when the item is not held, -1 when the level is too low, or the id of
		// the piece that was worn before (0 if none).
		short previousId = 0;

		// One carried piece of this id is required.
		if (this.hasItem(1, itemId, 1)) {
			ItemData newEquip;
			// The piece's requiredLevel must be no higher than the current level.
			if ((newEquip = GameResources.findEquip(itemId)).requiredLevel <= this.stats.level) {
				if (equipment != null) {
					// The id of the replaced piece is returned to the caller.
					previousId = equipment.itemId;
					equipment = newEquip;
					this.refreshEquipment(itemId);

					// 从背包中移除一件新装备
					for (int index = 0; index < this.items.size(); ++index) {
						// Only the first matching entry is reduced. It is removed when its count
						// reaches 0.
						short[] temp;
						if ((temp = (short[]) this.items.elementAt(index))[0] == 1 && temp[1] == itemId) {
							if (--temp[2] <= 0) {
								this.items.removeElement(temp);
							}
							break;
						}
					}
				} else {
					// 之前没有穿装备
					equipment = newEquip;
					// Images are refreshed before the item is removed from the bag.
					this.refreshEquipment(itemId);
					// removeItem also prunes empty entries.
					this.removeItem(1, itemId, 1);
				}

				// Stats are clamped and the lists rebuilt after any successful change, so
				// equipSlots shows the new piece.
				this.stats.clampValues(false);
				this.rebuildEquipItems();
			} else {
				// A level that is too low gives -1 and changes nothing.
				previousId = -1;
			}
		}

		return previousId;
	}

	/**
	 * 设定装备
	 * 
	 * @param skillType 0 表示卸下装备，1 表示按ID装备
	 * @param skillId   装备ID
	 */
	public final void setEquipment(int skillType, int skillId) {
		// Type 0 takes off the worn piece, type 1 looks up a piece by id, and any other type
		// returns with no change.
		switch (skillType) {
		case 0:
			if (equipment != null) {
				equipment = null;
			}
			break;
		case 1:
			equipment = GameResources.findEquip((short) skillId);
			break;
		default:
			return;
		}

		// The player returns to idle and the stats are clamped to the new equipment.
		this.beginAction(0, 0, -1, true);
		this.stats.clampValues(false);
	}

	/**
	 * 按倍率增加数值，成功时播放特效
	 */
	public final void gainExperience(int amount) {
		// experienceRate starts at 1. The state-18 overlay plays once, and update drops it when
		// finished.
		int experience = amount * this.experienceRate;

		if (this.stats.addExperience(experience)) {
			this.overlay = GameResources.useSlot(this.stats.dependents, null, 1, true, 18, -1, true);
		}

	}

	/**
	 * 开始向指定位置移动
	 * 
	 * @param pixelX   目标X坐标（像素）
	 * @param pixelY   目标Y坐标（像素）
	 * @param facing   方向
	 * @param script     回调对象
	 * @param scriptWaits 移动标记
	 * @param reverse  是否背向移动
	 */
	public final void walkTo(int pixelX, int pixelY, int facing, ScriptRunner script, boolean scriptWaits,
			boolean reverse) {
		// The script runs alongside the walk. scriptWaits decides whether it waits.
		this.walkScript = script;
		// The start tile goes into homeX/homeY, the same fields that goal 1 uses for its
		// rectangle.
		this.homeX = this.getX();
		this.homeY = this.getY();
		// The target is converted from pixels to tiles.
		this.targetX = pixelX / GameScreen.mapView.tileSize;
		this.targetY = pixelY / GameScreen.mapView.tileSize;
		this.facing = facing;
		// State 91 shows the reversed facing while walking and state 90 shows the given facing.
		// update moves the player until advanceToTarget reports arrival.
		if (reverse) {
			this.setAction(91);
		} else {
			this.setAction(90);
		}
		this.scriptWaits = scriptWaits;
	}

	/**
	 * 设置当前目标
	 * 
	 * @param state  目标类型
	 * @param param  类型 1 时选择区域的角，其他类型时为目标ID
	 * @param valueX 类型 1 时为X坐标（像素），其他类型时为数量
	 * @param valueY 类型 1 时为Y坐标（像素）
	 */
	public final void setGoal(int state, int param, int valueX, int valueY, ScriptRunner script, boolean scriptWaits) {
		// The script is released by checkQuest when the goal is met.
		this.walkScript = script;
		this.touchMode = state;
		// setAction(0) also sets firstTurn to true.
		this.setAction(0);
		switch (this.touchMode) {
		case 1:
			// Param 0 sets the first corner and param 1 the second, so two calls are needed to
			// define the rectangle.
			switch (param) {
			case 0:
				this.homeX = valueX / GameScreen.mapView.tileSize;
				this.homeY = valueY / GameScreen.mapView.tileSize;
				break;
			case 1:
				this.targetX = valueX / GameScreen.mapView.tileSize;
				this.targetY = valueY / GameScreen.mapView.tileSize;
				break;
			default:
				break;
			}

			// If scriptWaits is already true, goal 1 returns before it is overwritten.
			if (!this.scriptWaits) {
				break;
			}

			return;
		case 2:
		case 9:
			// For goals 2 and 9, homeX is the unit type and homeY the number of defeats required.
			this.homeX = param;
			this.homeY = valueX;
			break;
		case 3:
			this.homeX = param;
			this.homeY = valueX;
			// Goal 3 also sets Settings.targetIndex, which checkQuest puts back to -1.
			Settings.targetIndex = param;
			break;
		default:
			break;
		}

		// Reached by every goal except goal 1 when scriptWaits was already true.
		this.scriptWaits = scriptWaits;
	}

	/**
	 * 按代码切换技能与快捷键的开放状态
	 */
	public final void applyStateChange(int stateChangeCode) {
		// Code 0 resets skills and slots, 99 sets up a limited layout, 100 unlocks every skill,
		// 101 restores HP and energy, and any other code unlocks that skill id.
		int count = this.stats.items.length;
		switch (stateChangeCode) {
		case 0:
			// Code 0 calls setSlotConfig(99), locks every skill and turns checks back on.
			this.stats.setSlotConfig(99);

			for (int i = 0; i < count; ++i) {
				this.stats.items[i].level = 0;
			}

			this.autoFight = true;
			return;
		case 99:
			// Code 99 turns off cost and cooldown checks and empties slots 0 to 2 in both sets.
			this.autoFight = false;

			for (int set = 0; set < 2; ++set) {
				for (int slot = 0; slot < 3; ++slot) {
					this.stats.slotConfig[set][slot][0] = 0;
					this.stats.slotConfig[set][slot][1] = 0;
				}
			}

			for (int i = 0; i < count; ++i) {
				// Only the skill with id 8 is unlocked.
				if (this.stats.items[i].id == 8) {
					this.stats.items[i].level = 1;
				}
			}

			this.stats.upgradeCount = 0;
			// Skill 8 goes into set 0, slot 1 as type 3 (skill), so key 11 casts it. Key 11 is
			// also the key that state 38 answers.
			this.stats.slotConfig[0][1][0] = 3;
			this.stats.slotConfig[0][1][1] = 8;
			return;
		case 100:
			// Code 100 unlocks every skill and turns checks back on.
			for (int i = 0; i < count; ++i) {
				this.stats.items[i].level = 1;
			}

			this.autoFight = true;
			return;
		case 101: {
			// 回满血量和斗气
			int hpIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
			// Both values are set to their maximum through GameScreen.playerState.
			GameScreen.playerState.stats.lastValues[hpIndex] = GameScreen.playerState.stats.totalValues[hpIndex];
			int energyIndex = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
			GameScreen.playerState.stats.lastValues[energyIndex] = GameScreen.playerState.stats.totalValues[energyIndex];
			return;
		}
		default:
			// A skill id resets the shortcut set to 0 and unlocks the first skill with that id.
			// The slots are set only if a match is found.
			this.stats.upgradeCount = 0;

			for (int i = 0; i < count; ++i) {
				if (this.stats.items[i].id == stateChangeCode) {
					this.stats.items[i].level = 1;
					this.stats.setSlotConfig(stateChangeCode);
					break;
				}
			}

			this.autoFight = true;
			return;
		}

	}
}
