/*
 * Attacks until a hero has lost HP, then checks the two-key cheats. Key 9 alone changes nothing, 0
 * then 9 refills both heroes, and 0 then 7 leaves the boss at HP -1 until an attack ends the
 * battle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** In battle, 0 then 9 refills the heroes' HP, 0 then 7 fells every enemy. */
public class CheatTest {
    @Test
    public void cheatsRefillAndFell() throws Exception {
        Game.newGame();
        Game.scriptedFight();
        Fighter a = GameCanvas.heroes[0], b = GameCanvas.heroes[1];
        while (a.stats[1] == a.stats[12] && b.stats[1] == b.stats[12]) {
            assertTrue(Game.heroTurn());
            Game.attack();
        }
        assertTrue(Game.heroTurn());
        Game.press('9');
        assertTrue("9 alone does nothing", a.stats[1] < a.stats[12] || b.stats[1] < b.stats[12]);
        Game.press('0', '9');
        assertEquals(a.stats[12], a.stats[1]);
        assertEquals(b.stats[12], b.stats[1]);
        // Only 7 is pressed here; the earlier 0 still counts, so the pair needs no repeat.
        Game.press('7');
        assertEquals("still armed", -1, GameCanvas.fighters[2].stats[1]);
        Game.attack();
        Game.waitFor("the win", () -> "战斗胜利".equals(Game.canvas.panelTitle));
    }
}
