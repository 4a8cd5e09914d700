/*
 * Exercises the tool and book lists directly on a paused canvas whose caches are cleared first.
 * The tests cover merged counts for the same id, the cap of 99, the row limits, removal returning
 * the count left, and rows shifting up when one empties.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** addTool/removeTool (potions, 7 rows) and addBook/removeBook (books, 14 rows). */
public class InventoryTest {
    @Test
    public void unitsMergeCapAndShift() throws Exception {
        GameCanvas c = Game.paused();
        c.addTool(0, 5);
        c.addTool(0, 5);
        assertEquals(10, c.heroTools[0][1]);
        c.addTool(0, 95);
        assertEquals("capped at 99", 99, c.heroTools[0][1]);
        c.addTool(8, 1);
        c.addTool(8, 1);
        // Row 0 already holds id 0, and the two id-8 adds take separate rows, giving three.
        assertEquals("ids above 7 never merge", 3, c.toolCount);
        for (int i = 1; i <= 6; i++) {
            c.addTool(i, 1);
        }
        assertEquals("seven rows", 7, c.toolCount);
        assertEquals(4, c.heroTools[6][0]);
        // Ids 5 and 6 were refused once the seven rows were full, so removing either returns 0 and
        // leaves the count at 6.
        assertEquals(0, c.removeTool(5, 1));
        assertEquals(98, c.removeTool(0, 1));
        assertEquals(0, c.removeTool(0, 98));
        assertEquals("rows shift up", 8, c.heroTools[0][0]);
        assertEquals(6, c.toolCount);
        assertEquals(3, c.heroTools[4][0]);
        assertEquals(0, c.removeTool(6, 1));
        assertEquals(6, c.toolCount);
    }

    @Test
    public void itemsMergeCapAndShift() throws Exception {
        GameCanvas c = Game.paused();
        for (int i = 0; i < 15; i++) {
            c.addBook(7 + i, 1);
        }
        assertEquals("fourteen rows", 14, c.heroBookCount);
        assertEquals(-1, c.findBook(21));
        // Adding 120 to a row that already holds one still stops at 99.
        c.addBook(9, 120);
        assertEquals(99, c.heroBooks[2][1]);
        assertEquals(0, c.removeBook(8, 1));
        assertEquals(13, c.heroBookCount);
        assertEquals(1, c.findBook(9));
        assertEquals(97, c.removeBook(9, 2));
        assertEquals(20, c.heroBooks[12][0]);
    }
}
