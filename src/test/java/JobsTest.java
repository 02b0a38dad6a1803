/*
 * Drives each feature of the game end to end through Phone, which runs EMidlet headless, feeds
 * keys to its canvas and paints it into images for pixel checks. The tests tell screens apart by
 * the canvas's state number. State 11 is language choice, 7 and then 9 come on the way to the menu
 * at 8, and menu entries 2 to 6 open the screen of the same number, from Play at 2 to Exit at 6.
 * Each test ends its MIDlet in stop(), so the next test starts fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the program, played through EMidlet's canvas inside MicroEmulator.
 */
public class JobsTest {

    /**
     * Colour found at the sampled point of the lane the ambulance stands in, and not at the other
     * lane's point.
     */
    private static final int WHITE = 0xffffff;
    /**
     * Background shown by both the pause screen and the game-over screen; counting it tells those
     * screens from play.
     */
    private static final int BACK_BG = 0x282846;
    /**
     * Colour of the filled part of the volume bar; its pixel count rises and falls with the
     * volume.
     */
    private static final int VOLUME_FILL = 0x28c828;

    /**
     * Canvas of the current run, replaced by every Phone.start() or Phone.menu().
     */
    private AmbulanceRunCanvas c;

    @After
    public void stop() {
        // Sets the exit state and paints, unless the MIDlet already ended, so no game or timer
        // carries into the next test.
        Phone.stop();
    }

    @Test
    public void startLoadsTheChosenLanguageThenShowsLogoSplashAndMenu() throws Exception {
        c = Phone.start();
        assertEquals(11, c.state);
        // One NUM4 moves from the first language to German, which fire loads into
        // MenuGameCanvas.strings.
        Phone.press(Canvas.KEY_NUM4, Phone.fire());
        assertEquals("Spielen", MenuGameCanvas.strings[1]);
        assertEquals(7, c.state);
        // The waits follow the timed screens in order, each failing after fifteen seconds.
        Phone.waitFor(() -> c.state == 9);
        Phone.waitFor(() -> c.state == 8);
    }

    @Test
    public void menuMovesTheHighlightAndOpensTheEntry() throws Exception {
        c = Phone.menu();
        // Sampled before moving, so the test needs only a change, not a fixed position.
        int firstRow = highlightRow(Phone.look());
        Phone.press(Canvas.KEY_NUM4);
        // The menu starts at entry 2, Play, and NUM4 steps forward to 3, Help.
        assertEquals(3, c.menu);
        assertNotEquals(firstRow, highlightRow(Phone.look()));
        // NUM5 opens the highlighted entry, so the state becomes its number.
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(3, c.state);
    }

    @Test
    public void playScoresAsObstaclesLeaveAndSwitchesLanes() throws Exception {
        c = Phone.menu();
        Phone.press(Phone.fire());
        assertEquals(2, c.state);
        // the timer ticks and the canvas's loop draws each tick
        Phone.waitFor(() -> c.score >= 1);
        // Stopping the timer and waiting out a tick already under way leaves the test as the only
        // one drawing, so the pixels checked come from its own frames.
        c.stopTimer();
        Thread.sleep(150);
        // NUM4 moves the ambulance to the lane sampled at x 75, NUM6 back to the one at x 100;
        // frame() redraws before each look.
        Phone.press(Canvas.KEY_NUM4);
        Phone.frame();
        Image screen = Phone.look();
        assertEquals(WHITE, Phone.pixel(screen, 75, 40));
        assertNotEquals(WHITE, Phone.pixel(screen, 100, 40));
        Phone.press(Canvas.KEY_NUM6);
        Phone.frame();
        assertEquals(WHITE, Phone.pixel(Phone.look(), 100, 40));
    }

    @Test
    public void gameOverShowsTheScoresStoresTheBestAndFiveReturnsToMenu() throws Exception {
        c = Phone.menu();
        Phone.play();
        // Frames are drawn by hand until the game locks; 3000 is a ceiling so a game that never
        // ends fails on the lives check instead of looping.
        for (int i = 0; i < 3000 && !c.locked; i++) {
            Phone.frame();
        }
        assertEquals(0, Phone.get("lives"));
        // The frame after the lock paints the game-over screen, and the next one writes the score
        // to the emptied store as its only record.
        Phone.frame();
        assertTrue(Phone.count(Phone.look(), BACK_BG) > 0);
        Phone.frame();
        assertEquals(1, Phone.records().size());
        assertEquals(String.valueOf(c.score), Phone.records().elementAt(0));
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(8, c.state);
    }

    @Test
    public void starPausesAndResumesAndHashReturnsToMenuRaisingTheBest() throws Exception {
        c = Phone.menu();
        Phone.press(Phone.fire());
        Phone.waitFor(() -> c.score >= 1);
        // Star pauses: the timer is cancelled and dropped, and the pause screen is painted.
        Phone.press(Canvas.KEY_STAR);
        assertTrue(c.inMenu);
        assertNull(c.timer);
        assertTrue(Phone.count(Phone.look(), BACK_BG) > 0);
        Phone.press(Canvas.KEY_STAR);
        assertFalse(c.inMenu);
        assertNotNull(c.timer);
        // Hash from the pause goes to the menu and, with no best stored yet, makes this score the
        // best and writes it.
        Phone.press(Canvas.KEY_POUND);
        assertEquals(8, c.state);
        assertEquals(c.score, c.highScore);
        assertEquals(String.valueOf(c.score), Phone.records().elementAt(0));
        // paused, then # to the menu: the next game pauses on its first *
        Phone.press(Phone.fire(), Canvas.KEY_STAR, Canvas.KEY_POUND, Phone.fire(), Canvas.KEY_STAR);
        assertTrue(c.inMenu);
        assertNull(c.timer);
    }

    @Test
    public void bestScoreIsReadAtStartSoItSurvivesARestart() throws Exception {
        c = Phone.menu();
        // Painting the menu reads the store, so the 42 put there becomes highScore.
        Phone.record("42");
        Phone.look();
        assertEquals(42, c.highScore);
        // A new MIDlet reads the same store at start.
        c = Phone.start();
        assertEquals(42, c.highScore);
    }

    @Test
    public void helpShowsTheWrappedTextAndGoesBack() throws Exception {
        c = Phone.menu();
        Phone.press(Canvas.KEY_NUM4, Phone.fire());
        assertEquals(3, c.state);
        Phone.look();
        String[] lines = (String[]) Phone.get("lines");
        assertEquals("Drive the ambulance up the road.", lines[0]);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(8, c.state);
    }

    @Test
    public void secondTextScreenShowsItsBodyAndGoesBack() throws Exception {
        c = Phone.menu();
        // Three NUM4 presses step from entry 2 to 5.
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Phone.fire());
        assertEquals(5, c.state);
        Phone.look();
        assertEquals("Ambulance Run", ((String[]) Phone.get("lines"))[0]);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(8, c.state);
    }

    @Test
    public void volumeKeysChangeTheFilledBar() throws Exception {
        c = Phone.menu();
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Phone.fire());
        assertEquals(4, c.state);
        // Volume starts at 5, the top, so this is the full bar; NUM2 lowers it to 4 and NUM6
        // restores the count.
        int full = Phone.count(Phone.look(), VOLUME_FILL);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(4, Phone.get("volume"));
        assertTrue(Phone.count(Phone.look(), VOLUME_FILL) < full);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(full, Phone.count(Phone.look(), VOLUME_FILL));
        Phone.press(Canvas.KEY_POUND);
        assertEquals(8, c.state);
    }

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        c = Phone.menu();
        // From the first entry NUM6 wraps round to the last.
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(6, c.menu);
        Phone.press(Phone.fire());
        // Painting the exit state ends the MIDlet.
        Phone.look();
        assertNotEquals(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void hiddenGameShowsTheQuitPromptWhereStarResumesAndHashExits() throws Exception {
        c = Phone.menu();
        Phone.press(Phone.fire());
        // Hiding the canvas mid-game stops the timer and paints a prompt with pure red pixels.
        c.hideNotify();
        assertNull(c.timer);
        assertTrue(Phone.count(Phone.look(), 0xff0000) > 0);
        Phone.press(Canvas.KEY_STAR);
        assertNotNull(c.timer);
        assertFalse(c.inMenu);
        c.hideNotify();
        Phone.press(Canvas.KEY_POUND);
        assertNotEquals(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** The top row of the grey bar behind the selected menu entry. */
    private static int highlightRow(Image screen) {
        for (int x = screen.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < screen.getHeight(); y++) {
                if (Phone.pixel(screen, x, y) == 0xd1d1d1) {
                    return x;
                }
            }
        }
        return -1;
    }
}
