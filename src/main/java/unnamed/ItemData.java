package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A piece of equipment from /equip/game.bin. slotType 1 and 8 are listed on the first equipment
 * tab, the rest on the second; only shopFlag 0 pieces are listed. statValues and bonuses are
 * indexed like GameResources.primarySlots, as RoleProfile.totalValues is.
 */
public final class ItemData
{
    public short itemId;
    public String itemName;
    public String description;
    public byte slotType;
    public byte shopFlag;
    public int requiredLevel;
    public int price;
    public int value;
    public int[] statValues;
    public int[] bonuses;
    public Image icon;
    private int imageKey;

    public ItemData()
    {
    }

    /**
     * Layout: short itemId, UTF itemName, UTF description, byte slotType, byte shopFlag, short
     * requiredLevel, int price, int value, then statValues and bonuses, each as
     * GameResources.readSlotValues reads primary-slot values (type 1), then a short icon id looked
     * up in GameResources.equipImages (null when absent). An IOException is printed and later
     * fields stay at their defaults.
     */
    public ItemData(DataInputStream dis)
    {
        try {
            this.itemId = dis.readShort();
            this.itemName = GameUtils.readUtf8String(dis);
            this.description = GameUtils.readUtf8String(dis);
            this.slotType = dis.readByte();
            this.shopFlag = dis.readByte();
            this.requiredLevel = dis.readShort();
            this.price = dis.readInt();
            this.value = dis.readInt();
            int length = GameResources.primarySlots.length;
            this.statValues = new int[length];
            GameResources.readSlotValues(dis, this.statValues, length, 1);
            this.bonuses = new int[length];
            GameResources.readSlotValues(dis, this.bonuses, length, 1);
            this.imageKey = dis.readShort();
            this.icon = (Image) GameResources.equipImages.get("" + this.imageKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is held for this record alone: the icon stays in GameResources.equipImages and the
     * record in GameResources.equipMap.
     */
    public final void release()
    {
    }
}
