/*
 * Presses * and # in a new game and waits for musicOn and hintOn to flip each time. The # presses
 * happen inside the scripted fight, where the hint line is on at first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** * toggles the music, # the battle hint line. */
public class ToggleTest {
    @Test
    public void starAndPoundToggle() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        assertFalse(c.musicOn);
        Game.press(Game.STAR);
        Game.waitFor("the music on", () -> c.musicOn);
        assertEquals("the map's track is kept", 3, c.musicTrack);
        Game.press(Game.STAR);
        Game.waitFor("the music off", () -> !c.musicOn);
        Game.scriptedFight();
        assertTrue(c.hintOn);
        Game.press(Game.POUND);
        Game.waitFor("the hint line hidden", () -> !c.hintOn);
        Game.press(Game.POUND);
        Game.waitFor("the hint line shown", () -> c.hintOn);
    }
}
