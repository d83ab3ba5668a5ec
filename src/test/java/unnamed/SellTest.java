/*
 * Sells three kinds of bag entry through the menu popups and follows money from 10000. 归灵石 shows
 * the quantity wrap and stop and pays quantity times 50. One 布甲 pays 250 and leaves both items and
 * equipItems. 血怒石 brings up a refusal dialog that changes nothing. moveTo steers the bag cursor
 * between the sales.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Selling from the bag page: the quantity popup (wraps from 1 to the whole stock, stops there)
 * pays quantity times the price; equipment sells one piece; 血怒石 is refused.
 */
@RunWith(EmuRunner.class)
public class SellTest {

    @Test
    public void sellGoodsByQuantityAndEquipmentButNotTheRageStone() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        p.addItem(1, 8, 1); // 布甲, sells for 250
        p.addItem(2, 5, 1); // 血怒石
        assertEquals(10000, p.money);

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(23);
        // Two RIGHT steps from the status page reach the bag page, and DOWN enters its list.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        assertEquals(1, GameScreen.menuSection);
        // The list cursor starts on goods 14, held five from the new game.
        assertEquals(14, ((short[]) p.items.elementAt(GameScreen.menuCursor[1]))[1]);
        // 归灵石 ×5 at 50 each
        Emu.press(Emu.FIRE);
        // FIRE opens the action popup, effect 20 for goods. DOWN then FIRE picks selling and opens
        // the quantity popup, effect 15.
        assertSame(GameResources.getStatusEffect(20), GameScreen.menuSprite);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(15), GameScreen.menuSprite);
        assertEquals(1, GameScreen.menuQuantity);
        assertEquals(50, GameScreen.menuPriceTotal);
        // LEFT at 1 wraps to the whole stock: 5 × 50 = 250. RIGHT at the stock stays at 5.
        Emu.press(Emu.LEFT);
        assertEquals("from 1 down wraps to all", 5, GameScreen.menuQuantity);
        assertEquals(250, GameScreen.menuPriceTotal);
        Emu.press(Emu.RIGHT);
        assertEquals("no more than held", 5, GameScreen.menuQuantity);
        // Three LEFT steps go 5, 4, 3, 2, so the sale pays 2 × 50 = 100. Money goes from 10000 to
        // 10100 and 3 stones remain.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        assertEquals(2, GameScreen.menuQuantity);
        assertEquals(100, GameScreen.menuPriceTotal);
        Emu.press(Emu.FIRE);
        assertNull(GameScreen.menuSprite);
        assertEquals(10100, p.money);
        assertEquals(3, Emu.goods(14));

        // 布甲
        moveTo(p, 1, 8);
        Emu.press(Emu.FIRE);
        // Equipment opens effect 19 instead. Its quantity stays 1, and the sale pays 250, taking
        // money from 10100 to 10350.
        assertSame(GameResources.getStatusEffect(19), GameScreen.menuSprite);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(15), GameScreen.menuSprite);
        assertEquals(1, GameScreen.menuQuantity);
        assertEquals(250, GameScreen.menuPriceTotal);
        Emu.press(Emu.FIRE);
        assertNull(GameScreen.menuSprite);
        assertEquals(10350, p.money);
        assertEquals(0, p.countItem(1, 8));
        assertEquals(0, p.equipItems.size());

        // 血怒石
        moveTo(p, 2, 5);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(20), GameScreen.menuSprite);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // Instead of the quantity popup, a dialog appears. FIRE closes it, and the stone count and
        // money stay as they were.
        assertEquals("特殊物品不能出售", GameRunner.world.dialogLines[0]);
        Emu.press(Emu.FIRE);
        assertEquals(0, GameScreen.dialogType);
        assertNotSame(GameResources.getStatusEffect(15), GameScreen.menuSprite);
        assertEquals(1, Emu.goods(5));
        assertEquals(10350, p.money);
    }

    /** Moves the bag cursor to the entry of that type and id. */
    private static void moveTo(PlayerController p, int type, int id) {
        // Finds the first bag index with that type and id. If no entry matches, elementAt throws
        // past the end.
        int index = 0;
        while (((short[]) p.items.elementAt(index))[0] != type || ((short[]) p.items.elementAt(index))[1] != id) {
            index++;
        }
        // Makes at most ten steps toward the index. The assert then fails if the cursor never
        // reached it.
        for (int i = 0; i < 10 && GameScreen.menuCursor[1] != index; i++) {
            Emu.press(GameScreen.menuCursor[1] < index ? Emu.RIGHT : Emu.LEFT);
        }
        assertEquals(index, GameScreen.menuCursor[1]);
    }
}
