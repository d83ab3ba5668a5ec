package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of an Animation: the image parts drawn together, how long the frame shows, and its
 * boxes (the part ids Animation.getOffsetX/getOffsetY/getWidthAt/getHeightAt look up).
 */
public final class Frame
{
    public AnimFrame[] parts;
    public int duration;
    public byte[] partIds;
    public short[] offsetX;
    public short[] offsetY;
    public short[] widths;
    public short[] heights;

    /**
     * Layout: a short duration in ms, a byte part count, then per part an AnimFrame record (ubyte
     * sheet id, byte rect index, short offsetX, short offsetY, byte flip; 7 bytes), a byte box
     * count, then per box a byte id, short x, short y, short width and short height (9 bytes).
     */
    public final void readFrom(DataInputStream dis) throws IOException
    {
        this.duration = dis.readShort();
        int count = dis.readByte();
        this.parts = new AnimFrame[count];
        for (int i = 0; i < count; i++) {
            this.parts[i] = new AnimFrame();
            this.parts[i].read(dis);
        }
        count = dis.readByte();
        this.partIds = new byte[count];
        this.offsetX = new short[count];
        this.offsetY = new short[count];
        this.widths = new short[count];
        this.heights = new short[count];
        for (int i = 0; i < count; i++) {
            this.partIds[i] = dis.readByte();
            this.offsetX[i] = dis.readShort();
            this.offsetY[i] = dis.readShort();
            this.widths[i] = dis.readShort();
            this.heights[i] = dis.readShort();
        }
    }

    /**
     * Transform 0 draws the frame mirrored around x, as AnimFrame.draw does.
     */
    public final void paint(Graphics g, int x, int y, int transform)
    {
        if (this.parts == null) return;
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].draw(g, x, y, transform);
    }

    /**
     * The parts are copied (sharing their images without counting a reference); the boxes are
     * shared, since nothing writes them.
     */
    public final Frame copy()
    {
        Frame other = new Frame();
        other.duration = this.duration;
        if (this.parts != null) {
            other.parts = new AnimFrame[this.parts.length];
            for (int i = 0; i < this.parts.length; i++)
                other.parts[i] = this.parts[i].copy();
        }
        other.partIds = this.partIds;
        other.offsetX = this.offsetX;
        other.offsetY = this.offsetY;
        other.widths = this.widths;
        other.heights = this.heights;
        return other;
    }

    /**
     * Drops the parts and boxes. Image reference counts are left alone; release drops them.
     */
    public final void dispose()
    {
        this.parts = null;
        this.partIds = null;
        this.offsetX = null;
        this.offsetY = null;
        this.widths = null;
        this.heights = null;
    }

    /** Takes each part's image again from the cache. */
    public final void load()
    {
        if (this.parts == null) return;
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].loadImage();
    }

    /** Drops one reference to each part's image. */
    public final void release()
    {
        if (this.parts == null) return;
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].release();
    }
}
