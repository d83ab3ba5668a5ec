package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rage stone key '*': without a stone it offers one on the payment screen (back: nothing
 * bought); with one it uses it up and kills every monster on screen; not open below the story
 * stage flags[4] 91.
 */
@RunWith(EmuRunner.class)
public class RageStoneTest {

    @Test
    public void withoutAStoneItIsOfferedWithOneEveryWolfDies() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        assertEquals(0, Emu.goods(5));
        Emu.press(Emu.STAR);
        Emu.frames(3);
        assertTrue("the payment screen", Emu.current() instanceof GameCanvas);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitCanvas();
        assertEquals("nothing bought", 0, Emu.goods(5));
        assertFalse(GameRunner.exitRequested);
        assertEquals(0, GameRunner.world.subState);
        assertEquals(0, p.action);

        // before the story opens it
        GameScreen.flags[4] = 90;
        Emu.press(Emu.STAR);
        Emu.frames(3);
        assertSame(GameRunner.canvas, Emu.current());
        assertTrue(GameScreen.pendingQueue.contains("此功能尚未开启"));
        GameScreen.flags[4] = 120;

        p.addItem(2, 5, 1);
        Emu.toWolves();
        int kills = p.killCount;
        for (int i = 0; i < GameScreen.markers.size(); i++) {
            Monster wolf = (Monster) GameScreen.markers.elementAt(i);
            assertTrue(wolf.active && wolf.state == 0);
        }
        Emu.press(Emu.STAR);
        assertTrue(GameScreen.pendingQueue.contains("使用血怒石成功！"));
        assertEquals(0, Emu.goods(5));
        assertEquals(19, p.action);
        for (int i = 0; i < GameScreen.markers.size(); i++) {
            Monster wolf = (Monster) GameScreen.markers.elementAt(i);
            assertEquals(0, Emu.foeHp(wolf));
            assertTrue(wolf.state != 0);
        }
        assertEquals(kills + 2, p.killCount);
    }
}
