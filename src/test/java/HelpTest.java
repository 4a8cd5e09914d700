/*
 * Opens help from the main menu and checks the page wrap: LEFT on page 0 goes to page 4, and two
 * RIGHTs then reach page 1. The right soft key returns to the main menu and drops helpLines.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The five help pages flip both ways; the right soft key goes back. */
public class HelpTest {
    @Test
    public void pagesFlipAndBackReturns() throws Exception {
        Game.toMainMenu();
        GameCanvas c = Game.canvas;
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("help", () -> c.nextState == 4);
        assertEquals(0, c.helpPage);
        Game.press(Game.LEFT);
        Game.waitFor("wraps back to the last page", () -> c.helpPage == 4);
        assertEquals("发行商：示例科技有限公司", c.helpLines[0]);
        Game.press(Game.RIGHT, Game.RIGHT);
        Game.waitFor("page 2", () -> c.helpPage == 1);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the main menu", () -> c.nextState == 6);
        assertNull(c.helpLines);
    }
}
