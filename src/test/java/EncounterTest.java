/*
 * Walks onto the first encounter cell and checks the random battle. One to four enemies fill slots
 * 2 to 5 in order, each named from the monster table. The heroes start at slot 0, the player is
 * pushed back a tile, and the cell's entry becomes -1.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** An encounter cell starts a battle with monsters from the monster table. */
public class EncounterTest {
    @Test
    public void encounterCellStartsABattle() throws Exception {
        Game.newGame();
        Game.encounter();
        GameCanvas c = Game.canvas;
        int enemies = Game.num("battleEnemyCount");
        assertTrue(enemies >= 1 && enemies <= 4);
        for (int i = 0; i < 4; i++) {
            Fighter f = GameCanvas.fighters[2 + i];
            assertEquals(i < enemies, f != null);
            if (f != null) {
                assertTrue(Arrays.asList(c.monsterNames).contains(f.name));
            }
        }
        assertSame(GameCanvas.heroes[0], GameCanvas.fighters[0]);
        assertArrayEquals("pushed back off the cell", new int[]{5, 8}, Game.tile());
        assertEquals("the cell is used up", -1, c.encounterCells[4][1]);
    }
}
