/*
 * Calls the battle rules directly on a paused canvas, with no key presses: the damage formula,
 * level-up with its carry-over, and the turn order. The @Before method gives hero 0 type 0 and
 * hero 1 type 1, with stat 7 at 6 and 10. It defines two monsters and starts a fight against them,
 * which leaves battleState at 16.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The damage and element-factor rule, level-up with its carry-over, and the turn order. */
public class BattleRulesTest {
    GameCanvas c;

    /** Two heroes and a fight against monsters 0 and 1, as commands 10, 11, 17 and 21 set them up. */
    @Before
    public void fight() throws Exception {
        c = Game.paused();
        c.enterMap(0, 0, 0);
        for (int h = 0; h < 2; h++) {
            c.setHero(h, "h" + h);
            c.setHeroStat((byte) h, (byte) 0, h, false);
            c.setHeroStat((byte) h, (byte) 7, 6 + 4 * h, false);
        }
        c.defineMonster("m0", (byte) 0, (byte) 0, 30, 1, (byte) 10, (byte) 3, (byte) 5, (byte) 1, (byte) 3, (byte) 0);
        c.defineMonster("m1", (byte) 1, (byte) 1, 40, 2, (byte) 14, (byte) 3, (byte) 9, (byte) 1, (byte) 1, (byte) 1);
        c.startFight(0, 1, 99, 99, 0, 0);
    }

    @Test
    public void damageUsesTheTargetsSpeedAndElementFactor() throws Exception {
        java.lang.reflect.Field phase = GameCanvas.class.getDeclaredField("targetSlot");
        phase.setAccessible(true);
        // The field is private, so reflection sets targetSlot to 2, the first monster's slot.
        phase.set(c, (byte) 2);
        // (speed / 2 + power - target's speed) * factor[target's element][magic's element] / 100
        // 地震术: earth, power 30; 水球术: water, power 10
        assertEquals("earth on wind", (3 + 30 - 5) * 150 / 100, c.calcDamage(0, 2, 2));
        // The monster in slot 3 has 9 subtracted at factor 100, so the sum 24 stands.
        assertEquals("earth on water", 3 + 30 - 9, c.calcDamage(0, 2, 3));
        assertEquals("water on wind", (5 + 10 - 5) * 50 / 100, c.calcDamage(1, 0, 2));
    }

    @Test
    public void levelUpCarriesTheSurplusOver() throws Exception {
        Fighter a = GameCanvas.heroes[0], b = GameCanvas.heroes[1];
        a.stats[16] = 80;
        a.pendingExp = 30;
        a.stats[1] = 1;
        // 80 + 30 = 110 experience reaches level 2 with 10 left over, so the threshold here is
        // 100; max HP becomes 25 and current HP is refilled to it.
        c.upgradeFighter(0);
        assertEquals(2, a.stats[4]);
        assertEquals(10, a.stats[16]);
        assertEquals(25, a.stats[12]);
        assertEquals("refilled", 25, a.stats[1]);
        assertEquals(6, a.stats[5]);
        b.stats[16] = 50;
        b.pendingExp = 30;
        // 50 + 30 = 80 stays under the threshold, so the hero stays at level 1 with 80 kept.
        c.upgradeFighter(1);
        assertEquals(1, b.stats[4]);
        assertEquals(80, b.stats[16]);
        b.pendingExp = 30;
        // 80 + 30 = 110 now levels this type-1 hero, whose growth raises stat 13 and stat 7.
        c.upgradeFighter(1);
        assertEquals("type 1 grows magic", 25, b.stats[13]);
        assertEquals(12, b.stats[7]);
        b.stats[4] = 40;
        b.stats[16] = 3990;
        // At level 40 the level stays put while experience still rises from 3990 to 4000.
        c.upgradeFighter(1);
        assertEquals("level 40 is the top", 40, b.stats[4]);
        assertEquals(4000, b.stats[16]);
    }

    @Test
    public void heroesActThenLivingEnemiesThenHeroesAgain() throws Exception {
        assertEquals(16, GameCanvas.battleState);
        // Each call moves to the next fighter that may act, taking the heroes first in slot order.
        c.updateAttackTurn();
        assertEquals(0, Game.num("activeFighterId"));
        c.updateAttackTurn();
        assertEquals(1, Game.num("activeFighterId"));
        // With the slot-2 monster marked dead, the next call passes over it to slot 3 and clears
        // the heroes' acted flags.
        GameCanvas.fighters[2].dead = true;
        c.updateAttackTurn();
        assertEquals("a fallen enemy is skipped", 3, Game.num("activeFighterId"));
        assertFalse("the heroes' turns are reset", GameCanvas.heroes[0].acted);
        // After the last enemy, processTurn returns the fight to state 16 with slot 0 active.
        c.processTurn();
        assertEquals("back to the heroes", 16, GameCanvas.battleState);
        assertEquals(0, Game.num("activeFighterId"));
    }
}
