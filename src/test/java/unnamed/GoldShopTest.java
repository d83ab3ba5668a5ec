package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The gold shop (随身商城, the 商城's fourth entry): goods are bought with money through the
 * quantity popup; a quantity that does not fit the bag is refused without taking money; goods
 * the money does not cover bring the money prompt.
 */
@RunWith(EmuRunner.class)
public class GoldShopTest {

    @Test
    public void buyGoodsAndTheBagFullAndNoMoneyAnswers() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(33);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitScene(20);
        assertSame(GameResources.getStatusEffect(6), GameRunner.world.shopSprite);
        assertEquals(2, GameScreen.menuTab);

        // 力量丹 at 2000
        assertEquals(0, GameScreen.subIndex);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(15), GameScreen.menuSprite);
        assertEquals(1, GameScreen.menuQuantity);
        assertEquals(2000, GameScreen.menuPriceTotal);
        Emu.press(Emu.FIRE);
        assertEquals("购买成功，请及时保存", GameRunner.world.dialogLines[0]);
        assertEquals(8000, p.money);
        assertEquals(1, Emu.goods(1));
        Emu.press(Emu.FIRE);
        assertEquals(0, GameScreen.dialogType);

        // 止血草 at 1: all the money buys 8000, 81 stacks more than the bag holds
        for (int i = 0; i < 6; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(17, ((LevelInfo) GameScreen.itemSlots.elementAt(GameScreen.subIndex)).recordId);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        assertEquals("from 1 down wraps to what the money buys", 8000, GameScreen.menuQuantity);
        Emu.press(Emu.FIRE);
        assertEquals("背包空间不足", GameRunner.world.dialogLines[0]);
        assertNull(GameScreen.menuSprite);
        assertEquals(8000, p.money);
        assertEquals(0, Emu.goods(17));
        Emu.press(Emu.FIRE);

        // spend it all on 力量丹, then there is not enough for one more
        for (int i = 0; i < 6; i++) {
            Emu.press(Emu.LEFT);
        }
        assertEquals(0, GameScreen.subIndex);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        assertEquals(4, GameScreen.menuQuantity);
        Emu.press(Emu.FIRE);
        assertEquals(0, p.money);
        assertEquals(5, Emu.goods(1));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足，是否购买金钱", GameRunner.world.dialogLines[0]);
        assertNull(GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertEquals("only the soft keys answer it", 4, GameScreen.dialogType);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, GameScreen.dialogType);
        assertSame("no payment screen", GameRunner.canvas, Emu.current());
        assertNotNull(GameRunner.world.shopSprite);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.world.shopSprite);
        Emu.waitReady();
    }
}
