/*
 * Drives the main menu through key presses and polls the canvas after each one. The cursor skips
 * entry 1 while no save exists and wraps at both ends. Entry 2 opens help, and firing on entry 3
 * stops the game thread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu. */
public class MainMenuTest {
    @Test
    public void menuMovesSkipsContinueOpensHelpAndExits() throws Exception {
        Game.toMainMenu();
        GameCanvas c = Game.canvas;
        Game.press(Game.DOWN);
        Game.waitFor("继续游戏 skipped without a save", () -> c.menuIndex == 2);
        Game.press(Game.UP);
        Game.waitFor("the first entry", () -> c.menuIndex == 0);
        Game.press(Game.UP);
        Game.waitFor("the last entry", () -> c.menuIndex == 3);
        // From entry 3, UP lands on entry 2, the help entry.
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor("help", () -> c.nextState == 4);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor("the main menu", () -> c.nextState == 6);
        c.menuIndex = 3;
        Thread thread = (Thread) Game.get("gameThread");
        c.keyPressed(Game.FIRE);           // no frame follows this key
        Game.waitFor("the game loop to end with the MIDlet", () -> !thread.isAlive());
    }
}
