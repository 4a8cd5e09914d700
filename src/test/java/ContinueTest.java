/*
 * Saves through NPC 2's choice, then changes things after the save by learning a book and stepping
 * up. It quits through the system tab to the title and picks continue from the main menu. The
 * asserts check the state at the save point, not the later changes: the tile, the facing, the
 * second hero's zero cards, nine books, the potion count, a script variable and the NPC actor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Continue brings back the saved map, party, items, variables and the player's tile. */
public class ContinueTest {
    @Test
    public void continueRestoresTheSave() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Game.walk(Game.DOWN, Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("NPC 2's choice", () -> Game.num("scriptState") == 8);
        Game.press(Game.FIRE);
        Game.waitFor("the notice", () -> Game.num("scriptState") == 11);
        assertEquals("存档完成", c.panelTitle);
        Game.press(Game.FIRE);
        Game.scriptEnds();
        Game.learn(3, 1);
        Game.walk(Game.UP);

        Game.openTab(3);
        // cursorIndex is set directly so that the fourth system entry is picked without key
        // presses.
        c.cursorIndex = 3;
        Game.press(Game.FIRE, Game.SOFT_LEFT);
        Game.waitFor("the title", () -> c.nextState == 11);
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", () -> c.nextState == 6);
        Game.press(Game.DOWN);
        Game.waitFor("继续游戏", () -> "继续游戏".equals(c.menuOptions[c.menuIndex]));
        Game.press(Game.FIRE);
        Game.scriptEnds();
        assertArrayEquals(new int[]{4, 6}, Game.tile());
        assertEquals(1, GameCanvas.actors[0].direction);
        assertEquals("艾文", GameCanvas.heroes[1].name);
        assertEquals(0, GameCanvas.heroes[1].cardCount);
        assertEquals(9, c.heroBookCount);
        assertEquals(5, c.heroTools[0][1]);
        assertEquals(1, c.getVariable("intro"));
        assertEquals("石像", c.monsterNames[3]);
        assertNotNull(GameCanvas.actors[1]);
    }
}
