/*
 * Tries to escape twice with seeded rolls. A roll of 1 to 4 in 0..4 escapes, shows the success
 * title and returns to the map with the enemy slots cleared. A roll of 0 fails, shows the failure
 * title and passes the turn to the next hero while the battle goes on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Escape succeeds and leaves, or fails and passes the turn. */
public class EscapeTest {
    @Test
    public void escapeLeavesOrPassesTheTurn() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Game.encounter();
        assertTrue(Game.heroTurn());
        Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(0, c.menuActions[0]);
        Game.seed(r -> Game.range(r, 0, 4) >= 1);
        Game.press(Game.FIRE);
        Game.waitFor("逃跑成功", () -> "逃跑成功".equals(c.panelTitle));
        Game.waitFor("the map", () -> c.nextState == 3);
        assertNull(GameCanvas.fighters[2]);

        // This second encounter cell lies one step right and one down from where the first escape
        // left the player.
        Game.walk(Game.RIGHT, Game.DOWN);
        Game.waitFor("the battle", () -> c.nextState == 7 && GameCanvas.battleState == 16);
        assertTrue(Game.heroTurn());
        assertEquals(0, Game.num("activeFighterId"));
        Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        Game.seed(r -> Game.range(r, 0, 4) == 0);
        Game.press(Game.FIRE);
        Game.waitFor("逃跑失败", () -> "逃跑失败".equals(c.panelTitle));
        assertTrue(Game.heroTurn());
        assertEquals("the next hero acts", 1, Game.num("activeFighterId"));
        assertEquals(7, c.nextState);
    }
}
