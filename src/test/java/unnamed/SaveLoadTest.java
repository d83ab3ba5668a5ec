package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Saving to a slot from the system page, after the question whether to overwrite, and loading it
 * back from the system page and from the main menu's continue: map, position, money, bag, flags
 * and the task in progress come back.
 */
@RunWith(EmuRunner.class)
public class SaveLoadTest {

    @Test
    public void saveThenLoadFromTheSystemPageAndFromContinue() {
        Emu.newGame();
        // the village head's task (flags[6], task 2 and its line), then map 2
        Emu.takeTask();
        assertEquals(1, GameScreen.flags[6]);
        Emu.walk(Emu.DOWN, 228 - GameScreen.playerState.y);
        Emu.throughPortal(Emu.RIGHT, 400, 2);
        Emu.walk(Emu.UP, 40);
        GameScreen.playerState.money = 4321;
        GameScreen.playerState.addItem(2, 17, 3);
        String saved = snapshot();
        String mapName = GameScreen.mapView.mapName;

        Emu.systemEntry(2);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(21), GameRunner.saveDialog);
        assertTrue(GameRunner.savingMode);
        assertEquals(1, GameRunner.saveSlot);
        Emu.press(Emu.FIRE);
        assertEquals("是否覆盖当前进度", GameRunner.world.dialogLines[0]);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(0, GameScreen.dialogType);
        assertEquals("否 saves nothing", 0, GameResources.saveLevels[0]);
        Emu.press(Emu.FIRE);
        assertEquals("是否覆盖当前进度", GameRunner.world.dialogLines[0]);
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(0, GameScreen.dialogType);
        assertEquals(2, GameResources.saveLevels[0]);
        assertEquals(mapName, GameResources.saveNames[0]);
        assertNotNull(GameRunner.saveDialog);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(20);

        // change everything, then load from the system page
        Emu.throughPortal(Emu.DOWN, 300, 1);
        spoil();
        Emu.systemEntry(3);
        Emu.press(Emu.FIRE);
        assertFalse(GameRunner.savingMode);
        Emu.press(Emu.FIRE);
        loaded();
        assertEquals(saved, snapshot());

        // change everything, restart, and continue from the main menu
        Emu.throughPortal(Emu.DOWN, 300, 1);
        spoil();
        Emu.systemEntry(0);
        Emu.press(Emu.FIRE);
        Emu.waitScene(3);
        Emu.menuTo(1);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(21), GameRunner.saveDialog);
        assertEquals(2, GameResources.saveLevels[0]);
        Emu.press(Emu.FIRE);
        loaded();
        assertEquals(saved, snapshot());
    }

    /** Waits until the saved map (2) is entered and the world is ready. */
    private static void loaded() {
        assertNull(GameRunner.saveDialog);
        for (int i = 0; i < 200 && (GameRunner.sceneId != 20 || GameScreen.mapView == null || GameScreen.mapView.mapId != 2); i++) {
            Emu.frames(1);
        }
        Emu.waitReady();
    }

    private static void spoil() {
        PlayerController p = GameScreen.playerState;
        p.money = 1;
        p.addItem(1, 8, 1);
        p.removeItem(2, 14, 2);
        GameScreen.flags[6] = 0;
        GameResources.findTask((short) 2).state = 0;
        GameScreen.messages.removeAllElements();
    }

    private static String snapshot() {
        PlayerController p = GameScreen.playerState;
        StringBuffer b = new StringBuffer();
        b.append("map ").append(GameScreen.mapView.mapId).append(" at ").append(p.x).append(',').append(p.y);
        b.append(" money ").append(p.money).append(" bag");
        for (int i = 0; i < p.items.size(); i++) {
            short[] e = (short[]) p.items.elementAt(i);
            b.append(" [").append(e[0]).append(',').append(e[1]).append(',').append(e[2]).append(']');
        }
        b.append(" flags");
        for (int i = 0; i < GameScreen.flags.length; i++) {
            b.append(' ').append(GameScreen.flags[i]);
        }
        b.append(" task2 ").append(GameResources.findTask((short) 2).state);
        b.append(" lines ").append(GameScreen.messages.size());
        if (GameScreen.messages.size() > 0) {
            b.append(" first ").append(((int[]) GameScreen.messages.elementAt(0))[0]);
        }
        return b.toString();
    }
}
