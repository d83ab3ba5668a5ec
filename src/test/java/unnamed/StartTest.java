package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: logo and loading, the sound question answered 是, the intro, the main menu. */
@RunWith(EmuRunner.class)
public class StartTest {

    @Test
    public void yesToSoundStartsTheMusicAndReachesTheMenu() {
        Emu.waitScene(1);
        // the logo scenes loaded the game's tables and the menu's dialogs
        assertNotNull(GameResources.getStatusEffect(21));
        assertNull(Settings.music);
        Emu.toMenu(true);
        assertEquals(1, Settings.soundLevel);
        assertNotNull(Settings.music);
        assertEquals(Player.STARTED, Settings.music.player.getState());
        assertTrue(GameResources.tips.length >= 2);
        assertEquals(0, GameRunner.menuIndex);
    }
}
