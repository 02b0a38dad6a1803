import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs EMidlet inside MicroEmulator without a display, the way the phone runs it,
 * and gives keys to its canvas. The headless phone never paints, so look() paints the canvas
 * into an image as the screen would.
 */
final class Phone {

    static EMidlet midlet;
    static AmbulanceRunCanvas canvas;

    /** Starts a new EMidlet (the first call boots the emulator) and waits for its canvas. */
    static AmbulanceRunCanvas start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "EMidlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
            midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
        } else {
            stop();
            midlet = new EMidlet();
        }
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (AmbulanceRunCanvas) Display.getDisplay(midlet).getCurrent();
        return canvas;
    }

    /** Ends the running MIDlet through its own exit screen, unless it has already ended. */
    static void stop() {
        if (canvas != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            canvas.state = 6;
            try {
                look();
            } catch (RuntimeException e) {
                // the MIDlet is gone either way
            }
        }
    }

    /** Starts with no best score stored, chooses English and waits through logo and splash. */
    static AmbulanceRunCanvas menu() throws Exception {
        if (midlet != null) {
            stop();
            RecordStorage.delete("HighScore");
        }
        start();
        press(fire());
        waitFor(() -> canvas.state == 8);
        look();
        return canvas;
    }

    /** Opens Play from the menu, then stops the timer so that frame() draws each frame. */
    static AmbulanceRunCanvas play() throws Exception {
        press(fire());
        canvas.stopTimer();
        Thread.sleep(150);
        waitFor(() -> canvas.dirty == 0);
        return canvas;
    }

    /** Draws one frame of the running game, as the canvas's loop does on a tick. */
    static void frame() {
        canvas.drawGame(canvas.g);
    }

    static int fire() {
        return canvas.getKeyCode(Canvas.FIRE);
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    /** What the screen shows now. */
    static Image look() {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        return screen;
    }

    /** Number of pixels of the colour rgb on the screen. */
    static int count(Image screen, int rgb) {
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xffffff) == rgb) {
                n++;
            }
        }
        return n;
    }

    static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The records of the store "HighScore", read through the program's RecordStorage. */
    static Vector records() {
        RecordStorage storage = new RecordStorage();
        storage.open("HighScore");
        Vector records = storage.readAll();
        storage.close();
        return records;
    }

    /** Replaces the store "HighScore" with one record. */
    static void record(String text) throws Exception {
        RecordStorage.delete("HighScore");
        RecordStorage storage = new RecordStorage();
        storage.open("HighScore");
        storage.store.addRecord(text.getBytes(), 0, text.length());
        storage.close();
    }

    /** Reads a field of the canvas that the program keeps private. */
    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Class<?> type = canvas.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
