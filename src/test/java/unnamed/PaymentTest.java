/*
 * Buys through the shop at scene 33, which opens a GameCanvas payment screen. The static
 * SmsSender.paid decides whether the send counts as paid. The second test reuses scene 33 when the
 * first left the game there, and otherwise starts a new game and opens the shop itself.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The SMS payment screen that Shop.startItem shows for the 商城's paid entries: unpaid (the
 * billing stand-in's answer) grants nothing, paid grants the item, an amount no charge code
 * matches is refused on the screen.
 */
@RunWith(EmuRunner.class)
public class PaymentTest {

    @Test
    public void unpaidGrantsNothingPaidGrantsTheItem() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        int level = p.stats.level;
        // From the world, the right soft key opens the shop. Its cursor is Shop.purchaseCount.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(33);
        // entry 1, five levels, unpaid
        Emu.press(Emu.DOWN);
        assertEquals(1, Shop.purchaseCount);
        Emu.press(Emu.FIRE);
        Emu.frames(3);
        assertTrue(Emu.current() instanceof GameCanvas);
        // The left soft key sends. With paid false, level, the starting 10000 money and the scene
        // all stay as they were.
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitCanvas();
        assertEquals(level, p.stats.level);
        assertEquals(10000, p.money);
        assertFalse(GameRunner.exitRequested);
        assertEquals(33, GameRunner.sceneId);

        // entry 0, money, paid
        SmsSender.paid = true;
        // The finally clears the static flag even when an assertion fails, so later tests see
        // unpaid again.
        try {
            Emu.press(Emu.UP);
            Emu.press(Emu.FIRE);
            Emu.frames(3);
            assertTrue(Emu.current() instanceof GameCanvas);
            Emu.press(Emu.SOFT_LEFT);
            Emu.waitCanvas();
        } finally {
            SmsSender.paid = false;
        }
        // Entry 0 adds 20000 to the starting 10000.
        assertEquals(30000, p.money);
        assertFalse(GameRunner.loading);
        assertEquals(0, GameRunner.displayManager.cheatData[0]);
        assertEquals("购买成功，请及时保存", GameRunner.world.dialogLines[0]);
        Emu.talkThrough();
    }

    @Test
    public void backOrAnUnmatchedAmountIsARefusal() {
        if (GameRunner.sceneId != 33) {
            Emu.newGame();
            Emu.press(Emu.SOFT_RIGHT);
            Emu.waitScene(33);
        }
        int money = GameScreen.playerState.money;
        // Walks up to entry 0 from whichever entry the earlier test left selected.
        while (Shop.purchaseCount != 0) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.FIRE);
        Emu.frames(3);
        assertTrue(Emu.current() instanceof GameCanvas);
        // Backing out with the right soft key leaves money unchanged.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitCanvas();
        assertEquals(money, GameScreen.playerState.money);

        // Builds a payment screen directly for amount 30, which getChargeInfo refuses in
        // SmsBillingTest. The left soft key therefore shows a refusal on this same screen, and
        // FIRE dismisses it without any money change.
        GameCanvas pay = new GameCanvas(base.MainMidlet.instance, GameRunner.canvas, "571", "009", "t", "s", 30, null, null, "e");
        pay.shop = GameRunner.displayManager;
        Display.getDisplay(base.MainMidlet.instance).setCurrent(pay);
        Emu.frames(3);
        Emu.press(Emu.SOFT_LEFT);
        Emu.frames(3);
        assertSame("the refusal is shown", pay, Emu.current());
        Emu.press(Emu.FIRE);
        Emu.waitCanvas();
        assertEquals(money, GameScreen.playerState.money);
    }
}
