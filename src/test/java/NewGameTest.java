/*
 * Starts a new game from the main menu and follows the loading text, the fade-in and the opening
 * message of entry 0 of 0.gs to the end of that script. It then checks the heroes, the player's
 * tile and the NPCs that entry placed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** New game loads map 0 and its script, places heroes and NPCs and shows the opening. */
public class NewGameTest {
    @Test
    public void newGameReachesTheMap() throws Exception {
        Game.toMainMenu();
        GameCanvas c = Game.canvas;
        Game.press(Game.FIRE);
        Game.waitFor("the opening message", () -> Game.num("scriptState") == 5);
        assertTrue(c.loadingText.startsWith("加载中"));
        assertTrue("faded in", c.fadeProgress > 104);
        assertEquals(3, c.nextState);
        assertTrue("two or more pages", c.lineTotal > 2);
        Game.press(Game.FIRE);
        // Each FIRE pages the message forward by two lines.
        Game.waitFor("the second page", () -> c.lineOffset == 2);
        assertEquals(5, Game.num("scriptState"));
        Game.pageMessage();
        Game.scriptEnds();
        assertEquals("洛兰", GameCanvas.heroes[0].name);
        assertEquals("艾文", GameCanvas.heroes[1].name);
        assertArrayEquals(new int[]{4, 4}, Game.tile());
        // Entry 0 places NPC 1 at column 7, row 4, so its x is 7 * 16 = 112 pixels.
        assertEquals(7 * 16, GameCanvas.actors[1].getX());
        assertNotNull(GameCanvas.actors[2].image);
        assertEquals(0, Game.num("mapNum"));
        assertEquals(0, Game.num("scriptNum"));
    }
}
