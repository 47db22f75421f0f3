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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.server.LocalServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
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

    /**
     * Static helpers only; no instances.
     */
    private RideSupport() {
    }

    /** Starts the local server and points SctxSettings at it; grants location permissions. */
    public static LocalServer startServer() throws Exception {
        server = new LocalServer();
        server.start();
        server.pointLibraryAtServer();
        // Without these grants, the controllers and fix() would have no location permission under
        // Robolectric.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** Stops the local server and forgets the navigation engine. */
    public static void stopServer() throws InterruptedException {
        // The navigation engine is per process and is dropped even when no server runs, so every
        // test gets a new one from getInstance.
        AMapNavi.destroy();
        if (server != null) {
            server.stop();
            // Nulling lets a second call do nothing, as when a test stops the server itself and
            // tearDown stops it again.
            server = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A driver controller on a fresh stand-in map, with default drive options. */
    public static DriverRouteController driver() {
        return driver(new AMap());
    }

    /** A driver controller on {@code map}, built as an app builds it (default drive options). */
    public static DriverRouteController driver(AMap map) {
        DriverRouteController driver = new DriverRouteController(app(), map, null);
        driver.setDriveOptions(null);
        return driver;
    }

    /** A passenger controller on a fresh stand-in map, with default overlay options. */
    public static PassengerRouteController passenger() {
        return passenger(new AMap());
    }

    /** A passenger controller on {@code map}, with default overlay options. */
    public static PassengerRouteController passenger(AMap map) {
        return new PassengerRouteController(app(), map, null);
    }

    /** Feeds one GPS fix at {@code position} through the host's location manager. */
    public static void fix(LatLng position) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        // Accuracy, wall time and elapsed time are all set because Android counts a Location that
        // lacks any of them as incomplete.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Elapsed time comes from Robolectric's clock, which the waits move on, not from the wall
        // clock.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Runs the main looper, moving Robolectric's clock on with real time (the library throttles by
     * the wall clock, the navigation engine by the looper's clock), until the condition holds or
     * {@link #TIMEOUT_MS} of real time passed. Returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return runUntil(condition, TIMEOUT_MS);
    }

    /**
     * Like {@link #waitFor(BooleanSupplier)}, but moves the looper's clock on by a fixed
     * {@code stepMs} each round (20 ms of real time): the navigation drives faster than the wall
     * clock.
     */
    public static boolean waitFor(BooleanSupplier condition, long stepMs) {
        // The deadline is real time, while the looper moves stepMs per round. For example, stepMs
        // 100 with the 20 ms sleep moves the looper five times faster than real time.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so one met on the last round still
            // returns true. An interrupt ends the wait with false.
            if (System.currentTimeMillis() > end || !sleep()) {
                return false;
            }
        }
    }

    /** Runs the main looper with real time for {@code ms} real milliseconds. */
    public static void run(long ms) {
        // The condition is never true, so this runs the full ms, plus at most one round.
        runUntil(() -> false, ms);
    }

    private static boolean runUntil(BooleanSupplier condition, long ms) {
        // The first round idles 0 ms and runs only tasks already due.
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (true) {
            long now = System.currentTimeMillis();
            // The looper moves by the real time since the last round, for example 20 ms of sleep
            // plus 3 ms of work gives 23 ms, so it keeps pace with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            // now is read before the condition runs, so the loop can end up to one round past end.
            if (now > end || !sleep()) {
                return false;
            }
        }
    }

    private static boolean sleep() {
        try {
            Thread.sleep(20);
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller. Both waits then return false.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** The driver's last upload of {@code order} on the local server, or an empty object. */
    public static JSONObject upload(String order) {
        JSONObject up = server.getDriverUpload(order);
        // With an empty object, optString in a wait gives "" instead of failing on null while no
        // upload has arrived.
        return up == null ? new JSONObject() : up;
    }

    /** Whether a visible marker stands at {@code position} on {@code map}. */
    public static boolean hasMarkerAt(AMap map, LatLng position) {
        for (Marker marker : map.getMarkersOnMap()) {
            // A hidden marker at the position does not count.
            if (position.equals(marker.getPosition()) && marker.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** The number of points of the visible polylines on {@code map}. */
    public static int routePoints(AMap map) {
        int n = 0;
        for (Polyline line : map.getPolylinesOnMap()) {
            // Hidden polylines add nothing.
            n += line.isVisible() ? line.getPoints().size() : 0;
        }
        return n;
    }

    /**
     * A driver callback that adds what it is told to a list: "route", "route failed",
     * "status distance time", "pickup", "end", "way lat,lng", "error code". It picks no route.
     */
    public static class DriverEvents implements DriverRouteManager.DriverRouteCallback {
        private final List<String> events;

        public DriverEvents(List<String> events) {
            this.events = events;
        }

        @Override
        public void onRouteStatusChange(float travelledDistance, long travelledTime, float remainDistance,
                                        long remainTime) {
            // Distance is rounded to whole units so events compare as strings, for example 123.6
            // gives "status 124 …".
            events.add("status " + Math.round(remainDistance) + " " + remainTime);
        }

        @Override
        public boolean onSelectRoute(List<NaviPathInfo> routes) {
            return false;
        }

        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            events.add("route");
        }

        @Override
        public void onCalculateRouteFailure() {
            events.add("route failed");
        }

        @Override
        public void onArrivePickUpPosition() {
            events.add("pickup");
        }

        @Override
        public void onArriveDestination() {
            events.add("end");
        }

        @Override
        public void onArriveWayPoint(WayPointInfo wayPoint) {
            events.add("way " + wayPoint.getPosition().latitude + "," + wayPoint.getPosition().longitude);
        }

        @Override
        public void onError(int errorCode, String errorDetail) {
            events.add("error " + errorCode);
        }
    }

    /**
     * A passenger callback that adds what it is told to a list: "car lat,lng",
     * "status state distance time", "error code".
     */
    public static class PassengerEvents implements PassengerRouteManager.PassengerRouteCallback {
        private final List<String> events;

        public PassengerEvents(List<String> events) {
            this.events = events;
        }

        @Override
        public void onDriverPositionChange(LatLng driverPosition) {
            events.add("car " + driverPosition.latitude + "," + driverPosition.longitude);
        }

        @Override
        public void onRouteStatusChange(int orderState, float travelledDistance, long travelledTime,
                                        float remainDistance, long remainTime) {
            events.add("status " + orderState + " " + Math.round(remainDistance) + " " + remainTime);
        }

        @Override
        public void onError(int errorCode, String errorDetail) {
            events.add("error " + errorCode);
        }
    }
}
