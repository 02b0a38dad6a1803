/*
 * Timer callback that updates whichever single target it was built with: each tick in state 2,
 * outside a pause or menu, it counts one pending redraw and advances a magnet countdown.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {

    private final GameScreen owner;
    private final AmbulanceRunCanvas canvas;

    /**
     * Exactly one target is non-null; run picks its branch by testing canvas.
     */
    TickTask(GameScreen screen) {
        this.owner = screen;
        this.canvas = null;
    }

    TickTask(AmbulanceRunCanvas canvas) {
        this.owner = null;
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        if (canvas != null) {
            // Nothing counts in a menu (paused included) or outside state 2.
            if (canvas.inMenu || canvas.state != 2) {
                return;
            }
            canvas.dirty++;
            if (canvas.magnetTaken) {
                // The counter climbs to 100 while the magnet is held; the next tick clears the
                // flag and resets the count, so the magnet lasts 101 ticks.
                if (canvas.magnetTicks < 100) {
                    canvas.magnetTicks++;
                    return;
                }
                canvas.magnetTaken = false;
                canvas.magnetTicks = 0;
            }
            return;
        }
        // Nothing counts while paused or outside state 2.
        if (owner.gamePaused || owner.screenState != 2) {
            return;
        }
        owner.pendingRedraws++;
        if (owner.magnetCollected) {
            if (owner.magnetTicks < 100) {
                owner.magnetTicks++;
                return;
            }
            owner.magnetCollected = false;
            owner.magnetTicks = 0;
        }
    }
}
