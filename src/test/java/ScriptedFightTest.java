/*
 * Starts a new game and runs the scripted fight of entry 6 of 0.gs twice. Winning continues at
 * entry 8, and losing continues at entry 9, whose commands lead to game over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A scripted fight goes on at its win entry or its loss entry. */
public class ScriptedFightTest {
    @Test
    public void winAndLossContinueAtTheirEntries() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Game.scriptedFight();
        assertTrue(Game.heroTurn());
        assertEquals("no escape in a scripted fight", 10, c.menuActions[0]);
        Game.press('0', '7');
        Game.attack();
        Game.waitFor("the win entry", () -> Game.num("scriptState") == 5);
        assertEquals("好身手！", c.textLines[0]);
        Game.pageMessage();
        Game.scriptEnds();

        Game.walk(Game.LEFT);
        Game.scriptedFight();
        // Attacks while it is still a hero's turn, so the loop ends when the fight is over.
        while (Game.heroTurn()) {
            Game.attack();
        }
        assertEquals("战斗失败", c.panelTitle);
        Game.waitFor("the loss entry", () -> Game.num("scriptState") == 5);
        assertEquals("你还需要更多的修炼。", c.textLines[0]);
        Game.pageMessage();
        Game.waitFor("game over", () -> c.nextState == 13);
    }
}
