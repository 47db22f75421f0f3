package com.amap.sctx.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RideSupport;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Following the driver through the passenger controller, with a driver controller uploading to
 * the local server; then the rules for poll results it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerRideTest {

    /**
     * PICKUP is 0.0006 degrees north and east of CAR: about 67 m north and 51 m east, roughly 84
     * m. That is why the first status is expected to be over 40 m.
     */
    static final LatLng CAR = new LatLng(39.90000, 116.40000);
    static final LatLng PICKUP = new LatLng(39.90060, 116.40060);
    static final LatLng END = new LatLng(39.90080, 116.40100);

    private LocalServer server;
    private final AMap map = new AMap();
    private PassengerRouteController passenger;
    private DriverRouteController driver;
    /** Callback events, as {@link RideSupport.PassengerEvents} records them. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        RideSupport.fix(CAR);
        passenger = RideSupport.passenger(map);
        passenger.setRouteCallback(new RideSupport.PassengerEvents(events));
        // Only the order is set here. Each test sets the passenger state itself, or leaves it
        // unset.
        passenger.setOrderProperty(new OrderProperty(0, "p1"), PICKUP, END);
    }

    @After
    public void tearDown() throws InterruptedException {
        passenger.destroy();
        if (driver != null) {
            driver.destroy();
        }
        RideSupport.stopServer();
    }

    private void startDriver() throws Exception {
        // This driver has no map; it only uploads for order p1 and starts in state 1.
        driver = RideSupport.driver();
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "p1"), PICKUP, END);
        driver.setOrderState(1);
    }

    /** Points of the passenger's visible route polylines. */
    private List<LatLng> route() {
        List<LatLng> points = new ArrayList<>();
        for (Polyline line : map.getPolylinesOnMap()) {
            // Hidden polylines are skipped, so a route only counts while it is drawn.
            if (line.isVisible()) {
                points.addAll(line.getPoints());
            }
        }
        return points;
    }

    private boolean hasStatus(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    /** The number of different driver positions reported. */
    private long carPositions() {
        // Repeated reports of one position count once.
        return events.stream().filter(e -> e.startsWith("car ")).distinct().count();
    }

    /** The passenger sees the driver's route, the moving car and the remaining distance/time. */
    @Test
    public void passengerFollowsTheDriver() throws Exception {
        // With a 60 s refresh the poll is rare, so most car positions must arrive by push.
        passenger.setRouteRefreshInterval(60000);
        passenger.setOrderState(1);
        startDriver();

        assertTrue(RideSupport.waitFor(() -> hasStatus("status 1 ") && route().contains(PICKUP)));
        String first = events.stream().filter(e -> e.startsWith("status 1 ")).findFirst().get();
        // The event reads "status <state> <distance> <time>", so parts[2] is metres and parts[3]
        // is seconds.
        String[] parts = first.split(" ");
        assertTrue(Integer.parseInt(parts[2]) > 40 && Long.parseLong(parts[3]) > 4);
        assertTrue(route().contains(CAR));
        // Positions come with the driver's uploads (push 0_1), not only with the slow poll.
        assertTrue(RideSupport.waitFor(() -> carPositions() >= 4));
        assertTrue(server.isPushConnected("p1", LocalServer.PASSENGER));
        // Fewer poll requests than distinct positions shows that positions came with pushes.
        assertTrue(server.getRequests("v1/traffic/track/query").size() < carPositions());
        // A successful result is also reported, as code 0.
        assertTrue(events.contains("error 0"));
    }

    /** Without a positive interval in the options, fast polling ends at the default 10 s. */
    @Test
    public void noIntervalOptionPollsAtTheDefault() throws Exception {
        passenger.destroy();
        // Interval 0 is not positive, so the controller falls back to the default 10 s interval.
        passenger = new PassengerRouteController(RideSupport.app(), map,
                new RouteOverlayOptions().intervalForRefreshDriverPosition(0));
        passenger.setOrderProperty(new OrderProperty(0, "p1"), PICKUP, END);
        startDriver();
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("p1") != null));
        // No driver pushes after this, which would put the poll off.
        driver.destroy();
        driver = null;
        passenger.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> route().contains(PICKUP)));
        int polls = server.getRequests("v1/traffic/track/query").size();
        RideSupport.run(5000);
        // At a 10 s interval, 5 s allow one or two more polls. Three or more would mean fast
        // polling went on.
        assertTrue(server.getRequests("v1/traffic/track/query").size() < polls + 3);
    }

    /** An order without id is refused. */
    @Test(expected = AMapException.class)
    public void orderWithoutIdIsRefused() throws Exception {
        // An empty id counts as no id.
        passenger.setOrderProperty(new OrderProperty(0, ""), PICKUP, END);
    }

    /** A car-pool order without its rider, or a normal order without pickup, is refused. */
    @Test
    public void orderWithoutRiderOrPickupIsRefused() {
        // Type 1 is a car-pool order and 0 a normal one. Each gets a null pickup and must be
        // refused.
        for (int type : new int[]{1, 0}) {
            try {
                passenger.setOrderProperty(new OrderProperty(type, "p2"), null, END);
                fail("no AMapException");
            } catch (AMapException expected) {
                // refused
            }
        }
    }

    /** Polls for an order the driver has not uploaded for yet report 2001 and draw nothing. */
    @Test
    public void emptyPollReportsMissingOrder() {
        passenger.setOrderState(1);
        // No driver ever uploaded for p1, so every poll answers 2001.
        assertTrue(RideSupport.waitFor(() -> events.contains("error 2001")));
        assertEquals(0, carPositions());
        assertFalse(hasStatus("status"));
        assertTrue(route().isEmpty());
    }

    /** After the passenger's state change, results of the driver's earlier state are not shown. */
    @Test
    public void resultsOfTheEarlierStateAreIgnored() throws Exception {
        passenger.setOrderState(1);
        startDriver();
        assertTrue(RideSupport.waitFor(() -> route().contains(PICKUP)));

        // Only the passenger moves to 3. The driver is still uploading state 1 results, which must
        // stay hidden.
        passenger.setOrderState(3);
        RideSupport.run(4000);
        assertFalse(hasStatus("status 3 "));
        assertFalse(route().contains(END));

        // Once the driver reaches state 3 too, its status and the route to END appear.
        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> hasStatus("status 3 ") && route().contains(END)));
    }
}
