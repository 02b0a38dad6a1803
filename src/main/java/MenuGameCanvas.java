/*
 * Runs the shell around a game whose screens are shown sideways: a worker thread started by the
 * constructor moves from the language choice through a logo and a splash screen to the menu, then
 * redraws the game whenever dirty is positive. Most screens are drawn into an image whose width is
 * the display height and then copied onto the display turned by 90 degrees. keyPressed on the
 * event thread and run on the worker thread share state, inMenu, paused and the other flags, which
 * decide both what paint draws and what keys do. The menu cursor value is also the state entered
 * on FIRE. Subclasses supply the game itself through the abstract timer, drawing, score and key
 * hooks.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Base game canvas: language selection, logo and splash screens, menu, help
 * and volume screens, and the loop that redraws the running game. Screens are
 * drawn into an off-screen image and rotated by 90 degrees onto the display.
 */
public abstract class MenuGameCanvas extends GameCanvas implements Runnable {

    // screen states kept in state
    private static final int STATE_PAUSE = 1;
    /**
     * States 2 to 6 must stay equal to the menu positions, because FIRE in the menu stores the
     * cursor value straight into state.
     */
    private static final int STATE_PLAY = 2;
    private static final int STATE_HELP = 3;
    private static final int STATE_VOLUME = 4;
    private static final int STATE_HELP2 = 5;
    private static final int STATE_EXIT = 6;
    private static final int STATE_COMPANY = 7;
    private static final int STATE_MENU = 8;
    private static final int STATE_INTROSPLASHSCREEN = 9;
    private static final int STATE_LANGUAGE = 11;
    /**
     * 114 lies outside the menu range 2 to 6, so the menu cursor can never select this state.
     */
    private static final int STATE_HIGHSCORE = 114;

    /**
     * Taken from getWidth and getHeight; as the screens are rotated, screenHeight is the width of
     * the off-screen images and screenWidth their height.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Sixteen texts of the chosen language, read in order by loadTexts; paint picks menu labels,
     * titles, help texts and the pause and game-over lines from it by index. Being static, it is
     * shared by every instance.
     */
    protected static final String strings[] = new String[16];
    /**
     * Positions in this list are what langIndexes stores; the same positions select the names,
     * headings and flag icons in drawLanguageMenu.
     */
    private static String[] langPaths = {"/lan/lang.en", "/lan/lang.de", "/lan/lang.es", "/lan/lang.it", "/lan/lang.fr"};
    /**
     * Filled from the front with the langPaths positions of the language files found; only the
     * first langCount slots are valid, the rest stay -1.
     */
    private int[] langIndexes = {-1, -1, -1, -1, -1};
    private int langCount = 0;
    /**
     * Graphics of the GameCanvas off-screen buffer, taken once in the constructor.
     */
    Graphics g;
    /**
     * Written by both the key event thread and the worker in run, hence volatile so each sees the
     * other's change.
     */
    public volatile int state;
    private Player player = null;
    private Player sound = null;
    Timer timer;
    TimerTask timerTask;
    private Image vol;
    private Image volumeFill;
    int minLevel;
    /**
     * exitGame raises this to at least minLevel, which the constructor sets to 1.
     */
    private int level = 1;
    /**
     * One-based position in the menu list, kept between 2 and menuCount by keyPressed; on FIRE it
     * becomes the new state, so 2 plays and 6 exits.
     */
    int menu;
    /**
     * Recomputed on every menu paint, so 140 holds only until the first one.
     */
    private int menuTop = 140;
    private int rowHeight = 17;
    /**
     * Positive when the game frame must be redrawn; run draws the frame and clears it.
     */
    volatile int dirty;
    /**
     * Level from 0 to 5; the volume screen shows 16 pixels of filled bar per level.
     */
    private int volume = 5;
    /**
     * Set by the menu paint; keyPressed wraps the cursor against it, and while it is still 0 any
     * LEFT press resets the cursor to 2.
     */
    private int menuCount = 0;
    int score = 0;
    private boolean paused;
    /**
     * True while the game is stopped behind the menu, pause or game-over screen; run skips all its
     * work while it is set, and key releases and repeats are not passed to the game.
     */
    volatile boolean inMenu;
    private boolean gameOver;
    /**
     * Cleared by exitGame to end the loop in run.
     */
    private volatile boolean running = true;
    /**
     * When true, STAR and POUND in play have no effect, and FIRE or 5 clears it and returns to the
     * menu.
     */
    boolean locked = false;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Small font used for the help texts, so their wrapping and page size are measured with it.
     */
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Cleared on most screen changes and set to 1 by the first menu paint after that.
     */
    private int menuDrawn;
    RecordStorage gameData;
    Vector entries;
    int highScore = 0;
    /**
     * Off-screen image with width and height swapped, drawn into only by the high-score screen and
     * copied rotated onto the display.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private Image image;
    /**
     * Position of the highlighted entry among the langCount languages found, not among langPaths.
     */
    private int langIndex;
    // paragraph-specific variables
    private String[] lines;
    /**
     * Filled by drawWrappedText on every help paint; keyPressed reads lineCount and linesPerPage
     * to bound scrolling, so the limits match the help text last painted.
     */
    private int lineCount;
    /**
     * Number of wrapped lines scrolled past the top; reset to 0 when leaving a help screen and
     * when an entry is chosen in the menu.
     */
    private int skipLines;
    private int linesPerPage;

    public MenuGameCanvas() {
        // false keeps key events delivered to keyPressed and the other key handlers.
        super(false);

        setFullScreenMode(true);
        g = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();

        // read texts

        loadLanguages();

        gameData = new RecordStorage();

        entries = new Vector();

        // With a single language file, loadLanguages has already read its texts, so the language
        // screen is skipped; run makes the same choice again when it starts.
        if (langCount == 1) {
            state = STATE_COMPANY;
        } else {
            state = STATE_LANGUAGE;
        }
        minLevel = 1;
        try {
            // Empty and filled volume bar images; if either fails to load, the error is printed
            // and the volume screen later stops drawing at its first use of the image.
            vol = Image.createImage("/vol0.png");
            volumeFill = Image.createImage("/vol1.png");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Height and width are swapped so that, turned by 90 degrees, the image fills the display.
        buffer = Image.createImage(getHeight(), getWidth());
        bufferGraphics = buffer.getGraphics();
        image = Image.createImage(this.getHeight(), 20);
        menu = 2;
        // Started last so run finds langCount, state and the images already set.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads strings.length UTF strings from the resource into strings; on a read error or a
     * missing resource, where getResourceAsStream returns null, the exception is swallowed and the
     * entries not yet read keep their earlier values.
     */
    private void loadTexts(String path) {
        InputStream is = this.getClass().getResourceAsStream(path);
        try {
            DataInputStream dis = new DataInputStream(is);
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
        } catch (Exception ex) {
        }
        try {
            // Closed in its own try so a failed read still closes the stream; a null stream makes
            // close throw, which is also ignored.
            is.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Probes each language file by reading one byte; a missing file yields a null stream, the read
     * throws, and that language is skipped. An empty file still counts, as read returns -1 without
     * throwing.
     */
    private void loadLanguages() {
        for (int i = 0; i < langPaths.length; i++) {
            try {
                InputStream is = this.getClass().getResourceAsStream(langPaths[i]);
                is.read();
                is.close();
            } catch (Exception ex) {
                continue;
            }
            // Found languages are packed to the front, e.g. with only the German and French files
            // present, langIndexes starts 1, 4 and langCount is 2.
            langIndexes[langCount++] = i;
        }
        // Only with one language are texts loaded here; otherwise they wait for FIRE on the
        // language screen.
        if (langCount == 1) {
            loadTexts(langPaths[langIndexes[0]]);
        }
    }

    /**
     * Draws the language list rotated onto g; any exception, such as a missing flag icon, drops
     * the whole frame, as the copy onto g comes last.
     */
    private void drawLanguageMenu(Graphics g) {

        Image buf2;

        try {
            buf2 = Image.createImage(this.getHeight(), this.getWidth());
            Graphics gr = buf2.getGraphics();
            Image backBG = Image.createImage("/backBG.png");
            gr.drawImage(backBG, 0, 0, 0);
            gr.setFont(font);
            gr.setColor(0xffffff);
            String[] lang = {"English", "Deutsch", "Español", "Italiano", "Français"};
            String[] selectLang = {"Select Language", "Sprache wählen", "Elegir Idioma", "Seleziona Lingua", "Sélectionnez un Langue"};

            Font i18nFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            gr.setFont(font);
            gr.setColor(64, 223, 64);
            // The heading uses the highlighted language's own wording, so it changes as the cursor
            // moves.
            gr.drawString("" + selectLang[langIndexes[langIndex]], this.screenHeight / 2, 0, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < langCount; i++) {
                gr.setFont(i18nFont);
                gr.setColor(0xffffff);
                // Rows start at a fifth of the display width and are 15 pixels apart; with width
                // 240 the rows lie at y 48, 63, 78.
                gr.drawString("" + lang[langIndexes[i]], this.screenHeight / 2 - 15, this.getWidth() / 5 + i * 15, Graphics.LEFT | Graphics.TOP);
                // Flag icons are numbered by their position in langPaths, like the names.
                Image flagImage = Image.createImage("/langIcons/icon" + langIndexes[i] + ".png");
                gr.drawImage(flagImage, this.screenHeight / 2 - 15 - 2 * flagImage.getWidth(), this.getWidth() / 5 + i * 15, Graphics.LEFT | Graphics.TOP);
            }
            gr.setColor(0, 200, 30);
            // Redraws the highlighted name in green over its white copy.
            gr.drawString("" + lang[langIndexes[langIndex]], this.screenHeight / 2 - 15, this.getWidth() / 5 + 15 * langIndex, Graphics.LEFT | Graphics.TOP);

            // TRANS_ROT90 turns the getHeight-by-getWidth image so it covers the display.
            g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps text to the screen and draws it from y = 50, shifted up by the
     * lines scrolled past. '&' forces a line break; a word too long for a line
     * is cut and ends with a hyphen.
     */
    private void drawWrappedText(Graphics g, String text, Font font, int x, int y, int w,
            int color, int textAlignment) {
        // screenHeight is the width of the rotated images; 30 pixels of it are left out of each
        // line.
        int maxWidth = screenHeight - 30;
        int length = text.length();
        // Initial line estimate of three array slots per line width of text, at least 5; e.g. text
        // 1000 pixels wide with maxWidth 210 gives 1000 / 210 * 3 = 12.
        int capacity = font.stringWidth(text) / maxWidth * 3;
        if (capacity < 5) {
            capacity = 5;
        }
        String[] textLines = new String[capacity];
        boolean hardWrap = false;
        int lineIndex = 0;
        // start of the current line
        int k = 0;
        // end of the current word
        int j = 0;
        // end of the following word
        int next = 0;
        // amp holds the next '&', or length when there is none, so comparisons against j treat a
        // missing break as lying beyond the text.
        int amp = text.indexOf('&');
        if (-1 == amp) {
            amp = length;
        }

        do {
            // Moves j to the next space; when none is left the last word ends at length.
            j = text.indexOf(' ', j + 1);
            if (-1 == j) {
                j = length;
            } else {
                next = text.indexOf(' ', j + 1);
                if (-1 == next) {
                    next = length;
                }
                int nextAmp;
                // A '&' before the following space ends the following word there, so text after a
                // forced break is not measured as part of it.
                if (amp != length && (nextAmp = text.indexOf('&', j + 1)) < next) {
                    next = nextAmp;
                }
            }

            // A '&' at or before the current word end cuts the line at the '&' and moves amp on to
            // the next one.
            if (amp <= j) {
                hardWrap = true;
                j = amp;
                amp = text.indexOf('&', amp + 1);
                if (-1 == amp) {
                    amp = length;
                }
            }

            // A line ends when a break is forced or adding the following word would pass maxWidth;
            // otherwise j only advances and the line keeps growing.
            if (hardWrap || maxWidth < font.substringWidth(text, k, next - k)) {
                hardWrap = false;
                // A single word wider than the line is shortened one character at a time until it
                // fits within maxWidth - 10, leaving room for the hyphen.
                if (maxWidth < font.substringWidth(text, k, j - k)) {
                    /* the word does not fit, cut it */
                    do {
                        j--;
                    } while (maxWidth - 10 < font.substringWidth(text, k, j - k));
                    textLines[lineIndex] = text.substring(k, j) + "-";
                    // With j moved back here, the j++ below leaves k on the first character cut
                    // off, so that character starts the next line instead of being skipped like a
                    // space.
                    j--;
                } else {
                    textLines[lineIndex] = text.substring(k, j);
                }
                // When the array is full its lines are copied into one of double size, e.g. 12
                // slots become 24.
                if (++lineIndex >= capacity) {
                    String[] temp = new String[capacity];
                    System.arraycopy(textLines, 0, temp, 0, capacity);
                    capacity <<= 1;
                    textLines = new String[capacity];
                    System.arraycopy(temp, 0, textLines, 0, temp.length);
                }
                // Steps over the space or '&' that ended the line, so the next line starts at the
                // following character.
                j++;
                k = j;
            }
        } while (j < length);

        // Trims the array to the lines found; lines, lineCount and linesPerPage are replaced on
        // every call.
        String[] result = new String[lineIndex];
        System.arraycopy(textLines, 0, result, 0, lineIndex);
        lines = result;
        lineCount = lines.length;
        // Lines that fit between y 50 and screenWidth - 50; e.g. screenWidth 320 and font height
        // 14 give 220 / 14 = 15.
        linesPerPage = (screenWidth - 100) / font.getHeight();
        // Each skipped line moves the text up by one line step, font height plus 1.
        int yOffset = skipLines * (font.getHeight() + 1);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // Lines starting outside y 50 to screenWidth - 50 are left out by drawLines, which hides
        // the lines scrolled past.
        drawLines(g, 50, screenWidth - 50, font, lines, x, 50 - yOffset, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws each line whose top lies in [minY, maxY) and steps y by font height plus 1 for every
     * line, drawn or not, returning the y below the last. E.g. height 14 and firstLineY 20: lines
     * at 20 and 35 are skipped, the one at 50 is drawn.
     */
    private static int drawLines(Graphics g, int minY, int maxY, Font font, String[] lines,
            int x, int firstLineY, int align) {
        int deltaY = font.getHeight() + 1;
        int scrollY = firstLineY;

        g.setFont(font);

        for (int i = 0; i < lines.length; i++) {
            if (minY <= scrollY && scrollY < maxY) {
                // The empty-string prefix turns a null entry into the text null instead of
                // throwing.
                g.drawString("" + lines[i], x, scrollY, align);
            }

            scrollY += deltaY;
        }

        return scrollY;
    }

    /**
     * Shows the up arrow when lines are scrolled past and the down arrow while skipLines is below
     * lineCount - linesPerPage, the same limits keyPressed enforces; both rely on the fields set
     * by the drawWrappedText call just before.
     */
    private void drawScrollArrows(Graphics g, int height, int firstLine, int lastLine, int totalLines) {
        try {
            if (skipLines > 0) {
                g.drawImage(Image.createImage("/up.png"), this.getHeight() / 2, font2.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
            }
            if (skipLines < lineCount - linesPerPage) {
                // y is the display width, the bottom edge of the rotated image, used with a BOTTOM
                // anchor.
                g.drawImage(Image.createImage("/down.png"), this.getHeight() / 2, this.getWidth(),
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the screen by state. Most screens are built in an image of swapped size and copied
     * onto g turned by 90 degrees as the last step, so an exception while building leaves that
     * frame undrawn.
     */
    public void paint(Graphics g) {

        Image buf2;
        switch (state) {
            case STATE_PLAY:
                // The running game is drawn into the GameCanvas buffer; flushGraphics shows it here.
                super.paint(g);

                // The pause overlay needs paused and inMenu both set and gameOver clear; after
                // hideNotify gameOver is also set, so the game-over screen shows instead.
                if (paused && inMenu && !gameOver) {
                    try {
                        buf2 = Image.createImage(this.getHeight(), this.getWidth());
                        Graphics gr = buf2.getGraphics();
                        Image backBG = Image.createImage("/backBG.png");
                        gr.drawImage(backBG, 0, 0, 0);
                        gr.setFont(font);
                        gr.setColor(0xffffff);
                        gr.drawString("" + strings[8], this.getHeight() / 2,
                                this.getWidth() / 2 - font.getHeight(),
                                Graphics.HCENTER | Graphics.TOP);

                        g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                    }
                } else if (gameOver) {

                    try {
                        buf2 = Image.createImage(this.getHeight(), this.getWidth());

                        Graphics gr = buf2.getGraphics();
                        Image backBG = Image.createImage("/backBG.png");

                        gr.drawImage(backBG, 0, 0, 0);
                        gr.setFont(font);
                        gr.setColor(0xffffff);
                        gr.drawString("" + strings[7], this.getHeight() / 2,
                                this.getWidth() / 2 - font.getHeight(),
                                Graphics.HCENTER | Graphics.TOP);
                        gr.setColor(255, 0, 0);
                        // Coloured boxes at the two bottom corners back the two key labels; the
                        // left one is as wide as strings[12] plus 5, and the right one starts that
                        // far from the right edge.
                        gr.fillRect(this.getHeight() - font.stringWidth(strings[12]) - 5, this.getWidth() - font.getHeight() - 5, this.getWidth(), this.getHeight());
                        gr.setColor(0, 0, 255);
                        gr.fillRect(0, this.getWidth() - font.getHeight() - 5, font.stringWidth(strings[12]) + 5, this.getHeight());
                        gr.setColor(255, 255, 255);
                        gr.drawString("" + strings[12], this.getHeight(), this.getWidth(), Graphics.RIGHT | Graphics.BOTTOM);
                        gr.drawString("" + strings[13], 0, this.getWidth(), Graphics.LEFT | Graphics.BOTTOM);

                        g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case STATE_PAUSE:
                break;

            case STATE_HELP:
                try {
                    buf2 = Image.createImage(this.getHeight(), this.getWidth());
                    Graphics gr = buf2.getGraphics();
                    Image backBG = Image.createImage("/backBG.png");
                    gr.drawImage(backBG, 0, 0, 0);
                    // The text is wrapped again on every paint, refreshing lineCount and
                    // linesPerPage for the scroll checks in keyPressed.
                    drawWrappedText(gr, strings[10], titleFont, getHeight() / 2, 50, 30, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
                    drawScrollArrows(gr, screenHeight - 100, linesPerPage * skipLines, linesPerPage * skipLines
                            + linesPerPage - 1, lineCount);
                    gr.setFont(font);
                    // strings[2] is also this entry's menu label, so the title matches the entry
                    // chosen.
                    gr.drawString(strings[2],
                            screenHeight / 2, 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                break;

            case STATE_HELP2:
                try {
                    buf2 = Image.createImage(this.getHeight(), this.getWidth());
                    Graphics gr = buf2.getGraphics();
                    Image backBG = Image.createImage("/backBG.png");
                    gr.drawImage(backBG, 0, 0, 0);
                    gr.setFont(font);
                    // Same steps as the help screen, with strings[11] as body and strings[5], its
                    // menu label, as title.
                    drawWrappedText(gr, strings[11], titleFont, getHeight() / 2, 50, 30, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);
                    drawScrollArrows(gr, screenHeight - 100, linesPerPage * skipLines, linesPerPage * skipLines
                            + linesPerPage - 1, lineCount);
                    gr.setFont(font);
                    gr.drawString(strings[5],
                            screenHeight / 2, 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                break;

            case STATE_VOLUME:

                try {

                    buf2 = Image.createImage(this.getHeight(), this.getWidth());
                    Graphics gr = buf2.getGraphics();
                    Image backBG = Image.createImage("/backBG.png");
                    gr.drawImage(backBG, 0, 0, 0);
                    gr.setColor(0xffffff);

                    gr.setFont(font);
                    gr.drawString("" + strings[4], screenHeight / 2, 0, Graphics.HCENTER | Graphics.TOP);
                    Image vl = Image.createImage("/vol.png");
                    gr.drawImage(vl, this.getHeight() / 2 - vol.getHeight() / 2 - vl.getWidth(), this.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    gr.drawImage(vol, this.getHeight() / 2 + vol.getWidth() / 3, this.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // the clip width shows as much of the filled bar as the volume level
                    gr.setClip(this.getHeight() / 2 - vol.getWidth() / 5, this.getWidth() / 2 - 25, 16 * volume, 55);
                    gr.drawImage(volumeFill, this.getHeight() / 2 + vol.getWidth() / 3, this.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Asks for another paint from inside paint, so the volume screen keeps being
                    // redrawn while it is shown.
                    repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case STATE_COMPANY:
                // The logo and splash are drawn on the display directly, without the rotation used
                // elsewhere.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    g.drawImage(Image.createImage("/logo.png"), getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case STATE_INTROSPLASHSCREEN:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    Image background = Image.createImage("/splash.png");

                    g.drawImage(background, 0, 0,
                            Graphics.LEFT | Graphics.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared so the next menu paint counts as the first.
                menuDrawn = 0;
                break;

            case STATE_EXIT:
                // Reached when the exit entry, menu 6, is chosen, so exiting happens from inside
                // paint.
                exitGame();
                break;

            case STATE_MENU:

                try {
                    buf2 = Image.createImage(this.getHeight(), this.getWidth());
                    Graphics gr = buf2.getGraphics();
                    Image backBG = Image.createImage("/backBG.png");
                    gr.setFont(font2);
                    gr.drawImage(backBG, 0, 0, 0);
                    gr.setFont(font2);
                    gr.drawImage(Image.createImage("/menu.png"), this.getHeight() / 2, 0,
                            Graphics.HCENTER | Graphics.TOP);
                    // Six texts, but the row loop starts at 1, so index 0 is never a row; rows 1
                    // to 5 match menu values 2 to 6 and the states PLAY, HELP, VOLUME, HELP2 and
                    // EXIT.
                    String[] m = new String[]{strings[0], strings[1], strings[2], strings[4], strings[5], strings[6]};
                    menuCount = m.length;
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // The list is laid out from the bottom of the rotated buffer up. For example,
                    // width 240, six entries and rowHeight 17 give 240 - 5 * 17 - 2 = 153 for the
                    // top line.
                    menuTop = this.getWidth() - (m.length - 1) * rowHeight - 2;
                    g.setColor(0xffffff);
                    gr.setColor(0, 0, 0);

                    // highlight behind the selected entry
                    gr.fillRect(0, menuTop + rowHeight * (menu - 1) - rowHeight + 2, font.stringWidth(m[menu - 1]) + 30, 16);
                    gr.setColor(209, 209, 209);
                    // The lighter box starts at x 20, leaving the dark strip at the left behind
                    // the icon.
                    gr.fillRect(20, menuTop + rowHeight * (menu - 1) - rowHeight + 2, font.stringWidth(m[menu - 1]) + 10, 16);
                    int i = 1;
                    gr.setColor(0, 0, 255);
                    for (; i < m.length; i++) {
                        // Icons are numbered like the rows, icon1 to icon5, each bottom-aligned at
                        // menuTop + rowHeight * i.
                        gr.drawImage(Image.createImage("/icon/icon" + i + ".png"), 0, menuTop + rowHeight * i, Graphics.LEFT | Graphics.BOTTOM);

                        gr.drawString("" + m[i], 22, menuTop + rowHeight * i - rowHeight / 2 + rowHeight / 3 + 2, Graphics.LEFT | Graphics.BOTTOM);

                    }
                    gr.setColor(255, 0, 0);
                    // Redraws the selected entry in red over its blue copy.
                    gr.drawString("" + m[menu - 1], 22, menuTop + rowHeight * (menu - 1) - rowHeight / 2 + rowHeight / 3 + 2, Graphics.LEFT | Graphics.BOTTOM);

                    // The high score is reloaded from storage on every menu paint.
                    loadHighScore();
                    gr.setColor(255, 255, 0);
                    gr.drawImage(Image.createImage("/highScore2.png"), this.getHeight(), this.getWidth() - font2.getHeight() - 5, Graphics.RIGHT | Graphics.BOTTOM);
                    // field behind the high score
                    gr.setColor(229, 243, 123);
                    gr.fillRect(screenHeight / 2 + 10, screenWidth - font2.getHeight(), screenHeight / 2 - 2 - 10, font2.getHeight());
                    gr.setColor(24, 0, 255);
                    gr.drawString("" + highScore, screenHeight / 2 + screenHeight / 3 - 8, screenWidth, Graphics.HCENTER | Graphics.BOTTOM);

                    gr.setColor(0xffff00);
                    gr.setStrokeStyle(1);
                    // Yellow outline around the highlight, with a line at x 20 between icon and
                    // text.
                    gr.drawRect(0, menuTop + rowHeight * (menu - 1) - rowHeight + 2, font.stringWidth(m[menu - 1]) + 30, 16);
                    gr.drawLine(20, menuTop + rowHeight * (menu - 1) - rowHeight + 2, 20, menuTop + rowHeight * (menu - 1) - rowHeight + 4 + 16);
                    g.drawRegion(buf2, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                    System.out.println("draw menu error");
                }
                // A repaint from within paint keeps the menu redrawn even while run does nothing,
                // as it does whenever inMenu is set.
                repaint();
                // The first menu paint after menuDrawn was cleared only marks it as done; the
                // method ends either way.
                if (0 == menuDrawn) {
                    menuDrawn = 1;
                    return;
                }
                break;

            case STATE_LANGUAGE:
                drawLanguageMenu(g);
                break;

            case STATE_HIGHSCORE:
                // Uses the shared buffer rather than a fresh image; this is the only screen
                // drawing into it.
                bufferGraphics.setColor(206, 42, 72);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
                bufferGraphics.setColor(0xffffff);
                bufferGraphics.setFont(font);
                loadHighScore();
                bufferGraphics.drawString("" + highScore, screenHeight / 2, screenWidth / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawRegion(buffer, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);

                break;
        }
    }

    /**
     * Starts the game tick, unless it is already running.
     */
    abstract void startTimer();

    /**
     * Starts the game chosen from the menu.
     */
    public abstract void startGame();

    /**
     * Stores the best score in the record store.
     */
    public abstract void saveHighScore();

    /**
     * Reads the best score from the record store before it is drawn.
     */
    public abstract void loadHighScore();

    /**
     * Stops the game tick.
     */
    abstract void stopTimer();

    /**
     * Paints a single frame of the game.
     * 
     * @param g
     */
    abstract void drawGame(Graphics g);

    /**
     * Stops the game and ends the loop in run; called for the exit entry from paint and for POUND
     * on the game-over screen.
     */
    private void exitGame() {
        // The level is kept at least at minLevel before it is saved.
        if (level < minLevel) {
            level = minLevel;
        }

        try {
            stopTimer();
            // running is cleared only after stopTimer returns, so a failed stop keeps the loop
            // alive. cleanup() runs either way.
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        cleanup();
    }

    abstract void cleanup();

    /**
     * Pauses the game when the screen is hidden.
     */
    public void hideNotify() {
        try {
            // The score is saved on every hide, before the play-only steps, so it is kept whatever
            // screen was showing.
            saveHighScore();
            if (state == STATE_PLAY) {
                inMenu = true;
                // gameOver is set too, so after the return the game-over screen shows; STAR there
                // restarts the timer and clears the flags without calling startGame.
                gameOver = true;
                stopTimer();
            }
            menuDrawn = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles keypad presses of the player. The screen is rotated, so LEFT and
     * 4 move down a list, RIGHT and 6 move up.
     * 
     * @param keyCode
     */
    public void keyPressed(int keyCode) {
        // Both the game action and the raw key code are tested below, so either mapping triggers a
        // command.
        int gameAction = getGameAction(keyCode);

        try {
            // The language screen is handled before the switch; after FIRE, state is COMPANY,
            // which the switch ignores, and run then shows the logo.
            if (state == STATE_LANGUAGE) {
                if ((gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4)) {
                    System.out.println("count:::" + langIndex);
                    // Wraps to the first entry after the last, e.g. with langCount 3 index 2 is
                    // above 1 and becomes 0.
                    if (langIndex > langCount - 2) {
                        langIndex = 0;
                    } else {
                        langIndex++;
                    }
                }

                if ((gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6)) {
                    langIndex--;
                    if (langIndex < 0) {
                        langIndex = langCount - 1;
                    }
                }
                if (gameAction == Canvas.FIRE) {
                    // Loads the language at this list position through langIndexes, not langPaths
                    // directly.
                    loadTexts(langPaths[langIndexes[langIndex]]);
                    state = STATE_COMPANY;
                }
                repaint();
            }

            switch (state) {
                case STATE_PLAY: // Play Mode
                    if (!inMenu) {
                        // Keys reach the game only while it runs; otherwise the menu and overlay
                        // branches below take them.
                        handleKey(keyCode);
                    }

                    // On the game-over screen only STAR with inMenu set resumes and POUND exits;
                    // the other branches below are not tried.
                    if (gameOver) {
                        if (state == STATE_PLAY && keyCode == Canvas.KEY_STAR && inMenu) {
                            startTimer();
                            menuDrawn = 0;
                            inMenu = false;
                            paused = false;
                            gameOver = false;
                            repaint();
                        } else if (keyCode == Canvas.KEY_POUND) {

                            exitGame();

                            repaint();
                        }
                    } else if (!inMenu && !paused && state == STATE_PLAY
                            && keyCode == Canvas.KEY_STAR && locked == false) {

                        // STAR pauses only while running, not paused and not locked; the timer
                        // stops and paint shows the pause overlay.
                        paused = true;
                        inMenu = true;
                        stopTimer();
                        repaint();

                    } else if (paused && keyCode == Canvas.KEY_STAR && state == STATE_PLAY && locked == false) {
                        // STAR again resumes: the timer restarts and both flags clear, so run
                        // draws frames again.
                        startTimer();
                        paused = false;
                        inMenu = false;
                        menuDrawn = 0;

                        repaint();
                    } else if (keyCode == Canvas.KEY_POUND && state == STATE_PLAY && locked == false) {

                        // POUND stops play, keeps the larger of highScore and score, saves it and
                        // returns to the menu with inMenu set.
                        try {
                            if (state == STATE_PLAY) {
                                inMenu = true;
                                paused = false;
                                stopTimer();
                                if (highScore < score) {
                                    highScore = score;
                                }
                                saveHighScore();
                            }

                            menuDrawn = 0;
                            state = STATE_MENU;
                            repaint();
                        } catch (Exception ex) {
                        }

                    } else if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
                            && state == STATE_PLAY && locked == true && gameOver == false) {
                        System.out.println("return to menu gameover     ");
                        // FIRE or 5 on a locked game clears the lock, stops the timer and returns
                        // to the menu with the cursor on the first entry, menu 2.
                        locked = false;
                        inMenu = true;
                        paused = false;
                        gameOver = false;
                        stopTimer();
                        menu = 2;
                        state = STATE_MENU;
                        repaint();
                    }
                    return;

                case STATE_HELP:
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                        state = STATE_MENU;
                        menuDrawn = 0;
                        skipLines = 0;

                        repaint();
                    }
                    // scroll the help text
                    if (gameAction == Canvas.RIGHT) {

                        // Moves up one line while linesPerPage * skipLines is positive.
                        if (linesPerPage * skipLines > 0) {
                            skipLines--;
                        }

                    } else if (gameAction == Canvas.LEFT) {

                        // Stops when the last line is on screen, e.g. lineCount 14 and
                        // linesPerPage 10 allow skipLines up to 4.
                        if (skipLines < lineCount - linesPerPage) {
                            skipLines++;
                        }
                    }
                    repaint();
                    break;

                case STATE_HELP2:
                    // Same handling as the help screen, for the second text.
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                        state = STATE_MENU;
                        menuDrawn = 0;
                        skipLines = 0;

                        repaint();
                    }
                    // scroll the help text
                    if (gameAction == Canvas.RIGHT) {

                        if (linesPerPage * skipLines > 0) {
                            skipLines--;
                        }

                    } else if (gameAction == Canvas.LEFT) {

                        if (skipLines < lineCount - linesPerPage) {
                            skipLines++;
                        }
                    }
                    repaint();
                    break;
                case STATE_VOLUME:
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
                        state = STATE_MENU;
                        menuDrawn = 0;
                        repaint();
                    }
                    if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                        // UP or 2 lowers and DOWN or 6 raises the level, kept within 0 to 5; the
                        // screen stays on the volume state.
                        if (volume > 0) {
                            volume--;
                        }
                        state = STATE_VOLUME;

                        menuDrawn = 0;
                        repaint();
                    } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM6) {
                        if (volume < 5) {
                            volume++;
                        }
                        state = STATE_VOLUME;

                        menuDrawn = 0;
                        repaint();
                    }
                    break;

                case STATE_MENU: // Option Menu

                    if ((gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4)) {
                        if (inMenu) {
                            // Moves to the next entry, wrapping from menuCount back to 2; e.g.
                            // with menuCount 6, menu 6 becomes 2.
                            if (menu > menuCount - 1) {
                                menu = 2;
                            } else {
                                menu++;
                            }

                        } else {
                            if (menu > menuCount - 1) {
                                menu = 2;
                            } else {
                                menu++;
                            }
                        }

                        repaint();
                    }
                    if ((gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6)) {
                        // Moves to the previous entry, wrapping below 2 to menuCount, e.g. 2
                        // becomes 1 and then 6.
                        menu--;
                        if (inMenu) {
                            if (menu < 2) {
                                menu = menuCount;
                            }
                        } else {
                            if (menu < 2) {
                                menu = menuCount;
                            }
                        }
                        repaint();
                    }

                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {

                        // Resets the scroll so a help screen opens at its first line.
                        skipLines = 0;
                        // the menu entries map onto the states 2 to 6
                        state = menu;
                        // Choosing play clears inMenu before starting the timer and game, so run
                        // begins drawing frames once dirty is set.
                        if (state == STATE_PLAY) {
                            if (inMenu) {
                                inMenu = false;
                            }
                            startTimer();
                            startGame();
                        }
                        repaint();
                    }
                    break;
                case STATE_HIGHSCORE:
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                        state = STATE_MENU;
                        menuDrawn = 0;
                        repaint();
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles keys not processed in default code.
     * 
     * @param keyCode
     */
    abstract void handleKey(int keyCode);

    /**
     * An interrupt ends the wait early and is printed; the caller continues regardless.
     */
    private static void sleepMillis(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the logo and splash screens, then keeps the menu or the running
     * game redrawn until the game exits.
     */
    public void run() {
        // Graphics of the GameCanvas buffer; drawGame draws into it and flushGraphics copies it to
        // the display.
        Graphics g = getGraphics();

        if (langCount == 1) {
            state = STATE_COMPANY;
        } else {
            state = STATE_LANGUAGE;
        }

        // Loops without sleeping except in the logo and splash states; while inMenu is set, or in
        // a state not handled here, each pass does nothing.
        while (running) {
            if (!inMenu) {
                if (state == STATE_COMPANY) {
                    // The logo shows for 3 seconds, then the splash for 3 more, before the menu.
                    sleepMillis(3000);
                    state = STATE_INTROSPLASHSCREEN;
                    repaint();
                    continue;
                } else if (state == STATE_INTROSPLASHSCREEN) {
                    sleepMillis(3000);
                    state = STATE_MENU;
                    repaint();
                    continue;
                } else if (state == STATE_MENU) {
                    // In the menu the loop requests repaints continuously.
                    repaint();
                    continue;
                } else if (state == STATE_PLAY && !inMenu
                        && dirty > 0) {
                    /**
                     * Paints the screen if the game needs
                     * updating.
                     */
                    drawGame(g);
                    // Cleared after drawing, so each mark leads to one drawn frame.
                    dirty = 0;
                    flushGraphics();
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Releases, like repeats below, go to the game only while playing outside any menu,
        // matching presses in keyPressed.
        if (state == STATE_PLAY && !inMenu) {
            handleKeyReleased(keyCode);
        }
    }

    /**
     * Handles a released key while the game is running.
     * 
     * @param keyCode
     */
    abstract void handleKeyReleased(int keyCode);

    protected void keyRepeated(int keyCode) {
        if (state == STATE_PLAY && !inMenu) {
            handleKeyRepeated(keyCode);
        }
    }

    /**
     * Handles a repeated key while the game is running.
     * 
     * @param keyCode
     */
    abstract void handleKeyRepeated(int keyCode);
}
