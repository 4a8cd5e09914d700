/*
 * Fills a paused game on map 0 with heroes, stats, cards, items, books and a variable, then saves,
 * clears the canvas caches and loads. Each value read back is compared with what was set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** saveGame then loadGame gives back the party, items, scrolls, variables and the player's tile. */
public class SaveLoadTest {
    @Test
    public void saveThenLoadGivesTheSameGame() throws Exception {
        GameCanvas c = Game.paused();
        c.enterMap(0, 0, 0);
        // The last three arguments put the player on tile (5, 6) facing 2, the values the load
        // must give back as savedTileX, savedTileY and savedDirection.
        c.placeSprite(0, 99, 99, 0, 5, 6, 2);
        c.setHero(0, "甲");
        c.setHero(1, "乙");
        c.setHeroStat((byte) 1, (byte) 0, 1, false);
        c.setHeroStat((byte) 1, (byte) 12, 300, false);
        c.setHeroStat((byte) 1, (byte) 14, 2, false);
        GameCanvas.heroes[1].addCard(6);
        GameCanvas.heroes[1].addCard(10);
        c.addTool(1, 4);
        c.addBook(17, 2);
        Game.call("putVariable", new Class<?>[]{String.class, int.class, boolean.class}, "v", 7, false);
        c.saveGame();
        assertTrue(c.hasSaveRecord());

        // Clearing first means the checks below can only pass if the values come from the saved
        // record.
        c.clearCaches();
        c.loadGame();
        Fighter b = GameCanvas.heroes[1];
        assertEquals("甲", GameCanvas.heroes[0].name);
        assertEquals("乙", b.name);
        assertEquals(1, b.stats[0]);
        assertEquals(300, b.stats[12]);
        assertEquals(2, b.stats[14]);
        assertEquals(2, b.cardCount);
        // cards[1] is the second card added, 10.
        assertEquals(10, b.cards[1]);
        assertEquals(1, c.toolCount);
        assertArrayEquals(new byte[]{1, 4}, c.heroTools[0]);
        assertArrayEquals(new byte[]{17, 2}, c.heroBooks[0]);
        assertEquals(7, c.getVariable("v"));
        assertEquals(5, c.savedTileX);
        assertEquals(6, c.savedTileY);
        assertEquals(2, c.savedDirection);
        assertEquals(0, Game.num("mapNum"));
    }
}
