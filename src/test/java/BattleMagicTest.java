/*
 * Sets up magic through the items and magic tabs, fusing two spells learned by the first hero into
 * a third. Then, in a scripted fight, the first hero casts an all-enemy spell and the second a
 * single-target spell. The cast helper recomputes the expected damage from the hero's stat 7, the
 * spell's element and power in skillTable, and the boss's stat 7 and its element row in
 * damageFactors. After both casts, the magic entry's action reads 12, its greyed form.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Magic in battle: single enemy, all enemies, MP spent, element factor, greyed entry. */
public class BattleMagicTest {
    @Test
    public void magicHitsSpendsMpAndGreysOut() throws Exception {
        Game.newGame();
        // 洛兰 learns 水球术 and 火球术 and fuses 寒冰烈火; 艾文 learns 神镜冰封.
        Game.learn(3, 0);
        Game.learn(8, 0);
        Game.learn(3, 1);
        GameCanvas c = Game.canvas;
        Game.openTab(2);
        Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
        Game.waitFor("the magic list", () -> c.combineStep == 3);
        Game.press(Game.FIRE);
        Game.waitFor("the second pick", () -> c.combineStep == 3);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor("the confirm", () -> c.combineStep == 4);
        Game.press(Game.FIRE);
        Game.waitFor("fused", () -> GameCanvas.heroes[0].cardCount == 3 && c.combineStep == 1);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.waitFor("the map", () -> c.nextState == 3);

        Game.scriptedFight();
        Fighter boss = GameCanvas.fighters[2];
        assertTrue(Game.heroTurn());
        assertEquals(0, Game.num("activeFighterId"));
        // Action 2 in the third menu slot is the usable magic entry, set against the 12 checked at
        // the end.
        assertEquals(2, c.menuActions[2]);
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor("the magic list", () -> c.menuPage == 1);
        assertEquals("寒冰烈火, on all enemies", 10, c.menuActions[c.menuIndex]);
        cast(c, boss, GameCanvas.heroes[0], 10, 80 - 60 - 60);

        assertTrue(Game.heroTurn());
        assertEquals(1, Game.num("activeFighterId"));
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor("the magic list", () -> c.menuPage == 1);
        assertEquals("神镜冰封, on one enemy", 1, c.menuActions[c.menuIndex]);
        Game.press(Game.FIRE);
        Game.waitFor("the target choice", () -> GameCanvas.battleState == 10);
        cast(c, boss, GameCanvas.heroes[1], 1, 0);

        assertTrue(Game.heroTurn());
        assertEquals("magic greyed when MP runs out", 12, c.menuActions[2]);
    }

    /** Confirms the spell and checks the damage with the element factor and the MP left. */
    private void cast(GameCanvas c, Fighter boss, Fighter hero, int magic, int mpLeft) throws Exception {
        int hp = boss.stats[1];
        // Integer division comes after the factor is applied: for example (20 + 10 - 5) * 150 /
        // 100 = 3750 / 100 = 37.
        int damage = (hero.stats[7] / 2 + GameCanvas.skillTable[magic][1] - boss.stats[7])
                * GameCanvas.damageFactors[boss.stats[18] - 1][GameCanvas.skillTable[magic][0] - 1] / 100;
        Game.press(Game.FIRE);
        Game.waitFor("the spell", () -> boss.stats[1] < hp);
        assertEquals(hp - damage, boss.stats[1]);
        assertEquals("MP spent", mpLeft, hero.stats[2]);
    }
}
