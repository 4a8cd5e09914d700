/*
 * Calls loadMap and tryStep directly on a paused canvas holding map 0 as GenData writes it. The
 * first test checks how the map's sixteen entries are filed into three tables. The second checks
 * what tryStep returns: 2 when blocked, -1 for a plain step, 0 for a step-on cell and 1 for an
 * encounter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** loadMap's sorting of entries, and tryStep's walls, step-on and encounter cells. */
public class MapRulesTest {
    @Test
    public void loadMapSortsEntriesIntoThreeTables() throws Exception {
        GameCanvas c = Game.paused();
        c.enterMap(0, 0, 0);
        byte[][][] layers = (byte[][][]) Game.get("mapLayers");
        // mapLayers is indexed [layer][column][row], and the chest is at column 4, row 2.
        assertEquals("the chest's layer-0 value marks layer 2", 15, layers[2][4][2]);
        assertEquals(1, c.eventTileCount);
        assertArrayEquals(new byte[]{2, 4, 3}, c.eventTiles[0]);
        assertEquals(1, c.stepOnCount);
        assertArrayEquals(new byte[]{4, 3, 4}, c.stepOnCells[0]);
        assertEquals(c.maxStepOns, c.stepOnCells.length);
        // The fourteen entry-100 cells on row 9, columns 1 to 14, become encounter cells stored as
        // (row, column).
        assertEquals(14, c.encounterCount);
        assertArrayEquals(new byte[]{9, 1}, c.encounterCells[0]);
        assertArrayEquals(new byte[]{9, 14}, c.encounterCells[13]);
    }

    @Test
    public void tryStepWallsStepOnAndEncounterCells() throws Exception {
        GameCanvas c = Game.paused();
        c.enterMap(0, 0, 0);
        assertEquals("fence below", 2, step(c, 2, 10, 1));
        assertEquals("fence above", 2, step(c, 2, 11, 0));
        // Walking east along row 11 is free, because the fence only blocks crossing between rows
        // 10 and 11.
        assertEquals("along the fence", -1, step(c, 2, 11, 3));
        assertEquals("rock", 2, step(c, 5, 2, 3));
        assertEquals("step-on", 0, step(c, 4, 4, 2));
        assertEquals(4, c.stepOnEntry);
        assertEquals("not again from the same cell", -1, step(c, 4, 4, 2));
        assertEquals(-1, step(c, 3, 4, 2));
        assertEquals("again after stepping elsewhere", 0, step(c, 2, 4, 3));
        assertEquals("encounter", 1, step(c, 5, 8, 1));
        assertEquals("an encounter cell fires once", -1, step(c, 5, 8, 1));
        c.setTile((byte) 7, (byte) 6, (byte) 6, (byte) 99);
        assertEquals("added step-on", 0, step(c, 6, 5, 1));
        assertEquals(7, c.stepOnEntry);
        c.setTile((byte) 7, (byte) 6, (byte) 6, (byte) 100);
        // A step elsewhere clears the memory of the last step-on, so the -1 below comes from the
        // cancelled cell and not from the repeat rule.
        step(c, 7, 7, 0);
        assertEquals("cancelled", -1, step(c, 6, 5, 1));
    }

    /** tryStep for an actor on tile (x, y) facing dir. */
    private int step(GameCanvas c, int x, int y, int dir) {
        // tryStep takes pixel positions, at 16 pixels per tile.
        Actor a = new Actor();
        a.setX(x * 16);
        a.setY(y * 16);
        a.setDirection(dir);
        return c.tryStep(a, x * 16, y * 16);
    }
}
