/*
 * Checks the pieces under the menus through a started program: the order, duplicate and
 * replacement rules of the HighScores table, the colour each font image frame is drawn in, the
 * canvas's wrapping scroller and the sections readSection takes from /details.txt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules under the menus: the top-five table, the font bundles, the scroller and details.txt. */
public class TextAndTableRulesTest extends GameTestSupport {

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        // Reads the one pixel at (2, 2), with scan length 1.
        image.getRGB(rgb, 0, 1, 2, 2, 1, 1);
        return rgb[0];
    }

    @Test
    public void aFullTableReplacesOnlyItsLowestEntryAndARepeatIsNotAddedTwice() throws Exception {
        start("memory");
        HighScores table = midlet.scores;
        table.add("Al", 10);
        // The same name with the same score is kept once.
        table.add("Al", 10);
        assertEquals(1, table.count);
        table.add("Bo", 50);
        table.add("Cy", 30);
        table.add("Di", 40);
        table.add("Ed", 20);
        // Five entries are already held, so Fe at 5, below the lowest, stays out.
        table.add("Fe", 5);
        assertArrayEquals(new String[] {"Bo", "Di", "Cy", "Ed", "Al"}, table.names);
        // Gu at 15 beats Al at 10, which is replaced, and the rest keep their order.
        table.add("Gu", 15);
        assertArrayEquals(new String[] {"Bo", "Di", "Cy", "Ed", "Gu"}, table.names);
        assertArrayEquals(new int[] {50, 40, 30, 20, 15}, table.scores);
    }

    @Test
    public void eachFontFrameShowsItsSwappedColour() throws Exception {
        start("memory");
        assertTrue(near(pixel(canvas.fontImages.images[0]), 0x949494));
        assertTrue(near(pixel(canvas.fontImages.images[1]), 0xFFA800));
        assertTrue(near(pixel(canvas.menu.fonts.images[1]), 0xFFA800));
        assertTrue(near(pixel(canvas.menu.fonts.images[2]), 0xCCCCCC));
    }

    @Test
    public void theScrollerWrapsAtSpacesAndBarsAndPagesWithinTheText() throws Exception {
        start("memory");
        // The text is wrapped to 30 by 20, the size of the page image below, splitting at spaces
        // and at the bar into five lines.
        canvas.setScrollText("aaaa bbbb cccc dddd|eeee", 0, 0, 30, 20, 1);
        assertEquals("[aaaa, bbbb, cccc, dddd, eeee]", canvas.lines.toString());
        // Before any draw the scroller does not move. After each draw a scroll adds 2, reaching 4,
        // where the last page begins, and it stays at 4.
        canvas.scrollDown();
        assertEquals(0, canvas.scrollOffset);
        Image page = Image.createImage(30, 20);
        for (int offset = 2; offset <= 4; offset += 2) {
            canvas.drawScrollText(page.getGraphics());
            canvas.scrollDown();
            assertEquals(offset, canvas.scrollOffset);
        }
        canvas.drawScrollText(page.getGraphics());
        canvas.scrollDown();
        assertEquals(4, canvas.scrollOffset);
        // Three scrolls up stop at 0.
        canvas.scrollUp();
        canvas.scrollUp();
        canvas.scrollUp();
        assertEquals(0, canvas.scrollOffset);
    }

    @Test
    public void readSectionTakesTheTextBetweenItsOwnMarkers() throws Exception {
        start("memory");
        // Section 2 runs from "A good orb" to "complete the level.". Section 8 has no marker, so
        // the read throws StringIndexOutOfBoundsException.
        String help = canvas.menu.readSection(2, "/details.txt");
        assertTrue(help.startsWith("A good orb"));
        assertTrue(help.endsWith("complete the level."));
        try {
            canvas.menu.readSection(8, "/details.txt");
            fail("a missing section");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
