package unnamed;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Test helper: a player's hands on MicroEmulator's keys, and waits on the game's frames. */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** What the display shows. */
    static Object current() {
        return display().getCurrent();
    }

    /** Waits up to 10 s until the display shows the game's canvas again. */
    static void waitCanvas() {
        for (int i = 0; i < 100 && current() != GameRunner.canvas; i++) {
            frames(1);
        }
        Assert.assertSame(GameRunner.canvas, current());
        frames(3);
    }

    /** Presses a key and lets it go after two frames. */
    static void press(int key) {
        hold(key, 2);
        frames(2);
    }

    /** Holds a key down for some frames. */
    static void hold(int key, int frames) {
        display().keyPressed(key);
        frames(frames);
        display().keyReleased(key);
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * 90L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 20 s for the scene; fails otherwise. */
    static void waitScene(int scene) {
        for (int i = 0; i < 200 && GameRunner.sceneId != scene; i++) {
            frames(1);
        }
        Assert.assertEquals("scene", scene, GameRunner.sceneId);
    }

    /** Moves the title menu's cursor down to an entry. */
    static void menuTo(int index) {
        for (int i = 0; i < 6 && GameRunner.menuIndex != index; i++) {
            press(DOWN);
        }
        Assert.assertEquals("menu entry", index, GameRunner.menuIndex);
    }

    /** From a new start, answers the sound question (yes or no) and comes to the main menu. */
    static void toMenu(boolean sound) {
        waitScene(1);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitScene(2);
        for (int i = 0; i < 200 && GameRunner.sceneId == 2; i++) {
            press(FIRE);
        }
        waitScene(3);
    }

    /** From a new start, begins a new game, skips the story and waits until the player can move. */
    static void newGame() {
        newGame(false);
    }

    static void newGame(boolean sound) {
        toMenu(sound);
        menuTo(0);
        press(FIRE);
        waitScene(15);
        press(SOFT_RIGHT);
        waitScene(20);
        waitReady();
    }

    /** Waits up to 20 s until no transition, script or dialog holds the world. */
    static void waitReady() {
        for (int i = 0; i < 200 && !ready(); i++) {
            frames(1);
        }
        Assert.assertTrue("world ready", ready());
    }

    private static boolean ready() {
        return GameRunner.sceneId == 20 && Settings.ready && Settings.transitionDone && !GameRunner.world.transitioning
                && GameRunner.world.callback == null && !GameScreen.bubbleActive && GameScreen.dialogType == 0;
    }

    /**
     * Holds a direction key until the player has gone the given pixels that way, is stopped for
     * half a second, or something takes over (a bubble, a dialog, another scene). Returns the
     * pixels gone.
     */
    static int walk(int key, int pixels) {
        PlayerController p = GameScreen.playerState;
        int startX = p.x, startY = p.y, last = 0, still = 0;
        display().keyPressed(key);
        try {
            for (int i = 0; i < 300; i++) {
                frames(1);
                p = GameScreen.playerState;
                int gone = key == UP ? startY - p.y : key == DOWN ? p.y - startY : key == LEFT ? startX - p.x : p.x - startX;
                still = gone == last ? still + 1 : 0;
                last = gone;
                if (gone >= pixels || still >= 6 || GameRunner.sceneId != 20 || GameScreen.bubbleActive || GameScreen.dialogType != 0) {
                    break;
                }
            }
        } finally {
            display().keyReleased(key);
        }
        frames(2);
        return last;
    }

    /** Waits up to 10 s for a speech bubble or a dialog. */
    static void waitTalk() {
        for (int i = 0; i < 100 && !GameScreen.bubbleActive && GameScreen.dialogType == 0; i++) {
            frames(1);
        }
        Assert.assertTrue("bubble or dialog", GameScreen.bubbleActive || GameScreen.dialogType != 0);
    }

    /** Answers bubbles and dialogs with OK until none is left. */
    static void talkThrough() {
        for (int i = 0; i < 30; i++) {
            frames(4);
            if (!GameScreen.bubbleActive && GameScreen.dialogType == 0 && GameRunner.world.callback == null) {
                return;
            }
            if (GameScreen.bubbleActive || GameScreen.dialogType != 0) {
                press(FIRE);
            }
        }
        Assert.fail("talk did not end");
    }

    /** Counts a goods item in the player's bag. */
    static int goods(int id) {
        return GameScreen.playerState.countItem(2, id);
    }

    /** From the world, opens the in-game menu's system page and puts the cursor on an entry. */
    static void systemEntry(int entry) {
        waitReady();
        press(SOFT_LEFT);
        waitScene(23);
        press(LEFT);
        Assert.assertEquals("system page", 5, GameScreen.menuCursor[0]);
        press(DOWN);
        Assert.assertEquals(1, GameScreen.menuSection);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        Assert.assertEquals("system entry", entry, GameScreen.menuCursor[1]);
    }
}
