package unnamed;

import base.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The main loop. It owns the canvas, the current scene id and the title dialogs. Scenes 0-3 (logo,
 * sound prompt, intro, title menu) run in Scene; scenes 15-36 run in the one GameScreen, world.
 */
public final class GameRunner implements Runnable {
    /** Frame length in ms. */
    private static final int FRAME_TIME = 70;

    public static Canvas canvas;
    public static GameScreen world;
    public static Shop displayManager;
    /** Dialog frame art: [0] corner, [1] 18x18 fill tile, [2] bubble tail, [3] bubble corner. */
    public static Image[] diceImages;
    /** Labels of the sound levels 0..n-1 shown by the sound dialog. */
    public static String[] optionLabels;

    /** The current scene. */
    public static int sceneId;
    /** The chosen save slot, 1 to 3. */
    public static int saveSlot = 1;
    /** Whether the save/load dialog saves (true) or loads. */
    public static boolean savingMode;
    /** Title menu cursor, 0 to 5. */
    public static int menuIndex;
    /** The sound dialog's working value, applied to Settings.soundLevel on confirm. */
    public static int soundOn;
    /** Loading progress: counted up by each load stage, 0 when loading has finished. */
    public static int loadProgress;
    /** Number of load stages; the loading tip shows while it and loadProgress are above 0. */
    public static int loadStageCount;
    /** How GameFlow enters the world: 1 new game, 2 load a save, 3 map change, 4 reload slot 4. */
    public static int entryMode;

    /** Save/load dialog (panel 21). */
    public static ShopPanel saveDialog;
    /** Sound dialog (panel 22). */
    public static ShopPanel soundDialog;
    /** Help or about dialog (panel 23 or 28). */
    public static ShopPanel helpDialog;

    /** Set once the runner quits. */
    public static volatile boolean quit;
    /** Set while the game is hidden (paused); the loop then neither updates nor paints. */
    public static volatile boolean hide;
    /** Set on a pause; the music restarts on resume when sound is on. */
    public static volatile boolean musicPending;
    /**
     * A quit request (title menu, system menu). Shop also sets it, together with loading, while
     * the payment screen is showing; the loop then only waits.
     */
    public static volatile boolean exitRequested;
    /** Set by Shop while a payment is in progress. */
    public static volatile boolean loading;
    /** System menu "restart": back to the title menu. */
    public static volatile boolean restartRequested;

    private static MIDlet midlet;
    private static Scene scene;
    // True from the moment loading is seen until exitRequested is cleared and the canvas is shown
    // again. So the gap in which Shop has cleared loading but not yet exitRequested is not taken
    // as a quit request, and being hidden by the payment screen does not pause the game.
    private static boolean paying;

    public GameRunner(MIDlet m) {
        midlet = m;
        canvas = new Screen();
        displayManager = new Shop((MainMidlet) m, canvas);
        diceImages = new Image[4];
        for (int i = 0; i < diceImages.length; i++) {
            diceImages[i] = GameUtils.loadImage("/dia/d" + i);
        }
        optionLabels = new String[] {"关闭", "开启"};
        scene = new Scene();
        setScene(0);
    }

    public void run() {
        while (!quit) {
            long start = System.currentTimeMillis();
            if (loading) {
                paying = true;
            } else if (!exitRequested && !hide) {
                paying = false;
            }
            if (exitRequested && !paying) {
                quit = true;
                Settings.pauseSound();
                ((MainMidlet) midlet).destroyApp(true);
                return;
            }
            if (restartRequested) {
                restartRequested = false;
                setScene(3);
            }
            if (hide) {
                // hidden during play (not by the payment screen): show the pause scene
                if (sceneId == 20 && !paying) {
                    setScene(21);
                }
            } else {
                if (musicPending) {
                    musicPending = false;
                    if (Settings.soundLevel > 0 && Settings.music != null) {
                        Settings.music.play();
                    }
                }
                if (!exitRequested) {
                    Settings.beginFrame();
                    if (sceneId <= 3) {
                        scene.update();
                    } else if (world != null) {
                        world.update();
                    }
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
            }
            long left = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Enters a scene and does the set-up it needs. */
    public static void setScene(int id) {
        int from = sceneId;
        sceneId = id;
        switch (id) {
            case 0:
                scene.loadImages();
                break;
            case 2:
                Scene.startIntro();
                break;
            case 3:
                // back from the game: the world is released and made again for the next game
                if (world != null) {
                    world.release();
                    world = null;
                }
                scene.onShow();
                break;
            case 15:
                startStory();
                break;
            case 22:
                if (from == 15) {
                    GameResources.releaseIntroImages();
                }
                if (world == null) {
                    world = new GameScreen();
                }
                world.pickTip();
                break;
            case 36:
                world.loadBgImage();
                GameScreen.creditOverlays = new Cloud[5];
                for (int i = 0; i < GameScreen.creditOverlays.length; i++) {
                    GameScreen.creditOverlays[i] = new Cloud();
                }
                break;
            default:
                break;
        }
    }

    // New-game story (scene 15): a new world, the intro images, title sprites (2), stage sprites
    // (4) and the title glyph sheet, revealed as GameScreen.slotTable.
    private static void startStory() {
        world = new GameScreen();
        GameResources.loadIntroImages();
        GameScreen.titleSprites = new Animation[2];
        for (int i = 0; i < GameScreen.titleSprites.length; i++) {
            GameScreen.titleSprites[i] = GameResources.getEffect((short) (158 + i), 1);
            GameScreen.titleSprites[i].start(-1);
        }
        GameScreen.stageSprites = new Animation[4];
        for (int i = 0; i < GameScreen.stageSprites.length; i++) {
            GameScreen.stageSprites[i] = GameResources.getEffect((short) (160 + i), 1);
            GameScreen.stageSprites[i].start(-1);
        }
        GameScreen.creditImage = GameUtils.loadImage("/intro/title");
        GameScreen.creditRows = GameScreen.slotTable;
        GameScreen.creditShown = new int[GameScreen.creditRows.length];
        GameScreen.creditTimer = System.currentTimeMillis();
        world.skipAllowed = true;
    }

    /**
     * Save/load dialog: up/down choose slot 1-3, back closes. On confirm a save returns true (the
     * caller asks before overwriting); a load of a used slot closes the dialog and loads it.
     */
    public static boolean handleSaveDialogKey(int vk) {
        switch (vk) {
            case 0:
            case 2:
                saveSlot--;
                if (saveSlot < 1) {
                    saveSlot = 3;
                }
                break;
            case 1:
            case 3:
                saveSlot++;
                if (saveSlot > 3) {
                    saveSlot = 1;
                }
                break;
            case 4:
            case 30:
                if (savingMode) {
                    return true;
                }
                if (GameResources.saveLevels[saveSlot - 1] > 0) {
                    saveDialog = null;
                    if (sceneId == 3) {
                        // loading from the title menu leaves the title scenes
                        scene.onHide();
                    }
                    entryMode = 2;
                    setScene(22);
                }
                break;
            case 31:
                saveDialog = null;
                break;
            default:
                break;
        }
        return false;
    }

    /** Sound dialog: left/right change soundOn, confirm applies it, back closes. */
    public static void handleSoundDialogKey(int vk) {
        switch (vk) {
            case 2:
                if (soundOn > 0) {
                    soundOn--;
                }
                break;
            case 3:
                if (soundOn < optionLabels.length - 1) {
                    soundOn++;
                }
                break;
            case 4:
            case 30:
                Settings.soundLevel = soundOn;
                if (soundOn > 0) {
                    Settings.loadMusic("bgm1.mid");
                    if (Settings.music != null) {
                        Settings.music.play();
                    }
                } else {
                    Settings.pauseSound();
                }
                soundDialog = null;
                break;
            case 31:
                soundDialog = null;
                break;
            default:
                break;
        }
    }

    /** Help/about dialog: up/down turn the page, confirm or back closes. */
    public static void handleHelpDialogKey(int vk) {
        switch (vk) {
            case 0:
            case 2:
                if (GameResources.currentPage > 0) {
                    GameResources.currentPage--;
                }
                break;
            case 1:
            case 3:
                if (GameResources.currentPage < GameResources.pageCount) {
                    GameResources.currentPage++;
                }
                break;
            case 4:
            case 30:
            case 31:
                helpDialog = null;
                break;
            default:
                break;
        }
    }

    static void paint(Graphics g) {
        if (sceneId <= 3) {
            scene.paint(g);
        } else if (world != null) {
            world.render(g);
        }
    }

    /** The full-screen game canvas. */
    static final class Screen extends Canvas {
        Screen() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            GameRunner.paint(g);
        }

        protected void keyPressed(int keyCode) {
            Settings.keyPressed(Settings.toVk(this, keyCode));
        }

        protected void keyReleased(int keyCode) {
            Settings.keyReleased(Settings.toVk(this, keyCode));
        }

        protected void hideNotify() {
            // hidden by another screen: the same as the MIDlet being paused
            ((MainMidlet) midlet).pauseApp();
        }

        protected void showNotify() {
            hide = false;
        }
    }
}
