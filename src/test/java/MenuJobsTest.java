/*
 * Checks the start sequence, the main menu carousel and its pages, and the storing of the score
 * table, all on the live program. Each test starts a fresh run, steps through screens with key
 * presses, and checks the screen number, menu fields, sound players and sampled pixels of painted
 * frames. Screen numbers checked include 1 for the logos, 2 for the sound question, 10 for the
 * synopsis, 3 for the splash, 4 for the menu and 5 for the scores.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the start, the menus and the stored scores (shared/JOBS.md). */
public class MenuJobsTest extends GameTestSupport {

    @Test
    public void startLoadsTheMusicShowsTheLogosThenTheSoundQuestion() throws Exception {
        // The time is taken before start, so the 3000 ms lower bound covers the whole logo stage.
        long started = System.currentTimeMillis();
        start("memory");
        // Player states are ordered integers in MMAPI, so at least REALIZED also accepts
        // PREFETCHED or STARTED.
        assertTrue(canvas.sound.menuPlayer.getState() >= Player.REALIZED);
        assertTrue(canvas.sound.gamePlayer.getState() >= Player.REALIZED);
        assertEquals(1, canvas.screen);
        assertTrue("intro logo", shows(frame(), 87, 103, 2, 2, 0x3366CC));
        waitForScreen(2);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertTrue("Yes label", shows(frame(), 3, 193, 12, 10, 0xFFA800));
    }

    @Test
    public void yesTurnsSoundOnAndNoLeavesItOff() throws Exception {
        start("memory");
        waitForScreen(2);
        press(LEFT_SOFT);
        assertTrue(canvas.sound.enabled);
        assertTrue(started(canvas.sound.menuPlayer));
        assertEquals(10, canvas.screen);

        // A second run in the same test; start tells it apart by the MIDlet it remembered.
        start("memory");
        waitForScreen(2);
        press(RIGHT_SOFT);
        assertFalse(canvas.sound.enabled);
        assertFalse(started(canvas.sound.menuPlayer));
        assertEquals(10, canvas.screen);
    }

    @Test
    public void synopsisScrollsAndTheSplashBlinksThenOpensTheMenu() throws Exception {
        start("memory");
        waitForScreen(2);
        press(RIGHT_SOFT);
        // The synopsis text is section 7 of /details.txt.
        assertEquals(canvas.menu.readSection(7, "/details.txt"), canvas.detailsText);
        frame();
        // The paint above sets up the lines, so 8 scrolls one page down and 2 scrolls back to the
        // top.
        press(Canvas.KEY_NUM8);
        assertEquals(canvas.linesPerPage, canvas.scrollOffset);
        press(Canvas.KEY_NUM2);
        assertEquals(0, canvas.scrollOffset);

        press(RIGHT_SOFT);
        assertEquals(3, canvas.screen);
        // A pixel inside the 47-pixel-wide prompt centred 22 pixels above the bottom. It is seen
        // first in the text colour and then in the background colour, which shows the prompt
        // blinking.
        int x = (canvas.screenWidth - 47) / 2 + 2, y = canvas.screenHeight - 22;
        waitForFrameShowing("the prompt", x, y, 1, 1, 0x5F5F5F);
        waitForFrameShowing("the prompt to blink off", x, y, 1, 1, 0x203050);

        press(Canvas.KEY_NUM5);
        assertEquals(4, canvas.screen);
        assertEquals("new game", canvas.menuItems[0]);
        assertEquals("exit", canvas.menuItems[6]);
    }

    @Test
    public void theCarouselWrapsAndExitAsksThenEnds() throws Exception {
        toMenu(false);
        // From the first of seven items, up wraps to index 6 and down wraps back to 0.
        press(Canvas.KEY_NUM2);
        assertEquals(6, canvas.menu.selectedIndex);
        press(Canvas.KEY_NUM8);
        assertEquals(0, canvas.menu.selectedIndex);

        // A pixel inside the 76 by 36 box centred on the screen.
        int x = (canvas.screenWidth - 76) / 2 + 3, y = (canvas.screenHeight - 36) / 2 + 18;
        // The right soft key opens the exit prompt and, pressed again, closes it. Later, right
        // then left confirms the exit.
        press(RIGHT_SOFT);
        assertTrue("exit prompt", shows(frame(), x, y, 1, 1, 0x5F5F5F));
        press(RIGHT_SOFT);
        assertFalse("prompt closed", shows(frame(), x, y, 1, 1, 0x5F5F5F));

        // One known entry is set directly, so the bytes stored on exit can be checked exactly.
        midlet.scores.names[0] = "Zed";
        midlet.scores.scores[0] = 70;
        midlet.scores.count = 1;
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // The first record of the score store must hold exactly these bytes after the program
        // ends.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 3, 'Z', 'e', 'd', 0, 2, '7', '0'},
                canvas.game.state.store.getRecord("Robin Sample", 1));
    }

    @Test
    public void scoresPageListsTheTableAndGoesBack() throws Exception {
        toMenu(false);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        frame();
        press(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screen);
        // With an empty table, the message text is drawn in the middle and nothing is drawn in the
        // row area.
        assertTrue("No Scores Exist", shows(frame(), 40, 99, 90, 10, 0x949494));
        assertFalse("no rows", shows(frame(), 15, 20, 20, 40, 0x949494));
        press(RIGHT_SOFT);
        assertEquals(4, canvas.screen);

        // Entries added after leaving the page show on the next visit in score order, with Al at
        // 50 ahead of Bo at 30.
        midlet.scores.add("Al", 50);
        midlet.scores.add("Bo", 30);
        frame();
        press(Canvas.KEY_NUM5);
        assertEquals("Al", canvas.highScoreNames[0]);
        assertEquals(30, canvas.highScoreValues[1]);
        assertTrue("rows", shows(frame(), 15, 20, 20, 40, 0x949494));
    }

    @Test
    public void optionsToggleSoundAndResetTheTable() throws Exception {
        toMenu(false);
        midlet.scores.add("Al", 50);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        frame();
        // Sound was left off in toMenu, so each 5 on this item flips it, first on and then off.
        press(Canvas.KEY_NUM5);
        assertTrue(canvas.sound.enabled);
        press(Canvas.KEY_NUM5);
        assertFalse(canvas.sound.enabled);
        press(Canvas.KEY_NUM8);
        // The next item empties the table in memory and in the store. destroyApp then writes a
        // four-byte empty table.
        press(Canvas.KEY_NUM5);
        assertNull(midlet.scores.names[0]);
        assertNull(canvas.game.state.store.getRecord("Robin Sample", 1));
        midlet.destroyApp(true);
        assertArrayEquals(new byte[] {0, 0, 0, 0}, canvas.game.state.store.getRecord("Robin Sample", 1));
    }

    @Test
    public void helpPagesShowTheirTextScrollAndStep() throws Exception {
        toMenu(false);
        // Four ups from index 0 pass through 6, 5 and 4 to land on 3.
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertEquals(3, canvas.menu.selectedIndex);
        assertTrue(canvas.scrollText.startsWith("Orbs come out"));
        // On help pages, 6 steps to the next page and 4 back to the previous one.
        press(Canvas.KEY_NUM6);
        assertTrue(canvas.scrollText.startsWith("A good orb"));
        press(Canvas.KEY_NUM6);
        assertTrue(canvas.scrollText.startsWith("There are seven"));
        frame();
        press(Canvas.KEY_NUM8);
        assertEquals(canvas.linesPerPage, canvas.scrollOffset);
        press(Canvas.KEY_NUM2);
        assertEquals(0, canvas.scrollOffset);
        press(Canvas.KEY_NUM4);
        assertTrue(canvas.scrollText.startsWith("A good orb"));
    }

    @Test
    public void exitSessionPageGoesBackToTheCarousel() throws Exception {
        toMenu(false);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        // The test expects 4 on this page to leave selectedIndex at 6 in screen mode 1. The left
        // soft key then returns to the carousel, keeping index 6.
        press(Canvas.KEY_NUM4);
        assertEquals(6, canvas.menu.selectedIndex);
        assertEquals(1, canvas.menu.screenMode);
        press(LEFT_SOFT);
        assertEquals(0, canvas.menu.screenMode);
        assertEquals(6, canvas.menu.selectedIndex);
        assertEquals(4, canvas.screen);

        // With a saved game, keys faster than the refresh: open the help 3 page, step on twice.
        canvas.game.state.store.addRecord("Record", "1,0,0,0,0,0,0,0,0".getBytes());
        frame();
        // All three keys run in one event-thread task with no paint between them, and the index is
        // still expected to end at 2.
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(Canvas.KEY_NUM5);
                canvas.keyPressed(Canvas.KEY_NUM6);
                canvas.keyPressed(Canvas.KEY_NUM6);
            }
        });
        assertEquals(2, canvas.menu.selectedIndex);
    }

    @Test
    public void theTableIsLoadedBackAfterARestart() throws Exception {
        // The file store lives in .microemulator under the user's home. It is removed before and
        // after the test, so no earlier run leaks in.
        File store = new File(System.getProperty("user.home"), ".microemulator");
        deleteAll(store);
        start("file");
        midlet.scores.add("Al", 20);
        midlet.scores.add("Bo", 90);
        // destroyApp writes the table, and notifyDestroyed ends the run before the restart reads
        // it back.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();

        start("file");
        // Read back in score order: Bo at 90 first, Al at 20 second.
        assertEquals("Bo", midlet.scores.names[0]);
        assertEquals(90, midlet.scores.scores[0]);
        assertEquals("Al", midlet.scores.names[1]);
        deleteAll(store);
    }

    private static void deleteAll(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go before their parent, so directories are empty when deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        file.delete();
    }
}
