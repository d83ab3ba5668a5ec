/*
 * Loads a role from "/role/<id>.bin" (start and maximum level, level ranges, skill slots), then
 * reads stats for each level from per-range files "/role/<id>_<suffix>.bin" into levelCache.
 * applyLevelValues copies a cached row into baseValues. clampValues then calls recalculateValues,
 * which combines them with growthRates, goods bonuses and the shared PlayerController.equipment
 * into capped totalValues, and lastValues tracks current values. addExperience and addLevels move
 * the level and repeat that path. Every stat array is indexed in GameResources.primarySlots order,
 * so that array must stay fixed while a profile is in use.
 */
package unnamed;

import java.io.DataInputStream;

public final class RoleProfile {
    public short roleId;
    public byte startLevel;
    public byte maxLevel;
    /**
     * Each row is {file suffix, first level, last level}; the suffix names the range file, and the
     * level span is inclusive at both ends.
     */
    private byte[][] levelRanges;
    public int[] baseValues;
    public int[] growthRates;
    /**
     * Rows of the most recently loaded range file: column 0 is the level, columns 1..n the stat
     * values in primarySlots order, and column n+1 the experience that getExpRequired reports for
     * that level.
     */
    private int[][] levelCache;
    public byte level;
    public int experience;
    public int expToNext;
    /**
     * Current values per slot. For the slots coded 4 and 6 they may sit below totalValues and are
     * raised only by clampValues with refill; other slots are copied from totalValues by
     * recalculateValues when equipment stats are added or a cap applies.
     */
    public int[] lastValues;
    public int[] totalValues;
    public AnimPart[] dependents;
    public CharacterData[] items;
    public BuffState[] buffs;
    public int[] extraValues;
    public long[] timestamps;
    /**
     * Indexed [group][slot][0..1]; setSlotConfig writes group 0 slots 0-2 for codes 1-3, group 1
     * slots 0-2 for codes 5-7, and slot 3 of both groups for code 15.
     */
    public short[][][] slotConfig;
    public int upgradeCount;

    /**
     * Side effects: increments GameRunner.loadProgress twice and, unless keepEquipment, replaces
     * PlayerController.equipment with equip 6. Read errors are printed and construction continues. Call
     * reloadLevel before the stat values are meaningful.
     */
    public RoleProfile(short id, boolean keepEquipment) {
        this.roleId = id;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("/role/");
        stringBuffer.append((int) this.roleId);
        stringBuffer.append(".bin");
        // The header fields are read in a fixed order; the discarded reads are fields this class
        // does not keep, and dropping any of them would misalign every later field.
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(stringBuffer.toString()));
        try {
            dataInputStream.readByte();
            this.startLevel = dataInputStream.readByte();
            this.maxLevel = dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readShort();
            // Unless the caller keeps the current equipment, the shared static equipment is
            // replaced before any stats are computed, so every reader of
            // PlayerController.equipment sees the change.
            if (!keepEquipment) {
                PlayerController.equipment = GameResources.findEquip((short) 6);
            }
            GameRunner.loadProgress++;
            // A byte count of ranges follows, each stored as three bytes in the order suffix,
            // first level, last level.
            int rangeCount = dataInputStream.readByte();
            this.levelRanges = new byte[rangeCount][3];
            for (int i = 0; i < this.levelRanges.length; i++) {
                this.levelRanges[i][0] = dataInputStream.readByte();
                this.levelRanges[i][1] = dataInputStream.readByte();
                this.levelRanges[i][2] = dataInputStream.readByte();
            }
            this.dependents = GameResources.readSkillSlotsAt(dataInputStream, 30, 0);
            GameRunner.loadProgress++;
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stat arrays below are allocated after the file is read, so they exist even when
        // reading failed.
        loadItems();
        this.upgradeCount = 0;
        this.slotConfig = new short[2][4][2];
        // A new profile starts with only the slot-3 entries of both groups filled.
        setSlotConfig(15);
        int length = GameResources.primarySlots.length;
        this.lastValues = new int[length];
        this.totalValues = new int[length];
        this.baseValues = new int[length];
        this.growthRates = new int[length];
        this.buffs = new BuffState[2];
        this.extraValues = new int[2];
        this.timestamps = new long[2];
    }

    /**
     * With reset, the role returns to startLevel with no experience. Either way base values for
     * the current level are reloaded, current values refilled to the new totals, and expToNext
     * refreshed; at maxLevel expToNext keeps its previous value.
     */
    public final void reloadLevel(boolean reset) {
        if (reset) {
            this.level = this.startLevel;
            this.experience = 0;
        }
        applyLevelValues(this.level);
        clampValues(true);
        if (this.level < this.maxLevel) {
            this.expToNext = getExpRequired((byte) (this.level + 1));
        }
    }

    /**
     * Takes a snapshot of GameResources.listedSkills at construction.
     */
    private void loadItems() {
        int size = GameResources.listedSkills.size();
        this.items = new CharacterData[size];
        for (int i = 0; i < size; i++) {
            this.items[i] = (CharacterData) GameResources.listedSkills.elementAt(i);
        }
    }

    /**
     * Each known code writes one fixed pair (3, code) into its own slot, and 15 writes (2, 15)
     * into slot 3 of both groups. Any other code clears slots 0-2 of both groups but leaves slot
     * 3. Calls accumulate, since no known code clears another.
     */
    public final void setSlotConfig(int i) {
        switch (i) {
            case 1:
                this.slotConfig[0][0][0] = 3;
                this.slotConfig[0][0][1] = 1;
                return;
            case 2:
                this.slotConfig[0][1][0] = 3;
                this.slotConfig[0][1][1] = 2;
                return;
            case 3:
                this.slotConfig[0][2][0] = 3;
                this.slotConfig[0][2][1] = 3;
                return;
            case 5:
                this.slotConfig[1][0][0] = 3;
                this.slotConfig[1][0][1] = 5;
                return;
            case 6:
                this.slotConfig[1][1][0] = 3;
                this.slotConfig[1][1][1] = 6;
                return;
            case 7:
                this.slotConfig[1][2][0] = 3;
                this.slotConfig[1][2][1] = 7;
                return;
            case 15:
                this.slotConfig[0][3][0] = 2;
                this.slotConfig[0][3][1] = 15;
                this.slotConfig[1][3][0] = 2;
                this.slotConfig[1][3][1] = 15;
                return;
            default:
                for (int j = 0; j < 2; j++) {
                    for (int k = 0; k < 3; k++) {
                        this.slotConfig[j][k][0] = 0;
                        this.slotConfig[j][k][1] = 0;
                    }
                }
                return;
        }
    }

    /**
     * Adds count levels and stops at maxLevel; experience is left as it is. For example, level 10
     * plus 5 with maxLevel 12 gives 12, and the stats are refilled for that level.
     */
    public final void addLevels(byte count) {
        byte newLevel = (byte) (this.level + count);
        if (newLevel >= this.maxLevel) {
            this.level = this.maxLevel;
        } else {
            this.level = newLevel;
        }
        applyLevelValues(this.level);
        clampValues(true);
        if (this.level < this.maxLevel) {
            this.expToNext = getExpRequired((byte) (this.level + 1));
        }
    }

    /**
     * Slots coded 10 and 11 get the fixed values 3 and 2 whatever the level table holds; every
     * other slot takes the table value in the same column.
     */
    private void applyLevelValues(byte targetLevel) {
        int length = GameResources.primarySlots.length;
        int[] row = loadLevelRow(targetLevel);
        for (int i = 0; i < length; i++) {
            switch (GameResources.primarySlots[i]) {
                case 10:
                    this.baseValues[i] = 3;
                    break;
                case 11:
                    this.baseValues[i] = 2;
                    break;
                default:
                    this.baseValues[i] = row[i];
                    break;
            }
        }
    }

    /**
     * Finds the range holding the level, builds its file path from the range suffix, and looks the
     * level up in levelCache. If the cache lacks that level, the range file is reread and searched
     * again. A range spans last minus first plus one rows, so levels 1 to 10 give 10 rows. Returns
     * null when no range covers the level.
     */
    private int[] loadLevelRow(byte targetLevel) {
        int index = findLevelIndex(targetLevel);
        int[] row = null;
        if (index >= 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("/role/");
            stringBuffer.append((int) this.roleId);
            stringBuffer.append("_");
            stringBuffer.append((int) this.levelRanges[index][0]);
            stringBuffer.append(".bin");
            int i = (this.levelRanges[index][2] - this.levelRanges[index][1]) + 1;
            int length = GameResources.primarySlots.length;
            if (this.levelCache == null) {
                loadLevelCache(stringBuffer.toString(), i);
            }
            row = findLevelRow(targetLevel, i, length);
            if (row == null) {
                loadLevelCache(stringBuffer.toString(), i);
                row = findLevelRow(targetLevel, i, length);
            }
        }
        return row;
    }

    /**
     * Scans at most rowCount cached rows and returns a new array holding the level's stat columns
     * followed by its experience value, so callers cannot change the cache through it.
     */
    private int[] findLevelRow(byte targetLevel, int rowCount, int columnCount) {
        int[] row = new int[columnCount + 1];
        for (int i = 0; i < rowCount && i < this.levelCache.length; i++) {
            if (this.levelCache[i][0] == targetLevel) {
                System.arraycopy(this.levelCache[i], 1, row, 0, columnCount + 1);
                return row;
            }
        }
        return null;
    }

    /**
     * Reads rowCount records into the first rowCount rows of levelCache, each a level byte, an int
     * experience value and the stat values. Rows past rowCount keep whatever an earlier, longer
     * range left there.
     */
    private void loadLevelCache(String path, int rowCount) {
        int length = GameResources.primarySlots.length;
        if (this.levelCache == null || this.levelCache.length < rowCount) {
            // Allocated on the first load and for a longer range; other loads overwrite its rows
            // in place.
            this.levelCache = new int[rowCount][length + 2];
        }
        int[] values = new int[length];
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(path));
        try {
            for (int i = 0; i < rowCount; i++) {
                this.levelCache[i][0] = dataInputStream.readByte();
                // The int comes before the stat values in the file but is stored in the last
                // column.
                this.levelCache[i][length + 1] = dataInputStream.readInt();
                GameResources.readSlotValues(dataInputStream, values, length, 1);
                for (int j = 0; j < length; j++) {
                    this.levelCache[i][j + 1] = values[j];
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For slots coded 4, 0 and 1 the total is base + base*growth*bonus/100, so base 200, growth 10
     * and bonus 5 give 200 + 10000/100 = 300. Slot 6 adds growth*bonus directly, and slots 10 and
     * 11 copy their base. Equipment stats are then added slot by slot, totals are capped at 9999,
     * and slots 10 and 11 at 100.
     */
    private void recalculateValues() {
        int index4 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
        int index6 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
        int index0 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 0);
        int index1 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 1);
        int index10 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 10);
        int index11 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 11);
        int i = 0;
        int statBonus = getStatBonus(4);
        this.totalValues[index4] = this.baseValues[index4] + (((this.baseValues[index4] * this.growthRates[index4]) * statBonus) / 100);
        int statBonus2 = getStatBonus(6);
        this.totalValues[index6] = this.baseValues[index6] + (this.growthRates[index6] * statBonus2);
        int statBonus3 = getStatBonus(0);
        this.totalValues[index0] = this.baseValues[index0] + (((this.baseValues[index0] * this.growthRates[index0]) * statBonus3) / 100);
        int statBonus4 = getStatBonus(1);
        this.totalValues[index1] = this.baseValues[index1] + (((this.baseValues[index1] * this.growthRates[index1]) * statBonus4) / 100);
        this.totalValues[index11] = this.baseValues[index11];
        this.totalValues[index10] = this.baseValues[index10];
        if (PlayerController.equipment != null && PlayerController.equipment.statValues != null) {
            int length = PlayerController.equipment.statValues.length;
            while (i < length) {
                // Slots 4 and 6 keep their current value here; clampValues decides whether it is
                // refilled or only lowered.
                if (i != index4 && i != index6) {
                    this.totalValues[i] += PlayerController.equipment.statValues[i];
                    this.lastValues[i] = this.totalValues[i];
                } else {
                    this.totalValues[i] += PlayerController.equipment.statValues[i];
                }
                i++;
            }
        }
        // Caps are applied after equipment, so the equipped total is limited rather than the base.
        for (int j = 0; j < this.lastValues.length; j++) {
            if (this.totalValues[j] > 9999) {
                this.totalValues[j] = 9999;
                if (j != index4 && j != index6) {
                    this.lastValues[j] = this.totalValues[j];
                }
            }
        }
        if (this.totalValues[index10] > 100) {
            this.totalValues[index10] = 100;
            this.lastValues[index10] = 100;
        }
        if (this.totalValues[index11] > 100) {
            this.totalValues[index11] = 100;
            this.lastValues[index11] = 100;
        }
    }

    /**
     * Maps slot codes 0, 1, 4 and 6 to goods ids 1, 2, 4 and 3. It returns the offset that goods
     * entry lists for the code when its category is 3. The last matching key wins, and any other
     * code or no match gives 0.
     */
    private static int getStatBonus(int i) {
        int goodsId = 0;
        switch (i) {
            case 0:
                goodsId = 1;
                break;
            case 1:
                goodsId = 2;
                break;
            case 4:
                goodsId = 4;
                break;
            case 6:
                goodsId = 3;
                break;
            default:
                return 0;
        }
        LevelInfo information_row = GameResources.findGoods((short) goodsId);
        int length = information_row.keys.length;
        short bonus = 0;
        if (length > 0) {
            for (int j = 0; j < length; j++) {
                if (information_row.category == 3 && i == information_row.keys[j]) {
                    bonus = information_row.offsets[j];
                }
            }
        }
        return bonus;
    }

    /**
     * Base value plus the equipment stat for the same slot, without growth, bonus or caps; base 50
     * with equipment 12 gives 62.
     */
    public final int getValue(int i) {
        int value = this.baseValues[i];
        if (PlayerController.equipment != null) {
            value += PlayerController.equipment.statValues[i];
        }
        return value;
    }

    /**
     * Recomputes totals first. For slots 4 and 6, refill sets the current value to the total;
     * without refill the current value is only lowered to the total when it exceeds it. The range
     * check skips this when either index falls outside primarySlots.
     */
    public final void clampValues(boolean refill) {
        recalculateValues();
        int index4 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
        int index6 = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
        if (index4 >= 0 && index4 < GameResources.primarySlots.length && index6 >= 0 && index6 < GameResources.primarySlots.length) {
            if (refill) {
                this.lastValues[index4] = this.totalValues[index4];
                this.lastValues[index6] = this.totalValues[index6];
            }
            if (this.lastValues[index4] > this.totalValues[index4]) {
                this.lastValues[index4] = this.totalValues[index4];
            }
            if (this.lastValues[index6] > this.totalValues[index6]) {
                this.lastValues[index6] = this.totalValues[index6];
            }
        }
    }

    /**
     * Returns false without change at maxLevel. Otherwise it adds the amount and levels up as
     * often as the experience allows, carrying the surplus. For example, 80 plus 50 against 100
     * needed gives one level with 30 left over. Reaching maxLevel sets expToNext to 0 and ends the
     * loop. Stats are refreshed and refilled only when at least one level was gained.
     */
    public final boolean addExperience(int amount) {
        int index;
        if (this.level >= this.maxLevel) {
            return false;
        }
        int length = this.levelCache.length;
        // the cached table ends at the current level, so load the table holding the next one
        if (this.levelCache[length - 1][0] == this.level) {
            index = findLevelIndex((byte) (this.level + 1));
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("/role/");
            stringBuffer.append((int) this.roleId);
            stringBuffer.append("_");
            stringBuffer.append((int) this.levelRanges[index][0]);
            stringBuffer.append(".bin");
            loadLevelCache(stringBuffer.toString(), (this.levelRanges[index][2] - this.levelRanges[index][1]) + 1);
        }
        this.experience += amount;
        this.expToNext = getExpRequired((byte) (this.level + 1));
        boolean levelledUp = false;
        while (this.experience >= this.expToNext) {
            this.level++;
            this.experience -= this.expToNext;
            if (this.level >= this.maxLevel) {
                this.expToNext = 0;
            } else {
                this.expToNext = getExpRequired((byte) (this.level + 1));
            }
            levelledUp = true;
            if (this.level >= this.maxLevel) {
                break;
            }
        }
        if (levelledUp) {
            applyLevelValues(this.level);
            clampValues(true);
        }
        return levelledUp;
    }

    /**
     * Reads the experience column of the target level's row, the amount needed to move from the
     * level below into targetLevel.
     */
    private int getExpRequired(byte targetLevel) {
        int length = GameResources.primarySlots.length;
        return loadLevelRow(targetLevel)[length];
    }

    /**
     * Ranges are scanned in file order and the first inclusive match wins; -1 means no range
     * covers the level.
     */
    private int findLevelIndex(byte targetLevel) {
        int index = -1;
        for (int i = 0; i < this.levelRanges.length; i++) {
            if (targetLevel >= this.levelRanges[i][1] && targetLevel <= this.levelRanges[i][2]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Also releases and clears the shared PlayerController.equipment, which affects every reader of it.
     * growthRates and levelCache are kept.
     */
    public final void releaseResources() {
        // After this the profile cannot compute levels or stats, since levelRanges and the stat
        // arrays are gone.
        this.levelRanges = (byte[][]) null;
        this.baseValues = null;
        this.lastValues = null;
        this.totalValues = null;
        // Each dependent and item is released and its slot nulled before the array itself is
        // dropped.
        if (this.dependents != null) {
            int length = this.dependents.length;
            for (int i = 0; i < length; i++) {
                if (this.dependents[i] != null) {
                    this.dependents[i].release();
                    this.dependents[i] = null;
                }
            }
            this.dependents = null;
        }
        if (this.items != null) {
            int length = this.items.length;
            for (int i = 0; i < length; i++) {
                if (this.items[i] != null) {
                    this.items[i].release();
                    this.items[i] = null;
                }
            }
            this.items = null;
        }
        if (PlayerController.equipment != null) {
            if (PlayerController.equipment != null) {
                PlayerController.equipment.release();
                PlayerController.equipment = null;
            }
            PlayerController.equipment = null;
        }
    }
}
