package unnamed;

/**
 * An entry of /map/index.bin.
 */
public final class MapEntry
{
}
