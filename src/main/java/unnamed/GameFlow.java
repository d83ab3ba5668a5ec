/*
 * Moves the game into its playing scene along one of four paths chosen by GameRunner.entryMode.
 * Path 1 starts at GameResources.startMapId, path 2 releases the player and map and rebuilds them,
 * and paths 3 and 4 replace only the map. Afterwards enterState switches to scene 20 and resets
 * the world's fade fields, the map-name panel and the entry step. The helpers share
 * GameScreen.mapView and GameScreen.playerState. ensureObjects must run before syncFlags and
 * placePlayer, because they dereference those objects.
 */
package unnamed;

public final class GameFlow {
    
    /**
     * GameRunner.entryMode selects the entry path. Any value other than 1 to 4 returns before
     * the scene change, leaving transitioning false and loadProgress at 1.
     */
    public final void enterState() {
        // These two resets run before the switch, so even the default case, which returns early,
        // leaves them changed.
        GameRunner.loadProgress = 1;
        GameRunner.world.transitioning = false;
        
        switch (GameRunner.entryMode) {
            case 1:
                GameRunner.loadStageCount = 32;
                // Path 1 loads every resource, then sets stageId and creates any missing map or
                // player before placing the player at a portal.
                GameResources.loadAll();
                startNewGame();
                // Set after startNewGame, so this path ends with loadProgress 0.
                GameRunner.loadProgress = 0;
                markActiveTask();
                break;
            case 2:
                GameRunner.loadStageCount = 32;
                GameResources.loadAll();
                // Path 2 passes true to the TileMap and PlayerController constructors and keeps
                // the player at the position those constructors give, instead of searching for a
                // portal.
                initWorld();
                markActiveTask();
                break;
            case 3:
                // Paths 3 and 4 use fewer load stages (21 against 32) because they skip
                // GameResources.loadAll and rebuild only the map.
                GameScreen.clearMinions();
                GameRunner.loadStageCount = 21;
                changeMap(false);
                markActiveTask();
                break;
            case 4:
                GameScreen.clearMinions();
                GameRunner.loadStageCount = 21;
                changeMap(true);
                markActiveTask();
                break;
            default:
                return;
        }
        
        // Only the four handled entry modes reach this point.
        GameRunner.setScene(20);
        GameRunner.world.transitioning = true;
        
        if (GameRunner.world != null && GameScreen.mapView != null) {
            GameRunner.world.firstUpdate = true;
            GameRunner.world.setPending(true, null);
            GameRunner.world.loadMenuSprites();
            
            // Scans for the first MapActor of kind 5 in mode 0 with positive shopId and targetId,
            // and looks up its targetId as equipment in pendingItem; later matches are ignored.
            int spriteCount = GameScreen.baseSprites.size();
            for (int i = 0; i < spriteCount; i++) {
                Effect sprite = (Effect) GameScreen.baseSprites.elementAt(i);
                if (sprite instanceof MapActor) {
                    MapActor actor = (MapActor) sprite;
                    if (actor.kind == 5 && actor.mode == 0 && actor.shopId > 0 && actor.targetId > 0) {
                        GameRunner.world.pendingItem = GameResources.findEquip(actor.targetId);
                        break;
                    }
                }
            }
            
            GameRunner.world.mapNamePanel = GameResources.getStatusEffect(7);
            // fadeStep starts at one line height; ShopPanel type 7 draws the map name at y plus
            // fadeStep inside a one-line clip, so the name begins just below the visible area.
            GameRunner.world.fadeStep = AnimTable.lineHeight;
            GameRunner.world.fadeInDone = false;
            GameRunner.world.fadeOutDone = false;
            GameRunner.world.fadeCounter = 0;
            GameRunner.world.fadeHold = 0;
            GameRunner.world.fadeActive = false;
            GameRunner.world.animStart = System.currentTimeMillis();
            
            GameScreen.setHudHidden(true);
            // Exactly one entry action runs: a waiting callback is released and stepped, otherwise
            // the map's entry script is stepped, otherwise scrolling begins. Settings.ready is set
            // only in the last case.
            if (GameRunner.world.callback != null && GameRunner.world.needsRelease) {
                GameRunner.world.callback.waiting = false;
                GameRunner.world.callback.step();
            } else if (GameScreen.mapView.entryScript != null) {
                GameScreen.mapView.entryScript.step();
            } else {
                GameRunner.world.beginScroll(0, null, 0);
                Settings.ready = true;
            }
        }
    }

    /**
     * 标出进行中任务的目标
     */
    private static void markActiveTask() {
        // The touch fields are cleared first, so they stay zeroed when no task has state 1 or no
        // message carries that task's id.
        GameRunner.world.touchX = 0;
        GameRunner.world.touchY = 0;
        GameRunner.world.touchState = 0;
        
        MessageLog activeTask = null;
        int taskCount = GameResources.tasks.length;
        // Only the first task with state 1 is used; message entries are int arrays whose index 0
        // holds a task id, and indices 5 to 7 are passed on to setTouch.
        for (int i = 0; i < taskCount; i++) {
            if (GameResources.tasks[i].state == 1) {
                activeTask = GameResources.tasks[i];
                break;
            }
        }
        
        int messageCount = GameScreen.messages.size();
        if (messageCount > 0 && activeTask != null) {
            for (int i = 0; i < messageCount; i++) {
                int[] message = (int[]) GameScreen.messages.elementAt(i);
                if (message[0] == activeTask.id) {
                    GameRunner.world.setTouch(message[0], message[5], message[6], message[7]);
                    break;
                }
            }
        }
    }

    /**
     * The old player and map are released before ensureObjects builds fresh ones.
     */
    private final void initWorld() {
        // Both objects end up null here, so ensureObjects(true) creates a new map and player.
        if (GameScreen.playerState != null) {
            GameScreen.playerState.release();
            GameScreen.playerState = null;
        }
        if (GameScreen.mapView != null) {
            GameScreen.mapView.reset();
            GameScreen.mapView = null;
        }
        GameResources.resetTasks();
        ensureObjects(true);
        syncFlags();
        GameScreen.playerState.cameraFollows = true;
        // The map is centered on the player before followTarget is given the player's position and
        // facing.
        GameScreen.playerState.setState(-1, true);
        GameScreen.mapView.centerOn(GameScreen.playerState.x, GameScreen.playerState.y);
        GameScreen.mapView.followTarget(GameScreen.playerState.x, GameScreen.playerState.y, GameScreen.playerState.facing);
    }

    /**
     * stageId must be set before ensureObjects, because a new TileMap is built from it; an
     * existing map or player is kept rather than replaced.
     */
    private final void startNewGame() {
        GameRunner.world.stageId = GameResources.startMapId;
        ensureObjects(false);
        syncFlags();
        placePlayer(false);
        GameResources.loadTaskData();
    }

    /**
     * mapView must be non-null on entry. When keepPosition is true, the player keeps the current
     * position.
     */
    private final void changeMap(boolean keepPosition) {
        // The old map is reset and dropped before the new one is built from the current stageId;
        // the player object is kept.
        GameScreen.mapView.reset();
        GameScreen.mapView = null;
        GameRunner.loadProgress++;
        GameScreen.mapView = new TileMap(GameRunner.world.stageId, false, keepPosition);
        PlayerController.removeRecordedUnits();
        // Clearing the target and the pending and loot lists keeps references from the old map
        // from carrying over.
        GameScreen.playerState.target = null;
        placePlayer(keepPosition);
        GameScreen.pendingQueue.removeAllElements();
        GameScreen.lootNotices.removeAllElements();
        GameScreen.playerState.mapCounter = 0;
    }

    /**
     * 确保游戏对象存在
     */
    private static void ensureObjects(boolean fromSave) {
        // Creates only what is missing; an existing map or player is left untouched.
        if (GameScreen.mapView == null) {
            GameScreen.mapView = new TileMap(GameRunner.world.stageId, fromSave, false);
        }
        if (GameScreen.playerState == null) {
            GameScreen.playerState = new PlayerController(fromSave);
        }
    }

    /**
     * 查找玩家位置
     */
    private static void findPortal(boolean matchPreviousMap) {
        // Only MapActor sprites of kind 6 and variant 1 qualify; with matchPreviousMap their
        // targetId must also equal previousMapId. The first match places the player, and no match
        // leaves the position unchanged.
        int spriteCount = GameScreen.baseSprites.size();
        for (int i = 0; i < spriteCount; i++) {
            if (GameScreen.baseSprites.elementAt(i) instanceof MapActor) {
                MapActor actor = (MapActor) GameScreen.baseSprites.elementAt(i);
                if (actor.kind == 6) {
                    if (matchPreviousMap) {
                        if (actor.variant == 1 && actor.targetId == GameRunner.world.previousMapId) {
                            GameScreen.playerState.placeAt(actor.x, actor.y, actor.facing);
                            return;
                        }
                    } else if (actor.variant == 1) {
                        GameScreen.playerState.placeAt(actor.x, actor.y, actor.facing);
                        return;
                    }
                }
            }
        }
    }

    private final void placePlayer(boolean keepPosition) {
        if (keepPosition) {
            // Keeping the position still calls placeAt, with facing 0.
            GameScreen.playerState.placeAt(GameScreen.playerState.x, GameScreen.playerState.y, 0);
        } else {
            // Resetting to 0,0 first makes the later check on x and y detect that no portal
            // matched.
            GameScreen.playerState.placeAt(0, 0, 0);
            findPortal(true);
            // If no portal matched previousMapId, the player is still at 0,0, so any variant 1 portal
            // is used instead.
            if (GameScreen.playerState.x <= 0 || GameScreen.playerState.y <= 0) {
                findPortal(false);
            }
        }
        
        // Both branches finish with the same camera, action, mode and state setup.
        GameScreen.playerState.cameraFollows = true;
        GameScreen.playerState.setAction(0);
        GameScreen.playerState.mode = 0;
        GameScreen.playerState.setState(-1, true);
        GameScreen.mapView.centerOn(GameScreen.playerState.x, GameScreen.playerState.y);
        GameScreen.mapView.followTarget(GameScreen.playerState.x, GameScreen.playerState.y, GameScreen.playerState.facing);
    }

    /**
     * cheatData index 0 sets flags[8] and index 1 sets flags[7]. Other indices are ignored, and
     * the flags are only ever set, never cleared.
     */
    private static void syncFlags() {
        // Cheat data is loaded before it is read; when it is null, no flag changes.
        GameRunner.displayManager.loadCheatData();
        
        if (GameRunner.displayManager.cheatData != null) {
            for (int i = 0; i < GameRunner.displayManager.cheatData.length; i++) {
                if (GameRunner.displayManager.cheatData[i] == 1) {
                    switch (i) {
                        case 0:
                            GameScreen.flags[8] = 1;
                            break;
                        case 1:
                            GameScreen.flags[7] = 1;
                            break;
                    }
                }
            }
        }
    }
}
