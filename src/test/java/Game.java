import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Main in MicroEmulator's Headless runner and sends keys to
 * Main.gameCanvas the way the emulator does. Each test class runs in a JVM of its own.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int STAR = 42, POUND = 35;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public interface Roll {
        boolean fits(Random r);
    }

    public static GameCanvas canvas;

    public static GameCanvas start() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Main"});
        // showNotify comes from the emulator's own thread; the canvas is shown once it has run
        waitFor("the canvas", () -> Main.gameCanvas != null && Main.gameCanvas.isShown());
        canvas = Main.gameCanvas;
        return canvas;
    }

    /**
     * Started once, with the game loop held (as hideNotify holds it) and the units cleared as a
     * new game clears them, for calling the game's rules directly.
     */
    public static GameCanvas paused() throws Exception {
        if (canvas == null) {
            start();
            canvas.hideNotify();
            held();
        }
        canvas.clearCaches();
        return canvas;
    }

    /** Waits up to 60 s. */
    public static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the game loop has run n more frames (blinkTick wraps from 2400 to 1). */
    public static void frames(int n) throws Exception {
        int from = GameCanvas.blinkTick;
        waitFor(n + " frames", () -> (GameCanvas.blinkTick - from + 2400) % 2400 >= n);
    }

    /**
     * Waits until the game thread is seen five times in a row idling in run() alone, with
     * blinkTick standing still, as hideNotify leaves it.
     */
    public static void held() throws Exception {
        Thread thread = (Thread) get("gameThread");
        int[] seen = {0, GameCanvas.blinkTick};
        waitFor("the loop held", () -> {
            StackTraceElement[] s = thread.getStackTrace();
            boolean idle = s.length > 0 && "run".equals(s[0].getMethodName()) && seen[1] == GameCanvas.blinkTick;
            seen[0] = idle ? seen[0] + 1 : 0;
            seen[1] = GameCanvas.blinkTick;
            return seen[0] == 5;
        });
    }

    /**
     * Presses and releases a key, each held for the game's frames, so the game thread takes it up.
     * updateFrame holds the canvas's lock, so a key never lands between its reading and its
     * clearing of the input.
     */
    public static void press(int key) throws Exception {
        synchronized (canvas) {
            canvas.keyPressed(key);
        }
        frames(3);
        canvas.keyReleased(key);
        frames(3);
    }

    public static void press(int... keys) throws Exception {
        for (int k : keys) {
            press(k);
        }
    }

    /** One step on the map: the key is let go at once, so the walk stops at the next tile. */
    public static void walk(int... keys) throws Exception {
        for (int key : keys) {
            synchronized (canvas) {
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
            frames(3);
            waitFor("the step to end", () -> !canvas.moving);
            frames(2);
        }
    }

    public static int[] tile() {
        return new int[]{GameCanvas.actors[0].getX() / 16, GameCanvas.actors[0].getY() / 16};
    }

    public static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    public static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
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
        waitFor("the opening message", () -> num("scriptState") == 5);
        pageMessage();
        waitFor("the end of the opening", () -> num("scriptState") == 4 && canvas.nextState == 3);
    }

    /** Pages a script message (with key 5) to its end. */
    public static void pageMessage() throws Exception {
        while (num("scriptState") == 5) {
            press(FIRE);
        }
    }

    /** Waits for the script to end (commands 4 and 9) with the player back on the map. */
    public static void scriptEnds() throws Exception {
        waitFor("the script end", () -> (num("scriptState") == 4 || num("scriptState") == 3) && canvas.nextState == 3);
    }

    /** Seeds GameUtil.random with the first seed whose rolls fit. */
    public static void seed(Roll roll) {
        for (long s = 0; ; s++) {
            if (roll.fits(new Random(s))) {
                GameUtil.random = new Random(s);
                return;
            }
        }
    }

    /** GameUtil.randomRange's formula. */
    public static int range(Random r, int a, int b) {
        return Math.abs(r.nextInt() % (b + 1 - a)) + a;
    }

    /** Walks from the start onto the first encounter cell: a random battle. */
    public static void encounter() throws Exception {
        walk(RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN);
        waitFor("the battle", () -> canvas.nextState == 7 && GameCanvas.battleState == 16);
    }

    /** Talks to NPC 1 and picks 切磋: the scripted fight against 石像. */
    public static void scriptedFight() throws Exception {
        walk(RIGHT, RIGHT);
        press(FIRE);
        waitFor("NPC 1's message", () -> num("scriptState") == 5);
        pageMessage();
        waitFor("the choice", () -> num("scriptState") == 8);
        press(FIRE);
        waitFor("the battle", () -> canvas.nextState == 7 && GameCanvas.battleState == 16);
    }

    /** Waits for a hero's turn (picking the acting hero with key 5) or the end of the battle. */
    public static boolean heroTurn() throws Exception {
        waitFor("a hero's turn", () -> GameCanvas.battleState == 15 || GameCanvas.battleState == 16
                || GameCanvas.battleState == 13 || canvas.nextState != 7);
        if (GameCanvas.battleState == 16) {
            press(FIRE);
            waitFor("the battle menu", () -> GameCanvas.battleState == 15 || GameCanvas.battleState == 13);
        }
        return GameCanvas.battleState == 15 && canvas.nextState == 7;
    }

    /** 攻击 on the first target offered. */
    public static void attack() throws Exception {
        press(FIRE);
        waitFor("the target choice", () -> GameCanvas.battleState == 1);
        press(FIRE);
        waitFor("the attack", () -> GameCanvas.battleState != 1 && GameCanvas.battleState != 5);
    }

    /** Teaches a book from the items tab to a hero; row is the book's row in the item list. */
    public static void learn(int row, int hero) throws Exception {
        openTab(1);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the hero choice", () -> canvas.itemStep == 2);
        if (hero == 1) {
            press(DOWN);
        }
        press(FIRE, FIRE);
        waitFor("the list", () -> canvas.itemStep == 1);
        press(SOFT_RIGHT, SOFT_RIGHT);
        waitFor("the map", () -> canvas.nextState == 3);
    }

    /** Opens the game menu on the map and enters tab n (0 hero, 1 items, 2 magic, 3 system). */
    public static void openTab(int n) throws Exception {
        press(SOFT_LEFT);
        waitFor("the game menu", () -> canvas.nextState == 12);
        for (int i = 0; i < n; i++) {
            press(RIGHT);
        }
        press(FIRE);
        waitFor("the tab", () -> canvas.nextState == 14 + (n + 1) % 4);
    }
}
