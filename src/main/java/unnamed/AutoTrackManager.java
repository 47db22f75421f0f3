/*
 * Process-wide singleton holding one volatile on/off flag, so a write from one thread is seen by
 * the others.
 */
package unnamed;

/**
 * Holds the automatic tracking switch.
 */
public final class AutoTrackManager {

    private static final AutoTrackManager INSTANCE = new AutoTrackManager();

    private volatile boolean enabled;

    private AutoTrackManager() {
    }

    public static AutoTrackManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
