/*
 * Drives the running game to check its core rules: which animation steps of an orb accept a key,
 * how good and bad hits move the stage and the path timing, when the reaction scenes play, how a
 * win with no points ends, and how a saved game's nine comma-separated fields are read back and
 * written out again. Most tests seed a record through continueFrom so that play begins at a chosen
 * level, score and stage. They then wait for an orb at a given step before pressing its slot key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules of play that the jobs rest on: the hit window, stages, scenes, save and continue. */
public class GameRulesTest extends GameTestSupport {

    /**
     * Polls until play is in mode 0 with an orb moving at exactly this step. If the orb is already
     * past the step, the wait lasts until a later orb reaches it.
     */
    private void waitForOrbAt(final int step) throws Exception {
        final GameHost game = canvas.game;
        waitFor("an orb at step " + step, new Condition() {
            public boolean holds() {
                return game.state.mode == 0 && game.moving && game.animStep == step;
            }
        });
    }

    @Test
    public void onlyStepsSixToEightScoreOnceAndOnlyOnTheSlotsKey() throws Exception {
        newGame();
        GameHost game = canvas.game;
        // A press at step 4 is outside the window. The test then expects a second press of the
        // same key at step 7 to score nothing either.
        waitForOrbAt(4);
        int key = game.expectedKey;
        press(Canvas.KEY_NUM0 + key);
        waitForOrbAt(7);
        press(Canvas.KEY_NUM0 + key);
        assertEquals(0, game.hitCounts[GOOD] + game.hitCounts[BAD]);

        waitForOrbAt(6);
        // Picks a key other than the expected one, wrapping 9 to 1, so a press inside the window
        // on the wrong slot must not score.
        press(Canvas.KEY_NUM0 + (game.expectedKey == 9 ? 1 : game.expectedKey + 1));
        assertEquals(0, game.hitCounts[GOOD] + game.hitCounts[BAD]);

        // Waiting for step 3 first makes the following step 7 belong to a fresh orb rather than
        // the one pressed on above.
        waitForOrbAt(3);
        waitForOrbAt(7);
        key = game.expectedKey;
        press(Canvas.KEY_NUM0 + key);
        // A second press on the same orb must not add another hit.
        press(Canvas.KEY_NUM0 + key);
        assertEquals(1, game.hitCounts[GOOD] + game.hitCounts[BAD]);
        // The round starts at zero, so one good orb leaves 10 and one bad orb leaves -50.
        assertEquals(game.orbKind == GOOD ? 10 : -50, roundScore());
    }

    @Test
    public void theStageRisesOnEnoughGoodHitsAndFallsOnEnoughBadHits() throws Exception {
        // The fields are level 1, clock 0, total 0, round 0, good hits 1, good count 0, bad hits
        // 1, bad count 0, stage 2. One more good hit lifts the stage to 3 and clears goodHits, and
        // one bad hit then drops it back to 2.
        continueFrom("1,0,0,0,1,0,1,0,2");
        GameHost game = canvas.game;
        hit(GOOD);
        assertEquals(3, game.stage);
        assertEquals(0, game.goodHits);
        assertEquals(12, game.pathFrames[0]);
        hit(BAD);
        assertEquals(2, game.stage);
        assertEquals(0, game.badHits);
        assertEquals(8, game.pathFrames[0]);
    }

    @Test
    public void aScenePlaysAfterEveryFourthGoodAndThirdBadHitThenPlayGoesOn() throws Exception {
        // The good count is 2 and the bad count is 2, so the second good hit makes the fourth and
        // opens scene mode 5, and one bad hit makes the third.
        continueFrom("1,0,0,0,0,2,0,2,2");
        final GameHost game = canvas.game;
        hit(GOOD);
        // The third good hit is not a fourth, so play stays in mode 0.
        assertEquals(0, game.state.mode);
        hit(GOOD);
        assertEquals(5, game.state.mode);
        assertEquals(GOOD, game.state.orbKind);
        assertTrue("good scene", shows(frame(), 0, 100, 176, 40, 0x40A040));
        hit(BAD);
        assertEquals(5, game.state.mode);
        assertEquals(BAD, game.state.orbKind);
        waitFor("play to go on", new Condition() {
            public boolean holds() {
                return game.state.mode == 0;
            }
        });
    }

    @Test
    public void aWinWithNoPointsGoesStraightToTheMenu() throws Exception {
        // Level 7 at stage 4 with 4 good hits and a round of -50: one good hit wins, leaving a
        // total of -40, and the right soft key then opens the menu instead of the name form.
        continueFrom("7,0,0,-50,4,0,0,0,4");
        hit(GOOD);
        assertEquals(2, canvas.game.state.mode);
        press(RIGHT_SOFT);
        assertEquals(4, canvas.screen);
        waitForCurrent(canvas);
    }

    @Test
    public void continueRestoresTheNineFieldsInOrderAndThePauseSavesThemSo() throws Exception {
        // The second field is the level clock in milliseconds. It is restored by setting
        // stageStartTime that far back, hence the one-second window below.
        continueFrom("3,65000,120,30,1,5,1,2,2");
        GameHost game = canvas.game;
        assertEquals(3, game.level);
        long clock = System.currentTimeMillis() - game.stageStartTime;
        assertTrue(clock >= 65000 && clock < 66000);
        assertEquals(120, game.totalScore);
        assertEquals(30, roundScore());
        assertEquals(1, game.goodHits);
        assertEquals(5, game.hitCounts[GOOD]);
        assertEquals(1, game.badHits);
        assertEquals(2, game.hitCounts[BAD]);
        assertEquals(2, game.stage);

        // Opens the pause menu, moves up to the exit item, selects it and confirms with the left
        // soft key, which stores the game.
        press(RIGHT_SOFT);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        press(LEFT_SOFT);
        // The newest record has the id just below getNextRecordId. The pattern allows the clock to
        // have run on to anywhere from 65000 to 69999 ms.
        String saved = new String(game.state.store.getRecord("Record", game.state.store.getNextRecordId("Record") - 1));
        assertTrue(saved, saved.matches("3,6[5-9]\\d\\d\\d,120,30,1,5,1,2,2"));
    }
}
