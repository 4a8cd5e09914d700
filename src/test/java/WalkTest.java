/*
 * Walks the player of a new game around map 0 from tile (4, 4) and checks the tile reached after
 * each walk. It also checks that the camera follows, that the rock and the map edge stop him, and
 * that a held key stops on a tile boundary once released.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Walking on the map. */
public class WalkTest {
    @Test
    public void walksTileByTileAndIsStopped() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Game.walk(Game.RIGHT);
        assertArrayEquals(new int[]{5, 4}, Game.tile());
        Game.walk(Game.RIGHT);
        assertEquals("the camera follows", 16, c.cameraX);
        Game.walk(Game.LEFT, Game.UP, Game.UP);
        assertArrayEquals(new int[]{5, 2}, Game.tile());
        Game.walk(Game.RIGHT);
        assertArrayEquals("the rock stops him", new int[]{5, 2}, Game.tile());
        Game.walk(Game.UP, Game.UP, Game.UP);
        assertArrayEquals("the map edge stops him", new int[]{5, 0}, Game.tile());
        c.keyPressed(Game.DOWN);
        Game.frames(9);
        c.keyReleased(Game.DOWN);
        Game.waitFor("the walk to stop", () -> !c.moving);
        assertEquals("stops on a tile boundary", 0, GameCanvas.actors[0].getY() % 16);
        // Nine frames held from row 0 must have carried him at least two rows down.
        assertTrue(Game.tile()[1] >= 2);
    }
}
