/*
 * Runs a vertical endless-road game on a MIDP canvas. Obstacles in two lanes rise from below the
 * bottom edge toward an ambulance fixed near the top, and the player puts the ambulance left or
 * right of a white centre line or swerves it briefly to dodge. drawGame is the per-frame routine:
 * it scrolls the background, moves and recycles obstacles (each one leaving the top adds a point),
 * resolves hits, hearts and the magnet and extra-life pickups, and draws a HUD strip rotated onto
 * the right edge. Once lives reach zero it sets locked, paints a rotated game-over screen and
 * saves the best score. handleKey only flips the lane and dodge flags that drawGame reads on its
 * next frame, and startTimer schedules a TickTask every 100 ms. The constructor loads the stored
 * best score and every image, so startGame can position those sprites only after it.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Inherits score, highScore, locked, timer, timerTask, font, font2 and strings from
 * MenuGameCanvas; this class writes score, highScore and locked and reads them on every frame.
 */
public final class AmbulanceRunCanvas extends MenuGameCanvas {

    /**
     * The hearts array must exist before loadImages, whose loop fills all twelve slots.
     * loadHighScore runs first so highScore holds the stored best before any game is played.
     * Nothing is placed for play here; startGame does that.
     */
    public AmbulanceRunCanvas(EMidlet midlet) { 
        this.midlet = midlet;
        random = new Random();
        super.minLevel = 1;
        hearts = new Sprite[12];
        super.menu = 2;
        loadHighScore();
        loadImages();
    }

    /**
     * Resets one run and must follow loadImages, because every sprite it touches is created there.
     * It hides all ten obstacles, zeroes the counters and sets maxSpeed to 15 pixels per frame,
     * replacing the field default of 1.
     */
    public final void startGame() {

        carBoatA.setVisible(false);
        truckA.setVisible(false);
        truckB.setVisible(false);
        speedBreakerA.setVisible(false);
        vlcA.setVisible(false);
        carBoatB.setVisible(false);
        truckC.setVisible(false);
        truckD.setVisible(false);
        speedBreakerB.setVisible(false);
        vlcB.setVisible(false);

        heartCount = 0;
        laneOneSide = 0;
        heartSide = 0;
        heartsCollected = 0;
        blinkCounter = 0;
        recordBonus = 0;
        obstacleIndexA = 0;
        dodgeTimer = 0;
        // With two lives, two counted hits end the run unless a life pickup or 250 collected
        // hearts add a life first.
        lives = 2;
        super.score = 0;
        maxSpeed = 15;
        movingLeft = false;
        dodging = false;
        // The ambulance starts right of the centre line; handleKey keeps exactly one of movingLeft
        // and movingRight true after this.
        movingRight = true;
        // Makes the placeHearts call below use the mid-screen opening layout; placeHearts clears
        // the flag, so it is false again when startGame returns.
        openingHearts = true;
        hitCarBoatA = false;
        hitTruckA = false;
        hitTruckB = false;
        hitSpeedBreakerA = false;
        hitVlcA = false;
        hitCarBoatB = false;
        hitTruckC = false;
        hitTruckD = false;
        hitSpeedBreakerB = false;
        hitVlcB = false;
        magnetTaken = false;
        speedStepped = false;
        spawnedLaneTwo = false;
        // Clearing locked lets drawGame take the play branch again instead of painting the
        // game-over screen.
        super.locked = false;

        // placeLaneOne runs before placeHearts so a lane-one obstacle is already shown and parked
        // at the bottom edge; later placeHearts calls test hearts against these sprites.
        placeLaneOne();
        placeHearts();
        randomizeBackground();
        // Both pickups are parked at exactly y == getHeight(), the value drawGame tests before
        // launching one. The magnet is also made visible, so drawGame starts moving it up on the
        // first frame, while the life pickup waits hidden.
        magnetSprite.setPosition(getWidth() / 4, getHeight());
        lifeSprite.setPosition(getWidth() / 4, getHeight());
        magnetSprite.setVisible(true);
        lifeSprite.setVisible(false);
    }

    /**
     * Picks one of eleven fixed RGB triples for the fill behind the road. nextInt() % 11 lies in
     * -10..10 and Math.abs folds it to 0..10, so every index has a branch. For example, nextInt()
     * = -25 gives -25 % 11 = -3, which becomes index 3 and the colour (176, 36, 98).
     */
    private void randomizeBackground() {
        bgColorIndex = Math.abs(random.nextInt() % 11);

        if (bgColorIndex == 0) {
            bgRed = 110;
            bgGreen = 113;
            bgBlue = 0;
        } else if (bgColorIndex == 1) {
            bgRed = 113;
            bgGreen = 0;
            bgBlue = 111;
        } else if (bgColorIndex == 2) {
            bgRed = 31;
            bgGreen = 128;
            bgBlue = 166;
        } else if (bgColorIndex == 3) {
            bgRed = 176;
            bgGreen = 36;
            bgBlue = 98;
        } else if (bgColorIndex == 4) {
            bgRed = 87;
            bgGreen = 176;
            bgBlue = 36;
        } else if (bgColorIndex == 5) {
            bgRed = 147;
            bgGreen = 156;
            bgBlue = 23;
        } else if (bgColorIndex == 6) {
            bgRed = 47;
            bgGreen = 36;
            bgBlue = 176;
        } else if (bgColorIndex == 7) {
            bgRed = 36;
            bgGreen = 123;
            bgBlue = 176;
        } else if (bgColorIndex == 8) {
            bgRed = 176;
            bgGreen = 135;
            bgBlue = 36;
        } else if (bgColorIndex == 9) {
            bgRed = 36;
            bgGreen = 163;
            bgBlue = 176;
        } else if (bgColorIndex == 10) {
            bgRed = 7;
            bgGreen = 70;
            bgBlue = 81;
        }
    }

    /**
     * Shows one randomly chosen lane-one obstacle and parks it just below the bottom edge, from
     * where updateLaneOne moves it up. Side 0 leaves it unmirrored with its left edge at
     * getWidth()/2 + 2, just right of the 4-pixel centre line; side 1 mirrors it and puts its
     * right edge at getWidth()/2 - 2. On a 240-pixel-wide screen with a 30-pixel-wide obstacle,
     * that gives x = 122 or x = 88. It does not hide the previous obstacle, so each caller hides
     * that one first.
     */
    private void placeLaneOne() {
        obstacleIndexA = Math.abs(random.nextInt() % 5);
        laneOneSide = Math.abs(random.nextInt() % 2);

        if (obstacleIndexA == 0) {
            carBoatA.setVisible(true);
            if (laneOneSide == 0) {
                carBoatA.setTransform(Sprite.TRANS_NONE);
                carBoatA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                carBoatA.setTransform(Sprite.TRANS_MIRROR);
                carBoatA.setPosition((getWidth() / 2) - carBoatA.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexA == 1) {
            truckA.setVisible(true);
            if (laneOneSide == 0) {
                truckA.setTransform(Sprite.TRANS_NONE);
                truckA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckA.setTransform(Sprite.TRANS_MIRROR);
                truckA.setPosition((getWidth() / 2) - truckA.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexA == 2) {
            truckB.setVisible(true);
            if (laneOneSide == 0) {
                truckB.setTransform(Sprite.TRANS_NONE);
                truckB.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckB.setTransform(Sprite.TRANS_MIRROR);
                truckB.setPosition((getWidth() / 2) - truckB.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexA == 3) {
            speedBreakerA.setVisible(true);
            if (laneOneSide == 0) {
                speedBreakerA.setTransform(Sprite.TRANS_NONE);
                speedBreakerA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                speedBreakerA.setTransform(Sprite.TRANS_MIRROR);
                speedBreakerA.setPosition((getWidth() / 2) - speedBreakerA.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexA == 4) {
            vlcA.setVisible(true);
            if (laneOneSide == 0) {
                vlcA.setTransform(Sprite.TRANS_NONE);
                vlcA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                vlcA.setTransform(Sprite.TRANS_MIRROR);
                vlcA.setPosition((getWidth() / 2) - vlcA.getWidth() - 2, getHeight());
            }
        }
    }

    /**
     * Places the second set of five sprites the same way placeLaneOne places the first, writing
     * obstacleIndexB and laneTwoSide. drawGame calls it each time a lane-two obstacle leaves the
     * top, after the one-time start of lane two.
     */
    private void spawnLaneTwo() {
        obstacleIndexB = Math.abs(random.nextInt() % 5);
        laneTwoSide = Math.abs(random.nextInt() % 2);

        if (obstacleIndexB == 0) {
            carBoatB.setVisible(true);
            if (laneTwoSide == 0) {
                carBoatB.setTransform(Sprite.TRANS_NONE);
                carBoatB.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                carBoatB.setTransform(Sprite.TRANS_MIRROR);
                carBoatB.setPosition((getWidth() / 2) - carBoatB.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexB == 1) {
            truckC.setVisible(true);
            if (laneTwoSide == 0) {
                truckC.setTransform(Sprite.TRANS_NONE);
                truckC.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckC.setTransform(Sprite.TRANS_MIRROR);
                truckC.setPosition((getWidth() / 2) - truckC.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexB == 2) {
            truckD.setVisible(true);
            if (laneTwoSide == 0) {
                truckD.setTransform(Sprite.TRANS_NONE);
                truckD.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckD.setTransform(Sprite.TRANS_MIRROR);
                truckD.setPosition((getWidth() / 2) - truckD.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexB == 3) {
            speedBreakerB.setVisible(true);
            if (laneTwoSide == 0) {
                speedBreakerB.setTransform(Sprite.TRANS_NONE);
                speedBreakerB.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                speedBreakerB.setTransform(Sprite.TRANS_MIRROR);
                speedBreakerB.setPosition((getWidth() / 2) - speedBreakerB.getWidth() - 2, getHeight());
            }
        } else if (obstacleIndexB == 4) {
            vlcB.setVisible(true);
            if (laneTwoSide == 0) {
                vlcB.setTransform(Sprite.TRANS_NONE);
                vlcB.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                vlcB.setTransform(Sprite.TRANS_MIRROR);
                vlcB.setPosition((getWidth() / 2) - vlcB.getWidth() - 2, getHeight());
            }
        }
    }

    /**
     * The background art fills four scrolling tiles. A and B are rotated 90 degrees and stacked on
     * the right half, C and D are rotated 270 degrees and stacked on the left half, and each
     * second tile starts one tile height below its first so drawGame can leapfrog them. Game art
     * is turned 90 degrees as it loads, through the region-copy form of Image.createImage. The HUD
     * icons keep their orientation because the whole HUD strip is rotated when drawn. Any
     * exception stops loading at that point and only prints a message, leaving the later sprites
     * null.
     */
    private void loadImages() {
        try {
            bgImage = Image.createImage("/bg1.png");
            scrollBgA = new Sprite(bgImage);
            scrollBgB = new Sprite(bgImage);
            scrollBgC = new Sprite(bgImage);
            scrollBgD = new Sprite(bgImage);
            scrollBgA.setTransform(Sprite.TRANS_ROT90);
            scrollBgB.setTransform(Sprite.TRANS_ROT90);
            scrollBgC.setTransform(Sprite.TRANS_ROT270);
            scrollBgD.setTransform(Sprite.TRANS_ROT270);
            scrollBgA.setPosition(getWidth() / 2, 0);
            scrollBgB.setPosition(getWidth() / 2, scrollBgA.getHeight());
            scrollBgC.setPosition((getWidth() / 2) - scrollBgC.getWidth(), 0);
            scrollBgD.setPosition((getWidth() / 2) - scrollBgC.getWidth(), scrollBgC.getHeight());

            ambulanceImage = Image.createImage(Image.createImage("/ART_Ambulance.png"), 0, 0, Image.createImage("/ART_Ambulance.png").getWidth(), Image.createImage("/ART_Ambulance.png").getHeight(), Sprite.TRANS_ROT90);
            playerSprite = new Sprite(ambulanceImage);
            // The ambulance's y is set only here: every later setPosition keeps
            // playerSprite.getY(), so it stays at a fifteenth of the screen height while
            // everything else rises toward it.
            playerSprite.setPosition(getWidth() / 2 + 2, getHeight() / 15);

            heartImage = Image.createImage(Image.createImage("/ART_Heart.png"), 0, 0, Image.createImage("/ART_Heart.png").getWidth(), Image.createImage("/ART_Heart.png").getHeight(), Sprite.TRANS_ROT90);

            hudHeartImage = Image.createImage(Image.createImage("/hud_Heart.png"), 0, 0, Image.createImage("/hud_Heart.png").getWidth(), Image.createImage("/hud_Heart.png").getHeight(), Sprite.TRANS_NONE);

            hudLifeImage = Image.createImage(Image.createImage("/hud_life.png"), 0, 0, Image.createImage("/hud_life.png").getWidth(), Image.createImage("/hud_life.png").getHeight(), Sprite.TRANS_NONE);

            hudScoreImage = Image.createImage(Image.createImage("/hud_Score.png"), 0, 0, Image.createImage("/hud_Score.png").getWidth(), Image.createImage("/hud_Score.png").getHeight(), Sprite.TRANS_NONE);

            carBoatA = new Sprite(Image.createImage(Image.createImage("/Car_Boat.png"), 0, 0, Image.createImage("/Car_Boat.png").getWidth(), Image.createImage("/Car_Boat.png").getHeight(), Sprite.TRANS_ROT90));

            truckA = new Sprite(Image.createImage(Image.createImage("/Truck_Load.png"), 0, 0, Image.createImage("/Truck_Load.png").getWidth(), Image.createImage("/Truck_Load.png").getHeight(), Sprite.TRANS_ROT90));
            truckB = new Sprite(Image.createImage(Image.createImage("/Truck_Load_01.png"), 0, 0, Image.createImage("/Truck_Load_01.png").getWidth(), Image.createImage("/Truck_Load_01.png").getHeight(), Sprite.TRANS_ROT90));

            speedBreakerA = new Sprite(Image.createImage(Image.createImage("/ART_SpeedBreaker.png"), 0, 0, Image.createImage("/ART_SpeedBreaker.png").getWidth(), Image.createImage("/ART_SpeedBreaker.png").getHeight(), Sprite.TRANS_ROT90));
            vlcA = new Sprite(Image.createImage(Image.createImage("/VLC001.png"), 0, 0, Image.createImage("/VLC001.png").getWidth(), Image.createImage("/VLC001.png").getHeight(), Sprite.TRANS_ROT90));

            carBoatB = new Sprite(Image.createImage(Image.createImage("/Car_Boat.png"), 0, 0, Image.createImage("/Car_Boat.png").getWidth(), Image.createImage("/Car_Boat.png").getHeight(), Sprite.TRANS_ROT90));

            truckC = new Sprite(Image.createImage(Image.createImage("/Truck_Load.png"), 0, 0, Image.createImage("/Truck_Load.png").getWidth(), Image.createImage("/Truck_Load.png").getHeight(), Sprite.TRANS_ROT90));
            truckD = new Sprite(Image.createImage(Image.createImage("/Truck_Load_01.png"), 0, 0, Image.createImage("/Truck_Load_01.png").getWidth(), Image.createImage("/Truck_Load_01.png").getHeight(), Sprite.TRANS_ROT90));

            speedBreakerB = new Sprite(Image.createImage(Image.createImage("/ART_SpeedBreaker.png"), 0, 0, Image.createImage("/ART_SpeedBreaker.png").getWidth(), Image.createImage("/ART_SpeedBreaker.png").getHeight(), Sprite.TRANS_ROT90));
            vlcB = new Sprite(Image.createImage(Image.createImage("/VLC001.png"), 0, 0, Image.createImage("/VLC001.png").getWidth(), Image.createImage("/VLC001.png").getHeight(), Sprite.TRANS_ROT90));

            magnetSprite = new Sprite(Image.createImage(Image.createImage("/ART_Magnet.png"), 0, 0, Image.createImage("/ART_Magnet.png").getWidth(), Image.createImage("/ART_Magnet.png").getHeight(), Sprite.TRANS_ROT90));

            lifeSprite = new Sprite(Image.createImage(Image.createImage("/ART_LifeHeart.png"), 0, 0, Image.createImage("/ART_LifeHeart.png").getWidth(), Image.createImage("/ART_LifeHeart.png").getHeight(), Sprite.TRANS_ROT90));

            // Each heart sprite splits the heart image into two frames, each half the image's
            // height, stacked vertically. drawGame steps through them with nextFrame while the
            // magnet is active and otherwise holds frame 0.
            for (int i = 0; i < 12; i++) {
                hearts[i] = new Sprite(heartImage, heartImage.getWidth(), heartImage.getHeight() / 2);
            }
        } catch (Exception e) {
            System.out.println("loadimages issssssue");
        }
    }

    /**
     * Lays out a block of up to twelve hearts in three columns of four, 15 pixels apart both ways,
     * and shows hearts 0 through heartCount. heartCount is 0..11, so 1 to 12 hearts appear, and
     * the first column fills top to bottom before the next one starts. For heartCount = 5, column
     * one holds four hearts and column two its top two. heartSide 0 puts the columns 15, 30 and 45
     * pixels right of centre; side 1 puts them the same distances to the left.
     */
    private void placeHearts() {
        heartCount = Math.abs(random.nextInt() % 12);
        heartSide = Math.abs(random.nextInt() % 2);
        // After the first call, blocks start off the bottom edge on a random side; the first call
        // (openingHearts) puts them mid-screen on the right side.
        if (!openingHearts) {
            if (heartSide == 0) {

                for (int i = 0; i < 12; i++) {
                    if (i < 4) {
                        hearts[i].setPosition((getWidth() / 2) + 15, getHeight() + (i * 15));
                    } else if (i >= 4 && i < 8) {
                        hearts[i].setPosition((getWidth() / 2) + 30, getHeight() + ((i - 4) * 15));
                    } else {
                        hearts[i].setPosition((getWidth() / 2) + 45, getHeight() + ((i - 8) * 15));
                    }
                    if (i <= heartCount) {
                        hearts[i].setVisible(true);
                    } else {
                        hearts[i].setVisible(false);
                    }

                    // Hides hearts that overlap a lane-one obstacle; lane-two obstacles are not
                    // checked here. The host's pixel-level collision reads only a heart's first
                    // frame correctly, so the check is made on that frame.
                    hearts[i].setFrame(0);
                    // collidesWith returns false when either sprite is hidden. Only the one
                    // visible lane-one obstacle can therefore hide hearts, and hearts already
                    // hidden by heartCount stay hidden.
                    if (hearts[i].collidesWith(carBoatA, true) || hearts[i].collidesWith(truckA, true) || hearts[i].collidesWith(truckB, true) || hearts[i].collidesWith(speedBreakerA, true) || hearts[i].collidesWith(vlcA, true)) {
                        hearts[i].setVisible(false);
                        System.out.println("hearts colliededdededskvndsfjgnjkfdngjokd");
                    }
                }
            } else if (heartSide == 1) {

                // Mirrors the branch above with the column offsets subtracted, so the block sits
                // left of the centre line.
                for (int i = 0; i < 12; i++) {
                    if (i < 4) {
                        hearts[i].setPosition((getWidth() / 2) - 15, getHeight() + (i * 15));
                    } else if (i >= 4 && i < 8) {
                        hearts[i].setPosition((getWidth() / 2) - 30, getHeight() + ((i - 4) * 15));
                    } else {
                        hearts[i].setPosition((getWidth() / 2) - 45, getHeight() + ((i - 8) * 15));
                    }
                    if (i <= heartCount) {
                        hearts[i].setVisible(true);
                    } else {
                        hearts[i].setVisible(false);
                    }

                    hearts[i].setFrame(0);
                    if (hearts[i].collidesWith(carBoatA, true) || hearts[i].collidesWith(truckA, true) || hearts[i].collidesWith(truckB, true) || hearts[i].collidesWith(speedBreakerA, true) || hearts[i].collidesWith(vlcA, true)) {
                        hearts[i].setVisible(false);
                        System.out.println("hearts colliededdededskvndsfjgnjkfdngjokd");
                    }
                }
            }
        } else {
            // Opening layout: the block starts 10 pixels below mid-screen on the right side, with
            // no obstacle test.
            for (int i = 0; i < 12; i++) {
                if (i < 4) {
                    hearts[i].setPosition((getWidth() / 2) + 15, (getHeight() / 2) + 10 + (i * 15));
                } else if (i >= 4 && i < 8) {
                    hearts[i].setPosition((getWidth() / 2) + 30, (getHeight() / 2) + 10 + ((i - 4) * 15));
                } else {
                    hearts[i].setPosition((getWidth() / 2) + 45, (getHeight() / 2) + 10 + ((i - 8) * 15));
                }
                if (i <= heartCount) {
                    hearts[i].setVisible(true);
                } else {
                    hearts[i].setVisible(false);
                }
            }
            openingHearts = false;
            System.out.println("startboooooooooooooooool");
        }
    }

    /**
     * Advances lane one by one frame and paints it. drawGame calls it after the background and
     * pickups and before lane two, so lane-one sprites draw beneath lane two and the ambulance.
     * Visible obstacles rise maxSpeed pixels, which is 15 per frame after startGame.
     */
    private void updateLaneOne(Graphics g) {
        if (carBoatA.isVisible() == true) {
            carBoatA.move(0, -maxSpeed);
        }
        if (truckA.isVisible() == true) {
            truckA.move(0, -maxSpeed);
        }
        if (truckB.isVisible() == true) {
            truckB.move(0, -maxSpeed);
        }
        if (speedBreakerA.isVisible() == true) {
            speedBreakerA.move(0, -maxSpeed);
        }
        if (vlcA.isVisible() == true) {
            vlcA.move(0, -maxSpeed);
        }

        // Starts a new heart block once a lane-one sprite has passed above mid-screen and the old
        // block is gone. The test reads all five sprites' y, hidden or not. hearts[11] sits in the
        // block's bottom row and moves every frame even when hidden, so once it is more than its
        // own height above the top, the whole block has left, whatever heartCount was.
        if ((carBoatA.getY() < getHeight() / 2 || truckA.getY() < getHeight() / 2 || truckB.getY() < getHeight() / 2 || speedBreakerA.getY() < getHeight() / 2 || vlcA.getY() < getHeight() / 2) && hearts[11].getY() < -hearts[11].getHeight()) {
            placeHearts();
        }

        // Recycles an obstacle that has risen more than carBoatA's height above the screen: it
        // adds one point, hides the obstacle, parks it at the bottom on the previous laneOneSide,
        // and then placeLaneOne picks the next one. Every branch compares against carBoatA's
        // height; for a 40-pixel height, an obstacle is recycled on the first frame its y is below
        // -40. The else-if chain recycles at most one lane-one obstacle per frame.
        if (carBoatA.getY() < -carBoatA.getHeight()) {
            super.score++;
            carBoatA.setVisible(false);
            if (laneOneSide == 0) {
                carBoatA.setTransform(Sprite.TRANS_NONE);
                carBoatA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                carBoatA.setTransform(Sprite.TRANS_MIRROR);
                carBoatA.setPosition((getWidth() / 2) - carBoatA.getWidth() - 2, getHeight());
            }
            placeLaneOne();
        } else if (truckA.getY() < -carBoatA.getHeight()) {
            super.score++;
            truckA.setVisible(false);
            if (laneOneSide == 0) {
                truckA.setTransform(Sprite.TRANS_NONE);
                truckA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckA.setTransform(Sprite.TRANS_MIRROR);
                truckA.setPosition((getWidth() / 2) - truckA.getWidth() - 2, getHeight());
            }
            placeLaneOne();
        } else if (truckB.getY() < -carBoatA.getHeight()) {
            super.score++;
            truckB.setVisible(false);
            if (laneOneSide == 0) {
                truckB.setTransform(Sprite.TRANS_NONE);
                truckB.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                truckB.setTransform(Sprite.TRANS_MIRROR);
                truckB.setPosition((getWidth() / 2) - truckB.getWidth() - 2, getHeight());
            }
            placeLaneOne();
        } else if (speedBreakerA.getY() < -carBoatA.getHeight()) {
            super.score++;
            speedBreakerA.setVisible(false);
            if (laneOneSide == 0) {
                speedBreakerA.setTransform(Sprite.TRANS_NONE);
                speedBreakerA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                speedBreakerA.setTransform(Sprite.TRANS_MIRROR);
                speedBreakerA.setPosition((getWidth() / 2) - speedBreakerA.getWidth() - 2, getHeight());
            }
            placeLaneOne();
        } else if (vlcA.getY() < -carBoatA.getHeight()) {
            super.score++;
            vlcA.setVisible(false);
            if (laneOneSide == 0) {
                vlcA.setTransform(Sprite.TRANS_NONE);
                vlcA.setPosition(getWidth() / 2 + 2, getHeight());
            } else {
                vlcA.setTransform(Sprite.TRANS_MIRROR);
                vlcA.setPosition((getWidth() / 2) - vlcA.getWidth() - 2, getHeight());
            }
            placeLaneOne();
        }

        // Sprite.paint draws nothing for hidden sprites, so only the active obstacle appears.
        carBoatA.paint(g);
        truckA.paint(g);
        truckB.paint(g);
        speedBreakerA.paint(g);
        vlcA.paint(g);
    }

    /**
     * Called once per frame with the canvas Graphics. While unlocked, it updates and paints the
     * play field in this order: background, pickups, lane one, lane two, ambulance, siren, HUD,
     * hearts. Each later item draws over the earlier ones. While locked, it paints only the
     * game-over screen.
     */
    public final void drawGame(Graphics g) {
        // Runs once per multiple of ten. speedStepped latches when the score first equals a
        // positive multiple of ten, and the else branch clears it as soon as the score moves off
        // that value. A score of 10 triggers the step once, frames still at 10 skip it, 11 clears
        // the latch and 20 triggers again. Lanes one and two can each add a point in the same
        // frame, so a score going from 9 straight to 11 skips that step.
        if (super.score > 0 && super.score % 10 == 0 && !speedStepped) {
            speedStepped = true;
            System.out.println("                                                 2222222222222222222222222222");
            // Lane two starts only on the first step of a game, because startGame is the only
            // place that clears spawnedLaneTwo. Its first obstacle is placed half a screen plus
            // carBoatB's height below the bottom edge, further down than the getHeight() used by
            // later spawns.
            if (!spawnedLaneTwo) {
                spawnedLaneTwo = true;
                obstacleIndexB = Math.abs(random.nextInt() % 5);
                laneTwoSide = Math.abs(random.nextInt() % 2);

                if (obstacleIndexB == 0) {
                    carBoatB.setVisible(true);
                    if (laneTwoSide == 0) {
                        carBoatB.setTransform(Sprite.TRANS_NONE);
                        carBoatB.setPosition(getWidth() / 2 + 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    } else {
                        carBoatB.setTransform(Sprite.TRANS_MIRROR);
                        carBoatB.setPosition((getWidth() / 2) - carBoatB.getWidth() - 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    }
                } else if (obstacleIndexB == 1) {
                    truckC.setVisible(true);
                    if (laneTwoSide == 0) {
                        truckC.setTransform(Sprite.TRANS_NONE);
                        truckC.setPosition(getWidth() / 2 + 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    } else {
                        truckC.setTransform(Sprite.TRANS_MIRROR);
                        truckC.setPosition((getWidth() / 2) - truckC.getWidth() - 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    }
                } else if (obstacleIndexB == 2) {
                    truckD.setVisible(true);
                    if (laneTwoSide == 0) {
                        truckD.setTransform(Sprite.TRANS_NONE);
                        truckD.setPosition(getWidth() / 2 + 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    } else {
                        truckD.setTransform(Sprite.TRANS_MIRROR);
                        truckD.setPosition((getWidth() / 2) - truckD.getWidth() - 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    }
                } else if (obstacleIndexB == 3) {
                    speedBreakerB.setVisible(true);
                    if (laneTwoSide == 0) {
                        speedBreakerB.setTransform(Sprite.TRANS_NONE);
                        speedBreakerB.setPosition(getWidth() / 2 + 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    } else {
                        speedBreakerB.setTransform(Sprite.TRANS_MIRROR);
                        speedBreakerB.setPosition((getWidth() / 2) - speedBreakerB.getWidth() - 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    }
                } else if (obstacleIndexB == 4) {
                    vlcB.setVisible(true);
                    if (laneTwoSide == 0) {
                        vlcB.setTransform(Sprite.TRANS_NONE);
                        vlcB.setPosition(getWidth() / 2 + 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    } else {
                        vlcB.setTransform(Sprite.TRANS_MIRROR);
                        vlcB.setPosition((getWidth() / 2) - vlcB.getWidth() - 2, getHeight() + (getHeight() / 2) + carBoatB.getHeight());
                    }
                }
                System.out.println("rand2222222222222222222222222222222222222222222222222222");
            }
            // Every step also picks a new background colour, which can be the same one as before.
            randomizeBackground();
            System.out.println("speedd   increased  " + maxSpeed);
        } else if (super.score > 0 && super.score % 10 != 0 && speedStepped) {
            speedStepped = false;
        }

        // While locked, this whole update is skipped, so obstacles, score and lives freeze at
        // their game-over values.
        if (!super.locked) {
            try {
                g.setColor(bgRed, bgGreen, bgBlue);
                g.fillRect(0, 0, getWidth(), getHeight());

                // All four tiles rise 5 pixels per frame, a fixed rate that does not depend on
                // maxSpeed.
                scrollBgA.setPosition(getWidth() / 2, scrollBgA.getY() - 5);
                scrollBgB.setPosition(getWidth() / 2, scrollBgB.getY() - 5);
                scrollBgC.setPosition((getWidth() / 2) - scrollBgC.getWidth(), scrollBgC.getY() - 5);
                scrollBgD.setPosition((getWidth() / 2) - scrollBgC.getWidth(), scrollBgD.getY() - 5);

                // When a tile is more than its own height above the screen, it moves to just below
                // its partner, which keeps two tiles stacked in each half. The left tiles move
                // with the right ones; this works because each left tile starts level with its
                // right partner and all four move together.
                if (scrollBgA.getY() < -scrollBgA.getHeight()) {
                    scrollBgA.setPosition(getWidth() / 2, scrollBgB.getY() + scrollBgB.getHeight());
                    scrollBgC.setPosition((getWidth() / 2) - scrollBgC.getWidth(), scrollBgD.getY() + scrollBgD.getHeight());
                }
                if (scrollBgB.getY() < -scrollBgB.getHeight()) {
                    scrollBgB.setPosition(getWidth() / 2, scrollBgA.getY() + scrollBgA.getHeight());
                    scrollBgD.setPosition((getWidth() / 2) - scrollBgD.getWidth(), scrollBgC.getY() + scrollBgC.getHeight());
                }
                // road centre line
                g.setColor(255, 255, 255);
                g.fillRect((getWidth() / 2) - 2, 0, 4, getHeight());
            } catch (Exception e) {
            }
            scrollBgA.paint(g);
            scrollBgB.paint(g);
            scrollBgC.paint(g);
            scrollBgD.paint(g);

            // Pickups are painted at their positions from the previous frame, because the pickup
            // code further down moves them after this paint.
            magnetSprite.paint(g);
            lifeSprite.paint(g);

            updateLaneOne(g);

            // second lane of obstacles
            if (carBoatB.isVisible() == true) {
                carBoatB.move(0, -maxSpeed);
            }
            if (truckC.isVisible() == true) {
                truckC.move(0, -maxSpeed);
            }
            if (truckD.isVisible() == true) {
                truckD.move(0, -maxSpeed);
            }
            if (speedBreakerB.isVisible() == true) {
                speedBreakerB.move(0, -maxSpeed);
            }
            if (vlcB.isVisible() == true) {
                vlcB.move(0, -maxSpeed);
            }

            // Uses the same recycling as lane one, measured against carBoatB's height: each
            // obstacle leaving the top adds a point, and spawnLaneTwo then shows the next lane-two
            // obstacle.
            if (carBoatB.getY() < -carBoatB.getHeight()) {
                super.score++;
                carBoatB.setVisible(false);
                if (laneTwoSide == 0) {
                    carBoatB.setTransform(Sprite.TRANS_NONE);
                    carBoatB.setPosition(getWidth() / 2 + 2, getHeight());
                } else {
                    carBoatB.setTransform(Sprite.TRANS_MIRROR);
                    carBoatB.setPosition((getWidth() / 2) - carBoatB.getWidth() - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (truckC.getY() < -carBoatB.getHeight()) {
                super.score++;
                truckC.setVisible(false);
                if (laneTwoSide == 0) {
                    truckC.setTransform(Sprite.TRANS_NONE);
                    truckC.setPosition(getWidth() / 2 + 2, getHeight());
                } else {
                    truckC.setTransform(Sprite.TRANS_MIRROR);
                    truckC.setPosition((getWidth() / 2) - truckC.getWidth() - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (truckD.getY() < -carBoatB.getHeight()) {
                super.score++;
                truckD.setVisible(false);
                if (laneTwoSide == 0) {
                    truckD.setTransform(Sprite.TRANS_NONE);
                    truckD.setPosition(getWidth() / 2 + 2, getHeight());
                } else {
                    truckD.setTransform(Sprite.TRANS_MIRROR);
                    truckD.setPosition((getWidth() / 2) - truckD.getWidth() - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (speedBreakerB.getY() < -carBoatB.getHeight()) {
                super.score++;
                speedBreakerB.setVisible(false);
                if (laneTwoSide == 0) {
                    speedBreakerB.setTransform(Sprite.TRANS_NONE);
                    speedBreakerB.setPosition(getWidth() / 2 + 2, getHeight());
                } else {
                    speedBreakerB.setTransform(Sprite.TRANS_MIRROR);
                    speedBreakerB.setPosition((getWidth() / 2) - speedBreakerB.getWidth() - 2, getHeight());
                }
                spawnLaneTwo();
            } else if (vlcB.getY() < -carBoatB.getHeight()) {
                super.score++;
                vlcB.setVisible(false);
                if (laneTwoSide == 0) {
                    vlcB.setTransform(Sprite.TRANS_NONE);
                    vlcB.setPosition(getWidth() / 2 + 2, getHeight());
                } else {
                    vlcB.setTransform(Sprite.TRANS_MIRROR);
                    vlcB.setPosition((getWidth() / 2) - vlcB.getWidth() - 2, getHeight());
                }
                spawnLaneTwo();
            }

            // Lane two paints after lane one, so it draws over lane one where they overlap.
            carBoatB.paint(g);
            truckC.paint(g);
            truckD.paint(g);
            speedBreakerB.paint(g);
            vlcB.paint(g);

            // ambulance: stays in its lane, or swerves briefly while dodging
            if (movingRight && !dodging) {
                playerSprite.setTransform(Sprite.TRANS_NONE);
                playerSprite.setPosition((getWidth() / 2) + 2, playerSprite.getY());
            } else if (movingLeft && !dodging) {
                playerSprite.setTransform(Sprite.TRANS_MIRROR);
                playerSprite.setPosition((getWidth() / 2 - playerSprite.getWidth()) - 2, playerSprite.getY());
            } else if (dodging && movingRight && !movingLeft) {
                if (dodgeTimer == 0) {
                    playerSprite.setTransform(Sprite.TRANS_NONE);
                    playerSprite.setPosition((getWidth() / 2) + 2, playerSprite.getY());
                }
                dodgeTimer++;

                if (dodgeTimer > 7) {
                    dodgeTimer = 0;
                    dodging = false;
                    playerSprite.setPosition((getWidth() / 2) + 2, playerSprite.getY());
                }
                if (dodgeTimer < 5) {
                    playerSprite.setPosition(playerSprite.getX() + 3, playerSprite.getY());
                }
            } else if (dodging && movingLeft && !movingRight) {
                if (dodgeTimer == 0) {
                    playerSprite.setTransform(Sprite.TRANS_MIRROR);
                    playerSprite.setPosition((getWidth() / 2 - playerSprite.getWidth()) - 2, playerSprite.getY());
                }
                dodgeTimer++;
                if (dodgeTimer > 7) {
                    dodgeTimer = 0;
                    dodging = false;
                    playerSprite.setPosition((getWidth() / 2 - playerSprite.getWidth()) - 2, playerSprite.getY());
                }
                if (dodgeTimer < 5) {
                    playerSprite.setPosition(playerSprite.getX() - 3, playerSprite.getY());
                }
            }
            playerSprite.paint(g);

            // siren light alternates between red and blue
            blinkCounter++;
            // blinkCounter becomes 1 (blue) and then 2 (red, reset to 0), so the colour swaps
            // every frame. The 3-pixel light is drawn 19 pixels into the unmirrored sprite and at
            // the left edge of the mirrored one.
            if (movingRight) {
                if (blinkCounter % 2 == 0) {
                    g.setColor(255, 5, 16);
                    g.fillRect(playerSprite.getX() + 19, playerSprite.getY() + 13, 3, 3);
                    blinkCounter = 0;
                } else {
                    g.setColor(0, 46, 255);
                    g.fillRect(playerSprite.getX() + 19, playerSprite.getY() + 13, 3, 3);
                }
            } else {
                if (blinkCounter % 2 == 0) {
                    g.setColor(255, 5, 16);
                    g.fillRect(playerSprite.getX(), playerSprite.getY() + 13, 3, 3);
                    blinkCounter = 0;
                } else {
                    g.setColor(0, 46, 255);
                    g.fillRect(playerSprite.getX(), playerSprite.getY() + 13, 3, 3);
                }
            }

            // Each lane keeps one flag per obstacle, so a collision costs a life only on the first
            // frame of contact: an obstacle overlapping for six frames takes one life and one
            // vibration. Setting one flag clears the other four of the lane, and lives stop at 0.
            // collidesWith ignores hidden sprites, so parked obstacles cannot cause a hit.
            if (playerSprite.collidesWith(carBoatA, true) && !hitCarBoatA) {
                hitCarBoatA = true;
                hitTruckA = false;
                hitTruckB = false;
                hitSpeedBreakerA = false;
                hitVlcA = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("carboat coll " + lives);
            }

            if (playerSprite.collidesWith(truckA, true) && !hitTruckA) {
                hitTruckA = true;
                hitCarBoatA = false;
                hitTruckB = false;
                hitSpeedBreakerA = false;
                hitVlcA = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("truck1 coll " + lives);
            }
            if (playerSprite.collidesWith(truckB, true) && !hitTruckB) {
                hitTruckB = true;
                hitCarBoatA = false;
                hitTruckA = false;
                hitSpeedBreakerA = false;
                hitVlcA = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("truck2 coll " + lives);
            }
            if (playerSprite.collidesWith(speedBreakerA, true) && !hitSpeedBreakerA) {
                hitSpeedBreakerA = true;
                hitCarBoatA = false;
                hitTruckA = false;
                hitTruckB = false;
                hitVlcA = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("rODOBJ1 coll " + lives);
            }
            if (playerSprite.collidesWith(vlcA, true) && !hitVlcA) {
                hitVlcA = true;
                hitCarBoatA = false;
                hitTruckA = false;
                hitTruckB = false;
                hitSpeedBreakerA = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("rODOBJ2 coll " + lives);
            }
            // When the ambulance touches no lane-one obstacle, all five flags clear, so the next
            // contact counts again even with the same sprite.
            if (!playerSprite.collidesWith(vlcA, true) && !playerSprite.collidesWith(speedBreakerA, true) && !playerSprite.collidesWith(truckA, true) && !playerSprite.collidesWith(truckB, true) && !playerSprite.collidesWith(carBoatA, true)) {
                hitVlcA = false;
                hitCarBoatA = false;
                hitTruckA = false;
                hitTruckB = false;
                hitSpeedBreakerA = false;
            }

            // Lane two repeats the scheme with its own five flags. A lane-one contact and a
            // lane-two contact in the same frame therefore cost two lives.
            if (playerSprite.collidesWith(carBoatB, true) && !hitCarBoatB) {
                hitCarBoatB = true;
                hitTruckC = false;
                hitTruckD = false;
                hitSpeedBreakerB = false;
                hitVlcB = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("carboat coll " + lives);
            }

            if (playerSprite.collidesWith(truckC, true) && !hitTruckC) {
                hitTruckC = true;
                hitCarBoatB = false;
                hitTruckD = false;
                hitSpeedBreakerB = false;
                hitVlcB = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("truck1 coll " + lives);
            }
            if (playerSprite.collidesWith(truckD, true) && !hitTruckD) {
                hitTruckD = true;
                hitCarBoatB = false;
                hitTruckC = false;
                hitSpeedBreakerB = false;
                hitVlcB = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("truck2 coll " + lives);
            }
            if (playerSprite.collidesWith(speedBreakerB, true) && !hitSpeedBreakerB) {
                hitSpeedBreakerB = true;
                hitCarBoatB = false;
                hitTruckC = false;
                hitTruckD = false;
                hitVlcB = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("rODOBJ1 coll " + lives);
            }
            if (playerSprite.collidesWith(vlcB, true) && !hitVlcB) {
                hitVlcB = true;
                hitCarBoatB = false;
                hitTruckC = false;
                hitTruckD = false;
                hitSpeedBreakerB = false;
                if (lives > 0) {
                    lives--;
                }
                midlet.vibrate();
                System.out.println("rODOBJ2 coll " + lives);
            }
            if (!playerSprite.collidesWith(vlcB, true) && !playerSprite.collidesWith(speedBreakerB, true) && !playerSprite.collidesWith(truckC, true) && !playerSprite.collidesWith(truckD, true) && !playerSprite.collidesWith(carBoatB, true)) {
                hitVlcB = false;
                hitCarBoatB = false;
                hitTruckC = false;
                hitTruckD = false;
                hitSpeedBreakerB = false;
            }

            // HUD is drawn into an off-screen strip and rotated onto the right edge
            Image hudImage = Image.createImage(this.getHeight(), 15);
            Graphics hg = hudImage.getGraphics();
            hg.setColor(0, 0, 0);
            hg.fillRect(0, 0, this.getHeight(), this.getWidth());

            // Along the strip, the score icon sits at the start, the heart icon ends near the
            // middle and the life icon starts three icon widths before the end. Each icon is
            // followed by its number, prefixed with a colon.
            hg.drawImage(hudScoreImage, 0, 2, Graphics.TOP | Graphics.LEFT);
            hg.drawImage(hudHeartImage, (this.getHeight() / 2) - hudHeartImage.getHeight(), hudScoreImage.getHeight() - hudHeartImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            hg.drawImage(hudLifeImage, this.getHeight() - (3 * hudLifeImage.getWidth()), hudScoreImage.getHeight() - hudLifeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            hg.setFont(super.font2);
            hg.setColor(255, 255, 255);
            hg.drawString(":" + score, hudScoreImage.getHeight(), 0, Graphics.TOP | Graphics.LEFT);
            // heartsCollected returns to 0 on reaching 250, so the shown heart count stays below
            // 250.
            hg.drawString(":" + heartsCollected, (this.getHeight() / 2) + 2, 0, Graphics.TOP | Graphics.LEFT);
            hg.drawString(":" + lives, this.getHeight() - (2 * hudLifeImage.getWidth()) + 3, 0, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(hudImage, 0, 0, getHeight(), 15, Sprite.TRANS_ROT90, getWidth() - 15, 0, Graphics.TOP | Graphics.LEFT);

            // magnet and extra-life pickups, never both on screen at once
            if (((super.score % 10 == 0 && magnetSprite.getY() == this.getHeight()) || magnetSprite.isVisible()) && !lifeSprite.isVisible()) {
                // Reached when the score is a multiple of ten, 0 included, while the magnet is
                // parked at y == getHeight(), or when it is already moving; either way the life
                // pickup must be hidden. At a score of 30, a multiple of both ten and fifteen,
                // this branch is tested first, so the magnet is the one launched.
                magnetSprite.setVisible(true);
                // The magnet rises 5 pixels per frame until its y passes minus its width. Then it
                // is hidden and parked at the bottom at a quarter or three quarters of the screen
                // width, 60 or 180 on a 240-pixel screen, ready for the next launch.
                if (magnetSprite.getY() > -magnetSprite.getWidth() && magnetSprite.isVisible()) {
                    magnetSprite.setPosition(magnetSprite.getX(), magnetSprite.getY() - 5);
                } else {
                    magnetSprite.setVisible(false);
                    magnetSide = Math.abs(random.nextInt() % 2);
                    if (magnetSide == 0) {
                        magnetSprite.setPosition(getWidth() / 4, this.getHeight());
                    } else {
                        magnetSprite.setPosition(getWidth() / 4 + getWidth() / 2, this.getHeight());
                    }
                }
                // Once taken, the magnet stays in effect for 100 ticks; TickTask then clears it,
                // and so does startGame.
                if (!magnetTaken && playerSprite.collidesWith(magnetSprite, true)) {
                    magnetSprite.setVisible(false);
                    magnetTaken = true;
                }
            } else if (((super.score % 15 == 0 && lifeSprite.getY() == this.getHeight()) || lifeSprite.isVisible()) && !magnetSprite.isVisible()) {
                lifeSprite.setVisible(true);
                if (lifeSprite.getY() > -lifeSprite.getWidth() && lifeSprite.isVisible()) {
                    lifeSprite.setPosition(lifeSprite.getX(), lifeSprite.getY() - 5);
                } else {
                    lifeSprite.setVisible(false);
                    lifeSide = Math.abs(random.nextInt() % 2);
                    if (lifeSide == 0) {
                        lifeSprite.setPosition(getWidth() / 4, this.getHeight());
                    } else {
                        lifeSprite.setPosition(getWidth() / 4 + getWidth() / 2, this.getHeight());
                    }
                }
            }

            // Hearts rise at maxSpeed, the obstacles' speed, so a block keeps its distance to the
            // obstacles. All twelve move, hidden or not, which keeps hearts[11] usable as the
            // block's marker in updateLaneOne.
            for (int i = 0; i < 12; i++) {

                hearts[i].move(0, -maxSpeed);
                hearts[i].paint(g);


                // Only visible hearts collide, so each heart counts once before it is hidden.
                // Every 250th heart adds a life, up to 5, and restarts the count: at 249
                // collected, one more makes 250, lives go from 2 to 3 and the counter returns to
                // 0.
                if (playerSprite.collidesWith(hearts[i], true)) {
                    hearts[i].setVisible(false);
                    heartsCollected++;
                    if (heartsCollected % 250 == 0 && heartsCollected > 0) {
                        if (lives < 5) {
                            lives++;
                        }
                        heartsCollected = 0;
                    }
                }

                // with the magnet, hearts are collected once they pass a third of the screen
                if (magnetTaken) {
                    // While the magnet is active, nextFrame cycles the two heart frames on every
                    // frame.
                    hearts[i].nextFrame();
                    if (hearts[i].getY() < this.getHeight() / 3 && hearts[i].isVisible()) {
                        hearts[i].setVisible(false);
                        heartsCollected++;
                        if (heartsCollected % 250 == 0 && heartsCollected > 0) {
                            if (lives < 5) {
                                lives++;
                            }
                            heartsCollected = 0;
                        }
                    }
                } else {
                    hearts[i].setFrame(0);
                }
                // This test sits inside the heart loop, so it runs twelve times a frame. The first
                // hit hides lifeSprite and collidesWith then ignores it, so one pickup adds at
                // most one life, capped at 5.
                if (playerSprite.collidesWith(lifeSprite, true)) {
                    lifeSprite.setVisible(false);
                    if (lives < 5) {
                        lives++;
                    }
                }

            }


            // recordBonus counts frames, at most 50, in which the running score is above the best
            // score loaded at start or saved at the last game over.
            if (super.score > super.highScore && recordBonus < 50) {
                recordBonus++;
            }
        }
        try {
            if (super.locked) {
                // The best score is updated before saveHighScore so the saved record holds the new
                // value. This block runs on every locked frame, so the score is written every
                // frame.
                if (super.highScore < super.score) {
                    super.highScore = super.score;
                }
                saveHighScore();
                try {
                    // The game-over screen is composed on an image getHeight() wide and getWidth()
                    // high, then drawn rotated 90 degrees so it fills the canvas, the same
                    // rotation the HUD uses. The background image and texts are loaded and drawn
                    // again on every locked frame.
                    Image gameOverImage = Image.createImage(getHeight(), getWidth());
                    Graphics bg = gameOverImage.getGraphics();
                    Image frontImage = Image.createImage("/backBG.png");
                    bg.drawImage(frontImage, 0, 0, 0);
                    bg.setFont(font);
                    bg.setColor(0xFFFFFF);
                    // Text is centred across the rotated image: strings[14] just above the middle,
                    // the score on it, then strings[3] and the best score below, about one font
                    // height apart.
                    bg.drawString("" + strings[14], (getHeight() / 2), (getWidth() / 2) - font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
                    bg.drawString("" + score, (getHeight() / 2), (getWidth() / 2), Graphics.TOP | Graphics.HCENTER);

                    bg.drawString("" + strings[3], (getHeight() / 2), (getWidth() / 2) + font.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
                    bg.drawString("" + highScore, (getHeight() / 2), (getWidth() / 2) + 2 * font.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);

                    // strings[15] is redrawn at the bottom edge in a new random colour every
                    // frame; each channel is 0..254, since % 255 is applied before Math.abs.
                    bg.setColor(Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255));
                    bg.setFont(font2);
                    bg.drawString("" + strings[15], (getHeight() / 2), getWidth(), Graphics.BOTTOM | Graphics.HCENTER);
                    // By this point highScore is at least score, so this holds only when the score
                    // equals the best, whether a new record or a tie. A randomly coloured 40-pixel
                    // square is then drawn, and the highscore image is drawn with its bottom on
                    // the square's bottom edge, above the text.
                    if (highScore <= score) {
                        bg.setColor(Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255), Math.abs(random.nextInt() % 255));
                        bg.fillRect((getHeight() / 2) - 20, (getWidth() / 2) - 1 * (font.getHeight()) - 40 - 10, 40, 40);
                        Image highScoreImg = Image.createImage(Image.createImage("/highscore.png"), 0, 0, Image.createImage("/highscore.png").getWidth(), Image.createImage("/highscore.png").getHeight(), Sprite.TRANS_NONE);
                        bg.drawImage(highScoreImg, (getHeight() / 2), (getWidth() / 2) - 1 * (font.getHeight()) - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    g.drawRegion(gameOverImage, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);

                } catch (Exception e) {
                    System.out.println("draw game over isssue");
                }
            }
        } catch (Exception e) {
            System.out.println("game Over issssueeeeeeeeeeee");
        }
        // Checked after everything is drawn, so the frame that took the last life still shows as
        // play and the game-over screen starts on the next frame; locked stays true until
        // startGame clears it.
        if (lives == 0) {
            super.locked = true;
        }
    }

    /**
     * Creates a timer only when none exists, so repeated calls do not stack timers. The TickTask
     * first runs after super.dirty milliseconds and then every 100 ms.
     */
    public final void startTimer() {
        if (super.timer == null) {
            super.timer = new Timer();
            super.timerTask = new TickTask(this);
            super.timer.schedule(super.timerTask, super.dirty, 100L);
        }
    }

    public final void stopTimer() {
        // Stops the ticks; startTimer creates a new timer because the reference is set to null
        // here.
        if (super.timer != null) {
            super.timer.cancel();
            super.timer = null;
        }
    }

    /**
     * Only sets flags; drawGame moves the ambulance on its next frame. A lane change, by RIGHT or
     * 6 and by LEFT or 4, is accepted only toward the other lane and not during a dodge. FIRE sets
     * dodging at any time, leaving a running dodge unchanged, while 5 starts one only when no
     * dodge runs and openingHearts is false, which holds after startGame.
     */
    public final void handleKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if ((gameAction == RIGHT || keyCode == KEY_NUM6) && !dodging && movingLeft) {
            movingRight = true;
            movingLeft = false;
        } else if ((gameAction == LEFT || keyCode == KEY_NUM4) && !dodging && movingRight) {
            movingLeft = true;
            movingRight = false;
        } else if (gameAction == FIRE || (keyCode == KEY_NUM5 && !openingHearts && !dodging)) {
            dodging = true;
        }

    }

    /**
     * Repeats and releases are ignored; handleKey is the only key handler that acts.
     */
    public final void handleKeyRepeated(int keyCode) {
    }

    public final void handleKeyReleased(int keyCode) {
    }

    /**
     * Writes highScore as its decimal text, so 42 is stored as the characters 4 and 2, the form
     * loadHighScore parses back. A failed addRecord prints a stack trace but still closes the
     * store; any other failure prints a message and skips the remaining steps.
     */
    public final void saveHighScore() {
        try {
            // Deletes the store first, so the record added below is its only one; after
            // loadHighScore has deleted it, there is nothing to delete.
            RecordStorage.delete("HighScore");
            System.out.println("write score " + highScore);
            gameData.open("HighScore");
            byte[] bytes = String.valueOf(highScore).getBytes();
            try {
                gameData.store.addRecord(bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameData.close();
        } catch (Exception e) {
            System.out.println("write score error");
        }
    }

    /**
     * Reads the first record as the best score, then deletes the store and clears the list; the
     * score exists only in memory until saveHighScore writes it back. A non-numeric record leaves
     * highScore unchanged.
     */
    public final void loadHighScore() {
        try {
            gameData.open("HighScore");
            entries = gameData.readAll();
            gameData.close();
            // Only the first entry is read; an empty store leaves highScore as it was and deletes
            // nothing.
            if (entries.size() > 0) {
                // If the entry's text does not parse, the exception skips the delete below, so the
                // store keeps its record.
                highScore = Integer.parseInt(entries.elementAt(0).toString());
                System.out.println("best score read score" + highScore);
                RecordStorage.delete("HighScore");
                entries.removeAllElements();
            }
        } catch (Exception e) {
            System.out.println("read score error");
        }
    }

    /**
     * Shuts the application down: destroyApp(false) is called first, and notifyDestroyed still
     * runs if it throws, because that exception is caught and printed.
     */
    public final void cleanup() {
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.midlet.notifyDestroyed();
    }
    /**
     * Pixels per frame that obstacles and hearts rise. The field is private, and nothing in this
     * class changes it after startGame sets it to 15.
     */
    private int maxSpeed = 1;
    /**
     * Lane flags: after startGame exactly one of movingRight and movingLeft is true. handleKey
     * swaps them, and drawGame places the ambulance right or left of the centre line from them.
     */
    private boolean movingRight = false;
    private boolean movingLeft = false;
    /**
     * True for the eight frames of a swerve; handleKey sets it and drawGame clears it when
     * dodgeTimer passes 7.
     */
    private boolean dodging = false;
    /**
     * Each flag is true while the ambulance still touches an obstacle whose hit was already
     * counted. The first five flags belong to lane one, the last five to lane two.
     */
    private boolean hitCarBoatA = false;
    private boolean hitTruckA = false;
    private boolean hitTruckB = false;
    private boolean hitSpeedBreakerA = false;
    private boolean hitVlcA = false;
    private boolean hitCarBoatB = false;
    private boolean hitTruckC = false;
    private boolean hitTruckD = false;
    private boolean hitSpeedBreakerB = false;
    private boolean hitVlcB = false;

    /**
     * True only until the first placeHearts call after startGame, which then uses the mid-screen
     * layout.
     */
    private boolean openingHearts = false;
    /**
     * Latch that makes the multiple-of-ten step in drawGame run once per multiple.
     */
    private boolean speedStepped = false;
    /**
     * Package-private; while true, hearts animate and are collected once they rise above a third
     * of the screen height.
     */
    boolean magnetTaken = false;
    /**
     * Set when lane two first starts in a game; only startGame clears it.
     */
    private boolean spawnedLaneTwo = false;
    /**
     * 0 for right of centre, 1 for left and mirrored; read again when the obstacle is parked after
     * leaving the top.
     */
    private int laneOneSide = 0;
    private int laneTwoSide = 0;
    /**
     * Index of the last visible heart in the current block, 0..11.
     */
    private int heartCount = 0;
    private int heartSide = 0;
    /**
     * Hearts counted toward the next extra life, 0..249 between frames.
     */
    private int heartsCollected = 0;
    /**
     * 0 or 1 between frames; the siren is blue when it becomes odd and red when it becomes even.
     */
    private int blinkCounter = 0;
    int magnetTicks = 0;
    /**
     * Frames, at most 50, in which the score is above the stored best.
     */
    private int recordBonus = 0;
    /**
     * 0..4: which lane-one sprite placeLaneOne showed last.
     */
    private int obstacleIndexA = 0;
    private int obstacleIndexB = 0;
    /**
     * Frame count within a dodge, 0..7 between frames.
     */
    private int dodgeTimer = 0;
    /**
     * Starts at 1 here, but startGame sets 2; gains stop at 5 and losses at 0.
     */
    private int lives = 1;
    /**
     * Random parking side for the next magnet or life pickup: 0 gives x = getWidth()/4, 1 gives
     * three quarters of the width.
     */
    private int magnetSide = 0;
    private int lifeSide = 0;

    /**
     * 0..10, choosing the colour set in randomizeBackground.
     */
    private int bgColorIndex = 0;
    private int bgRed = 0;
    private int bgGreen = 0;
    private int bgBlue = 0;
    /**
     * One generator shared by every random choice: obstacles, sides, heart counts, colours and
     * pickup spots.
     */
    private Random random;
    private Image bgImage = null;
    private Image ambulanceImage = null;
    private Image heartImage = null;
    private Image hudHeartImage = null;
    private Image hudLifeImage = null;
    private Image hudScoreImage = null;

    /**
     * Background tiles: A and B on the right half, C and D on the left, moved together and
     * leapfrogged in drawGame.
     */
    private Sprite scrollBgA = null;
    private Sprite scrollBgB = null;
    private Sprite scrollBgC = null;
    private Sprite scrollBgD = null;
    /**
     * The ambulance; its y stays at getHeight()/15.
     */
    private Sprite playerSprite = null;
    /**
     * Pickups; the launch tests in drawGame let at most one of them be visible at a time.
     */
    private Sprite magnetSprite = null;
    private Sprite lifeSprite = null;

    /**
     * Lane-one obstacles; placeLaneOne and the recycling in updateLaneOne keep one visible at a
     * time during play.
     */
    private Sprite carBoatA = null;
    private Sprite truckA = null;
    private Sprite truckB = null;
    private Sprite speedBreakerA = null;
    private Sprite vlcA = null;

    /**
     * Twelve heart sprites forming the current heart block, created in loadImages.
     */
    private Sprite[] hearts;

    /**
     * Lane-two obstacles; all hidden until lane two starts, then one visible at a time.
     */
    private Sprite carBoatB = null;
    private Sprite truckC = null;
    private Sprite truckD = null;
    private Sprite speedBreakerB = null;
    private Sprite vlcB = null;

    /**
     * The owning MIDlet, used to vibrate on hits and to shut down in cleanup.
     */
    private EMidlet midlet;
}
