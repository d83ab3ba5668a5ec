/*
 * Describes one on-screen UI element: its rectangle, a numeric kind, and a list of labelled
 * entries. The entries are loaded either from a resource named after the kind or from a caller's
 * data stream, and each holds a byte, short, int or string value. The draw method clips to the
 * element's rectangle, branches on kind to render bars, digit strings, wrapped text, item grids,
 * highlight cursors and animations, and then resets the clip to the full 240 by 320 area. Most
 * branches read live game state from static fields of GameScreen, GameResources, GameRunner and
 * PlayerController, and use the values array as image-cell pairs for drawValue, as grid spacing or
 * as colors. Some branches also advance shared counters and queues, such as GameScreen.menuIndex,
 * warningScroll, pendingQueue and lootNotices, so their timing is counted in draw calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One UI element. Its kind picks both the resource file the int constructor reads and the branch
 * that draw runs, and its entry arrays are parallel, all sized by count.
 */
public final class WidgetRecord {
  /**
   * Offset from the baseX/baseY passed to draw. Every branch adds it before drawing, so the
   * element moves with its container.
   */
  public short x;

  public short y;

  /**
   * Together with height, this sets the clip rectangle that draw applies first. It also serves as
   * the full length of scaled bars and as the wrap width for text.
   */
  public short width;

  public short height;

  /**
   * Chooses the branch in draw. The int constructor also uses it to build the resource path, so
   * kind 7 reads "/ui/7.mp".
   */
  public int kind;

  /**
   * Entry count read as a signed byte, so a record holds at most 127 entries. It sizes labels,
   * values and strings, and copy loops over it.
   */
  private byte count;

  /**
   * One name per entry, read from the data and kept parallel to values. draw never reads it.
   */
  public String[] labels;

  /**
   * Only the stream constructor fills this, with entries tagged 3, and other slots stay null. The
   * int constructor leaves the whole array null. Kind 55 draws strings[index] after checking the
   * array exists and the index is in range.
   */
  public String[] strings;

  /**
   * Numeric entries, which are 0 for string-tagged or unknown tags. Depending on kind, draw reads
   * them as pairs for drawValue (index and index + 1), as grid spacing and cell sizes (kinds 25
   * and 29), or as RGB colors (kinds 44 to 47).
   */
  public int[] values;

  /**
   * Two animation slots, created on the first drawSprite call. Kind 11 uses slot 0 and kind 12
   * uses slot 1.
   */
  private Animation[] sprites;
  /**
   * Vertical lift in pixels for kind 52, switching between 0 and 2. The frame field counts draws
   * between switches, and both are per instance.
   */
  private int offset;
  private int frame;

  /**
   * Leaves every field at its default. copy uses it and then fills in only the fields it carries
   * over.
   */
  public WidgetRecord() {
  }

  /**
   * Reads "/ui/<kind>.mp" from the class's resources. The layout is a count byte, then for each
   * entry a UTF-8 label, a type tag byte and a value sized by the tag.
   */
  public WidgetRecord(int kind) {
    this.kind = kind;
    StringBuffer path;
    (path = new StringBuffer()).append("/ui/");
    path.append(this.kind);
    path.append(".mp");
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path.toString()));
    try {
      // The count is read first because it sizes every array before the entry loop.
      this.count = stream.readByte();
      this.labels = new String[this.count];
      this.values = new int[this.count];
      for (int i = 0; i < this.count; ++i) {
        this.labels[i] = GameUtils.readUtf8String(stream);
        // Tag 0 reads one signed byte (-128 to 127), tag 1 a short and tag 2 an int. Each fills
        // values[i].
        switch (stream.readByte()) {
          case 0:
            this.values[i] = stream.readByte();
            break;
          case 1:
            this.values[i] = stream.readShort();
            break;
          case 2:
            this.values[i] = stream.readInt();
            break;
          case 3:
            // string values are skipped when loading from a resource file
            GameUtils.readUtf8String(stream);
            break;
          // Any other tag reads no value bytes, so values[i] stays 0 and the next label is read
          // right away.
          default:
            break;
        }
      }
      // The stream is closed only after every entry has been read.
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads a record in the same entry layout, but first reads a short kind, and it keeps tag-3
   * strings in strings[i]. The stream is not closed and is left just past this record, so several
   * records can be read from one stream in turn. A null stream leaves every field at its default.
   */
  public WidgetRecord(DataInputStream stream) {
    try {
      if (stream != null) {
        // Here the kind comes from the data itself rather than from a caller, unlike the int
        // constructor.
        this.kind = stream.readShort();
        this.count = stream.readByte();
        this.labels = new String[this.count];
        this.strings = new String[this.count];
        this.values = new int[this.count];
        for (int i = 0; i < this.count; ++i) {
          this.labels[i] = GameUtils.readUtf8String(stream);
          switch (stream.readByte()) {
            case 0:
              this.values[i] = stream.readByte();
              break;
            case 1:
              this.values[i] = stream.readShort();
              break;
            case 2:
              this.values[i] = stream.readInt();
              break;
            case 3:
              this.strings[i] = GameUtils.readUtf8String(stream);
              break;
            default:
              break;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a record with new values and strings arrays of the same length, holding the same
   * elements. Only kind, count, values and strings are carried over, so the copy's labels are null
   * and its x, y, width and height are 0.
   */
  public final WidgetRecord copy() {
    WidgetRecord record = new WidgetRecord();
    record.kind = this.kind;
    record.count = this.count;
    record.values = new int[this.count];
    record.strings = new String[this.count];
    for (int i = 0; i < this.count; ++i) {
      record.values[i] = this.values[i];
      record.strings[i] = this.strings[i];
    }
    return record;
  }

  // draws the image at values[index] cut to the share current / max of the widget width
  private void drawScaled(Graphics graphics, int baseX, int baseY, int current, int max, int index) {
    int limit;
    // The product is taken before the division so integer math keeps precision. With width 60,
    // current 30 and max 120, limit is 60 * 30 / 120 = 15 pixels. max must be nonzero, and a
    // result of 0 or less draws nothing.
    if ((limit = this.width * current / max) > 0) {
      this.drawValue(graphics, baseX, baseY, index, limit);
    }
  }

  /**
   * Uses values[index] and values[index + 1] as the pair passed to Item.cellRect. The region is cut
   * to min(limit, rect[2]) pixels wide, and nothing is drawn when index + 1 is past the end.
   */
  private void drawValue(Graphics graphics, int baseX, int baseY, int index, int limit) {
    if (this.values.length > index + 1) {
      // An Item is built only to turn the pair into a source rectangle. rect[0] and rect[1] are
      // the source x and y, and rect[2] and rect[3] are the width and height.
      Item item = new Item();
      int[] rect = item.cellRect(this.values[index], this.values[index + 1]);
      if (limit > 0) {
        // Clamping to limit is how bars and small glyphs get cut. With limit 7 and a 12-pixel
        // cell, only the left 7 pixels are drawn, and a limit of this.width or more draws the
        // whole cell.
        int drawWidth = limit <= rect[2] ? limit : rect[2];
        // The image is looked up with values[index] boxed as an Integer. It is placed at the
        // element's own x and y plus the base, so callers shift it by changing baseX or baseY.
        GameUtils.drawImageRegion(graphics, Item.getUiImage(new Integer(this.values[index])), baseX + this.x, baseY + this.y, rect[0], rect[1], drawWidth, rect[3], 0);
      }
    }
  }

  /**
   * The effect with id values[0] is fetched and started on every call, replacing what the slot
   * held before, and is then painted at the element's origin.
   */
  private void drawSprite(Graphics graphics, int baseX, int baseY, int slot) {
    if (this.sprites == null) {
      this.sprites = new Animation[2];
    }
    this.sprites[slot] = GameResources.getEffect((short) this.values[0], 1);
    this.sprites[slot].start(-1);
    this.sprites[slot].paint(graphics, baseX + this.x, baseY + this.y);
  }

  /**
   * Returns the equipment shown for the current menu section. Section 1 gives the equipped item,
   * and section 2 looks up equipItems (which 0) or equipSlots (which 1) at that section's cursor,
   * where element 1 of each short[] entry is the equipment id. A cursor outside the list, or any
   * other section or which, returns null.
   */
  private static ItemData findList(int which) {
    ItemData result = null;
    int cursor = GameScreen.menuCursor[GameScreen.menuSection];
    switch (GameScreen.menuSection) {
      case 1:
        result = PlayerController.equipment;
        break;
      case 2:
        switch (which) {
          case 0:
            if (cursor >= 0 && cursor < GameScreen.playerState.equipItems.size()) {
              short[] entry;
              result = GameResources.findEquip((entry = (short[]) GameScreen.playerState.equipItems.elementAt(cursor))[1]);
            }
            return result;
          case 1:
            if (cursor >= 0 && cursor < GameScreen.playerState.equipSlots.size()) {
              short[] entry;
              result = GameResources.findEquip((entry = (short[]) GameScreen.playerState.equipSlots.elementAt(cursor))[1]);
            }
            return result;
          default:
            return result;
        }
      default:
        break;
    }
    return result;
  }

  /**
   * Returns equipment statValues[stat] from one of four places. Source 1 is the equipped item, 2
   * is equipItems at the section cursor, 3 is GameScreen.selectedEntry and 4 is equipSlots at the
   * section cursor. When the list is empty, the cursor is at or past its end or the lookup finds
   * nothing, the result is 0.
   */
  private static int readValue(int source, int stat) {
    int value = 0;
    switch (source) {
      case 1: {
        ItemData equipment;
        if ((equipment = PlayerController.equipment) != null) {
          value = equipment.statValues[stat];
        }
        break;
      }
      case 2: {
        int size = GameScreen.playerState.equipItems.size();
        // For both sources 2 and 4, the cursor is the one stored for the menu section currently
        // open.
        int cursor = GameScreen.menuCursor[GameScreen.menuSection];
        ItemData equip;
        if (size > 0 && cursor < size
            && (equip = GameResources.findEquip(((short[]) GameScreen.playerState.equipItems.elementAt(cursor))[1])) != null) {
          value = equip.statValues[stat];
        }
        break;
      }
      case 3: {
        ItemData equip;
        // For source 3, selectedEntry[1] is the equipment id, the same layout as the short[] list
        // entries.
        if (GameScreen.selectedEntry != null && (equip = GameResources.findEquip(GameScreen.selectedEntry[1])) != null) {
          value = equip.statValues[stat];
        }
        break;
      }
      case 4: {
        int size = GameScreen.playerState.equipSlots.size();
        int cursor = GameScreen.menuCursor[GameScreen.menuSection];
        ItemData equip;
        if (size > 0 && cursor < size
            && (equip = GameResources.findEquip(((short[]) GameScreen.playerState.equipSlots.elementAt(cursor))[1])) != null) {
          value = equip.statValues[stat];
        }
        break;
      }
      default:
        break;
    }
    return value;
  }

  /**
   * Draws only when the open menu sprite has type 17 and an entry is selected. It compares
   * stats.getValue(stat) with lastValues[stat] and draws the first in num3Image when higher,
   * num2Image when lower and num1Image when equal.
   */
  private void drawBadge(Graphics graphics, int baseX, int baseY, int stat) {
    if (GameScreen.menuSprite != null && GameScreen.menuSprite.type == 17 && GameScreen.selectedEntry != null) {
      GameResources.findEquip(GameScreen.selectedEntry[1]);
      int value = GameScreen.playerState.stats.getValue(stat);
      int current = GameScreen.playerState.stats.lastValues[stat];
      if (value > current) {
        GameUtils.drawNumber(graphics, GameResources.num3Image, baseX + this.x, baseY + this.y, value, 7, 7);
        return;
      }
      if (value < current) {
        GameUtils.drawNumber(graphics, GameResources.num2Image, baseX + this.x, baseY + this.y, value, 7, 7);
        return;
      }
      GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, value, 7, 7);
    }
  }

  // draws this widget according to its kind; index selects the element or variant to show
  public final void draw(Graphics graphics, int baseX, int baseY, int index) {
    // Each branch draws inside the element's rectangle unless it sets another clip. Cell-based
    // branches such as 25 set one clip per cell, and the clip is widened again at the end.
    graphics.setClip(baseX + this.x, baseY + this.y, this.width, this.height);
    switch (this.kind) {
      case 1:
        // With the rage stone, the image pair at index 2 is drawn, and otherwise the pair at index
        // 0, each at full width.
        this.drawValue(graphics, baseX, baseY, (GameScreen.playerState.hasRageStone ? 1 : 0) * 2, this.width);
        break;
      case 2: {
        // The stat column is wherever code 4 sits in primarySlots. Its current and total values
        // give the bar fill, and index * 2 picks a separate bar image for each variant.
        int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
        int current = GameScreen.playerState.stats.lastValues[stat];
        int max = GameScreen.playerState.stats.totalValues[stat];
        this.drawScaled(graphics, baseX, baseY, current, max, index * 2);
        switch (index) {
          case 0: {
            // Right-aligns "current, separator, max" in 6-pixel digits. With current 85 and max
            // 120, the widths are 12 and 18, left = baseX + width - 36, the separator sits at left
            // + 12 and the max at left + 18.
            int currentWidth = GameUtils.countDigits(current) * 6;
            int maxWidth = GameUtils.countDigits(max) * 6;
            int left = baseX + this.width - (currentWidth + maxWidth + 6);
            ++baseY;
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x, baseY + this.y, current, 6, 7);
            // The separator is the 11th of 11 equal cells in the digit strip, starting at image
            // width / 11 * 10.
            GameUtils.drawImageRegion(graphics, GameResources.num4Image, left + this.x + currentWidth, baseY + this.y, GameResources.num4Image.getWidth() / 11 * 10, 0, 6, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x + currentWidth + 6, baseY + this.y, max, 6, 7);
            break;
          }
          case 1: {
            // Same layout as index 0 but with 7-pixel cells and numJImage, lowered by 3 pixels
            // plus one more in each call.
            int currentWidth = GameUtils.countDigits(current) * 7;
            int maxWidth = GameUtils.countDigits(max) * 7;
            int left = baseX + this.width - (currentWidth + maxWidth + 7);
            baseY += 3;
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x, baseY + this.y + 1, current, 7, 7);
            GameUtils.drawImageRegion(graphics, GameResources.numJImage, left + this.x + currentWidth, baseY + this.y + 1, GameResources.numJImage.getWidth() / 11 * 10, 0, 7, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x + currentWidth + 7, baseY + this.y + 1, max, 7, 7);
            break;
          }
          default:
            break;
        }
        break;
      }
      case 3: {
        // Same gauge as kind 2 for the stat stored under code 6 in primarySlots. In its index 1
        // variant, the digits get no extra pixel of drop.
        int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) 6);
        int current = GameScreen.playerState.stats.lastValues[stat];
        int max = GameScreen.playerState.stats.totalValues[stat];
        this.drawScaled(graphics, baseX, baseY, current, max, index * 2);
        switch (index) {
          case 0: {
            int currentWidth = GameUtils.countDigits(current) * 6;
            int maxWidth = GameUtils.countDigits(max) * 6;
            int left = baseX + this.width - (currentWidth + maxWidth + 6);
            ++baseY;
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x, baseY + this.y, current, 6, 7);
            GameUtils.drawImageRegion(graphics, GameResources.num4Image, left + this.x + currentWidth, baseY + this.y, GameResources.num4Image.getWidth() / 11 * 10, 0, 6, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x + currentWidth + 6, baseY + this.y, max, 6, 7);
            break;
          }
          case 1: {
            int currentWidth = GameUtils.countDigits(current) * 7;
            int maxWidth = GameUtils.countDigits(max) * 7;
            int left = baseX + this.width - (currentWidth + maxWidth + 7);
            baseY += 3;
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x, baseY + this.y, current, 7, 7);
            GameUtils.drawImageRegion(graphics, GameResources.numJImage, left + this.x + currentWidth, baseY + this.y, GameResources.numJImage.getWidth() / 11 * 10, 0, 7, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x + currentWidth + 7, baseY + this.y, max, 7, 7);
            break;
          }
          default:
            break;
        }
        break;
      }
      case 4: {
        int current = GameScreen.playerState.stats.experience;
        int max;
        // The bar is drawn only when expToNext is positive, because drawScaled divides by it. The
        // digits below are drawn even when it is 0.
        if ((max = GameScreen.playerState.stats.expToNext) > 0) {
          this.drawScaled(graphics, baseX, baseY, current, max, index * 2);
        }
        switch (index) {
          case 0: {
            int currentWidth = GameUtils.countDigits(current) * 6;
            int maxWidth = GameUtils.countDigits(max) * 6;
            int left = baseX + this.width - (currentWidth + maxWidth + 6);
            // Index 0 raises the digits 5 pixels, where kinds 2 and 3 lower them by 1.
            baseY -= 5;
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x, baseY + this.y, current, 6, 7);
            GameUtils.drawImageRegion(graphics, GameResources.num4Image, left + this.x + currentWidth, baseY + this.y, GameResources.num4Image.getWidth() / 11 * 10, 0, 6, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.num4Image, left + this.x + currentWidth + 6, baseY + this.y, max, 6, 7);
            break;
          }
          case 1: {
            int currentWidth = GameUtils.countDigits(current) * 7;
            int maxWidth = GameUtils.countDigits(max) * 7;
            int left = baseX + this.width - (currentWidth + maxWidth + 7);
            baseY += 3;
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x, baseY + this.y, current, 7, 7);
            GameUtils.drawImageRegion(graphics, GameResources.numJImage, left + this.x + currentWidth, baseY + this.y, GameResources.numJImage.getWidth() / 11 * 10, 0, 7, 7, 0);
            GameUtils.drawNumber(graphics, GameResources.numJImage, left + this.x + currentWidth + 7, baseY + this.y, max, 7, 7);
            break;
          }
          default:
            break;
        }
        break;
      }
      case 5:
        // Shows the target's template name in white (0xFFFFFF). Anchor 20 is Graphics.TOP |
        // Graphics.LEFT. Any target that is not a Monster is treated as a Monster2, and a missing
        // template leaves the text empty.
        if (GameScreen.playerState.target != null) {
          graphics.setColor(16777215);
          String text = "";
          if (GameScreen.playerState.target instanceof Monster) {
            Monster monster;
            if ((monster = (Monster) GameScreen.playerState.target).template != null) {
              text = monster.template.displayName;
            }
          } else {
            Monster2 monster;
            if ((monster = (Monster2) GameScreen.playerState.target).template != null) {
              text = monster.template.displayName;
            }
          }
          graphics.drawString(text, baseX + this.x, baseY + this.y, 20);
        }
        break;
      case 6:
        if (GameScreen.playerState.target != null) {
          String text = "";
          if (GameScreen.playerState.target instanceof Monster) {
            Monster monster;
            if ((monster = (Monster) GameScreen.playerState.target).template != null) {
              text = monster.template.description;
            }
          } else {
            Monster2 monster;
            if ((monster = (Monster2) GameScreen.playerState.target).template != null) {
              text = monster.template.description;
            }
          }
          // The template description is read as a decimal integer for display in digits, so it
          // must hold one for Integer.parseInt to succeed. An empty description draws nothing.
          if (text.length() > 0) {
            int number = Integer.parseInt(text);
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, number, 8, 9);
          }
        }
        break;
      case 8: {
        // Index 0 draws the level in 11 by 12 digits, and any other index draws it in 7 by 7
        // digits.
        byte rank = GameScreen.playerState.stats.level;
        switch (index) {
          case 0: {
            int shift = 0;
            // A level below 10 moves one digit width to the right, so a single digit lines up with
            // the right-hand digit of a two-digit level. For example, level 7 is drawn at x + 11.
            if (rank < 10) {
              shift = 1;
            }
            GameUtils.drawNumber(graphics, GameResources.numBigImage, baseX + this.x + shift * 11, baseY + this.y, rank, 11, 12);
            break;
          }
          default:
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, rank, 7, 7);
            break;
        }
        break;
      }
      case 9:
        if (GameScreen.playerState.target != null) {
          // The hit-point column is wherever code 4 sits in secondarySlots. A Monster gets one bar
          // of current over template maximum using pair 0.
          int stat = GameResources.indexOfByte(GameResources.secondarySlots, (byte) 4);
          if (GameScreen.playerState.target instanceof Monster) {
            Monster monster;
            if ((monster = (Monster) GameScreen.playerState.target).template != null) {
              this.drawScaled(graphics, baseX, baseY, monster.stats[stat], monster.template.statValues[stat], 0);
            }
            break;
          }
          Monster2 monster;
          if ((monster = (Monster2) GameScreen.playerState.target).template != null) {
            // Monster2 keeps current hit points in its own currentHp array, indexed by the same
            // column.
            int hp = monster.currentHp[stat];
            int maxHp;
            // the bar is drawn in four layered segments
            int segment = (maxHp = monster.template.statValues[stat]) / 4;
            int remainder = maxHp % 4;
            // Bars are tested from the top layer down. With maxHp 103, segment is 25 and remainder
            // 3. For hp 90, bar 3 matches because 75 < 90 <= 103, so layer 2 is drawn full and
            // then layer 3 is drawn at 15 of 25 pixels-worth. Hp of 0 or below matches no bar and
            // draws nothing.
            for (int bar = 3; bar >= 0; bar--) {
              // The remainder widens only the upper bound, so leftover points from an uneven split
              // land in the segment being tested. Hp exactly on a boundary, such as 75, falls to
              // the lower bar and fills its layer, because 75 - 25 * 2 is 25.
              if (segment * bar < hp && segment * (bar + 1) + remainder >= hp) {
                // The layer just below is drawn full first, so the partial top layer sits over a
                // complete bar. Bar 0 has nothing below it.
                if (bar > 0) {
                  this.drawScaled(graphics, baseX, baseY, segment, segment, (bar - 1) * 2);
                }
                this.drawScaled(graphics, baseX, baseY, hp - segment * bar, segment, bar * 2);
                break;
              }
            }
          }
        }
        break;
      case 10:
        // The whole kind draws nothing unless GameResources.activeIndex is 0.
        if (GameResources.activeIndex != 0) {
          break;
        }
        switch (index) {
          case 0:
          case 1:
          case 2: {
            // The frame image pair starts at index 2 before any upgrade and at 8 after. For index
            // 1 with upgradeCount 0 it reads values[4] and values[5], and with an upgrade
            // values[10] and values[11].
            this.drawValue(graphics, baseX, baseY, index * 2 + (GameScreen.playerState.stats.upgradeCount == 0 ? 2 : 8), this.width);
            short type;
            CharacterData entry;
            // slotConfig[upgradeCount][index] holds a type and an id. A positive type makes the id
            // a skill, whose portrait is drawn over the frame after the clip is set back to the
            // element.
            if ((type = GameScreen.playerState.stats.slotConfig[GameScreen.playerState.stats.upgradeCount][index][0]) > 0
                && (entry = GameResources.findSkill(GameScreen.playerState.stats.slotConfig[GameScreen.playerState.stats.upgradeCount][index][1])) != null
                && entry.portrait != null) {
              graphics.setClip(baseX + this.x, baseY + this.y, this.width, this.height);
              GameUtils.drawImageRegion(graphics, entry.portrait, baseX + this.x, baseY + this.y, 0, 0, entry.portrait.getWidth(), entry.portrait.getHeight(), 0);
            }
            break;
          }
          case 3: {
            // Slot 3 draws no frame. It draws a goods icon only when its type is 2.
            short type = GameScreen.playerState.stats.slotConfig[GameScreen.playerState.stats.upgradeCount][index][0];
            short id = GameScreen.playerState.stats.slotConfig[GameScreen.playerState.stats.upgradeCount][index][1];
            switch (type) {
              case 2: {
                LevelInfo info;
                if ((info = GameResources.findGoods(id)) != null && info.icon != null) {
                  graphics.setClip(baseX + this.x, baseY + this.y, this.width, this.height);
                  GameUtils.drawImageRegion(graphics, info.icon, baseX + this.x, baseY + this.y, 0, 0, info.icon.getWidth(),
                          info.icon.getHeight(), 0);
                }
                break;
              }
              default:
                break;
            }
            break;
          }
          default:
            break;
        }
        break;
      case 11:
        switch (index) {
          // Index 99 always paints the sprite, while other indices paint it only when they equal
          // the open menu section. Kind 12 repeats this with slot 1.
          case 99:
            this.drawSprite(graphics, baseX, baseY, 0);
            break;
          default:
            if (index == GameScreen.menuSection) {
              this.drawSprite(graphics, baseX, baseY, 0);
            }
            break;
        }
        break;
      case 12:
        switch (index) {
          case 99:
            this.drawSprite(graphics, baseX, baseY, 1);
            break;
          default:
            if (index == GameScreen.menuSection) {
              this.drawSprite(graphics, baseX, baseY, 1);
            }
            break;
        }
        break;
      case 20:
        // The image pair follows the top-level menu cursor, at index menuCursor[0] * 2.
        this.drawValue(graphics, baseX, baseY, GameScreen.menuCursor[0] * 2, this.width);
        break;
      case 21:
        // Only the entry under the top-level cursor is drawn. The cursor effect is added at +22,
        // +30 only while menu section 0 is active.
        if (GameScreen.menuCursor[0] == index) {
          this.drawValue(graphics, baseX, baseY, index * 2, this.width);
          if (GameScreen.menuSection == 0) {
            GameResources.effect21.paint(graphics, baseX + this.x + 22, baseY + this.y + 30);
          }
        }
        break;
      case 22:
        switch (index) {
          case 0:
            if (GameScreen.menuWidget != null) {
              // The menu widget is restarted and then painted each time, anchored at the
              // horizontal middle of the element's bottom edge.
              GameScreen.menuWidget.restart();
              GameScreen.menuWidget.paint(graphics, baseX + this.x + (this.width >> 1), baseY + this.y + this.height);
            }
            break;
          default:
            break;
        }
        break;
      case 23: {
        // indices from 100 on draw the comparison badge instead of the plain value
        boolean badge = false;
        if (index >= 100) {
          index -= 100;
          badge = true;
        }
        switch (index) {
          case 0:
          case 1: {
            // Here index doubles as the slot code looked up in primarySlots, so index 0 and index
            // 1 each show their own stat's last value.
            int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) index);
            if (!badge) {
              int value = GameScreen.playerState.stats.lastValues[stat];
              GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, value, 8, 9);
              break;
            }
            this.drawBadge(graphics, baseX, baseY, stat);
            break;
          }
          case 4:
          case 6: {
            int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) index);
            if (!badge) {
              // With the type-17 menu sprite open, only the total is shown. Otherwise
              // menuCursor[0] 0 shows "current, separator, max" and 1 shows the stat of the
              // equipment chosen by the open section.
              if (GameScreen.menuSprite != null && GameScreen.menuSprite.type == 17) {
                int limit = GameScreen.playerState.stats.totalValues[stat];
                GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, limit, 7, 7);
                break;
              }
              switch (GameScreen.menuCursor[0]) {
                case 0: {
                  int current = GameScreen.playerState.stats.lastValues[stat];
                  int max = GameScreen.playerState.stats.totalValues[stat];
                  int offsetX = GameUtils.countDigits(current) * 7;
                  GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, current, 7, 7);
                  // The separator is image pair 0 cut to 7 pixels, placed right after the current
                  // value's digits, and the max follows 7 pixels later.
                  this.drawValue(graphics, baseX + offsetX, baseY, 0, 7);
                  GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + offsetX + 7, baseY + this.y, max, 7, 7);
                  break;
                }
                case 1: {
                  int value = 0;
                  switch (GameScreen.menuSection) {
                    case 1:
                      // Section 1 reads the equipped item and section 2 reads the equipItems entry
                      // under the cursor. Other sections show 0.
                      value = readValue(1, stat);
                      break;
                    case 2:
                      value = readValue(2, stat);
                      break;
                    default:
                      break;
                  }
                  GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, value, 7, 7);
                  break;
                }
                default:
                  break;
              }
              break;
            }
            this.drawBadge(graphics, baseX, baseY, stat);
            break;
          }
          case 10:
          case 11: {
            int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) index);
            if (!badge) {
              int value;
              if (GameScreen.menuSprite != null && GameScreen.menuSprite.type == 17) {
                value = GameScreen.playerState.stats.totalValues[stat];
              } else {
                switch (GameScreen.menuCursor[0]) {
                  case 0:
                    value = GameScreen.playerState.stats.lastValues[stat];
                    // The pair at index 2 is drawn right after where the digits will end, and the
                    // number itself is drawn below at the element's origin.
                    this.drawValue(graphics, baseX + GameUtils.countDigits(value) * 7, baseY, 2, 7);
                    break;
                  case 1:
                    value = 0;
                    switch (GameScreen.menuSection) {
                      case 1:
                        value = readValue(1, stat);
                        break;
                      case 2:
                        value = readValue(2, stat);
                        break;
                      default:
                        break;
                    }
                    break;
                  default:
                    // Any menuCursor[0] other than 0 or 1 shows the last value with no suffix
                    // image.
                    value = GameScreen.playerState.stats.lastValues[stat];
                    break;
                }
              }
              GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, value, 8, 9);
              break;
            }
            this.drawBadge(graphics, baseX, baseY, stat);
            break;
          }
          case 20:
            // The level is drawn in 10 by 12 digits from numLvImage.
            GameUtils.drawNumber(graphics, GameResources.numLvImage, baseX + this.x, baseY + this.y, GameScreen.playerState.stats.level, 10, 12);
            break;
          case 21: {
            int current = GameScreen.playerState.stats.experience;
            int max;
            // "experience / expToNext" is drawn only when the threshold is positive. Otherwise
            // nothing is drawn.
            if ((max = GameScreen.playerState.stats.expToNext) > 0) {
              int offsetX = GameUtils.countDigits(current) * 7;
              GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, current, 7, 7);
              this.drawValue(graphics, baseX + offsetX, baseY, 0, 7);
              GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + offsetX + 7, baseY + this.y, max, 7, 7);
            }
            break;
          }
          case 22:
            GameUtils.drawNumber(graphics, GameResources.numMImage, baseX + this.x, baseY + this.y, GameScreen.playerState.score, 6, 11);
            break;
          case 23: {
            // Shows "item count / AnimTable.maxItems", with pair 6 cut to 7 pixels as the
            // separator.
            int size = GameScreen.playerState.items.size();
            int capacity = AnimTable.maxItems;
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, size, 7, 7);
            int offsetX = GameUtils.countDigits(size) * 7;
            this.drawValue(graphics, baseX + offsetX, baseY, 6, 7);
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + offsetX + 7, baseY + this.y, capacity, 7, 7);
            break;
          }
          case 24:
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, GameScreen.menuPriceTotal, 8, 9);
            break;
          case 25:
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, GameScreen.menuQuantity, 8, 9);
            break;
          case 26: {
            int price = 0;
            // In a shop with listed items, tabs 0 and 1 hold ItemData and later tabs hold
            // LevelInfo at subIndex. Without a shop, the pending dialog item's price is used, and
            // otherwise 0.
            if (GameRunner.world.shopSprite != null && GameScreen.itemSlots.size() > 0) {
              switch (GameScreen.menuTab) {
                case 0:
                case 1:
                  price = ((ItemData) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).price;
                  break;
                default:
                  price = ((LevelInfo) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).price;
                  break;
              }
            } else if (GameRunner.world.dialogSprite != null && GameRunner.world.pendingItem != null) {
              price = GameRunner.world.pendingItem.price;
            }
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, price, 8, 9);
            break;
          }
          case 27: {
            int done = 0;
            int total = GameResources.tasks.length;
            // Counts tasks whose state is 2 and draws that number over the total task count.
            for (int i = 0; i < total; ++i) {
              if (GameResources.tasks[i].state == 2) {
                ++done;
              }
            }
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, done, 7, 7);
            int offsetX = GameUtils.countDigits(done) * 7;
            this.drawValue(graphics, baseX + offsetX, baseY, 6, 7);
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + offsetX + 7, baseY + this.y, total, 7, 7);
            break;
          }
          case 28: {
            int level = GameScreen.playerState.level;
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, level, 7, 7);
            int offsetX = GameUtils.countDigits(level) * 7;
            this.drawValue(graphics, baseX + offsetX, baseY, 6, 7);
            // The right-hand number is the literal 6, not a field.
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + offsetX + 7, baseY + this.y, 6, 7, 7);
            break;
          }
          case 29:
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, GameScreen.playerState.coinCount, 7, 7);
            break;
          case 30:
            GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, GameScreen.playerState.gemCount, 7, 7);
            break;
          default:
            break;
        }
        break;
      }
      case 24: {
        // Chooses text by index, and a null str skips drawing. Index 0 describes the equipItems or
        // skillItems entry under section 2's cursor, picked by menuCursor[1].
        String str = null;
        switch (index) {
          case 0:
            if (GameScreen.menuSection == 2) {
              int cursor = GameScreen.menuCursor[GameScreen.menuSection];
              switch (GameScreen.menuCursor[1]) {
                case 0: {
                  int size;
                  ItemData data;
                  if ((size = GameScreen.playerState.equipItems.size()) > 0 && cursor < size
                      && (data = GameResources.findEquip(((short[]) GameScreen.playerState.equipItems.elementAt(cursor))[1])) != null) {
                    str = data.description;
                  }
                  break;
                }
                case 1: {
                  int size;
                  LevelInfo data;
                  if ((size = GameScreen.playerState.skillItems.size()) > 0 && cursor < size
                      && (data = GameResources.findGoods(((short[]) GameScreen.playerState.skillItems.elementAt(cursor))[1])) != null) {
                    str = data.description;
                  }
                  break;
                }
                default:
                  break;
              }
            }
            break;
          case 1: {
            int cursor;
            CharacterData ch;
            // Index 1 needs a section above 0 and a cursor inside stats.items, and uses that
            // CharacterData's description.
            if (GameScreen.menuSection > 0 && (cursor = GameScreen.menuCursor[GameScreen.menuSection]) >= 0
                && cursor < GameScreen.playerState.stats.items.length
                && (ch = GameScreen.playerState.stats.items[cursor]) != null) {
              str = ch.description;
            }
            break;
          }
          case 2: {
            int cursor;
            if (GameScreen.menuSection == 1 && (cursor = GameScreen.menuCursor[GameScreen.menuSection]) >= 0
                && cursor < GameScreen.playerState.items.size()) {
              short[] entry;
              // Entry element 0 picks the lookup: 1 finds equipment and 2 finds goods, and element
              // 1 is the id in both.
              switch ((entry = (short[]) GameScreen.playerState.items.elementAt(cursor))[0]) {
                case 1: {
                  ItemData data;
                  if ((data = GameResources.findEquip(entry[1])) != null) {
                    str = data.description;
                  }
                  break;
                }
                case 2: {
                  LevelInfo info;
                  if ((info = GameResources.findGoods(entry[1])) != null) {
                    str = info.description;
                  }
                  break;
                }
                default:
                  break;
              }
            }
            break;
          }
          case 3:
            if (GameRunner.world.shopSprite != null && GameScreen.itemSlots.size() > 0) {
              switch (GameScreen.menuTab) {
                case 0:
                case 1:
                  str = ((ItemData) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).description;
                  break;
                default:
                  str = ((LevelInfo) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).description;
                  break;
              }
            }
            break;
          case 4:
            if (GameRunner.world.pendingItem != null) {
              str = GameRunner.world.pendingItem.description;
            }
            break;
          case 9:
            if (GameRunner.world.lines != null && GameRunner.world.lines.length > 0) {
              str = GameRunner.world.lines[0];
            }
            break;
          case 10: {
            int cursor;
            MessageLog task;
            if ((cursor = GameScreen.menuCursor[GameScreen.menuSection]) >= 0 && cursor < GameResources.tasks.length
                && GameScreen.menuSection > 0 && (task = GameResources.tasks[cursor]) != null) {
              // A task in state 0 shows a fixed string instead of its description.
              if (task.state == 0) {
                str = "\u4efb\u52a1\u672a\u6fc0\u6d3b";
                break;
              }
              str = task.description;
              switch (task.state) {
                case 1: {
                  // append the progress counter of the matching message
                  int size = GameScreen.messages.size();
                  for (int i = 0; i < size; ++i) {
                    int[] message = (int[]) GameScreen.messages.elementAt(i);
                    // Appends "(count/target)" from the first message whose id matches the task
                    // and whose second field is 3. With counters[message[4]] at 2 and message[3]
                    // at 5, "desc" becomes "desc(2/5)".
                    if (message[0] == task.id && message[1] == 3) {
                      str = (new StringBuffer()).append(str).append("(").append(GameScreen.counters[message[4]]).append("/").append(message[3]).append(")").toString();
                      break;
                    }
                  }
                  break;
                }
                default:
                  break;
              }
            }
            break;
          }
          default:
            break;
        }

        if (str != null) {
          final String[] lines = GameUtils.wrapText(AnimTable.font, str, this.width);
          // The total height is the line count times the line height. For example, 5 lines at 14
          // pixels give 70.
          int totalHeight = 0;
          int length = lines.length;
          for (int i = 0; i < length; ++i) {
            totalHeight += AnimTable.lineHeight;
          }
          int dy = 0;
          // Text taller than the box scrolls. dy starts at -height, so the first line begins one
          // box height below the top and rises one pixel per draw as menuIndex grows. With height
          // 40 and total 70, it resets once dy reaches 70, when menuIndex is 110.
          if (totalHeight > this.height) {
            // menuIndex is shared with kind 40's message timer, so both advance the same counter.
            dy = GameScreen.menuIndex - this.height;
          }
          graphics.setClip(baseX + this.x, baseY + this.y, this.width, this.height);
          for (int i = 0; i < length; ++i) {
            graphics.setColor(16777215);
            graphics.drawString(lines[i], baseX + this.x, baseY + this.y + AnimTable.lineHeight * i - dy, 0);
          }
          if (totalHeight > this.height) {
            if (dy >= totalHeight) {
              GameScreen.menuIndex = 0;
              break;
            }
            ++GameScreen.menuIndex;
          }
        }
        break;
      }
      case 25: {
        int cursorX = 0;
        int cursorY = 0;
        switch (index) {
          case 0: {
            int size;
            if ((size = GameScreen.playerState.items.size()) > 0) {
              // values[0] to values[3] are the horizontal gap, vertical gap, cell width and cell
              // height. The grid shows 21 cells, 7 columns by 3 rows, starting at menuScroll.
              int gapX = this.values[0];
              int gapY = this.values[1];
              int cellWidth = this.values[2];
              int cellHeight = this.values[3];
              for (int slot = GameScreen.menuScroll; slot < size && slot < GameScreen.menuScroll + 21; ++slot) {
                // The column comes from slot % 7 and the row from slot - menuScroll, so the grid
                // lines up only when menuScroll is a multiple of 7. With menuScroll 7, slot 9
                // lands in column 2 of row 0.
                int cellX = baseX + this.x + slot % 7 * (gapX + cellWidth);
                int cellY = baseY + this.y + (slot - GameScreen.menuScroll) / 7 * (gapY + cellHeight);
                short[] entry = (short[]) GameScreen.playerState.items.elementAt(slot);
                graphics.setClip(cellX, cellY, cellWidth, cellHeight);
                switch (entry[0]) {
                  case 1: {
                    ItemData equip;
                    if ((equip = GameResources.findEquip(entry[1])) != null) {
                      GameUtils.drawImageRegion(graphics, equip.icon, cellX, cellY, 0, 0, equip.icon.getWidth(), equip.icon.getHeight(), 0);
                    }
                    break;
                  }
                  case 2: {
                    LevelInfo goods;
                    if ((goods = GameResources.findGoods(entry[1])) != null) {
                      GameUtils.drawImageRegion(graphics, goods.icon, cellX, cellY, 0, 0, goods.icon.getWidth(), goods.icon.getHeight(), 0);
                      // A goods cell also shows its quantity, entry[2], in small digits just left
                      // of and below the icon's top.
                      GameUtils.drawNumber(graphics, GameResources.num5Image, cellX - 3, cellY + 10, entry[2], 7, 7);
                    }
                    break;
                  }
                  default:
                    break;
                }
                // The cursor sits past the highlighted cell's lower right corner. A zero
                // coordinate means no visible slot matched, so no effect is painted.
                if (slot == GameScreen.menuCursor[1]) {
                  cursorX = cellX + (cellWidth + gapX - 2);
                  cursorY = cellY + cellHeight + 16;
                }
              }
            }
            // The inventory cursor appears only outside section 0 and while no menu sprite is
            // open.
            if (GameScreen.menuSection != 0 && GameScreen.menuSprite == null && cursorX != 0 && cursorY != 0) {
              GameResources.effect21.paint(graphics, cursorX, cursorY);
            }
            break;
          }
          case 1: {
            int size;
            if ((size = GameScreen.itemSlots.size()) > 0) {
              int gapX = this.values[0];
              // The shop grid packs its rows 5 pixels tighter than values[1] gives, and it follows
              // subIndex instead of menuCursor[1].
              int gapY = this.values[1] - 5;
              int cellWidth = this.values[2];
              int cellHeight = this.values[3];
              for (int slot = GameScreen.menuScroll; slot < size && slot < GameScreen.menuScroll + 21; ++slot) {
                int cellX = baseX + this.x + slot % 7 * (gapX + cellWidth);
                int cellY = baseY + this.y + (slot - GameScreen.menuScroll) / 7 * (gapY + cellHeight);
                graphics.setClip(cellX, cellY, cellWidth, cellHeight);
                switch (GameScreen.menuTab) {
                  case 0:
                  case 1: {
                    ItemData equip;
                    if ((equip = (ItemData) GameScreen.itemSlots.elementAt(slot)) != null && equip.icon != null) {
                      GameUtils.drawImageRegion(graphics, equip.icon, cellX, cellY, 0, 0, equip.icon.getWidth(), equip.icon.getHeight(), 0);
                    }
                    break;
                  }
                  case 2: {
                    LevelInfo goods;
                    if ((goods = (LevelInfo) GameScreen.itemSlots.elementAt(slot)) != null && goods.icon != null) {
                      GameUtils.drawImageRegion(graphics, goods.icon, cellX, cellY, 0, 0, goods.icon.getWidth(), goods.icon.getHeight(), 0);
                    }
                    break;
                  }
                  default:
                    break;
                }
                if (slot == GameScreen.subIndex) {
                  cursorX = cellX + (gapX + cellWidth - 2);
                  cursorY = cellY + cellHeight + 16;
                }
              }
            }
            if (cursorX != 0 && cursorY != 0) {
              GameResources.effect21.paint(graphics, cursorX, cursorY);
            }
            break;
          }
          default:
            break;
        }
        break;
      }
      case 26: {
        ItemData equipment;
        if ((equipment = PlayerController.equipment) != null) {
          // The shift binds after the subtraction, so the icon is centred. A 30-pixel box and a
          // 20-pixel icon give an offset of 5.
          int offsetX = this.width - equipment.icon.getWidth() >> 1;
          int offsetY = this.height - equipment.icon.getHeight() >> 1;
          GameUtils.drawImageRegion(graphics, equipment.icon, baseX + this.x + offsetX, baseY + this.y + offsetY, 0, 0, equipment.icon.getWidth(),
                  equipment.icon.getHeight(), 0);
        }
        // The cursor is added when section 1's cursor equals this element's index.
        if (GameScreen.menuSection == 1 && index == GameScreen.menuCursor[1]) {
          GameResources.effect21.paint(graphics, baseX + this.x + this.width + 5, baseY + this.y + this.height + 15);
        }
        break;
      }
      case 27: {
        String str = "";
        boolean centered = false;
        switch (index) {
          case 0: {
            ItemData equip;
            // Index 0 names the equipment that findList(0) returns and centres it, and a null
            // result leaves an empty string.
            if ((equip = findList(0)) != null) {
              centered = true;
              str = equip.itemName;
            }
            break;
          }
          case 1:
            if (GameRunner.world.shopSprite != null) {
              // While a shop is open, the pending target is read as LevelInfo. Otherwise
              // selectedEntry[0] picks an equipment or goods name.
              str = ((LevelInfo) GameRunner.world.pendingTarget).name;
              break;
            }
            switch (GameScreen.selectedEntry[0]) {
              case 1: {
                ItemData equip;
                if ((equip = GameResources.findEquip(GameScreen.selectedEntry[1])) != null) {
                  str = equip.itemName;
                }
                break;
              }
              case 2: {
                LevelInfo goods;
                if ((goods = GameResources.findGoods(GameScreen.selectedEntry[1])) != null) {
                  str = goods.name;
                }
                break;
              }
              default:
                break;
            }
            break;
          case 2:
            centered = true;
            if (GameRunner.world.shopSprite != null && GameScreen.itemSlots.size() > 0) {
              switch (GameScreen.menuTab) {
                case 0:
                case 1:
                  str = ((ItemData) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).itemName;
                  break;
                default:
                  str = ((LevelInfo) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).name;
                  break;
              }
            }
            break;
          case 3:
            centered = true;
            if (GameRunner.world.pendingItem != null) {
              str = GameRunner.world.pendingItem.itemName;
            }
            break;
          case 4:
            if (GameScreen.menuSection == 1) {
              int cursor = GameScreen.menuCursor[GameScreen.menuSection];
              centered = true;
              if (cursor >= 0 && GameScreen.playerState.items.size() > cursor) {
                short[] entry;
                switch ((entry = (short[]) GameScreen.playerState.items.elementAt(cursor))[0]) {
                  case 1: {
                    ItemData equip;
                    if ((equip = GameResources.findEquip(entry[1])) != null) {
                      str = equip.itemName;
                    }
                    break;
                  }
                  case 2: {
                    LevelInfo goods;
                    if ((goods = GameResources.findGoods(entry[1])) != null) {
                      str = goods.name;
                    }
                    break;
                  }
                  default:
                    break;
                }
              }
            }
            break;
          case 5:
            // The status text is drawn centred as given.
            str = GameRunner.world.statusText;
            centered = true;
            break;
          case 6:
            if (GameScreen.menuSprite != null) {
              str = ((LevelInfo) GameRunner.world.pendingTarget).name;
            }
            break;
          case 7:
            centered = true;
            if (GameRunner.optionLabels != null) {
              // The label is chosen by the soundOn value used as an index.
              str = GameRunner.optionLabels[GameRunner.soundOn];
            }
            break;
          // Indices 8 and 9 draw an empty string, centred for 8.
          case 8:
            centered = true;
            break;
          case 9:
            break;
          default:
            // Any index of 10 or more names stats.items[index - 10].
            str = GameScreen.playerState.stats.items[index - 10].name;
            break;
        }
        if (centered) {
          // Centring uses a fixed character width. In a 100-pixel box, 5 characters at 12 pixels
          // give an offset of (100 - 60) >> 1 = 20.
          int offsetX = this.width - str.length() * AnimTable.charWidth >> 1;
          graphics.setColor(16777215);
          graphics.drawString(str, baseX + this.x + offsetX, baseY + this.y, 20);
          break;
        }
        graphics.setColor(16777215);
        graphics.drawString(str, baseX + this.x, baseY + this.y, 20);
        break;
      }
      case 29: {
        Vector vector = null;
        switch (index) {
          case 0:
            // Index 0 picks a list only when menuCursor[0] is 1: equipItems when menuCursor[1] is
            // 0, otherwise skillItems. In any other state, vector stays null and nothing is drawn.
            if (GameScreen.menuCursor[0] == 1) {
              if (GameScreen.menuCursor[1] == 0) {
                vector = GameScreen.playerState.equipItems;
                break;
              }
              vector = GameScreen.playerState.skillItems;
            }
            break;
          case 1:
            vector = GameScreen.playerState.equipSlots;
            break;
          default:
            vector = GameScreen.playerState.equipItems;
            break;
        }
        int size = 0;
        if (vector != null) {
          size = vector.size();
        }
        if (size > 0) {
          // values[0] is the cell step and values[1] the gap, and the strip is one row at baseY +
          // y.
          int cellWidth = this.values[0];
          int gap = this.values[1];
          int cellY = baseY + this.y;
          int selected = GameScreen.menuCursor[2];
          int column = 0;
          int slot = GameScreen.menuScroll;
          // one row of seven cells, wrapping around when the list is longer than the row
          while (column < 7) {
            int cellX = baseX + this.x + column % 7 * (cellWidth + gap);
            // Lists of 7 or fewer stop at their end. Longer lists wrap to 0, so with 9 entries and
            // menuScroll 5 the cells show slots 5, 6, 7, 8, 0, 1 and 2.
            if (slot >= size) {
              if (size <= 7) {
                break;
              }
              slot = 0;
            }
            short[] entry;
            if ((entry = (short[]) vector.elementAt(slot))[0] == 1) {
              ItemData equip;
              if ((equip = GameResources.findEquip(entry[1])) != null && equip.icon != null) {
                GameUtils.drawImageRegion(graphics, equip.icon, cellX, cellY, 0, 0, equip.icon.getWidth(), equip.icon.getHeight(), 0);
              }
            } else {
              LevelInfo data;
              if (entry[0] == 2 && (data = GameResources.findGoods(entry[1])) != null && data.icon != null) {
                GameUtils.drawImageRegion(graphics, data.icon, cellX, cellY, 0, 0, data.icon.getWidth(), data.icon.getHeight(), 0);
                // A goods cell shows its quantity, entry[2], at gap - 7 to the right and 10 pixels
                // down.
                GameUtils.drawNumber(graphics, GameResources.num5Image, cellX + gap - 7, cellY + 17 - 7, entry[2], 7, 7);
              }
            }
            // The cursor is drawn under the cell matching section 2's cursor, only while no menu
            // sprite is open.
            if (GameScreen.menuSection == 2 && slot == selected && GameScreen.menuSprite == null) {
              GameResources.effect21.paint(graphics, cellX + (cellWidth + gap - 2), cellY + 33);
            }
            column++;
            slot++;
          }
        }
        break;
      }
      case 30:
        // The highlight image pair 0 is shown only for the entry under section 1's cursor.
        if (GameScreen.menuSection == 1 && GameScreen.menuCursor[1] == index) {
          this.drawValue(graphics, baseX, baseY, 0, this.width);
        }
        break;
      case 31: {
        // scroll bar: position over total
        int position;
        int total;
        switch (index) {
          case 0:
            position = GameScreen.menuCursor[1];
            total = GameScreen.playerState.items.size();
            break;
          case 2:
            position = GameScreen.subIndex;
            total = GameScreen.itemSlots.size();
            break;
          case 3:
            position = 0;
            total = 0;
            break;
          case 4:
            position = GameResources.currentPage;
            total = GameResources.pageCount;
            break;
          default:
            // Index 1, and any index not listed, tracks menuCursor[1] over the task count.
            position = GameScreen.menuCursor[1];
            total = GameResources.tasks.length;
            break;
        }
        int offsetY;
        if (total == 0) {
          offsetY = 0;
        } else {
          // The knob moves proportionally. With height 100, position 3 and total 12, it drops 25
          // pixels, and an empty list keeps it at the top.
          offsetY = position * this.height / total;
        }
        this.drawValue(graphics, baseX, baseY + offsetY, 0, this.width);
        break;
      }
      case 32: {
        CharacterData data = GameScreen.playerState.stats.items[index];
        // A character with a portrait and a level above 0 is centred in the box. Otherwise a
        // placeholder image pair at index * 2 is drawn one pixel in.
        if (data != null && data.portrait != null && data.level > 0) {
          int offsetX = this.width - data.portrait.getWidth() >> 1;
          int offsetY = this.height - data.portrait.getHeight() >> 1;
          GameUtils.drawImageRegion(graphics, data.portrait, baseX + this.x + offsetX, baseY + this.y + offsetY, 0, 0, data.portrait.getWidth(),
                  data.portrait.getHeight(), 0);
        } else {
          this.drawValue(graphics, baseX + 1, baseY + 1, index * 2, this.width);
        }
        if (GameScreen.menuSection == 1 && index == GameScreen.menuCursor[1]) {
          GameResources.effect21.paint(graphics, baseX + this.x + this.width, baseY + this.y + this.height + 14);
        }
        break;
      }
      case 33:
      case 34:
      case 43:
      case 56:
      case 57:
        // These five kinds share one rule: the entry equal to subIndex gets its image pair at
        // subIndex * 2 and a cursor 35 pixels down at the right edge.
        if (GameScreen.subIndex == index) {
          this.drawValue(graphics, baseX, baseY, GameScreen.subIndex * 2, this.width);
          GameResources.effect21.paint(graphics, baseX + this.x + this.width, baseY + this.y + 35);
        }
        break;
      case 35:
        if (GameScreen.menuSection == 1) {
          // While section 1 is active, pair 0 is drawn with the cursor at +30, +25.
          this.drawValue(graphics, baseX, baseY, 0, this.width);
          GameResources.effect21.paint(graphics, baseX + this.x + 30, baseY + this.y + 25);
        }
        break;
      case 36: {
        // Shows the number playerState.countItem returns for 2 and this index.
        int count = GameScreen.playerState.countItem(2, index);
        GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, count, 7, 7);
        break;
      }
      case 38:
        if (GameResources.tasks.length > 0) {
          // The row shows task menuScroll + index, so that sum must stay below the task count. Its
          // state picks the image, and state 2 uses values[4].
          int task = GameScreen.menuScroll + index;
          this.drawValue(graphics, baseX, baseY, GameResources.tasks[task].state * 2, this.width);
        }
        break;
      case 39:
        if (GameResources.tasks.length > 0) {
          int task = GameScreen.menuScroll + index;
          String text;
          // Tasks in state 0 show a fixed string instead of their name.
          if (GameResources.tasks[task].state == 0) {
            text = "\ufe56\ufe56\ufe56\ufe56\ufe56\ufe56";
          } else {
            text = GameResources.tasks[task].name;
          }
          graphics.setColor(16777215);
          graphics.drawString(text, baseX + this.x, baseY + this.y, 20);
          // The cursor appears when the open section's cursor equals this task and the section is
          // not 0.
          if (GameScreen.menuCursor[GameScreen.menuSection] == task && GameScreen.menuSection != 0) {
            GameResources.effect21.paint(graphics, baseX + this.x + this.width - 30, baseY + this.y + this.height + 10);
          }
        }
        break;
      case 40:
        switch (index) {
          case 0:
            if (GameScreen.pendingQueue.size() > 0) {
              // The head of the queue stays for 31 draws, while menuIndex counts 0 to 30, and is
              // then removed so the next message shows.
              String text = (String) GameScreen.pendingQueue.elementAt(0);
              graphics.setClip(baseX + this.x, baseY + this.y, this.width, this.height);
              GameUtils.drawText(graphics, text, baseX + this.x, baseY + this.y, 20);
              if (GameScreen.menuIndex >= 30) {
                GameScreen.menuIndex = 0;
                GameScreen.pendingQueue.removeElementAt(0);
              } else {
                ++GameScreen.menuIndex;
              }
            }
            break;
          case 1:
            if (GameScreen.warningText != null) {
              graphics.setColor(16777215);
              graphics.drawString(GameScreen.warningText, baseX + this.x + this.width - GameScreen.warningScroll, baseY + this.y, 20);
              // The text slides in from the right edge by 4 pixels per draw until the offset
              // reaches twice its width. Example: a 50-pixel string clears after 25 moves.
              // Clearing sets warningText to null, which stops this branch.
              if (GameScreen.warningScroll < 2 * AnimTable.font.stringWidth(GameScreen.warningText)) {
                GameScreen.warningScroll += 4;
              } else {
                GameScreen.warningScroll = 0;
                GameScreen.warningText = null;
              }
            }
            break;
          default:
            break;
        }
        break;
      case 44: {
        // saveSlot is 1-based, so index saveSlot - 1 is the highlighted row and uses color
        // values[1].
        final int color = this.values[index == GameRunner.saveSlot - 1 ? 1 : 0];
        graphics.setColor(color);
        // A positive saved level marks a used slot, whose name is shown. Other slots show a fixed
        // string.
        if (GameResources.saveLevels[index] > 0) {
          graphics.drawString(GameResources.saveNames[index], baseX + this.x, baseY + this.y, 20);
          break;
        }
        graphics.drawString("\u672a\u4f7f\u7528", baseX + this.x, baseY + this.y, 20);
        break;
      }
      case 45:
        // A slot's text is drawn only when its save key is positive, highlighted the same way as
        // kind 44.
        if (GameResources.saveKeys[index] > 0L) {
          final int color = this.values[index == GameRunner.saveSlot - 1 ? 1 : 0];
          graphics.setColor(color);
          graphics.drawString(GameResources.saveTexts[index], baseX + this.x, baseY + this.y, 20);
        }
        break;
      case 46: {
        int first = GameResources.currentPage * GameResources.linesPerPage;
        for (int line = 0; line < GameResources.linesPerPage && first + line < GameResources.helpLines.length; ++line) {
          graphics.setColor(this.values[0]);
          graphics.drawString(GameResources.helpLines[line + first], baseX + this.x, baseY + this.y + AnimTable.lineHeight * line, 20);
        }
        break;
      }
      case 47: {
        // The rows at or below soundOn take color values[1] and the rest take values[0]. With
        // soundOn 2, indices 0 to 2 use values[1].
        final int color = this.values[index <= GameRunner.soundOn ? 1 : 0];
        graphics.setColor(color);
        graphics.fillRect(baseX + this.x, baseY + this.y, this.width, this.height);
        break;
      }
      case 50:
        // The effect appears only when flags[4] is above 30, the map id is not 8 and the effect is
        // loaded.
        if (GameScreen.flags[4] > 30 && GameScreen.mapView.mapId != 8 && GameResources.effect1 != null) {
          GameResources.effect1.paint(graphics, baseX + this.x, baseY + this.y);
        }
        break;
      case 51:
        // Both images move 13 pixels per cursor step beyond 1. With menuCursor[0] at 3, they shift
        // 26 pixels, and the second uses pair 8 at 20 pixels narrower.
        this.drawValue(graphics, baseX + (GameScreen.menuCursor[0] - 1) * 13, baseY, 0, this.width);
        this.drawValue(graphics, baseX + (GameScreen.menuCursor[0] - 1) * 13 + 10, baseY + 5, (1 + GameScreen.menuCursor[0]) * 2, this.width - 20);
        break;
      case 52:
        if (GameScreen.menuCursor[0] == index) {
          // bob the selected entry up and down every few frames
          if (this.frame < 5) {
            this.frame++;
          } else {
            this.offset = this.offset == 0 ? 2 : 0;
            this.frame = 0;
          }
          this.drawValue(graphics, baseX, baseY - this.offset, index * 2, this.width);
          break;
        }
        this.offset = 0;
        break;
      case 53:
        if (GameScreen.menuCursor[0] == 1) {
          // Draws the element-sized region of sportImage with menuCursor[1] * 2 as the last
          // argument.
          GameUtils.drawImageRegion(graphics, GameResources.sportImage, baseX + this.x, baseY + this.y, 0, 0, this.width, this.height, GameScreen.menuCursor[1] * 2);
          if (GameResources.effect21 != null && GameScreen.menuSection == 1) {
            // With width 100 and menuCursor[1] at 1, the cursor sits at 50 + 25 + 15 = 90 pixels
            // in.
            int offsetX = GameScreen.menuCursor[1] * (this.width >> 1) + (this.width >> 2) + 15;
            GameResources.effect21.paint(graphics, baseX + this.x + offsetX, baseY + this.y + 35);
          }
        }
        break;
      case 54:
        switch (index) {
          case 0:
          case 1:
          case 4:
          case 6: {
            if (GameScreen.menuCursor[0] == 1) {
              // Previews a stat in the equip menu. Indices 0 and 1 start from the last value, and
              // 4 and 6 from the total.
              int stat = GameResources.indexOfByte(GameResources.primarySlots, (byte) index);
              // -1: no arrow, 0: worse, 1: better than the current equipment
              int where = -1;
              int bonus = 0;
              int value;
              switch (index) {
                case 0:
                case 1:
                  value = GameScreen.playerState.stats.lastValues[stat];
                  break;
                default:
                  value = GameScreen.playerState.stats.totalValues[stat];
                  break;
              }
              switch (GameScreen.menuSection) {
                case 2: {
                  int cursor = GameScreen.menuCursor[2];
                  int length = 0;
                  if (GameScreen.menuCursor[1] == 0) {
                    // Values of 9999 or more skip the comparison and fall through to no arrow.
                    if (value < 9999) {
                      if (GameScreen.playerState.equipItems != null) {
                        length = GameScreen.playerState.equipItems.size();
                      }
                      if (length != 0 && cursor < length) {
                        // The candidate's stat is compared with the equipped one to pick the
                        // arrow, then swapped into the value. With value 50, equipped 10 and
                        // candidate 15, the arrow means better and the value becomes 55.
                        int equipValue = GameResources.findEquip(((short[]) GameScreen.playerState.equipItems.elementAt(cursor))[1]).statValues[stat];
                        if (PlayerController.equipment != null) {
                          int currentValue = PlayerController.equipment.statValues[stat];
                          int diff;
                          if ((diff = equipValue - currentValue) > 0) {
                            where = 1;
                          } else if (diff < 0) {
                            where = 0;
                          } else {
                            where = -1;
                          }
                          if (currentValue > 0) {
                            value = value - currentValue + equipValue;
                            break;
                          }
                          // When the equipped stat is 0 or less, the candidate's stat is added
                          // without removing anything.
                          value += equipValue;
                        }
                      }
                      break;
                    }
                  } else {
                    if (GameScreen.playerState.skillItems == null) {
                      break;
                    }
                    if ((length = GameScreen.playerState.skillItems.size()) != 0 && cursor < length) {
                      LevelInfo goods;
                      int keyCount;
                      if ((goods = GameResources.findGoods(((short[]) GameScreen.playerState.skillItems.elementAt(cursor))[1])) != null
                          && (keyCount = goods.keys.length) > 0) {
                        for (int i = 0; i < keyCount; ++i) {
                          if (stat == GameResources.indexOfByte(GameResources.primarySlots, goods.keys[i])) {
                            // Mode 0 adds a flat offset. Mode 1 adds the percentage gain from one
                            // more growth step. With base 20, growth 3 and 10 percent, it is 20 *
                            // 4 * 10 / 100 - 20 * 3 * 10 / 100 = 8 - 6 = 2.
                            switch (goods.values[i]) {
                              case 0:
                                bonus = goods.offsets[i];
                                break;
                              case 1:
                                bonus = GameScreen.playerState.stats.baseValues[stat]
                                        * (GameScreen.playerState.stats.growthRates[stat] + 1)
                                        * goods.offsets[i] / 100
                                        - GameScreen.playerState.stats.baseValues[stat]
                                        * GameScreen.playerState.stats.growthRates[stat]
                                        * goods.offsets[i]
                                        / 100;
                                break;
                              default:
                                break;
                            }
                            break;
                          }
                        }
                      }
                      // A value already at 9999 is shown capped with no arrow.
                      if (value >= 9999) {
                        value = 9999;
                        where = -1;
                        break;
                      }
                      int added;
                      if (bonus > 0) {
                        where = 1;
                        added = bonus;
                      } else {
                        where = -1;
                        added = 0;
                      }
                      value += added;
                      break;
                    }
                  }
                  where = -1;
                  break;
                }
                default:
                  break;
              }
              // Every path is capped to 9999 for display.
              if (value > 9999) {
                value = 9999;
              }
              if (where == -1) {
                GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x, baseY + this.y, value, 8,
                        9);
              } else {
                GameUtils.drawNumber(graphics, GameResources.num1Image, baseX + this.x + 7, baseY + this.y, value,
                        8, 9);
                // With an arrow, the number moves 7 pixels right, and pair 0 (worse) or pair 2
                // (better) cut to 7 pixels fills the gap.
                this.drawValue(graphics, baseX, baseY, where * 2, 7);
              }
            }
            break;
          }
          default:
            break;
        }
        break;
      case 55: {
        boolean selected = false;
        if (GameScreen.menuSprite != null && GameScreen.subIndex == index) {
          selected = true;
        }
        // The text comes from string entries loaded by the stream constructor, and the cursor is
        // added when an open menu sprite's subIndex matches.
        if (this.strings != null && index < this.strings.length) {
          GameUtils.drawText(graphics, this.strings[index], baseX + this.x + 2, baseY + this.y, 0);
        }
        if (selected) {
          GameResources.effect21.paint(graphics, baseX + this.x + this.width, baseY + this.y + this.height + 10);
        }
        break;
      }
      case 58: {
        // reward popups stacked upwards from the bottom right corner, cleared after three seconds
        int left = 240 - this.width;
        int bottom = 320 - this.height;
        int size;
        if ((size = GameScreen.lootNotices.size()) > 0) {
          // Every notice is dropped together once 3000 ms have passed since
          // GameScreen.lastSwitchTime.
          if (System.currentTimeMillis() - GameScreen.lastSwitchTime > 3000L) {
            GameScreen.lastSwitchTime = 0L;
            GameScreen.lootNotices.removeAllElements();
            break;
          }
          for (int i = 0; i < size; ++i) {
            short[] entry;
            switch ((entry = (short[]) GameScreen.lootNotices.elementAt(i))[0]) {
              case 1:
                // Type 1 draws image pair 0 at 16 pixels wide and pair 2 cut to 7, then entry[1]
                // as the amount.
                this.drawValue(graphics, left + 5, bottom - i * 17 - 5, 0, 16);
                this.drawValue(graphics, left + 22, bottom + 4 - i * 17 - 5, 2, 7);
                GameUtils.drawNumber(graphics, GameResources.num1Image, left + 25, bottom + 4 - i * 17 - 5, entry[1], 8, 9);
                break;
              case 2: {
                ItemData info;
                // Types 2 and 3 draw the equipment or goods icon one pixel short, then the same
                // marker and entry[2] as the count.
                if ((info = GameResources.findEquip(entry[1])).icon != null) {
                  GameUtils.drawImageRegion(graphics, info.icon, left + 5, bottom - i * 17 - 5, 0, 0, info.icon.getWidth(), info.icon.getHeight() - 1, 0);
                  this.drawValue(graphics, left + 22, bottom + 4 - i * 17 - 5, 2, 7);
                  GameUtils.drawNumber(graphics, GameResources.num1Image, left + 25, bottom + 4 - i * 17 - 5, entry[2], 8, 9);
                }
                break;
              }
              case 3: {
                LevelInfo info2;
                if ((info2 = GameResources.findGoods(entry[1])).icon != null) {
                  GameUtils.drawImageRegion(graphics, info2.icon, left + 5, bottom - i * 17 - 5, 0, 0, info2.icon.getWidth(),
                          info2.icon.getHeight() - 1, 0);
                  this.drawValue(graphics, left + 22, bottom + 4 - i * 17 - 5, 2, 7);
                  GameUtils.drawNumber(graphics, GameResources.num1Image, left + 25, bottom + 4 - i * 17 - 5, entry[2], 8, 9);
                }
                break;
              }
              default:
                break;
            }
          }
        }
        break;
      }
      case 59: {
        CharacterData data;
        // The image pair at index * 2 appears only for characters above level 0.
        if ((data = GameScreen.playerState.stats.items[index]).level > 0) {
          this.drawValue(graphics, baseX + 2, baseY + 1, index * 2, this.width);
        }
        break;
      }
      case 60:
        // The image pair index * 2 is shown only for the entry under section 1's cursor.
        if (GameScreen.menuSection == 1 && GameScreen.menuCursor[1] == index) {
          this.drawValue(graphics, baseX, baseY, index * 2, this.width);
        }
        break;
      case 61: {
        int size;
        if (GameRunner.world.dialogSprite != null && (size = GameScreen.baseSprites.size()) > 0) {
          for (int i = 0; i < size; ++i) {
            MapActor actor;
            // While a dialog is open, paints the first part of each kind-5, mode-0 MapActor whose
            // targetId matches the pending item's id, then restarts that animation.
            if (GameScreen.baseSprites.elementAt(i) instanceof MapActor && (actor = (MapActor) GameScreen.baseSprites.elementAt(i)).kind == 5 && actor.mode == 0
                && GameRunner.world.pendingItem != null && GameRunner.world.pendingItem.itemId == actor.targetId && actor.parts != null) {
              actor.parts[0].animation.paint(graphics, baseX + this.x, baseY + this.y);
              actor.parts[0].animation.restart();
            }
          }
        }
        break;
      }
      default:
        break;
    }
    // Widens the clip again to the full 240 by 320 area, so drawing after this element is not
    // confined to its rectangle.
    graphics.setClip(0, 0, 240, 320);
  }
}
