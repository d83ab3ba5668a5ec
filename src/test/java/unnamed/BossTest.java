package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The bandit chief on map 2: idle until the player comes near, then he fights (blows of 40 to
 * 42) and follows a player who walks away; his death pays experience, gold, armour and a rage stone, and his script announces it and
 * sets flags[9].
 */
@RunWith(EmuRunner.class)
public class BossTest {

    @Test
    public void theChiefWakesFightsAndPaysOnDeath() {
        Emu.newGame();
        Emu.throughPortal(Emu.RIGHT, 400, 2);
        PlayerController p = GameScreen.playerState;
        Monster2 chief = (Monster2) GameScreen.markers.elementAt(0);
        assertEquals(90, Emu.foeHp(chief));
        Emu.frames(10);
        assertFalse("idle while the player is far", chief.awake);
        assertEquals(256, chief.x);
        assertEquals(96, chief.y);

        Emu.walk(Emu.UP, p.y - 156);
        Emu.walk(Emu.RIGHT, 208 - p.x);
        for (int i = 0; i < 20 && !chief.awake; i++) {
            Emu.frames(1);
        }
        assertTrue("woken", chief.awake);
        // he comes and strikes
        int hp = Emu.hp();
        for (int i = 0; i < 150 && Emu.hp() == hp; i++) {
            Emu.frames(1);
        }
        int blow = hp - Emu.hp();
        assertTrue("blow " + blow, blow >= 40 && blow <= 42);
        // out of his reach after the blow, he comes after the player again
        Emu.walk(Emu.DOWN, 120);
        for (int i = 0; i < 150 && Math.abs(chief.x - p.x) + Math.abs(chief.y - p.y) > 60; i++) {
            Emu.frames(1);
        }
        assertTrue("he follows", Math.abs(chief.x - p.x) + Math.abs(chief.y - p.y) <= 60);

        int money = p.money, kills = p.killCount;
        for (int i = 0; i < 150 && Emu.foeHp(chief) > 0; i++) {
            Emu.setHp(200); // a rule test, not a balance test
            Emu.strike(chief);
        }
        assertEquals(0, Emu.foeHp(chief));
        assertEquals(kills + 1, p.killCount);
        assertEquals(money + 500, p.money);
        assertEquals("200 experience: level 2", 2, p.stats.level);
        assertEquals(100, p.stats.experience);
        assertEquals(1, p.countItem(1, 8));
        assertEquals(1, Emu.goods(5));
        assertTrue(GameScreen.pendingQueue.contains("获得金钱：500"));
        assertTrue(GameScreen.pendingQueue.contains("获得装备：布甲×1"));
        assertTrue(GameScreen.pendingQueue.contains("获得物品：血怒石×1"));

        // his script, once the death has played
        for (int i = 0; i < 60 && GameScreen.dialogType == 0; i++) {
            Emu.frames(1);
        }
        assertEquals(2, GameScreen.dialogType);
        assertEquals("山贼头目被打败了！", GameRunner.world.dialogLines[0]);
        assertEquals(1, GameScreen.flags[9]);
        Emu.press(Emu.FIRE);
        Emu.waitReady();
        assertEquals(20, GameRunner.sceneId);
        assertEquals(2, GameScreen.mapView.mapId);
    }
}
