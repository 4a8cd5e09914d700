/*
 * Talks to NPC 1 and then examines the chest on a new game. The talk runs entry 1 of 0.gs, with a
 * portrait, an emotion bubble and a two-way choice whose second option goes to entry 2. The chest
 * runs entry 3 only once, guarded by the variable chest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Talking to an NPC and examining the chest. */
public class TalkTest {
    @Test
    public void talkAndExamineRunTheirEntries() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        // Two steps right bring the player to column 6, facing NPC 1 at column 7.
        Game.walk(Game.RIGHT, Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitFor("NPC 1's message", () -> Game.num("scriptState") == 5);
        assertEquals("portrait 1", 1, c.portraitIndex);
        Game.pageMessage();
        Game.waitFor("the bubble", () -> GameCanvas.actors[1].emotion == 1);
        Game.waitFor("the choice", () -> Game.num("scriptState") == 8);
        assertEquals(0, GameCanvas.actors[1].emotion);
        assertEquals("离开", c.menuOptions[1]);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("the goodbye", () -> Game.num("scriptState") == 5);
        Game.pageMessage();
        Game.waitFor("NPC 1 walking", () -> Game.num("scriptState") == 6);
        Game.scriptEnds();
        assertEquals("NPC 1 is back", 7 * 16, GameCanvas.actors[1].getX());

        // Back to column 4 and one step up leaves the player facing the chest at row 2.
        Game.walk(Game.LEFT, Game.LEFT, Game.UP);
        int potions = c.heroTools[0][1];
        int strength = GameCanvas.heroes[0].stats[5];
        Game.press(Game.FIRE);
        Game.waitFor("the notice", () -> Game.num("scriptState") == 11);
        Game.press(Game.FIRE);
        Game.scriptEnds();
        assertEquals(potions + 2, c.heroTools[0][1]);
        assertEquals(strength + 2, GameCanvas.heroes[0].stats[5]);
        assertEquals(3, GameCanvas.heroes[0].stats[14]);
        // Entry 3's command 13 writes tile 1 at column 4, row 2 of layer 0.
        assertEquals("the chest tile changed", 1, ((byte[][][]) Game.get("mapLayers"))[0][4][2]);
        assertEquals(1, c.getVariable("chest"));
        Game.press(Game.FIRE);
        Game.scriptEnds();
        assertEquals("the chest gives once", potions + 2, c.heroTools[0][1]);
    }
}
