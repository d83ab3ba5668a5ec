package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The skills on the quick-slot keys '1', '3' and '7' (set 0, unlocked by the map-1 entry script):
 * each costs energy and starts a cooldown, refused while it runs or while energy is short; '9'
 * uses the energy stone; '0' switches to set 1, whose slots are empty; the cooldown runs out.
 */
@RunWith(EmuRunner.class)
public class SkillsTest {
    static final int KEY_0 = 48, KEY_1 = 49, KEY_3 = 51, KEY_7 = 55, KEY_9 = 57;

    private static int energy() {
        return GameScreen.playerState.stats.lastValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 6)];
    }

    /** Waits until the skill running has ended and the player stands again. */
    private static void waitSkillEnd() {
        PlayerController p = GameScreen.playerState;
        for (int i = 0; i < 50 && (p.activeAction != null || p.action != 0); i++) {
            Emu.frames(1);
        }
        assertNull("the skill ended", p.activeAction);
        assertEquals(0, p.action);
    }

    /** Presses a key and returns the first state other than standing (0 for none in five frames). */
    private static int cast(int key) {
        PlayerController p = GameScreen.playerState;
        Emu.hold(key, 0);
        for (int i = 0; i < 5; i++) {
            Emu.frames(1);
            if (p.action != 0) {
                return p.action;
            }
        }
        return 0;
    }

    @Test
    public void skillsCostEnergyAndCoolDownAndTheSetSwitches() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        assertEquals(100, energy());

        // '1' 回春术: energy 20, heals 30 % of the HP maximum
        Emu.setHp(100);
        assertEquals("'1' casts skill 1 (quick slot 1 of set 0, from the map-1 entry script)", 8, cast(KEY_1));
        assertEquals(80, energy());
        waitSkillEnd();
        assertEquals(160, Emu.hp());
        GameScreen.pendingQueue.removeAllElements();
        assertEquals("refused while it cools down", 0, cast(KEY_1));
        assertEquals("冷却时间没有到", GameScreen.pendingQueue.elementAt(0));
        assertEquals(80, energy());

        // '3' 疾风步: the dash
        assertEquals(23, cast(KEY_3));
        assertEquals(70, energy());
        waitSkillEnd();

        // '7' 飞剑诀: two flying swords
        assertEquals(8, cast(KEY_7));
        assertEquals(55, energy());
        assertEquals(2, p.minions.size());
        assertTrue(p.minions.elementAt(0) instanceof Projectile);
        for (int i = 0; i < 100 && p.minions.size() > 0; i++) {
            Emu.frames(1);
        }
        waitSkillEnd();

        // short of energy
        p.stats.lastValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 6)] = 10;
        GameScreen.pendingQueue.removeAllElements();
        assertEquals(0, cast(KEY_7));
        assertEquals("斗气不足，可按数字9键补充", GameScreen.pendingQueue.elementAt(0));
        assertEquals(10, energy());
        assertEquals(0, p.minions.size());

        // '9': the energy stone gives back half the maximum
        int stones = Emu.goods(15);
        Emu.press(KEY_9);
        assertEquals(stones - 1, Emu.goods(15));
        assertEquals(60, energy());

        // '0': set 1, its first three slots empty
        assertEquals(0, p.stats.upgradeCount);
        Emu.press(KEY_0);
        assertEquals(1, p.stats.upgradeCount);
        for (int i = 0; i < 30 && GameResources.activeIndex != 0; i++) {
            Emu.frames(1);
        }
        Emu.press(KEY_1);
        Emu.frames(2);
        assertEquals(2, GameScreen.dialogType);
        assertEquals("此功能尚未开启", GameRunner.world.dialogLines[0]);
        assertEquals(60, energy());
        Emu.press(Emu.FIRE);
        Emu.waitReady();
        Emu.press(KEY_0);
        assertEquals("back to set 0", 0, p.stats.upgradeCount);
        for (int i = 0; i < 30 && GameResources.activeIndex != 0; i++) {
            Emu.frames(1);
        }

        // the cooldown of skill 1 (60 frames) has run out: '1' works again
        for (int i = 0; i < 100 && GameResources.findSkill((short) 1).cooldownLeft > 0; i++) {
            Emu.frames(1);
        }
        assertEquals(8, cast(KEY_1));
        assertEquals(40, energy());
    }
}
