/*
 * Runs GameMidlet inside MicroEmulator's headless host on a daemon thread of the test JVM, and
 * gives tests blocking helpers over it. start clears the HighScores singleton, launches the host
 * and waits for a new GameMidlet with its scores loaded. Key presses and frame captures are queued
 * with the display's callSerially, so they run on the host's event thread, and the caller polls
 * until each one finishes. waitFor is the single polling loop under every wait. toMenu, newGame,
 * continueFrom and hit replay the key sequences a player would use. stopMidlet cancels the canvas
 * timer and ends the MIDlet after each test.
 */
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts GameMidlet in MicroEmulator in this JVM, as the phone does, and drives it through its
 * keys and commands. Each start is a fresh run of the program.
 */
public abstract class GameTestSupport {

    /**
     * The soft-key codes the canvas receives. GOOD and BAD index hitCounts and match the values of
     * orbKind.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, GOOD = 0, BAD = 1;

    GameMidlet midlet;
    GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * rms goes to the host's --rms option. The tests pass "memory" or "file", and the file store
     * survives a restart.
     */
    void start(final String rms) throws Exception {
        // A new process holds no score table yet; the program loads it on first use.
        Field instance = HighScores.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Remembers the current MIDlet, so a test that starts twice does not mistake the previous
        // run for the new one.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "GameMidlet"});
            }
        });
        // A daemon thread, so a host still running after the tests does not keep the JVM alive.
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet to start", new Condition() {
            public boolean holds() {
                Object m = MIDletBridge.getCurrentMIDlet();
                // Requiring scores to be non-null waits for startup to load the table, so tests
                // can use midlet.scores at once.
                return m != before && m instanceof GameMidlet && ((GameMidlet) m).scores != null;
            }
        });
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    @After
    public void stopMidlet() {
        if (midlet != null) {
            // The refresh timer is cancelled first. notifyDestroyed is skipped when a test has
            // already ended this MIDlet, for example through the exit prompt.
            canvas.refreshTimer.cancel();
            if (MIDletBridge.getCurrentMIDlet() == midlet)
                midlet.notifyDestroyed();
        }
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Each wait fails after 60 seconds and checks again every 5 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    void waitForScreen(final int screen) throws Exception {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() {
                return canvas.screen == screen;
            }
        });
    }

    /** Runs the action on the host's event thread, where it queues key events and paints. */
    void onEventThread(final Runnable action) throws Exception {
        // The one-element array lets the queued runnable set a flag the waiting thread reads.
        // Setting it in finally ends the wait even when the action throws.
        final boolean[] done = {false};
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    done[0] = true;
                }
            }
        });
        waitFor("the event thread", new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    void press(final int keyCode) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    /** What the canvas paints now. */
    BufferedImage frame() throws Exception {
        // Paints into a fresh mutable image the size of the screen. The cast below relies on
        // MicroEmulator's J2SE image type. Several helpers call frame only to make one paint
        // happen before the next key.
        final Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
            }
        });
        return (BufferedImage) ((J2SEMutableImage) image).getImage();
    }

    void waitForCurrent(final Displayable displayable) throws Exception {
        waitFor("the display to show " + displayable, new Condition() {
            public boolean holds() {
                return midlet.display.getCurrent() == displayable;
            }
        });
    }

    /**
     * Compares the three 8-bit channels one by one with a tolerance of 8. For example, 0x9A9090 is
     * near 0x949494 because the channels differ by 6, 4 and 4.
     */
    static boolean near(int rgb, int expected) {
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)) > 8)
                return false;
        return true;
    }

    /** True when some pixel of the rectangle shows the colour. */
    static boolean shows(BufferedImage image, int x, int y, int w, int h, int rgb) {
        // Stops at the first matching pixel. A rectangle with zero width or height is false.
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if (near(image.getRGB(i, j), rgb))
                    return true;
        return false;
    }

    void waitForFrameShowing(final String what, final int x, final int y, final int w, final int h, final int rgb) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                return shows(frame(), x, y, w, h, rgb);
            }
        });
    }

    static boolean started(Player player) {
        return player.getState() == Player.STARTED;
    }

    /**
     * Reads a private field declared on the object's own class; inherited fields are not found.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    int roundScore() throws Exception {
        return ((Integer) field(canvas.game, "roundScore")).intValue();
    }

    /** From the start to the main menu: sound question answered, synopsis and splash passed. */
    void toMenu(boolean sound) throws Exception {
        // Screen 2 is the sound question, where left answers yes and right answers no. The right
        // soft key then passes the synopsis, and 5 passes the splash.
        start("memory");
        waitForScreen(2);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(Canvas.KEY_NUM5);
        frame();
    }

    void newGame() throws Exception {
        toMenu(false);
        // The first 5 picks the first menu item and the second passes the tutorial it opens.
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
    }

    /** Stores a saved game (restoreState's nine fields) and continues it from the menu. */
    void continueFrom(String record) throws Exception {
        toMenu(false);
        // The record is added once the menu is up. After one paint, 5 on the first item continues
        // the stored game, as the tests calling this expect.
        canvas.game.state.store.addRecord("Record", record.getBytes());
        frame();
        press(Canvas.KEY_NUM5);
    }

    /** Waits for an orb of the kind at the middle of its move and presses its slot's key. */
    void hit(final int orbKind) throws Exception {
        final GameHost game = canvas.game;
        // The count taken before the press lets the second wait know that this hit, and not an
        // earlier one, has been applied.
        final int before = game.hitCounts[orbKind];
        waitFor("an orb to hit", new Condition() {
            public boolean holds() {
                // Waits for step 6, which lies inside the scoring window, in unpaused play.
                return game.state.mode == 0 && !game.paused && game.moving && game.orbKind == orbKind && game.animStep == 6;
            }
        });
        press(Canvas.KEY_NUM0 + game.expectedKey);
        waitFor("the hit to be applied", new Condition() {
            public boolean holds() {
                // Waits until hitFlash is off as well, so the next hit starts from a settled
                // state.
                return game.hitCounts[orbKind] == before + 1 && !game.hitFlash;
            }
        });
        Thread.sleep(50);
    }

    int savedGames() {
        return canvas.game.state.store.getNumRecords("Record");
    }
}
