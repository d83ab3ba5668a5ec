package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptRunner {

    public int scriptId;
    private int pc;
    private int jumpTarget;
    private String[] commands;
    public boolean waiting;
    public boolean running;
    public boolean halted;
    private Vector pendingOps;
    private int compareResult;

    public ScriptRunner(int scriptId) {
        pc = 0;
        commands = null;
        pendingOps = new Vector();
        this.scriptId = scriptId;
        DataInputStream stream = GameResources.openScript(scriptId);
        try {
            short count = stream.readShort();
            commands = new String[count];
            for (int i = 0; i < count; i++) {
                commands[i] = GameUtils.readCharString(stream);
            }
            pc = 0;
            waiting = false;
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void dispose() {
        commands = null;
        pendingOps.removeAllElements();
        pendingOps = null;
    }

    private static int evaluateValue(String expr) {
        // evaluate a numeric expression from the DSL
        char type = expr.charAt(0);
        int value = 0;
        String param = expr.substring(1);

        switch (type) {
            case '%': {
                int targetId = Integer.parseInt(param);
                value = 100;
                if (GameScreen.markers != null && GameScreen.markers.size() > 0) {
                    Actor marker = GameScreen.findMarker(GameScreen.markers, targetId, 2);
                    if (marker != null && marker instanceof Monster2 && marker.typeId == targetId) {
                        Monster2 monster = (Monster2) marker;
                        UnitTemplate config = GameResources.getEnemy((short) targetId, false);
                        int slotIdx = GameResources.indexOfByte(GameResources.secondarySlots, (byte) 4);
                        int maxHp = config.statValues[slotIdx];
                        value = monster.currentHp[slotIdx] * 100 / maxHp;
                    }
                }
                break;
            }

            case 'B': {
                int questId = Integer.parseInt(param);
                value = 0;
                int count = GameResources.taskRewardQueue.size();
                for (int idx = 0; idx < count; idx++) {
                    Integer entry = (Integer) GameResources.taskRewardQueue.elementAt(idx);
                    if (entry.shortValue() == questId) {
                        value = 1;
                        break;
                    }
                }
                break;
            }

            case 'E': {
                String[] parts = GameUtils.splitByDelimiter(param, "|");
                if (parts.length == 2) {
                    int itemId = Integer.parseInt(parts[0]);
                    int count2 = Integer.parseInt(parts[1]);
                    int invCount2 = GameScreen.playerState.items.size();
                    for (int idx = 0; idx < invCount2; idx++) {
                        short[] invData = (short[]) GameScreen.playerState.items.elementAt(idx);
                        if (invData[0] == 1) {
                            ItemData itemData = GameResources.findEquip(invData[1]);
                            if (count2 > 0) {
                                if (itemData.itemId == itemId) {
                                    value += invData[2];
                                }
                            } else if (itemData.itemId == itemId) {
                                value += invData[2];
                            }
                        }
                    }
                    ItemData current = PlayerController.equipment;
                    if (current != null) {
                        if (count2 > 0) {
                            if (current.itemId == itemId) {
                                value++;
                            }
                        } else if (current.itemId == itemId) {
                            value++;
                        }
                    }
                }
                break;
            }

            case 'H': {
                int statId = Integer.parseInt(param);
                switch (statId) {
                    case 4: {
                        int slotIdx = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
                        value = GameScreen.playerState.stats.lastValues[slotIdx];
                        break;
                    }
                    case 20:
                        value = GameScreen.playerState.stats.level;
                        break;
                    case 22:
                        value = GameScreen.playerState.money;
                        break;
                }
                break;
            }

            case 'L':
                value = Integer.parseInt(param);
                break;

            case 'P': {
                int pType = Integer.parseInt(param);
                switch (pType) {
                    case 0:
                        value = GameScreen.playerState.x;
                        break;
                    case 1:
                        value = GameScreen.playerState.y;
                        break;
                }
                break;
            }

            case 'R': {
                int flagId = Integer.parseInt(param);
                if (type >= '\0' && flagId < GameScreen.flags.length) {
                    value = GameScreen.flags[flagId];
                }
                break;
            }

            case 'T':
                Integer.parseInt(param);
                value = GameScreen.mapView.loadFlag;
                break;

            case 'V': {
                int counterId = Integer.parseInt(param);
                if (type >= '\0' && counterId < GameScreen.counters.length) {
                    value = GameScreen.counters[counterId];
                }
                break;
            }

            case 'W': {
                int itemId = Integer.parseInt(param);
                int invCount = GameScreen.playerState.items.size();
                short[] goods = null;
                for (int idx = 0; idx < invCount; idx++) {
                    goods = (short[]) GameScreen.playerState.items.elementAt(idx);
                    if (goods[0] == 2 && goods[1] == itemId) {
                        value += goods[2];
                    }
                }
                break;
            }
        }

        return value;
    }

    private static void applyCommand(String cmdStr, int value, char cmdType) {
        // apply a write/modify command to game state
        char type = cmdStr.charAt(0);
        String param = cmdStr.substring(1);

        switch (type) {
            case 'A':
                Integer.parseInt(param);
                switch (cmdType) {
                    case '\t':
                        break;
                    case '\f':
                        GameScreen.playerState.setEquipment(1, value);
                        break;
                    case '\r':
                        GameScreen.playerState.setEquipment(0, value);
                        break;
                }
                break;

            case 'B': {
                int questId = Integer.parseInt(param);
                if (type >= '\0' && questId > 0) {
                    switch (cmdType) {
                        case '\t':
                            if (GameResources.taskRewardQueue != null) {
                                int queueSize = GameResources.taskRewardQueue.size();
                                if (value == 1) {
                                    boolean found = false;
                                    for (int idx = 0; idx < queueSize; idx++) {
                                        Integer entry = (Integer) GameResources.taskRewardQueue.elementAt(idx);
                                        if (entry.shortValue() == questId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        GameResources.taskRewardQueue.addElement(new Integer(questId));
                                    }
                                } else if (value == 0) {
                                    for (int idx = 0; idx < queueSize; idx++) {
                                        Integer entry = (Integer) GameResources.taskRewardQueue.elementAt(idx);
                                        if (entry.shortValue() == questId) {
                                            GameResources.taskRewardQueue.removeElement(new Integer(questId));
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            }

            case 'E': {
                String[] parts = GameUtils.splitByDelimiter(param, "|");
                if (parts.length == 2) {
                    int itemId = Integer.parseInt(parts[0]);
                    Integer.parseInt(parts[1]);
                    switch (cmdType) {
                        case '\t':
                            if (value > 0) {
                                GameScreen.playerState.addItemSilent(itemId, value);
                            } else {
                                GameScreen.playerState.consumeItem(1, itemId, -value);
                            }
                            break;
                        case '\f':
                            if (itemId >= 440 && itemId <= 445) {
                                GameScreen.playerState.rank += value;
                            }
                            GameScreen.playerState.addItemSilent(itemId, value);
                            break;
                        case '\r':
                            GameScreen.playerState.consumeItem(1, itemId, value);
                            break;
                    }
                }
                break;
            }

            case 'H': {
                int slotId = Integer.parseInt(param);
                switch (cmdType) {
                    case '\t':
                        switch (slotId) {
                            case 21:
                                GameScreen.playerState.stats.experience = value;
                                break;
                            case 22:
                                GameScreen.playerState.money = value;
                                break;
                        }
                        break;
                    case '\f':
                        switch (slotId) {
                            case 21:
                                GameScreen.playerState.gainExperience(value);
                                break;
                            case 22:
                                GameScreen.playerState.money += value;
                                break;
                        }
                        break;
                    case '\r':
                        switch (slotId) {
                            case 21:
                                GameScreen.playerState.stats.experience -= value;
                                break;
                            case 22:
                                GameScreen.playerState.money -= value;
                                break;
                        }
                        break;
                }
                break;
            }

            case 'R': {
                int flagId = Integer.parseInt(param);
                if (type >= '\0' && flagId < GameScreen.flags.length) {
                    switch (cmdType) {
                        case '\t':
                            GameScreen.flags[flagId] = value;
                            break;
                        case '\f':
                            GameScreen.flags[flagId] += value;
                            break;
                        case '\r':
                            GameScreen.flags[flagId] -= value;
                            break;
                    }
                }
                break;
            }

            case 'T':
                Integer.parseInt(param);
                GameScreen.mapView.loadFlag = value;
                break;

            case 'V': {
                int counterId = Integer.parseInt(param);
                if (type >= '\0' && counterId < GameScreen.counters.length) {
                    switch (cmdType) {
                        case '\t':
                            GameScreen.counters[counterId] = value;
                            break;
                        case '\f':
                            GameScreen.counters[counterId] += value;
                            break;
                        case '\r':
                            GameScreen.counters[counterId] -= value;
                            break;
                    }
                }
                break;
            }

            case 'W': {
                int itemId = Integer.parseInt(param);
                switch (cmdType) {
                    case '\t':
                        if (value > 0) {
                            GameScreen.playerState.addItemInternal(itemId, value);
                        } else {
                            GameScreen.playerState.removeItem(2, itemId, -value);
                        }
                        break;
                    case '\f':
                        GameScreen.playerState.addItemInternal(itemId, value);
                        break;
                    case '\r':
                        GameScreen.playerState.removeItem(2, itemId, value);
                        break;
                }
                break;
            }
        }
    }

    private void applyArithmetic(String left, String right, char op) {
        // evaluate both sides and perform the arithmetic operation
        int leftVal = evaluateValue(left);
        int rightVal = evaluateValue(right);
        switch (op) {
            case '\b':
                compareResult = leftVal - rightVal;
                break;
            case '\u000b':
                GameScreen.flags[1] = leftVal - rightVal;
                if (GameScreen.flags[1] < 0) {
                    GameScreen.flags[1] = 0;
                }
                break;
            case '\n':
                GameScreen.flags[0] = leftVal + rightVal;
                break;
            case '\u000e':
                GameScreen.flags[2] = leftVal * rightVal;
                break;
            case '\u000f':
                GameScreen.flags[3] = leftVal / rightVal;
                break;
        }
    }

    private static void configureEntry(Vector list, int id, int x, int y, int facing, int type) {
        Actor entry = GameScreen.findMarker(list, id, type);
        if (entry != null) {
            if (x > 0 && y > 0) {
                entry.x = x;
                entry.y = y;
            }
            entry.facing = facing;
            entry.setState(-1, true);
        }
    }

    private static void setGroupFlag(int type, int id, int limit, boolean flag) {
        // change the flag on at most "limit" monsters of the given type
        int count = 0;
        Actor monster;
        int markerCount2;
        int idx;
        switch (type) {
            case 3:
                markerCount2 = GameScreen.markers.size();
                if (limit > markerCount2) {
                    limit = markerCount2;
                }
                idx = 0;
                while (idx < markerCount2) {
                    if (count != limit && (monster = (Actor) GameScreen.markers.elementAt(idx)) instanceof Monster) {
                        Monster monsterActor = (Monster) monster;
                        int typeId = monsterActor.template.typeId;
                        if (id == typeId && monsterActor.removed != flag) {
                            monsterActor.removed = flag;
                            count++;
                        }
                    }
                    idx++;
                }
                break;
        }
    }

    private static void setFlag(int type, int id, boolean flag) {
        switch (type) {
            case 1:
                GameScreen.playerState.removed = flag;
                break;
            case 2:
                Actor portal = GameScreen.findMarker(GameScreen.portals, id, 1);
                if (portal != null) {
                    portal.removed = flag;
                }
                break;
            case 3:
                int monsterCount = GameScreen.markers.size();
                int idx = 0;
                while (idx < monsterCount) {
                    Object entryObj = GameScreen.markers.elementAt(idx);
                    if (entryObj instanceof Monster) {
                        Monster monster = (Monster) entryObj;
                        int monsterTypeId = monster.template.typeId;
                        if (id == monsterTypeId) {
                            monster.removed = flag;
                        }
                    }
                    idx++;
                }
                break;
            case 4:
                int monster2Count = GameScreen.markers.size();
                int idx2 = 0;
                while (idx2 < monster2Count) {
                    Object entryObj = GameScreen.markers.elementAt(idx2);
                    if (entryObj instanceof Monster2) {
                        Monster2 monster2 = (Monster2) entryObj;
                        int monsterTypeId2 = monster2.template.typeId;
                        if (id == monsterTypeId2) {
                            monster2.removed = flag;
                        }
                    }
                    idx2++;
                }
                break;
            case 6:
                Actor sprite = GameScreen.findMarker(GameScreen.portals, id, 0);
                if (sprite == null) {
                    sprite = GameScreen.findMarker(GameScreen.baseSprites, id, 0);
                }
                if (sprite != null) {
                    sprite.removed = flag;
                }
                break;
            case 5:
                switch (id) {
                    case 0:
                        break;
                    default:
                        GameResources.setPanelHidden(id, flag);
                        break;
                }
                break;
        }
    }

    private static void clearCameraFollow() {
        GameScreen.playerState.cameraFollows = false;
        int portalCount = GameScreen.portals.size();
        Actor entry;
        for (int idx = 0; idx < portalCount; idx++) {
            entry = (Actor) GameScreen.portals.elementAt(idx);
            entry.cameraFollows = false;
        }
        int markerCount = GameScreen.markers.size();
        for (int idx = 0; idx < markerCount; idx++) {
            entry = (Actor) GameScreen.markers.elementAt(idx);
            entry.cameraFollows = false;
        }
    }

    private void runPending(int pendingIndex) {
        int opCount = pendingOps.size();
        for (int idx = 0; idx < opCount; idx++) {
            boolean isCurrent = idx == pendingIndex;
            int[] command = (int[]) pendingOps.elementAt(idx);
            switch (command[0]) {
                case 0: {
                    boolean backMove = command[6] != 0;
                    switch (command[1]) {
                        case 1:
                            GameScreen.playerState.walkTo(command[3], command[4], command[5], this, isCurrent, backMove);
                            break;
                        case 2: {
                            Actor entry2 = GameScreen.findMarker(GameScreen.portals, command[2], 1);
                            if (entry2 != null) {
                                entry2.walkTo(command[3], command[4], command[5], this, isCurrent, backMove);
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            Actor entry2 = GameScreen.findMarker(GameScreen.markers, command[2], 2);
                            if (entry2 != null) {
                                entry2.walkTo(command[3], command[4], command[5], this, isCurrent, backMove);
                            }
                            break;
                        }
                        case 6: {
                            Actor entry2 = GameScreen.findMarker(GameScreen.portals, command[2], 0);
                            if (entry2 != null) {
                                entry2.walkTo(command[3], command[4], command[5], this, isCurrent, backMove);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    MapObject mapObject = new MapObject();
                    mapObject.animation = GameResources.getEffect((short) command[2], 0);
                    if (command[1] == 0) {
                        mapObject.animation.start(-1);
                    } else {
                        mapObject.animation.start(command[1]);
                    }
                    mapObject.x = command[3];
                    mapObject.y = command[4];
                    if (isCurrent) {
                        mapObject.waitMode = 0;
                    } else {
                        mapObject.waitMode = 1;
                    }
                    mapObject.script = this;
                    mapObject.anchorMode = command[6];
                    GameScreen.effects.addElement(mapObject);
                    GameRunner.world.setPending(true, mapObject);
                    break;
                }
                case 2:
                    switch (command[1]) {
                        case 1:
                            GameScreen.openMenu(command[3], command[4], command[5]);
                            if (isCurrent) {
                                waiting = false;
                            }
                            break;
                        case 2:
                            GameState.value = command[5];
                            if (isCurrent) {
                                waiting = false;
                            }
                            break;
                        case 4:
                            GameRunner.world.setShake(command[2]);
                            if (isCurrent) {
                                waiting = false;
                            }
                            break;
                        case 5:
                            GameRunner.world.setFlash(command[2]);
                            if (isCurrent) {
                                waiting = false;
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (command[1]) {
                        case 1:
                            GameScreen.playerState.setGoal(command[1], command[2], command[3], command[4], this, isCurrent);
                            break;
                        case 2:
                            switch (command[5]) {
                                case 0:
                                    GameScreen.playerState.setGoal(9, command[2], command[3], 0, this, isCurrent);
                                    break;
                                case 1:
                                    GameScreen.playerState.setGoal(command[1], command[2], command[3], 0, this, isCurrent);
                                    break;
                            }
                            break;
                        case 3:
                            switch (command[2]) {
                                case 3:
                                    GameState.value = command[3];
                                    if (isCurrent) {
                                        waiting = false;
                                    }
                                    break;
                                case 9:
                                    GameScreen.playerState.setGoal(6, 0, 0, 0, this, isCurrent);
                                    break;
                                case 1:
                                    waiting = true;
                                    GameScreen.playerState.setGoal(3, command[3], command[4], 0, this, isCurrent);
                                    break;
                                case 7:
                                    GameScreen.playerState.setGoal(5, 0, 0, 0, this, isCurrent);
                                    break;
                            }
                            break;
                        case 4:
                            GameScreen.playerState.setGoal(7, 0, 0, 0, this, isCurrent);
                            break;
                        case 5:
                            GameScreen.playerState.setGoal(8, 0, 0, 0, this, isCurrent);
                            break;
                    }
                    break;
                case 4:
                    GameRunner.world.setTimer(command[1], this);
                    break;
            }
        }
        pendingOps.removeAllElements();
    }

    public final void reset() {
        running = false;
        halted = false;
        waiting = false;
        pc = 0;
    }

    public final synchronized void step() {
        // execute next script instruction
        if (commands == null) {
            running = false;
            halted = true;
            return;
        }

        if (pc >= commands.length) {
            pc = 0;
        }

        running = true;
        if (waiting) {
            return;
        }
        if (halted) {
            return;
        }

        String command = commands[pc];
        char cmdType = command.charAt(0);

        switch (cmdType) {
            case '\0':
                pc++;
                return;
            case '\u0001':
                pc = command.charAt(1);
                return;
            // conditional jumps on the result of the last comparison
            case '\u0002':
                jumpTarget = command.charAt(1);
                if (compareResult == 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\u0003':
                jumpTarget = command.charAt(1);
                if (compareResult != 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\u0004':
                jumpTarget = command.charAt(1);
                if (compareResult > 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\u0005':
                jumpTarget = command.charAt(1);
                if (compareResult < 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\u0006':
                jumpTarget = command.charAt(1);
                if (compareResult <= 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\u0007':
                jumpTarget = command.charAt(1);
                if (compareResult >= 0) {
                    pc = jumpTarget;
                    return;
                }
                pc++;
                return;
            case '\b':
            case '\n':
            case '\u000b':
            case '\u000e':
            case '\u000f': {
                char leftLength = command.charAt(1);
                applyArithmetic(command.substring(2, leftLength + 2), command.substring(leftLength + 3), cmdType);
                pc++;
                return;
            }
            case '\t':
            case '\f':
            case '\r': {
                char targetLength = command.charAt(1);
                applyCommand(command.substring(2, targetLength + 2), evaluateValue(command.substring(targetLength + 3)), cmdType);
                pc++;
                return;
            }
            case '\u0014': {
                char speaker = command.charAt(1);
                char portrait = command.charAt(2);
                char side = command.charAt(3);
                char style = command.charAt(4);
                command.charAt(5);
                command.charAt(6);
                String text = command.substring(7);
                GameRunner.world.showBubble(speaker, portrait, side, style, text, this);
                waiting = true;
                pc++;
                return;
            }
            case '\u0015': {
                char position = command.charAt(1);
                command.charAt(2);
                String text = command.substring(3);
                GameRunner.world.showDialog(text, position, 1, this);
                waiting = true;
                pc++;
                return;
            }
            case '\u0017': {
                int[] entryArr = new int[8];
                entryArr[0] = command.charAt(1);
                entryArr[1] = command.charAt(2);
                entryArr[2] = command.charAt(3);
                entryArr[3] = command.charAt(4);
                entryArr[4] = command.charAt(5);
                entryArr[5] = command.charAt(6);
                entryArr[6] = command.charAt(7);
                entryArr[7] = command.charAt(8);
                GameScreen.messages.addElement(entryArr);
                GameScreen.counters[entryArr[4]] = 0;
                int questCount = GameResources.tasks.length;
                for (int idx = 0; idx < questCount; idx++) {
                    if (GameResources.tasks[idx].id != entryArr[0]) {
                        continue;
                    }
                    GameResources.tasks[idx].state = 1;
                    GameRunner.world.setTouch(entryArr[0], entryArr[5], entryArr[6], entryArr[7]);
                    GameRunner.world.showDialog(GameResources.tasks[idx].description, 2, 1, null);
                    waiting = true;
                    break;
                }
                pc++;
                return;
            }
            case '\u0018': {
                char completedQuestId = command.charAt(1);
                int activeCount = GameScreen.messages.size();
                for (int idx = 0; idx < activeCount; idx++) {
                    int[] msgEntry = (int[]) GameScreen.messages.elementAt(idx);
                    if (msgEntry[0] == completedQuestId) {
                        GameScreen.messages.removeElement(msgEntry);
                        GameRunner.world.touchState = 0;
                        break;
                    }
                }
                int totalQuests = GameResources.tasks.length;
                for (int idx = 0; idx < totalQuests; idx++) {
                    if (GameResources.tasks[idx].id == completedQuestId) {
                        GameResources.tasks[idx].state = 2;
                        break;
                    }
                }
                pc++;
                return;
            }
            case '\u001e': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                char targetX = command.charAt(3);
                char targetY = command.charAt(4);
                char targetFacing = command.charAt(5);
                switch (kind) {
                    case 1:
                        if (targetX > 0 && targetY > 0) {
                            GameScreen.playerState.x = targetX;
                            GameScreen.playerState.y = targetY;
                        }
                        switch (targetFacing) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                GameScreen.playerState.facing = targetFacing;
                                break;
                        }
                        GameScreen.playerState.setState(-1, true);
                        break;
                    case 2:
                        configureEntry(GameScreen.portals, actorId, targetX, targetY, targetFacing, 1);
                        break;
                    case 3: {
                        Vector matches = GameScreen.filterMonsters(GameScreen.markers, actorId);
                        if (matches != null && matches.size() > 0) {
                            for (int idx = 0; idx < matches.size(); idx++) {
                                Actor actor = (Actor) matches.elementAt(idx);
                                if (actor != null) {
                                    if (targetX > 0 && targetY > 0) {
                                        actor.x = targetX;
                                        actor.y = targetY;
                                    }
                                    actor.facing = targetFacing;
                                    actor.setState(-1, true);
                                }
                            }
                            matches.removeAllElements();
                        }
                        break;
                    }
                    case 4:
                        configureEntry(GameScreen.markers, actorId, targetX, targetY, targetFacing, 2);
                        break;
                    case 6:
                        configureEntry(GameScreen.portals, actorId, targetX, targetY, targetFacing, 0);
                        break;
                }
                GameRunner.world.setPending(true, null);
                pc++;
                return;
            }
            case '\u001f': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                char limit = command.charAt(3);
                if (limit != '\0') {
                    setGroupFlag(kind, actorId, limit, false);
                } else {
                    setFlag(kind, actorId, false);
                }
                pc++;
                return;
            }
            case ' ':
                setFlag(command.charAt(1), command.charAt(2), true);
                pc++;
                return;
            case '!': {
                command.charAt(1);
                char actorId = command.charAt(2);
                char posX = command.charAt(3);
                char posY = command.charAt(4);
                char facing = command.charAt(5);
                MapActor portal = new MapActor(actorId);
                portal.x = posX;
                portal.y = posY;
                portal.facing = facing;
                portal.kind = 99;
                GameScreen.mapView.eventCount++;
                portal.instanceId = GameScreen.mapView.eventCount;
                GameScreen.portals.addElement(portal);
                GameRunner.world.setPending(true, portal);
                pc++;
                return;
            }
            case '"': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                switch (kind) {
                    case 2: {
                        Actor target = GameScreen.findMarker(GameScreen.portals, actorId, 1);
                        if (target != null) {
                            GameScreen.portals.removeElement(target);
                            GameScreen.sortedSprites.removeElement(target);
                            target.release();
                            GameRunner.world.skipFrame = true;
                        }
                        break;
                    }
                    case 3: {
                        Vector matches = GameScreen.filterMonsters(GameScreen.markers, actorId);
                        if (matches != null && matches.size() > 0) {
                            for (int idx = 0; idx < matches.size(); idx++) {
                                Actor actor = (Actor) matches.elementAt(idx);
                                GameScreen.markers.removeElement(actor);
                                GameScreen.sortedSprites.removeElement(actor);
                                actor.release();
                            }
                            matches.removeAllElements();
                            GameRunner.world.skipFrame = true;
                        }
                        break;
                    }
                    case 4: {
                        Actor entry = GameScreen.findMarker(GameScreen.markers, actorId, 2);
                        if (entry != null) {
                            GameScreen.markers.removeElement(entry);
                            GameScreen.sortedSprites.removeElement(entry);
                            entry.release();
                            GameRunner.world.skipFrame = true;
                        }
                        break;
                    }
                    case 6: {
                        Actor target = GameScreen.findMarker(GameScreen.portals, actorId, 0);
                        if (target != null) {
                            GameScreen.portals.removeElement(target);
                            GameScreen.sortedSprites.removeElement(target);
                            target.release();
                            GameRunner.world.skipFrame = true;
                        }
                        break;
                    }
                }
                pc++;
                return;
            }
            case '#': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                char frame = command.charAt(3);
                switch (kind) {
                    case 1:
                        GameScreen.playerState.setOverlayFrame(frame);
                        break;
                    case 2: {
                        Actor released = GameScreen.findMarker(GameScreen.portals, actorId, 1);
                        if (released != null) {
                            released.setOverlayFrame(frame);
                        }
                        break;
                    }
                    case 3: {
                        Vector monsters = GameScreen.filterMonsters(GameScreen.markers, actorId);
                        if (monsters != null && monsters.size() > 0) {
                            for (int idx = 0; idx < monsters.size(); idx++) {
                                Actor actor = (Actor) monsters.elementAt(idx);
                                if (actor != null) {
                                    actor.setOverlayFrame(frame);
                                }
                            }
                            monsters.removeAllElements();
                        }
                        break;
                    }
                    case 4: {
                        Actor released = GameScreen.findMarker(GameScreen.markers, actorId, 2);
                        if (released != null) {
                            released.setOverlayFrame(frame);
                        }
                        break;
                    }
                    case 6: {
                        Actor released = GameScreen.findMarker(GameScreen.portals, actorId, 0);
                        if (released != null) {
                            released.setOverlayFrame(frame);
                        }
                        break;
                    }
                }
                pc++;
                return;
            }
            case '$':
                GameRunner.world.previousMapId = GameScreen.mapView.mapId;
                GameRunner.world.pendingMapId = command.charAt(1);
                GameRunner.world.callback = this;
                GameRunner.world.needsRelease = true;
                waiting = true;
                pc++;
                return;
            case '%': {
                char mode = command.charAt(1);
                char x = command.charAt(2);
                char y = command.charAt(3);
                clearCameraFollow();
                GameRunner.world.startMove(mode, x, y, this);
                waiting = true;
                pc++;
                return;
            }
            case '&': {
                char delay = command.charAt(1);
                GameRunner.world.setTimer(delay, this);
                waiting = true;
                pc++;
                return;
            }
            case '\'': {
                int[] params = new int[7];
                for (int idx = 0; idx < 7; idx++) {
                    params[idx] = command.charAt(idx + 1);
                }
                pendingOps.addElement(params);
                pc++;
                return;
            }
            case '(':
                waiting = true;
                runPending(command.charAt(1));
                pc++;
                return;
            case ')':
            case '5': {
                boolean backMove = false;
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                char targetX = command.charAt(3);
                char targetY = command.charAt(4);
                char facing = command.charAt(5);
                switch (cmdType) {
                    case '5':
                        backMove = true;
                        break;
                }
                switch (kind) {
                    case 1:
                        GameScreen.playerState.walkTo(targetX, targetY, facing, this, true, backMove);
                        break;
                    case 2: {
                        Actor portal = GameScreen.findMarker(GameScreen.portals, actorId, 1);
                        if (portal != null) {
                            portal.walkTo(targetX, targetY, facing, this, true, backMove);
                        }
                        break;
                    }
                    case 4:
                    case 3: {
                        Actor marker = GameScreen.findMarker(GameScreen.markers, actorId, 2);
                        if (marker != null) {
                            marker.walkTo(targetX, targetY, facing, this, true, backMove);
                        }
                        break;
                    }
                    case 6: {
                        Actor anchor = GameScreen.findMarker(GameScreen.portals, actorId, 0);
                        if (anchor != null) {
                            anchor.walkTo(targetX, targetY, facing, this, true, backMove);
                        }
                        break;
                    }
                }
                waiting = true;
                pc++;
                return;
            }
            case '*': {
                char loops = command.charAt(1);
                char effectId = command.charAt(2);
                char posX2 = command.charAt(3);
                char posY2 = command.charAt(4);
                char waitMode = command.charAt(5);

                MapObject effect = new MapObject();
                effect.animation = GameResources.getEffect((short) effectId, 1);
                if (loops == '\0') {
                    effect.animation.start(-1, -1);
                } else {
                    effect.animation.start(loops, -1);
                }

                effect.x = posX2;
                effect.y = posY2;
                effect.waitMode = waitMode;
                effect.script = this;
                effect.anchorMode = command.charAt(6);
                GameScreen.effects.addElement(effect);
                if (effect.anchorMode == 0) {
                    GameScreen.sortedSprites.addElement(effect);
                    GameRunner.world.firstUpdate = true;
                    GameRunner.world.setPending(true, null);
                }
                if (waitMode == '\0') {
                    waiting = true;
                }
                pc++;
                return;
            }
            case '+': {
                char kind = command.charAt(1);
                int actorId = command.charAt(2);
                switch (kind) {
                    case 0:
                        GameScreen.playerState.applyStateChange(actorId);
                        break;
                    case 999:
                        GameRunner.setScene(31);
                        GameState.inputLocked = true;
                        halted = true;
                        GameRunner.world.transitioning = false;
                        break;
                    case 1000: {
                        boolean hide = actorId == 0;
                        GameRunner.world.hudHidden = hide;
                        GameScreen.setHudHidden(hide);
                        break;
                    }
                    case 1001:
                        switch (actorId) {
                            case 2:
                                GameRunner.setScene(36);
                                waiting = true;
                                break;
                        }
                        break;
                    case 1002:
                        switch (actorId) {
                            case 0:
                                PlayerController.buffActive = true;
                                break;
                            case 1:
                                PlayerController.buffActive = false;
                                break;
                        }
                        break;
                    case 1003:
                        switch (actorId) {
                            case 100:
                                if (PlayerController.equipment != null) {
                                    actorId = PlayerController.equipment.itemId;
                                }
                                break;
                        }
                        GameScreen.playerState.equipItem((short) actorId);
                        break;
                    default: {
                        MapActor entry = (MapActor) GameScreen.findMarker(GameScreen.baseSprites, kind, 0);
                        if (entry != null) {
                            switch (actorId) {
                                case 0:
                                    entry.blocked = true;
                                    break;
                                default:
                                    entry.blocked = false;
                                    break;
                            }
                        }
                        break;
                    }
                }
                pc++;
                return;
            }
            case ',': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                switch (kind) {
                    case 0:
                        GameRunner.world.beginFade(actorId, this, 0);
                        waiting = true;
                        break;
                    case 1:
                        GameRunner.world.beginScroll(actorId, this, 0);
                        waiting = true;
                        break;
                    case 2:
                        GameRunner.world.beginFade(actorId, this, 99);
                        waiting = true;
                        break;
                    case 3:
                        GameRunner.world.beginScroll(actorId, this, 99);
                        waiting = true;
                        break;
                    case 4:
                        GameRunner.world.beginFade(actorId, this, 1);
                        waiting = true;
                        break;
                    case 5:
                        GameRunner.world.beginScroll(actorId, this, 1);
                        waiting = true;
                        break;
                    case 'c':
                        GameRunner.world.beginScroll(actorId, this, 100);
                        waiting = true;
                        break;
                }
                pc++;
                return;
            }
            case '-': {
                char kind = command.charAt(1);
                char id = command.charAt(2);
                switch (kind) {
                    case 1:
                        GameResources.removeEquip(id);
                        break;
                    case 2:
                        GameResources.removeGoods(id);
                        break;
                    case 3:
                        GameResources.removeSkill(id);
                        break;
                    case 5:
                        GameScreen.removeEffect(id);
                        break;
                }
                pc++;
                return;
            }
            case '.': {
                char kind = command.charAt(1);
                switch (kind) {
                    case 0:
                        GameScreen.playerState.action = 0;
                        GameScreen.playerState.mode = 0;
                        GameScreen.playerState.setState(-1, true);
                        break;
                    case 1:
                        GameScreen.playerState.action = 6;
                        GameScreen.playerState.mode = 1;
                        GameScreen.playerState.setState(-1, true);
                        break;
                    case 2:
                        GameScreen.playerState.action = 40;
                        GameScreen.playerState.mode = 2;
                        GameScreen.playerState.setState(-1, true);
                        break;
                    case 3:
                        GameScreen.playerState.mounted = true;
                        break;
                    case 4:
                        GameScreen.playerState.mounted = false;
                        break;
                }
                pc++;
                return;
            }
            case '/': {
                char knownType = command.charAt(1);
                char actorId = command.charAt(2);
                char action = command.charAt(3);
                char facing = command.charAt(4);
                char loops = command.charAt(5);
                char followAction = command.charAt(6);
                if (loops <= '\0') {
                    followAction = '\0';
                }
                switch (knownType) {
                    case 1:
                        GameScreen.playerState.doAction(action, facing, loops, followAction);
                        break;
                    case 2: {
                        Actor monsterEntry = GameScreen.findMarker(GameScreen.portals, actorId, 1);
                        if (monsterEntry != null) {
                            monsterEntry.doAction(action, facing, loops, followAction);
                        }
                        break;
                    }
                    case 3: {
                        Vector vec = GameScreen.filterMonsters(GameScreen.markers, actorId);
                        if (vec != null && vec.size() > 0) {
                            for (int idx = 0; idx < vec.size(); idx++) {
                                Actor vecEntry = (Actor) vec.elementAt(idx);
                                if (vecEntry != null) {
                                    vecEntry.doAction(action, facing, loops, followAction);
                                }
                            }
                            vec.removeAllElements();
                        }
                        break;
                    }
                    case 4: {
                        Actor markerEntry = GameScreen.findMarker(GameScreen.markers, actorId, 2);
                        if (markerEntry != null) {
                            markerEntry.doAction(action, facing, loops, followAction);
                        }
                        break;
                    }
                    case 6: {
                        Actor mapEntry = GameScreen.findMarker(GameScreen.portals, actorId, 0);
                        if (mapEntry != null) {
                            mapEntry.doAction(action, facing, loops, followAction);
                        }
                        break;
                    }
                }
                pc++;
                return;
            }
            case '0': {
                char kind = command.charAt(1);
                char actorId = command.charAt(2);
                char awake = command.charAt(3);
                switch (kind) {
                    case 3: {
                        int monsterCount = GameScreen.markers.size();
                        for (int idx = 0; idx < monsterCount; idx++) {
                            Actor actor = (Actor) GameScreen.markers.elementAt(idx);
                            if (actor instanceof Monster && actor.typeId == actorId) {
                                actor.awake = awake != '\0';
                            }
                        }
                        break;
                    }
                    case 4: {
                        Actor entry = GameScreen.findMarker(GameScreen.markers, actorId, 2);
                        if (entry != null && entry instanceof Monster2) {
                            entry.awake = awake != '\0';
                        }
                        break;
                    }
                }
                pc++;
                return;
            }
            case '1': {
                char level = command.charAt(1);
                switch (level) {
                    case 0:
                        GameState.inputLocked = false;
                        break;
                    case 1:
                        GameState.inputLocked = true;
                        GameState.overlayLevel = 0;
                        break;
                    default:
                        GameState.overlayLevel = level;
                        break;
                }
                pc++;
                return;
            }
            case '4': {
                char displayId = command.charAt(1);
                GameRunner.displayManager.handleAction(displayId, this);
                waiting = true;
                pc++;
                return;
            }
            case 'c':
                halted = true;
                break;
            default:
                break;
        }
    }
}
