/*
 * Wins a one-monster random battle at once, then follows the win messages in order: the drop, each
 * hero's experience, and the return to the map. The first seed makes the encounter roll 20 and the
 * monster roll 3 mod 4, which gives the level-45 monster.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A win gives drops, experience and level-ups in turn. */
public class BattleEndTest {
    @Test
    public void winGivesDropsExperienceAndLevelUps() throws Exception {
        Game.newGame();
        GameCanvas c = Game.canvas;
        // one monster, 石像 (level 45)
        Game.seed(r -> Game.range(r, 0, 20) == 20 && Game.range(r, 0, 20) % 4 == 3);
        Game.encounter();
        assertEquals("石像", GameCanvas.fighters[2].name);
        assertTrue(Game.heroTurn());
        // Key 0 then 7 sets every enemy's HP to -1, so the attack that follows ends the battle.
        Game.press('0', '7');
        Game.attack();
        Game.waitFor("the win", () -> "战斗胜利".equals(c.panelTitle));
        Fighter hero = GameCanvas.heroes[0];
        // each message closes by itself after a moment
        Game.seed(r -> Game.range(r, 0, 10) < 5);
        Game.waitFor("the drop", () -> "获得神镜冰封卷".equals(c.panelTitle));
        Game.waitFor("洛兰's experience", () -> "洛兰获得105点经验升级".equals(c.panelTitle));
        assertEquals("the drop is added", 2, c.heroBooks[c.findBook(8)][1]);
        assertEquals(1, hero.stats[4]);
        Game.waitFor("艾文's experience", () -> "艾文获得70点经验".equals(c.panelTitle));
        assertEquals(2, hero.stats[4]);
        // The first hero reaches level 2 with 5 experience left over, and its max HP rises to 135.
        assertEquals("the surplus carries over", 5, hero.stats[16]);
        assertEquals(135, hero.stats[12]);
        Game.waitFor("the map", () -> c.nextState == 3);
        // The second hero's 70 experience stays under the threshold, so it stays at level 1 and
        // keeps all 70.
        assertEquals(1, GameCanvas.heroes[1].stats[4]);
        assertEquals(70, GameCanvas.heroes[1].stats[16]);
    }
}
