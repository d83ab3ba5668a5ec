package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The player's death: at story stage flags[4] 120 it offers the revive on the payment screen.
 * Paid, he rises with two levels more, money and stones; unpaid, the game-over dialog leads back
 * to the main menu.
 */
@RunWith(EmuRunner.class)
public class DeathTest {

    /** With no recovery stone and little HP, stays by the wolves until one kills the player. */
    private static void dieByTheWolves() {
        PlayerController p = GameScreen.playerState;
        p.removeItem(2, 14, Emu.goods(14));
        Emu.setHp(20);
        for (int i = 0; i < 400 && !(Emu.current() instanceof GameCanvas); i++) {
            Emu.stayBy(Emu.nearestFoe());
        }
        assertTrue("the revive is offered", Emu.current() instanceof GameCanvas);
        assertEquals(4, Shop.selectedItem);
        assertEquals("dead", 11, p.action);
        assertEquals(0, Emu.hp());
    }

    @Test
    public void paidHeRisesUnpaidTheGameEnds() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        assertEquals(120, GameScreen.flags[4]);
        Emu.toWolves();
        int money = p.money;
        dieByTheWolves();

        SmsSender.paid = true;
        try {
            Emu.press(Emu.SOFT_LEFT);
            Emu.waitCanvas();
        } finally {
            SmsSender.paid = false;
        }
        assertEquals(0, p.action);
        assertEquals("two levels", 3, p.stats.level);
        assertEquals(money + 10000, p.money);
        assertEquals(2, Emu.goods(14));
        assertEquals("HP full", p.stats.totalValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 4)], Emu.hp());
        assertTrue(GameScreen.pendingQueue.contains("复活成功"));
        assertEquals(0, GameScreen.dialogType);
        assertEquals(20, GameRunner.sceneId);

        // the rage lasts three seconds, then the wolves bite again
        for (int i = 0; i < 60 && PlayerController.buffActive; i++) {
            Emu.frames(1);
        }
        assertFalse(PlayerController.buffActive);
        dieByTheWolves();
        Emu.press(Emu.SOFT_LEFT); // confirm: the stand-in answers unpaid
        Emu.waitCanvas();
        assertEquals(2, GameScreen.dialogType);
        assertEquals("游戏结束", GameRunner.world.dialogLines[0]);
        assertEquals(1, GameRunner.world.dialogResult);
        assertFalse(GameRunner.exitRequested);
        Emu.press(Emu.FIRE);
        Emu.waitScene(3);
    }
}
