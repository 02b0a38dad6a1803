/*
 * Sets up the application lifecycle: the constructor gets the display and shows an ambulance-run
 * canvas at once, and the canvas can ask for a short vibration through vibrate.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EMidlet extends MIDlet {

    private Display display = null;
    private AmbulanceRunCanvas canvas;

    public EMidlet() {
        display = Display.getDisplay( this );
        // The canvas is given this MIDlet so that it can call back into it, for example to
        // vibrate.
        canvas = new AmbulanceRunCanvas( this );
        display.setCurrent( canvas );
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected final void vibrate() {
        System.out.println("vibrrat   ysaghdah");
                // The duration argument is in milliseconds, so this asks for a one-millisecond
                // vibration.
                display.vibrate(1);
            }

    protected void pauseApp() {
    }
    protected void startApp() {
    }
}
