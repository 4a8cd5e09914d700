/*
 * Checks the script reader on map 0's script and on two small scripts built here and written to
 * the test classpath as 97.gs and 96.gs. seekScript jumps to an entry through the offset table at
 * the start of the file. runScriptCommand then reads one command and its operands at a time,
 * including the commands a false condition skips.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The script reader: the offset table, and operands kept aligned when a condition skips commands. */
public class ScriptReaderTest {
    /** The first command of each entry of map 0's script. */
    @Test
    public void seekScriptLandsOnEachEntry() throws Exception {
        GameCanvas c = Game.paused();
        // Each value is the first byte of that entry of 0.gs as GenData writes it: for example 7
        // for entry 0's condition, 21 for entry 6's fight and 9 for entry 13.
        int[] first = {7, 15, 15, 7, 15, 7, 21, 15, 28, 15, 18, 2, 29, 9};
        c.setScriptNum((byte) 0);
        // Going from the last entry to the first makes every seek after the first one move
        // backwards.
        for (int i = first.length - 1; i >= 0; i--) {
            c.seekScript((byte) i);
            assertEquals("entry " + i, first[i], GameUtil.readByte((InputStream) Game.get("scriptStream")));
        }
    }

    @Test
    public void skippedCommandsKeepTheStreamAligned() throws Exception {
        GameCanvas c = Game.paused();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The offset counts from just after itself, so 0 places entry 0 directly after this 2-byte
        // table.
        out.write(new byte[]{0, 0});                  // one entry, right after the table
        out.write(7);
        out.writeUTF("x");
        out.write(new byte[]{5, 0});                  // x (unset, -1) != 5: skip until command 8
        // Skipped commands with operands of varied lengths follow, down to the 8. A miscounted
        // operand would make a later byte be read as a command, and this command 4 would end the
        // script if it ran.
        out.write(new byte[]{1, 0, 0, 0, 2, 3, 7, 4});
        out.write(5);
        out.write(9);
        out.write(6);
        out.writeUTF("y");
        out.write(new byte[]{1, 0});
        // This nested condition has no 8 of its own, so the skip ends at the first 8 below.
        out.write(7);
        out.writeUTF("y");
        out.write(new byte[]{1, 0, 9});
        out.write(10);
        out.write(0);
        out.writeUTF("z");
        out.write(new byte[]{11, 0, 5, 1, 0, 0, 0, 0});
        out.write(new byte[]{12, 0, 99, 99, 0, 1, 1, 1, 13, 1, 1, 1, 0, 14, 0, 1, 1});
        out.write(15);
        out.write(0);
        out.writeUTF("m");
        out.write(new byte[]{16, 0, 1, 17});
        out.writeUTF("n");
        out.write(new byte[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0});
        out.write(new byte[]{18, 2});
        out.writeUTF("q");
        out.writeUTF("a|b");
        out.write(new byte[]{1, 2, 3, 19, 0, 20, 0, 21, 0, 99, 99, 99, 1, 2, 22, 23});
        out.writeUTF("t");
        out.write(new byte[]{24, 0, 1, 25, 0, 1, 26, 27, 28, 1, 29, 0, 30, 5, 31, 7, 1});
        out.write(new byte[]{8, 24, 3, 2, 4});        // the condition ends; one item is given; the end
        FileOutputStream file = new FileOutputStream(new File(getClass().getResource("/").toURI().getPath(), "97.gs"));
        file.write(bytes.toByteArray());
        file.close();

        c.setScriptNum((byte) 97);
        c.seekScript((byte) 0);
        // Runs at most 40 commands, stopping once scriptState leaves 1.
        for (int i = 0; i < 40 && Game.num("scriptState") == 1; i++) {
            c.runScriptCommand();
        }
        assertEquals("command 4 ended the script", 3, Game.num("scriptState"));
        assertEquals(1, c.toolCount);
        assertEquals(3, c.heroTools[0][0]);
        assertEquals(2, c.heroTools[0][1]);
        assertNull("nothing skipped ran", GameCanvas.heroes[0]);
        assertEquals(-1, c.getVariable("y"));
        assertEquals(0, c.heroBookCount);
    }

    /** Command 11: a weapon swapped by a negative (4-byte) step leaves only the new one's bonus. */
    @Test
    public void statCommandSwapsGear() throws Exception {
        GameCanvas c = Game.paused();
        c.setHero(0, "甲");
        int ref = GameCanvas.heroes[0].stats[8];
        FileOutputStream file = new FileOutputStream(new File(getClass().getResource("/").toURI().getPath(), "96.gs"));
        // The first command sets stat 14 to 2 with a trailing 0. The second adds -1 (four 0xFF
        // bytes) with a trailing 1, leaving 1.
        file.write(new byte[]{0, 0, 11, 0, 14, 2, 0, 0, 0, 0, 11, 0, 14, -1, -1, -1, -1, 1});
        file.close();

        c.setScriptNum((byte) 96);
        c.seekScript((byte) 0);
        c.runScriptCommand();
        c.runScriptCommand();
        assertEquals(1, GameCanvas.heroes[0].stats[14]);
        assertEquals("weapon 1's bonus alone", ref + 10, GameCanvas.heroes[0].stats[8]);
    }
}
