package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Key state, sound, and the letterbox/transition state of the world.
 *
 * Key codes ("vk"): 0 up, 1 down, 2 left, 3 right, 4 fire, 5-8 NUM2/8/4/6 (move with facing
 * 0-3), 9 NUM5 (attack), 10-13 NUM1/3/7/9 (quick slots), 14 a non-move key still held after its
 * press, 20 '*', 21 '#', 99 NUM0, 30 left soft, 31 right soft, -1 none, 999 any other key.
 *
 * A press is seen for exactly one frame: keyPressed stores it, beginFrame (called by the runner at
 * the start of each frame) makes it the frame's press. Masks test that press: 64 fire, 32768
 * NUM5, 262144 left soft, 524288 right soft.
 */
public final class Settings {
    /** Height of the black letterbox bars; the world is drawn shifted down by it. */
    public static int barHeight;
    /** True while no transition is running. */
    public static boolean ready = true;
    public static int transitionKind;
    /** Set by an opening of kind 100; the world menu keys need it. */
    public static boolean transitionDone = true;
    /** The key a tutorial goal waits for, -1 for none. */
    public static int targetIndex = -1;

    /** 0 sound off, above 0 sound on. */
    public static int soundLevel;
    /** The background music, null until loadMusic. */
    public static Music music;

    // press stored by the key thread, not yet seen by a frame
    private static int pendingVk = -1;
    private static int pendingMask;
    // press of the current frame
    private static int frameVk = -1;
    private static int frameMask;
    // key held down now
    private static int heldVk = -1;

    /** Maps a device key code to a vk. */
    static int toVk(Canvas canvas, int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                return 99;
            case Canvas.KEY_NUM1:
                return 10;
            case Canvas.KEY_NUM2:
                return 5;
            case Canvas.KEY_NUM3:
                return 11;
            case Canvas.KEY_NUM4:
                return 7;
            case Canvas.KEY_NUM5:
                return 9;
            case Canvas.KEY_NUM6:
                return 8;
            case Canvas.KEY_NUM7:
                return 12;
            case Canvas.KEY_NUM8:
                return 6;
            case Canvas.KEY_NUM9:
                return 13;
            case Canvas.KEY_STAR:
                return 20;
            case Canvas.KEY_POUND:
                return 21;
            case -6:
                return 30;
            case -7:
                return 31;
            default:
                break;
        }
        int action = 0;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
            // not a valid key code
        }
        switch (action) {
            case Canvas.UP:
                return 0;
            case Canvas.DOWN:
                return 1;
            case Canvas.LEFT:
                return 2;
            case Canvas.RIGHT:
                return 3;
            case Canvas.FIRE:
                return 4;
            default:
                return 999;
        }
    }

    private static int toMask(int vk) {
        switch (vk) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 8;
            case 20:
                return 16;
            case 21:
                return 32;
            case 4:
                return 64;
            case 99:
                return 128;
            case 10:
                return 256;
            case 5:
                return 512;
            case 11:
                return 1024;
            case 7:
                return 2048;
            case 8:
                return 4096;
            case 12:
                return 8192;
            case 6:
                return 16384;
            case 9:
                return 32768;
            case 13:
                return 65536;
            case 30:
                return 262144;
            case 31:
                return 524288;
            default:
                return 131072;
        }
    }

    static synchronized void keyPressed(int vk) {
        pendingVk = vk;
        pendingMask |= toMask(vk);
        heldVk = vk;
    }

    static synchronized void keyReleased(int vk) {
        if (heldVk == vk) {
            heldVk = -1;
        }
    }

    /** Makes the presses since the last frame this frame's press. */
    static synchronized void beginFrame() {
        frameVk = pendingVk;
        frameMask = pendingMask;
        pendingVk = -1;
        pendingMask = 0;
    }

    /** True if a key in mask was pressed this frame. */
    public static synchronized boolean isKeyDown(int mask) {
        return (frameMask & mask) != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return isKeyDown(mask);
    }

    public static synchronized boolean anyKeyPressed() {
        return frameVk != -1;
    }

    /** This frame's press (-1 for none); consume drops it so later code this frame sees none. */
    public static synchronized int pollKey(boolean consume) {
        int vk = frameVk;
        if (consume) {
            frameVk = -1;
            frameMask = 0;
        }
        return vk;
    }

    public static int getKey() {
        return pollKey(true);
    }

    public static int lastKey() {
        return pollKey(false);
    }

    /**
     * The key for moving and fighting: this frame's press, else the held key. Move keys (0-3, 5-8)
     * repeat while held; any other held key reads as 14, so one-shot keys act once per press.
     */
    public static synchronized int getMoveKey() {
        if (frameVk != -1) {
            return frameVk;
        }
        if (heldVk == -1 || heldVk == 999) {
            return heldVk;
        }
        if (heldVk <= 3 || (heldVk >= 5 && heldVk <= 8)) {
            return heldVk;
        }
        return 14;
    }

    /** Drops the held key (and this frame's press) until the next press. */
    public static synchronized void resetKey() {
        heldVk = -1;
        frameVk = -1;
        frameMask = 0;
    }

    /** Drops every key: the pending press too. */
    public static synchronized void clearKeys() {
        pendingVk = -1;
        pendingMask = 0;
        resetKey();
    }

    /** Loads the background music (a resource at the jar root) once; later calls keep it. */
    public static void loadMusic(String name) {
        if (music != null) {
            return;
        }
        try {
            Player p = Manager.createPlayer("".getClass().getResourceAsStream("/" + name), "audio/midi");
            p.realize();
            p.prefetch();
            p.setLoopCount(-1);
            music = new Music(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseSound() {
        if (music != null) {
            music.stop();
        }
    }

    /** The music player. */
    public static final class Music {
        public Player player;

        Music(Player player) {
            this.player = player;
        }

        public void play() {
            try {
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            try {
                this.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
