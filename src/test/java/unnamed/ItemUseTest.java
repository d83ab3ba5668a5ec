package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Using goods from the menu: a pill from the equipment page's second list raises the attack; a
 * stone from the bag page is used up one at a time; 血怒石 is refused outside a fight.
 */
@RunWith(EmuRunner.class)
public class ItemUseTest {

    @Test
    public void pillFromTheEquipmentPageAndStoneFromTheBag() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        p.addItem(2, 1, 1); // 力量丹
        int attack = p.stats.lastValues[0];

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(23);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        assertEquals(1, GameScreen.menuCursor[1]);
        Emu.press(Emu.DOWN);
        assertEquals(2, GameScreen.menuSection);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(18), GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertEquals("使用力量丹成功！", GameRunner.world.dialogLines[0]);
        assertEquals(attack + 5, p.stats.lastValues[0]);
        assertEquals(0, Emu.goods(1));
        Emu.press(Emu.FIRE);
        assertEquals(0, GameScreen.dialogType);

        // the bag page: 归灵石 is the first entry
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(0, GameScreen.menuSection);
        Emu.press(Emu.RIGHT);
        assertEquals(2, GameScreen.menuCursor[0]);
        Emu.press(Emu.DOWN);
        assertEquals(1, GameScreen.menuSection);
        assertEquals(14, ((short[]) p.items.elementAt(GameScreen.menuCursor[1]))[1]);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(20), GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertEquals("使用归灵石成功！", GameRunner.world.dialogLines[0]);
        assertEquals(4, Emu.goods(14));
        Emu.press(Emu.FIRE);
        assertEquals(0, GameScreen.dialogType);

        // 血怒石 is for fights only
        p.addItem(2, 5, 1);
        int index = p.items.size() - 1;
        for (int i = 0; i < 5 && GameScreen.menuCursor[1] != index; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(5, ((short[]) p.items.elementAt(GameScreen.menuCursor[1]))[1]);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(20), GameScreen.menuSprite);
        Emu.press(Emu.FIRE);
        assertEquals("请在战斗中按*键使用血怒石", GameRunner.world.dialogLines[0]);
        assertEquals(1, Emu.goods(5));
        assertFalse(PlayerController.buffActive);
        Emu.press(Emu.FIRE);
        assertEquals(0, GameScreen.dialogType);
    }
}
