package unnamed;

/**
 * Plain data holder with public fields and no checks; timestamp is a long.
 */
public final class TimedPoint {
    public int x;
    public int y;
    public boolean active;
    public int duration;
    public long timestamp;
}
