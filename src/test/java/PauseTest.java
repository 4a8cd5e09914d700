/*
 * Reaches the title with music on, then calls hideNotify and showNotify directly on the canvas.
 * While hidden, the player is released but musicOn stays set. After showing, musicTrack is still 1
 * and keys still move on to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** hideNotify stops the music and the loop; showNotify resumes both. */
public class PauseTest {
    @Test
    public void hideAndShowNotify() throws Exception {
        GameCanvas c = Game.start();
        Game.waitFor("the sound prompt", () -> c.idleTimer == 60);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor("the title", () -> c.nextState == 11);
        assertEquals(1, c.musicTrack);
        c.hideNotify();
        Game.held();
        assertNull(c.loader.player);
        assertTrue(c.musicOn);
        c.showNotify();
        Game.frames(3);
        assertEquals(1, c.musicTrack);
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> c.nextState == 6);
    }
}
