/*
 * Starts the MIDlet and goes from the intro images through the sound prompt and the title to the
 * main menu. At each step it checks the canvas state number and the images loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Intro images, sound prompt, title, main menu. */
public class StartTest {
    @Test
    public void introReachesMainMenu() throws Exception {
        GameCanvas c = Game.start();
        assertEquals(10, c.nextState);
        assertNotNull(c.introImage1);
        Game.waitFor("the sound prompt", () -> c.idleTimer == 60);
        // The left soft key answers the sound prompt with music on.
        Game.press(Game.SOFT_LEFT);
        Game.waitFor("the title", () -> c.nextState == 11);
        assertTrue(c.musicOn);
        assertNotNull(c.logoImage);
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> c.nextState == 6);
        assertEquals("开始游戏", c.menuOptions[0]);
    }
}
