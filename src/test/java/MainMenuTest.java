import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the main menu. */
public class MainMenuTest {
    @Test
    public void menuMovesSkipsContinueOpensHelpAndExits() throws Exception {
        Game.toMainMenu();
        GameCanvas c = Game.canvas;
        Game.press(Game.DOWN);
        assertEquals("继续游戏 is skipped without a save", 2, c.menuIndex);
        Game.press(Game.UP);
        assertEquals(0, c.menuIndex);
        Game.press(Game.UP);
        assertEquals(3, c.menuIndex);
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor("help", () -> c.nextState == 4);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the main menu", () -> c.nextState == 6);
        c.menuIndex = 3;
        Thread thread = (Thread) Game.get("gameThread");
        Game.press(Game.FIRE);
        thread.join(5000);
        assertFalse("the game loop ends with the MIDlet", thread.isAlive());
    }
}
