/*
 * Opens the system tab on a new game and tries each row in turn. Save writes a record, load
 * restores the saved item count and help returns to the menu. Exit asks first: the right soft key
 * goes back to the map, and the left one goes to the title with the party cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The system tab: save, load, help, exit with its prompt. */
public class SystemTabTest {
    @Test
    public void saveLoadHelpAndExit() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        assertFalse(c.hasSaveRecord());
        Game.openTab(3);
        Game.press(Game.FIRE);
        Game.waitFor("the saving text", () -> c.nextState == 9);
        Game.waitFor("done", () -> c.idleTimer > 40);
        Game.waitFor("the map", () -> c.nextState == 3);
        assertTrue(c.hasSaveRecord());

        // learn leaves 4 of item 0, one less than the 5 the save holds, so reading 5 shows that
        // the load took effect.
        Game.learn(0, 0);
        assertEquals(4, c.heroTools[0][1]);
        Game.openTab(3);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("loaded", () -> c.heroTools[0][1] == 5);

        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("help", () -> c.nextState == 4);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("back to the menu", () -> c.nextState == 12);
        Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
        Game.waitFor("the exit prompt", () -> c.nextState == 1);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the map", () -> c.nextState == 3);
        Game.openTab(3);
        Game.press(Game.FIRE);
        Game.waitFor("the exit prompt", () -> c.nextState == 1);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor("the title", () -> c.nextState == 11);
        assertNull(GameCanvas.heroes[0]);
    }
}
