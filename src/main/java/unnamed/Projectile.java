/*
 * Drives a projectile that waits, then follows a half circle beside its start line, and finally
 * homes on the player. While finished is false, update calls step, which after a 500 or 700 ms
 * delay from lastTime clears waiting and advances angle by 4 per call until 180. After that
 * moveToward moves it 8 pixels per call toward GameScreen.playerState. On arrival it removes
 * itself from the player's minions and clears currentFrame, after which update and paint do
 * nothing. step reads startX, startY, lastTime, side and facing, which nothing in this class sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Actor
{
    /**
     * Time from which the start delay in step is measured.
     */
    public long lastTime;
    /**
     * Selects the mirrored half traced by step, 0 or 1; any other value never moves the projectile
     * and it never finishes.
     */
    public int side;
    /**
     * While true the projectile is not painted; step clears it once the delay has passed, and
     * nothing here sets it back.
     */
    public boolean waiting;
    /**
     * Set once angle has reached 180; from then on update homes on the player instead of calling
     * step.
     */
    private boolean finished;
    /**
     * Distance of the projectile from the start line, at right angles to the direction of travel.
     */
    public int offset;
    /**
     * Absolute distance of angle from 90, the middle of the arc.
     */
    public int tilt;
    /**
     * Progress along the arc in steps of 4, stopping at 180; from a start of 0 the arc takes 45
     * moving calls.
     */
    public int angle;

    public final void paint(Graphics g)
    {
        // World position minus camera position gives the screen position.
        int drawX = x - GameScreen.mapView.cameraX;
        int drawY = y - GameScreen.mapView.cameraY;
        if (currentFrame != null && !waiting)
        {
            currentFrame.paint(g, drawX, drawY);
        }
    }

    public final void update()
    {
        if (currentFrame != null)
        {
            // The frame animation advances even while waiting, before any movement.
            currentFrame.restart();
            if (!finished)
            {
                step(side);
            }
            else
            {
                // Homing reports arrival once within 8 pixels, either before or after the step it
                // takes.
                if (moveToward(8))
                {
                    // Removal from the list comes first; detach then clears currentFrame so later
                    // calls stop at the null test.
                    removeFromList();
                    detach();
                }
            }
        }
    }

    // Moves along a half circle of radius 90 around the start point, 4 degrees per call
    private void step(int side)
    {
        // States 0 and 1 trace mirrored halves. State 0 sets x to startX minus offset (facing
        // 0, 1) or y to startY plus offset (facing 2, 3). State 1 uses the opposite sign. They
        // also differ in the delay after lastTime before the arc starts: 500 ms and 700 ms.
        switch (side)
        {
            case 0:
                // The delay check runs on every call, but waiting only ever goes from true to
                // false here.
                if (System.currentTimeMillis() - lastTime > 500L)
                {
                    waiting = false;
                }
                if (!waiting)
                {
                    // Facings 0 and 1 travel along y, decreasing and increasing it; facings 2 and
                    // 3 travel along x, decreasing and increasing it.
                    switch (facing)
                    {
                        case 0:
                            // When angle starts at 0, the distance moved along the facing axis
                            // equals angle, so (angle - 90) squared plus offset squared equals
                            // 8100. The point therefore lies on a circle of radius 90 centred 90
                            // pixels ahead of the start.
                            if (angle < 180)
                            {
                                angle += 4;
                                y -= 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                // Example: angle 30 gives tilt 60 and offset of about the square
                                // root of 4500, near 67; angle 90 gives the widest offset, 90;
                                // angle 180 brings offset back to 0.
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                // startX is used as the fixed x of the arc's centre line. x
                                // is recomputed from it on every step rather than moved.
                                x = startX - offset;
                            }
                            else
                            {
                                // Reached on the first call after angle hits 180, one call after
                                // the last move.
                                finished = true;
                            }
                            break;
                        case 1:
                            if (angle < 180)
                            {
                                angle += 4;
                                y += 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                x = startX - offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                        case 2:
                            if (angle < 180)
                            {
                                angle += 4;
                                x -= 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                // For facings 2 and 3 the roles swap: x moves by 4 and y is
                                // recomputed from startY.
                                y = startY + offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                        case 3:
                            if (angle < 180)
                            {
                                angle += 4;
                                x += 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                y = startY + offset;
                            }
                            else
                            {
                                finished = true;
                            }
                    }
                }
                break;
            case 1:
                if (System.currentTimeMillis() - lastTime > 700L)
                {
                    waiting = false;
                }
                if (!waiting)
                {
                    switch (facing)
                    {
                        case 0:
                            if (angle < 180)
                            {
                                angle += 4;
                                y -= 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                x = startX + offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                        case 1:
                            if (angle < 180)
                            {
                                angle += 4;
                                y += 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                x = startX + offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                        case 2:
                            if (angle < 180)
                            {
                                angle += 4;
                                x -= 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                y = startY - offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                        case 3:
                            if (angle < 180)
                            {
                                angle += 4;
                                x += 4;
                                if (angle < 90)
                                {
                                    tilt = (90 - angle);
                                }
                                else
                                {
                                    tilt = (angle - 90);
                                }
                                offset = (int)GameUtils.integerSqrt((long)(8100 - tilt * tilt));
                                y = startY - offset;
                            }
                            else
                            {
                                finished = true;
                            }
                            break;
                    }
                }
                break;
        }
    }

    private boolean moveToward(int stepSize)
    {
        int dx = GameScreen.playerState.x - x;
        int dy = GameScreen.playerState.y - y;
        // dx and dy are the remaining gap to the player. Example: a gap of 30 by 40 gives dist 50,
        // and a step of 8 moves by 240 / 50 = 4 and 320 / 50 = 6, as integer division truncates.
        int dist = (int)GameUtils.integerSqrt((long)(dx * dx + dy * dy));
        // Returning here also ensures dist is at least 9 when it is used as a divisor below.
        if (dist <= stepSize)
        {
            return true;
        }
        int stepX = dx * stepSize / dist;
        int stepY = dy * stepSize / dist;
        x += stepX;
        y += stepY;
        // The distance is measured again after moving, so arrival is reported on this call when
        // the step lands within reach.
        int dx2 = GameScreen.playerState.x - x;
        int dy2 = GameScreen.playerState.y - y;
        int dist2 = (int)GameUtils.integerSqrt((long)(dx2 * dx2 + dy2 * dy2));
        if (dist2 <= stepSize)
        {
            return true;
        }
        return false;
    }

    /**
     * These overrides do nothing, so Actor-level commands leave the projectile's motion to update
     * alone.
     */
    public final void setState(int loops, boolean reset)
    {
    }

    public final void walkTo(int targetX, int targetY, int direction, ScriptRunner script, boolean scriptWaits, boolean backMove)
    {
    }

    public final void doAction(int action, int facing, int level, int followAction)
    {
    }

    public final void detach()
    {
        currentFrame = null;
    }

    public final void removeFromList()
    {
        GameScreen.playerState.minions.removeElement(this);
        // When this was the last minion, the player's activeAction is cleared too.
        if (GameScreen.playerState.activeAction != null && GameScreen.playerState.minions.size() <= 0)
        {
            GameScreen.playerState.activeAction = null;
        }
    }
}
