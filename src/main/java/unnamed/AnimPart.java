package unnamed;

/**
 * One animation slot of a unit or skill, as GameResources.readSkillSlotsAt reads it: the effect
 * id, the slot group (the action it plays for), the direction variant and whether it is flipped.
 * The animation itself is created on demand by GameResources.findSlot.
 */
public final class AnimPart
{
    public short id;
    public Animation animation;
    public byte group;
    public byte variant;
    public boolean flipped;

    /** Drops the animation; findSlot makes a new one when the slot is used again. */
    public final void release()
    {
        if (this.animation != null) {
            this.animation.release();
            this.animation = null;
        }
    }
}
