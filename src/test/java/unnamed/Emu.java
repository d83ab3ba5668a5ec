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
        // on a slow machine, waits up to 5 s until a frame took the press and the next one began
        for (int i = 0; i < 50 && (keyField("pendingVk") != -1 || keyField("frameVk") != -1); i++) {
            frames(1);
        }
        frames(2);
    }

    private static int keyField(String name) {
        try {
            java.lang.reflect.Field f = Settings.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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

    /** The music is loaded before the sound dialog closes, which can take a while: waits up to 5 s. */
    static void waitSoundDialogClosed() {
        for (int i = 0; i < 50 && GameRunner.soundDialog != null; i++) {
            frames(1);
        }
        Assert.assertNull(GameRunner.soundDialog);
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

    /** Walks into a portal and waits until the player can move on the map it leads to. */
    static void throughPortal(int key, int pixels, int mapId) {
        walk(key, pixels);
        waitScene(20);
        waitReady();
        Assert.assertEquals("map", mapId, GameScreen.mapView.mapId);
    }

    /** From the start of map 1, walks up to the village head and takes his task (answers 是). */
    static void takeTask() {
        walk(UP, 200);
        waitTalk();
        press(FIRE);
        frames(4);
        press(SOFT_LEFT);
        talkThrough();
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

    /** The player's current HP. */
    static int hp() {
        return GameScreen.playerState.stats.lastValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 4)];
    }

    /** Sets the player's current HP (test set-up: rule tests, not balance tests). */
    static void setHp(int value) {
        GameScreen.playerState.stats.lastValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 4)] = value;
    }

    /** The HP left to a Monster (a wolf) or a Monster2 (the boss). */
    static int foeHp(Actor foe) {
        if (foe instanceof Monster2) {
            return ((Monster2) foe).currentHp[GameResources.indexOfByte(GameResources.secondarySlots, (byte) 4)];
        }
        return ((Monster) foe).stats[GameResources.indexOfByte(GameResources.availableSlots, (byte) 4)];
    }

    /** The nearest foe still fighting (a Monster in state 0, a Monster2 with HP left), or null. */
    static Actor nearestFoe() {
        PlayerController p = GameScreen.playerState;
        Actor best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < GameScreen.markers.size(); i++) {
            Actor a = (Actor) GameScreen.markers.elementAt(i);
            boolean live = a instanceof Monster2 ? foeHp(a) > 0 : ((Monster) a).state == 0;
            int d = Math.abs(a.x - p.x) + Math.abs(a.y - p.y);
            if (live && !a.removed && d < bestDistance) {
                best = a;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * From the start of map 1, walks round the village head to the wolves (near (170, 72)): up
     * between the village head (x 240) and the vendor (x 320), clear of both.
     */
    static void toWolves() {
        walk(RIGHT, 36);
        if (GameScreen.playerState.x > 284) {
            walk(LEFT, GameScreen.playerState.x - 280);
        }
        walk(UP, GameScreen.playerState.y - 72);
        walk(LEFT, GameScreen.playerState.x - 170);
        Assert.assertTrue("by the wolves", GameScreen.playerState.x < 200 && GameScreen.playerState.y < 100);
    }

    /**
     * Readies a blow as a player would: with the foe within the reach of the sword (the hit areas
     * of the combo frames) turns to it and returns true; otherwise walks a little toward it, first
     * to its row, then along it, and returns false.
     */
    static boolean aim(Actor foe) {
        PlayerController p = GameScreen.playerState;
        int dx = foe.x - p.x, dy = foe.y - p.y;
        int key;
        if (dy >= -30 && dy <= 6 && Math.abs(dx) <= 50) {
            key = dx < 0 ? LEFT : RIGHT;
        } else if (Math.abs(dx) <= 24 && dy >= -54 && dy <= -20) {
            key = UP;
        } else if (Math.abs(dx) <= 24 && dy >= 0 && dy <= 28) {
            key = DOWN;
        } else {
            if (dy < -30 || dy > 6) {
                hold(dy < 0 ? UP : DOWN, 2);
            } else {
                hold(dx < 0 ? LEFT : RIGHT, 2);
            }
            frames(1);
            return false;
        }
        int facing = key == UP ? 0 : key == DOWN ? 1 : key == LEFT ? 2 : 3;
        if (p.facing != facing) {
            hold(key, 0);
            frames(1);
        }
        return true;
    }

    /** Waits a frame by a foe: first steps toward it while it is more than 30 px away on an axis. */
    static void stayBy(Actor foe) {
        PlayerController p = GameScreen.playerState;
        int dx = foe.x - p.x, dy = foe.y - p.y;
        if (Math.abs(dx) > 30 || Math.abs(dy) > 30) {
            hold(Math.abs(dy) > Math.abs(dx) ? (dy < 0 ? UP : DOWN) : (dx < 0 ? LEFT : RIGHT), 1);
        } else {
            frames(1);
        }
    }

    /** One step of a fight: a blow with FIRE when the foe is in reach, else a step toward it. */
    static void strike(Actor foe) {
        if (aim(foe)) {
            press(FIRE);
            frames(2);
        }
    }
}
