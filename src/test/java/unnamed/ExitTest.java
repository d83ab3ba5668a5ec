/*
 * Inside the emulator, moves the main menu to entry 5 and confirms it, then checks the quit flag
 * and that the game canvas is no longer displayed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** The main menu's exit ends the MIDlet. */
@RunWith(EmuRunner.class)
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Emu.toMenu(false);
        Emu.menuTo(5);
        Emu.press(Emu.FIRE);
        Emu.frames(3);
        assertTrue(GameRunner.quit);
        assertNotSame(GameRunner.canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
    }
}
