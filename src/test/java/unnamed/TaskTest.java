package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A task: started by the village head, its progress counted and shown, completed by his script. */
@RunWith(EmuRunner.class)
public class TaskTest {

    @Test
    public void startProgressAndComplete() {
        Emu.newGame();
        Emu.takeTask();
        MessageLog task = GameResources.findTask((short) 2);
        assertEquals(1, task.state);
        int[] line = (int[]) GameScreen.messages.elementAt(0);
        assertEquals("task id", 2, line[0]);
        assertEquals(0, GameScreen.counters[line[4]]);

        // the chest on map 2 holds the token
        Emu.walk(Emu.DOWN, 228 - GameScreen.playerState.y);
        Emu.throughPortal(Emu.RIGHT, 400, 2);
        Emu.walk(Emu.UP, 300);
        Emu.waitTalk();
        Emu.talkThrough();
        assertEquals("progress 1/1", 1, GameScreen.counters[line[4]]);
        assertEquals(1, Emu.goods(16));

        // back to the village head, who completes the task
        Emu.throughPortal(Emu.DOWN, 300, 1);
        Emu.walk(Emu.LEFT, GameScreen.playerState.x - 240);
        Emu.walk(Emu.UP, 200);
        Emu.waitTalk();
        Emu.talkThrough();
        assertEquals(2, task.state);
        assertEquals(0, Emu.goods(16));
        assertEquals(10500, GameScreen.playerState.money);
        assertEquals(0, GameScreen.messages.size());
    }
}
