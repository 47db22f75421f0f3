package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.driver.DriveOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.net.NetCallbackHandler;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.server.LocalServer;
import com.amap.sctx.utils.SCTXUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Choosing among routes: the driver picks one of the planned alternatives, the passenger's choice
 * switches the driver's navigation, and the passenger's selection functions, through
 * the controllers against the local server; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteChoiceTest {

    private static final String ORDER = "choice-order-1";
    private static final LatLng CAR = new LatLng(39.90000, 116.40000);
    private static final LatLng PICKUP = new LatLng(39.90020, 116.40020);
    private static final LatLng END = new LatLng(39.91000, 116.41000);
    private static final String SELECT_QUERY = "v1/traffic/track/selectroute/query";

    private LocalServer server;
    private final AMap driverMap = new AMap();
    private DriverRouteController driver;
    /** What the driver's DriverRouteCallback.onSelectRoute returns. */
    private volatile boolean driverChooses;
    /** The driver's last onSelectRoute list, or null. */
    private volatile List<NaviPathInfo> driverRoutes;
    /** Driver events: "selected id type"; the callback's as {@link RideSupport.DriverEvents} has them. */
    private final List<String> driverEvents = new CopyOnWriteArrayList<>();

    private final AMap selectMap = new AMap();
    private PassengerRouteController passenger;
    /** The passenger's last onSelectRoute list, or null. */
    private volatile List<NaviPathInfo> passengerRoutes;
    /** Passenger select events: "focus id", "error c". */
    private final List<String> passengerEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        RideSupport.fix(CAR);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Null checks are needed because a test may start only one of the two controllers.
        if (driver != null) {
            driver.destroy();
        }
        if (passenger != null) {
            passenger.destroy();
        }
        RideSupport.stopServer();
    }

    /** A driver in multiple-route mode on {@code driverMap}, with callbacks recorded. */
    private DriverRouteController startDriver(boolean passengerChooses) {
        driver = RideSupport.driver(driverMap);
        // This replaces the default options that RideSupport.driver already set.
        driver.setDriveOptions(new DriveOptions().setMultipleRouteNaviMode(true)
                .setPassengerSelectRouteEnabled(passengerChooses));
        // The subclass keeps DriverEvents' recording but stores the routes and answers with
        // driverChooses.
        driver.setRouteCallback(new RideSupport.DriverEvents(driverEvents) {
            @Override
            public boolean onSelectRoute(List<NaviPathInfo> routes) {
                driverRoutes = routes;
                return driverChooses;
            }
        });
        driver.setSelectRouteListener((routeId, type) -> driverEvents.add("selected " + routeId + " " + type));
        return driver;
    }

    /** A passenger of ORDER in {@code state}, selecting routes on {@code selectMap}. */
    private PassengerRouteController startPassenger(int state) throws Exception {
        passenger = RideSupport.passenger();
        // Selection is drawn on selectMap, not on the map the controller was built with.
        passenger.setMapAndBind(selectMap);
        passenger.setSelectCallback(new PassengerSelectRouteManager.PassengerRouteSelectCallback() {
            @Override
            public void onSelectRoute(List<NaviPathInfo> routes) {
                passengerRoutes = routes;
            }

            @Override
            public void onFocusRoute(NaviPathInfo route) {
                passengerEvents.add("focus " + route.getRouteId());
            }

            @Override
            public void onError(int errorCode, String errorDetail) {
                passengerEvents.add("error " + errorCode);
            }
        });
        // The order is set before the state, so the state applies to ORDER.
        passenger.setOrderProperty(new OrderProperty(0, ORDER), PICKUP, END);
        passenger.setOrderState(state);
        return passenger;
    }

    /** The visible polyline on {@code map} with the points of {@code route}, or null. */
    private static Polyline lineOf(AMap map, NaviPathInfo route) {
        for (Polyline line : map.getPolylinesOnMap()) {
            // Lines are matched by their points, since a polyline carries no route id. Two routes
            // with equal points would match the first one.
            if (line.isVisible() && line.getPoints().equals(route.getPoints())) {
                return line;
            }
        }
        return null;
    }

    private static AMapNavi navi() {
        return AMapNavi.getInstance(RideSupport.app());
    }

    private JSONObject upload() {
        return RideSupport.upload(ORDER);
    }

    /** The driver gets both planned routes, navigation waits, selectRoute switches and uploads. */
    @Test
    public void driverChoosesAnAlternative() throws Exception {
        // Set before the driver starts, so the very first onSelectRoute already answers true.
        driverChooses = true;
        startDriver(false).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> driverRoutes != null));
        assertEquals(2, driverRoutes.size());
        // Half a second of looper time, so a navigation that would start without a choice has had
        // time to start.
        RideSupport.run(500);
        assertEquals("navigation waits for the choice", -1, navi().getNaviType());

        String alternative = driverRoutes.get(1).getRouteId();
        assertTrue(driver.selectRoute(alternative));
        // Route ids are strings and path ids are numbers, so the two are compared as text.
        assertEquals(alternative, String.valueOf(navi().getNaviPath().getPathid()));
        assertNotEquals(-1, navi().getNaviType());
        assertTrue(RideSupport.waitFor(() -> alternative.equals(upload().optString("pathId"))));
        assertTrue(RideSupport.waitFor(() -> server.getOrderInfo(ORDER) != null
                && alternative.equals(server.getOrderInfo(ORDER).optString("selectRouteId"))));
    }

    /**
     * Before the trip: the server's candidates are shown and reported, a tap or selectRouteFocus
     * highlights one and reports it, and the choice is uploaded (3003).
     */
    @Test
    public void passengerChoosesBeforeTheTrip() throws Exception {
        startPassenger(1).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null));
        assertEquals(2, passengerRoutes.size());
        NaviPathInfo alternative = passengerRoutes.get(1);
        // The lines are drawn after the callback is called, so the test waits for them.
        assertTrue(RideSupport.waitFor(() -> lineOf(selectMap, alternative) != null));

        NaviPathInfo recommended = passengerRoutes.get(0);
        selectMap.dispatchPolylineClick(lineOf(selectMap, alternative));
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("focus " + alternative.getRouteId())));
        assertTrue(lineOf(selectMap, alternative).getZIndex() > lineOf(selectMap, recommended).getZIndex());
        // selectRouteFocus reports before it returns, so the asserts below need no wait.
        passenger.selectRouteFocus(recommended.getRouteId());
        assertTrue(passengerEvents.contains("focus " + recommended.getRouteId()));
        assertTrue(lineOf(selectMap, recommended).getZIndex() > lineOf(selectMap, alternative).getZIndex());

        passenger.selectRoute(alternative.getRouteId());
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3003")));
        List<JSONObject> uploads = server.getRequests("v1/traffic/track/selectroute/upload");
        // Only one selectRoute was made, so the first upload holds the choice.
        assertEquals(alternative.getRouteId(), uploads.get(0).optString("routeId"));
    }

    /**
     * In the trip: the driver uploads its backup routes, the passenger sees them and
     * chooses one; the driver's navigation switches, its listener is told, the passenger gets 3007.
     */
    @Test
    public void passengerChoosesTheDriversBackupInTheTrip() throws Exception {
        startDriver(true).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        driver.setOrderState(3);
        startPassenger(3).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null && passengerRoutes.size() == 2));
        String alternative = passengerRoutes.get(1).getRouteId();
        // This is a precondition: if the alternative were already being driven, the switch would
        // not show.
        assertNotEquals(String.valueOf(navi().getNaviPath().getPathid()), alternative);

        passenger.selectRoute(alternative);
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3007")));
        assertTrue(driverEvents.contains("selected " + alternative + " 0"));
        assertEquals(alternative, String.valueOf(navi().getNaviPath().getPathid()));
        assertTrue(RideSupport.waitFor(() -> alternative.equals(upload().optString("pathId"))));
    }

    /**
     * Across the trip start: the passenger's pre-trip choice is fetched by the driver's
     * select-route query at state 3; the driver navigates it, its listener is told, the passenger
     * gets 3005.
     */
    @Test
    public void preTripChoiceIsRestoredWhenTheTripStarts() throws Exception {
        startDriver(true).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        driver.setOrderState(2);
        startPassenger(2).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null));
        NaviPathInfo chosen = passengerRoutes.get(1);
        passenger.selectRoute(chosen.getRouteId());
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3003")));
        // The upload's 0_4 push makes the driver query once while waiting; let that settle.
        assertTrue(RideSupport.waitFor(() -> !server.getRequests(SELECT_QUERY).isEmpty()));
        // After this settling time, only queries caused by state 3 raise the count past queries.
        RideSupport.run(1500);
        int queries = server.getRequests(SELECT_QUERY).size();
        // Events are cleared so that old ones can't satisfy the waits below.
        driverEvents.clear();
        passengerEvents.clear();

        driver.setOrderState(3);
        passenger.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> driverEvents.contains("selected " + chosen.getRouteId() + " 0")));
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3005")));
        // A strict increase shows that a new query came after state 3.
        assertTrue(server.getRequests(SELECT_QUERY).size() > queries);
        List<NaviLatLng> driven = navi().getNaviPath().getCoordList();
        // The driven path must have the chosen route's points: the same count, and the second
        // point within 1e-6 degrees.
        assertEquals(chosen.getPoints().size(), driven.size());
        assertEquals(chosen.getPoints().get(1).latitude, driven.get(1).getLatitude(), 1e-6);
    }

    /**
     * Rules: a refresh within 6 s of the last one is refused (3011); a candidate query that
     * fails reports 3002.
     */
    @Test
    public void refreshTooSoonAndFailedQuery() throws Exception {
        startPassenger(1).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null));
        // The refresh comes right after the first candidates, well inside 6 s.
        passenger.refreshSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3011")));

        passenger.stopPassengerSelectRoute();
        // With the server stopped, the next candidate query must fail.
        server.stop();
        passenger.startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3002")));
    }

    /**
     * Unknown route ids change nothing: the driver's selectRoute returns false, and a passenger's
     * choice of an id the driver does not have is answered with 3008.
     */
    @Test
    public void unknownRouteIdsAreRefused() throws Exception {
        startDriver(true).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        driver.setOrderState(3);
        startPassenger(3).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null && passengerRoutes.size() == 2));
        long current = navi().getNaviPath().getPathid();

        // 999999 is not among the two planned routes.
        assertFalse(driver.selectRoute("999999"));
        passenger.selectRoute("999999");
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3008")));
        // Neither the navigated path nor the listener saw a change.
        assertEquals(current, navi().getNaviPath().getPathid());
        assertFalse(driverEvents.toString().contains("selected"));
    }

    /** A planned route whose traffic came empty is encoded with the others for upload. */
    @Test
    public void routeWithoutTrafficIsEncoded() {
        // No traffic is set on this path at all.
        RoutePathInfo path = new RoutePathInfo();
        path.setRouteId("r1");
        assertTrue(SCTXUtil.encodeRouteInfosJson(Collections.singletonList(path)).contains("r1"));
    }

    /** A choice push in the trip that carries no route is still answered with 3008. */
    @Test
    public void choiceWithoutRouteIsAnswered() throws Exception {
        startDriver(true).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, END);
        driver.setOrderState(3);
        startPassenger(3).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null && passengerRoutes.size() == 2));

        NetCallbackHandler handler = new NetCallbackHandler(driver);
        // sendEmptyMessage gives the handler a message with no obj or data, so no route comes with
        // it.
        handler.getCallback().sendEmptyMessage(1101);
        assertTrue(RideSupport.waitFor(() -> passengerEvents.contains("error 3008")));
        // The handler is released so it does not outlive the test.
        handler.destroy();
    }

    /** A passenger's choice with a destination, for a driver without one, is refused (3012). */
    @Test
    public void choiceForDriverWithoutDestinationIsRefused() throws Exception {
        // A null destination leaves the driver without one.
        startDriver(true).setOrderPropertyByLatLng(new OrderProperty(0, ORDER), PICKUP, null);
        driver.setOrderState(2);
        startPassenger(2).startPassengerSelectRoute();
        assertTrue(RideSupport.waitFor(() -> passengerRoutes != null));
        passenger.selectRoute(passengerRoutes.get(1).getRouteId());
        // This refusal goes to the driver's callback, not the passenger's.
        assertTrue(RideSupport.waitFor(() -> driverEvents.contains("error 3012")));
    }
}
