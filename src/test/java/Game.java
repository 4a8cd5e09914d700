import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Main in MicroEmulator's Headless runner and sends keys to
 * Main.gameCanvas the way the emulator does. Each test class runs in a JVM of its own.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int FRAME = 60;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static GameCanvas canvas;

    public static GameCanvas start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "Main"});
        waitFor("the canvas", () -> Main.gameCanvas != null);
        canvas = Main.gameCanvas;
        return canvas;
    }

    /** Waits up to 30 s. */
    public static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key, then lets the game thread take it up. */
    public static void press(int key) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(FRAME * 3);
        canvas.keyReleased(key);
        Thread.sleep(FRAME * 3);
    }

    public static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    public static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** From the intro through the title to the main menu, with the sound off. */
    public static void toMainMenu() throws Exception {
        start();
        waitFor("the sound prompt", () -> canvas.nextState == 10 && canvas.idleTimer == 60);
        press(SOFT_RIGHT);
        waitFor("the title", () -> canvas.nextState == 11);
        press(FIRE);
        waitFor("the main menu", () -> canvas.nextState == 6);
    }

    /** New game, then the opening message paged to its end. */
    public static void newGame() throws Exception {
        toMainMenu();
        press(FIRE);
        waitFor("the opening message", () -> num("hudTimer") == 5);
        while (num("hudTimer") == 5) {
            press(FIRE);
        }
        waitFor("the end of the opening", () -> num("hudTimer") == 4 && canvas.nextState == 3);
    }
}
