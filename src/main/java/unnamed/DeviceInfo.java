package unnamed;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

import java.util.UUID;

/**
 * Ids and version of this device and app. Each getter gives "" when the value cannot be read.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The system's id of this device (ANDROID_ID).
     */
    public static String getDeviceId() {
        // Any failure, including having no running application, gives "".
        try {
            Application app = ActivityThread.currentApplication();
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable ex) {
            return "";
        }
    }

    /**
     * The app's own id of this device: made once and kept in the shared store.
     */
    public static String getDiu() {
        PreferenceStore store = new PreferenceStore(PreferenceStore.StoreType.SharedPreferences);
        String diu = store.getString("device_diu", "");
        // Empty means none is stored yet. A fresh random UUID is then saved, so later calls return
        // the same id.
        if (diu.isEmpty()) {
            diu = UUID.randomUUID().toString();
            store.putString("device_diu", diu);
        }
        return diu;
    }

    public static String getAppVersion() {
        try {
            Application app = ActivityThread.currentApplication();
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            // versionName can be null; it is returned as "".
            return version == null ? "" : version;
        } catch (Throwable ex) {
            return "";
        }
    }
}
