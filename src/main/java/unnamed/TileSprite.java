/*
 * Static map tile image placed in world coordinates, with images shared through a cache keyed by
 * tile id. The constructor reads one record from the map stream and loads its image. paint
 * converts to screen coordinates using the camera, skips tiles that lie fully outside the 240x320
 * view, and draws with the stored transform.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSprite extends Effect
{
  public static Hashtable imageCache = new Hashtable();
  private byte transform;
  public byte layer;
  public Image image;
  public int screenX;
  public int screenY;
  public int width;
  public int height;

  /**
   * Loads /cell/<id> once and reuses it afterwards. Nothing in this class removes cache entries.
   */
  private static Image getImage(Integer id)
    throws IOException
  {
    Image result = null;
    if (imageCache.containsKey(id)) {
      result = (Image)imageCache.get(id);
    } else {
      StringBuffer path = new StringBuffer();
      path.append("/cell/");
      path.append(id.intValue());
      result = GameUtils.loadImage(path.toString(), false);
      imageCache.put(id, result);
    }
    return result;
  }

  public TileSprite(DataInputStream dis) throws IOException
  {
    short tileId = dis.readShort();
    this.image = getImage(new Integer(tileId));
    this.width = this.image.getWidth();
    this.height = this.image.getHeight();
    this.transform = dis.readByte();
    this.layer = dis.readByte();
    // Skipped fields must still be read, so the stream stays aligned for the next record.
    dis.readByte();
    this.x = dis.readShort();
    // y is stored at the sprite's bottom edge
    this.y = (dis.readShort() + this.height);
    dis.readShort();
    dis.readShort();
  }

  public final void paint(Graphics g)
  {
    if (this.image != null)
    {
      this.screenX = (this.x - GameScreen.mapView.cameraX);
      // Subtracting height turns the stored bottom edge back into the top edge. Example: y 200,
      // camera 50 and height 32 give screenY 118.
      this.screenY = (this.y - GameScreen.mapView.cameraY - this.height);
      // A tile is skipped only when it lies wholly outside the view; partly visible tiles are
      // drawn.
      if ((this.screenX + this.width <= 0) || (this.screenY + this.height <= 0) || (this.screenX >= 240) || (this.screenY >= 320))
      {
        return;
      }
      GameUtils.drawImageRegion(g, this.image, this.screenX, this.screenY + Settings.barHeight, 0, 0, this.width, this.height, this.transform);
    }
  }

  public final void update()
  {
  }

  public final void remove()
  {
    // Layer 0 sprites live in GameScreen.baseSprites; every other layer lives in
    // TileMap.pendingObjects.
    if (this.layer == 0) {
      // remove does nothing when this sprite is absent from the list.
      GameScreen.baseSprites.removeElement(this);
      return;
    }
    TileMap.pendingObjects.removeElement(this);
  }

  public final void release()
  {
  }
}
