/*
 * Each test here checks one rule that the features depend on. Play tests call Phone.play(), which
 * stops the timer. They then move the game's sprites or set its private fields by reflection, and
 * draw single frames with Phone.frame(), so each frame's effect is seen alone. The magnet test
 * runs TickTask by hand instead of by timer. The last test restarts play and writes the store to
 * compare best scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the jobs rest on: selections wrapping, the volume range, the help text wrap and
 * scroll, lives, the magnet's ticks and the best score in the record store.
 */
public class RulesTest {

    /**
     * Canvas of the current run, replaced by each Phone.start() or Phone.menu().
     */
    private AmbulanceRunCanvas c;

    @After
    public void stop() {
        // Ends the MIDlet so a play test leaves no game running for the next one.
        Phone.stop();
    }

    @Test
    public void languageSelectionWrapsAtBothEnds() throws Exception {
        c = Phone.start();
        // NUM6 from the first language wraps back to the last, French.
        Phone.press(Canvas.KEY_NUM6, Phone.fire());
        assertEquals("Jouer", MenuGameCanvas.strings[1]);
        c = Phone.start();
        // Five NUM4 presses come round to English, the first, so the choice cycles through five
        // languages; one press alone gives German.
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4,
                Phone.fire());
        assertEquals("Play", MenuGameCanvas.strings[1]);
    }

    @Test
    public void menuSelectionWrapsAtBothEnds() throws Exception {
        c = Phone.menu();
        // From entry 2, NUM6 wraps to 6, and from 6 NUM4 wraps to 2.
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(6, c.menu);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(2, c.menu);
    }

    @Test
    public void volumeStaysWithinZeroToFive() throws Exception {
        c = Phone.menu();
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Phone.fire());
        // Volume starts at 5, so NUM6 leaves it there; six NUM2 presses would reach -1 but it
        // stops at 0.
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(5, Phone.get("volume"));
        for (int i = 0; i < 6; i++) {
            Phone.press(Canvas.KEY_NUM2);
        }
        assertEquals(0, Phone.get("volume"));
    }

    @Test
    public void helpTextBreaksAtAmpersandCutsLongWordsAndScrollsWithinItsLines() throws Exception {
        c = Phone.menu();
        // Set before Help opens so the wrap uses this text: each ampersand ends a line, and the
        // long word is wider than any line.
        MenuGameCanvas.strings[10] = "One&Unbreakablewordthatistoolongforanylineonthisscreen then&2&3&4&5&6&7&8";
        Phone.press(Canvas.KEY_NUM4, Phone.fire());
        Phone.look();
        String[] lines = (String[]) Phone.get("lines");
        assertEquals("One", lines[0]);
        // The too-wide word is cut with a hyphen, and its rest shares the next line with the
        // following word.
        assertTrue(lines[1].startsWith("Unbreakable") && lines[1].endsWith("-"));
        assertTrue(lines[2].endsWith("screen then"));
        assertEquals("8", lines[lines.length - 1]);
        // last is the greatest skipLines, the lines beyond one page; positive because the text is
        // taller than a page.
        int last = lines.length - (Integer) Phone.get("linesPerPage");
        assertTrue(last > 0);
        // RIGHT scrolls up and LEFT down: RIGHT at the top stays at 0, and last+1 LEFT presses
        // stop at last.
        Phone.press(c.getKeyCode(Canvas.RIGHT));
        assertEquals(0, Phone.get("skipLines"));
        for (int i = 0; i <= last; i++) {
            Phone.press(c.getKeyCode(Canvas.LEFT));
        }
        assertEquals(last, Phone.get("skipLines"));
        Phone.press(c.getKeyCode(Canvas.RIGHT));
        assertEquals(last - 1, Phone.get("skipLines"));
    }

    @Test
    public void aCollisionCostsOneLifeHoweverLongTheOverlapAndLivesStopAtZero() throws Exception {
        c = Phone.menu();
        Phone.play();
        Sprite player = (Sprite) Phone.get("playerSprite");
        // Placed just below the player, so as it moves up it overlaps the player over several
        // frames.
        Sprite car = obstacle("carBoatA", player.getY() + player.getHeight());
        for (int i = 0; i < 7; i++) {
            Phone.frame();
        }
        // After seven frames the car is fully above the player, yet the long overlap cost one life
        // only.
        assertTrue(car.getY() + car.getHeight() <= player.getY());
        assertEquals(1, Phone.get("lives"));
        // two obstacles at once with one life left
        obstacle("carBoatA", player.getY() + 15);
        obstacle("carBoatB", player.getY() + 15);
        Phone.frame();
        assertEquals(0, Phone.get("lives"));
        assertTrue(c.locked);
    }

    @Test
    public void pickupsNeverRaiseLivesAboveFive() throws Exception {
        c = Phone.menu();
        Phone.play();
        Sprite player = (Sprite) Phone.get("playerSprite");
        Sprite life = (Sprite) Phone.get("lifeSprite");
        ((Sprite) Phone.get("magnetSprite")).setVisible(false);
        Phone.set("lives", 4);
        for (int i = 0; i < 2; i++) {
            // The pickup is put over the player each pass; from 4 the first reaches 5 and the
            // second cannot go past it.
            life.setPosition(player.getX(), player.getY() + 5);
            life.setVisible(true);
            Phone.frame();
            assertEquals(5, Phone.get("lives"));
        }
        // every 250 hearts add a life, and the counter starts again
        c.magnetTaken = true;
        Phone.set("lives", 4);
        Sprite heart = ((Sprite[]) Phone.get("hearts"))[11];
        for (int i = 0; i < 2; i++) {
            // At 249 one collected heart makes 250, which gives a life and restarts the counter.
            Phone.set("heartsCollected", 249);
            // a heart in the other lane, above a third of the screen once it moves
            heart.setPosition(c.getWidth() / 4, c.getHeight() / 3);
            heart.setVisible(true);
            Phone.frame();
            assertTrue((Integer) Phone.get("heartsCollected") < 249);
            assertEquals(5, Phone.get("lives"));
        }
    }

    @Test
    public void heartsLaidOutWhileTheMagnetIsHeldAreHiddenOverALaneOneObstacleAndPlayGoesOn() throws Exception {
        c = Phone.menu();
        Phone.play();
        c.magnetTaken = true;
        Sprite[] hearts = (Sprite[]) Phone.get("hearts");
        for (Sprite heart : hearts) {
            heart.setFrame(1);
        }
        // the last block has left the top and a hidden lane-one obstacle is half way up
        hearts[11].setPosition(0, -100);
        Sprite breaker = (Sprite) Phone.get("speedBreakerA");
        breaker.setPosition(0, 0);
        breaker.setVisible(false);
        // an obstacle in each lane where the next block starts, whatever side it takes
        Sprite right = (Sprite) Phone.get("carBoatA");
        Sprite left = (Sprite) Phone.get("truckA");
        // Each sits just below the screen, 2 pixels from the centre on either side, so the next
        // block meets one whichever lane it takes.
        right.setPosition(c.getWidth() / 2 + 2, c.getHeight() + 15);
        left.setPosition(c.getWidth() / 2 - left.getWidth() - 2, c.getHeight() + 15);
        right.setVisible(true);
        left.setVisible(true);
        Phone.frame();
        // The new block's first heart lies low on the screen and is hidden over the obstacle, and
        // the frame finishes normally.
        assertFalse(hearts[0].isVisible());
        assertTrue(hearts[0].getY() > c.getHeight() / 2);
    }

    @Test
    public void theMagnetEndsAfterOneHundredTicksAndNoTickCountsInAMenu() throws Exception {
        c = Phone.menu();
        Phone.play();
        // A TickTask on the same canvas; each run() is one tick.
        TickTask tick = new TickTask(c);
        c.magnetTaken = true;
        for (int i = 0; i < 100; i++) {
            tick.run();
        }
        // A hundred ticks keep the magnet; the 101st ends it and resets magnetTicks to 0.
        assertTrue(c.magnetTaken);
        tick.run();
        assertFalse(c.magnetTaken);
        assertEquals(0, c.magnetTicks);
        c.inMenu = true;
        c.dirty = 0;
        c.magnetTaken = true;
        // With inMenu set, a tick neither marks the canvas dirty nor counts a magnet tick.
        tick.run();
        assertEquals(0, c.dirty);
        assertEquals(0, c.magnetTicks);
    }

    @Test
    public void theBestScoreRisesOnlyForALargerScoreAndIgnoresANonNumericRecord() throws Exception {
        c = Phone.menu();
        Phone.play();
        // Frames are drawn until the score is at least 1, so the first best is above zero.
        while (c.score < 1) {
            Phone.frame();
        }
        int score = c.score;
        Phone.press(Canvas.KEY_POUND);
        assertEquals(score, c.highScore);
        // A new game left at once by hash does not lower the best or the stored record.
        Phone.press(Phone.fire());
        Phone.press(Canvas.KEY_POUND);
        assertEquals(score, c.highScore);
        assertEquals(String.valueOf(score), Phone.records().elementAt(0));
        // The non-numeric record is read on the next paint and leaves highScore as it was.
        Phone.record("many");
        Phone.look();
        assertEquals(score, c.highScore);
    }

    /** Shows an obstacle of the program in the player's lane, top at y. */
    private static Sprite obstacle(String name, int y) throws Exception {
        Sprite player = (Sprite) Phone.get("playerSprite");
        Sprite sprite = (Sprite) Phone.get(name);
        // Placed in the player's column, 15 below the y given.
        sprite.setPosition(player.getX(), y + 15);
        sprite.setVisible(true);
        return sprite;
    }
}
