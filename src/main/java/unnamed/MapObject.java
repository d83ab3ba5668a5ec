/*
 * An animated effect on the map, optionally tied to a ScriptRunner whose waiting flag it clears.
 * update runs each tick and drives the animation. When the animation ends, update clears the
 * script's flag (waitMode 0) and removes the object from the screen lists. paint places the object
 * by anchorMode relative to the camera, the screen, the player or a followed actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapObject extends Effect
{
  public Animation animation;
  public int anchorMode;
  public int waitMode;
  public ScriptRunner script;

  public final void update()
  {
    if (this.animation != null)
    {
      if (this.animation.isFinished())
      {
        if ((this.waitMode == 0) && (this.script != null)) {
          this.script.waiting = false;
        }
        remove(); return;
      }
      // an endlessly looping animation releases the script right away
      if ((this.waitMode == 0) && (this.animation.loops == -1) && (this.script != null)) {
        this.script.waiting = false;
      }
      this.animation.restart();
    }
  }

  /**
   * Drops one reference on the shared animation. When none remain, the animation is removed from
   * the effect cache, which is keyed by its id as a string.
   */
  public final void release()
  {
    if (this.animation != null)
    {
      if (this.animation != null) {
        this.animation.release();
        String key = "" + this.animation.id;
        if (this.animation.refCount <= 0)
        {
          GameResources.effectCache.remove(key);
          this.animation = null;
        }
      }
    }
    this.script = null;
  }

  public final void paint(Graphics g)
  {
    if (this.animation != null)
    {
      int drawX = 0;
      int drawY = 0;
      // Modes 0, 2 and 3 use map coordinates shifted by the camera and the top bar height.
      switch (this.anchorMode)
      {
      case 0:
      case 2:
      case 3:
        drawX = this.x - GameScreen.mapView.cameraX;
        drawY = this.y - GameScreen.mapView.cameraY + Settings.barHeight;
        break;
      case 1:
      case 5:
        // Screen-fixed: x and y are already screen coordinates.
        drawX = this.x;
        drawY = this.y;
        break;
      case 4:
        drawX = GameScreen.playerState.x - GameScreen.mapView.cameraX;
        drawY = GameScreen.playerState.y - GameScreen.mapView.cameraY + Settings.barHeight;
        break;
      case 6:
        // x holds the id of the actor the effect follows
        if ((GameScreen.portals != null) && (GameScreen.portals.size() > 0) && (this.x > 0))
          for (int i = 0; i < GameScreen.portals.size(); i++)
          {
            MapActor actor;
            if ((actor = (MapActor)GameScreen.portals.elementAt(i)).typeId == this.x) {
              drawX = actor.x - GameScreen.mapView.cameraX;
              drawY = actor.y - GameScreen.mapView.cameraY + Settings.barHeight;
              break;
            }
          }
        // When no actor matches, drawX and drawY stay 0 and the effect draws at the top-left
        // corner.
        break;
      }

      // Culls against a 48-pixel margin around the 240x320 screen, for example drawX from -48 to
      // 288.
      if ((drawX >= -48) && (drawY >= -48) && (drawX <= 288) && (drawY <= 368))
        this.animation.paint(g, drawX, drawY);
    }
  }

  public final void remove()
  {
    // Only anchorMode 0 objects are listed in sortedSprites.
    if (this.anchorMode == 0) GameScreen.sortedSprites.removeElement(this);
    GameScreen.effects.removeElement(this);
    // release runs after both list removals, so the object is off screen before its animation is
    // freed.
    release();
  }
}
