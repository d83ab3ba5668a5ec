package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteInfo
{
    public byte typeId;
    public byte variant;
    public byte count;
    public short delay;

    /**
     * Reads a 7-byte entry and skips its second and fourth bytes. After an IOException, the fields
     * read so far keep their new values.
     */
    public final void readFrom(DataInputStream dis)
    {
        try
        {
            typeId = dis.readByte();
            dis.readByte();
            variant = dis.readByte();
            dis.readByte();
            count = dis.readByte();
            delay = dis.readShort();
        }
        catch (IOException e)
        {
            IOException ex = e;
            e.printStackTrace();
        }
    }
}
