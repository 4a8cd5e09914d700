/*
 * Opens the item list from the third battle-menu entry, moves to a potion, targets the first hero,
 * and checks that one potion is spent and that the hero's HP equals its max HP afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A potion used on a hero in battle. */
public class BattleItemTest {
    @Test
    public void potionInBattleDropsTheCount() throws Exception {
        Game.newGame();
        Game.scriptedFight();
        GameCanvas c = Game.canvas;
        assertTrue(Game.heroTurn());
        Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE);
        Game.waitFor("the item list", () -> c.menuPage == 2);
        Game.press(Game.RIGHT, Game.RIGHT);
        // The list index maps through menuActions into itemTexts, whose first column is the item's
        // name.
        Game.waitFor("绿莹草", () -> "绿莹草".equals(GameCanvas.itemTexts[c.menuActions[c.menuIndex]][0]));
        int count = c.heroTools[0][1];
        Fighter hero = GameCanvas.heroes[0];
        Game.press(Game.FIRE);
        Game.waitFor("the hero choice", () -> GameCanvas.battleState == 10);
        assertEquals(0, Game.num("targetSlot"));
        Game.press(Game.FIRE);
        Game.waitFor("the potion", () -> c.heroTools[0][1] == count - 1);
        assertEquals(hero.stats[12], hero.stats[1]);
    }
}
