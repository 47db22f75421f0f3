/*
 * Runs one order through states 1 to 4 with a driver controller and a passenger controller, each
 * on its own map, and prints what each side sees after every step. Both controllers get the same
 * order id, pickup and end, and every state change is made on the driver first and then on the
 * passenger. The test waits for the server to hold the order, drives to the pickup, waits in state
 * 2, drives to the end and then waits until the driver's upload reports state 4. The helper show
 * reads the driver's last upload, the server's route points, both maps and the last recorded
 * callback events. The server is started before the test and stopped after it.
 */
package com.amap.sctx.example;

import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RideSupport;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Example ride: one order shared by a driver controller and a passenger controller on stand-in
 * maps, against the local server. The driver's emulated navigation drives to the pickup and on to
 * the end; each step prints what the driver uploaded and what the passenger sees. Run with
 * {@code mvn -B test -Dtest=RideExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class RideExample {

    /**
     * Both controllers use this order id, and show and the final wait look up the server's data by
     * it.
     */
    private static final String ORDER = "example-order-1";
    private static final LatLng CAR = new LatLng(39.90000, 116.40000);
    /**
     * show treats any passenger marker that is at neither PICKUP nor END as the car.
     */
    private static final LatLng PICKUP = new LatLng(39.90100, 116.40100);
    private static final LatLng END = new LatLng(39.90250, 116.40300);

    private final AMap driverMap = new AMap();
    private final AMap passengerMap = new AMap();
    private PassengerRouteController passenger;
    /** What the apps are told, as {@link RideSupport.DriverEvents} and PassengerEvents record it. */
    private final List<String> driverEvents = new CopyOnWriteArrayList<>();
    /**
     * Iterating a CopyOnWriteArrayList while events are added never throws
     * ConcurrentModificationException, so show and last can read these lists at any time.
     */
    private final List<String> passengerEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        RideSupport.startServer();
    }

    @After
    public void tearDown() throws InterruptedException {
        RideSupport.stopServer();
    }

    @Test
    public void ride() throws Exception {
        // The position is fixed before either controller is created.
        RideSupport.fix(CAR);
        DriverRouteController driver = RideSupport.driver(driverMap);
        driver.setRouteCallback(new RideSupport.DriverEvents(driverEvents));
        passenger = RideSupport.passenger(passengerMap);
        passenger.setRouteCallback(new RideSupport.PassengerEvents(passengerEvents));

        driver.setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        passenger.setOrderProperty(new OrderProperty(0, ORDER), PICKUP, END);
        // The state changes wait until the server holds info for the order.
        RideSupport.waitFor(() -> RideSupport.server.getOrderInfo(ORDER) != null);
        System.out.println("order set; server holds order info: " + RideSupport.server.getOrderInfo(ORDER));

        driver.setOrderState(1);
        passenger.setOrderState(1);
        drive("1 (to pickup)", () -> driverEvents.contains("pickup"));

        driver.setOrderState(2);
        passenger.setOrderState(2);
        // State 2 has no target to reach, so it runs a fixed 3000 ms and prints once.
        RideSupport.run(3000);
        show("2 (waiting)");

        driver.setOrderState(3);
        passenger.setOrderState(3);
        drive("3 (trip)", () -> driverEvents.contains("end"));

        driver.setOrderState(4);
        passenger.setOrderState(4);
        // optInt gives 0 while orderstatus is missing, so this waits until the upload itself says
        // 4 and the printed finished state is the uploaded one.
        RideSupport.waitFor(() -> RideSupport.upload(ORDER).optInt("orderstatus") == 4);
        show("4 (finished)");
        driver.destroy();
        passenger.destroy();
        assertTrue(driverEvents.contains("pickup") && driverEvents.contains("end"));
    }

    /** Lets the navigation drive until {@code arrived}, printing a step every 4 s. */
    private void drive(String state, java.util.function.BooleanSupplier arrived) {
        // This runs at most 20 rounds of 4000 ms, or 80 s in all, and stops early once arrived
        // holds; if arrived is already true, no round runs.
        for (int step = 0; step < 20 && !arrived.getAsBoolean(); step++) {
            RideSupport.run(4000);
            show(state);
        }
        // arrived is checked again here, so the label reflects the state after the last round.
        show(state + (arrived.getAsBoolean() ? ", arrived" : ", NOT arrived"));
    }

    private void show(String state) {
        // opt gives null for a missing key, and that null prints as "null".
        JSONObject up = RideSupport.upload(ORDER);
        String points = String.valueOf(RideSupport.server.getRoutePoints(ORDER));
        System.out.println("state " + state);
        System.out.println("  driver uploaded: orderstatus " + up.opt("orderstatus") + ", position "
                + up.opt("position") + ", remaining " + up.opt("distance") + " m / " + up.opt("duration")
                + " s, route " + points
                + "; driver sees " + last(driverEvents, "status "));
        System.out.println("  driver map: route points " + RideSupport.routePoints(driverMap)
                + ", markers (start, end, car) " + driverMap.getMarkersOnMap().size());
        // car ends up as the last such marker, or null when every marker sits at PICKUP or END, in
        // which case nothing is appended.
        Marker car = null;
        for (Marker marker : passengerMap.getMarkersOnMap()) {
            if (!PICKUP.equals(marker.getPosition()) && !END.equals(marker.getPosition())) {
                car = marker;
            }
        }
        System.out.println("  passenger sees: " + last(passengerEvents, "car ") + ", "
                + last(passengerEvents, "status ") + ", route points " + RideSupport.routePoints(passengerMap)
                + ", markers " + passengerMap.getMarkersOnMap().size()
                + (car == null ? "" : ", car marker at " + car.getPosition()));
    }

    /** The last of {@code events} that starts with {@code prefix}, or "-". */
    private static String last(List<String> events, String prefix) {
        // "-" is returned for an empty list or when no event matches.
        String last = "-";
        for (String event : events) {
            // The latest match wins: for ["status 1 50 6", "car x", "status 1 40 5"] and prefix
            // "status ", the result is "status 1 40 5".
            last = event.startsWith(prefix) ? event : last;
        }
        return last;
    }
}
