package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The equipment vendor by the village: walking up to him offers his 铁剑 for 800; buying asks
 * whether to equip it at once (yes swaps the sword, no keeps it in the bag); too little money is
 * answered with the money prompt and sells nothing.
 */
@RunWith(EmuRunner.class)
public class VendorTest {

    @Test
    public void buyAndEquipAtOnceOrKeepOrLackTheMoney() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        Emu.walk(Emu.RIGHT, 318 - p.x);
        approach();
        assertEquals(9, GameRunner.world.pendingItem.itemId);
        Emu.press(Emu.FIRE);
        assertEquals(9200, p.money);
        assertEquals("购买成功，请及时保存，是否装备", GameRunner.world.dialogLines[0]);
        assertEquals(1, p.countItem(1, 9));
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(0, GameScreen.dialogType);
        assertNull(GameRunner.world.dialogSprite);
        assertEquals(9, PlayerController.equipment.itemId);
        assertEquals(0, p.countItem(1, 9));
        assertEquals("木剑 back in the bag", 1, p.countItem(1, 6));
        assertEquals(22, p.stats.lastValues[0]);

        // again, and keep it
        Emu.walk(Emu.DOWN, 30);
        approach();
        Emu.press(Emu.FIRE);
        assertEquals(8400, p.money);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, GameScreen.dialogType);
        assertNull(GameRunner.world.dialogSprite);
        assertEquals(9, PlayerController.equipment.itemId);
        assertEquals(1, p.countItem(1, 9));

        // too little money
        p.money = 500;
        Emu.walk(Emu.DOWN, 30);
        approach();
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足，是否购买金钱", GameRunner.world.dialogLines[0]);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, GameScreen.dialogType);
        assertNotNull("the offer stays up", GameRunner.world.dialogSprite);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.world.dialogSprite);
        assertEquals(500, p.money);
        assertEquals(1, p.countItem(1, 9));
        Emu.waitReady();
    }

    /** Walks up until the vendor's offer shows. */
    private static void approach() {
        for (int i = 0; i < 40 && GameRunner.world.dialogSprite == null; i++) {
            Emu.walk(Emu.UP, 4);
        }
        assertSame(GameResources.getStatusEffect(101), GameRunner.world.dialogSprite);
    }
}
