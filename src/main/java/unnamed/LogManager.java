package unnamed;

import android.util.Log;

/**
 * Writes the app's diagnostic lines to the system log.
 */
public final class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void log(String message, Object extra) {
        // extra is added after a space only when it is not null.
        Log.d("CloudConfig", extra == null ? message : message + " " + extra);
    }
}
