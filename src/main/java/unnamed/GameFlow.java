package unnamed;

public final class GameFlow {
    
    /**
     * GameCanvas.scrollOffset selects the entry path. Any value other than 1 to 4 returns before
     * the scene change, leaving transitioning false and selectedSlot at 1.
     */
    public final void enterState() {
        GameCanvas.selectedSlot = 1;
        GameCanvas.world.transitioning = false;
        
        switch (GameCanvas.scrollOffset) {
            case 1:
                GameCanvas.gold = 32;
                Resources.loadAll();
                startFromSave();
                // Set after startFromSave, so this path ends with slot 0.
                GameCanvas.selectedSlot = 0;
                restoreSavedPosition();
                break;
            case 2:
                GameCanvas.gold = 32;
                Resources.loadAll();
                initWorld();
                restoreSavedPosition();
                break;
            case 3:
                GameData.processTasks();
                GameCanvas.gold = 21;
                newGame(false);
                restoreSavedPosition();
                break;
            case 4:
                GameData.processTasks();
                GameCanvas.gold = 21;
                newGame(true);
                restoreSavedPosition();
                break;
            default:
                return;
        }
        
        GameCanvas.setScene(20);
        GameCanvas.world.transitioning = true;
        
        // World setup needs both the world and a map view.
        if (GameCanvas.world != null && GameData.mapView != null) {
            GameCanvas.world.firstUpdate = true;
            GameCanvas.world.setPending(true, null);
            GameCanvas.world.loadSprites();
            
            int spriteCount = GameData.baseSprites.size();
            for (int i = 0; i < spriteCount; i++) {
                Effect sprite = (Effect) GameData.baseSprites.elementAt(i);
                if (sprite instanceof MapActor) {
                    MapActor actor = (MapActor) sprite;
                    // Only the first matching kind 5 actor sets pendingItem.
                    if (actor.kind == 5 && actor.mode == 0 && actor.shopId > 0 && actor.targetId > 0) {
                        GameCanvas.world.pendingItem = Resources.findEquip(actor.targetId);
                        break;
                    }
                }
            }
            
            GameCanvas.world.activeSprite = Resources.getStatusEffect(7);
            // fadeStep starts one line height down, below the clip that type 7 panels use for the
            // map name. The fade counters are reset for that panel.
            GameCanvas.world.fadeStep = UiConfig.lineHeight;
            GameCanvas.world.fadeInDone = false;
            GameCanvas.world.fadeOutDone = false;
            GameCanvas.world.fadeCounter = 0;
            GameCanvas.world.fadeHold = 0;
            GameCanvas.world.fadeActive = false;
            GameCanvas.world.animStart = System.currentTimeMillis();
            
            GameData.setPortalFlags(true);
            // Priority order: release the callback, else release the map effect, else begin
            // scrolling and mark Settings ready.
            if (GameCanvas.world.callback != null && GameCanvas.world.needsRelease) {
                GameCanvas.world.callback.active = false;
                GameCanvas.world.callback.release();
            } else if (GameData.mapView.effect != null) {
                GameData.mapView.effect.release();
            } else {
                GameCanvas.world.beginScroll(0, null, 0);
                Settings.ready = true;
            }
        }
    }

    /**
     * 恢复上次保存的位置
     */
    private static void restoreSavedPosition() {
        GameCanvas.world.touchX = 0;
        GameCanvas.world.touchY = 0;
        GameCanvas.world.touchState = 0;
        
        MessageLog savedTask = null;
        int taskCount = Resources.tasks.length;
        for (int i = 0; i < taskCount; i++) {
            if (Resources.tasks[i].type == 1) {
                savedTask = Resources.tasks[i];
                break;
            }
        }
        
        int messageCount = GameData.messages.size();
        if (messageCount > 0 && savedTask != null) {
            for (int i = 0; i < messageCount; i++) {
                int[] message = (int[]) GameData.messages.elementAt(i);
                if (message[0] == savedTask.id) {
                    GameCanvas.world.setTouch(message[0], message[5], message[6], message[7]);
                    break;
                }
            }
        }
    }

    /**
     * The old player and map are released before ensureObjects builds fresh ones. playerState must
     * be a Hero for the invincible cast.
     */
    private final void initWorld() {
        if (GameData.playerState != null) {
            GameData.playerState.release();
            GameData.playerState = null;
        }
        if (GameData.mapView != null) {
            GameData.mapView.reset();
            GameData.mapView = null;
        }
        Resources.resetTasks();
        ensureObjects(true);
        syncFlags();
        ((Hero) GameData.playerState).invincible = true;
        GameData.playerState.setState(-1, true);
        GameData.mapView.centerOn(GameData.playerState.x, GameData.playerState.y);
        GameData.mapView.followTarget(GameData.playerState.x, GameData.playerState.y, GameData.playerState.facing);
    }

    private final void startFromSave() {
        GameCanvas.world.stageId = Resources.version;
        ensureObjects(false);
        syncFlags();
        placePlayer(false);
        Resources.loadTaskData();
    }

    /**
     * mapView must be non-null on entry. When isDead is true, the player keeps the current
     * position.
     */
    private final void newGame(boolean isDead) {
        GameData.mapView.reset();
        GameData.mapView = null;
        GameCanvas.selectedSlot++;
        GameData.mapView = new TileMap(GameCanvas.world.stageId, false, isDead);
        Hero.triggerItemEvents();
        GameData.playerState.target = null;
        placePlayer(isDead);
        GameData.pendingQueue.removeAllElements();
        GameData.spareQueue.removeAllElements();
        GameData.playerState.mapCounter = 0;
    }

    /**
     * 确保游戏对象存在
     */
    private static void ensureObjects(boolean loadNew) {
        if (GameData.mapView == null) {
            GameData.mapView = new TileMap(GameCanvas.world.stageId, loadNew, false);
        }
        if (GameData.playerState == null) {
            GameData.playerState = new Hero(loadNew);
        }
    }

    /**
     * 查找玩家位置
     */
    private static void findPortal(boolean preferVariant) {
        int spriteCount = GameData.baseSprites.size();
        for (int i = 0; i < spriteCount; i++) {
            if (GameData.baseSprites.elementAt(i) instanceof MapActor) {
                MapActor actor = (MapActor) GameData.baseSprites.elementAt(i);
                if (actor.kind == 6) {
                    if (preferVariant) {
                        if (actor.variant == 1 && actor.targetId == GameCanvas.world.layoutMode) {
                            GameData.playerState.placeAt(actor.x, actor.y, actor.facing);
                            return;
                        }
                    } else if (actor.variant == 1) {
                        GameData.playerState.placeAt(actor.x, actor.y, actor.facing);
                        return;
                    }
                }
            }
        }
    }

    private final void placePlayer(boolean isDead) {
        if (isDead) {
            GameData.playerState.placeAt(GameData.playerState.x, GameData.playerState.y, 0);
        } else {
            GameData.playerState.placeAt(0, 0, 0);
            findPortal(true);
            // If no portal matched layoutMode, the player is still at 0,0, so any variant 1 portal
            // is used instead.
            if (GameData.playerState.x <= 0 || GameData.playerState.y <= 0) {
                findPortal(false);
            }
        }
        
        ((Hero) GameData.playerState).invincible = true;
        GameData.playerState.setMode(0);
        GameData.playerState.mode = 0;
        GameData.playerState.setState(-1, true);
        GameData.mapView.centerOn(GameData.playerState.x, GameData.playerState.y);
        GameData.mapView.followTarget(GameData.playerState.x, GameData.playerState.y, GameData.playerState.facing);
    }

    /**
     * flagValues index 0 sets flags[8] and index 1 sets flags[7]. Other indices are ignored, and
     * the flags are only ever set, never cleared.
     */
    private static void syncFlags() {
        GameCanvas.displayManager.refresh();
        
        if (GameCanvas.displayManager.flagValues != null) {
            for (int i = 0; i < GameCanvas.displayManager.flagValues.length; i++) {
                if (GameCanvas.displayManager.flagValues[i] == 1) {
                    switch (i) {
                        case 0:
                            GameData.flags[8] = 1;
                            break;
                        case 1:
                            GameData.flags[7] = 1;
                            break;
                    }
                }
            }
        }
    }
}
