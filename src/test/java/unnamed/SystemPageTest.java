/*
 * Goes through the system page entries from one new game: 1 back to the world, 4 the sound switch,
 * 5 help, 0 restart to the main menu, 6 exit. Money is spoiled before restart so that the next new
 * game's 10000 and start position show that it began afresh.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The menu's system page: back to the world, the sound switch, the help pages, restart to the
 * main menu (a new game after it starts afresh), and exit.
 */
@RunWith(EmuRunner.class)
public class SystemPageTest {

    @Test
    public void backSoundHelpRestartAndExit() {
        Emu.newGame();
        // Entry 1 returns to the world, scene 20.
        Emu.systemEntry(1);
        Emu.press(Emu.FIRE);
        Emu.waitScene(20);

        Emu.systemEntry(4);
        assertEquals(0, Settings.soundLevel);
        // The game started with sound 0. RIGHT sets the dialog's choice to on, and FIRE applies it
        // and creates the music.
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(22), GameRunner.soundDialog);
        Emu.press(Emu.RIGHT);
        assertEquals(1, GameRunner.soundOn);
        Emu.press(Emu.FIRE);
        Emu.waitSoundDialogClosed();
        assertEquals(1, Settings.soundLevel);
        assertNotNull(Settings.music);

        // DOWN moves the cursor from 4 to 5. Inside help, DOWN turns the page, and the right soft
        // key closes help back to menu scene 23.
        Emu.press(Emu.DOWN);
        assertEquals(5, GameScreen.menuCursor[1]);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(23), GameRunner.helpDialog);
        assertEquals(0, GameResources.currentPage);
        Emu.press(Emu.DOWN);
        assertEquals(1, GameResources.currentPage);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.helpDialog);
        assertEquals(23, GameRunner.sceneId);

        // restart, after spending money: the next new game starts afresh
        GameScreen.playerState.money = 5;
        // Five UP steps from entry 5 reach entry 0, restart, which leads to main menu scene 3.
        for (int i = 0; i < 5; i++) {
            Emu.press(Emu.UP);
        }
        assertEquals(0, GameScreen.menuCursor[1]);
        Emu.press(Emu.FIRE);
        Emu.waitScene(3);
        Emu.menuTo(0);
        Emu.press(Emu.FIRE);
        Emu.waitScene(15);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(20);
        Emu.waitReady();
        assertEquals(10000, GameScreen.playerState.money);
        assertEquals(1, GameScreen.mapView.mapId);
        assertEquals(240, GameScreen.playerState.x);
        assertEquals(240, GameScreen.playerState.y);

        Emu.systemEntry(6);
        Emu.press(Emu.FIRE);
        Emu.frames(3);
        // Entry 6 sets quit, and the game canvas is no longer current.
        assertTrue(GameRunner.quit);
        assertNotSame(GameRunner.canvas, Emu.current());
    }
}
