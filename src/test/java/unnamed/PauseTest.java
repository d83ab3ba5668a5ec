/*
 * Hides the game in two ways and expects each to show scene 21: the MIDlet's pauseApp and a
 * different current Displayable. pauseApp also stops the music. startApp restarts the music but
 * keeps scene 21 up. Each time, only the right soft key resumes scene 20, and the closing walk
 * shows the world still takes movement.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** Hiding the game pauses it and its music; resuming returns to the world. */
@RunWith(EmuRunner.class)
public class PauseTest {

    @Test
    public void pauseAppAndHideNotifyPauseTheWorld() throws Exception {
        Emu.newGame(true);
        assertEquals(Player.STARTED, Settings.music.player.getState());

        MIDletBridge.getMIDletAccess().pauseApp();
        Emu.frames(4);
        assertEquals("the pause screen", 21, GameRunner.sceneId);
        assertTrue(Settings.music.player.getState() != Player.STARTED);
        MIDletBridge.getMIDletAccess().startApp();
        Emu.frames(4);
        assertEquals(Player.STARTED, Settings.music.player.getState());
        assertEquals(21, GameRunner.sceneId);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals("resumed", 20, GameRunner.sceneId);

        // Making a plain Form current hides the game canvas. Putting the canvas back does not
        // resume by itself; the soft key press is still needed.
        Display display = Display.getDisplay(base.MainMidlet.instance);
        display.setCurrent(new Form("other"));
        Emu.frames(4);
        assertEquals(21, GameRunner.sceneId);
        display.setCurrent(GameRunner.canvas);
        Emu.frames(4);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(20, GameRunner.sceneId);
        int x = GameScreen.playerState.x;
        assertTrue(Emu.walk(Emu.RIGHT, 20) >= 20);
        assertTrue(GameScreen.playerState.x > x);
    }
}
