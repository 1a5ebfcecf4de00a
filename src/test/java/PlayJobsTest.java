/*
 * Plays the game's jobs from the menu onward: starting through the tutorial, scoring hits,
 * finishing and losing levels, winning the last level, pausing, saving, continuing, entering a
 * name and reacting when another screen hides the canvas. Mode values checked include 0 for play,
 * 1 for level complete, 2 for win and 3 for lose. Tests seed level, scores and stage with
 * continueFrom's nine fields and hit orbs through hit. assertCancelled detects a cancelled
 * java.util.Timer by the IllegalStateException its schedule throws.
 */
import static org.junit.Assert.*;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The jobs of play: new game, hits, level ends, pause, continue, name entry (shared/JOBS.md). */
public class PlayJobsTest extends GameTestSupport {

    @Test
    public void theFirstItemShowsTheTutorialThenStartsLevelOne() throws Exception {
        toMenu(false);
        // Hides the canvas behind another screen and shows it again first. The new game is then
        // still expected to start unpaused.
        Form call = new Form("call");
        midlet.display.setCurrent(call);
        waitForCurrent(call);
        midlet.display.setCurrent(canvas);
        waitForCurrent(canvas);
        press(Canvas.KEY_NUM5);
        assertTrue(canvas.menu.showingTutorial);
        assertTrue("tutorial page", shows(frame(), 0, 0, 20, 14, 0x838383));
        press(RIGHT_SOFT);
        assertEquals(9, canvas.screen);
        assertFalse(canvas.game.paused);
        assertEquals(1, canvas.game.level);
        assertEquals(0, canvas.game.state.mode);
        assertEquals(0, canvas.game.totalScore);
        assertEquals(0, roundScore());
        // The level clock starts when the level does, so less than a second has run.
        assertTrue(System.currentTimeMillis() - canvas.game.stageStartTime < 1000);
    }

    @Test
    public void goodHitsScoreAndRaiseTheStageBadHitsCostAndLowerIt() throws Exception {
        newGame();
        final GameHost game = canvas.game;
        // Waiting for the slot numbers to turn off and then on proves that they blink.
        waitFor("the slot numbers to blink off", new Condition() {
            public boolean holds() {
                return !game.showSlotNumbers;
            }
        });
        waitFor("the slot numbers to blink on", new Condition() {
            public boolean holds() {
                return game.showSlotNumbers;
            }
        });
        assertTrue("clock", shows(frame(), 32, 4, 30, 10, 0x949494));
        hit(GOOD);
        // Each good hit adds 10, so 10 then 20. A bad hit costs 50, giving -30. Two good hits lift
        // the stage from 0 to 1, and two bad hits lower it back to 0 without ending the level.
        assertEquals(10, roundScore());
        hit(GOOD);
        assertEquals(20, roundScore());
        assertEquals(1, game.stage);
        hit(BAD);
        assertEquals(-30, roundScore());
        hit(BAD);
        assertEquals(0, game.stage);
        assertEquals(0, game.state.mode);
        assertTrue("round score", shows(frame(), 120, 4, 40, 10, 0x949494));
    }

    @Test
    public void clearingTheLastStageCompletesTheLevel() throws Exception {
        // Level 1, total 40, round 30, 1 good hit, stage 4. One good hit makes the round 40, adds
        // it to reach a total of 80 and opens level 2.
        continueFrom("1,0,40,30,1,3,0,0,4");
        hit(GOOD);
        GameHost game = canvas.game;
        assertEquals(1, game.state.mode);
        assertEquals(2, game.level);
        assertEquals(80, game.totalScore);
        waitForFrameShowing("Level Complete", 20, 80, 140, 12, 0xFFA800);
        // The timer is taken before the key that starts the next level, then checked as cancelled,
        // so two ticks never run together.
        Timer tick = (Timer) field(game, "gameTimer");
        press(Canvas.KEY_NUM5);
        assertCancelled("the last level's tick", tick);
        assertEquals(0, game.state.mode);
        assertEquals(5, game.activeSlots.length);
        assertEquals(0, roundScore());
        // Level 2 has five slots, and its second column in levelTable is smaller than level 1's.
        assertTrue(GameConstants.levelTable[1][1] < GameConstants.levelTable[0][1]);
    }

    @Test
    public void completingLevelSevenWinsAndDropsTheSavedGame() throws Exception {
        // Level 7 at stage 4 with 4 good hits: one more makes a total of 110 and a win. The saved
        // game is removed, and since the total is above zero the right soft key leads to the name
        // form.
        continueFrom("7,0,100,0,4,0,0,0,4");
        hit(GOOD);
        assertEquals(2, canvas.game.state.mode);
        assertEquals(110, canvas.game.totalScore);
        assertEquals(0, savedGames());
        waitForFrameShowing("the win screen", 80, 100, 2, 2, 0x206020);
        press(RIGHT_SOFT);
        waitForCurrent(canvas.nameForm);
    }

    @Test
    public void badHitsAtStageZeroLoseLeftRetriesRightLeaves() throws Exception {
        // Level 2, total 200, stage 0, 1 bad hit. One more bad hit costs 50, leaving 150 and
        // losing the level. The left soft key retries level 2 with the total kept.
        continueFrom("2,0,200,0,0,0,1,0,0");
        final GameHost game = canvas.game;
        hit(BAD);
        assertEquals(3, game.state.mode);
        assertEquals(150, game.totalScore);
        waitForFrameShowing("the lose screen", 87, 103, 2, 2, 0x802020);
        press(LEFT_SOFT);
        assertEquals(0, game.state.mode);
        assertEquals(2, game.level);
        assertEquals(150, game.totalScore);

        // After the retry, two bad hits are needed to lose again.
        hit(BAD);
        hit(BAD);
        assertEquals(3, game.state.mode);
        waitFor("the lose screen", new Condition() {
            public boolean holds() {
                return game.state.lost;
            }
        });
        // Leaving from the lose screen goes to the name form and leaves no saved game.
        press(RIGHT_SOFT);
        waitForCurrent(canvas.nameForm);
        assertEquals(0, savedGames());
    }

    @Test
    public void pauseFreezesTheClockTogglesSoundAndSavesOnExit() throws Exception {
        newGame();
        GameHost game = canvas.game;
        // The clock runs for 1.2 s before the pause and 1.2 s during it. After resuming, the clock
        // must show close to the frozen value, so paused time is not counted.
        Thread.sleep(1200);
        press(RIGHT_SOFT);
        assertTrue(game.paused);
        int frozen = game.pausedElapsed;
        assertTrue("pause menu", shows(frame(), 60, 115, 60, 10, 0xFFA800));
        Thread.sleep(1200);
        press(Canvas.KEY_NUM5);
        assertFalse(game.paused);
        assertTrue(System.currentTimeMillis() - game.stageStartTime < frozen + 500);

        press(RIGHT_SOFT);
        // In the pause menu, the second item turns sound on and starts the game music. The third
        // item asks to exit, and the left soft key confirms, saving one game.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        assertTrue(canvas.sound.enabled);
        assertTrue(started(canvas.sound.gamePlayer));
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        assertTrue(game.confirmingExit);
        press(LEFT_SOFT);
        assertEquals(4, canvas.screen);
        assertEquals(1, savedGames());
    }

    @Test
    public void continueResumesTheSavedGame() throws Exception {
        newGame();
        GameHost game = canvas.game;
        hit(GOOD);
        press(RIGHT_SOFT);
        // The clock frozen at the pause is read before the exit saves it.
        int elapsed = game.pausedElapsed;
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        press(LEFT_SOFT);
        frame();
        // Taken before continuing, so the test can check that the replaced game's tick has
        // stopped.
        Timer tick = (Timer) field(game, "gameTimer");
        press(Canvas.KEY_NUM5);
        assertCancelled("the replaced game's tick", tick);

        // Continuing puts a new object in canvas.game, so it is read again.
        game = canvas.game;
        assertEquals(9, canvas.screen);
        assertFalse(game.paused);
        assertEquals(1, game.level);
        assertEquals(10, roundScore());
        assertEquals(1, game.goodHits);
        assertEquals(1, game.hitCounts[GOOD]);
        long clock = System.currentTimeMillis() - game.stageStartTime;
        assertTrue(clock >= elapsed && clock < elapsed + 1000);
    }

    @Test
    public void nameEntryChecksTheNameThenStoresAndShowsTheTable() throws Exception {
        // Through toNameForm the total is 10: a round of 60 less a bad hit's 50.
        toNameForm();
        canvas.nameField.setString("");
        // Calls commandAction directly, as the form's submit command would.
        midlet.commandAction(canvas.submitCommand, canvas.nameForm);
        assertAlert("Your Name is blank");
        canvas.nameField.setString("A nn");
        midlet.commandAction(canvas.submitCommand, canvas.nameForm);
        assertAlert("No Space is allowed");
        assertNull(midlet.scores.names[0]);

        // Spaces around the name are trimmed and accepted. A blank name or an inner space raises
        // an alert and stores nothing.
        canvas.nameField.setString(" Ann ");
        midlet.commandAction(canvas.submitCommand, canvas.nameForm);
        assertEquals(5, canvas.screen);
        waitForCurrent(canvas);
        assertEquals("Ann", canvas.highScoreNames[0]);
        assertEquals(10, canvas.highScoreValues[0]);
        assertNotNull(canvas.game.state.store.getRecord("Robin Sample", 1));
    }

    @Test
    public void cancelReturnsToTheMenuAndStoresNothing() throws Exception {
        toNameForm();
        canvas.nameField.setString("Ann");
        // Cancel returns to the menu without adding to the table.
        midlet.commandAction(canvas.cancelCommand, canvas.nameForm);
        assertEquals(4, canvas.screen);
        waitForCurrent(canvas);
        assertNull(midlet.scores.names[0]);
    }

    @Test
    public void hidingStopsTheMusicAndPausesPlayShowingRestartsIt() throws Exception {
        toMenu(true);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        Thread.sleep(500);
        // With sound on, the test expects the menu player to be running during play.
        assertTrue(started(canvas.sound.menuPlayer));

        midlet.display.setCurrent(new Form("call"));
        waitFor("the canvas to hide", new Condition() {
            public boolean holds() {
                return canvas.game.paused;
            }
        });
        assertFalse(started(canvas.sound.menuPlayer));
        long elapsed = System.currentTimeMillis() - canvas.game.stageStartTime;
        // Hiding the canvas pauses play and freezes the clock at about its current value.
        assertTrue(Math.abs(elapsed - canvas.game.pausedElapsed) < 300);

        midlet.display.setCurrent(canvas);
        waitFor("the menu music", new Condition() {
            public boolean holds() {
                return started(canvas.sound.menuPlayer);
            }
        });
        // Showing the canvas again restarts the music but leaves play paused.
        assertTrue(canvas.game.paused);

        int frozen = canvas.game.pausedElapsed;
        Thread.sleep(300);
        midlet.display.setCurrent(new Form("another call"));
        waitFor("the canvas to hide again", new Condition() {
            public boolean holds() {
                return !started(canvas.sound.menuPlayer);
            }
        });
        // A second hide while already paused must not refreeze the clock, even though 300 ms have
        // passed.
        assertEquals("a paused clock stays frozen", frozen, canvas.game.pausedElapsed);
    }

    private static void assertCancelled(String what, Timer tick) {
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException. On a live timer the
            // empty task runs and the test fails.
            tick.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail(what + " still runs beside the new one");
        } catch (IllegalStateException cancelled) {
        }
    }

    /** A lost level with a total of 10 opens the name form. */
    private void toNameForm() throws Exception {
        continueFrom("1,0,0,60,0,0,1,0,0");
        hit(BAD);
        waitFor("the lose screen", new Condition() {
            public boolean holds() {
                return canvas.game.state.lost;
            }
        });
        press(RIGHT_SOFT);
        waitForCurrent(canvas.nameForm);
    }

    private void assertAlert(String text) throws Exception {
        waitFor("an alert", new Condition() {
            public boolean holds() {
                return midlet.display.getCurrent() instanceof Alert;
            }
        });
        assertEquals(text, ((Alert) midlet.display.getCurrent()).getString());
        // Shows the form again, so the next command acts on it.
        midlet.display.setCurrent(canvas.nameForm);
        waitForCurrent(canvas.nameForm);
    }
}
