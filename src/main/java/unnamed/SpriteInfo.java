/*
 * Reads a 7-byte record: attr and targetAttr are each followed by a skipped byte, then come mode
 * and a short amount; on an IO error the fields read so far keep their new values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteInfo
{
    public byte attr;
    public byte targetAttr;
    public byte mode;
    public short amount;

    public final void readFrom(DataInputStream dis)
    {
        try
        {
            attr = dis.readByte();
            dis.readByte();
            targetAttr = dis.readByte();
            dis.readByte();
            mode = dis.readByte();
            amount = dis.readShort();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
