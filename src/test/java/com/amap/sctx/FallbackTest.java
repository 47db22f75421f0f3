package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.sctx.driver.DriveOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.request.route.RouteManager;
import com.amap.sctx.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Local route and app-supplied driver position when the server has no route, walking route to
 * the pickup, and driven trace from the trace search, through the passenger
 * controller, against the local server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FallbackTest {

    /**
     * Order id shared by both controllers and the local server; uploads and requests are looked up
     * by it.
     */
    static final String ORDER = "f1";
    static final LatLng CAR = new LatLng(39.90000, 116.40000);
    /** Where the app's own channel places the driver (DriverPositionCallback). */
    static final LatLng APP_CAR = new LatLng(39.89950, 116.39950);
    static final LatLng PICKUP = new LatLng(39.90100, 116.40100);
    static final LatLng END = new LatLng(39.90250, 116.40300);
    static final LatLng WALKER = new LatLng(39.90150, 116.40050);

    private LocalServer server;
    private final AMap map = new AMap();
    private PassengerRouteController passenger;
    private DriverRouteController driver;
    /** Passenger callback events in order: "car lat,lng", "error c". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** Remaining distances of onRouteStatusChange, in order. */
    private final List<Float> remaining = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        passenger = RideSupport.passenger(map);
        passenger.setRouteCallback(new RideSupport.PassengerEvents(events) {
            @Override
            public void onRouteStatusChange(int orderState, float travelledDistance, long travelledTime,
                                            float remainDistance, long remainTime) {
                remaining.add(remainDistance);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        passenger.destroy();
        if (driver != null) {
            driver.destroy();
        }
        RideSupport.stopServer();
    }

    /** The visible lines on {@code m} that run from {@code from} to {@code to}. */
    private static List<Polyline> lines(AMap m, LatLng from, LatLng to) {
        List<Polyline> found = new ArrayList<>();
        for (Polyline line : m.getPolylinesOnMap()) {
            List<LatLng> p = line.getPoints();
            // A line counts only if visible and non-empty, and only by its first and last points,
            // so a hidden line with the same ends is not found.
            if (line.isVisible() && !p.isEmpty() && p.get(0).equals(from) && p.get(p.size() - 1).equals(to)) {
                found.add(line);
            }
        }
        return found;
    }

    /** The driver position last uploaded to the server. */
    private LatLng uploaded() {
        JSONObject up = server.getDriverUpload(ORDER);
        // No upload yet, or one without a position, reads as the start CAR, so a distance check
        // against it gives 0.
        if (up == null || up.optString("position").isEmpty()) {
            return CAR;
        }
        // The position is sent as "lng,lat", so index 1 is the latitude: "116.4001,39.9003" gives
        // LatLng(39.9003, 116.4001).
        String[] lngLat = up.optString("position").split(",");
        return new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
    }

    /**
     * The passed-trace line on {@code m}: from the trip start through the traced positions to
     * where the current route starts, then along it to the end; null while there is none.
     */
    private static Polyline tracedLine(AMap m) {
        for (Polyline line : lines(m, CAR, END)) {
            List<LatLng> p = line.getPoints();
            for (Polyline route : m.getPolylinesOnMap()) {
                List<LatLng> r = route.getPoints();
                // The route must be another line of more than one point that does not start at
                // CAR, i.e. one planned after the car moved; the traced line must be longer and
                // end with exactly its points.
                if (route != line && r.size() > 1 && !r.get(0).equals(CAR) && p.size() > r.size()
                        && p.subList(p.size() - r.size(), p.size()).equals(r)) {
                    return line;
                }
            }
        }
        return null;
    }

    private int trackQueries() {
        return server.getRequests("v1/traffic/track/query").size();
    }

    private void startPassenger(int state, int retries) throws Exception {
        passenger.setMaxRetryCount(retries);
        // Every local plan starts from what this callback returns.
        passenger.setDriverPositionCallback(() -> APP_CAR);
        passenger.setOrderProperty(new OrderProperty(0, ORDER), PICKUP, END);
        passenger.setOrderState(state);
    }

    private void startDriver(OrderProperty order, int state) throws Exception {
        RideSupport.fix(CAR);
        driver = RideSupport.driver();
        driver.setOrderPropertyByLatLng(order, PICKUP, END);
        driver.setOrderState(state);
    }

    /**
     * After the set number of empty results the passenger plans a local route from the
     * app-supplied driver position to the pickup (1002); the driver's real route ends it (1003).
     */
    @Test
    public void fallbackDrawsLocalRouteUntilTheRealRouteArrives() throws Exception {
        // State 1 with two retries: two empty results (2001) come before the fallback (1002).
        startPassenger(1, 2);

        assertTrue(RideSupport.waitFor(() -> !lines(map, APP_CAR, PICKUP).isEmpty()));
        int entered = events.indexOf("error 1002");
        // Exactly the set retry count of empty results precedes entry, not one more.
        assertEquals(2, events.subList(0, entered).stream().filter("error 2001"::equals).count());
        assertTrue(events.contains("car " + APP_CAR.latitude + "," + APP_CAR.longitude));
        // The first remaining distance is measured from the app position to the pickup, within 1
        // m.
        assertEquals(AMapUtils.calculateLineDistance(APP_CAR, PICKUP), remaining.get(0), 1);

        startDriver(new OrderProperty(0, ORDER), 1);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1003") && !lines(map, CAR, PICKUP).isEmpty()));
        assertTrue(lines(map, APP_CAR, PICKUP).isEmpty());
        assertTrue(entered < events.indexOf("error 1003"));
        // The fallback is entered once; further empty results while in it do not report 1002
        // again.
        assertEquals(1, events.stream().filter("error 1002"::equals).count());
    }

    /**
     * In the trip the local route runs to the destination and is planned again after the
     * downgrade delay from the app's latest driver position; retry count 0 leaves the fallback.
     */
    @Test
    public void tripFallbackFollowsTheAppPositionAndRetryCountZeroLeavesIt() throws Exception {
        LatLng[] appCar = {APP_CAR};
        passenger.setDowngradeDelaySeconds(10);
        startPassenger(3, 1);
        passenger.setDriverPositionCallback(() -> appCar[0]);
        assertTrue(RideSupport.waitFor(() -> !lines(map, APP_CAR, END).isEmpty()));
        assertTrue(events.contains("error 1002"));

        appCar[0] = CAR;
        // After the downgrade delay the re-plan starts at the new app position, replacing the old
        // line.
        assertTrue(RideSupport.waitFor(() -> !lines(map, CAR, END).isEmpty()));
        assertTrue(lines(map, APP_CAR, END).isEmpty());

        // Dropping the retry count to 0 while in the fallback leaves it (1003) and removes the
        // local line.
        passenger.setMaxRetryCount(0);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1003")));
        assertTrue(lines(map, CAR, END).isEmpty());
    }

    /** Retry count 0 disables the fallback; state 2 (waiting) never enters it. */
    @Test
    public void noFallbackWithRetryCountZeroOrWhileWaiting() throws Exception {
        passenger.setRouteRefreshInterval(3000);
        startPassenger(2, 1);
        // State 2 (waiting): three empty queries with one retry still do not enter the fallback.
        assertTrue(RideSupport.waitFor(() -> trackQueries() >= 3));

        passenger.setMaxRetryCount(0);
        passenger.setOrderState(1);
        // Three more queries in state 1 with retry count 0; no line of any kind may appear.
        assertTrue(RideSupport.waitFor(() -> trackQueries() >= 6));
        assertFalse(events.contains("error 1002"));
        assertTrue(map.getPolylinesOnMap().isEmpty());
    }

    /** A local drive plan without paths is dropped, and the results after it are still handled. */
    @Test
    public void localPlanWithoutPathsIsDropped() throws Exception {
        // Feeds an empty drive result straight to the route manager's listener, before any order
        // is set.
        Object net = field(passenger, "netManager");
        ((RouteManager.Listener) field(field(net, "routeManager"), "listener"))
                .onDriveRouteResult(new DriveRouteResult(new ArrayList<>()));
        startPassenger(1, 10);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 2001")));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Offline (state 5): the car is drawn where the app's callback puts it, without asking the server. */
    @Test
    public void offlineStateTakesTheDriverFromTheCallback() throws Exception {
        startPassenger(5, 1);
        assertTrue(RideSupport.waitFor(() -> map.getMarkersOnMap().stream()
                .map(Marker::getPosition).anyMatch(APP_CAR::equals)));
        RideSupport.run(1000);
        // State 5 must issue no track query at all within the second waited.
        assertEquals(0, trackQueries());
    }

    /** A driver position unchanged for longer than the timeout (floor 30 s) gives way to the app's. */
    @Test
    public void stillDriverGivesWayToTheAppPosition() throws Exception {
        String app = "car " + APP_CAR.latitude + "," + APP_CAR.longitude;
        passenger.setSelectRefreshInterval(1);
        startPassenger(1, 10);
        startDriver(new OrderProperty(0, ORDER), 1);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 0")));
        driver.destroy();
        driver = null;
        long before = events.stream().filter(app::equals).count();

        // 15 s is under the 30 s floor, so the app position must not take over yet.
        RideSupport.run(15000);
        assertEquals(before, events.stream().filter(app::equals).count());
        BooleanSupplier replaced = () -> events.stream().filter(app::equals).count() > before;
        // Two waits in a row cover the span to past the 30 s floor that one wait may not reach.
        assertTrue(RideSupport.waitFor(replaced) || RideSupport.waitFor(replaced));
    }

    /** The walking route runs from the passenger to the pickup; the trip takes it away. */
    @Test
    public void walkRouteLeadsThePassengerToThePickup() throws Exception {
        passenger.setOrderProperty(new OrderProperty(0, ORDER), PICKUP, END);
        passenger.setOrderState(1);
        passenger.setWalkRouteMode(true);
        // The walking route starts at this passenger fix.
        RideSupport.fix(WALKER);
        assertTrue(RideSupport.waitFor(() -> !lines(map, WALKER, PICKUP).isEmpty()));

        passenger.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> lines(map, WALKER, PICKUP).isEmpty()));
    }

    /** The walking route is planned only before pickup (states 1-2), not in the trip. */
    @Test
    public void walkRouteOnlyBeforePickup() throws Exception {
        passenger.setOrderProperty(new OrderProperty(0, ORDER), PICKUP, END);
        passenger.setOrderState(3);
        passenger.setWalkRouteMode(true);
        RideSupport.fix(WALKER);
        RideSupport.run(1500);
        assertTrue(lines(map, WALKER, PICKUP).isEmpty());

        // A separate controller, map and order (f2), so nothing from the state 3 controller
        // carries over.
        AMap waitingMap = new AMap();
        PassengerRouteController waiting = RideSupport.passenger(waitingMap);
        waiting.setOrderProperty(new OrderProperty(0, "f2"), PICKUP, END);
        waiting.setOrderState(2);
        waiting.setWalkRouteMode(true);
        // The new controller needs its own fix to plan the walking route.
        RideSupport.fix(WALKER);
        assertTrue(RideSupport.waitFor(() -> !lines(waitingMap, WALKER, PICKUP).isEmpty()));
        waiting.destroy();
    }

    /**
     * With the passed trace on, after the driver re-plans in the trip the driven part comes
     * from the trace search and is drawn behind the car, ahead of the new route.
     */
    @Test
    public void passedTraceComesFromTheTraceSearch() throws Exception {
        OrderProperty order = new OrderProperty(0, ORDER);
        // The service id is sent as "sid" in the trace search.
        order.setServiceId("svc");
        AMap driverMap = new AMap();
        RideSupport.fix(CAR);
        driver = RideSupport.driver(driverMap);
        driver.setDriveOptions(new DriveOptions().setDrawPassedTrace(true));
        driver.setOrderPropertyByLatLng(order, PICKUP, END);
        passenger.setPassedTraceVisible(true);
        passenger.setOrderProperty(order, PICKUP, END);
        driver.setOrderState(3);
        passenger.setOrderState(3);
        // Waits until the car is over 50 m from the start, so there is a driven part to search
        // for.
        assertTrue(RideSupport.waitFor(() -> AMapUtils.calculateLineDistance(CAR, uploaded()) > 50));

        // The re-plan gives a route not starting at CAR, which tracedLine needs to tell the new
        // route from the trace.
        driver.reCalculateRoute();
        for (AMap m : new AMap[]{map, driverMap}) {
            assertTrue(RideSupport.waitFor(() -> tracedLine(m) != null));
        }
        JSONObject search = server.getRequests("v1/track/terminal/trsearch").get(0);
        assertEquals("svc", search.getString("sid"));
        assertEquals(ORDER, search.getString("trname"));
    }
}
