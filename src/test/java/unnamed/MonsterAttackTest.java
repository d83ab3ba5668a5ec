package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Wolves bite a player who stands by them: each bite takes 24 or 25 HP and shows the number over
 * him; at half HP or more the recovery stone waits, below half it is used by itself.
 */
@RunWith(EmuRunner.class)
public class MonsterAttackTest {

    @Test
    public void wolvesBiteAndTheStoneIsUsedBelowHalfHp() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        int stones = Emu.goods(14);
        Emu.toWolves();
        int half = p.stats.totalValues[GameResources.indexOfByte(GameResources.primarySlots, (byte) 4)] / 2;
        int bites = (2 * half - Emu.hp()) / 24; // on the way
        for (int i = 0; i < 400 && Emu.goods(14) == stones; i++) {
            int hp = Emu.hp();
            Emu.stayBy(Emu.nearestFoe()); // within its notice
            if (Emu.hp() < hp && Emu.goods(14) == stones) {
                int bite = hp - Emu.hp();
                assertTrue("bite " + bite, bite == 24 || bite == 25 || bite == 48 || bite == 49 || bite == 50);
                if (bite <= 25) {
                    TimedPoint number = (TimedPoint) p.floatingTexts.lastElement();
                    assertEquals(-bite, number.value);
                }
                bites += bite / 24;
            }
        }
        // four bites leave at least 100 of 200: the stone waits for the fifth
        assertTrue("bitten " + bites + " times before the stone", bites >= 4);
        assertEquals("the stone is used below half HP", stones - 1, Emu.goods(14));
        assertTrue(GameScreen.pendingQueue.contains("自动使用归灵石成功！"));
        assertTrue("half the maximum comes back, HP " + Emu.hp(), Emu.hp() > half);
    }
}
