package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The fly key takes off and lands; landing is refused over ground that is blocked. */
@RunWith(EmuRunner.class)
public class FlyTest {

    @Test
    public void flyOverThePondAndLandBeyondIt() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        // the pond below the start stops a walk
        Emu.walk(Emu.DOWN, 200);
        int shore = p.y;
        assertTrue("the pond stops the walk, y=" + shore, shore < 300);
        Emu.press(Emu.POUND);
        Emu.frames(10);
        assertEquals("flying", 1, p.mode);
        Emu.walk(Emu.DOWN, 318 - shore);
        assertTrue(p.y > shore + 30);
        GameScreen.pendingQueue.removeAllElements();
        Emu.press(Emu.POUND);
        Emu.frames(10);
        assertEquals("still flying over the pond", 1, p.mode);
        assertTrue(GameScreen.pendingQueue.contains("不能降落"));
        Emu.walk(Emu.DOWN, 90);
        assertTrue(p.y > 340);
        Emu.press(Emu.POUND);
        Emu.frames(10);
        assertEquals("landed", 0, p.mode);
        // back on foot the pond blocks again
        Emu.walk(Emu.UP, 200);
        assertTrue(p.y > 336);
    }
}
