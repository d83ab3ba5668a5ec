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
}
