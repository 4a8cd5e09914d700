/*
 * Walks the player on map 0 to check three rules. A step-on cell runs its entry instead of letting
 * the player move onto it, and it does not run again until the player has stepped elsewhere. A
 * cell added by the script can also remove itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Step-on cells. */
public class StepOnTest {
    @Test
    public void stepOnRunsOnceUntilSteppingElsewhere() throws Exception {
        Game.newGame();
        Game.walk(Game.LEFT);
        Game.waitFor("the step-on message", () -> Game.num("scriptState") == 5);
        assertArrayEquals(new int[]{4, 4}, Game.tile());
        Game.pageMessage();
        Game.scriptEnds();
        Game.walk(Game.LEFT);
        assertArrayEquals("the same cell does not fire again", new int[]{3, 4}, Game.tile());
        Game.walk(Game.LEFT);
        // The cell at column 2, row 4 carries entry 7, added by entry 5 of 0.gs.
        Game.waitFor("the added cell's message", () -> Game.num("scriptState") == 5);
        Game.pageMessage();
        Game.scriptEnds();
        Game.walk(Game.LEFT);
        assertArrayEquals("the added cell cancelled itself", new int[]{2, 4}, Game.tile());
        Game.walk(Game.RIGHT);
        Game.waitFor("the first cell again", () -> Game.num("scriptState") == 5);
        assertArrayEquals(new int[]{2, 4}, Game.tile());
    }
}
