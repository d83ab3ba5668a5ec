package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One element of a ShopPanel, placed relative to the panel. ShopPanel reads the fields. Kind 1 is a
 * cell of a ui image (value = ui image id, subKind = cell id). Kind 2 is a WidgetRecord (value =
 * widget kind, param = the index passed to its draw). Kind 3 only carries value and param.
 */
public final class Item
{
    public short x;
    public short y;
    public short width;
    public short height;
    public byte kind;
    public byte subKind;
    public int value;
    public int param;
    private Image image;
    private int[] rect;
    private WidgetRecord record;

    /** Kind 1: looks up the ui image and the source rectangle of its cell. */
    public final void applyKindOne()
    {
        this.image = getUiImage(new Integer(this.value));
        this.rect = cellRect(this.value, this.subKind);
    }

    /** Kind 2: takes a copy of the widget and gives it this item's rectangle. */
    public final void applyKindTwo()
    {
        this.record = GameResources.getWidget((short) this.value);
        this.record.x = this.x;
        this.record.y = this.y;
        this.record.width = this.width;
        this.record.height = this.height;
    }

    public final void paint(Graphics g, int baseX, int baseY)
    {
        switch (this.kind) {
            case 1:
                if (this.image != null && this.rect != null) {
                    GameUtils.drawImageRegion(g, this.image, baseX + this.x, baseY + this.y, this.rect[0], this.rect[1], this.rect[2], this.rect[3], 0);
                }
                break;
            case 2:
                if (this.record != null) {
                    this.record.draw(g, baseX, baseY, this.param);
                }
                break;
        }
    }

    /**
     * Returns {x, y, width, height} of the given cell of a ui image, from the cell table that
     * GameResources.loadUiData stored in ShopPanel.cellTables; null when there is none.
     */
    public final int[] cellRect(int imageId, int cell)
    {
        int[][] cells = (int[][]) ShopPanel.cellTables.get(new Integer(imageId));
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i][0] == cell) {
                    return new int[] { cells[i][1], cells[i][2], cells[i][3], cells[i][4] };
                }
            }
        }
        return null;
    }

    /** The ui image stored under the id, or null. */
    public static Image getUiImage(Integer id)
    {
        return (Image) ShopPanel.imageCache.get(id);
    }
}
