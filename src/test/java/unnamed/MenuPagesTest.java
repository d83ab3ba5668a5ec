package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The in-game menu: the left soft key opens it on the status page; left and right step through
 * the six pages (status, equipment, bag, skills, tasks, system) with wrap; down enters a page's
 * list, up leaves it; the right soft key on the tab row closes the menu. The task page puts its
 * cursor on the task in progress.
 */
@RunWith(EmuRunner.class)
public class MenuPagesTest {

    @Test
    public void sixPagesWrapEnterAndClose() {
        Emu.newGame();
        // take the village head's task, so that the task page has one in progress
        Emu.takeTask();
        MessageLog task = GameResources.findTask((short) 2);
        assertEquals(1, task.state);
        int taskIndex = 0;
        while (GameResources.tasks[taskIndex] != task) {
            taskIndex++;
        }

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(23);
        assertEquals("status page first", 0, GameScreen.menuCursor[0]);
        assertEquals(0, GameScreen.menuSection);
        Emu.press(Emu.DOWN);
        assertEquals("the status page has no list", 0, GameScreen.menuSection);
        for (int page = 1; page <= 5; page++) {
            Emu.press(Emu.RIGHT);
            assertEquals("page", page, GameScreen.menuCursor[0]);
            assertEquals(0, GameScreen.menuSection);
            if (page == 4) {
                assertEquals("the task page points at the task in progress", taskIndex, GameScreen.menuCursor[1]);
            }
            Emu.press(Emu.DOWN);
            assertEquals("page " + page + " entered", 1, GameScreen.menuSection);
            if (page == 4) {
                // up walks the task list back to its top before it leaves
                assertEquals(taskIndex, GameScreen.menuCursor[1]);
                for (int i = 0; i < taskIndex; i++) {
                    Emu.press(Emu.UP);
                }
                assertEquals(0, GameScreen.menuCursor[1]);
                assertEquals(1, GameScreen.menuSection);
            }
            Emu.press(Emu.UP);
            assertEquals("page " + page + " left", 0, GameScreen.menuSection);
            assertEquals(page, GameScreen.menuCursor[0]);
        }
        Emu.press(Emu.RIGHT);
        assertEquals("wraps to status", 0, GameScreen.menuCursor[0]);
        Emu.press(Emu.LEFT);
        assertEquals("wraps to system", 5, GameScreen.menuCursor[0]);
        Emu.press(Emu.LEFT);
        assertEquals(4, GameScreen.menuCursor[0]);

        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitScene(20);
        Emu.waitReady();
    }
}
