/*
 * Fills both heroes' magic through learn and a chest, then drives the magic tab to fuse two spells
 * and to give spells to the other hero, reading back each result title. The helpers share the
 * field c and follow combineStep: 3 is a magic-list pick, 4 a confirm and 1 the return to the hero
 * choice. A pick that ends at any other step returns the title it left. The second hero starts
 * with five cards and takes two more before it is reported full.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The magic tab: give, fuse, and the refusals. */
public class MagicTabTest {
    GameCanvas c;

    @Test
    public void giveFuseAndRefusals() throws Exception {
        Game.newGame();
        c = Game.canvas;
        Game.learn(3, 0);                  // 水球术
        Game.learn(3, 0);                  // 神镜冰封
        Game.learn(3, 0);                  // 地震术
        Game.learn(6, 0);                  // 火球术
        Game.walk(Game.UP);
        Game.press(Game.FIRE);             // the chest gives a second 火球术卷
        Game.waitFor("the notice", () -> Game.num("scriptState") == 11);
        Game.press(Game.FIRE);
        Game.scriptEnds();
        Game.learn(8, 1);                  // 火球术
        for (int i = 0; i < 4; i++) {
            Game.learn(3, 1);              // 神裂破地, 轰雷, 神天奔雷, 神焰焚灭
        }
        Fighter hero = GameCanvas.heroes[0], other = GameCanvas.heroes[1];
        assertEquals(5, other.cardCount);

        Game.openTab(2);
        // The first two pairs are refused with different titles. The third succeeds, puts the
        // fused card at index 4 and uses up the book with id 17.
        assertEquals("不能融合同属性魔法", fuse(0, 1));
        assertEquals("没有合成制作书！", fuse(0, 2));
        assertEquals("操作成功！", fuse(0, 3));
        assertEquals(10, hero.cards[4]);
        assertEquals("scroll used up", -1, c.findBook(17));
        assertEquals("艾文已经拥有该魔法！", give(3));
        assertEquals("操作成功！", give(2));
        assertEquals(2, other.cards[5]);
        assertEquals(4, hero.cardCount);
        assertEquals("操作成功！", give(0));
        assertEquals("艾文的魔法个数已满！", give(0));
        assertEquals(3, hero.cardCount);
    }

    String give(int index) throws Exception {
        Game.press(Game.FIRE, Game.FIRE);
        return pick(index);
    }

    String fuse(int first, int second) throws Exception {
        // FIRE, DOWN, FIRE takes the second entry into the first magic list, where give takes the
        // first entry with two FIREs.
        Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
        pick(first);
        Game.waitFor("the second pick", () -> c.combineStep == 3);
        // The cursor stays on the first pick, so the moves to the second pick are counted from
        // there.
        for (int i = first; i < second; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        return confirm();
    }

    String pick(int index) throws Exception {
        Game.waitFor("the magic list", () -> c.combineStep == 3);
        for (int i = 0; i < index; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the answer", () -> c.combineStep != 3);
        return c.combineStep == 4 ? confirm() : c.panelTitle;
    }

    String confirm() throws Exception {
        Game.waitFor("the confirm", () -> c.combineStep == 4 || c.combineStep == 5);
        if (c.combineStep == 4) {
            Game.press(Game.FIRE);
        }
        String result = c.panelTitle;
        Game.waitFor("the hero choice", () -> c.combineStep == 1);
        return result;
    }
}
