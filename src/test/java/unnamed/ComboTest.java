package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The melee combo on FIRE: a swing at the air hits nothing; presses within a second of the last
 * step go on through the four steps and wrap, a pause starts over; blows on a wolf show their
 * damage, count toward the combo and kill it.
 */
@RunWith(EmuRunner.class)
public class ComboTest {

    /** Presses FIRE and returns the state the player swings in (-1: none within five frames). */
    private static int swing() {
        PlayerController p = GameScreen.playerState;
        for (int i = 0; i < 20 && p.action != 0; i++) {
            Emu.frames(1);
        }
        Emu.hold(Emu.FIRE, 0);
        for (int i = 0; i < 5; i++) {
            Emu.frames(1);
            if (p.action != 0) {
                return p.action;
            }
        }
        return -1;
    }

    /** Records the numbers shown over a monster from now on. */
    private static Vector record(Monster m) {
        final Vector shown = new Vector();
        m.floatingTexts = new Vector() {
            public synchronized void addElement(Object o) {
                shown.addElement(o);
                super.addElement(o);
            }
        };
        return shown;
    }

    @Test
    public void theComboMissesInTheAirThenHitsAndKillsAWolf() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        Monster wolf = (Monster) GameScreen.markers.elementAt(0);
        Monster other = (Monster) GameScreen.markers.elementAt(1);

        // nothing in reach: the swings hit nothing
        assertEquals("step 1", 2, swing());
        assertEquals("step 2", 3, swing());
        assertEquals("step 3", 4, swing());
        assertEquals("step 4", 5, swing());
        assertEquals("after step 4 the combo starts over", 2, swing());
        Emu.frames(15);
        assertEquals("a pause of over a second starts over", 2, swing());
        Emu.frames(5);
        assertEquals(0, p.comboCount);
        assertEquals(30, Emu.foeHp(wolf));
        assertEquals(30, Emu.foeHp(other));
        assertEquals(0, wolf.floatingTexts.size() + other.floatingTexts.size());

        // the blows on the nearest wolf
        Emu.toWolves();
        wolf = (Monster) Emu.nearestFoe();
        other = (Monster) GameScreen.markers.elementAt(wolf == GameScreen.markers.elementAt(0) ? 1 : 0);
        Vector shown = record(wolf), shownOther = record(other);
        int kills = p.killCount, exp = p.stats.experience, blows = 0;
        long lastBlow = 0;
        for (int i = 0; i < 80 && wolf.state == 0; i++) {
            if (!Emu.aim(wolf)) {
                continue;
            }
            int hp = Emu.foeHp(wolf), combo = p.comboCount, seen = shown.size(), seenOther = shownOther.size();
            Emu.press(Emu.FIRE);
            Emu.frames(2);
            if (shown.size() == seen) {
                continue; // it stepped out of reach
            }
            assertEquals("one number a blow", seen + 1, shown.size());
            TimedPoint number = (TimedPoint) shown.lastElement();
            int damage = -number.value;
            assertTrue("damage " + damage, damage == 0 || damage == 15 || number.critical && (damage == 30 || damage == 31));
            assertEquals(Math.max(0, hp - damage), Emu.foeHp(wolf));
            long now = System.currentTimeMillis();
            if (now - lastBlow < 2500) {
                // the swing may reach the other wolf too
                int hits = (wolf.state == 0 ? 1 : 0) + (other.state == 0 ? shownOther.size() - seenOther : 0);
                assertEquals("the combo counts each hit but a killing one", combo + hits, p.comboCount);
            } else if (now - lastBlow > 3500 && wolf.state == 0 && shownOther.size() == seenOther) {
                assertEquals("three seconds without a blow end the combo", 1, p.comboCount);
            }
            lastBlow = now;
            blows++;
        }
        assertTrue(blows >= 2);
        assertEquals(0, Emu.foeHp(wolf));
        assertTrue("dying", wolf.state != 0);
        for (int i = 0; i < 30 && wolf.state != 2; i++) {
            Emu.frames(1);
        }
        assertEquals("dead", 2, wolf.state);
        assertEquals(kills + 1, p.killCount);
        assertEquals(exp + 60, p.stats.experience);
    }
}
