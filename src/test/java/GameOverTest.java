/*
 * Seeds an encounter against four of the level-45 monster and attacks until no hero turn remains.
 * It checks the loss title, then game-over state 13 with the heroes cleared, then the return to
 * the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A random battle lost ends in game over, then key 5 goes to the title. */
public class GameOverTest {
    @Test
    public void lossInRandomBattleEndsTheGame() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        // four 石像
        Game.seed(r -> {
            // A first roll of 15 to 19 in 0..20 is accepted here. Each of the four monster rolls
            // must be 3 mod 4, the value that picked the level-45 monster in the win test.
            int n = Game.range(r, 0, 20);
            if (n < 15 || n >= 20) {
                return false;
            }
            for (int i = 0; i < 4; i++) {
                if (Game.range(r, 0, 20) % 4 != 3) {
                    return false;
                }
            }
            return true;
        });
        Game.encounter();
        while (Game.heroTurn()) {
            Game.attack();
        }
        assertEquals("战斗失败", c.panelTitle);
        Game.press(Game.FIRE);
        Game.waitFor("game over", () -> c.nextState == 13);
        assertEquals("游戏结束!", c.panelTitle);
        assertNull(GameCanvas.heroes[0]);
        Game.press(Game.FIRE);
        Game.waitFor("the title", () -> c.nextState == 11);
    }
}
