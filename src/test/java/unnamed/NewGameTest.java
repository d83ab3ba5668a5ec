package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** New game: the story plays and is skipped, loading shows a tip, the player stands on map 1. */
@RunWith(EmuRunner.class)
public class NewGameTest {

    @Test
    public void storyLoadingAndThePlayerOnMapOne() {
        Emu.toMenu(false);
        Emu.menuTo(0);
        Emu.press(Emu.FIRE);
        Emu.waitScene(15);
        assertNotNull(GameScreen.titleSprites);
        Emu.frames(10);
        assertEquals("the story plays on", 15, GameRunner.sceneId);
        Emu.press(Emu.SOFT_RIGHT);
        // skipped: loading (scene 22) picks a tip and enters the world as a new game
        Emu.waitScene(20);
        assertEquals(1, GameRunner.entryMode);
        assertTrue(GameResources.tips[GameRunner.world.tipIndex].length() > 0);
        Emu.waitReady();
        assertEquals(1, GameScreen.mapView.mapId);
        assertEquals(240, GameScreen.playerState.x);
        assertEquals(240, GameScreen.playerState.y);
        assertEquals(10000, GameScreen.playerState.money);
        assertEquals(5, Emu.goods(14));
        assertEquals(5, Emu.goods(15));
        assertEquals(6, PlayerController.equipment.itemId);
        assertTrue("the entry script opened the menus", GameScreen.flags[4] > 100);
    }
}
