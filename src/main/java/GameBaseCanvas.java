import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameBaseCanvas extends GameCanvas implements Runnable {

	/** Screen states */
	static final int EGameOver = 1;
	/**
	 * Values 2 to 6 double as menu entries. Choosing an entry copies menuSelection into
	 * screenState, so renumbering these constants changes what each entry opens.
	 */
	static final int EPlay = 2;
	static final int EHelp = 3;
	static final int ESetting = 4;
	static final int ELevelCompleted = 5;
	static final int EExit = 6;
	static final int ISplashOnStartup = 7;
	static final int EMenu = 8;
	static final int ESplashOnStartup = 9;
	static final int ELanguageMenu = 11;
	static final int EHighScore = 114;

	private int screenWidth;//ekran genişliğini tuttuğumuz değişken.
	private int screenHeight;//ekran yüksekliğini tuttuğumuz değişken.
	/** The localized texts loaded from the selected language file. */
	protected static final String[] texts = new String[16];
	/**
	 * Index order must match the langs and title arrays in drawLanguageMenu.
	 */
	private static String[] languageFiles = { "/lan/lang.en", "/lan/lang.de", "/lan/lang.es",
		 "/lan/lang.it", "/lan/lang.fr" }; // Language definition files dizinin elemanları ile ilgili dosyalara erişirken bunu kullanacağız.
	/**Buradaki 0, 1.. o dosyalara karsılık gelmektedir.*/
	private int[] languageAvailable = { -1, -1, -1, -1, -1 };
	/**
	 * The first languageCount slots of languageAvailable hold indices into languageFiles for the
	 * files that could be opened; the remaining slots stay -1.
	 */
	private int languageCount = 0;

	// Menü nesneleri...
	public Image   homeIcon    = null;
	private Image   playIcon    = null;
	Image   pauseIcon   = null;
	Image   jumpIcon   = null;
	Image   flipIcon   = null;

	/** The screen graphics */
	Graphics screenGraphics;

	/** The screen status */
	public int   screenState;	

	// ************* MUSIC *************
	private Player unusedPlayer   = null;
	/**
	 * Each player is created and realized on first use, one per channel. The stop methods
	 * deallocate and close it and set it back to null.
	 */
	private Player musicPlayer    = null;
	private Player effectPlayer    = null;
	private Player jinglePlayer    = null;

	Timer timer;
	TimerTask timerTask;
	/** The volume icons */
	private Image   volumeOnIcon;
	private Image   volumeOffIcon;

	/** The lowest start level */
	int minLevel;

	/** The state when the game starts */
	private int      startLevel = 1;

	/** The currently selected menu entry */
	int menuSelection;


	/** The menu entry spacing */
	private int      menuSpacing = 80;

	/** The number of helper redraw calls */
	int     pendingRedraws;

	/** The music volume: 0..5 */
	private int        volumeLevel = 5;

	/** The number of menu items (is determined dynamically) */
	private int        menuItemCount = 0;

	/** The session score */
	int     sessionScore = 0;

	/** Sound enabling Status */
	private boolean  soundEnabled = true;

	/** The game status */
	private boolean    gameRunning;
	boolean gamePaused;


	private boolean     confirmingQuit;

	/** Running or not */
	private boolean    running = true;
	boolean     gameOver = false;
	boolean     dodging = false;
	boolean     openingHearts = false;
	boolean     movingRight = false;
	boolean     movingLeft = false;

	Random random;

	/** Font to use */
	public Font       fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public Font       fontSmall = Font.getFont(Font.FACE_SYSTEM , Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font       fontMedium = Font.getFont(Font.FACE_SYSTEM , Font.STYLE_BOLD, Font.SIZE_SMALL);

	/** For controlling the music volume */
	private VolumeControl musicVolume;
	/**
	 * Each control is only used while its player is non-null.
	 */
	private VolumeControl effectVolume;
	private VolumeControl jingleVolume;

	/** Whether the menu music still has to be started (0) or is already playing (1) */
	private int        menuReset;

	/** The game data set */
	RecordStorage gameData;
	/** The item list */
	Vector listItems;

	/** The current score */
	int score = 0;

	Image backBuffer;
	Graphics backGraphics;

	Image scrollBuffer;
	Graphics scrollGraphics;




	/** 
	 * Creates the canvas.
	 */
	public GameBaseCanvas() {
		// false leaves key events unsuppressed, so keyPressed, keyReleased and keyRepeated receive
		// them.
		super(false);
		// Full-screen mode is set first so that getWidth and getHeight below report the full
		// display.
		setFullScreenMode(true);
		screenGraphics = getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Must come before the state choice below, which reads languageCount; with one language it
		// also loads the texts.
		detectLanguages();

		gameData = new RecordStorage();
		listItems = new Vector();

		// Choose the initial screen state (if only one language available,
		// proceed directly to the logo screen)
		if (1 == languageCount)
		{
			screenState = ISplashOnStartup;
		}
		else
		{
			screenState = ELanguageMenu;
		}

		minLevel = 1;		 

		// All icons load in one try block, so a failing image leaves it and every later icon null.
		try {

			volumeOnIcon  = Image.createImage("/vol0.png");//create image with png.
			volumeOffIcon = Image.createImage("/vol1.png");//create image with png.

			Image img = Image.createImage("/home.png");//home img.png file create.
			// Copies made with TRANS_NONE keep home and play upright; pause, jump and flip are
			// copied rotated 90 degrees.
			homeIcon = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE);
			img = Image.createImage("/play.png");
			playIcon = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE);
			img = Image.createImage("/pause.png");
			pauseIcon = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(),  Sprite.TRANS_ROT90);
			img = Image.createImage("/jump.png");
			jumpIcon = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(),  Sprite.TRANS_ROT90);
			img = Image.createImage("/flip.png");
			flipIcon = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The back buffer is created rotated: its width is the screen height and its height the
		// screen width, e.g. 320×240 on a 240×320 screen. Screens are laid out in this landscape
		// buffer and copied with TRANS_ROT90, which turns it clockwise, so a buffer point (bx, by)
		// lands at screen (screenWidth - by, bx). The touch tests in pointerPressed rely on this
		// mapping.
		backBuffer = Image.createImage(getHeight(), getWidth());
		backGraphics = backBuffer.getGraphics();

		// A strip as wide as the rotated layout and 20 px tall.
		scrollBuffer = Image.createImage(getHeight(), 20);
		scrollGraphics = scrollBuffer.getGraphics();

		// This is called from inside the superclass constructor, so subclass field initializers
		// and the subclass constructor body have not run yet when initGame executes.
		initGame();

		// Start with "New Game"
		menuSelection = 2;

		// Start the main thread
		Thread thread = new Thread(this);
		// run() may start before the subclass constructor finishes.
		thread.start();		
	}




	/**
	 * Loads the localized texts from the given language file.
	 */
	private void loadStrings(String file)
	{
		// Reads exactly 16 strings in DataInputStream.readUTF format, each a two-byte length
		// followed by modified UTF-8. Indices used here are 0-6 for the menu, 7 for the quit
		// prompt, 8 for the pause title, 10 for help, 11 for the level-completed text, and 12 and
		// 13 for the quit buttons. If the file is missing or short, the exception is swallowed and
		// the remaining entries keep their earlier values, which are null before any load.
		InputStream in = getClass().getResourceAsStream(file);
		try
		{
			DataInputStream stream = new DataInputStream(in);
			for (int i = 0; i < 16; i++)
			{
				texts[i] = stream.readUTF();
			}
		} catch (Exception e)
		{
		}
		try
		{
			in.close();
		} catch (Exception e)
		{
		}
	}

	/**
	 * This method fills the array of available language files
	 */
	private void detectLanguages()
	{
		// A missing resource makes getResourceAsStream return null, so read() throws and the
		// language is skipped. An existing empty file returns -1 without throwing and counts as
		// available.
		for (int i = 0; i < languageAvailable.length; i++)
		{
			try
			{
				java.io.InputStream in =
					getClass().getResourceAsStream(languageFiles[i]);

				in.read();
				in.close();
			} catch (Exception e)
			{
				// This language is not available
				continue;
			}

			// Otherwise, add this language to the available
			languageAvailable[languageCount] = i;
			languageCount++;
		}

		// If only one language is available,
		// directly load the corresponding file
		if (1 == languageCount)
		{
			// With a single language the selection menu is skipped, so its texts are loaded here.
			loadStrings(languageFiles[languageAvailable[0]]);
		}
	}
	private int languageIndex;

	private void drawLanguageMenu(Graphics g)
	{
		try {

			backGraphics.setColor(0xce2a48);
			backGraphics.fillRect(0, 0, getHeight(), getWidth());
			backGraphics.setFont(fontLarge);
			backGraphics.setColor(0xFFFFFF);
			String langs[] = {"English", "Deutsch", "Español", "Italiano", "Français" };
			String title[] = {"Select Language", "Sprache wählen", "Elegir Idioma", "Seleziona Lingua", "Sélectionnez un Langue" };

			Font langFont;
			langFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			backGraphics.setFont(fontLarge);
			backGraphics.setColor(0x40df40);
			// These are buffer coordinates: screenHeight / 2 is the horizontal centre of the
			// rotated layout.
			backGraphics.drawString(""+title[languageAvailable[languageIndex]],screenHeight /2, 0, Graphics.TOP   | Graphics.HCENTER);

			for (int i = 0; i < languageCount; i++)
			{
				backGraphics.setFont(langFont);
				backGraphics.setColor(0xFFFFFF);
				backGraphics.drawString(""+langs[languageAvailable[i]],screenHeight /2 - 15,getWidth()/5 + i* 31, Graphics.TOP | Graphics.LEFT);
				Image icon = Image.createImage("/langIcons/icon"+languageAvailable[i]+".png");
				backGraphics.drawImage(icon,screenHeight /2 - 2*icon.getWidth(),getWidth()/5 + i* 31, Graphics.TOP | Graphics.LEFT);
			}
			backGraphics.setColor(0x00c81e);
			backGraphics.drawString(""+langs[languageAvailable[languageIndex]],screenHeight /2 - 15, getWidth()/5 + 31 * languageIndex, Graphics.TOP | Graphics.LEFT);

			g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);

		}catch(Exception e){}

	}

	/**
	 * Only creates and realizes the player, without starting it, and only when none exists. A
	 * different name therefore has no effect until stopMusic clears the old player. playEffect and
	 * playJingle follow the same pattern.
	 */
	public final void playMusic(String name){

		if(musicPlayer==null){

			InputStream in = getClass().getResourceAsStream("/sound/"+name);

			try
			{
				musicPlayer  = Manager.createPlayer(in,  "audio/midi");

				musicPlayer.realize();

				// -1 loops the music indefinitely.
				musicPlayer.setLoopCount (-1);
				musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
				// volumeLevel 0..5 times 20 gives the 0..100 range of VolumeControl, e.g. level 3
				// gives 60.
				musicVolume.setLevel (volumeLevel * 20);

			} catch (MediaException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}


		}

	}

	public final void playEffect(String name){

		if(effectPlayer==null){

			InputStream in = getClass().getResourceAsStream("/sound/"+name);

			try
			{
				effectPlayer = Manager.createPlayer(in,  "audio/midi");

				effectPlayer.realize();

				effectVolume = (VolumeControl) effectPlayer.getControl("VolumeControl");
				effectVolume.setLevel (volumeLevel * 20);

			} catch (MediaException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}


		}

	}

	public final void playJingle(String name){

		if(jinglePlayer==null){

			InputStream in = getClass().getResourceAsStream("/sound/"+name);

			try
			{
				jinglePlayer = Manager.createPlayer(in,  "audio/midi");

				jinglePlayer.realize();

				jingleVolume = (VolumeControl) jinglePlayer.getControl("VolumeControl");
				jingleVolume.setLevel (volumeLevel * 20);

			} catch (MediaException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}


		}

	}




	private String[] wrappedLines;
	private int lineCount;
	private int scrollOffset;
	private int visibleLines;

	/* Draw the text on the image buffer */
	private void drawWrappedText(Graphics g, String str, Font font, int x,
			int screenPaddingX, int screenPaddingY, int color, int anchor) {


		// Wraps str to the width of the rotated layout less 15 px on each side. A '&' forces a
		// break and overlong words are hyphenated. The result is stored in wrappedLines, lineCount
		// and visibleLines, then drawn shifted up by scrollOffset lines. An empty string yields
		// one empty line.
		int textAreaWidth = screenHeight - (2 * 15);
		int wordEnd = 0;
		int beginIndex = 0;
		int nextAmp;
		int nextWordEnd = 0;
		int textLength = str.length();
		int newlineCounter = 0;
		// Starting capacity is the whole text width divided by the area width, times three, with
		// at least 5 slots. E.g. 1200 px of text on a 210 px area gives 5 * 3 = 15.
		int capacity = font.stringWidth(str) / textAreaWidth * 3;
		String[] formattedText;
		String tempText[];

		if (capacity < 5) {
			capacity = 5;
		}

		formattedText = new String[capacity];
		int lineIndex = 0; 


		// '&' marks a forced line break
		if (-1 == (nextAmp = str.indexOf('&'))) {
			// textLength means no '&' is left.
			nextAmp = textLength;
		}
		// Each pass moves wordEnd to the next space, the end of the word being considered.
		// nextWordEnd moves to the end of the word after it, cut short at an earlier '&'.
		do {
			wordEnd = str.indexOf(' ', wordEnd + 1);
			if (-1 == wordEnd) {
				wordEnd = textLength;
			} else {
				if (-1 == (nextWordEnd = str.indexOf(' ', wordEnd + 1))) {
					nextWordEnd = textLength;
				}
				int nextBreak;
				if (nextAmp != textLength
						&& (nextBreak = str.indexOf('&', wordEnd + 1)) < nextWordEnd) {
					nextWordEnd = nextBreak;
				}
			}


			// This branch is reached at a '&'. It is also reached at the end of the text, because
			// nextAmp equals textLength once no '&' remains; that is how the final line gets
			// flushed. The line ends at the break itself, and the search moves on to the next '&'.
			if (nextAmp <= wordEnd) {
				newlineCounter = 1;
				wordEnd = nextAmp;


				if (-1 == (nextAmp = str.indexOf('&', nextAmp + 1))) {
					nextAmp = textLength;
				}
			}

			// A line is emitted on a forced break, or when the text up to the end of the following
			// word would no longer fit.
			if ((1 == newlineCounter) || (textAreaWidth < 
					font.substringWidth(str, beginIndex, nextWordEnd - beginIndex)))  {
				newlineCounter = 0;

				// The piece from beginIndex is too wide on its own, as with a single overlong
				// word. Characters are dropped until it fits in 10 px less than the area, leaving
				// room for the hyphen. The decrement after it makes the next line start at the
				// first character that was cut off.
				if (textAreaWidth < font.substringWidth(str, beginIndex, wordEnd - beginIndex)) {
					do {
						wordEnd--;
					} while ((textAreaWidth - 10) < font.substringWidth(str, beginIndex, wordEnd - beginIndex));

					formattedText[lineIndex] = str.substring(beginIndex, wordEnd) + "-";
					wordEnd--;
				} else {
					formattedText[lineIndex] = str.substring(beginIndex, wordEnd);
				}

				// When full, the lines are copied into an array twice as large, e.g. 15, 30, 60.
				if ((++lineIndex) >= capacity) {
					tempText = new String[capacity];
					System.arraycopy(formattedText, 0, tempText, 0, capacity);
					capacity <<= 1;
					formattedText = new String[capacity];
					System.arraycopy(tempText, 0, formattedText, 0, tempText.length);
				}
				// Skips the space or '&' that ended the line; after a hyphen cut this cancels the
				// extra decrement above.
				wordEnd++;
				beginIndex = wordEnd;
			}



		} while (wordEnd < textLength);



		tempText = new String[lineIndex];
		System.arraycopy(formattedText, 0, tempText, 0, lineIndex);
		wrappedLines = tempText;
		lineCount = wrappedLines.length;
		// This is the number of rows that fit between the 50 px top and bottom margins of the
		// rotated layout, whose height is screenWidth. E.g. a 240 px wide screen with 14 px lines
		// gives (240 - 100) / 14 = 10.
		visibleLines = (screenWidth - 2 * 50) / font.getHeight();
		// Scrolls by whole lines, each font height + 1 tall, the same step drawLines uses.
		int scrollingY = scrollOffset * (font.getHeight() + 1);
		g.setFont(font);
		g.setColor(0xFFFFFF);
		drawLines(g, 50, screenWidth - 50, font, wrappedLines, x, 50 - scrollingY, Graphics.TOP | Graphics.HCENTER);

	}

	/* Display text line */
	private static int drawLines(Graphics g, int scrollY, int height, 
			Font font, String[] lines,
			int x, int y, int anchor) {

		// Lines are spaced font height + 1 apart and drawn only when their top y lies in [scrollY,
		// height). Lines outside still advance y. Returns the y below the last line.
		int h = font.getHeight() + 1;
		g.setFont(font);
		for (int i = 0; i < lines.length; ++i) {
			if (scrollY <= y && y < height) {
				g.drawString(""+lines[i], x, y, anchor);
			}
			y += h;
		}
		return y;
	}

	/* Draw the arrows for scrolling up and down */
	private void drawScrollArrows(Graphics g, int x, int y, int w, int h) {
		try {
			if (scrollOffset > 0) {
				g.drawImage(Image.createImage("/up.png"),getHeight() /2, fontSmall.getHeight(), Graphics.TOP|Graphics.HCENTER);
			}
			// The down arrow shows while lines remain below the window. E.g. 14 lines with 10
			// visible allows offsets 0 to 4, and the arrow disappears at 4.
			if (scrollOffset < lineCount - visibleLines) {
				g.drawImage(Image.createImage("/down.png"),getHeight() /2, getWidth(), Graphics.BOTTOM|Graphics.HCENTER);
			}

		}
		catch (Exception  e) {}

	}


	/**
	 * Method to start the game music
	 *
	 */
	private void startGameMusic()
	{
		// With sound disabled the player is still created, but it is stopped instead of started.
		try
		{
			playMusic("Ingame.mid");

			// If we should not play sound, turn player off
			if (!soundEnabled)
			{
				if (null != musicPlayer)
				{
					musicPlayer.stop();
				}

				return;
			}

			// If we could not fetch the player, nothing to do
			if (null == musicPlayer)
			{
				return;
			}
			musicPlayer.start();


		} catch (MediaException e)
		{
			System.out.println("************2**************"+e);
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}



	}

	/**
	 * Method to start the jingle
	 *
	 */
	public final void startJingle()
	{
		try
		{
			playJingle("powerCollection.mid");

			// If we should not play sound, turn player off
			if (!soundEnabled)
			{
				if (null != jinglePlayer)
				{
					jinglePlayer.stop();
				}

				return;
			}

			// If we could not fetch the player, nothing to do
			if (null == jinglePlayer)
			{
				return;
			}
			jinglePlayer.start();


		} catch (MediaException e)
		{
			System.out.println("************2**************"+e);
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}



	}

	/**
	 * Method to stop the currently running music
	 */
	public final void stopMusic()
	{
		// Stop the current music, if any
		try
		{
			// Stop the player			
			if (null != musicPlayer)
			{
				musicPlayer.stop();


				// Deallocate, close & clear player
				musicPlayer.deallocate();
				musicPlayer.close();
				// Clearing the player lets the next playMusic call build a new one.
				musicPlayer = null;
			}
		} catch (MediaException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared even when nothing was playing, so the next menu paint starts the music again.
		menuReset = 0;
	}

	/**
	 * Method to stop the currently running effect
	 */
	public final void stopEffect()
	{
		// Stop the current effect, if any
		try
		{
			// Stop the player
			if (null != effectPlayer)
			{
				effectPlayer.stop();

				// Deallocate, close & clear player
				effectPlayer.deallocate();
				effectPlayer.close();
				effectPlayer = null;
			}
		} catch (MediaException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		menuReset = 0;
	}
	/**
	 * Method to stop the currently running jingle
	 */
	private void stopJingle()
	{
		// Stop the current jingle, if any
		try
		{
			// Stop the player
			if (null != jinglePlayer)
			{
				jinglePlayer.stop();

				// Deallocate, close & clear player
				jinglePlayer.deallocate();
				jinglePlayer.close();
				jinglePlayer = null;
			}
		} catch (MediaException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		menuReset = 0;
	}





	/* Start a new game */
	public abstract void startGame();



	/* Stores the best score in the record store. */
	public abstract void saveHighScore();
	
	
	public abstract  void loadHighScore();
	
	
	/**
	 * Draws the current screen.
	 */
	public void paint(Graphics g) {

			switch (screenState) {

			case EMenu:

					try {
						backGraphics.setColor(0xce2a48);
						backGraphics.fillRect(0, 0, getHeight(), getWidth());
						
						backGraphics.setFont(fontSmall);
				
						
						
						backGraphics.drawImage(Image.createImage("/menu.png"), getHeight()/2, -15, Graphics.TOP | Graphics.HCENTER);
						
						
						
						String[] menuEntries = {   
								texts[0], texts[1], texts[2],
								texts[4], texts[5], texts[6] };

						// Key navigation wraps using this count, so it is 0 until the menu has
						// been painted once.
						menuItemCount = menuEntries.length;
						g.setFont(Font.getFont(Font.FACE_SYSTEM , Font.STYLE_BOLD, Font.SIZE_SMALL));

						g.setColor(0xFFFFFF);
						backGraphics.setColor(0x000000);		
						
						for (int i = 1; i < (menuEntries.length); ++i) {
							backGraphics.drawImage(Image.createImage("/icon/icon"+i+".png"), (i * menuSpacing) - menuSpacing, getWidth()/2, Graphics.TOP | Graphics.LEFT);

						}
						// Runs after the icons and before the score box, which shows the best
						// score loaded here.
						loadHighScore();
						backGraphics.setColor(0xFFFFFF);
						backGraphics.setFont(fontLarge);
						backGraphics.drawString(""+texts[3], (screenHeight/2), (screenWidth/2)+(screenWidth/3), Graphics.HCENTER |Graphics.BOTTOM );		
						
						backGraphics.setColor(0x28070f);		

						backGraphics.fillRect(screenHeight/2 - fontLarge.stringWidth(texts[3])/2, (screenWidth/2)+(screenWidth/3), fontLarge.stringWidth(texts[3]), fontLarge.getHeight());

						
						backGraphics.setColor(0xFFFFFF);
						backGraphics.drawString(""+score, screenHeight/2 - fontLarge.stringWidth(Integer.toString(score))/2, (screenWidth/2)+(screenWidth/3 + fontLarge.getHeight()), Graphics.HCENTER |Graphics.BOTTOM );
						
						backGraphics.setColor(0xFFFFFF);
						// The dotted stroke stays set on backGraphics and applies to later line
						// drawing on every screen that uses it.
						backGraphics.setStrokeStyle(Graphics.DOTTED);
						backGraphics.drawRect(screenHeight/2 - fontLarge.stringWidth(texts[3])/2, (screenWidth/2)+(screenWidth/3), fontLarge.stringWidth(texts[3]), fontLarge.getHeight());
						
						
						
						g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);
						
					} catch (Exception e) {
						System.out.println("draw menu error");
					}



					// If the menu music is not playing yet -> start it
					if (menuReset == 0) {
						// Music starts on the first menu paint after menuReset was cleared.
						// Setting it to 1 keeps the continuous repaints from run() from restarting
						// it. Every stop method, hideNotify and most screen changes clear the flag
						// again.
						startGameMusic();

						menuReset = 1;
						return;
					}



				break;	



			case EPlay:
				// Also don't display it when we need to confirm quit
				if (gameRunning && gamePaused && !confirmingQuit) {
					// Both flags true means the user paused, and the overlay shows texts[8] with
					// the home and play icons.
					try {

						backGraphics.setColor(0xce2a48);
						backGraphics.fillRect(0, 0, getHeight(), getWidth());
						backGraphics.setFont(fontLarge);
						backGraphics.setColor(0xFFFFFF);


						backGraphics.drawString(""+texts[8],
								(getHeight() ) /2, (getWidth()) /2 - fontLarge.getHeight(), Graphics.TOP | Graphics.HCENTER);

						// Onscreen message

						backGraphics.drawImage(homeIcon, getHeight() - homeIcon.getHeight() - 7, getWidth() - homeIcon.getHeight() -  5, 
								Graphics.TOP | Graphics.LEFT);

						backGraphics.drawImage(playIcon, 10, getWidth() - homeIcon.getHeight() - 5, 
								Graphics.TOP | Graphics.LEFT);

						g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);



					}catch(Exception e){ return;}

				} 

				// Resume is texts[13] at the layout's bottom-left (screen top-left) and quit is
				// texts[12] at the bottom-right (screen bottom-left). This matches the x < 50
				// touch tests.
				if (confirmingQuit) {// Display quit confirmation
					try {
						backGraphics.setColor(0xce2a48);
						backGraphics.fillRect(0, 0, getHeight(), getWidth());
						backGraphics.setFont(fontLarge);
						
						backGraphics.setColor(0xFFFFFF);

						backGraphics.drawString(""+texts[7], (getHeight()) /2, (getWidth()) /2 - fontLarge.getHeight(), Graphics.TOP | Graphics.HCENTER);

						backGraphics.setColor(0xff0000);
						backGraphics.fillRect(getHeight() - fontLarge.stringWidth(texts[12]) - 5, getWidth()-fontLarge.getHeight() - 5,
								getWidth(), getHeight());
						backGraphics.setColor(0x0000ff);
						backGraphics.fillRect(0, getWidth()-fontLarge.getHeight() - 5,
								fontLarge.stringWidth(texts[12])+5 , getHeight());

						backGraphics.setColor(0xFFFFFF);

						backGraphics.drawString(""+texts[12], getHeight(), getWidth(), Graphics.RIGHT | Graphics.BOTTOM);
						backGraphics.drawString(""+texts[13], 0, getWidth(), Graphics.LEFT  | Graphics.BOTTOM);

						g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);

					}catch(Exception e){

						e.printStackTrace();
					}

				}

				break;		

			case EHelp:

				
				// helpcontent text
				try{	
					g.setColor(0x000000);
			         g.fillRect(0, 0, getWidth(), getHeight());
		            
		            backGraphics.setColor(0xce2a48);
		            backGraphics.fillRect(0, 0, getHeight(), getWidth());
		            
		            drawWrappedText(backGraphics, texts[10], fontMedium, getHeight() /2, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
		            drawScrollArrows(backGraphics, screenHeight-50*2, scrollOffset * visibleLines, scrollOffset * visibleLines + visibleLines - 1, lineCount);

					
					backGraphics.setFont(fontLarge);    				
					backGraphics.drawString(texts[2], screenHeight/2, 2, Graphics.TOP | Graphics.HCENTER);
		
					backGraphics.drawImage(homeIcon, getHeight() - homeIcon.getHeight() - 5, 
							getWidth() -homeIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

					g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);


				}catch(Exception e){}
				break;




			case ESetting:
				try{
					// This screen draws into its own image, created on each paint, so the clip set
					// below does not carry over to backGraphics.
					Image tempImage = Image.createImage(getHeight(), getWidth());
					Graphics tempGraphics = tempImage.getGraphics();
					tempGraphics.setColor(0xce2a48);
					tempGraphics.fillRect(0, 0, getHeight(), getWidth());
					tempGraphics.setColor(0xFFFFFF);
					tempGraphics.setFont(fontLarge);
					tempGraphics.drawImage(homeIcon, getHeight() - homeIcon.getHeight() - 5, 
							getWidth() -homeIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
					tempGraphics.drawImage(Image.createImage("/left.png"), (Image.createImage("/right.png").getHeight()), getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);   



					tempGraphics.drawImage(Image.createImage("/right.png"), getHeight()- (Image.createImage("/right.png").getHeight()) - 2, getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);

					tempGraphics.drawString(""+texts[4], screenHeight/2, 0, Graphics.TOP | Graphics.HCENTER);
					tempGraphics.drawImage(Image.createImage("/vol.png"), getHeight()/2 - volumeOnIcon.getHeight()/2 -(Image.createImage("/vol.png").getWidth()), getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
					tempGraphics.drawImage(volumeOnIcon, getHeight() / 2 + volumeOnIcon.getWidth()/3, getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
					// Clip width is 16 px per volume level, 0 to 80 px, and only that much of
					// volumeOffIcon is drawn over volumeOnIcon. At level 0 none of it shows.
					tempGraphics.setClip( getHeight()/2 - volumeOnIcon.getWidth()/5, getWidth()/2-25 , volumeLevel * 16, 55);
					tempGraphics.drawImage(volumeOffIcon, getHeight() / 2 + volumeOnIcon.getWidth()/3 , getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);

					g.drawRegion(tempImage, 0, 0, getHeight(), getWidth(),Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);
					// Requesting a repaint from inside paint keeps this screen redrawing for as
					// long as it is shown.
					this.repaint();


				}catch(Exception e){
					e.printStackTrace();
				}

				break;

			case ELevelCompleted:

				try{
					g.setColor(0x000000);
			        g.fillRect(0, 0, getWidth(), getHeight());  
			        backGraphics.setColor(0xce2a48);
		            backGraphics.fillRect(0, 0, getHeight(), getWidth());
				   
		            backGraphics.setFont(fontLarge);  
		            drawWrappedText(backGraphics, texts[11], fontMedium, getHeight() /2, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
		            drawScrollArrows(backGraphics, screenHeight-50*2, scrollOffset * visibleLines, scrollOffset * visibleLines + visibleLines - 1, lineCount);
					
					backGraphics.setFont(fontLarge);    				
					backGraphics.drawString(texts[5], screenHeight/2, 2, Graphics.TOP | Graphics.HCENTER);
		
					backGraphics.drawImage(homeIcon, getHeight() - homeIcon.getHeight() - 5, 
							getWidth() -homeIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				
					g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90  , 0, 0, Graphics.TOP | Graphics.LEFT);

				}catch(Exception e){ return;}
				 
				break;



			case EExit:
				// Reached by choosing menu entry 6; the exit happens on the next paint.
				exitGame();
				return;			




			case EGameOver:
				return;					


			case ESplashOnStartup:
				
				 g.setColor(255, 255, 255);
				    g.fillRect(0, 0, getWidth(), getHeight());
				    try { 
				    	g.drawImage(Image.createImage("/splash.png"),0,0,0 );
				     }catch(Exception e){e.printStackTrace();};


				// Cleared so that the menu that follows starts the music on its first paint.
				menuReset  = 0;
				break;

			case ELanguageMenu:
				drawLanguageMenu(g);
				break;
			case ISplashOnStartup:

				g.setColor(255, 255, 255);
			    g.fillRect(0, 0, getWidth(), getHeight());
			    try { 
			    	g.drawImage(Image.createImage("/logo.png"),getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
			     }catch(Exception e){e.printStackTrace();};
			    break; 

			case EHighScore:
				backGraphics.setColor(0xce2a48);
				backGraphics.fillRect(0, 0, getWidth(), getHeight());
				backGraphics.setColor(0xFFFFFF);
				backGraphics.setFont(fontLarge);
				loadHighScore();
				backGraphics.drawString(""+score, screenHeight/2, screenWidth/2, Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
				return;
			}
	}

	/** Starts the game tick. */
	abstract void startTimer();

	/** Initializes the game model. */
	abstract void initGame();

	/** Stops the game tick. */
	abstract void stopTimer();

	/** Render the game to image. */
	abstract void renderGame(Graphics g);

	/* Exit the game completely. */
	private void exitGame() {
		stopMusic();

		stopEffect();
		stopJingle();
		// Ensure that we have a valid level to start with
		if (startLevel < minLevel) {
			// Keeps startLevel at least minLevel, which the constructor sets to 1.
			startLevel = minLevel;
		}

		// Stop the game tick and the main loop
		try {
			// If stopTimer throws, running is not cleared and the main loop keeps going. cleanup
			// below runs either way.
			stopTimer();

			// Stop game and terminate
			running = false;

		} catch (Exception e) {
			e.printStackTrace();
		}


		cleanup();
	}

	/* Ends the application. */
	abstract void cleanup();
	


	/**
	 * Stops the application: Game is not running and screen not visible.
	 */
	public void hideNotify() {
		// Prevent NPE by putting everything within a large try block
		try {
			// Save the current game and stop the music
			saveHighScore();
			// Runs when the canvas leaves the display; saveHighScore is called before the players
			// are released.
			stopMusic();
			stopEffect();
			stopJingle();

			// Play is forced into the paused quit confirmation, so coming back shows that prompt
			// instead of resuming.
			if (EPlay == screenState) {
				gamePaused = true;
				confirmingQuit = true;
				stopTimer();				
			} 
			// Make sure new game music starts
			menuReset = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}



	/**
	 * Handles touch screen.
	 */

	protected void pointerPressed(int x, int y) {
		try {

			if (screenState ==  ELanguageMenu)
			{
				// Language rows are drawn at buffer y = width / 5 + i * 31, which after rotation
				// is screen x = width - width / 5 - i * 31. Row i is hit between 31 * (i + 1) and
				// 31 * i pixels left of that start. languageIndex is the row number, so it indexes
				// languageAvailable, not languageFiles.
				if (x > getWidth() - getWidth()/5 - 31 && x < getWidth() - getWidth()/5 && y >  screenHeight/2- 60 && y < screenHeight/2 +20)
				{
					languageIndex = 0;
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState= ISplashOnStartup;
					repaint();
					return;
				}	               
				else if (x > getWidth() - getWidth()/5 - 62 && x < getWidth() - getWidth()/5 -31  && y >  screenHeight/2- 60 && y < screenHeight/2 +20)
				{
					languageIndex = 1;
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState= ISplashOnStartup;
					repaint();
					return;
				}
				else if (x > getWidth() - getWidth()/5 - 93 && x < getWidth() - getWidth()/5 -62  && y >  screenHeight/2- 60 && y < screenHeight/2 +20)
				{
					languageIndex = 2;
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState= ISplashOnStartup;
					repaint();
					return;
				}
				else if (x > getWidth() - getWidth()/5 - 124 && x < getWidth() - getWidth()/5 -93  && y >  screenHeight/2- 60 && y < screenHeight/2 +20)
				{
					languageIndex = 3;
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState= ISplashOnStartup;
					repaint();
					return;
				}
				else if (x > getWidth() - getWidth()/5 - 155 && x < getWidth() - getWidth()/5 -124  && y >  screenHeight/2- 60 && y < screenHeight/2 +20)
				{
					languageIndex = 4;
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState= ISplashOnStartup;
					repaint();
					return;
				}	               


			}



			else if (screenState == EMenu) {
				boolean touched = false;
				// Menu icons are drawn at buffer x = (i - 1) * 80 and buffer y = width / 2. After
				// rotation, icon i starts at screen y = (i - 1) * 80 and sits just left of screen
				// x = width / 2. The bands 0-50, 85-135, 170-220, 255-305 and 340-390 hit icons 1
				// to 5, which open states 4, 3, 2, 5 and 6.
				if (x < getWidth() /2 && x >getWidth()/2 - 60 && y > 0 && y < 50 ) {
					menuSelection = 4;
					touched = true;
				} else if (x < getWidth() /2 && x >getWidth()/2 - 60&& y > 85 &&y < 135 ) {
					menuSelection = 3;
					touched = true;
				} else if (x < getWidth() /2 && x >getWidth()/2 - 60&& y > 170 &&y < 220 ) {
					menuSelection = 2;
					touched = true;
				} else if (x < getWidth() /2 && x >getWidth()/2 - 60&& y > 255 &&y < 305 ) {
					menuSelection = 5;
					touched = true;
				} else if (x < getWidth() /2 && x >getWidth()/2 - 60&& y > 340 &&y < 390 ) {
					menuSelection = 6;
					touched = true;
				} 


				if (touched) {
					screenState = menuSelection;

					// If screen is to go to 'Play' -> leave the paused state and start the game
					if (screenState == EPlay) {
						if (gamePaused) {
							gamePaused = false;
						}

						startTimer();
						startGame();
					}
					else if(screenState == EHelp || screenState == ELevelCompleted || screenState == EHighScore){

						// Text screens stop the music; menuReset is cleared on return, so the menu
						// starts it again.
						stopMusic();
					}                    
					repaint();

				}
			} else if (screenState == ELevelCompleted) {
				// Scroll up
				if (x > (getWidth()-50) && y > (getHeight()/2-25) && y < (getHeight()/2+25)) {
					// The product is positive only when both visibleLines and scrollOffset are.
					if (visibleLines * scrollOffset > 0) {
						scrollOffset--;
						repaint();
					}
				}
				// Scroll down
				else if ( x < 50 && y > (getHeight()/2-25) && y < (getHeight()/2+25)) {
					if (scrollOffset < lineCount - visibleLines) {
						scrollOffset++; 
						repaint();

					}
				}

				else if ( x < 60 && y > getHeight()-60) {
					scrollOffset =0;
					menuReset = 0;
					screenState = EMenu;
					repaint();
				}



			} else if (screenState == EHelp) {
				// Scroll up
				if (x > (getWidth()-50) && y > (getHeight()/2-25) && y < (getHeight()/2+25)) {
					if (visibleLines * scrollOffset > 0) {
						scrollOffset--;
						repaint();
					}
				}
				// Scroll down
				else if ( x < 50 && y > (getHeight()/2-25) && y < (getHeight()/2+25)) {
					if (scrollOffset < lineCount - visibleLines) {
						scrollOffset++; 
						repaint();

					}
				}

				else if ( x < 60 && y > getHeight()-60) {
					scrollOffset =0;
					menuReset = 0;
					screenState = EMenu;
					repaint();
				}


			}else if (screenState == ESetting) {

				// Volume down
				if (x > (getWidth() / 2- 25) && x < (getWidth()+ 25) && y < 50 ) { 
					if (volumeLevel > 0) {
						volumeLevel--;
						if (musicPlayer != null) {
							musicVolume.setLevel (volumeLevel * 20);

						}					
						if (effectPlayer != null) {
							effectVolume.setLevel (volumeLevel * 20);
						}
					}
					// Level 0 turns sound off, so startGameMusic then stops the player instead of
					// starting it. Any raise turns sound back on.
					if(volumeLevel == 0){
						soundEnabled = false;

					}

					screenState =  ESetting;
					menuReset = 0;
					repaint(); 
				} else if (x > (getWidth() / 2- 25) && x < (getWidth()+ 25) && y >getHeight()-50) {
					if (volumeLevel < 5) {
						soundEnabled = true;

						volumeLevel++;

						if (musicPlayer != null) {
							musicVolume.setLevel (volumeLevel * 20);

						}

						if (effectPlayer != null) {
							effectVolume.setLevel (volumeLevel * 20);
						}

					}				
					screenState = ESetting;
					menuReset = 0;
					repaint(); 
				}


				else if ( x < 60 && y > getHeight()-60) {
					scrollOffset =0;
					menuReset = 0;
					screenState = EMenu;
					repaint();
				}


			} else if (screenState == EPlay ) {


				// If the game is paused, but not game over or quit confirmation -> resume or leave to menu
				if (gameRunning && screenState == EPlay && !gameOver
						&& !confirmingQuit) {
					if ((x < 50 && y < 50 )) {
						System.out.println("here ererer");

						startGameMusic();
						startTimer();
						gameRunning = false;
						confirmingQuit = false;
						gamePaused = false;
						menuReset = 0;
						repaint();

					} else if (x < 50 && y > getHeight() - 50) {

						try{
							// Save current game, pause the game, and stop the music

							if (screenState == EPlay) {
								gameRunning = false;
								gamePaused = true;
								stopTimer();


								// score keeps the higher of itself and sessionScore, and the menu
								// shows score.
								if(score < sessionScore){
									score = sessionScore;
								}
								// Pause callback for derived class
								saveHighScore();
								stopMusic();
							}
							// Make sure new game music starts
							menuReset = 0;
							screenState = EMenu;
							repaint();


						}catch(Exception ex){

							System.out.println("here ererer");
						}

					}	


				}

				// The user needs to confirm game exit
				else if (confirmingQuit) {
					// Otherwise, the game must be paused to display this screen
					if (screenState != EPlay || !gamePaused)
						return;

					// Handle confirmation
					if ((x < 50 && y < 50)) {
						// Resume the game
						startTimer();
						menuReset = 0;
						gamePaused = false;
						confirmingQuit = false;
						startGameMusic();

						repaint();
					}
					// Quit the game
					else if (x < 50 && y > getHeight() - 50) {
						exitGame();
						repaint();
					}
				} else if (screenState == EPlay && gameOver
						&& !confirmingQuit) {

					// Leave and inform that game is not running anymore

					if (x < 50 && y  > getHeight() - 50) {

						System.out.println("return to menu gameover     ");
						gameOver = false;
						gamePaused = true;
						gameRunning = false;
						confirmingQuit = false;
						stopTimer();
						menuSelection = 2;
						screenState = EMenu;
						repaint();
					}
				} else if (x < 50 &&   y > (getHeight()/2) && y < (getHeight()/2+50)) {
					// Pause the game
					if (!(gamePaused || gameRunning) && screenState == EPlay && !gameOver) {
						stopMusic();
						gameRunning = true;
						gamePaused = true;
						stopMusic();
						stopTimer();
						repaint();
					}

				} else if (x < 50 && y < 50) {
					// Switch lanes unless a dodge is running
					if (!dodging && movingLeft) {
						// Alternates movingRight and movingLeft, but only while dodging is
						// false; if both are false nothing changes.
						movingRight = true;
						movingLeft = false;
					} else if (!dodging && movingRight) {
						movingLeft = true;
						movingRight = false;
					}
				} else if (x < 50 && y > getHeight() -50  && !openingHearts && !dodging) {
					// dodging is set only when neither openingHearts nor dodging is already set.
					dodging = true;	
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Don't do anything on crash, just ignore the error.
			System.out.println("pointer presss isssssue");
		}
	}

	protected void pointerReleased(int x, int y) {


	}

	/** Handles key pressed events */
	public void keyPressed(int keyAction) {

		int key = getGameAction(keyAction);


		try {




			if (screenState ==  ELanguageMenu)
			{
				if (key == LEFT || keyAction == Canvas.KEY_NUM4)
				{
					System.out.println("count:::"+languageIndex);
					if (languageIndex > languageCount - 2)
					{
						languageIndex = 0;
					} else
					{
						languageIndex++;
					}
				}
				if (key == RIGHT || keyAction == Canvas.KEY_NUM6)
				{
					--languageIndex;
					if (languageIndex < 0)
					{
						languageIndex = languageCount - 1;
					}
				}
				if (key == FIRE)
				{
					loadStrings(languageFiles[languageAvailable[languageIndex]]);
					screenState = ISplashOnStartup;
				}

				repaint();
			}



			switch (screenState) {

			case EPlay:
				// Keys reach handleKey only while unpaused, and the same key may still trigger the
				// star and pound handling below.
				if (!gamePaused)
					handleKey(keyAction);

				// Quit yes/no confirmation handling
				if (confirmingQuit) {
					// Resume
					if ((EPlay == screenState && keyAction == Canvas.KEY_STAR  && gamePaused)) {

						startTimer();
						menuReset = 0;
						gamePaused = false;
						gameRunning = false;

						confirmingQuit = false;
						startGameMusic();
						repaint();
					} else if ((keyAction == Canvas.KEY_POUND )) {
						// Quit
						exitGame();
						repaint();

					}
				}

				else if (!gamePaused && !gameRunning && screenState == EPlay  && keyAction == Canvas.KEY_STAR && !gameOver){
					stopMusic();
					gameRunning = true;
					gamePaused = true;
					stopMusic();
					stopTimer();
					repaint();

				}

				// The game is paused, so resume it
				else if (gameRunning && keyAction == Canvas.KEY_STAR && screenState == EPlay  && !gameOver)
				{
					startGameMusic();

					startTimer();
					gameRunning = false;
					gamePaused = false;
					menuReset = 0;
					repaint();
				}

				// The user wants to return to menu
				else if ((keyAction == Canvas.KEY_POUND)
						&& screenState == EPlay && !gameOver) {


					try{
						// Save current game, pause the game, and stop the music

						if (screenState == EPlay) {
							gameRunning = false;
							gamePaused = true;
							stopTimer();
							if(score < sessionScore){
								score = sessionScore;
							}
							// Pause callback for derived class
							saveHighScore();
							stopMusic();
						}
						// Make sure new game music starts
						menuReset = 0;
						screenState = EMenu;
						repaint();


					}catch(Exception ex){


					}
				} else if ((key == FIRE || keyAction == Canvas.KEY_NUM5)
						&& screenState == EPlay && gameOver
						&& !confirmingQuit) {

					System.out.println("return to menu gameover     ");
					gameOver = false;
					gamePaused = true;
					gameRunning = false;
					confirmingQuit = false;
					stopTimer();
					menuSelection = 2;
					screenState = EMenu;
					repaint();

				}





				break;



			case EHelp:


				if (key == FIRE || keyAction == Canvas.KEY_NUM5 || keyAction == Canvas.KEY_POUND) {
					screenState = EMenu;
					menuReset = 0;
					scrollOffset =0;
					repaint();
				}


				// RIGHT on the screen points to the top of the rotated layout, so it scrolls back;
				// LEFT scrolls forward.
				if (key == RIGHT && visibleLines * scrollOffset > 0) {
					scrollOffset--;      

				}else if (key == LEFT && scrollOffset < lineCount - visibleLines) {
					scrollOffset++;   

				}                                         
				repaint();

				break;



			case ESetting:
				if (key == FIRE || keyAction == Canvas.KEY_POUND) {
					screenState = EMenu;
					menuReset = 0;
					repaint();
				}

				// Key directions are in screen terms. UP reaches the left arrow of the rotated
				// layout and lowers the volume; DOWN raises it.
				if (key == UP || keyAction == Canvas.KEY_NUM2) {
					if (volumeLevel > 0) {
						volumeLevel--;

						if (jinglePlayer != null) {
							jingleVolume.setLevel (volumeLevel * 20);
						}

						if (musicPlayer != null) {
							musicVolume.setLevel (volumeLevel * 20);
						}

						if (effectPlayer != null) {
							effectVolume.setLevel (volumeLevel * 20);
						}						

					}


					if(volumeLevel == 0){
						soundEnabled = false;

					}

					screenState =  ESetting;
					menuReset = 0;
					repaint();	
				} else if (key == DOWN || keyAction == Canvas.KEY_NUM6) {
					if (volumeLevel < 5) {
						soundEnabled = true;

						volumeLevel++;

						if (jinglePlayer != null) {
							jingleVolume.setLevel (volumeLevel * 20);
						}

						if (musicPlayer != null) {
							musicVolume.setLevel (volumeLevel * 20);
						}

						if (effectPlayer != null) {
							effectVolume.setLevel (volumeLevel * 20);
						}
					}				
					screenState = ESetting;
					menuReset = 0;
					repaint();		}

				break;	



			case ELevelCompleted:
				// Quit to menu

				if (key == FIRE || keyAction == Canvas.KEY_NUM5 ||keyAction == Canvas.KEY_POUND ) {
					screenState = EMenu;
					menuReset = 0;
					scrollOffset =0;
					repaint();
				}


				if (key == RIGHT && visibleLines * scrollOffset > 0) {
					scrollOffset--;      

				}else if (key == LEFT && scrollOffset < lineCount - visibleLines) {
					scrollOffset++;   
				}                                       

				repaint();


				break;



			case EMenu:
				// Handle actions while the menu is displayed
				if (key == LEFT || keyAction == Canvas.KEY_NUM4) {
					// Selection cycles through 2..menuItemCount, which covers EPlay to EExit when
					// the count is 6.
					if (gamePaused) {
						// Roll over in paused menu mode
						if (menuSelection > menuItemCount - 1) {
							menuSelection = 2;   
						}
						else {
							menuSelection++;
						}
					} else {
						// Roll over in regular menu mode
						if (menuSelection > menuItemCount - 1) {
							menuSelection = 2;

						}// Skip to next menu item otherwise
						else {
							menuSelection++;
						}
					}
					repaint();
				}


				if (key == RIGHT || keyAction == Canvas.KEY_NUM6) {
					menuSelection--;

					if (gamePaused) {
						// Roll over in paused menu mode
						if (menuSelection < 2) {
							menuSelection = menuItemCount;
						}
					} else {

						// Roll over in regular menu mode
						if (menuSelection < 2) {
							menuSelection = menuItemCount;
						} 

					}
					repaint();
				}


				if (key == FIRE || keyAction == Canvas.KEY_NUM5) {

					scrollOffset = 0;
					screenState = menuSelection;


					// If screen is to go to 'Play' -> leave the paused state and start the game
					if (screenState == EPlay) {
						if (gamePaused) {
							gamePaused = false;
						}

						startTimer();
						startGame();
					}
					else if(screenState == EHelp || screenState == ELevelCompleted|| screenState == EHighScore){

						stopMusic();
					}
					repaint();



				}

				break;

			case EHighScore:
				// Back to menu
				if (key == FIRE || keyAction == Canvas.KEY_NUM5 || keyAction == Canvas.KEY_POUND) {
					screenState = EMenu;
					menuReset = 0;
					repaint();
				}
				break;


			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**  
	 * Game-specific key handler.
	 * @param keyAction  The pressed key (key code).
	 */
	abstract void handleKey(int keyAction);

	/**
	 * Sleeps the current thread.
	 * @param millis  The time to sleep, in milliseconds.
	 */
	private static void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** Main game loop: Handle and render game. */
	public void run() {
		// g draws into the GameCanvas off-screen buffer, which reaches the display only through
		// flushGraphics.
		Graphics g = getGraphics();

		// The start state is chosen again from languageCount when the thread begins.
		if (1 == languageCount)
		{
			screenState = ISplashOnStartup;
		}
		else
		{
			screenState = ELanguageMenu;
		}

		// The game main loop
		while (running) {
			// If the game is not paused, refresh it
			if (!gamePaused) {
				// Splash screen, wait a while and then display the next screen
				if (screenState == ISplashOnStartup) {
					// Each splash stage waits 3 s, so the logo and splash take about 6 s before
					// the menu appears.
					sleepMillis(3000);
					screenState = ESplashOnStartup;
					repaint();
				} else if (screenState == ESplashOnStartup) {

					sleepMillis(3000);
					screenState = EMenu;
					repaint();
				} else if (screenState == EMenu) {

					repaint();
				} else if (screenState == EPlay) {
					// The subclass requests a frame by raising pendingRedraws, and several
					// requests collapse into one render.
					if (!gamePaused && pendingRedraws > 0) {
						// Have the game render itself again
						renderGame(g);

						// Reset the redraw flag and render the scene
						pendingRedraws = 0;
						flushGraphics();
					}
				} 
			}
		}
	}

	/** Handles released keys */
	protected void keyReleased(int keyCode) {
		// Releases reach the subclass only during unpaused play.
		if (screenState == EPlay) {
			if (gamePaused)
				return;

			handleKeyUp(keyCode);
		}
	}

	/**
	 * Game-specific Key-Up handler.
	 * @param keyAction  The released key (key code).
	 */
	abstract void handleKeyUp(int keyAction);

	/** Handles key repeats */
	protected void keyRepeated(int keyCode) {
		// Repeats reach the subclass only during unpaused play.
		if (screenState == EPlay) {
			if (gamePaused)
				return;

			handleKeyHeld(keyCode);
		}
	}

	/**
	 * Game-specific Key-Held handler.
	 * @param keyAction  The held key (key code).
	 */
	abstract void handleKeyHeld(int keyAction);


}
