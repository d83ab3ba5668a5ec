package unnamed;

/**
 * A task from /task/game.bin (GameResources.loadTaskData sets id, name and description). state is
 * 0 before the task is taken, 1 while it is active and 2 once it is done.
 */
public final class MessageLog
{
    public short id;
    public String name;
    public String description;
    public int state;
}
