/*
 * Implements a pickup sprite that waits until the player is within 80 units and has bag room, then
 * moves 8 units per update toward the player. When it reaches the player, each drop-table entry is
 * rolled and can grant gold, equipment or goods. Rewards go into GameScreen.lootNotices, and
 * bag-full messages go into GameScreen.pendingQueue. The sprite removes itself from the sprite
 * lists when it is collected, when 120 seconds have passed since spawnTime, or when it has no
 * animation. paint skips drawing once the sprite is well outside the 240 by 320 view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster3 extends Effect {
    /**
     * A null sprite marks the pickup as finished; the next update removes it from the lists.
     */
    public Animation sprite;
    /**
     * Compared with System.currentTimeMillis, so it must be set in milliseconds.
     */
    public long spawnTime;
    public UnitTemplate dropTable;
    /**
     * Set once the player comes in range with bag room and never cleared, so the pickup keeps
     * chasing even if the bag later fills.
     */
    private boolean chasing;

    public final void paint(Graphics g) {
        int screenX = this.x - GameScreen.mapView.cameraX;
        int screenY = this.y - GameScreen.mapView.cameraY;
        // The view is 240 by 320 with a 48-pixel margin on each side, hence 288 and 368; for
        // example screenX 300 is skipped.
        if (screenX < -48 || screenY < -48 || screenX > 288 || screenY > 368) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.paint(g, screenX, screenY);
        }
    }

    public final void update() {
        if (this.sprite != null) {
            this.sprite.start(-1);
            
            // The 120000 ms lifetime is checked before any chase step, so a pickup can expire
            // mid-chase.
            if (System.currentTimeMillis() - this.spawnTime > 120000L) {
                removeFromLists();
                clearSprite();
                return;
            }
            
            if (!this.chasing) {
                if (isNearPlayer(80)) {
                    // A full bag leaves the pickup idle; the check and the warning repeat on each
                    // update while the player stays in range.
                    if (GameScreen.playerState.items.size() < AnimTable.maxItems) {
                        this.chasing = true;
                        return;
                    } else {
                        warnBagFull();
                        return;
                    }
                }
            } else if (moveTowardPlayer(8)) {
                // Earlier pickup notices are cleared so lootNotices holds only this pickup's
                // results.
                if (GameScreen.lootNotices.size() > 0) {
                    GameScreen.lootNotices.removeAllElements();
                }
                
                int effectCount = this.dropTable.effectValues.length;

                for (int i = 0; i < effectCount; i++) {
                    // Each entry is rolled on its own and applies when the roll is at or below
                    // effectFlags[i], so one pickup can grant several rewards or none.
                    int roll = GameUtils.randomInRange(1, 100);
                    if (roll <= this.dropTable.effectFlags[i]) {
                        switch (this.dropTable.effectTypes[i]) {
                            case 1:
                                // 金币效果
                                GameScreen.playerState.money += this.dropTable.effectDurations[i];
                                short[] goldEvent = new short[3];
                                goldEvent[0] = 1;
                                goldEvent[1] = this.dropTable.effectDurations[i];
                                goldEvent[2] = 0;
                                GameScreen.lootNotices.addElement(goldEvent);
                                GameScreen.lastSwitchTime = System.currentTimeMillis();
                                break;
                                
                            case 2:
                                boolean equipAdded = false;
                                // calcCapacityOverflow is added to the current item count, so the
                                // equipment is added only if the result stays within
                                // AnimTable.maxItems.
                                if (GameScreen.playerState.items.size()
                                        + GameScreen.playerState.calcCapacityOverflow(1, this.dropTable.effectValues[i], this.dropTable.effectDurations[i])
                                        <= AnimTable.maxItems) {
                                    equipAdded = true;
                                    GameScreen.playerState.addItem(1, this.dropTable.effectValues[i], this.dropTable.effectDurations[i]);
                                }
                                
                                if (equipAdded) {
                                    short[] equipEvent = new short[3];
                                    equipEvent[0] = 2;
                                    equipEvent[1] = this.dropTable.effectValues[i];
                                    equipEvent[2] = this.dropTable.effectDurations[i];
                                    GameScreen.lootNotices.addElement(equipEvent);
                                    GameScreen.lastSwitchTime = System.currentTimeMillis();
                                } else {
                                    // Unlike warnBagFull, this path can queue the same message
                                    // more than once.
                                    GameScreen.pendingQueue.addElement("背包空间不足");
                                }
                                break;
                                
                            case 3:
                                // 物品效果
                                int taskIndex = -1;
                                String warningMsg = "";
                                
                                // targetItem is dereferenced below without a null check, so
                                // findGoods must return a match for every id in the drop table.
                                LevelInfo targetItem = GameResources.findGoods(this.dropTable.effectValues[i]);
                                
                                // 检查背包空间和任务状态
                                boolean canAddToBag = false;
                                if (GameScreen.playerState.items.size()
                                        + GameScreen.playerState.calcCapacityOverflow(2, this.dropTable.effectValues[i], this.dropTable.effectDurations[i])
                                        <= AnimTable.maxItems) {
                                    canAddToBag = true;
                                    
                                    // 类别为 4 的物品，检查任务进度
                                    if (targetItem.category == 4) {
                                        // 检查是否有相关任务
                                        int taskCount = GameScreen.messages.size();
                                        for (int j = 0; j < taskCount; j++) {
                                            int[] task = (int[]) GameScreen.messages.elementAt(j);
                                            // Only the first message with type 2 for this goods id
                                            // is checked; the loop breaks even when that task is
                                            // already complete.
                                            if (task[1] == 2 && task[2] == this.dropTable.effectValues[i]) {
                                                // 任务未完成,可以拾取
                                                if (GameScreen.counters[task[4]] < task[3]) {
                                                    taskIndex = task[4];
                                                }
                                                break;
                                            }
                                        }
                                        
                                        // 只有找到未完成的相关任务才拾取
                                        if (taskIndex >= 0) {
                                            GameScreen.counters[taskIndex]++;
                                            GameScreen.playerState.addItem(2, this.dropTable.effectValues[i], this.dropTable.effectDurations[i]);
                                        }
                                    }
                                } else {
                                    warningMsg = "背包空间不足";
                                }
                                
                                // 捡起效果
                                if (canAddToBag) {
                                    // Category 4 goods never create a loot notice, even when they
                                    // are added for a task.
                                    if (targetItem.category != 4) {
                                        // 其他类别直接拾取
                                        GameScreen.playerState.addItem(2, this.dropTable.effectValues[i], this.dropTable.effectDurations[i]);
                                        short[] itemEvent = new short[3];
                                        itemEvent[0] = 3;
                                        itemEvent[1] = this.dropTable.effectValues[i];
                                        itemEvent[2] = this.dropTable.effectDurations[i];
                                        GameScreen.lootNotices.addElement(itemEvent);
                                        GameScreen.lastSwitchTime = System.currentTimeMillis();
                                    }
                                } else {
                                    // warningMsg is only set to the bag-full text in the else
                                    // branch above, which is also the only case that reaches here.
                                    GameScreen.pendingQueue.addElement(warningMsg);
                                }
                                break;
                        }
                    }
                }
                
                // The pickup is removed after rolling, whether or not any entry applied.
                removeFromLists();
                clearSprite();
                return;
            }
        } else {
            removeFromLists();
            clearSprite();
            return;
        }
    }

    private boolean isNearPlayer(int range) {
        int distance = GameUtils.distance(GameScreen.playerState.x, GameScreen.playerState.y, this.x, this.y);
        return distance <= range;
    }

    private boolean moveTowardPlayer(int speed) {
        int dx = GameScreen.playerState.x - this.x;
        int dy = GameScreen.playerState.y - this.y;
        
        // integerSqrt of the squared offset gives the distance used both for the arrival test and
        // for scaling the step.
        int distance = (int) GameUtils.integerSqrt((long) (dx * dx + dy * dy));
        if (distance <= speed) {
            return true;
        }
                
        // Integer division truncates the step: dx 30 and dy 40 give distance 50, so the step with
        // speed 8 is 4 and 6, leaving an offset of 26 and 34, about 42, and the method returns
        // false.
        dx = dx * speed / distance;
        dy = dy * speed / distance;
        this.x += dx;
        this.y += dy;
        
        dx = GameScreen.playerState.x - this.x;
        dy = GameScreen.playerState.y - this.y;
        // The distance is measured again after moving, so a step that ends within speed reports
        // arrival in the same update.
        distance = (int) GameUtils.integerSqrt((long) (dx * dx + dy * dy));
        
        return distance <= speed;
    }

    private static void warnBagFull() {
        boolean shouldWarn = true;
        int queueSize = GameScreen.pendingQueue.size();
        
        // 检查是否已经有相同的背包满提示
        for (int i = 0; i < queueSize; i++) {
            // Skips queuing the message when an equal string is already waiting in pendingQueue.
            if ("背包空间不足".equals((String) GameScreen.pendingQueue.elementAt(i))) {
                shouldWarn = false;
                break;
            }
        }
        
        if (shouldWarn) {
            GameScreen.pendingQueue.addElement("背包空间不足");
        }
    }

    /**
     * Removes the pickup from extraSprites and sortedSprites; the sprite field is cleared
     * separately by clearSprite.
     */
    public final void removeFromLists() {
        GameScreen.extraSprites.removeElement(this);
        GameScreen.sortedSprites.removeElement(this);
    }

    public final void clearSprite() {
        this.sprite = null;
    }
}
