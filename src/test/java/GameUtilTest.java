/*
 * Checks that splitString keeps empty fields between separators and after a trailing one. It also
 * checks that wrapText breaks at the given break string within the pixel width, honours newlines
 * and cuts mid-word when no break fits, and that the lines joined give back the whole text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** GameUtil.splitString and wrapText. */
public class GameUtilTest {
    @Test
    public void splitKeepsEmptyParts() {
        assertArrayEquals(new String[]{"a", "", "b"}, GameUtil.splitString("a,,b", ','));
        assertArrayEquals(new String[]{"ab"}, GameUtil.splitString("ab", ','));
        assertArrayEquals(new String[]{"a", ""}, GameUtil.splitString("a|", '|'));
    }

    @Test
    public void wrapFitsWidthBreaksAndNewlines() throws Exception {
        GameCanvas c = Game.paused();
        Font f = GameCanvas.defaultFont;
        String text = "one two three four five six seven eight";
        // The width ends partway through the third word, so the first line breaks after the second
        // word and keeps the space that follows it.
        int width = f.stringWidth("one two thr");
        String[] lines = c.loader.wrapText(text, f, width, " ");
        assertEquals("one two ", lines[0]);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], f.stringWidth(lines[i]) <= width);
            all.append(lines[i]);
        }
        assertEquals(text, all.toString());
        assertArrayEquals(new String[]{"ab", "cd"}, c.loader.wrapText("ab\ncd", f, 100, " "));
        String[] cut = c.loader.wrapText("abcdefghij", f, f.stringWidth("abcd"), " ");
        assertEquals("no break character: cut at the width", "abcd", cut[0]);
    }
}
