package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A status (buff or debuff) from /state/game.bin. kind: 0 debuff (the kind skills put on enemies),
 * 1 buff, 2 runs hit checks every frame while it lasts. type 4 pins a monster and 4 or 6 stop its
 * aggro. mode: 0 flat, 1 percent modifiers. modifiers are indexed like GameResources.primarySlots
 * (player stats), amounts like GameResources.secondarySlots (monster stats). A monster's
 * damage-over-time ticks only while ready and cooldown are both 0.
 */
public final class BuffState
{
    public short id;
    public byte kind;
    public byte type;
    public byte mode;
    public int ready;
    public int cooldown;
    public int[] modifiers;
    public int[] amounts;
    public AnimPart[] slots;

    /**
     * Layout: short id, byte kind, byte type, byte mode, byte ready, byte cooldown, then the
     * modifiers as GameResources.readSlotValues reads primary-slot values (type 1), the amounts as
     * secondary-slot values (type 2), then the animation slots as GameResources.readSkillSlots
     * reads them (its animations are made on demand). An IOException is printed and later fields
     * stay at their defaults.
     */
    public BuffState(DataInputStream dis)
    {
        try {
            this.id = dis.readShort();
            this.kind = dis.readByte();
            this.type = dis.readByte();
            this.mode = dis.readByte();
            this.ready = dis.readByte();
            this.cooldown = dis.readByte();
            int length = GameResources.primarySlots.length;
            this.modifiers = new int[length];
            GameResources.readSlotValues(dis, this.modifiers, length, 1);
            length = GameResources.secondarySlots.length;
            this.amounts = new int[length];
            GameResources.readSlotValues(dis, this.amounts, length, 2);
            this.slots = GameResources.readSkillSlots(dis, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
