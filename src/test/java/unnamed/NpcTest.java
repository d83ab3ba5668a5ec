/*
 * Talks to the village head twice and checks that the yes/no answer steers the script. The right
 * soft key stores 2 in flags[5] and leaves flags[6] and task 2 at 0. After walking away and back,
 * the left soft key stores 1, sets flags[6] and task 2's state to 1, and adds one message line.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Talking to the village head: bubbles page on OK, and the yes/no answer steers the script. */
@RunWith(EmuRunner.class)
public class NpcTest {

    @Test
    public void theAnswerChangesWhatTheScriptDoesNext() {
        Emu.newGame();
        MessageLog task = GameResources.findTask((short) 2);
        assertEquals(0, task.state);

        Emu.walk(Emu.UP, 200);
        Emu.waitTalk();
        assertTrue(GameScreen.bubbleActive);
        Emu.press(Emu.FIRE);
        Emu.frames(4);
        assertEquals("the yes/no question", 4, GameScreen.dialogType);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.frames(4);
        assertEquals(2, GameScreen.flags[5]);
        Emu.talkThrough();
        assertEquals("否 leaves the task unoffered", 0, GameScreen.flags[6]);
        assertEquals(0, task.state);

        // step away and come back: the question comes again
        Emu.walk(Emu.DOWN, 30);
        Emu.walk(Emu.UP, 200);
        Emu.waitTalk();
        Emu.press(Emu.FIRE);
        Emu.frames(4);
        assertEquals(4, GameScreen.dialogType);
        Emu.press(Emu.SOFT_LEFT);
        Emu.frames(4);
        assertEquals(1, GameScreen.flags[5]);
        Emu.talkThrough();
        assertEquals("是 takes the task", 1, GameScreen.flags[6]);
        assertEquals(1, task.state);
        assertEquals(1, GameScreen.messages.size());
    }
}
