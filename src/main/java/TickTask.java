import java.util.TimerTask;

final class TickTask extends TimerTask {

    private final GameScreen owner;

    TickTask(GameScreen screen) {
        this.owner = screen;
    };

    @Override
    public final void run() {
        // Owner must be a GameCanvas; nothing counts while paused or outside state 2.
        if (((GameCanvas) owner).gamePaused || ((GameCanvas) owner).screenState != 2) {
            return;
        }
        ((GameCanvas) owner).pendingRedraws++;
        if (owner.magnetCollected) {
            // The flag clears on the tick after the counter reaches 100.
            if (owner.extraCounter < 100) {
                owner.extraCounter++;
                return;
            }
            owner.magnetCollected = false;
            owner.extraCounter = 0;
        }
    }
}
