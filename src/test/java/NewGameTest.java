import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: New game loads map 0 and its script, places heroes and NPCs and shows the opening. */
public class NewGameTest {
    @Test
    public void newGameReachesTheMap() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        assertEquals(0, Game.num("playerHp"));
        assertEquals("洛兰", GameCanvas.heroes[0].name);
        assertEquals(48, GameCanvas.actors[0].getX());
        assertNotNull(GameCanvas.actors[1]);
        System.out.println("fade " + c.fadeProgress);
    }
}
