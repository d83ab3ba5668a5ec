package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The endings on map 2: the sign runs the credits and returns to the world; the stone ends the game. */
@RunWith(EmuRunner.class)
public class EndingsTest {

    @Test
    public void creditsReturnToTheWorldAndTheGameEndReturnsToTheMenu() {
        Emu.newGame();
        Emu.throughPortal(Emu.RIGHT, 400, 2);

        // the sign: 是 runs the credits
        Emu.walk(Emu.UP, GameScreen.playerState.y - 228);
        Emu.walk(Emu.LEFT, 200);
        Emu.waitTalk();
        assertEquals(4, GameScreen.dialogType);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(36);
        assertEquals("the clouds", 5, GameScreen.creditOverlays.length);
        for (int i = 0; i < 400 && GameRunner.world.creditIndex < GameScreen.creditLines.length - 1; i++) {
            Emu.frames(1);
        }
        assertEquals(GameScreen.creditLines.length - 1, GameRunner.world.creditIndex);
        for (int i = 0; i < 100 && GameRunner.sceneId == 36; i++) {
            Emu.press(Emu.SOFT_RIGHT);
        }
        assertEquals("back in the world", 20, GameRunner.sceneId);
        assertNull(GameScreen.creditOverlays);
        Emu.waitTalk();
        Emu.talkThrough();
        Emu.waitReady();

        // the stone: 是 ends the game
        Emu.walk(Emu.RIGHT, 30);
        Emu.walk(Emu.DOWN, 272 - GameScreen.playerState.y);
        Emu.walk(Emu.LEFT, 200);
        Emu.waitTalk();
        assertEquals(4, GameScreen.dialogType);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitScene(31);
        Emu.press(Emu.FIRE);
        Emu.waitScene(3);
    }
}
