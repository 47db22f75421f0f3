package unnamed;

/**
 * Whether the "sctxConfig" cloud push was already applied in this process.
 */
public final class SctxInitState {

    private static final SctxInitState INSTANCE = new SctxInitState();

    /**
     * Volatile, so setApplied on one thread is seen by isApplied on others. The two calls are not
     * one atomic check-and-set.
     */
    private volatile boolean applied;

    private SctxInitState() {
    }

    public static SctxInitState getInstance() {
        return INSTANCE;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
