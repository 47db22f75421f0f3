package com.amap.sctx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.server.LocalServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared test helper: the local server, controllers built as an app builds them, host GPS fixes,
 * and a bounded wait that runs the main looper and moves Robolectric's clock on.
 */
public final class RideSupport {

    /** Longest wait of {@link #waitFor}, in real milliseconds. */
    public static final long TIMEOUT_MS = 20000;

    /** The running local server, or null. */
    public static LocalServer server;

    private RideSupport() {
    }

    /** Starts the local server and points SctxSettings at it; grants location permissions. */
    public static LocalServer startServer() throws Exception {
        server = new LocalServer();
        server.start();
        server.pointLibraryAtServer();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** Stops the local server and forgets the navigation engine. */
    public static void stopServer() throws InterruptedException {
        AMapNavi.destroy();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A driver controller on a fresh stand-in map, with default drive options. */
    public static DriverRouteController driver() {
        DriverRouteController driver = new DriverRouteController(app(), new AMap(), null);
        driver.setDriveOptions(null);
        return driver;
    }

    /** A passenger controller on a fresh stand-in map, with default overlay options. */
    public static PassengerRouteController passenger() {
        return new PassengerRouteController(app(), new AMap(), null);
    }

    /** Feeds one GPS fix at {@code position} through the host's location manager. */
    public static void fix(LatLng position) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Runs the main looper, moving the clock on by {@code stepMs} each round, until the condition
     * holds or {@link #TIMEOUT_MS} of real time passed. Returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition, long stepMs) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** {@link #waitFor(BooleanSupplier, long)} with 200 ms clock steps. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 200);
    }
}
