package unnamed;

/**
 * A helper a monster summons: its animation and world position. lastFrame is the last frame of
 * the sprite seen by Monster2.hitOnNewFrame, -1 before any.
 */
public final class Minion
{
    public Animation sprite;
    public int posX;
    public int posY;
    public int lastFrame = -1;
}
