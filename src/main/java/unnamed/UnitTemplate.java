/*
 * Reads one unit definition from a binary stream in a fixed field order: id, name, description,
 * ranges, per-slot stats, effects and sub-items resolved through GameResources, then attachments.
 * It also keeps a reference count. release lowers the count; at zero it releases the attachments
 * and sub-items, otherwise it stores the template in GameResources.enemyMap under its id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UnitTemplate {
    public short typeId;
    public String displayName;
    public String description;
    public int sightRange;
    public byte healThreshold;
    public int attackRange;
    public byte moveSpeed;
    public int[] statValues;
    public byte[] effectTypes;
    public short[] effectValues;
    public short[] effectDurations;
    public byte[] effectFlags;
    public CharacterData[] subItems;
    public byte[] subItemCounts;
    public AnimPart[] attachments;
    /**
     * Starts at 1 for the holder that created the template.
     */
    public int refCount = 1;

    public UnitTemplate(DataInputStream dataInputStream) {
        try {
            this.typeId = dataInputStream.readShort();
            this.displayName = GameUtils.readUtf8String(dataInputStream);
            this.description = GameUtils.readUtf8String(dataInputStream);
            // These reads and the skipped records below keep the stream aligned; removing one
            // would shift every later field.
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readShort();
            // Unsigned reads, so sightRange and attackRange range from 0 to 255.
            this.sightRange = dataInputStream.readUnsignedByte();
            this.healThreshold = dataInputStream.readByte();
            this.attackRange = dataInputStream.readUnsignedByte();
            this.moveSpeed = dataInputStream.readByte();
            int length = GameResources.secondarySlots.length;
            this.statValues = new int[length];
            GameResources.readSlotValues(dataInputStream, this.statValues, length, 2);
            // Each skipped record is one short followed by two bytes.
            int skipCount = dataInputStream.readByte();
            for (int i = 0; i < skipCount; i++) {
                dataInputStream.readShort();
                dataInputStream.readByte();
                dataInputStream.readByte();
            }
            // The four effect arrays are parallel: index i of type, value, duration and flag
            // describes one effect.
            int effectCount = dataInputStream.readByte();
            this.effectTypes = new byte[effectCount];
            this.effectValues = new short[effectCount];
            this.effectDurations = new short[effectCount];
            this.effectFlags = new byte[effectCount];
            for (int i = 0; i < effectCount; i++) {
                this.effectTypes[i] = dataInputStream.readByte();
                this.effectValues[i] = dataInputStream.readShort();
                this.effectDurations[i] = dataInputStream.readShort();
                this.effectFlags[i] = dataInputStream.readByte();
            }
            int subItemCount = dataInputStream.readByte();
            this.subItems = new CharacterData[subItemCount];
            this.subItemCounts = new byte[subItemCount];
            for (int i = 0; i < subItemCount; i++) {
                // Sub-items are looked up by id through GameResources, so this holds shared
                // instances, each paired with a count.
                this.subItems[i] = GameResources.findSkill(dataInputStream.readShort());
                this.subItemCounts[i] = dataInputStream.readByte();
            }
            this.attachments = GameResources.readSkillSlots(dataInputStream, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrements refCount. While holders remain, the template is stored in enemyMap under its
     * typeId as a decimal string, so id 12 goes under "12". At zero or below, attachments and
     * sub-items are released and the map is left alone.
     */
    public final void release() {
        this.refCount--;
        String key = new StringBuffer().append("").append(this.typeId).toString();
        if (this.refCount <= 0) {
            if (this.attachments != null) {
                int length = this.attachments.length;
                for (int i = 0; i < length; i++) {
                    if (this.attachments[i] != null) {
                        this.attachments[i].release();
                    }
                }
            }
            if (this.subItems != null) {
                int length = this.subItems.length;
                for (int i = 0; i < length; i++) {
                    if (this.subItems[i] != null) {
                        this.subItems[i].release();
                    }
                }
                return;
            }
            return;
        }
        GameResources.enemyMap.put(key, this);
    }
}
