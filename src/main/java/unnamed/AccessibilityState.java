package unnamed;

/**
 * Whether accessibility is on for this device, as last decided from the cloud switches.
 */
public final class AccessibilityState {

    /**
     * Volatile, so a write on one thread is seen at once by readers on other threads.
     */
    public static volatile boolean enabled = false;

    private AccessibilityState() {
    }
}
