/*
 * Runs one play session of a two-lane vertical scroller: the player sprite keeps a fixed height
 * near the top of the screen on one side of a centre line, while obstacles, hearts and two pickups
 * scroll up from below. The constructor reads the stored best score and loads every sprite.
 * startGame then resets the session, and each renderGame call advances one frame: it moves and
 * recycles obstacles, takes lives on collisions, collects hearts and draws a rotated HUD.
 * handleKey only flips the lane and dodge flags, which renderGame reads on its next frame. Once
 * lives reach 0, later renderGame calls stop the audio, keep the higher score, write it through
 * saveHighScore and draw the result screen.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Lane geometry used throughout: the centre line is x = getWidth() / 2. A right-side sprite has
 * its left edge at centre + 2 and is unmirrored, and a left-side sprite ends 2 px before the
 * centre and is drawn with TRANS_MIRROR. On a 240 px wide screen with a 50 px sprite, that gives x
 * = 122 or x = 68.
 */
public final class GameScreen extends GameBaseCanvas {

    /**
     * Used only to vibrate on each counted hit and to end the application in cleanup.
     */
    private EMidlet midlet;
    /**
     * Pixels per frame that obstacles and hearts rise. It is private and is written only here and
     * in startGame, so a run keeps 20 throughout.
     */
    private int scrollSpeed = 1;
    /**
     * Per-obstacle latches for the first group, in the order carBoat, truck1, truck2, speedBreaker
     * and vlc. A set flag means the current contact has already cost a life.
     */
    private boolean carBoatHit = false;
    private boolean truck1Hit = false;
    private boolean truck2Hit = false;
    private boolean rodObj1Hit = false;
    private boolean rodObj2Hit = false;
    /**
     * The same latches for the second group, kept apart so the two groups are counted
     * independently of each other.
     */
    private boolean carBoatHitB = false;
    private boolean truck1HitB = false;
    private boolean truck2HitB = false;
    private boolean rodObj1HitB = false;
    private boolean rodObj2HitB = false;
    /**
     * True while the score still sits on the multiple of 10 that last fired the milestone block.
     */
    private boolean milestoneActive = false;
    /**
     * Set when the player touches the magnet. From then until startGame, hearts animate, and any
     * heart above a third of the screen height is collected without contact.
     */
    boolean magnetCollected = false;
    /**
     * Guards the one-time first spawn of the second obstacle group within a run.
     */
    private boolean milestoneSpawned = false;
    /**
     * 0 puts the group-1 obstacle right of the centre line unmirrored, and 1 puts it left and
     * mirrored; side2 does the same for group 2. The value is kept after spawning because
     * recycling parks the old sprite on that same side.
     */
    private int side1 = 0;
    private int side2 = 0;
    /**
     * Highest heart index shown in a batch, 0 to 11, so a batch has 1 to 12 hearts.
     */
    private int heartCount = 0;
    /**
     * 0 places a later heart batch right of centre, 1 places it left.
     */
    private int heartSide = 0;
    /**
     * Hearts picked up toward the next bonus life; it returns to 0 on reaching 250.
     */
    private int heartsCollected = 0;
    /**
     * Toggles between 0 and 1 across frames to alternate the siren colour.
     */
    private int blinkCounter = 0;
    int magnetTicks = 0;
    /**
     * Counts frames, up to 50, during which the session score is above the stored best.
     */
    private int newBestTicks = 0;
    /**
     * 0 to 4, choosing carBoat, truck1, truck2, speedBreaker or vlc in that order for group 1;
     * obstacleIndex2 does the same for group 2.
     */
    private int obstacleIndex1 = 0;
    private int obstacleIndex2 = 0;
    /**
     * Frames elapsed in the current dodge; set back to 0 when the dodge ends on its eighth frame.
     */
    private int dodgeTimer = 0;
    /**
     * Kept between 0 and 5: hits decrement only while it is above 0, and pickups increment only
     * while it is below 5. startGame starts each run at 2.
     */
    private int lives = 1;
    /**
     * Random 0 or 1 choosing the quarter-width or three-quarter-width column for the next parked
     * magnet; lifeHeartLane does the same for the life heart.
     */
    private int magnetLane = 0;
    private int lifeHeartLane = 0;
    /**
     * Random 0 to 10 that picks one of the fixed RGB triples in randomizeBackground, used for both
     * the playfield and the HUD strip.
     */
    private int colorIndex = 0;
    private int backgroundRed = 0;
    private int backgroundGreen = 0;
    private int backgroundBlue = 0;
    /**
     * One image shared by the four background strip sprites.
     */
    private Image bgImage = null;
    private Image ambulanceImage = null;
    private Image heartImage = null;
    /**
     * HUD icons are kept unrotated because the whole HUD buffer is rotated when drawn.
     */
    private Image hudHeartImage = null;
    private Image hudLifeImage = null;
    private Image hudScoreImage = null;
    /**
     * Two strips per side, stacked one above the other. As each strip scrolls off the top it is
     * moved below its partner, so the pair covers the screen without a gap.
     */
    private Sprite bgRightTop = null;
    private Sprite bgRightBottom = null;
    private Sprite bgLeftTop = null;
    private Sprite bgLeftBottom = null;
    /**
     * Player sprite. Its y is set once in loadImages and every later setPosition keeps it, so only
     * x changes with lane and dodge.
     */
    private Sprite ambulanceSprite = null;
    /**
     * Pickups that rise 5 px per frame. The start tests in renderGame each require the other
     * pickup to be hidden, so at most one of the two is visible at a time.
     */
    private Sprite magnetSprite = null;
    private Sprite lifeHeartSprite = null;
    /**
     * First obstacle group. After startGame exactly one of these five is visible, rising from the
     * bottom edge.
     */
    private Sprite carBoatSprite1 = null;
    private Sprite truckSprite1 = null;
    private Sprite truckSprite2 = null;
    private Sprite speedBreakerSprite1 = null;
    private Sprite vlcSprite1 = null;
    /**
     * Twelve hearts laid out in three columns of four. Index i sits in column i / 4 and row i % 4,
     * with rows 20 px apart.
     */
    private Sprite heartSprites[];
    /**
     * Second obstacle group. These are separate objects from the first group, so both groups may
     * show the same type at once; after startGame none is visible until the first score milestone.
     */
    private Sprite carBoatSprite2 = null;
    private Sprite truckSprite3 = null;
    private Sprite truckSprite4 = null;
    private Sprite speedBreakerSprite2 = null;
    private Sprite vlcSprite2 = null;

    /**
     * heartSprites must be allocated before loadImages fills it. loadHighScore loads the stored
     * best score into score before any run.
     */
    public GameScreen(EMidlet m) {
        this.midlet = m;
        // One generator drives every random choice: obstacle type and side, heart batches, pickup
        // lanes, background colour and the game-over badge colour.
        this.random = new Random();
        this.minLevel = 1;
        // Twelve matches the fixed loop bounds in loadImages, placeHearts and renderGame.
        this.heartSprites = new Sprite[12];
        this.menuSelection = 2;
        loadHighScore();
        loadImages();
    }

    /**
     * Only passes three MIDI resource names to inherited audio helpers; it touches no game state.
     */
    public final void initGame() {
        playMusic("Ingame.mid");
        playEffect("objcollide.mid");
        playJingle("powerCollection.mid");
    }

    /**
     * Order matters here. All obstacles are hidden before placeLaneOne, so exactly one is
     * visible. placeHearts runs after that, so its overlap test sees the new obstacle.
     * openingHearts is set just before, so the first batch of hearts uses the on-screen layout.
     * scrollSpeed 20 moves obstacles and hearts 20 px per frame.
     */
    public final void startGame() {
        this.carBoatSprite1.setVisible(false);
        this.truckSprite1.setVisible(false);
        this.truckSprite2.setVisible(false);
        this.speedBreakerSprite1.setVisible(false);
        this.vlcSprite1.setVisible(false);
        this.carBoatSprite2.setVisible(false);
        this.truckSprite3.setVisible(false);
        this.truckSprite4.setVisible(false);
        this.speedBreakerSprite2.setVisible(false);
        this.vlcSprite2.setVisible(false);
        // Counters, flags and lives are set back to their run-start values so nothing carries over
        // from a previous session.
        this.side1 = 0;
        this.heartCount = 0;
        this.heartSide = 0;
        this.heartsCollected = 0;
        this.blinkCounter = 0;
        this.newBestTicks = 0;
        this.obstacleIndex1 = 0;
        this.dodgeTimer = 0;
        this.lives = 2;
        this.sessionScore = 0;
        this.scrollSpeed = 20;
        // Each run begins in the right lane and not dodging. handleKey relies on exactly one of
        // movingLeft and movingRight being true.
        this.movingLeft = false;
        this.dodging = false;
        this.movingRight = true;
        this.openingHearts = true;
        this.carBoatHit = false;
        this.truck1Hit = false;
        this.truck2Hit = false;
        this.rodObj1Hit = false;
        this.rodObj2Hit = false;
        this.carBoatHitB = false;
        this.truck1HitB = false;
        this.truck2HitB = false;
        this.rodObj1HitB = false;
        this.rodObj2HitB = false;
        this.milestoneActive = false;
        this.magnetCollected = false;
        this.milestoneSpawned = false;
        this.gameOver = false;
        placeLaneOne();
        placeHearts();
        randomizeBackground();
        // Both pickups are parked at y = getHeight(), the bottom edge, in the left quarter column.
        // The magnet is made visible, so renderGame starts scrolling it on the first frame. The
        // life heart stays hidden until a multiple of 15 arrives while the magnet is hidden.
        this.magnetSprite.setPosition(getWidth() / 4, getHeight());
        this.lifeHeartSprite.setPosition(getWidth() / 4, getHeight());
        this.magnetSprite.setVisible(true);
        this.lifeHeartSprite.setVisible(false);
    }

    /**
     * Math.abs of nextInt() % 11 gives 0 to 10, because the remainder of a negative int is
     * negative or 0. For example, nextInt() = -25 gives -3, then 3, which selects (176, 36, 98).
     * Called from startGame and at each score milestone.
     */
    private void randomizeBackground() {
        this.colorIndex = Math.abs(this.random.nextInt() % 11);
        if (this.colorIndex == 0) {
            this.backgroundRed = 110;
            this.backgroundGreen = 113;
            this.backgroundBlue = 0;
        } else if (this.colorIndex == 1) {
            this.backgroundRed = 113;
            this.backgroundGreen = 0;
            this.backgroundBlue = 111;
        } else if (this.colorIndex == 2) {
            this.backgroundRed = 31;
            this.backgroundGreen = 128;
            this.backgroundBlue = 166;
        } else if (this.colorIndex == 3) {
            this.backgroundRed = 176;
            this.backgroundGreen = 36;
            this.backgroundBlue = 98;
        } else if (this.colorIndex == 4) {
            this.backgroundRed = 87;
            this.backgroundGreen = 176;
            this.backgroundBlue = 36;
        } else if (this.colorIndex == 5) {
            this.backgroundRed = 147;
            this.backgroundGreen = 156;
            this.backgroundBlue = 23;
        } else if (this.colorIndex == 6) {
            this.backgroundRed = 47;
            this.backgroundGreen = 36;
            this.backgroundBlue = 176;
        } else if (this.colorIndex == 7) {
            this.backgroundRed = 36;
            this.backgroundGreen = 123;
            this.backgroundBlue = 176;
        } else if (this.colorIndex == 8) {
            this.backgroundRed = 176;
            this.backgroundGreen = 135;
            this.backgroundBlue = 36;
        } else if (this.colorIndex == 9) {
            this.backgroundRed = 36;
            this.backgroundGreen = 163;
            this.backgroundBlue = 176;
        } else if (this.colorIndex == 10) {
            this.backgroundRed = 7;
            this.backgroundGreen = 70;
            this.backgroundBlue = 81;
        }
    }

    /**
     * Picks one of the five group-1 sprites and a side, then shows it just below the bottom edge
     * at y = getHeight(). It does not hide the others: callers keep the one-visible rule by hiding
     * first (startGame) or hiding the sprite just recycled (updateLaneOne). Example: nextInt() % 5
     * = -2 gives index 2, truckSprite2.
     */
    private void placeLaneOne() {
        this.obstacleIndex1 = Math.abs(this.random.nextInt() % 5);
        this.side1 = Math.abs(this.random.nextInt() % 2);
        if (this.obstacleIndex1 == 0) {
            this.carBoatSprite1.setVisible(true);
            if (this.side1 == 0) {
                this.carBoatSprite1.setTransform(Sprite.TRANS_NONE);
                this.carBoatSprite1.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.carBoatSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.carBoatSprite1.setPosition(((getWidth() / 2) - this.carBoatSprite1.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex1 == 1) {
            this.truckSprite1.setVisible(true);
            if (this.side1 == 0) {
                this.truckSprite1.setTransform(Sprite.TRANS_NONE);
                this.truckSprite1.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.truckSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite1.setPosition(((getWidth() / 2) - this.truckSprite1.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex1 == 2) {
            this.truckSprite2.setVisible(true);
            if (this.side1 == 0) {
                this.truckSprite2.setTransform(Sprite.TRANS_NONE);
                this.truckSprite2.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.truckSprite2.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite2.setPosition(((getWidth() / 2) - this.truckSprite2.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex1 == 3) {
            this.speedBreakerSprite1.setVisible(true);
            if (this.side1 == 0) {
                this.speedBreakerSprite1.setTransform(Sprite.TRANS_NONE);
                this.speedBreakerSprite1.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.speedBreakerSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.speedBreakerSprite1.setPosition(((getWidth() / 2) - this.speedBreakerSprite1.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex1 == 4) {
            this.vlcSprite1.setVisible(true);
            if (this.side1 == 0) {
                this.vlcSprite1.setTransform(Sprite.TRANS_NONE);
                this.vlcSprite1.setPosition(getWidth() / 2 + 2, getHeight());
                return;
            }
            this.vlcSprite1.setTransform(Sprite.TRANS_MIRROR);
            this.vlcSprite1.setPosition(((getWidth() / 2) - this.vlcSprite1.getWidth()) - 2, getHeight());
        }
    }

    /**
     * Same as placeLaneOne, but for the second set of sprites, which are separate objects so
     * both groups can show the same obstacle type at once.
     */
    private void spawnLaneTwo() {
        // The old sprite was parked using the previous side2 before this call, so drawing new
        // values here cannot disturb that reset.
        this.obstacleIndex2 = Math.abs(this.random.nextInt() % 5);
        this.side2 = Math.abs(this.random.nextInt() % 2);
        if (this.obstacleIndex2 == 0) {
            this.carBoatSprite2.setVisible(true);
            if (this.side2 == 0) {
                this.carBoatSprite2.setTransform(Sprite.TRANS_NONE);
                this.carBoatSprite2.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.carBoatSprite2.setTransform(Sprite.TRANS_MIRROR);
                this.carBoatSprite2.setPosition(((getWidth() / 2) - this.carBoatSprite2.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex2 == 1) {
            this.truckSprite3.setVisible(true);
            if (this.side2 == 0) {
                this.truckSprite3.setTransform(Sprite.TRANS_NONE);
                this.truckSprite3.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.truckSprite3.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite3.setPosition(((getWidth() / 2) - this.truckSprite3.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex2 == 2) {
            this.truckSprite4.setVisible(true);
            if (this.side2 == 0) {
                this.truckSprite4.setTransform(Sprite.TRANS_NONE);
                this.truckSprite4.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.truckSprite4.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite4.setPosition(((getWidth() / 2) - this.truckSprite4.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex2 == 3) {
            this.speedBreakerSprite2.setVisible(true);
            if (this.side2 == 0) {
                this.speedBreakerSprite2.setTransform(Sprite.TRANS_NONE);
                this.speedBreakerSprite2.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                this.speedBreakerSprite2.setTransform(Sprite.TRANS_MIRROR);
                this.speedBreakerSprite2.setPosition(((getWidth() / 2) - this.speedBreakerSprite2.getWidth()) - 2, getHeight());
            }
        } else if (this.obstacleIndex2 == 4) {
            this.vlcSprite2.setVisible(true);
            if (this.side2 == 0) {
                this.vlcSprite2.setTransform(Sprite.TRANS_NONE);
                this.vlcSprite2.setPosition(getWidth() / 2 + 2, getHeight());
                return;
            }
            this.vlcSprite2.setTransform(Sprite.TRANS_MIRROR);
            this.vlcSprite2.setPosition(((getWidth() / 2) - this.vlcSprite2.getWidth()) - 2, getHeight());
        }
    }

    /**
     * Runs once from the constructor. Every sprite the game uses is created here, so startGame and
     * renderGame depend on this finishing without error.
     */
    private void loadImages() {
        try {
            // A failure at any step jumps to the catch, which leaves that field and every later
            // one null.
            this.bgImage = Image.createImage("/bg1.png");
            this.bgRightTop = new Sprite(this.bgImage);
            this.bgRightBottom = new Sprite(this.bgImage);
            this.bgLeftTop = new Sprite(this.bgImage);
            this.bgLeftBottom = new Sprite(this.bgImage);
            // Right strips are turned 90° and left strips 270°, so the two sides are rotated
            // opposite ways about the centre line.
            this.bgRightTop.setTransform(Sprite.TRANS_ROT90);
            this.bgRightBottom.setTransform(Sprite.TRANS_ROT90);
            this.bgLeftTop.setTransform(Sprite.TRANS_ROT270);
            this.bgLeftBottom.setTransform(Sprite.TRANS_ROT270);
            // Each side's bottom strip starts one strip height below its top strip; renderGame
            // then scrolls and leapfrogs them.
            this.bgRightTop.setPosition(getWidth() / 2, 0);
            this.bgRightBottom.setPosition(getWidth() / 2, this.bgRightTop.getHeight());
            this.bgLeftTop.setPosition((getWidth() / 2) - this.bgLeftTop.getWidth(), 0);
            this.bgLeftBottom.setPosition((getWidth() / 2) - this.bgLeftTop.getWidth(), this.bgLeftTop.getHeight());
            // This createImage overload copies the whole PNG rotated 90°, and the same file is
            // decoded three times, for the source, its width and its height. Obstacles, hearts and
            // pickups are prepared the same way, so later code only switches between TRANS_NONE
            // and TRANS_MIRROR.
            this.ambulanceImage = Image.createImage(Image.createImage("/ART_Ambulance.png"), 0, 0, Image.createImage("/ART_Ambulance.png").getWidth(), Image.createImage("/ART_Ambulance.png").getHeight(), Sprite.TRANS_ROT90);
            this.ambulanceSprite = new Sprite(this.ambulanceImage);
            // Starts in the right lane at a fifteenth of the screen height, for example y = 21 on
            // a 320 px screen.
            this.ambulanceSprite.setPosition((getWidth() / 2) + 2, getHeight() / 15);
            this.heartImage = Image.createImage(Image.createImage("/ART_Heart.png"), 0, 0, Image.createImage("/ART_Heart.png").getWidth(), Image.createImage("/ART_Heart.png").getHeight(), Sprite.TRANS_ROT90);
            // HUD images keep TRANS_NONE because they are drawn into the landscape HUD buffer,
            // which is rotated when copied to the screen.
            this.hudHeartImage = Image.createImage(Image.createImage("/hud_Heart.png"), 0, 0, Image.createImage("/hud_Heart.png").getWidth(), Image.createImage("/hud_Heart.png").getHeight(), Sprite.TRANS_NONE);
            this.hudLifeImage = Image.createImage(Image.createImage("/hud_life.png"), 0, 0, Image.createImage("/hud_life.png").getWidth(), Image.createImage("/hud_life.png").getHeight(), Sprite.TRANS_NONE);
            this.hudScoreImage = Image.createImage(Image.createImage("/hud_Score.png"), 0, 0, Image.createImage("/hud_Score.png").getWidth(), Image.createImage("/hud_Score.png").getHeight(), Sprite.TRANS_NONE);
            // Each group builds its own Sprite objects from separately created images, so moving
            // or hiding one never affects its twin in the other group.
            this.carBoatSprite1 = new Sprite(Image.createImage(Image.createImage("/Car_Boat.png"), 0, 0, Image.createImage("/Car_Boat.png").getWidth(), Image.createImage("/Car_Boat.png").getHeight(), Sprite.TRANS_ROT90));
            this.truckSprite1 = new Sprite(Image.createImage(Image.createImage("/Truck_Load.png"), 0, 0, Image.createImage("/Truck_Load.png").getWidth(), Image.createImage("/Truck_Load.png").getHeight(), Sprite.TRANS_ROT90));
            this.truckSprite2 = new Sprite(Image.createImage(Image.createImage("/Truck_Load_01.png"), 0, 0, Image.createImage("/Truck_Load_01.png").getWidth(), Image.createImage("/Truck_Load_01.png").getHeight(), Sprite.TRANS_ROT90));
            this.speedBreakerSprite1 = new Sprite(Image.createImage(Image.createImage("/ART_SpeedBreaker.png"), 0, 0, Image.createImage("/ART_SpeedBreaker.png").getWidth(), Image.createImage("/ART_SpeedBreaker.png").getHeight(), Sprite.TRANS_ROT90));
            this.vlcSprite1 = new Sprite(Image.createImage(Image.createImage("/VLC001.png"), 0, 0, Image.createImage("/VLC001.png").getWidth(), Image.createImage("/VLC001.png").getHeight(), Sprite.TRANS_ROT90));
            this.carBoatSprite2 = new Sprite(Image.createImage(Image.createImage("/Car_Boat.png"), 0, 0, Image.createImage("/Car_Boat.png").getWidth(), Image.createImage("/Car_Boat.png").getHeight(), Sprite.TRANS_ROT90));
            this.truckSprite3 = new Sprite(Image.createImage(Image.createImage("/Truck_Load.png"), 0, 0, Image.createImage("/Truck_Load.png").getWidth(), Image.createImage("/Truck_Load.png").getHeight(), Sprite.TRANS_ROT90));
            this.truckSprite4 = new Sprite(Image.createImage(Image.createImage("/Truck_Load_01.png"), 0, 0, Image.createImage("/Truck_Load_01.png").getWidth(), Image.createImage("/Truck_Load_01.png").getHeight(), Sprite.TRANS_ROT90));
            this.speedBreakerSprite2 = new Sprite(Image.createImage(Image.createImage("/ART_SpeedBreaker.png"), 0, 0, Image.createImage("/ART_SpeedBreaker.png").getWidth(), Image.createImage("/ART_SpeedBreaker.png").getHeight(), Sprite.TRANS_ROT90));
            this.vlcSprite2 = new Sprite(Image.createImage(Image.createImage("/VLC001.png"), 0, 0, Image.createImage("/VLC001.png").getWidth(), Image.createImage("/VLC001.png").getHeight(), Sprite.TRANS_ROT90));
            this.magnetSprite = new Sprite(Image.createImage(Image.createImage("/ART_Magnet.png"), 0, 0, Image.createImage("/ART_Magnet.png").getWidth(), Image.createImage("/ART_Magnet.png").getHeight(), Sprite.TRANS_ROT90));
            this.lifeHeartSprite = new Sprite(Image.createImage(Image.createImage("/ART_LifeHeart.png"), 0, 0, Image.createImage("/ART_LifeHeart.png").getWidth(), Image.createImage("/ART_LifeHeart.png").getHeight(), Sprite.TRANS_ROT90));
            // Initial visibility matches what startGame sets again for each run.
            this.magnetSprite.setVisible(true);
            this.lifeHeartSprite.setVisible(false);
            for (int i = 0; i < 12; i++) {
                // Each heart sprite uses frames the full image width and half its height, so the
                // rotated heart image holds two frames stacked vertically. renderGame flips
                // between them while the magnet is active.
                this.heartSprites[i] = new Sprite(this.heartImage, this.heartImage.getWidth(), this.heartImage.getHeight() / 2);
            }
        } catch (Exception e) {
            System.out.println("loadimages issssssue");
        }
    }

    /**
     * Lays out a new batch of up to twelve hearts and decides how many are shown. It must run
     * after the group-1 obstacle has its new position, because the later-batch paths hide any
     * heart that overlaps it.
     */
    private void placeHearts() {
        int i;
        // Example: nextInt() % 12 = 5 shows indices 0 to 5, which is the full first column of four
        // and the top two hearts of the second column.
        this.heartCount = Math.abs(this.random.nextInt() % 12);
        this.heartSide = Math.abs(this.random.nextInt() % 2);
        // startGame sets openingHearts, so the first call of a run takes the lower path. That
        // path lays the hearts on screen in the right half starting at mid-height, then clears the
        // flag. Every later call spawns just below the screen on a random side.
        if (!this.openingHearts) {
            // Right-side columns sit at centre + 20, + 40 and + 60, and each row is 20 px lower,
            // starting at the bottom edge. Index 6, for instance, lands at x = centre + 40, y =
            // getHeight() + 40.
            if (this.heartSide == 0) {
                for (i = 0; i < 12; i++) {
                    if (i < 4) {
                        this.heartSprites[i].setPosition((getWidth() / 2) + 20, getHeight() + (i * 20));
                    } else if (i >= 8) {
                        this.heartSprites[i].setPosition((getWidth() / 2) + 60, getHeight() + ((i - 8) * 20));
                    } else {
                        this.heartSprites[i].setPosition((getWidth() / 2) + 40, getHeight() + ((i - 4) * 20));
                    }
                    if (i <= this.heartCount) {
                        this.heartSprites[i].setVisible(true);
                    } else {
                        this.heartSprites[i].setVisible(false);
                    }
                    // Pixel-level test against group 1. Hidden obstacles report no collision, so
                    // only the one visible obstacle can hide hearts.
                    if (this.heartSprites[i].collidesWith(this.carBoatSprite1, true) || this.heartSprites[i].collidesWith(this.truckSprite1, true) || this.heartSprites[i].collidesWith(this.truckSprite2, true) || this.heartSprites[i].collidesWith(this.speedBreakerSprite1, true) || this.heartSprites[i].collidesWith(this.vlcSprite1, true)) {
                        this.heartSprites[i].setVisible(false);
                        System.out.println("hearts colliededdededskvndsfjgnjkfdngjokd");
                    }
                }
            } else if (this.heartSide == 1) {
                for (i = 0; i < 12; i++) {
                    if (i < 4) {
                        // Left-side columns mirror the right ones, at centre - 20, - 40 and - 60
                        // for each heart's left edge.
                        this.heartSprites[i].setPosition((getWidth() / 2) - 20, getHeight() + (i * 20));
                    } else if (i >= 8) {
                        this.heartSprites[i].setPosition((getWidth() / 2) - 60, getHeight() + ((i - 8) * 20));
                    } else {
                        this.heartSprites[i].setPosition((getWidth() / 2) - 40, getHeight() + ((i - 4) * 20));
                    }
                    if (i <= this.heartCount) {
                        this.heartSprites[i].setVisible(true);
                    } else {
                        this.heartSprites[i].setVisible(false);
                    }
                    if (this.heartSprites[i].collidesWith(this.carBoatSprite1, true) || this.heartSprites[i].collidesWith(this.truckSprite1, true) || this.heartSprites[i].collidesWith(this.truckSprite2, true) || this.heartSprites[i].collidesWith(this.speedBreakerSprite1, true) || this.heartSprites[i].collidesWith(this.vlcSprite1, true)) {
                        this.heartSprites[i].setVisible(false);
                        System.out.println("hearts colliededdededskvndsfjgnjkfdngjokd");
                    }
                }
            }
            return;
        }
        // Opening layout: columns at centre + 10, + 30 and + 50, starting 10 px below mid-height,
        // with no obstacle test.
        for (i = 0; i < 12; i++) {
            if (i < 4) {
                this.heartSprites[i].setPosition((getWidth() / 2) + 10, (getHeight() / 2) + 10 + (i * 20));
            } else if (i >= 8) {
                this.heartSprites[i].setPosition((getWidth() / 2) + 50, (getHeight() / 2) + 10 + ((i - 8) * 20));
            } else {
                this.heartSprites[i].setPosition((getWidth() / 2) + 30, (getHeight() / 2) + 10 + ((i - 4) * 20));
            }
            if (i <= this.heartCount) {
                this.heartSprites[i].setVisible(true);
            } else {
                this.heartSprites[i].setVisible(false);
            }
        }
        this.openingHearts = false;
        System.out.println("startboooooooooooooooool");
    }

    /**
     * Moves the visible group-1 obstacle up, starts a new heart batch when due, recycles the
     * obstacle once it has fully left the top, and paints the group. renderGame calls it after the
     * background and before group 2.
     */
    private void updateLaneOne(Graphics g) {
        // Only visible sprites move, so parked ones stay at getHeight() until placeLaneOne shows
        // one.
        if (this.carBoatSprite1.isVisible()) {
            this.carBoatSprite1.move(0, -this.scrollSpeed);
        }
        if (this.truckSprite1.isVisible()) {
            this.truckSprite1.move(0, -this.scrollSpeed);
        }
        if (this.truckSprite2.isVisible()) {
            this.truckSprite2.move(0, -this.scrollSpeed);
        }
        if (this.speedBreakerSprite1.isVisible()) {
            this.speedBreakerSprite1.move(0, -this.scrollSpeed);
        }
        if (this.vlcSprite1.isVisible()) {
            this.vlcSprite1.move(0, -this.scrollSpeed);
        }
        // A new batch starts once the visible obstacle has passed mid-screen and heart 11, in the
        // lowest row of the last batch, has fully left the top. Parked obstacles sit at
        // getHeight(), so they never meet the mid-screen half of the test. Example: with a 320 px
        // screen, 10 px heart frames and speed 20, heart 11 spawns at y = 380 and needs y < -10,
        // which takes 20 frames.
        if (((((this.carBoatSprite1.getY() < getHeight() / 2 || this.truckSprite1.getY() < getHeight() / 2) || this.truckSprite2.getY() < getHeight() / 2) || this.speedBreakerSprite1.getY() < getHeight() / 2) || this.vlcSprite1.getY() < getHeight() / 2) && this.heartSprites[11].getY() < (-this.heartSprites[11].getHeight())) {
            placeHearts();
        }
        // The else-if chain recycles at most one group-1 obstacle per frame. Hidden obstacles are
        // not moved by the guards above, so a parked one stays at getHeight() and never matches
        // here. The reset uses the old side1, and placeLaneOne then draws a new obstacle and side
        // for the next obstacle.
        if (this.carBoatSprite1.getY() < (-this.carBoatSprite1.getHeight())) {
            // Each obstacle that clears the top adds one point, whether or not the player hit it.
            this.sessionScore++;
            this.carBoatSprite1.setVisible(false);
            if (this.side1 == 0) {
                this.carBoatSprite1.setTransform(Sprite.TRANS_NONE);
                this.carBoatSprite1.setPosition((getWidth() / 2) + 2, getHeight());
            } else {
                this.carBoatSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.carBoatSprite1.setPosition(((getWidth() / 2) - this.carBoatSprite1.getWidth()) - 2, getHeight());
            }
            placeLaneOne();
        } else if (this.truckSprite1.getY() < (-this.carBoatSprite1.getHeight())) {
            this.sessionScore++;
            this.truckSprite1.setVisible(false);
            if (this.side1 == 0) {
                this.truckSprite1.setTransform(Sprite.TRANS_NONE);
                this.truckSprite1.setPosition((getWidth() / 2) + 2, getHeight());
            } else {
                this.truckSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite1.setPosition(((getWidth() / 2) - this.truckSprite1.getWidth()) - 2, getHeight());
            }
            placeLaneOne();
        } else if (this.truckSprite2.getY() < (-this.carBoatSprite1.getHeight())) {
            this.sessionScore++;
            this.truckSprite2.setVisible(false);
            if (this.side1 == 0) {
                this.truckSprite2.setTransform(Sprite.TRANS_NONE);
                this.truckSprite2.setPosition((getWidth() / 2) + 2, getHeight());
            } else {
                this.truckSprite2.setTransform(Sprite.TRANS_MIRROR);
                this.truckSprite2.setPosition(((getWidth() / 2) - this.truckSprite2.getWidth()) - 2, getHeight());
            }
            placeLaneOne();
        } else if (this.speedBreakerSprite1.getY() < (-this.carBoatSprite1.getHeight())) {
            this.sessionScore++;
            this.speedBreakerSprite1.setVisible(false);
            if (this.side1 == 0) {
                this.speedBreakerSprite1.setTransform(Sprite.TRANS_NONE);
                this.speedBreakerSprite1.setPosition((getWidth() / 2) + 2, getHeight());
            } else {
                this.speedBreakerSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.speedBreakerSprite1.setPosition(((getWidth() / 2) - this.speedBreakerSprite1.getWidth()) - 2, getHeight());
            }
            placeLaneOne();
        } else if (this.vlcSprite1.getY() < (-this.carBoatSprite1.getHeight())) {
            this.sessionScore++;
            this.vlcSprite1.setVisible(false);
            if (this.side1 == 0) {
                this.vlcSprite1.setTransform(Sprite.TRANS_NONE);
                this.vlcSprite1.setPosition((getWidth() / 2) + 2, getHeight());
            } else {
                this.vlcSprite1.setTransform(Sprite.TRANS_MIRROR);
                this.vlcSprite1.setPosition(((getWidth() / 2) - this.vlcSprite1.getWidth()) - 2, getHeight());
            }
            placeLaneOne();
        }
        // Painting all five does no harm, because paint on a hidden sprite draws nothing.
        this.carBoatSprite1.paint(g);
        this.truckSprite1.paint(g);
        this.truckSprite2.paint(g);
        this.speedBreakerSprite1.paint(g);
        this.vlcSprite1.paint(g);
    }

    /**
     * Advances and draws one frame. Gameplay runs only while gameOver is false, and the game-over
     * block near the end runs only when it is true. Because lives == 0 is checked last, the frame
     * that takes the final life still draws the playfield, and the next call shows the result
     * screen.
     */
    public final void renderGame(Graphics g) {
        // This block runs only once per multiple of 10. The score sits on that value for many
        // frames, so milestoneActive latches it until the score moves on. Score 0 is
        // excluded so a fresh run does not trigger it. A frame that recycles in both groups adds
        // 2, so a multiple of 10 can be passed without this block running.
        if (this.sessionScore > 0 && this.sessionScore % 10 == 0 && !this.milestoneActive) {
            this.milestoneActive = true;
            System.out.println("                                                 2222222222222222222222222222");
            // The second group is spawned only at the first milestone of a run. After that,
            // spawnLaneTwo respawns it each time it leaves the top, so from then on two obstacles
            // are on screen.
            if (!this.milestoneSpawned) {
                this.milestoneSpawned = true;
                // The first group-2 obstacle starts half a screen plus carBoatSprite2's height
                // lower than a normal spawn, so it trails the group-1 obstacle. Example: with a
                // 320 px screen and a 60 px carBoatSprite2, y = 320 + 160 + 60 = 540, which takes
                // 11 frames at 20 px to reach the bottom edge.
                this.obstacleIndex2 = Math.abs(this.random.nextInt() % 5);
                this.side2 = Math.abs(this.random.nextInt() % 2);
                if (this.obstacleIndex2 == 0) {
                    this.carBoatSprite2.setVisible(true);
                    if (this.side2 == 0) {
                        this.carBoatSprite2.setTransform(Sprite.TRANS_NONE);
                        this.carBoatSprite2.setPosition((getWidth() / 2) + 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    } else {
                        this.carBoatSprite2.setTransform(Sprite.TRANS_MIRROR);
                        this.carBoatSprite2.setPosition(((getWidth() / 2) - this.carBoatSprite2.getWidth()) - 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    }
                } else if (this.obstacleIndex2 == 1) {
                    this.truckSprite3.setVisible(true);
                    if (this.side2 == 0) {
                        this.truckSprite3.setTransform(Sprite.TRANS_NONE);
                        this.truckSprite3.setPosition((getWidth() / 2) + 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    } else {
                        this.truckSprite3.setTransform(Sprite.TRANS_MIRROR);
                        this.truckSprite3.setPosition(((getWidth() / 2) - this.truckSprite3.getWidth()) - 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    }
                } else if (this.obstacleIndex2 == 2) {
                    this.truckSprite4.setVisible(true);
                    if (this.side2 == 0) {
                        this.truckSprite4.setTransform(Sprite.TRANS_NONE);
                        this.truckSprite4.setPosition((getWidth() / 2) + 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    } else {
                        this.truckSprite4.setTransform(Sprite.TRANS_MIRROR);
                        this.truckSprite4.setPosition(((getWidth() / 2) - this.truckSprite4.getWidth()) - 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    }
                } else if (this.obstacleIndex2 == 3) {
                    this.speedBreakerSprite2.setVisible(true);
                    if (this.side2 == 0) {
                        this.speedBreakerSprite2.setTransform(Sprite.TRANS_NONE);
                        this.speedBreakerSprite2.setPosition((getWidth() / 2) + 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    } else {
                        this.speedBreakerSprite2.setTransform(Sprite.TRANS_MIRROR);
                        this.speedBreakerSprite2.setPosition(((getWidth() / 2) - this.speedBreakerSprite2.getWidth()) - 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    }
                } else if (this.obstacleIndex2 == 4) {
                    this.vlcSprite2.setVisible(true);
                    if (this.side2 == 0) {
                        this.vlcSprite2.setTransform(Sprite.TRANS_NONE);
                        this.vlcSprite2.setPosition((getWidth() / 2) + 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    } else {
                        this.vlcSprite2.setTransform(Sprite.TRANS_MIRROR);
                        this.vlcSprite2.setPosition(((getWidth() / 2) - this.vlcSprite2.getWidth()) - 2, (getHeight() + (getHeight() / 2)) + this.carBoatSprite2.getHeight());
                    }
                }
                System.out.println("rand2222222222222222222222222222222222222222222222222222");
            }
            // Each milestone repaints the playfield and HUD strip in a newly drawn colour.
            randomizeBackground();
            System.out.println("speedd   increased  " + this.scrollSpeed);
        } else if (this.sessionScore > 0 && this.sessionScore % 10 != 0 && this.milestoneActive) {
            this.milestoneActive = false;
        }
        if (!this.gameOver) {
            // Any exception inside this try silently skips the rest of it, including the strip
            // leapfrog and the centre line, while the sprites below still paint.
            try {
                g.setColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(this.pauseIcon, 0, getHeight() / 2, 0);
                g.drawImage(this.jumpIcon, 2, getHeight() - this.jumpIcon.getHeight(), 0);
                g.drawImage(this.flipIcon, 2, 2, 0);
                // Strips rise a fixed 5 px per frame, independent of scrollSpeed, so the road
                // moves slower than obstacles and hearts.
                this.bgRightTop.setPosition(getWidth() / 2, this.bgRightTop.getY() - 5);
                this.bgRightBottom.setPosition(getWidth() / 2, this.bgRightBottom.getY() - 5);
                this.bgLeftTop.setPosition((getWidth() / 2) - this.bgLeftTop.getWidth(), this.bgLeftTop.getY() - 5);
                this.bgLeftBottom.setPosition((getWidth() / 2) - this.bgLeftTop.getWidth(), this.bgLeftBottom.getY() - 5);
                // When a top strip is fully above the screen, it is placed directly under its
                // bottom partner. Example: with 200 px strips and the bottom strip at y = 0, a top
                // strip at y = -205 moves to y = 200. The left pair moves on the right pair's
                // test.
                if (this.bgRightTop.getY() < (-this.bgRightTop.getHeight())) {
                    this.bgRightTop.setPosition(getWidth() / 2, this.bgRightBottom.getY() + this.bgRightBottom.getHeight());
                    this.bgLeftTop.setPosition((getWidth() / 2) - this.bgLeftTop.getWidth(), this.bgLeftBottom.getY() + this.bgLeftBottom.getHeight());
                }
                // The mirror case: a bottom strip that leaves the top goes under its top partner.
                if (this.bgRightBottom.getY() < (-this.bgRightBottom.getHeight())) {
                    this.bgRightBottom.setPosition(getWidth() / 2, this.bgRightTop.getY() + this.bgRightTop.getHeight());
                    this.bgLeftBottom.setPosition((getWidth() / 2) - this.bgLeftBottom.getWidth(), this.bgLeftTop.getY() + this.bgLeftTop.getHeight());
                }
                g.setColor(255, 255, 255);
                // A 4 px white line centred on x = getWidth() / 2 marks the lane divider.
                g.fillRect((getWidth() / 2) - 2, 0, 4, getHeight());
            } catch (Exception e) {
            }
            // Paint order sets the overlap: road strips, then pickups, group 1, group 2, the
            // player, the siren, the HUD and, last, the hearts. Pickups are painted here, before
            // their update further down, so they show the previous frame's position.
            this.bgRightTop.paint(g);
            this.bgRightBottom.paint(g);
            this.bgLeftTop.paint(g);
            this.bgLeftBottom.paint(g);
            this.magnetSprite.paint(g);
            this.lifeHeartSprite.paint(g);
            updateLaneOne(g);
            // Group 2 moves like group 1 but never starts heart batches. Before the first
            // milestone all five are hidden and stay still.
            if (this.carBoatSprite2.isVisible()) {
                this.carBoatSprite2.move(0, -this.scrollSpeed);
            }
            if (this.truckSprite3.isVisible()) {
                this.truckSprite3.move(0, -this.scrollSpeed);
            }
            if (this.truckSprite4.isVisible()) {
                this.truckSprite4.move(0, -this.scrollSpeed);
            }
            if (this.speedBreakerSprite2.isVisible()) {
                this.speedBreakerSprite2.move(0, -this.scrollSpeed);
            }
            if (this.vlcSprite2.isVisible()) {
                this.vlcSprite2.move(0, -this.scrollSpeed);
            }
            // Recycles at most one second-group obstacle per frame, adds a point and respawns
            // through spawnLaneTwo.
            if (this.carBoatSprite2.getY() < (-this.carBoatSprite2.getHeight())) {
                this.sessionScore++;
                this.carBoatSprite2.setVisible(false);
                if (this.side2 == 0) {
                    this.carBoatSprite2.setTransform(Sprite.TRANS_NONE);
                    this.carBoatSprite2.setPosition((getWidth() / 2) + 2, getHeight());
                } else {
                    this.carBoatSprite2.setTransform(Sprite.TRANS_MIRROR);
                    this.carBoatSprite2.setPosition(((getWidth() / 2) - this.carBoatSprite2.getWidth()) - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (this.truckSprite3.getY() < (-this.carBoatSprite2.getHeight())) {
                this.sessionScore++;
                this.truckSprite3.setVisible(false);
                if (this.side2 == 0) {
                    this.truckSprite3.setTransform(Sprite.TRANS_NONE);
                    this.truckSprite3.setPosition((getWidth() / 2) + 2, getHeight());
                } else {
                    this.truckSprite3.setTransform(Sprite.TRANS_MIRROR);
                    this.truckSprite3.setPosition(((getWidth() / 2) - this.truckSprite3.getWidth()) - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (this.truckSprite4.getY() < (-this.carBoatSprite2.getHeight())) {
                this.sessionScore++;
                this.truckSprite4.setVisible(false);
                if (this.side2 == 0) {
                    this.truckSprite4.setTransform(Sprite.TRANS_NONE);
                    this.truckSprite4.setPosition((getWidth() / 2) + 2, getHeight());
                } else {
                    this.truckSprite4.setTransform(Sprite.TRANS_MIRROR);
                    this.truckSprite4.setPosition(((getWidth() / 2) - this.truckSprite4.getWidth()) - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (this.speedBreakerSprite2.getY() < (-this.carBoatSprite2.getHeight())) {
                this.sessionScore++;
                this.speedBreakerSprite2.setVisible(false);
                if (this.side2 == 0) {
                    this.speedBreakerSprite2.setTransform(Sprite.TRANS_NONE);
                    this.speedBreakerSprite2.setPosition((getWidth() / 2) + 2, getHeight());
                } else {
                    this.speedBreakerSprite2.setTransform(Sprite.TRANS_MIRROR);
                    this.speedBreakerSprite2.setPosition(((getWidth() / 2) - this.speedBreakerSprite2.getWidth()) - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (this.vlcSprite2.getY() < (-this.carBoatSprite2.getHeight())) {
                this.sessionScore++;
                this.vlcSprite2.setVisible(false);
                if (this.side2 == 0) {
                    this.vlcSprite2.setTransform(Sprite.TRANS_NONE);
                    this.vlcSprite2.setPosition((getWidth() / 2) + 2, getHeight());
                } else {
                    this.vlcSprite2.setTransform(Sprite.TRANS_MIRROR);
                    this.vlcSprite2.setPosition(((getWidth() / 2) - this.vlcSprite2.getWidth()) - 2, getHeight());
                }
                spawnLaneTwo();
            }
            this.carBoatSprite2.paint(g);
            this.truckSprite3.paint(g);
            this.truckSprite4.paint(g);
            this.speedBreakerSprite2.paint(g);
            this.vlcSprite2.paint(g);
            // movingRight marks the right lane and movingLeft the left. handleKey and startGame
            // always set them as an opposite pair. Re-setting the home x every frame also undoes
            // any offset left over from a dodge.
            if (this.movingRight && !this.dodging) {
                this.ambulanceSprite.setTransform(Sprite.TRANS_NONE);
                this.ambulanceSprite.setPosition((getWidth() / 2) + 2, this.ambulanceSprite.getY());
            } else if (this.movingLeft && !this.dodging) {
                this.ambulanceSprite.setTransform(Sprite.TRANS_MIRROR);
                this.ambulanceSprite.setPosition(((getWidth() / 2) - this.ambulanceSprite.getWidth()) - 2, this.ambulanceSprite.getY());
            } else if (this.dodging && this.movingRight && !this.movingLeft) {
                if (this.dodgeTimer == 0) {
                    this.ambulanceSprite.setTransform(Sprite.TRANS_NONE);
                    this.ambulanceSprite.setPosition((getWidth() / 2) + 2, this.ambulanceSprite.getY());
                }
                this.dodgeTimer++;
                if (this.dodgeTimer > 7) {
                    this.dodgeTimer = 0;
                    this.dodging = false;
                    this.ambulanceSprite.setPosition((getWidth() / 2) + 2, this.ambulanceSprite.getY());
                }
                if (this.dodgeTimer < 5) {
                    this.ambulanceSprite.setPosition(this.ambulanceSprite.getX() + 10, this.ambulanceSprite.getY());
                }
            } else if (this.dodging && this.movingLeft && !this.movingRight) {
                // Dodge to the left follows the same eight-frame timing with -10 px steps, so both
                // dodges move away from the centre line.
                if (this.dodgeTimer == 0) {
                    this.ambulanceSprite.setTransform(Sprite.TRANS_MIRROR);
                    this.ambulanceSprite.setPosition(((getWidth() / 2) - this.ambulanceSprite.getWidth()) - 2, this.ambulanceSprite.getY());
                }
                this.dodgeTimer++;
                if (this.dodgeTimer > 7) {
                    this.dodgeTimer = 0;
                    this.dodging = false;
                    this.ambulanceSprite.setPosition(((getWidth() / 2) - this.ambulanceSprite.getWidth()) - 2, this.ambulanceSprite.getY());
                }
                if (this.dodgeTimer < 5) {
                    this.ambulanceSprite.setPosition(this.ambulanceSprite.getX() - 10, this.ambulanceSprite.getY());
                }
            }
            this.ambulanceSprite.paint(g);
            // Siren light alternates red and blue every frame
            this.blinkCounter++;
            // In the right lane the light sits 28 px in from the sprite's left edge. In the left
            // lane the sprite is mirrored, so the light sits at its left edge. Example: a counter
            // of 0 becomes 1, odd, so blue; the next frame it becomes 2, even, so red, and it goes
            // back to 0.
            if (this.movingRight) {
                if (this.blinkCounter % 2 == 0) {
                    g.setColor(255, 5, 16);
                    g.fillRect(this.ambulanceSprite.getX() + 28, this.ambulanceSprite.getY() + 20, 4, 4);
                    this.blinkCounter = 0;
                } else {
                    g.setColor(0, 46, 255);
                    g.fillRect(this.ambulanceSprite.getX() + 28, this.ambulanceSprite.getY() + 20, 4, 4);
                }
            } else if (this.blinkCounter % 2 == 0) {
                g.setColor(255, 5, 16);
                g.fillRect(this.ambulanceSprite.getX(), this.ambulanceSprite.getY() + 20, 4, 4);
                this.blinkCounter = 0;
            } else {
                g.setColor(0, 46, 255);
                g.fillRect(this.ambulanceSprite.getX(), this.ambulanceSprite.getY() + 20, 4, 4);
            }
            // Each hit flag latches the first frame of contact, so staying on the same obstacle
            // costs one life, not one per frame. Setting one flag clears the other four, so moving
            // straight onto a different obstacle counts again. Lives stop at 0, but vibrate is
            // still called on every new hit. Sprite.collidesWith is false when either sprite is
            // hidden, so parked obstacles never hit.
            if (this.ambulanceSprite.collidesWith(this.carBoatSprite1, true) && !this.carBoatHit) {
                this.carBoatHit = true;
                this.truck1Hit = false;
                this.truck2Hit = false;
                this.rodObj1Hit = false;
                this.rodObj2Hit = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("carboat coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.truckSprite1, true) && !this.truck1Hit) {
                this.truck1Hit = true;
                this.carBoatHit = false;
                this.truck2Hit = false;
                this.rodObj1Hit = false;
                this.rodObj2Hit = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("truck1 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.truckSprite2, true) && !this.truck2Hit) {
                this.truck2Hit = true;
                this.carBoatHit = false;
                this.truck1Hit = false;
                this.rodObj1Hit = false;
                this.rodObj2Hit = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("truck2 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.speedBreakerSprite1, true) && !this.rodObj1Hit) {
                this.rodObj1Hit = true;
                this.carBoatHit = false;
                this.truck1Hit = false;
                this.truck2Hit = false;
                this.rodObj2Hit = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("rODOBJ1 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.vlcSprite1, true) && !this.rodObj2Hit) {
                this.rodObj2Hit = true;
                this.carBoatHit = false;
                this.truck1Hit = false;
                this.truck2Hit = false;
                this.rodObj1Hit = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("rODOBJ2 coll " + this.lives);
            }
            // All group-1 latches are cleared, and stopEffect is called, only when the player
            // touches none of the five group-1 sprites; this happens on every contact-free frame.
            // Clearing them here lets the next obstacle of the same type cost a life again.
            if (!(this.ambulanceSprite.collidesWith(this.vlcSprite1, true) || this.ambulanceSprite.collidesWith(this.speedBreakerSprite1, true) || this.ambulanceSprite.collidesWith(this.truckSprite1, true) || this.ambulanceSprite.collidesWith(this.truckSprite2, true))) {
                if (!this.ambulanceSprite.collidesWith(this.carBoatSprite1, true)) {
                    this.rodObj2Hit = false;
                    this.carBoatHit = false;
                    this.truck1Hit = false;
                    this.truck2Hit = false;
                    this.rodObj1Hit = false;
                    stopEffect();
                }
            }
            // Group-2 latches are separate, so touching one obstacle from each group in the same
            // frame costs two lives.
            if (this.ambulanceSprite.collidesWith(this.carBoatSprite2, true) && !this.carBoatHitB) {
                this.carBoatHitB = true;
                this.truck1HitB = false;
                this.truck2HitB = false;
                this.rodObj1HitB = false;
                this.rodObj2HitB = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("carboat coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.truckSprite3, true) && !this.truck1HitB) {
                this.truck1HitB = true;
                this.carBoatHitB = false;
                this.truck2HitB = false;
                this.rodObj1HitB = false;
                this.rodObj2HitB = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("truck1 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.truckSprite4, true) && !this.truck2HitB) {
                this.truck2HitB = true;
                this.carBoatHitB = false;
                this.truck1HitB = false;
                this.rodObj1HitB = false;
                this.rodObj2HitB = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("truck2 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.speedBreakerSprite2, true) && !this.rodObj1HitB) {
                this.rodObj1HitB = true;
                this.carBoatHitB = false;
                this.truck1HitB = false;
                this.truck2HitB = false;
                this.rodObj2HitB = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("rODOBJ1 coll " + this.lives);
            }
            if (this.ambulanceSprite.collidesWith(this.vlcSprite2, true) && !this.rodObj2HitB) {
                this.rodObj2HitB = true;
                this.carBoatHitB = false;
                this.truck1HitB = false;
                this.truck2HitB = false;
                this.rodObj1HitB = false;
                if (this.lives > 0) {
                    this.lives--;
                }
                this.midlet.vibrate();
                System.out.println("rODOBJ2 coll " + this.lives);
            }
            // The same release rule applies to group 2, which also calls stopEffect when there is
            // no contact.
            if (!(this.ambulanceSprite.collidesWith(this.vlcSprite2, true) || this.ambulanceSprite.collidesWith(this.speedBreakerSprite2, true) || this.ambulanceSprite.collidesWith(this.truckSprite3, true) || this.ambulanceSprite.collidesWith(this.truckSprite4, true))) {
                if (!this.ambulanceSprite.collidesWith(this.carBoatSprite2, true)) {
                    this.rodObj2HitB = false;
                    this.carBoatHitB = false;
                    this.truck1HitB = false;
                    this.truck2HitB = false;
                    this.rodObj1HitB = false;
                    stopEffect();
                }
            }
            // HUD is drawn into an off-screen buffer and blitted rotated along the right edge
            this.scrollGraphics.setColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue);
            // The buffer is filled as a landscape area getHeight() wide, so HUD x coordinates run
            // along the screen's height.
            this.scrollGraphics.fillRect(0, 0, getHeight(), getWidth());
            this.scrollGraphics.drawImage(this.hudScoreImage, 0, 2, Graphics.TOP | Graphics.LEFT);
            this.scrollGraphics.drawImage(this.hudHeartImage, (getHeight() / 2) - this.hudHeartImage.getHeight(), this.hudScoreImage.getHeight() - this.hudHeartImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            this.scrollGraphics.drawImage(this.hudLifeImage, getHeight() - (this.hudLifeImage.getWidth() * 3), this.hudScoreImage.getHeight() - this.hudLifeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            this.scrollGraphics.setFont(this.fontSmall);
            this.scrollGraphics.setColor(255, 255, 255);
            // Score, hearts toward the next life, and lives are drawn beside their icons at y =
            // -3, inside the 20 px band that gets copied.
            this.scrollGraphics.drawString(":" + this.sessionScore, this.hudScoreImage.getHeight(), -3, Graphics.TOP | Graphics.LEFT);
            this.scrollGraphics.drawString(":" + this.heartsCollected, (getHeight() / 2) + 2, -3, Graphics.TOP | Graphics.LEFT);
            this.scrollGraphics.drawString(":" + this.lives, (getHeight() - (this.hudLifeImage.getWidth() * 2)) + 3, -3, Graphics.TOP | Graphics.LEFT);
            // Only the top 20 px band of the buffer is rotated 90° and drawn at x = getWidth() -
            // 20, forming a full-height column on the right edge. Example: on a 240 x 320 screen,
            // a 320 x 20 region becomes 20 x 320 at x = 220.
            g.drawRegion(this.scrollBuffer, 0, 0, getHeight(), 20, Sprite.TRANS_ROT90, getWidth() - 20, 0, Graphics.TOP | Graphics.LEFT);
            // The magnet branch starts when the score is a multiple of 10 while the magnet is
            // parked at the bottom, or continues while it is visible, and only while the life
            // heart is hidden. The magnet rises 5 px per frame. Once y <= -width, it is hidden and
            // parked at getHeight() in a random quarter column, x = 60 or 180 on a 240 px screen.
            if (((this.sessionScore % 10 == 0 && this.magnetSprite.getY() == getHeight()) || this.magnetSprite.isVisible()) && !this.lifeHeartSprite.isVisible()) {
                this.magnetSprite.setVisible(true);
                if (this.magnetSprite.getY() <= (-this.magnetSprite.getWidth()) || !this.magnetSprite.isVisible()) {
                    this.magnetSprite.setVisible(false);
                    this.magnetLane = Math.abs(this.random.nextInt() % 2);
                    if (this.magnetLane == 0) {
                        this.magnetSprite.setPosition(getWidth() / 4, getHeight());
                    } else {
                        this.magnetSprite.setPosition((getWidth() / 4) + (getWidth() / 2), getHeight());
                    }
                } else {
                    this.magnetSprite.setPosition(this.magnetSprite.getX(), this.magnetSprite.getY() - 5);
                }
                // Only the first magnet touch in a run counts. The magnet is then hidden where it
                // is, not parked, so neither start test holds again and no further magnet appears
                // until startGame parks it.
                if (!this.magnetCollected && this.ambulanceSprite.collidesWith(this.magnetSprite, true)) {
                    this.magnetSprite.setVisible(false);
                    this.magnetCollected = true;
                    startJingle();
                }
            } else if (((this.sessionScore % 15 == 0 && this.lifeHeartSprite.getY() == getHeight()) || this.lifeHeartSprite.isVisible()) && !this.magnetSprite.isVisible()) {
                this.lifeHeartSprite.setVisible(true);
                if (this.lifeHeartSprite.getY() <= (-this.lifeHeartSprite.getWidth()) || !this.lifeHeartSprite.isVisible()) {
                    this.lifeHeartSprite.setVisible(false);
                    this.lifeHeartLane = Math.abs(this.random.nextInt() % 2);
                    if (this.lifeHeartLane == 0) {
                        this.lifeHeartSprite.setPosition(getWidth() / 4, getHeight());
                    } else {
                        this.lifeHeartSprite.setPosition((getWidth() / 4) + (getWidth() / 2), getHeight());
                    }
                } else {
                    this.lifeHeartSprite.setPosition(this.lifeHeartSprite.getX(), this.lifeHeartSprite.getY() - 5);
                }
            }
            // Hearts move every frame even when hidden, which keeps each batch spaced for the
            // index-11 check in updateLaneOne.
            for (int i = 0; i < 12; i++) {
                this.heartSprites[i].move(0, -this.scrollSpeed);
                this.heartSprites[i].paint(g);
                // A touched heart is hidden at once, and hidden sprites report no collision, so
                // each heart counts once. Reaching 250 gives a life if lives are below 5 and
                // restarts the count either way. Example: 249 plus one touch gives 250, lives go
                // from 2 to 3, and the count goes to 0.
                if (this.ambulanceSprite.collidesWith(this.heartSprites[i], true)) {
                    this.heartSprites[i].setVisible(false);
                    this.heartsCollected++;
                    if (this.heartsCollected % 250 == 0 && this.heartsCollected > 0) {
                        if (this.lives < 5) {
                            this.lives++;
                        }
                        this.heartsCollected = 0;
                    }
                }
                // With the magnet, every heart advances its frame each frame, and any visible
                // heart above a third of the screen height (y < 106 on a 320 px screen) is
                // collected under the same 250 rule. Without the magnet, all hearts stay on frame
                // 0.
                if (this.magnetCollected) {
                    this.heartSprites[i].nextFrame();
                    if (this.heartSprites[i].getY() < getHeight() / 3 && this.heartSprites[i].isVisible()) {
                        this.heartSprites[i].setVisible(false);
                        this.heartsCollected++;
                        if (this.heartsCollected % 250 == 0 && this.heartsCollected > 0) {
                            if (this.lives < 5) {
                                this.lives++;
                            }
                            this.heartsCollected = 0;
                        }
                    }
                } else {
                    this.heartSprites[i].setFrame(0);
                }
                // The life-heart pickup is tested inside the loop, but the first touch hides it,
                // so later iterations miss and one touch gives at most one life. Like the magnet,
                // it is hidden in place, so it does not return until startGame parks it.
                if (this.ambulanceSprite.collidesWith(this.lifeHeartSprite, true)) {
                    this.lifeHeartSprite.setVisible(false);
                    startJingle();
                    if (this.lives < 5) {
                        this.lives++;
                    }
                }
            }
            if (this.sessionScore > this.score && this.newBestTicks < 50) {
                this.newBestTicks++;
            }
        }
        try {
            // While gameOver holds, each call stops audio, keeps the larger of the stored best and
            // this run's score in score, writes it through saveHighScore and draws the result
            // screen, and it repeats this every frame. An exception anywhere here prints a message
            // and skips the rest of these steps.
            if (this.gameOver) {
                stopMusic();
                stopEffect();
                // Raising score before drawGameOver makes its score <= sessionScore test true
                // exactly when this run tied or beat the old best.
                if (this.score < this.sessionScore) {
                    this.score = this.sessionScore;
                }
                saveHighScore();
                drawGameOver(g);
            }
        } catch (Exception e3) {
            System.out.println("game Over issssueeeeeeeeeeee");
        }
        if (this.lives == 0) {
            this.gameOver = true;
        }
    }

    /**
     * Drawn in landscape coordinates into backBuffer (getHeight() wide), then rotated into place
     * with TRANS_ROT90.
     */
    private void drawGameOver(Graphics g) {
        try {
            this.backGraphics.setColor(206, 42, 72);
            this.backGraphics.fillRect(0, 0, getHeight(), getWidth());
            this.backGraphics.setFont(this.fontLarge);
            this.backGraphics.setColor(255, 255, 255);
            // Four lines are centred on the landscape width: an entry from the inherited texts
            // table, this run's score, another table entry, and the best score. They are spaced
            // one large-font line apart around the vertical middle.
            this.backGraphics.drawString("" + GameBaseCanvas.texts[14], getHeight() / 2, getWidth() / 2 - this.fontLarge.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
            this.backGraphics.drawString("" + this.sessionScore, getHeight() / 2, getWidth() / 2, Graphics.TOP | Graphics.HCENTER);
            this.backGraphics.drawString("" + GameBaseCanvas.texts[3], getHeight() / 2, getWidth() / 2 + this.fontLarge.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            this.backGraphics.drawString("" + this.score, getHeight() / 2, getWidth() / 2 + 2 * this.fontLarge.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            if (this.score <= this.sessionScore) {
                // Each channel is a random 0 to 254 on every call, so the badge colour changes
                // each time the result screen is redrawn.
                this.backGraphics.setColor(Math.abs(this.random.nextInt() % 255), Math.abs(this.random.nextInt() % 255), Math.abs(this.random.nextInt() % 255));
                this.backGraphics.fillRect(getHeight() / 2 - 28, getWidth() / 2 - 2 * this.fontLarge.getHeight() - 56, 56, 56);
                // The badge image is decoded from its resource three times on every call.
                this.backGraphics.drawImage(Image.createImage(Image.createImage("/highscore.png"), 0, 0, Image.createImage("/highscore.png").getWidth(), Image.createImage("/highscore.png").getHeight(), Sprite.TRANS_NONE), getHeight() / 2, getWidth() / 2 - 2 * this.fontLarge.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }
            // The home icon sits near the bottom-right corner of the landscape layout, 5 px in
            // from both edges, using its height for both offsets.
            this.backGraphics.drawImage(this.homeIcon, getHeight() - this.homeIcon.getHeight() - 5, getWidth() - this.homeIcon.getHeight() - 5, 0);
            // Copies the whole landscape buffer, rotated 90°, to the screen origin.
            g.drawRegion(this.backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println("draw game over isssue");
        }
    }

    /**
     * Creates a timer only when none exists, so repeated calls do not stack tasks. The TickTask
     * receives this screen and runs every 100 ms after an initial delay of pendingRedraws
     * milliseconds.
     */
    public final void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.timerTask = new TickTask(this);
            this.timer.schedule(this.timerTask, this.pendingRedraws, 100);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so the field is nulled to let startTimer
     * create a new one.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final void handleKey(int keyCode) {
        // getGameAction maps the device key code to a game action. The lane and dodge checks also
        // accept the raw keypad digit codes.
        int key = getGameAction(keyCode);
        // RIGHT or keypad 6 moves to the right lane only from the left lane, and
        // LEFT or keypad 4 does the reverse. Neither works during a dodge.
        if ((key == RIGHT || keyCode == KEY_NUM6) && !this.dodging && this.movingLeft) {
            this.movingRight = true;
            this.movingLeft = false;
        } else if ((key == LEFT || keyCode == KEY_NUM4) && !this.dodging && this.movingRight) {
            this.movingLeft = true;
            this.movingRight = false;
        } else if (key == FIRE || (keyCode == KEY_NUM5 && !this.openingHearts && !this.dodging)) {
            this.dodging = true;
        }
    }

    /**
     * Held and released keys are ignored; all input takes effect on press through handleKey.
     */
    public final void handleKeyHeld(int keyCode) {
    }

    public final void handleKeyUp(int keyCode) {
    }

    /**
     * Replaces the stored best with a single record that holds score as decimal text; for example
     * 137 becomes the three bytes of the text 137, which loadHighScore parses back. Any exception
     * from delete, open or close lands in the outer catch and skips the remaining steps. An
     * addRecord failure is printed, and the store is still closed.
     */
    public final void saveHighScore() {
        try {
            RecordStorage.delete("HighScore");
            System.out.println("write score " + this.score);
            this.gameData.open("HighScore");
            byte[] bytes = String.valueOf(this.score).getBytes();
            try {
                this.gameData.store.addRecord(bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.gameData.close();
        } catch (Exception e) {
            System.out.println("write score error");
        }
    }

    /**
     * Parses record 0 as the best score, then deletes the store and empties listItems, so the
     * value lives only in score until saveHighScore writes it back. A missing store or unparsable
     * record is caught and leaves score unchanged.
     */
    public final void loadHighScore() {
        try {
            this.gameData.open("HighScore");
            this.listItems = this.gameData.readAll();
            this.gameData.close();
            // An empty store leaves score at its current value and the store untouched.
            if (this.listItems.size() > 0) {
                this.score = Integer.parseInt(this.listItems.elementAt(0).toString());
                System.out.println("best score read score" + this.score);
                RecordStorage.delete("HighScore");
                this.listItems.removeAllElements();
            }
        } catch (Exception e) {
            System.out.println("read score error");
        }
    }

    /**
     * Errors from destroyApp are printed, and notifyDestroyed is still called afterward.
     */
    public final void cleanup() {
        try {
            this.midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.midlet.notifyDestroyed();
    }
}
