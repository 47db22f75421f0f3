package com.amap.sctx;

import static com.amap.sctx.RideSupport.hasMarkerAt;
import static com.amap.sctx.RideSupport.routePoints;
import static com.amap.sctx.RideSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.driver.DriveOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Way points and car-pool of the driver, the passenger's changes of pickup, destination and way
 * points, and the car-pool passenger, through the controllers, against the local server; then the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WayPointsTest {

    /**
     * Coordinates go to the server as "lng,lat" with trailing zeros dropped, so WAY appears as
     * "116.4003,39.9003" in uploads and route strings.
     */
    static final LatLng CAR = new LatLng(39.90000, 116.40000);
    static final LatLng PICKUP = new LatLng(39.90020, 116.40020);
    static final LatLng WAY = new LatLng(39.90030, 116.40030);
    static final LatLng END = new LatLng(39.90050, 116.40040);
    static final LatLng DROP = new LatLng(39.90040, 116.40035);
    static final LatLng NEW_PICKUP = new LatLng(39.90025, 116.40010);
    static final LatLng NEW_END = new LatLng(39.90060, 116.40050);

    private LocalServer server;
    private final AMap driverMap = new AMap();
    private DriverRouteController driver;
    /** Driver events, as {@link RideSupport.DriverEvents} records them. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** When set, the driver app confirms each car-pool stop on arrival (changeUserStatus). */
    private volatile boolean confirmStops;

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        RideSupport.fix(CAR);
        driver = RideSupport.driver(driverMap);
        driver.setRouteCallback(new RideSupport.DriverEvents(events) {
            @Override
            public void onArriveWayPoint(WayPointInfo wayPoint) {
                // The arrival is recorded before the stop is confirmed, so the "way" event comes
                // first.
                super.onArriveWayPoint(wayPoint);
                if (confirmStops) {
                    // The way point's own type is passed back (0 pickup, 1 drop-off). Without this
                    // confirmation the driver plans back through the stop, as the last test shows.
                    driver.changeUserStatus(wayPoint.getUserId(), wayPoint.getType());
                }
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        driver.destroy();
        RideSupport.stopServer();
    }

    /** "distance time" of {@code user} in the driver's last userinfos upload. */
    private static String ownStatus(String order, String user) {
        // Car-pool userinfos is "entry;entry", each entry "-"-separated with the user id first and
        // distance and time last. For example, "u2-1-2-4-350-60" gives "350 60".
        for (String entry : upload(order).optString("userinfos").split(";")) {
            String[] parts = entry.split("-");
            if (parts[0].equals(user)) {
                return parts[parts.length - 2] + " " + parts[parts.length - 1];
            }
        }
        // No entry for the user gives "none", which no "status" code can equal.
        return "none";
    }

    private PassengerRouteController passenger(AMap map, OrderProperty order, List<String> codes)
            throws Exception {
        PassengerRouteController passenger = RideSupport.passenger(map);
        passenger.setRouteCallback(new RideSupport.PassengerEvents(codes));
        passenger.setOrderProperty(order, PICKUP, END);
        return passenger;
    }

    /** A way point given with the order is drawn, driven through, reported and uploaded. */
    @Test
    public void wayPointOfTheOrderIsDrivenThrough() throws Exception {
        // A normal order with way points; state 3 plans the trip from the car, so the pickup is
        // not part of the route.
        driver.setOrderPropertyWithPoints(new OrderProperty(0, "w1"), PICKUP, END, Arrays.asList(WAY));
        driver.setOrderState(3);

        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("w1") != null));
        // Car, way point, end, in that order.
        assertEquals("116.4,39.9;116.4003,39.9003;116.4004,39.9005", server.getRoutePoints("w1"));
        assertTrue(hasMarkerAt(driverMap, WAY));
        // A normal order uploads userinfos as JSON keyed by rider ("b0"), not the ";"-separated
        // car-pool form.
        JSONObject wayPoint = new JSONObject(upload("w1").getString("userinfos")).getJSONObject("b0")
                .getJSONArray("wayPoints").getJSONObject(0);
        assertEquals("116.4003,39.9003", wayPoint.getString("pos"));
        // The remaining distance and time to the way point must both be positive at the first
        // upload.
        assertTrue(wayPoint.getInt("dt") > 0 && wayPoint.getInt("tm") > 0);
        assertTrue(RideSupport.waitFor(() -> events.contains("end")));
        assertTrue(events.indexOf("way 39.9003,116.4003") >= 0);
        assertTrue(events.indexOf("way 39.9003,116.4003") < events.indexOf("end"));
        // At least one status update must fall between the way point and the end.
        assertTrue(events.subList(events.indexOf("way 39.9003,116.4003"), events.indexOf("end")).stream()
                .anyMatch(e -> e.startsWith("status ")));
    }

    /**
     * Way points the passenger sets on the trip reach the driver by push 0_0, replace
     * the driver's, re-plan the route; the driver's upload confirms them to the passenger.
     */
    @Test
    public void passengerWayPointsReachTheDriver() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        PassengerRouteController passenger = passenger(new AMap(), new OrderProperty(0, "w2"), codes);
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "w2"), PICKUP, END);
        driver.setOrderState(3);
        passenger.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("w2") != null));

        // The passenger reports 1004 when it sends the change and 1008 once the driver's upload
        // carries it.
        passenger.setWayPoints(Arrays.asList(WAY));
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1004")));
        JSONObject sent = server.getRequests("v1/traffic/track/waypoints/upload").get(0);
        // A way-point change sends only viaPoints; startEnd is left out.
        assertEquals("116.4003,39.9003", sent.getString("viaPoints"));
        assertFalse(sent.has("startEnd"));
        assertTrue(RideSupport.waitFor(() -> String.valueOf(server.getRoutePoints("w2")).contains("116.4003,39.9003")));
        // The passenger's list replaces the driver's; it is not added to it.
        assertEquals(Arrays.asList(WAY), driver.getWayPointPositions());
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1008")));
        assertTrue(codes.indexOf("error 1004") < codes.indexOf("error 1008"));
        passenger.destroy();
    }

    /**
     * A new pickup (state 1) and a new destination (state 3) set by the passenger reach
     * the driver, who re-plans to them; the driver's upload confirms each to the passenger.
     */
    @Test
    public void passengerPickupAndDestinationReachTheDriver() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        PassengerRouteController passenger = passenger(new AMap(), new OrderProperty(0, "w3"), codes);
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "w3"), PICKUP, END);
        driver.setOrderState(1);
        passenger.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("w3") != null));

        // A pickup change is taken only in state 1. It reports 1011 on sending and 1012 on
        // confirmation.
        passenger.setStartPosition(NEW_PICKUP);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1011")
                && server.getRoutePoints("w3").endsWith(";116.4001,39.90025")));
        // startEnd carries both the new pickup and the unchanged end, with no viaPoints.
        assertEquals("116.4001,39.90025;116.4004,39.9005",
                server.getRequests("v1/traffic/track/waypoints/upload").get(0).getString("startEnd"));
        assertFalse(server.getRequests("v1/traffic/track/waypoints/upload").get(0).has("viaPoints"));
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1012")));
        assertTrue(codes.indexOf("error 1011") < codes.indexOf("error 1012"));
        assertTrue(RideSupport.waitFor(() -> NEW_PICKUP.equals(passenger.getStartMarker().getPosition())));

        // A destination change is taken only in state 3. It reports 1005, then 1006.
        driver.setOrderState(3);
        passenger.setOrderState(3);
        passenger.setEndPosition(NEW_END);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1005")
                && server.getRoutePoints("w3").endsWith(";116.4005,39.9006")));
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1006")));
        assertTrue(codes.indexOf("error 1005") < codes.indexOf("error 1006"));
        passenger.destroy();
    }

    /** Car-pool stops: u1 is picked up at PICKUP, u2 at WAY; u1 gets off at DROP, u2 at END. */
    private static List<WayPointInfo> carPool() {
        // Type 0 is a pickup and type 1 a drop-off. The route visits the stops in list order.
        return Arrays.asList(new WayPointInfo(0, "u1", PICKUP), new WayPointInfo(0, "u2", WAY),
                new WayPointInfo(1, "u1", DROP), new WayPointInfo(1, "u2", END));
    }

    /**
     * Car-pool: the stops re-plan the route, each is reported on arrival, and every rider's
     * stop indexes and remaining distance/time go up in userinfos.
     */
    @Test
    public void carPoolStopsAreDrivenThrough() throws Exception {
        confirmStops = true;
        driver.setOrderProperty(new OrderProperty(1, "c1"));
        driver.setWayPoints(carPool());
        driver.setOrderState(1);

        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("c1") != null));
        // Car, then PICKUP, WAY, DROP and END, in the order of carPool().
        assertEquals("116.4,39.9;116.4002,39.9002;116.4003,39.9003;116.40035,39.9004;116.4004,39.9005",
                server.getRoutePoints("c1"));
        assertTrue(hasMarkerAt(driverMap, WAY));
        String users = upload("c1").optString("userinfos");
        // "u1-1-1-3-" holds u1's stop indexes 1 (pickup) and 3 (drop-off); u2 has 2 and 4.
        assertTrue(users, users.contains("u1-1-1-3-") && users.contains("u2-1-2-4-"));
        assertFalse(ownStatus("c1", "u2").equals("0 0"));

        assertTrue(RideSupport.waitFor(() -> events.contains("pickup")));
        // Only the first three stops come as "way" events. Reaching the last stop is reported as
        // "pickup" in state 1.
        assertEquals(Arrays.asList("way 39.9002,116.4002", "way 39.9003,116.4003", "way 39.9004,116.40035"),
                events.stream().filter(e -> e.startsWith("way ")).collect(Collectors.toList()));
        // The second field reads 3 for u2 once the confirmed stops have been passed, and u2's
        // entry then leads the list.
        assertTrue(RideSupport.waitFor(() -> upload("c1").optString("userinfos").startsWith("u2-3-")));
    }

    /**
     * Each car-pool passenger sees its own part of the shared route, its own remaining
     * distance and time, and the other rider's stops before its own.
     */
    @Test
    public void carPoolPassengerSeesItsPart() throws Exception {
        AMap map1 = new AMap();
        AMap map2 = new AMap();
        List<String> codes1 = new CopyOnWriteArrayList<>();
        List<String> codes2 = new CopyOnWriteArrayList<>();
        OrderProperty order1 = new OrderProperty(1, "c2");
        // Both riders share order "c2"; the UserInfo picks out which rider's part each passenger
        // draws.
        order1.setUserInfo(new UserInfo("u1", PICKUP, DROP));
        OrderProperty order2 = new OrderProperty(1, "c2");
        order2.setUserInfo(new UserInfo("u2", WAY, END));
        PassengerRouteController p1 = passenger(map1, order1, codes1);
        PassengerRouteController p2 = passenger(map2, order2, codes2);
        driver.setOrderProperty(new OrderProperty(1, "c2"));
        driver.setWayPoints(carPool());
        driver.setOrderState(1);
        p1.setOrderState(1);
        p2.setOrderState(1);

        // u1 sees car→PICKUP (2 points). u2 sees car→PICKUP→WAY (3 points), with u1's stop marked
        // before its own.
        assertTrue(RideSupport.waitFor(() -> routePoints(map1) == 2 && routePoints(map2) == 3
                && hasMarkerAt(map2, PICKUP)));
        // A stop after the rider's own pickup is not shown to it.
        assertFalse(hasMarkerAt(map1, WAY));
        // Each rider's status code carries the same distance and time as its own userinfos entry.
        assertTrue(RideSupport.waitFor(() -> codes1.contains("status 1 " + ownStatus("c2", "u1"))
                && codes2.contains("status 1 " + ownStatus("c2", "u2"))));
        p1.destroy();
        p2.destroy();
    }

    /** removeWayPoint re-plans without the point; the passenger sees the driver's change (1016). */
    @Test
    public void driverRemovesAWayPoint() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        AMap passengerMap = new AMap();
        PassengerRouteController passenger = passenger(passengerMap, new OrderProperty(0, "w4"), codes);
        driver.setOrderPropertyWithPoints(new OrderProperty(0, "w4"), PICKUP, END, Arrays.asList(WAY, DROP));
        driver.setOrderState(3);
        passenger.setOrderState(3);
        // 1016 is the passenger's notice of the driver's way points, here sent once for the
        // initial ones.
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1016") && hasMarkerAt(passengerMap, WAY)));

        driver.removeWayPoint(WAY);
        assertTrue(RideSupport.waitFor(() -> !String.valueOf(server.getRoutePoints("w4")).contains("116.4003,39.9003")));
        assertEquals(Arrays.asList(DROP), driver.getWayPointPositions());
        // A second 1016 follows the removal, and the passenger's marker at WAY goes.
        assertTrue(RideSupport.waitFor(() -> codes.stream().filter("error 1016"::equals).count() == 2
                && !hasMarkerAt(passengerMap, WAY)));
        passenger.destroy();
    }

    /** At most 16 way points of an order are kept and planned through; the rest are dropped. */
    @Test
    public void wayPointsBeyondSixteenAreDropped() throws Exception {
        List<LatLng> points = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            // Seventeen points, 0.00002° of latitude apart.
            points.add(new LatLng(39.90000 + i * 0.00002, 116.40020));
        }
        driver.setOrderPropertyWithPoints(new OrderProperty(0, "w5"), PICKUP, END, points);
        assertEquals(points.subList(0, 16), driver.getWayPointPositions());

        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("w5") != null));
        // 18 = car + 16 way points + end. In state 3 the pickup is not on the route.
        assertEquals(18, server.getRoutePoints("w5").split(";").length);
    }

    /**
     * Changes outside their state, by a car-pool passenger, or car-pool way points on a normal
     * order, are ignored: nothing is uploaded and no code is reported; an unchanged point uploads
     * nothing either.
     */
    @Test
    public void changesInTheWrongStateAreIgnored() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        PassengerRouteController passenger = passenger(new AMap(), new OrderProperty(0, "w6"), codes);
        OrderProperty pool = new OrderProperty(1, "w7");
        pool.setUserInfo(new UserInfo("u1", PICKUP, DROP));
        PassengerRouteController rider = passenger(new AMap(), pool, codes);
        // In state 1 the end and way points cannot change, and an unchanged pickup is not sent.
        passenger.setOrderState(1);
        passenger.setEndPosition(NEW_END);
        passenger.setWayPoints(Arrays.asList(WAY));
        passenger.setStartPosition(PICKUP);
        // A car-pool rider's changes are ignored in every state.
        rider.setOrderState(1);
        rider.setStartPosition(NEW_PICKUP);
        passenger.setOrderState(3);
        rider.setOrderState(3);
        // In state 3 the pickup cannot change.
        passenger.setStartPosition(NEW_PICKUP);
        rider.setEndPosition(NEW_END);
        rider.setWayPoints(Arrays.asList(WAY));
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "w6"), PICKUP, END);
        // Car-pool stops on a normal (type 0) order are ignored.
        driver.setWayPoints(carPool());
        // Leaves time for any upload or code to appear before the negative checks.
        RideSupport.run(1500);

        assertTrue(server.getRequests("v1/traffic/track/waypoints/upload").isEmpty());
        assertFalse(codes.contains("error 1004") || codes.contains("error 1005") || codes.contains("error 1011"));
        assertEquals(null, driver.getWayPointPositions());
        assertEquals(END, driver.getEndMarker().getPosition());
        passenger.destroy();
        rider.destroy();
    }

    /**
     * A destination and way points the driver never applies are reported as failed (1007, 1009)
     * once 120 s have passed since the change.
     */
    @Test
    public void unconfirmedChangesTimeOut() throws Exception {
        List<String> codes = new CopyOnWriteArrayList<>();
        PassengerRouteController passenger = passenger(new AMap(), new OrderProperty(0, "w8"), codes);
        driver.setOrderPropertyWithPoints(new OrderProperty(0, "w8"), PICKUP, END, Arrays.asList(WAY));
        driver.setOrderState(3);
        passenger.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1016")));
        // With the driver gone, nothing can confirm the changes, so only the timeout can end them.
        driver.destroy();

        passenger.setEndPosition(NEW_END);
        passenger.setWayPoints(Arrays.asList(DROP));
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1005") && codes.contains("error 1004")));
        // Four seconds is well short of the timeout, so no failure may be reported yet.
        RideSupport.run(4000);
        assertFalse(codes.contains("error 1007") || codes.contains("error 1009"));
        // Moves both start times back by 120 000 ms, the timeout, instead of waiting two minutes.
        // The private field names must match the controller's.
        for (String name : new String[]{"endChangeStart", "wayPointsChangeStart"}) {
            Field started = PassengerRouteController.class.getDeclaredField(name);
            started.setAccessible(true);
            started.setLong(passenger, started.getLong(passenger) - 120000);
        }
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 1007") && codes.contains("error 1009")));
        // A timed-out change is never confirmed afterwards.
        assertFalse(codes.contains("error 1006") || codes.contains("error 1008"));
        passenger.destroy();
    }

    /**
     * A car-pool passenger whose status on the driver's side is not its own state (the driver
     * marked it picked up while it still waits) loses the route (2003) until its state matches.
     */
    @Test
    public void carPoolStatusMismatchRemovesTheRoute() throws Exception {
        AMap map = new AMap();
        List<String> codes = new CopyOnWriteArrayList<>();
        OrderProperty order = new OrderProperty(1, "c3");
        order.setUserInfo(new UserInfo("u2", WAY, END));
        PassengerRouteController rider = passenger(map, order, codes);
        driver.setOrderProperty(new OrderProperty(1, "c3"));
        driver.setWayPoints(carPool());
        driver.setOrderState(1);
        rider.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> routePoints(map) == 3));

        // Only codes raised by the status change below should count.
        codes.clear();
        // Type 0 confirms u2's pickup on the driver's side while the rider is still in state 1.
        driver.changeUserStatus("u2", 0);
        assertTrue(RideSupport.waitFor(() -> codes.contains("error 2003") && routePoints(map) == 0));
        rider.setOrderState(3);
        // Once the rider is in state 3 its route returns, now longer than the 3-point pickup part.
        assertTrue(RideSupport.waitFor(() -> routePoints(map) > 3));
        rider.destroy();
    }

    /**
     * A car-pool stop the driver leaves behind without confirming it (changeUserStatus) makes the
     * driver re-plan from where it is back through that stop once it is 50 m away.
     */
    @Test
    public void unconfirmedCarPoolStopIsPlannedAgain() throws Exception {
        // The driver must be 50 m past an unconfirmed stop before it plans back to it.
        driver.setDriveOptions(new DriveOptions().setDistanceThreshold(50));
        driver.setOrderProperty(new OrderProperty(1, "c4"));
        driver.setWayPoints(Arrays.asList(new WayPointInfo(0, "u1", PICKUP),
                new WayPointInfo(1, "u1", new LatLng(39.90300, 116.40020))));
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> events.contains("way 39.9002,116.4002")));

        assertTrue(RideSupport.waitFor(() -> {
            String[] route = String.valueOf(server.getRoutePoints("c4")).split(";");
            // A 3-point route: where the car is now (not its start), back to PICKUP, then the
            // drop-off.
            return route.length == 3 && !route[0].equals("116.4,39.9") && route[1].equals("116.4002,39.9002");
        }));
        // The unconfirmed stop is kept.
        assertEquals(Arrays.asList(PICKUP), driver.getWayPointPositions());
    }
}
