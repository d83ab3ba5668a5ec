/*
 * A skill or character record is parsed in one pass from a stream, in a fixed order. The order is
 * id, two UTF-8 strings, header bytes, then byte-counted blocks of stats, effects, sprites and
 * states, then the animation slots and a portrait id. An IOException is printed and leaves the
 * later fields at their defaults. release frees the animation parts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CharacterData
{
  public short id;
  public String name;
  public String description;
  public byte kind;
  public byte attribute;
  public Image portrait;
  private int portraitId;
  public short[] stats;
  public byte[] effectTypes;
  public byte[] effectTargets;
  public byte[] effectModes;
  public short[] effectValues;
  public SpriteInfo[] sprites;
  public BuffState[] states;
  public byte[] stateChances;
  public byte[] stateTurns;
  public AnimPart[] animParts;
  public int level = 0;
  public int cooldownLeft;
  public int cooldownTime;
  /** Variant of a kind 3 skill: 1 dash, 2 charge, 3 summon, 7 ends in state 38. */
  public byte subType;

  public CharacterData(DataInputStream dis) {
    try {
      this.id = dis.readShort();
      this.name = GameUtils.readUtf8String(dis);
      this.description = GameUtils.readUtf8String(dis);

      this.level = dis.readByte();
      this.kind = dis.readByte();
      this.attribute = dis.readByte();
      this.subType = dis.readByte();
      // These two bytes are skipped. Every read must match the stream layout, or each later field
      // shifts.
      dis.readShort();

      byte spCount = dis.readByte();
      this.stats = new short[spCount];
      for (int i = 0; i < spCount; i++) {
        // Each stat is preceded by a byte that is discarded. Stats keep their read order.
        dis.readByte();
        this.stats[i] = dis.readShort();
      }

      spCount = dis.readByte();
      this.effectTypes = new byte[spCount];
      this.effectTargets = new byte[spCount];
      this.effectModes = new byte[spCount];
      this.effectValues = new short[spCount];
      for (int j = 0; j < spCount; j++) {
        this.effectTypes[j] = dis.readByte();
        this.effectTargets[j] = dis.readByte();
        this.effectModes[j] = dis.readByte();
        this.effectValues[j] = dis.readShort();
        // If several type 3 effects appear, the last one sets cooldownTime.
        if (this.effectTypes[j] == 3) {
          this.cooldownTime = this.effectValues[j];
        }
      }

      spCount = dis.readByte();
      this.sprites = new SpriteInfo[spCount];
      for (int k = 0; k < spCount; k++) {
        this.sprites[k] = new SpriteInfo();
        this.sprites[k].readFrom(dis);
      }
      spCount = dis.readByte();
      this.states = new BuffState[spCount];
      this.stateChances = new byte[spCount];
      this.stateTurns = new byte[spCount];

      for (int l = 0; l < spCount; l++) {
        // States are resolved by id through GameResources while parsing, so the state table has to
        // be available before a CharacterData is built.
        this.states[l] = GameResources.findState(dis.readShort());
        this.stateChances[l] = dis.readByte();

        this.stateTurns[l] = dis.readByte();
      }

      // kinds 0 and 3 carry a single animation set
      spCount = 2;
      if ((this.kind == 0) || (this.kind == 3)) {
        spCount = 1;
      }
      // The slot count is 2 for every kind other than 0 and 3.
      this.animParts = GameResources.readSkillSlots(dis, spCount);

      this.portraitId = dis.readShort();
      // The portrait is looked up in the skill image table by the id as a decimal string. It stays
      // null when that image is absent.
      if (GameResources.skillImages.containsKey("" + this.portraitId))
        this.portrait = ((Image)GameResources.skillImages.get("" + this.portraitId));
      else
        this.portrait = null;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void release()
  {
    releaseParts();
  }

  private void releaseParts()
  {
    // Slots that are null are skipped.
    if (this.animParts != null) {
      int length = this.animParts.length;
      for (int i = 0; i < length; i++)
        if (this.animParts[i] != null)
          this.animParts[i].release();
    }
  }
}
