/*
 * Loads the game's packed binary resources into static tables and caches, and answers lookups on
 * them. Loading is staged: loadStage(0) reads the animation and script indexes, the twelve slot
 * descriptions from base.bin, and the shared images and effects. loadStage(1) reads UI data,
 * builds the three slot lists from the stage-0 slot arrays, and loads maps, words and states;
 * loadStage(2) fills tips, while loadAll reads skills, equipment, goods, enemies and tasks. The
 * class's own Hashtables are keyed by the decimal string of an id, and getEffect and getEnemy
 * raise refCount on shared instances. Save-slot records, help paging and per-character sprite
 * sheets are handled by separate static methods that read resources or go through GameUtils record
 * helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameResources {

	/** 存档版本 */
	public static int startMapId = 0x01;
	// 存档信息(begin)
	/** 存档等级 */
	public static int[] saveLevels = new int[3];
	/** 存档名称 */
	public static String[] saveNames = new String[] { "", "", "" };
	/** 存档键值 */
	public static long[] saveKeys = new long[3];
	/** 存档显示内容 */
	public static String[] saveTexts = new String[] { "", "", "" };
	// 存档信息(end)
	/** 数据是否完成加载 */
	public static boolean loaded = false;
	/** 每页行数 */
	public static int linesPerPage;
	/** 帮助行信息 */
	public static String[] helpLines;
	/** 最大页索引 */
	public static int pageCount;
	/** 当前页数 */
	public static int currentPage;
	// 槽信息(begin)
	/** 槽是否可用 */
	private static byte[] slotEnabled;
	/** 槽类型 */
	private static byte[] slotType;
	/** 槽分组 */
	private static byte[] slotGroup;
	/** 槽标志位 */
	private static byte[] slotFlags;
	/** 可用槽 */
	public static byte[] availableSlots;
	/** 主槽 */
	public static byte[] primarySlots;
	/** 副槽 */
	public static byte[] secondarySlots;
	// 槽信息(end)
	/** 装备id */
	public static short[] equipIds;
	/** 物品id */
	public static short[] goodsIds;
	/** 字典(装备图片缓存图) */
	public static Hashtable equipImages = new Hashtable();
	/** 字典(物品图片缓存图) */
	public static Hashtable goodsImages = new Hashtable();
	/** 字典(技能图片缓存图) */
	public static Hashtable skillImages = new Hashtable();
	/** 地图索引 */
	public static MapEntry[] mapEntries;
	/** 字符串常量 */
	public static String[] words;
	/** 加载提示 */
	public static String[] tips;
	/** 字典(界面数据) */
	public static Hashtable statusEffects = new Hashtable();
	/** 特效缓存 */
	public static Hashtable effectCache = new Hashtable();
	/** 字典(敌人数据) */
	public static Hashtable enemyMap = new Hashtable();
	/** 字典(技能数据) */
	public static Hashtable skillMap = new Hashtable();
	/** 类型为0或3的技能数据 */
	public static Vector listedSkills = new Vector();
	/** 字典(装备数据) */
	public static Hashtable equipMap = new Hashtable();
	/** 字典(物品数据) */
	public static Hashtable goodsMap = new Hashtable();
	/** 字典(状态数据) */
	public static Hashtable stateMap = new Hashtable();
	/** 字典(界面记录数据) */
	public static Hashtable widgetMap = new Hashtable();
	/** 任务列表 */
	public static MessageLog[] tasks;
	/**
	 * Both queues are emptied by resetTasks together with the task states; this class only ever
	 * clears them.
	 */
	public static Vector taskRewardQueue = new Vector();
	public static Vector taskEventQueue = new Vector();

	// 将用到的图片(begin)
	/** 窗口边框 */
	public static Image panelFrame;
	/** 文本标签 */
	public static Image panelFrameText;
	/** 窗口边框底部 */
	public static Image panelFrameBottom;
	/** 窗口边框2 */
	public static Image panel2Frame;
	/** 文本标签2 */
	public static Image panel2Text;
	/** 窗口边框3 */
	public static Image panel3Frame;
	/** 文本标签3 */
	public static Image panel3Text;
	/** 窗口边框4 */
	public static Image panel4Frame;
	/** 文本标签4 */
	public static Image panel4Text;
	/** 闪避 */
	public static Image missImage;
	/** 闪避字 */
	public static Image missTextImage;
	/** 暴击 */
	public static Image critImage;
	/** 暴击字 */
	public static Image critTextImage;
	/** 数字图1 */
	public static Image num1Image;
	/** 数字图3 */
	public static Image num3Image;
	/** 数字图2 */
	public static Image num2Image;
	/** 数字图大 */
	public static Image numBigImage;
	/** 数字图4 */
	public static Image num4Image;
	/** 数字图M */
	public static Image numMImage;
	/** 数字图LV */
	public static Image numLvImage;
	/** 数字图J */
	public static Image numJImage;
	/** 数字图5 */
	public static Image num5Image;
	/** 开场动画1 */
	public static Image introBack;
	/** 开场动画2 */
	public static Image introZhu;
	/** 开场动画3 */
	public static Image introBeSaid;
	public static Image sportImage;
	public static Image batterImage;
	public static Image batterBackImage;
	// 将用到的图片(end)
	public static Animation promptEffect;
	public static Animation introEffect;
	public static Animation idleEffect;
	public static Animation effect21;
	public static Animation effect1;
	public static Animation[] twoEffects;
	public static int activeIndex = 0;
	public static Animation[] hitSparks;
	public static Animation[] slashEffects;
	public static Animation specialEffect;

	/** 动画索引 */
	private static int[][] animIndex;
	/** 动画数据 */
	private static byte[] animData;
	/** 脚本索引 */
	private static int[][] scriptIndex;
	/** 脚本数据 */
	private static byte[] scriptData;

	/**
	 * Each table comes from its own /<kind>/game.bin resource, and none of these reads depends on
	 * loadStage. Maps are added to by key rather than cleared, so a second call replaces entries
	 * with equal ids and keeps the rest, while equipIds and goodsIds are reallocated.
	 */
	public static final void loadAll() {
		loadSkillData();
		loadEquipData();
		loadGoodsData();
		loadEnemyData();
		loadTaskData();
	}

	/**
	 * Stages must run in order 0, 1, 2. Stage 1 builds slot lists from slotEnabled and slotGroup,
	 * which only stage 0 fills, and it throws a NullPointerException without them. Any other stage
	 * value does nothing.
	 */
	public static final void loadStage(int t_stage) {
		switch (t_stage) {
		// 第一阶段
		case 0: {
			// Loading both indexes first means openAnimation and openScript can serve lookups once
			// this stage returns.
			loadAnimationIndex();
			loadScriptIndex();
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/base.bin"));
			try {
				// base.bin is read strictly in sequence: first a count-prefixed block of records
				// (byte, string, int) that are only skipped, then twelve slot records, then nine
				// byte pairs. Every field must be consumed even when unused, or each later field
				// would be read from the wrong offset.
				byte _num = dis.readByte();
				for (int i = 0; i < _num; i++) {
					dis.readByte();
					GameUtils.readUtf8String(dis);
					dis.readInt();
				}
				slotEnabled = new byte[12];
				slotType = new byte[12];
				slotGroup = new byte[12];
				slotFlags = new byte[12];
				// Each slot record holds an enabled flag, then a string and a byte that are
				// skipped, then a value type (used by readSlotValues: 0 byte, 1 short, 2 int), a
				// group (0 joins both the primary and the secondary list) and flags.
				for (int i = 0; i < 12; i++) {
					slotEnabled[i] = dis.readByte();
					GameUtils.readUtf8String(dis);
					dis.readByte();
					slotType[i] = dis.readByte();
					slotGroup[i] = dis.readByte();
					slotFlags[i] = dis.readByte();
				}
				for (int i = 0; i < 9; i++) {
					dis.readByte();
					dis.readByte();
				}
				dis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// These shared panel, digit and combat-text images have no release method in this
			// class, unlike the intro images.
			panelFrame = GameUtils.loadImage("/other/n1");
			panelFrameText = GameUtils.loadImage("/other/n1t");
			panelFrameBottom = GameUtils.loadImage("/other/n1b");
			panel2Frame = GameUtils.loadImage("/other/n2");
			panel2Text = GameUtils.loadImage("/other/n2t");
			panel3Frame = GameUtils.loadImage("/other/n3");
			panel3Text = GameUtils.loadImage("/other/n3t");
			panel4Frame = GameUtils.loadImage("/other/n4");
			panel4Text = GameUtils.loadImage("/other/n4t");
			num1Image = GameUtils.loadImage("/other/num1");
			num3Image = GameUtils.loadImage("/other/num3");
			num2Image = GameUtils.loadImage("/other/num2");
			numBigImage = GameUtils.loadImage("/other/numbig");
			num4Image = GameUtils.loadImage("/other/num4");
			numMImage = GameUtils.loadImage("/other/numm");
			numLvImage = GameUtils.loadImage("/other/numlv");
			numJImage = GameUtils.loadImage("/other/numj");
			sportImage = GameUtils.loadImage("/other/sport");
			num5Image = GameUtils.loadImage("/other/num5");
			missImage = GameUtils.loadImage("/other/miss");
			missTextImage = GameUtils.loadImage("/other/misst");
			critImage = GameUtils.loadImage("/other/crit");
			critTextImage = GameUtils.loadImage("/other/critt");
			batterImage = GameUtils.loadImage("/other/batter");
			batterBackImage = GameUtils.loadImage("/other/batterb");
			// Mode 1 gives each of these effects its own instance unless the id is already in
			// effectCache, in which case the cached one is shared.
			specialEffect = getEffect(((short) (388)), 1);
			specialEffect.start(-1);
			promptEffect = getEffect(((short) (20)), 1);
			effect21 = getEffect(((short) (21)), 1);
			effect1 = getEffect(((short) (1)), 1);
			twoEffects = new Animation[2];
			twoEffects[0] = getEffect(((short) (386)), 1);
			twoEffects[1] = getEffect(((short) (385)), 1);
			// Only the first of the pair is started here; the second is created but left
			// unstarted.
			twoEffects[0].start(-1);
			// Four consecutive effect ids, 224 to 227, fill slashEffects in index order.
			slashEffects = new Animation[4];
			for (int i = 0; i < slashEffects.length; i++) {
				slashEffects[i] = getEffect(((short) (224 + i)), 1);
			}
			break;
		}
			// 第二阶段
		case 1:
			// UI data loads first in this stage. The three slot lists that follow read the slot
			// arrays filled in stage 0, and readSlotValues cannot run until these lists exist.
			loadUiData();
			buildSlotLists(0);
			buildSlotLists(1);
			buildSlotLists(2);
			loadMapIndex();
			loadWords();
			loadStateData();
			break;
		// 第三阶段
		case 2:
			// This stage only fills tips, read from hs.bin.
			loadHighScores();
			break;
		}
	}

	/**
	 * The index holds a short entry count, then for each entry a short id, an int byte offset and
	 * a short length, and finally an int total size. The whole /ani/game.act blob of that size is
	 * read into animData at once, so lookups later only copy from memory.
	 */
	private static final void loadAnimationIndex() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/ani/index.act"));
		try {
			short len = dis.readShort();
			animIndex = new int[len][3];
			for (int i = 0; i < len; i++) {
				animIndex[i][0] = dis.readShort();
				animIndex[i][1] = dis.readInt();
				animIndex[i][2] = dis.readShort();
			}
			int size = dis.readInt();
			dis.close();
			DataInputStream data = new DataInputStream("".getClass()
					.getResourceAsStream("/ani/game.act"));
			animData = new byte[size];
			data.readFully(animData, 0, size);
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开动画
	 */
	public static final DataInputStream openAnimation(int t_indexId) {
		// A linear search on the id column: the first matching entry wins, and null is returned
		// when none matches. Example: entry {7, 1200, 64} yields a stream over a copy of bytes
		// 1200 to 1263. Lengths are signed shorts, so one slice holds at most 32767 bytes. Before
		// stage 0, animIndex is null and this throws.
		int len = animIndex.length;
		for (int i = 0; i < len; i++) {
			if (animIndex[i][0] == t_indexId) {
				byte[] data = new byte[animIndex[i][2]];
				System.arraycopy(animData, animIndex[i][1], data, 0,
						animIndex[i][2]);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				return new DataInputStream(bais);
			}
		}
		return null;
	}

	/**
	 * 加载介绍图片
	 */
	public static final void loadIntroImages() {
		// Intro images are loaded on demand here and dropped by releaseIntroImages.
		introBack = GameUtils.loadImage("/intro/back");
		introZhu = GameUtils.loadImage("/intro/zhu");
		introBeSaid = GameUtils.loadImage("/intro/besaid");
	}

	/**
	 * Same layout as the animation index, read from /script/index.scr, with the blob from
	 * /script/game.scr held in scriptData.
	 */
	private static final void loadScriptIndex() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/script/index.scr"));
		try {
			short len = dis.readShort();
			scriptIndex = new int[len][3];
			for (int i = 0; i < len; i++) {
				scriptIndex[i][0] = dis.readShort();
				scriptIndex[i][1] = dis.readInt();
				scriptIndex[i][2] = dis.readShort();
			}
			int size = dis.readInt();
			dis.close();
			DataInputStream data = new DataInputStream("".getClass()
					.getResourceAsStream("/script/game.scr"));
			scriptData = new byte[size];
			data.readFully(scriptData, 0, size);
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开脚本
	 */
	public static final DataInputStream openScript(int t_indexId) {
		// Works like openAnimation on the script tables: the first matching id, a copied slice,
		// null when absent, and a NullPointerException if stage 0 has not loaded scriptIndex.
		int len = scriptIndex.length;
		for (int i = 0; i < len; i++) {
			if (scriptIndex[i][0] == t_indexId) {
				byte[] data = new byte[scriptIndex[i][2]];
				System.arraycopy(scriptData, scriptIndex[i][1], data, 0,
						scriptIndex[i][2]);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				return new DataInputStream(bais);
			}
		}
		return null;
	}

	/**
	 * 加载字符串
	 */
	private static final void loadWords() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/word.bin"));
		try {
			// The count is a signed byte, so word.bin can hold at most 127 strings, indexed in
			// file order.
			byte len = dis.readByte();
			words = new String[len];
			for (int i = 0; i < len; i++) {
				words[i] = GameUtils.readUtf8String(dis);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载排行榜
	 */
	private static final void loadHighScores() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/hs.bin"));
		try {
			// Same count-prefixed string format as word.bin, but the strings go into tips.
			byte len = dis.readByte();
			tips = new String[len];
			for (int i = 0; i < len; i++) {
				tips[i] = GameUtils.readUtf8String(dis);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A first pass counts matches to size the array exactly, and a second pass fills it with the
	 * same test, so the two tests must stay identical. Type 0 keeps every enabled slot, type 1
	 * keeps groups 0 and 1, and any other type keeps groups 0 and 2. Example: enabled slots 0, 2
	 * and 5 with groups 0, 1 and 2 give availableSlots {0,2,5}, primarySlots {0,2} and
	 * secondarySlots {0,5}.
	 */
	private static final void buildSlotLists(int t_type) {
		byte _num = 0;
		for (int i = 0; i < 12; i++) {
			if (t_type == 0) {
				if (slotEnabled[i] > 0)
					_num++;
			} else if (t_type == 1) {
				if (slotEnabled[i] > 0
						&& (slotGroup[i] == 0 || slotGroup[i] == 1))
					_num++;
			} else {
				if (slotEnabled[i] > 0
						&& (slotGroup[i] == 0 || slotGroup[i] == 2))
					_num++;
			}
		}
		if (t_type == 0) {
			availableSlots = new byte[_num];
			int idx = 0;
			for (byte i = 0; i < 12; i++) {
				if (slotEnabled[i] > 0) {
					availableSlots[idx] = i;
					idx++;
				}
			}
		} else if (t_type == 1) {
			primarySlots = new byte[_num];
			int idx = 0;
			for (byte i = 0; i < 12; i++) {
				if (slotEnabled[i] > 0
						&& (slotGroup[i] == 0 || slotGroup[i] == 1)) {
					primarySlots[idx] = i;
					idx++;
				}
			}
		} else {
			secondarySlots = new byte[_num];
			int idx = 0;
			for (byte i = 0; i < 12; i++) {
				if (slotEnabled[i] > 0
						&& (slotGroup[i] == 0 || slotGroup[i] == 2)) {
					secondarySlots[idx] = i;
					idx++;
				}
			}
		}
	}

	/**
	 * Returns the position of the first occurrence of t_arg, or -1 if it is absent; for {3,7,7}
	 * and 7 the result is 1. A null array throws.
	 */
	public static final int indexOfByte(byte[] t_array, byte t_arg) {
		int _index = -1;
		int len = t_array.length;
		for (int i = 0; i < len; i++) {
			if (t_array[i] == t_arg) {
				_index = i;
				break;
			}
		}
		return _index;
	}

	/**
	 * 加载地图索引
	 */
	private static final void loadMapIndex() {
		// Each index record is a short, a string and a byte. They are read only to advance the
		// stream, so nothing from the file is stored in the MapEntry objects.
		StringBuffer sb = new StringBuffer();
		sb.append("/map/");
		sb.append("index.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			short len = dis.readShort();
			mapEntries = new MapEntry[len];
			for (int i = 0; i < len; i++) {
				mapEntries[i] = new MapEntry();
				dis.readShort();
				GameUtils.readUtf8String(dis);
				dis.readByte();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static final void loadEquipData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/equip/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			// Two sections are read in order. First come icons: a short id, an int size, then that
			// many image bytes, where a size of 0 stores no image for the id. Then come item
			// records, each parsed by the ItemData constructor from the same stream. equipIds
			// keeps file order and duplicates, while equipMap keeps only the last record for a
			// repeated id.
			byte[] data;
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				short _id = dis.readShort();
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					equipImages.put("" + _id,
							Image.createImage(data, 0, data.length));
				}
			}
			len = dis.readShort();
			equipIds = new short[len];
			for (int i = 0; i < len; i++) {
				ItemData itemData = new ItemData(dis);
				equipMap.put(
						"" + itemData.itemId, itemData);
				equipIds[i] = itemData.itemId;
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static final void loadGoodsData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/goods/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			byte[] data;
			// Same two-section layout as the equipment file; here the records are LevelInfo
			// objects, keyed and listed by recordId.
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				short _id = dis.readShort();
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					goodsImages.put("" + _id,
							Image.createImage(data, 0, data.length));
				}
			}
			len = dis.readShort();
			goodsIds = new short[len];
			for (int i = 0; i < len; i++) {
				LevelInfo levelInfo = new LevelInfo(dis);
				goodsMap.put(
						"" + levelInfo.recordId,
						levelInfo);
				goodsIds[i] = levelInfo.recordId;
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id must be present in goodsMap. For a missing id, info is null and reading its name
	 * throws a NullPointerException.
	 */
	public static final String getGoodsName(short id) {
		LevelInfo info = (LevelInfo) goodsMap.get(new StringBuffer()
				.append("").append(id).toString());
		return info.name;
	}

	private static final void loadSkillData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/skill/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			byte[] data;
			// The icon section has the same format as the equipment file: a short id, an int size,
			// then image bytes when the size is positive.
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				short _skillId = dis.readShort();
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					skillImages.put("" + _skillId,
							Image.createImage(data, 0, data.length));
				}
			}
			// The list is cleared first so a reload does not duplicate entries. Every record goes
			// into skillMap, but only types 0 and 3 go into listedSkills.
			listedSkills.removeAllElements();
			len = dis.readShort();
			for (int i = 0; i < len; i++) {
				CharacterData _characterData = new CharacterData(dis);
				if (_characterData.kind == 0 || _characterData.kind == 3)
					listedSkills.addElement(_characterData);
				skillMap.put(
						"" + _characterData.id,
						_characterData);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file holds a short count, then for each task a short id and two strings. A count of 0
	 * leaves tasks as it was, which is null if it was never loaded; findTask, countTasksInState
	 * and resetTasks then throw.
	 */
	public static final void loadTaskData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/task/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			short len = dis.readShort();
			if (len > 0) {
				tasks = new MessageLog[len];
				for (int i = 0; i < len; i++) {
					tasks[i] = new MessageLog();
					tasks[i].id = dis.readShort();
					tasks[i].name = GameUtils.readUtf8String(dis);
					tasks[i].description = GameUtils.readUtf8String(dis);
				}
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A linear search that returns the first task with the id, or null.
	 */
	public static final MessageLog findTask(short id) {
		MessageLog task = null;
		for (int i = 0; i < tasks.length; i++) {
			if (tasks[i].id == id) {
				task = tasks[i];
				break;
			}
		}
		return task;
	}

	/**
	 * Counts the tasks whose state equals t_state. Right after resetTasks, every state is 0, so
	 * this returns the full task count for 0 and 0 for any other value.
	 */
	public static final int countTasksInState(byte t_state) {
		int _count = 0;
		for (int i = 0; i < tasks.length; i++) {
			if (tasks[i].state == t_state)
				_count++;
		}
		return _count;
	}

	/**
	 * Each record is parsed by the UnitTemplate constructor and keyed by its typeId; a repeated
	 * typeId keeps the last record.
	 */
	private static final void loadEnemyData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/enemy/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				UnitTemplate enemyData = new UnitTemplate(dis);
				enemyMap.put(
						"" + enemyData.typeId, enemyData);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each record is parsed by the BuffState constructor and keyed by its id; a repeated id keeps
	 * the last record.
	 */
	private static final void loadStateData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/state/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				BuffState stateData = new BuffState(dis);
				stateMap.put(
						"" + stateData.id, stateData);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three sections are read in order. First, for each UI id: an optional image stored in
	 * ShopPanel.imageCache with marker 1 in spriteCache, then a cell table that every id gets even
	 * without an image. Next come WidgetRecords keyed by kind, then ShopPanel entries keyed by
	 * type. ShopPanel's caches use Integer keys, while widgetMap and statusEffects use decimal
	 * strings.
	 */
	private static final void loadUiData() {
		StringBuffer sb = new StringBuffer();
		sb.append("/ui/");
		sb.append("game.bin");
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream(sb.toString()));
		try {
			byte[] data;
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				short _uiId = dis.readShort();
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					ShopPanel.imageCache.put(new Integer(_uiId),
							Image.createImage(data, 0, data.length));
					ShopPanel.spriteCache.put(new Integer(_uiId),
							new Integer(1));
				}
				// Each cell row is five ints: a signed byte, two signed shorts and two unsigned
				// bytes (0 to 255). The row count is a signed byte, so a table has at most 127
				// rows.
				byte _cellNum = dis.readByte();
				int[][] cellArray = new int[_cellNum][5];
				for (int j = 0; j < _cellNum; j++) {
					cellArray[j][0] = dis.readByte();
					cellArray[j][1] = dis.readShort();
					cellArray[j][2] = dis.readShort();
					cellArray[j][3] = dis.readUnsignedByte();
					cellArray[j][4] = dis.readUnsignedByte();
				}
				ShopPanel.cellTables.put(new Integer(_uiId), cellArray);
			}
			len = dis.readShort();
			for (int i = 0; i < len; i++) {
				WidgetRecord skillData = new WidgetRecord(dis);
				widgetMap.put(
						"" + skillData.kind, skillData);
			}
			short statusNum = dis.readShort();
			for (int i = 0; i < statusNum; i++) {
				ShopPanel uiStatus = new ShopPanel(dis);
				statusEffects.put("" + uiStatus.type, uiStatus);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按槽类型读取各槽的值(字节/短整型/整型)
	 */
	public static final void readSlotValues(DataInputStream dis,
			int[] t_slotValues, int t_count, int t_listType) {
		// t_count is the number of slots to read, and t_listType picks the list: 1 uses
		// primarySlots, 2 uses secondarySlots, any other value uses availableSlots. These lists
		// exist only after loadStage(1).
		try {
			for (int i = 0; i < t_count; i++) {
				byte slotIdx;
				if (t_listType == 1) {
					slotIdx = primarySlots[i];
				} else if (t_listType == 2) {
					slotIdx = secondarySlots[i];
				} else {
					slotIdx = availableSlots[i];
				}
				// slotType and slotFlags are indexed by the slot number taken from the list, but
				// results go to t_slotValues at list position i. A primary-list slot with flags
				// set is skipped without reading the stream, so t_slotValues[i] keeps its old
				// value. Example: with primarySlots {0,4} and slot 4 of type 1, one short is read
				// into t_slotValues[1].
				byte valueType = slotType[slotIdx];
				if (t_listType == 1 && slotFlags[slotIdx] > 0)
					continue;
				switch (valueType) {
				case 0:
					t_slotValues[i] = +dis.readByte();
					break;
				case 1:
					t_slotValues[i] = +dis.readShort();
					break;
				case 2:
					t_slotValues[i] = +dis.readInt();
					break;
				// An unknown type reads nothing from the stream and stores -1.
				default:
					t_slotValues[i] = -1;
					break;
				}
			}
		} catch (Exception e) {
			// Any failure, including a t_count larger than the chosen list, is printed, and the
			// values read so far stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * 读取技能槽位
	 */
	public static final AnimPart[] readSkillSlots(DataInputStream dis,
			int t_effectMode) throws IOException {
		// Same as readSkillSlotsAt with no delay reduction.
		return readSkillSlotsAt(dis, 0, t_effectMode);
	}

	public static final AnimPart[] readSkillSlotsAt(DataInputStream dis,
			int t_delayReduction, int t_effectMode) throws IOException {
		// After a signed byte slot count, each slot is a short effect id, a byte group, a byte
		// variant and a byte flip flag. Unlike the loaders above, I/O errors go to the caller.
		byte _slotNum = dis.readByte();
		AnimPart[] slots = new AnimPart[_slotNum];
		for (int i = 0; i < _slotNum; i++) {
			short _effectId = dis.readShort();
			byte _slotSort = dis.readByte();
			byte _ruleId = dis.readByte();
			byte _isRevert = dis.readByte();
			slots[i] = new AnimPart();
			slots[i].id = _effectId;
			// Mode 0 shares a cached effect, mode 1 gets a fresh one, and other modes get null
			// unless the id is already cached.
			slots[i].animation = getEffect(_effectId, t_effectMode);
			slots[i].group = _slotSort;
			slots[i].variant = _ruleId;
			// Only the value 1 sets flipped; any other byte clears it.
			if (_isRevert == 1) {
				slots[i].flipped = true;
			} else {
				slots[i].flipped = false;
			}
			// delayReduction is set only when an animation was obtained.
			if (slots[i].animation != null)
				slots[i].animation.delayReduction = t_delayReduction;
		}
		return slots;
	}

	/**
	 * Direction -1 matches any variant; otherwise group and variant must both match. The first
	 * match in array order wins. Its animation is created on demand and its transform is reset to
	 * -1.
	 */
	private static final AnimPart findSlot(AnimPart[] t_slots,
			byte t_slotSort, byte t_direction, boolean t_firstTry) {
		AnimPart _slot = null;
		if (t_slots == null)
			return _slot;
		int len = t_slots.length;
		for (int i = 0; i < len; i++) {
			if (t_direction == -1) {
				if (t_slots[i] != null && t_slots[i].group == t_slotSort) {
					_slot = t_slots[i];
					if (_slot.animation == null)
						_slot.animation = getEffect(_slot.id, 1);
					_slot.animation.transform = -1;
					break;
				}
			} else {
				if (t_slots[i] != null && t_slots[i].group == t_slotSort
						&& t_slots[i].variant == t_direction) {
					_slot = t_slots[i];
					if (_slot.animation == null)
						_slot.animation = getEffect(_slot.id, 1);
					_slot.animation.transform = -1;
					break;
				}
			}
		}
		return _slot;
	}

	public static final AnimPart findSlotOrAlternate(AnimPart[] t_slots,
			byte t_slotSort, byte t_direction, boolean t_firstTry) {
		AnimPart _slot = findSlot(t_slots, t_slotSort, t_direction, false);
		// Fallback directions: 0 tries 3 and 1 tries 2, both unflipped; 2 tries 3 and 3 tries 2,
		// both with transform 0. Any other direction falls back to -1, which accepts any variant of
		// the group.
		if (_slot == null) {
			// 未找到时改用替代方向,必要时设置翻转
			int altFlipMode = -1;
			int _altDirection = -1;
			switch (t_direction) {
			case 0:
				_altDirection = 3;
				break;
			case 1:
				_altDirection = 2;
				break;
			case 2:
				_altDirection = 3;
				altFlipMode = 0;
				break;
			case 3:
				_altDirection = 2;
				altFlipMode = 0;
				break;
			}
			_slot = findSlot(t_slots, t_slotSort, (byte) _altDirection, false);
			// findSlot has already created the animation if needed, so it is non-null here. This
			// overwrites the -1 transform that findSlot set.
			if (_slot != null) {
				_slot.animation.transform = altFlipMode;
			}
		}
		return _slot;
	}

	/**
	 * 使用槽位
	 */
	public static final Animation useSlot(AnimPart[] t_slot,
			Animation t_animation, int t_loops, boolean t_isReset,
			int t_slotSort, int t_direction, boolean t_firstTry) {
		// A null or empty slot array returns t_animation untouched and unstarted. Otherwise a
		// lookup happens only when t_isReset is set or no animation was passed. A failed lookup
		// keeps the passed animation, and the resulting animation is started with its own current
		// transform.
		if (t_slot != null && t_slot.length > 0) {
			AnimPart _slot;
			if ((t_isReset || t_animation == null)
					&& (_slot = findSlotOrAlternate(t_slot, (byte) t_slotSort,
							(byte) t_direction, t_firstTry)) != null) {
				t_animation = _slot.animation;
			}
			if (t_animation != null) {
				// A loop count of 99 jumps to the end instead of playing.
				if (t_loops == 99) {
					t_animation.skipToEnd();
				} else {
					t_animation.start(t_loops, t_animation.transform);
				}
			}
		}
		return t_animation;
	}

	/**
	 * A cached id returns the shared instance in every mode, and mode 0 also raises its refCount.
	 * An uncached id gets a new Animation: mode 0 stores it in effectCache, mode 1 returns it
	 * without caching, and any other mode returns null. A newly cached effect keeps whatever
	 * refCount its constructor gave it.
	 */
	public static final Animation getEffect(short id, int t_mode) {
		String _key = "" + id;
		Animation effect = null;
		if (effectCache.containsKey(_key)) {
			effect = (Animation) effectCache.get(_key);
			switch (t_mode) {
			case 0:
				effect.refCount += 1;
				effectCache.put(_key, effect);
				break;
			}
		} else {
			switch (t_mode) {
			case 0:
				effect = new Animation(id);
				effectCache.put(_key, effect);
				break;
			case 1:
				effect = new Animation(id);
				break;
			}
		}
		return effect;
	}

	/**
	 * Returns the shared CharacterData, or null when the id is not loaded.
	 */
	public static final CharacterData findSkill(short id) {
		String _key = "" + id;
		CharacterData skill = null;
		if (skillMap.containsKey(_key)) {
			skill = (CharacterData) skillMap.get(_key);
		}
		return skill;
	}

	/**
	 * Calls release on the record before removing it, so later findSkill calls return null for
	 * this id; an absent id does nothing. The record stays in listedSkills if it was listed there.
	 */
	public static final void removeSkill(int t_id) {
		String _key = "" + t_id;
		CharacterData skill = null;
		if (skillMap.containsKey(_key)) {
			skill = (CharacterData) skillMap.get(_key);
		}
		if (skill != null) {
			skill.release();
			skillMap.remove(_key);
		}
	}

	/**
	 * Returns the shared BuffState, or null when the id is absent.
	 */
	public static final BuffState findState(short id) {
		String _key = "" + id;
		BuffState state = null;
		if (stateMap.containsKey(_key)) {
			state = (BuffState) stateMap.get(_key);
		}
		return state;
	}

	/**
	 * Returns the shared ItemData, or null when the id is absent.
	 */
	public static final ItemData findEquip(short id) {
		String _key = "" + id;
		ItemData item = null;
		if (equipMap.containsKey(_key)) {
			item = (ItemData) equipMap.get(_key);
		}
		return item;
	}

	/**
	 * Releases and removes the item; equipIds still lists the id afterwards.
	 */
	public static final void removeEquip(int t_id) {
		String _key = "" + t_id;
		ItemData item = null;
		if (equipMap.containsKey(_key)) {
			item = (ItemData) equipMap.get(_key);
			item.release();
			equipMap.remove(_key);
		}
	}

	public static final LevelInfo findGoods(short id) {
		String _key = "" + id;
		LevelInfo info = null;
		if (goodsMap.containsKey(_key)) {
			info = (LevelInfo) goodsMap.get(_key);
		}
		return info;
	}

	/**
	 * Unlike removeSkill and removeEquip, the record is removed without a release call, and
	 * goodsIds still lists the id.
	 */
	public static final void removeGoods(int t_id) {
		String _key = "" + t_id;
		LevelInfo info = null;
		if (goodsMap.containsKey(_key)) {
			info = (LevelInfo) goodsMap.get(_key);
		}
		if (info != null) {
			goodsMap.remove(_key);
		}
	}

	public static final UnitTemplate getEnemy(short id, boolean t_addRef) {
		String _key = "" + id;
		UnitTemplate enemyData = null;
		if (enemyMap.containsKey(_key)) {
			enemyData = (UnitTemplate) enemyMap.get(_key);
			// refCount grows only when t_addRef is true. The same instance is returned either way.
			if (t_addRef) {
				enemyData.refCount += 1;
				enemyMap.put(_key, enemyData);
			}
		}
		return enemyData;
	}

	public static final ShopPanel getStatusEffect(int id) {
		String _key = "" + id;
		ShopPanel uiStatus = null;
		if (statusEffects.containsKey(_key)) {
			uiStatus = (ShopPanel) statusEffects.get(_key);
			// layout() runs on every lookup, including the one made through setPanelHidden.
			uiStatus.layout();
		}
		return uiStatus;
	}

	/**
	 * 释放介绍图片
	 */
	public static final void releaseIntroImages() {
		// Clearing the three references lets the images be collected once nothing else holds them;
		// loadIntroImages loads them again.
		introBack = null;
		introBeSaid = null;
		introZhu = null;
	}

	/**
	 * getStatusEffect returns the stored instance, so setting hidden changes the map entry
	 * directly, and the put stores the same object again. An unknown id does nothing.
	 */
	public static final void setPanelHidden(int id, boolean t_hidden) {
		String _key = "" + id;
		ShopPanel uiStatus = null;
		if ((uiStatus = getStatusEffect(id)) != null) {
			uiStatus.hidden = t_hidden;
			statusEffects.put(_key, uiStatus);
		}
	}

	/**
	 * An unknown id creates and stores a new WidgetRecord built from the id, so later calls find
	 * it. What the caller gets is the result of copy() on the stored record.
	 */
	public static final WidgetRecord getWidget(short id) {
		String _key = "" + id;
		WidgetRecord widget = null;
		if (widgetMap.containsKey(_key)) {
			widget = (WidgetRecord) widgetMap.get(_key);
		} else {
			widget = new WidgetRecord(id);
			widgetMap.put(_key, widget);
		}
		if (widget != null) {
			widget = widget.copy();
		}
		return widget;
	}

	/**
	 * 保存索引
	 */
	public static void saveIndex() {
		// Writes the three save slots, each as a short level, a modified-UTF name and a long key,
		// and passes the bytes to GameUtils.saveRecord under "index". Levels are cut to 16 bits:
		// 40000 is written as a short, and loadIndex reads it back as -25536. A null name throws,
		// is printed, and nothing is saved.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < 3; i++) {
				dos.writeShort(GameResources.saveLevels[i]);
				dos.writeUTF(GameResources.saveNames[i]);
				dos.writeLong(GameResources.saveKeys[i]);
			}
			byte[] data = baos.toByteArray();
			GameUtils.saveRecord(data, "index", 1);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载索引
	 */
	public static void loadIndex() {
		// Nothing changes when the store is missing or loadRecord returns null. The data must hold
		// all three slots in saveIndex's order. saveTexts are not stored but rebuilt from each key
		// with GameUtils.formatDateTime.
		try {
			String _key = "index";
			if (GameUtils.recordStoreExists(_key)) {
				byte[] data = GameUtils.loadRecord(_key, 1);
				if (data == null)
					return;
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < 3; i++) {
					GameResources.saveLevels[i] = dis.readShort();
					GameResources.saveNames[i] = dis.readUTF();
					GameResources.saveKeys[i] = dis.readLong();
					GameResources.saveTexts[i] = GameUtils
							.formatDateTime(GameResources.saveKeys[i]);
				}
				dis.close();
				bais.close();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载帮助
	 */
	public static void loadHelp() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/help.bin"));
		try {
			String word = dis.readUTF();
			helpLines = GameUtils.wrapText(AnimTable.font, word,
					GameRunner.helpDialog.getWidthById(46));
			dis.close();
			// linesPerPage is the dialog height divided by the line height, and pageCount is the
			// zero-based index of the last page. Example: at 10 lines per page, 25 lines give
			// pageCount 2, 20 lines give 1, and no lines give -1. A linesPerPage of 0 throws
			// ArithmeticException, which the IOException handler does not catch.
			linesPerPage = GameRunner.helpDialog.getHeightById(46)
					/ AnimTable.lineHeight;
			if (helpLines.length % linesPerPage == 0) {
				pageCount = helpLines.length / linesPerPage - 1;
			} else {
				pageCount = helpLines.length / linesPerPage;
			}
			currentPage = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same paging as loadHelp but read from about.bin. Both share helpLines and the paging fields,
	 * so loading one replaces the other.
	 */
	public static void loadAbout() {
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/about.bin"));
		try {
			String word = dis.readUTF();
			helpLines = GameUtils.wrapText(AnimTable.font, word,
					GameRunner.helpDialog.getWidthById(46));
			dis.close();
			linesPerPage = GameRunner.helpDialog.getHeightById(46)
					/ AnimTable.lineHeight;
			if (helpLines.length % linesPerPage == 0) {
				pageCount = helpLines.length / linesPerPage - 1;
			} else {
				pageCount = helpLines.length / linesPerPage;
			}
			currentPage = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final void resetTasks() {
		int len = tasks.length;
		// Every task's category returns to 0 and both queues are emptied; countTasksInState counts
		// by this category.
		for (int i = 0; i < len; i++) {
			if (tasks[i] != null) {
				tasks[i].state = 0;
			}
		}
		taskRewardQueue.removeAllElements();
		taskEventQueue.removeAllElements();
	}

	/**
	 * 加载动画图片
	 */
	public static void loadAnimationImages(int t_headId, int t_bodyId,
			int t_weapponId) {
		DataInputStream dis;
		StringBuffer sb;
		String _key;
		// Ids 1 to 5 and 99 load two ready-made images from /dia/, named by t_weapponId, under the
		// head and body keys. Any other id loads /ani/<head>.bin and /ani/<body>.bin, each an int
		// size followed by image bytes. A size of 0 leaves any existing sheet for that key in
		// place.
		switch (t_weapponId) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 99:
			// 加载头像
			_key = "/dia/equip_" + t_weapponId;
			Animation.sheetImages.put(new Integer(t_headId), GameUtils
					.loadImage(_key));
			// 加载动画
			_key = "/dia/effect_" + t_weapponId;
			Animation.sheetImages.put(new Integer(t_bodyId), GameUtils
					.loadImage(_key));
			break;
		default:
			// 加载头像
			sb = new StringBuffer();
			sb.append("/ani/");
			sb.append(t_headId);
			sb.append(".bin");
			dis = new DataInputStream("".getClass().getResourceAsStream(
					sb.toString()));
			// Each file has its own try block, so a failure on the head sheet still lets the body
			// sheet load.
			try {
				byte[] data;
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					Animation.sheetImages.put(new Integer(t_headId), Image
							.createImage(data, 0, data.length));
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 加载动画
			sb = new StringBuffer();
			sb.append("/ani/");
			sb.append(t_bodyId);
			sb.append(".bin");
			dis = new DataInputStream("".getClass().getResourceAsStream(
					sb.toString()));
			try {
				byte[] data;
				int size = dis.readInt();
				if (size > 0) {
					data = new byte[size];
					dis.readFully(data, 0, size);
					Animation.sheetImages.put(new Integer(t_bodyId), Image
							.createImage(data, 0, data.length));
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
