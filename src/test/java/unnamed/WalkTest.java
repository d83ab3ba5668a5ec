package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Walking in the four directions moves the player and the camera; a wall stops it. */
@RunWith(EmuRunner.class)
public class WalkTest {

    @Test
    public void walkingMovesPlayerAndCameraAndWallsStop() {
        Emu.newGame();
        PlayerController p = GameScreen.playerState;
        int camX = GameScreen.mapView.cameraX;
        assertTrue(Emu.walk(Emu.RIGHT, 30) >= 30);
        assertTrue("the camera follows", GameScreen.mapView.cameraX > camX);
        assertEquals(3, p.facing);
        assertTrue(Emu.walk(Emu.LEFT, 30) >= 30);
        assertEquals(2, p.facing);
        assertTrue(Emu.walk(Emu.UP, 12) >= 12);
        assertEquals(0, p.facing);
        assertTrue(Emu.walk(Emu.DOWN, 12) >= 12);
        assertEquals(1, p.facing);
        // the number keys walk too
        int x = p.x;
        Emu.hold('6', 5);
        assertTrue(p.x > x);
        // the wall at x 192-208 stops the walk left short of it
        Emu.walk(Emu.LEFT, 200);
        assertTrue("stopped at the wall, x=" + p.x, p.x > 200 && p.x < 230);
        assertEquals(20, GameRunner.sceneId);
    }
}
