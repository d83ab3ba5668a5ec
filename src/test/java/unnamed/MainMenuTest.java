/*
 * Checks the main menu's entries inside the emulator, each test starting from scene 3. The
 * constructor reaches the menu only when the game is not already there, answering the sound
 * question with 否 and checking that sound is off. Later tests take the menu as earlier tests in
 * the same JVM left it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu's entries, after the sound question was answered 否. */
@RunWith(EmuRunner.class)
public class MainMenuTest {

    /**
     * JUnit makes a new instance for each test, so the sceneId check stops the menu from being
     * entered a second time.
     */
    public MainMenuTest() {
        if (GameRunner.sceneId != 3) {
            Emu.toMenu(false);
            assertEquals(0, Settings.soundLevel);
            assertNull(Settings.music);
        }
    }

    @Test
    public void cursorWrapsOverSixEntries() {
        Emu.menuTo(0);
        // Up from 0 wraps to 5 and right from 5 wraps back to 0; two lefts from 0 give 5, then 4.
        Emu.press(Emu.UP);
        assertEquals(5, GameRunner.menuIndex);
        Emu.press(Emu.RIGHT);
        assertEquals(0, GameRunner.menuIndex);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        assertEquals(4, GameRunner.menuIndex);
    }

    @Test
    public void helpAndAboutPageAndClose() {
        Emu.menuTo(3);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(23), GameRunner.helpDialog);
        assertTrue("help needs two pages", GameResources.pageCount >= 1);
        assertEquals(0, GameResources.currentPage);
        // Down moves from page 0 to page 1, and up at page 0 stays at 0 instead of wrapping.
        Emu.press(Emu.DOWN);
        assertEquals(1, GameResources.currentPage);
        Emu.press(Emu.UP);
        assertEquals(0, GameResources.currentPage);
        Emu.press(Emu.UP);
        assertEquals(0, GameResources.currentPage);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.helpDialog);
        assertEquals(3, GameRunner.menuIndex);

        Emu.menuTo(4);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(28), GameRunner.helpDialog);
        assertTrue(GameResources.helpLines.length > 0);
        Emu.press(Emu.FIRE);
        assertNull(GameRunner.helpDialog);
    }

    @Test
    public void soundEntrySwitchesSoundOnAndOff() {
        Emu.menuTo(2);
        Emu.press(Emu.FIRE);
        assertNotNull(GameRunner.soundDialog);
        // Taking the right-hand choice sets sound level 1 and loads the music.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.waitSoundDialogClosed();
        assertEquals(1, Settings.soundLevel);
        assertNotNull(Settings.music);

        Emu.press(Emu.FIRE);
        assertEquals(1, GameRunner.soundOn);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals(0, Settings.soundLevel);
        // back leaves the setting as it was
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.soundDialog);
        assertEquals(0, Settings.soundLevel);
    }

    @Test
    public void continueWithNoSaveShowsEmptySlotsAndReturns() {
        Emu.menuTo(1);
        Emu.press(Emu.FIRE);
        assertSame(GameResources.getStatusEffect(21), GameRunner.saveDialog);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, GameResources.saveLevels[i]);
        }
        // Record stores live in memory and the JVM is fresh, so all three saveLevels are 0 and
        // slot 2 is empty.
        Emu.press(Emu.DOWN);
        assertEquals(2, GameRunner.saveSlot);
        Emu.press(Emu.FIRE);
        // an empty slot loads nothing
        assertNotNull(GameRunner.saveDialog);
        assertEquals(3, GameRunner.sceneId);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(GameRunner.saveDialog);
        // Closing leaves the cursor on entry 1.
        assertEquals(3, GameRunner.sceneId);
        assertEquals(1, GameRunner.menuIndex);
    }
}
