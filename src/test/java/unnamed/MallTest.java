package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The 商城 (right soft key in the world): a greyed entry is refused; the paid entries open the
 * payment screen, which the billing stand-in answers unpaid, and a paid answer grants each item.
 */
@RunWith(EmuRunner.class)
public class MallTest {

    private static void entry(int index) {
        while (Shop.purchaseCount != index) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
        Emu.frames(3);
    }

    private static void pay(boolean paid) {
        assertTrue("the payment screen", Emu.current() instanceof GameCanvas);
        SmsSender.paid = paid;
        try {
            Emu.press(Emu.SOFT_LEFT);
            Emu.waitCanvas();
        } finally {
            SmsSender.paid = false;
        }
        Emu.talkThrough();
        assertFalse(GameRunner.exitRequested);
    }

    @Test
    public void greyedRefusedPaidEntriesGrantOnlyWhenPaid() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(33);
        // the flyer cannot be repaired before flags[4] passes 180
        assertTrue(Shop.purchased[2]);
        entry(2);
        assertSame(GameRunner.canvas, Emu.current());
        assertEquals(0, GameScreen.flags[8]);

        // the rage stone: unpaid gives nothing, paid gives one
        entry(4);
        pay(false);
        assertEquals(0, Emu.goods(5));
        entry(4);
        pay(true);
        assertEquals(1, Emu.goods(5));

        // five levels and 5000 money
        int level = p.stats.level;
        entry(1);
        pay(true);
        assertEquals(level + 5, p.stats.level);
        assertEquals(15000, p.money);

        // past 180 the flyer can be repaired, once
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(20);
        GameScreen.flags[4] = 181;
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(33);
        assertFalse(Shop.purchased[2]);
        entry(2);
        pay(true);
        assertEquals(1, GameScreen.flags[8]);
        assertEquals(1, GameRunner.displayManager.cheatData[0]);
        assertTrue(Shop.purchased[2]);

        // the gold shop's money prompt reaches the same screen
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(20);
        p.money = 0;
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(33);
        entry(3);
        assertEquals(20, GameRunner.sceneId);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.frames(3);
        assertEquals("金钱不足，是否购买金钱", GameRunner.world.dialogLines[0]);
        Emu.press(Emu.SOFT_LEFT);
        Emu.frames(3);
        pay(false);
        assertEquals(0, p.money);
    }
}
