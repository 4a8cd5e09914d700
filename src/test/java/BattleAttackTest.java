/*
 * Drives a scripted fight through one hero attack and checks the boss's HP falls by exactly the
 * canvas's damage field. It then attacks again and waits for the two heroes' summed HP to drop,
 * which shows an enemy turn has struck.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A hero attacks, then the enemies take their turns. */
public class BattleAttackTest {
    @Test
    public void attackDamagesTargetAndEnemiesReply() throws Exception {
        Game.newGame();
        Game.scriptedFight();
        GameCanvas c = Game.canvas;
        Fighter boss = GameCanvas.fighters[2];
        assertTrue(Game.heroTurn());
        // The menu opens with its cursor on index 3, so one FIRE starts an attack.
        assertEquals("攻击 first", 3, c.menuIndex);
        int hp = boss.stats[1];
        Game.press(Game.FIRE);
        Game.waitFor("the target choice", () -> GameCanvas.battleState == 1);
        // Slot 2 of fighters holds the boss, the first target offered.
        assertEquals(2, Game.num("targetSlot"));
        Game.press(Game.FIRE);
        Game.waitFor("the blow", () -> boss.stats[1] < hp);
        assertEquals(hp - c.damage, boss.stats[1]);
        int heroHp = GameCanvas.heroes[0].stats[1] + GameCanvas.heroes[1].stats[1];
        Game.heroTurn();
        Game.attack();
        Game.waitFor("the enemy's blow", () -> GameCanvas.heroes[0].stats[1] + GameCanvas.heroes[1].stats[1] < heroHp);
    }
}
