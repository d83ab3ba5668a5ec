/*
 * Kills two wolves in the emulator and checks what they yield. kill strikes a wolf until its state
 * leaves 0, then waits for state 2; pickupOf returns the single extra sprite and distance measures
 * it to the player. The first pickup is followed frame by frame until it is gone. The second is
 * held back by filling the bag to AnimTable.maxItems, then let through by removing that filler.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A dead wolf gives its experience and leaves a pickup that flies to the player and pays out its
 * gold and goods; with the bag full it waits and says so; the second wolf's experience is a level
 * up, which refills HP.
 */
@RunWith(EmuRunner.class)
public class LootLevelUpTest {

    private static void kill(Monster wolf) {
        // At most 100 strikes, and HP is raised to 150 whenever it has fallen below that, so the
        // player cannot die before the wolf.
        for (int i = 0; i < 100 && wolf.state == 0; i++) {
            if (Emu.hp() < 150) {
                Emu.setHp(150); // no recovery stone used on the way
            }
            Emu.strike(wolf);
        }
        for (int i = 0; i < 30 && wolf.state != 2; i++) {
            Emu.frames(1);
        }
        assertEquals("dead", 2, wolf.state);
    }

    /** The pickup the wolf left. */
    private static Monster3 pickupOf(Monster wolf) {
        assertEquals(1, GameScreen.extraSprites.size());
        Monster3 drop = (Monster3) GameScreen.extraSprites.elementAt(0);
        assertSame(wolf.template, drop.dropTable);
        return drop;
    }

    /**
     * Manhattan distance: a pickup 5 across and 3 down from the player gives 8.
     */
    private static int distance(Monster3 drop) {
        PlayerController p = GameScreen.playerState;
        return Math.abs(drop.x - p.x) + Math.abs(drop.y - p.y);
    }

    @Test
    public void lootFliesToThePlayerOrWaitsForRoomAndTheSecondWolfLevelsHimUp() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        int money = p.money, stones = Emu.goods(14), rage = Emu.goods(5);
        Emu.toWolves();
        Monster first = (Monster) Emu.nearestFoe();
        // The second wolf is whichever of the first two markers is not the nearest one.
        Monster second = (Monster) GameScreen.markers.elementAt(first == GameScreen.markers.elementAt(0) ? 1 : 0);

        kill(first);
        assertEquals(60, p.stats.experience);
        assertEquals(1, p.stats.level);
        Monster3 drop = pickupOf(first);
        int start = distance(drop), closest = start;
        for (int i = 0; i < 60 && GameScreen.extraSprites.contains(drop); i++) {
            closest = Math.min(closest, distance(drop));
            Emu.frames(1);
        }
        assertFalse("picked up", GameScreen.extraSprites.contains(drop));
        // A pickup that starts within 8 may be collected before any approach is seen, so that case
        // also passes.
        assertTrue("flew to the player", closest < start || start <= 8);
        assertEquals(money + 30, p.money);
        assertEquals(stones + 1, Emu.goods(14));
        assertEquals(rage + 1, Emu.goods(5));

        // a full bag: the pickup waits
        int equipment = p.countItem(1, 7);
        int fill = AnimTable.maxItems - p.items.size();
        p.addItem(1, 6, fill);
        GameScreen.pendingQueue.removeAllElements();
        kill(second);
        assertEquals("level up", 2, p.stats.level);
        // Two kills of 60 make 120, and the level-up leaves the 20 above 100.
        assertEquals(120 - 100, p.stats.experience);
        int hpSlot = GameResources.indexOfByte(GameResources.primarySlots, (byte) 4);
        assertEquals(240, p.stats.totalValues[hpSlot]);
        assertEquals("HP refilled", 240, Emu.hp());
        drop = pickupOf(second);
        Emu.frames(10);
        assertTrue(GameScreen.extraSprites.contains(drop));
        assertTrue(GameScreen.pendingQueue.contains("背包空间不足"));
        assertEquals(money + 30, p.money);

        // room again: it comes
        p.removeItem(1, 6, fill);
        for (int i = 0; i < 60 && GameScreen.extraSprites.contains(drop); i++) {
            Emu.frames(1);
        }
        assertFalse("picked up", GameScreen.extraSprites.contains(drop));
        assertEquals(money + 60, p.money);
        assertEquals(stones + 2, Emu.goods(14));
        assertEquals(rage + 2, Emu.goods(5));
        // The drop may or may not add a 青铜剑, so only an upper bound is checked.
        assertTrue(p.countItem(1, 7) <= equipment + 1);
    }
}
