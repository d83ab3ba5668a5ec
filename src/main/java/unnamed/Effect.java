package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed in the world: actors, map objects, tiles and effects. x and y are the
 * world position in pixels; lists of effects are sorted by y.
 */
public abstract class Effect {
    public int x;
    public int y;

    /** Draws at the world position minus the camera. */
    public abstract void paint(Graphics g);

    /** Per-frame logic. */
    public abstract void update();

    /** Frees resources once removed from its list. */
    public void release() {
    }

    /** Removes this from the list that owns it. */
    public void onIdle() {
    }

    /** Tile column of the position. */
    public int getX() {
        return this.x / GameScreen.mapView.tileSize;
    }

    /** Tile row of the position. */
    public int getY() {
        return this.y / GameScreen.mapView.tileSize;
    }
}
