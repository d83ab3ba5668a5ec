/*
 * Describes one drawable frame. read takes a sheet id, a frame index, a draw offset and a flip
 * from a stream, then looks up the sheet image and the frame's region. A sheet comes from the
 * resource "/ani/<id>.bin", which holds an int length, that many image bytes, then a frame table.
 * Image, table and a reference count are cached in Animation's shared maps under the same Integer
 * id. Each read of a cached sheet raises the count, and release lowers it, dropping all three
 * entries at zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimFrame
{
    /**
     * Sheet id and key into Animation.sheetImages, sheetRefCounts and sheetFrames.
     */
    private int id;
    private byte frame;
    /**
     * Region origin passed to drawImageRegion, copied from columns 1 and 2 of the matching frame
     * row.
     */
    private short dx;
    private short dy;
    /**
     * Region size from columns 3 and 4; it keeps its previous value when no row matches the frame
     * index.
     */
    private short width;
    private short height;
    /**
     * Added to the draw point; in a mirrored draw it is subtracted together with the region size
     * instead.
     */
    private short offsetX;
    private short offsetY;
    /**
     * Row index into AnimTable.transformTable, and the flip used as is when transform is neither 0
     * nor 1.
     */
    private byte flip;
    private Image image;

    /**
     * The copy shares the same Image but does not raise its reference count in sheetRefCounts.
     */
    public final AnimFrame copy()
    {
        AnimFrame other = new AnimFrame();
        other.id = id;
        other.frame = frame;
        other.dx = dx;
        other.dy = dy;
        other.width = width;
        other.height = height;
        other.offsetX = offsetX;
        other.offsetY = offsetY;
        other.flip = flip;
        other.image = image;
        return other;
    }

    public final void draw(Graphics g, int x, int y, int transform)
    {
        if (image != null)
        {
            int drawX = x + offsetX;
            int drawY = y + offsetY;
            byte drawFlip = flip;
            switch (transform)
            {
                case 0:
                    // Transform 0 mirrors around x. With x 100, offsetX 5 and width 20, the normal
                    // span 105..125 becomes 75..95. For flip 4 and above, width and height trade
                    // places, and the table supplies the matching flip value.
                    drawX = x - (offsetX + (flip < 4 ? width : height));
                    drawFlip = (byte)AnimTable.transformTable[flip][2];
                    break;
                case 1:
                    // Transform 1 mirrors around y the same way: with y 50, offsetY 4 and height
                    // 10, the normal span 54..64 becomes 36..46.
                    drawY = y - (offsetY + (flip < 4 ? height : width));
                    drawFlip = (byte)AnimTable.transformTable[flip][1];
                    break;
                default:
                    break;
            }
            GameUtils.drawImageRegion(g, image, drawX, drawY, dx, dy, width, height, drawFlip);
        }
    }

    public final void read(DataInputStream dis) throws IOException
    {
        // The id is read first because both the image and the frame table are looked up by it.
        id = dis.readUnsignedByte();
        // fetchImage runs before applyFrame and on a cache miss also caches the frame table, so
        // applyFrame then finds it without reopening the resource.
        image = fetchImage(new Integer(id));
        frame = dis.readByte();
        applyFrame(frame);
        offsetX = dis.readShort();
        offsetY = dis.readShort();
        flip = dis.readByte();
    }

    public final void loadImage()
    {
        // Rebinds the image from the cache without touching the count; gives null once release has
        // dropped the sheet.
        image = (Image)Animation.sheetImages.get(new Integer(id));
    }

    private static Image fetchImage(Integer key)
    {
        Image image = null;
        if (Animation.sheetImages.containsKey(key))
        {
            image = (Image)Animation.sheetImages.get(key);
            int refCount = ((Integer)Animation.sheetRefCounts.get(key)).intValue();
            Animation.sheetRefCounts.put(key, new Integer(refCount + 1));
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append("/ani/");
            sb.append(key.intValue());
            sb.append(".bin");
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(sb.toString()));
            try
            {
                int len = dis.readInt();
                // A length of 0 or less caches no image and no count, yet the frame table after it
                // is still read and cached; the method then returns null.
                if (len > 0)
                {
                    byte[] buffer = new byte[len];
                    dis.readFully(buffer, 0, len);
                    image = Image.createImage(buffer, 0, buffer.length);
                    Animation.sheetImages.put(key, image);
                    Animation.sheetRefCounts.put(key, new Integer(1));
                }
                int frameCount = dis.readUnsignedByte();
                // Each row holds the values later copied to frame, dx, dy, width and height, in
                // that order.
                int[][] frames = new int[frameCount][5];
                for (int i = 0; i < frameCount; i++)
                {
                    frames[i][0] = dis.readByte();
                    frames[i][1] = dis.readShort();
                    frames[i][2] = dis.readShort();
                    frames[i][3] = dis.readShort();
                    frames[i][4] = dis.readShort();
                }
                Animation.sheetFrames.put(key, frames);
                dis.close();
            }
            catch (IOException e)
            {
                // On a read failure null is returned, and whatever was already put into the maps
                // stays there.
                e.printStackTrace();
                return null;
            }
        }
        return image;
    }

    /**
     * Returns the cached frame table, or reads only the table part of the sheet file, skipping the
     * image bytes by their stored length.
     */
    private static int[][] fetchFrames(Integer key)
    {
        int[][] frames;
        if (Animation.sheetFrames.containsKey(key))
        {
            frames = (int[][])Animation.sheetFrames.get(key);
        }
        else
        {
            try
            {
                StringBuffer sb = new StringBuffer();
                sb.append("/ani/");
                sb.append(key.intValue());
                sb.append(".bin");
                DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(sb.toString()));
                dis.skipBytes(dis.readInt());
                int frameCount = dis.readUnsignedByte();
                frames = new int[frameCount][5];
                for (int i = 0; i < frameCount; i++)
                {
                    frames[i][0] = dis.readByte();
                    frames[i][1] = dis.readShort();
                    frames[i][2] = dis.readShort();
                    frames[i][3] = dis.readShort();
                    frames[i][4] = dis.readShort();
                }
                dis.close();
                Animation.sheetFrames.put(key, frames);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return frames;
    }

    private void applyFrame(byte idx) throws IOException
    {
        int[][] frames = fetchFrames(new Integer(id));
        // The first row whose index equals idx wins; with no match dx, dy, width and height keep
        // their previous values.
        for (int i = 0; i < frames.length; i++)
        {
            if (frames[i][0] == idx)
            {
                dx = (short)frames[i][1];
                dy = (short)frames[i][2];
                width = (short)frames[i][3];
                height = (short)frames[i][4];
                return;
            }
        }
    }

    public final void release()
    {
        Integer refCount;
        // A sheet with no count, such as one whose file held no image bytes, is left untouched,
        // including its frame table.
        if ((refCount = (Integer)Animation.sheetRefCounts.get(new Integer(id))) != null)
        {
            int count = refCount.intValue();
            // Example: a count of 2 becomes 1 and is stored back; a count of 1 becomes 0 and the
            // image, table and count are removed, so loadImage then gets null.
            if (--count <= 0)
            {
                Animation.sheetRefCounts.remove(new Integer(id));
                Animation.sheetImages.remove(new Integer(id));
                Animation.sheetFrames.remove(new Integer(id));
            }
            else
            {
                Animation.sheetRefCounts.put(new Integer(id), new Integer(count));
            }
        }
    }
}
