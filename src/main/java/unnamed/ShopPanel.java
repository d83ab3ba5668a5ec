/*
 * Describes a screen panel read from a binary stream: a type, a rectangle and a list of Item
 * elements. The constructor reads the record and then calls layout, which places the panel on the
 * 240 by 320 screen according to its type. paint decides each frame whether the panel is visible
 * and how far it is scrolled, draws the items clipped to the panel and then adds extras for types
 * 23 and 24. The caches and shopIcon are static and shared by all panels, and scrollOffsets keeps
 * the slide amounts for types 1 and 3 across frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel {
    public static Hashtable imageCache;
    public static Hashtable cellTables;
    public static Hashtable spriteCache;
    public int type;
    public int x, y, width, height;
    public Item[] items;
    
    public boolean hidden;
    public static Image shopIcon;
    
    /**
     * Index 0 is the slide of type 1 panels and index 1 is the slide of type 3 panels; both change
     * by 2 pixels per paint.
     */
    public static int[] scrollOffsets = new int[2];

    static {
        imageCache = new Hashtable();
        cellTables = new Hashtable();
        spriteCache = new Hashtable();
        // 加载选项图标：opt.png
        shopIcon = GameUtils.loadImage("/other/opt.png");
    }

    /**
     * The record holds five shorts, an unsigned byte item count (0 to 255), and for each item four
     * shorts, two bytes and an int, plus an int param for kinds 2 and 3 only.
     */
    public ShopPanel(DataInputStream dataStream) {
        
        try {
            type = dataStream.readShort();
            x = dataStream.readShort();
            y = dataStream.readShort();
            width = dataStream.readShort();
            height = dataStream.readShort();
            
            int itemCount = dataStream.readUnsignedByte();
            items = new Item[itemCount];
            
            for (int i = 0; i < itemCount; i++) {
                items[i] = new Item();
                
                items[i].x = dataStream.readShort();
                items[i].y = dataStream.readShort();
                items[i].width = dataStream.readShort();
                items[i].height = dataStream.readShort();
                items[i].kind = dataStream.readByte();
                items[i].subKind = dataStream.readByte();
                items[i].value = dataStream.readInt();
                
                switch (items[i].kind) {
                    case 1:
                        // applyKindOne and applyKindTwo run after value, and for kind 2 after
                        // param, have been read.
                        items[i].applyKindOne();
                        break;
                    case 2:
                        items[i].param = dataStream.readInt();
                        items[i].applyKindTwo();
                        break;
                    case 3:
                        items[i].param = dataStream.readInt();
                        break;
                }
            }
            
            layout();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    public final void layout() {
        // Positions use a 240 by 320 screen; for example type 4 with width 200 and height 100 gets
        // x 20 and y 110. Types not listed keep their stream coordinates.
        switch (type) {
            case 1:
                y = Settings.barHeight;
                break;
            case 2:
                // Type 2 is right-aligned under the bar, and type 3 is centered with its bottom
                // edge sitting on the bottom bar.
                x = 240 - width;
                y = Settings.barHeight;
                break;
            case 5:
                // Type 5 centers horizontally only and keeps the y value from the stream.
                x = (240 - width) >> 1;
                break;
            case 3:
                x = (240 - width) >> 1;
                y = 320 - Settings.barHeight - height;
                break;
            case 4:
                x = (240 - width) >> 1;
                y = (320 - height) >> 1;
                break;
                
            case 8:
            case 12:
            case 9:
            case 11:
            case 13:
            case 10:
            case 22:
            case 23:
            case 21:
            case 28:
                x = (240 - width) >> 1;
                // For this group the world's scrollRow, when positive, replaces vertical
                // centering; the early return has the same effect as break here.
                if (GameRunner.world == null || GameRunner.world.scrollRow <= 0) {
                    y = (320 - height) >> 1;
                    return;
                }
                y = GameRunner.world.scrollRow;                    
                break;
                
            case 6:
            case 27:
            case 103:
            case 101:
            case 17:
            case 18:
            case 19:
            case 100:
            case 15:
            case 20:
            case 24:
                x = (240 - width) >> 1;
                y = (320 - height) >> 1;
                break;
                
            case 31:
                break;
            case 7:
                x = (240 - width) >> 1;
                y = (320 - height) >> 1;
                break;
            case 29:
                x = 0;
                y = 320 - height;
                break;
        }
    }

    /**
     * Returns the width of the first kind 2 item whose value equals id, or 0 when there is none.
     */
    public final int getWidthById(int id) {
        int width = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == 2 && items[i].value == id) {
                width = items[i].width;
                break;
            }
        }
        return width;
    }

    /**
     * Returns the height of the first kind 2 item whose value equals id, or 0 when there is none.
     */
    public final int getHeightById(int id) {
        int height = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == 2 && items[i].value == id) {
                height = items[i].height;
                break;
            }
        }
        return height;
    }

    public final void paint(Graphics g) {
        
        if (hidden) {
            return;
        }
        
        boolean visible = true;
        int scrollOffset = 0;

        switch (type) {
            case 1:
                // While atEdge(0) holds, the panel slides up 2 pixels per frame until the offset
                // reaches height. Because the test runs before the increment, a height of 41 stops
                // at 42.
                if (GameScreen.playerState.atEdge(0)) {
                    if (scrollOffsets[0] < height) {
                        scrollOffsets[0] += 2;
                    }
                } else if (scrollOffsets[0] > 0) {
                    scrollOffsets[0] -= 2;
                }
                scrollOffset = 0 - scrollOffsets[0];
                break;
            case 2:
                if (GameScreen.playerState.target == null) {
                    visible = false;
                } else if (GameScreen.playerState.target instanceof Monster) {
                    Monster monster = (Monster)GameScreen.playerState.target;
                    if (monster.state != 0 || monster.removed) {
                        visible = false;
                    }
                } else {
                    Monster2 monster = (Monster2)GameScreen.playerState.target;
                    if (!monster.active || monster.removed) {
                        visible = false;
                    }
                }
                break;
                
            case 3:
                if (GameScreen.playerState.atEdge(1)) {
                    if (scrollOffsets[1] < height) {
                        scrollOffsets[1] += 2;
                    }
                } else if (scrollOffsets[1] > 0) {
                    scrollOffsets[1] -= 2;
                }
                scrollOffset = 0 + scrollOffsets[1];
                // This effect is drawn before the panel's clip is set at the generic step below,
                // so it uses whatever clip the Graphics already had.
                GameResources.twoEffects[GameResources.activeIndex].paint(g, width >> 1, 305 + scrollOffset);
                break;
            case 5:
                if (GameScreen.pendingQueue.size() <= 0) {
                    visible = false;
                }
                break;
            case 7:
                String text = GameScreen.mapView.mapName;
                int textWidth = AnimTable.font.stringWidth(GameScreen.mapView.mapName);
                // fadeHold is raised to the text width, which sets fadeActive straight away, so
                // this runs at most once until fadeActive is cleared.
                if (GameRunner.world.fadeHold < textWidth && !GameRunner.world.fadeActive) {
                    GameRunner.world.fadeHold = textWidth;
                    if (GameRunner.world.fadeHold >= textWidth) {
                        GameRunner.world.fadeActive = true;
                    }
                }
                // This overwrites the panel's x and y fields, so the items drawn below also use
                // the centered position.
                x = (240 - textWidth) >> 1;
                y = (320 - AnimTable.lineHeight) >> 1;
                g.setClip(x, y, textWidth, AnimTable.lineHeight);
                GameUtils.drawText(g, text, x, y + GameRunner.world.fadeStep, 0);
                break;
            case 26:
                if (GameScreen.lootNotices.size() <= 0) {
                    visible = false;
                }
                break;
            
            case 31:
                // Type 31 is shown only when warning text exists, the bar height is 0, settings
                // and resources are ready, and flags[4] is above 100.
                if (GameScreen.warningText == null || Settings.barHeight > 0 || !Settings.ready || !GameResources.loaded || GameScreen.flags[4] <= 100) {
                    visible = false;
                }
                break;
        }

        if (visible) {
            // The clip stays at the panel rectangle while items shift by scrollOffset, so sliding
            // panels move out of their own clip.
            g.setClip(x, y, width, height);
            for (int i = 0; i < items.length; i++) {
                items[i].paint(g, x, y + scrollOffset);
            }
        }

        // Only types 23 and 24 draw anything after the items.
        switch (type) {
            case 22:
            case 21:
            case 13:
            case 11:
            case 9:
            case 12:
            case 8:
            case 10:
                break;
                
            case 6:
            case 27:
            case 103:
                break;
                
            case 23:
                // These locals hold the icon size and hide the fields, so the panel size is read
                // through this.width and this.height.
                int width = shopIcon.getWidth();
                int height = shopIcon.getHeight();
                int drawX = x + ((this.width - width) >> 1);
                int drawY = y + 2;
                // The icon is drawn twice, 2 pixels below the top and 5 pixels above the bottom,
                // each with its own final argument.
                GameUtils.drawImageRegion(g, shopIcon, drawX, drawY, 0, 0, width, height, 6);
                drawY = y + this.height - height - 5;
                GameUtils.drawImageRegion(g, shopIcon, drawX, drawY, 0, 0, width, height, 4);
                break;
            case 24:
                // Loads the icon again if it is null before it is used.
                if (shopIcon == null) {
                    shopIcon = GameUtils.loadImage("/other/opt.png");
                }
                GameUtils.drawText(g, "商城", 120 - AnimTable.charWidth - 3, y + 10, 0);
                if (Shop.itemNames != null) {
                    for (int i = 0; i < Shop.itemNames.length; i++) {
                        // Each row i sits at y plus (i + 2) line heights plus 10. The icon marks
                        // the row whose index equals Shop.purchaseCount, 4 pixels lower than the
                        // text.
                        if (Shop.purchaseCount == i) {
                            g.drawImage(shopIcon, 120 - AnimTable.charWidth * 2 - shopIcon.getWidth() - 8, y + (i + 2) * AnimTable.lineHeight + 10 + 4, 0);
                        }
                        // Purchased entries are drawn in gray and the rest in yellow.
                        if (Shop.purchased[i]) {
                            g.setColor(0x6F6D6C);
                        } else {
                            g.setColor(0xF7EE06);
                        }
                        g.drawString(Shop.itemNames[i], 120 - AnimTable.charWidth * 2, y + (i + 2) * AnimTable.lineHeight + 10, 0);
                    }                                  
                }                
                break;
        }
    }
}
