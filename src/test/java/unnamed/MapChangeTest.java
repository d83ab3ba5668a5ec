package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The portal to map 2 and back, each arrival at the entry point for the map left. */
@RunWith(EmuRunner.class)
public class MapChangeTest {

    @Test
    public void toMapTwoAndBack() {
        Emu.newGame();
        Emu.throughPortal(Emu.RIGHT, 400, 2);
        assertEquals(160, GameScreen.playerState.x);
        assertEquals(312, GameScreen.playerState.y);

        Emu.throughPortal(Emu.DOWN, 200, 1);
        assertEquals(384, GameScreen.playerState.x);
        assertEquals(240, GameScreen.playerState.y);
    }
}
