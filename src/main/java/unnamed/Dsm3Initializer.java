package unnamed;

/**
 * Marks DSM3 as started once the cloud switch allows it.
 */
public final class Dsm3Initializer {

    private static volatile boolean started;

    private Dsm3Initializer() {
    }

    /**
     * Only sets the flag, so repeated calls change nothing.
     */
    public static void init() {
        started = true;
    }
}
