/*
 * Opens the game menu from the map with the left soft key and checks its four tabs. It checks that
 * LEFT wraps from the first tab to the last, that the hero card cycles between the two heroes, and
 * that backing out to the map drops menuOptions.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The game menu's four tabs and the hero card. */
public class GameMenuTest {
    @Test
    public void menuTabsAndHeroCard() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Game.press(Game.SOFT_LEFT);
        Game.waitFor("the game menu", () -> c.nextState == 12);
        assertEquals(4, c.menuOptions.length);
        Game.press(Game.LEFT);
        Game.waitFor("tabs wrap", () -> c.menuIndex == 3);
        // RIGHT from tab 3 wraps to tab 0, the hero tab.
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor("the hero card", () -> c.nextState == 15);
        assertEquals(0, c.selectedHero);
        Game.press(Game.RIGHT);
        Game.waitFor("the next hero", () -> c.selectedHero == 1);
        Game.press(Game.RIGHT);
        Game.waitFor("the first hero again", () -> c.selectedHero == 0);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the tabs", () -> c.nextState == 12);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the map", () -> c.nextState == 3);
        assertNull(c.menuOptions);
    }
}
