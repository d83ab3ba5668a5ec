/*
 * Builds one entry by reading fields from a stream in a fixed order: ID, two strings, category,
 * cooldown, price, value, a count-prefixed key/value/offset table, and count-prefixed state links
 * resolved through GameResources.findState. It then reads skill slots and an image key that
 * selects the icon from GameResources.goodsImages. An IOException stops parsing and leaves later
 * fields at their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LevelInfo {
	
	public short recordId;
	public String name;
	public String description;
	public byte category;
	public int value;
	public int price;
	public byte[] keys;
	public byte[] values;
	public short[] offsets;
	public BuffState[] elements;
	public byte[] states;
	public Image icon;
	public int cooldownTime;
	public int cooldownLeft;
	private int imageKey;
	
	public LevelInfo(DataInputStream dis) {
		try {
			this.recordId = dis.readShort();
			this.name = GameUtils.readUtf8String(dis);
			this.description = GameUtils.readUtf8String(dis);
			
			// Unnamed bytes and shorts are read and thrown away so the next fields line up.
			dis.readByte();
			this.category = dis.readByte();
			dis.readByte();
			dis.readShort();
			this.cooldownTime = dis.readShort();
			dis.readByte();
			this.price = dis.readInt();
			this.value = dis.readInt();
			
			// Each entry takes 5 bytes: key, a skipped byte, value and a 16-bit offset.
			byte varCount = dis.readByte();
			this.keys = new byte[varCount];
			this.values = new byte[varCount];
			this.offsets = new short[varCount];
			
			for (int i = 0; i < varCount; i++) {
				this.keys[i] = dis.readByte();
				dis.readByte();
				this.values[i] = dis.readByte();
				this.offsets[i] = dis.readShort();
			}
			
			byte elementCount = dis.readByte();
			this.elements = new BuffState[elementCount];
			this.states = new byte[elementCount];
			
			for (int i = 0; i < elementCount; i++) {
				this.elements[i] = GameResources.findState(dis.readShort());
				this.states[i] = dis.readByte();
			}
			
			GameResources.readSkillSlots(dis, 1);
			this.imageKey = dis.readShort();
		
			// The map key is the decimal text of imageKey; an absent key leaves icon null.
			if (GameResources.goodsImages.containsKey(new StringBuffer().append("").append(this.imageKey).toString())) {
				this.icon = (Image)GameResources.goodsImages.get(new StringBuffer().append("").append(this.imageKey).toString());
			} else {
				this.icon = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
