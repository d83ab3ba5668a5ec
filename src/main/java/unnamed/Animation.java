/*
 * Frame animation loaded by id from a resource stream. Callers invoke start or restart every tick,
 * and each call advances by at most one frame once the current frame's delay has elapsed. paint
 * draws the current frame with the stored transform. The loop count decides when playing turns
 * false: a positive count counts down, and -1 loops forever. copy gives an instance with its own
 * frames. refCount and release let shared instances free frame resources when the last user lets
 * go.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Animation
{
  public static Hashtable sheetImages = new Hashtable();
  public static Hashtable sheetRefCounts = new Hashtable();
  public static Hashtable sheetFrames = new Hashtable();
  public short id;
  public Frame[] frames;
  public int frameIndex;
  public boolean playing = false;
  public int loops = 0;
  public long lastTime;
  public int transform;
  public int delayReduction;
  public int refCount = 1;

  public Animation()
  {
  }

  /**
   * Returns the instance to its starting state, including refCount 1. The frames are kept.
   */
  public final void reset()
  {
    this.playing = false;
    this.loops = 0;
    this.lastTime = 0L;
    this.frameIndex = 0;
    this.delayReduction = 0;
    this.transform = 0;
    this.refCount = 1;
  }

  public Animation(short id)
  {
    this.id = id;

    DataInputStream dis = null;
    try {
      dis = GameResources.openAnimation(id);
      read(dis);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (dis != null) dis.close();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Copies each frame and carries over only id and delayReduction. Playback state, transform and
   * refCount start at their defaults.
   */
  public final Animation copy()
  {
    Animation a2 = new Animation();
    a2.id = this.id;
    a2.delayReduction = this.delayReduction;
    int length = this.frames.length;
    a2.frames = new Frame[length];
    for (int i = 0; i < length; i++) {
      a2.frames[i] = this.frames[i].copy();
    }
    return a2;
  }

  public final void dispose()
  {
    if (this.frames != null) {
      int length = this.frames.length;
      for (int i = 0; i < length; i++)
        this.frames[i].dispose();
      this.frames = null;
    }
  }

  private void read(DataInputStream dis) throws IOException
  {
    // The first byte is the frame count, followed by that many frame records.
    this.frames = new Frame[dis.readByte()];

    for (int i = 0; i < this.frames.length; i++) {
      this.frames[i] = new Frame();
      this.frames[i].readFrom(dis);
    }
  }

  /**
   * Keeps playback running with the current loops and transform. Once nextFrame has stopped it and
   * set loops to 0, this call does nothing.
   */
  public final void restart() {
    start(this.loops, this.transform);
  }

  public final void start(int loops) {
    start(loops, -1);
  }

  /**
   * The loops argument only matters when starting, and starting with 0 is ignored. Example:
   * duration 100 and delayReduction 20 give a step every 80 ms.
   */
  public final void start(int loops, int transform) {
    this.transform = transform;

    if (!this.playing) { if (loops == 0) return;
      this.loops = loops;
      this.playing = true;
      this.frameIndex = 0;
      this.lastTime = System.currentTimeMillis();
    }
    // advance once the current frame's delay has elapsed
    else if (System.currentTimeMillis() - this.lastTime >= this.frames[this.frameIndex].duration - this.delayReduction) {
      this.lastTime = System.currentTimeMillis();
      nextFrame();
    }
  }

  public final void paint(Graphics g, int x, int y) {
    this.frames[this.frameIndex].paint(g, x, y, this.transform);
  }

  /**
   * playing is left unchanged, so the next elapsed step runs the end-of-loop logic.
   */
  public final void skipToEnd() {
    this.frameIndex = (this.frames.length - 1);
  }

  public final boolean isFinished() {
    return !this.playing;
  }

  /**
   * Part 0 and negative ids are looked up in frame 0, other ids in the current frame. A missing
   * part gives 0.
   */
  public final short getOffsetX(int i) {
    short result = 0;
    int idx = 0;
    if (i > 0) idx = this.frameIndex;

    for (int j = 0; j < this.frames[idx].partIds.length; j++) {
      if (this.frames[idx].partIds[j] == i)
      {
        // mirrored when transform is 0
        if (this.transform == 0)
          result = (short)(-this.frames[idx].offsetX[j] - this.frames[idx].widths[j]);
        else
          result = this.frames[idx].offsetX[j];
        return result;
      }
    }
    return result;
  }

  public final short getOffsetY(int i) {
    short result = 0;
    int idx = 0;
    if (i > 0) idx = this.frameIndex;

    for (int j = 0; j < this.frames[idx].partIds.length; j++) {
      if (this.frames[idx].partIds[j] == i)
      {
        result = this.frames[idx].offsetY[j];
        return result;
      }
    }
    return result;
  }

  /**
   * Unlike the offset getters, only id 1 reads the current frame; every other id reads frame 0.
   */
  public final short getWidthAt(int i) {
    short result = 0;
    int idx = 0;
    if (i == 1) idx = this.frameIndex;

    for (int j = 0; j < this.frames[idx].partIds.length; j++) {
      if (this.frames[idx].partIds[j] == i)
      {
        result = this.frames[idx].widths[j];
        return result;
      }
    }
    return result;
  }

  public final short getHeightAt(int i) {
    short result = 0;
    int idx = 0;
    if (i == 1) idx = this.frameIndex;

    for (int j = 0; j < this.frames[idx].partIds.length; j++) {
      if (this.frames[idx].partIds[j] == i)
      {
        result = this.frames[idx].heights[j];
        return result;
      }
    }
    return result;
  }

  private void nextFrame()
  {
    // On the last frame, loops 1 stops, loops above 1 counts down and rewinds, -1 rewinds forever,
    // and any other value stops. Example: loops 3 plays all frames three times before stopping.
    if (this.frameIndex == this.frames.length - 1)
    {
      if (this.loops == 1)
      {
        this.playing = false;
        this.loops = 0;
      }
      else if (this.loops > 1)
      {
        this.loops -= 1;
        this.frameIndex = 0;
      }
      else if (this.loops == -1)
      {
        this.frameIndex = 0;
      }
      else
      {
        this.playing = false;
        this.loops = 0;
      }
    } else if (this.frameIndex < this.frames.length - 1)
    {
      this.frameIndex += 1;
    }
    else {
      this.playing = false;
      this.loops = 0;
      this.frameIndex = 0;
    }
  }

  public final void loadFrames() {
    for (int i = 0; i < this.frames.length; i++)
      this.frames[i].load();
  }

  /**
   * Frames are released only when the count drops to 0 or below. MapObject.release checks refCount
   * afterwards to drop its cache entry.
   */
  public final void release()
  {
    this.refCount -= 1;
    if (this.refCount <= 0)
    {
      for (int i = 0; i < this.frames.length; i++)
        this.frames[i].release();
    }
  }
}
