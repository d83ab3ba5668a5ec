/*
 * Moves one looping cloud effect. The constructor scatters it at a random position, and update
 * drifts it right and lifts it on each call. reset puts it back at y 320 once x reaches 240 or y
 * falls to -10 or below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cloud
{
    public Animation animation = GameResources.getEffect((short)387, 1);
    public int x;
    public int y;
    public int speed;
    public int riseSpeed;
    public long duration;
    public long startTime;

    public Cloud()
    {
        animation.start(-1);
        // The first placement spreads y over 106..320, while reset always starts at 320.
        x = GameUtils.randomInRange(-120, 120);
        y = GameUtils.randomInRange(106, 320);
        speed = GameUtils.randomInRange(1, 3);
        riseSpeed = GameUtils.randomInRange(2, 6);
        duration = GameUtils.randomInRange(10, 50);
        startTime = System.currentTimeMillis();
    }

    private void reset()
    {
        x = GameUtils.randomInRange(-120, 120);
        y = 320;
        speed = GameUtils.randomInRange(1, 5);
        riseSpeed = GameUtils.randomInRange(2, 6);
        duration = GameUtils.randomInRange(10, 50);
        startTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g)
    {
        if (animation != null)
        {
            animation.paint(g, x, y);
        }
    }

    private void respeed()
    {
        speed = GameUtils.randomInRange(1, 5);
        duration = GameUtils.randomInRange(10, 50);
    }

    public final void update()
    {
        if (animation != null)
        {
            animation.restart();
        }
        if (x < 240)
        {
            // duration is compared with elapsed milliseconds, and startTime changes only on reset,
            // so after the 10 to 50 ms delay x advances on every call.
            if (System.currentTimeMillis() - startTime >= duration)
            {
                x += speed;
            }
        }
        else
        {
            reset();
        }
        if (y > -10)
        {
            y -= riseSpeed;
            // A new speed is drawn on every rising step, so the horizontal speed varies between 1
            // and 5 from call to call.
            respeed();
        }
        else
        {
            reset();
        }
    }

    /**
     * After this, draw and update skip the animation because they test it for null.
     */
    public final void dispose()
    {
        animation.release();
        animation = null;
    }
}
