package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Equipping from the menu's equipment page: the worn sword goes back to the bag, one of two copies
 * leaves it, and the attack follows the new one; a piece above the player's level is refused and nothing changes.
 */
@RunWith(EmuRunner.class)
public class EquipTest {

    @Test
    public void equipSwapsTheOldPieceBackAndATooHighLevelIsRefused() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        assertEquals(6, PlayerController.equipment.itemId);
        assertEquals(15, p.stats.lastValues[0]);
        p.addItemChecked(1, 9, 2); // two 铁剑 in one entry, level 1
        p.addItem(1, 7, 1); // 青铜剑, level 2

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(23);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        assertEquals(2, GameScreen.menuSection);
        assertEquals("cursor on 铁剑", 9, ((short[]) p.equipItems.elementAt(GameScreen.menuCursor[2]))[1]);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(17), GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertNull(GameScreen.menuSprite);
        assertEquals(9, PlayerController.equipment.itemId);
        assertEquals("木剑 back in the bag", 1, p.countItem(1, 6));
        assertEquals("the other 铁剑 stays", 1, p.countItem(1, 9));
        assertEquals("attack of 铁剑", 22, p.stats.lastValues[0]);

        // 青铜剑 needs level 2
        assertEquals(1, p.stats.level);
        int cursor = 0;
        while (((short[]) p.equipItems.elementAt(cursor))[1] != 7) {
            cursor++;
        }
        for (int i = 0; i < 5 && GameScreen.menuCursor[2] != cursor; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(cursor, GameScreen.menuCursor[2]);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(17), GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertNull(GameScreen.menuSprite);
        assertEquals("still 铁剑", 9, PlayerController.equipment.itemId);
        assertEquals(1, p.countItem(1, 7));
        assertEquals(1, p.countItem(1, 6));
        assertEquals(22, p.stats.lastValues[0]);
    }
}
