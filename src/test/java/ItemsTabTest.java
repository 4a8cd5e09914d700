/*
 * Uses the items tab on the second hero. A strength potion adds 5 to stat 5, and its row goes when
 * the last one is used. A spell book adds a magic card and leaves the list, and a combo scroll is
 * refused with its count kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The items tab: a potion, a book, a combo scroll alone. */
public class ItemsTabTest {
    @Test
    public void potionBookAndRefusedScroll() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        Fighter hero = GameCanvas.heroes[1];
        int strength = hero.stats[5];
        assertEquals("力量药", c.getItemName(2));
        Game.learn(2, 1);
        assertEquals(strength + 5, hero.stats[5]);
        assertEquals("the last one is gone", 2, c.toolCount);

        assertEquals("水球术卷", c.getItemName(2));
        Game.learn(2, 1);
        assertEquals(1, hero.cardCount);
        assertEquals(0, hero.cards[0]);
        assertEquals(-1, c.findBook(7));

        Game.openTab(1);
        // The item list shows tools first and then books, so a book's row is toolCount plus its
        // book index.
        int row = c.toolCount + c.findBook(17);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the refusal", () -> "合成卷轴，不能单独使用".equals(c.panelTitle));
        Game.waitFor("the list", () -> c.itemStep == 1);
        assertEquals(1, c.heroBooks[c.findBook(17)][1]);
    }
}
