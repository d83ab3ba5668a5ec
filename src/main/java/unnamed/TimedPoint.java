package unnamed;

/**
 * Plain data holder with public fields and no checks; timestamp is a long. As a floating number
 * over an actor, frame is its animation step, value the number shown, type its digit set and
 * critical a critical hit.
 */
public final class TimedPoint {
    public int frame;
    public int value;
    public int type;
    public boolean critical;
    public int x;
    public int y;
    public boolean active;
    public int duration;
    public long timestamp;
}
