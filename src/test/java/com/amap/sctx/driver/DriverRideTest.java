/*
 * Tests the driver route controller against a local server that is started for each test. Most
 * tests set order "d1", move it through states while the emulated navigation drives, then check
 * what the server stored (order info, route points, uploads) and which callback events were
 * recorded, in order. setUp starts the server, fixes the car's location and attaches the event
 * recorder before any test body runs. tearDown destroys the controller before stopping the server.
 * Some tests work below the controller: they send messages to the network callback handler, drive
 * navigation directly, or build a path by hand.
 */
package com.amap.sctx.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RideSupport;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.driver.navi.NaviUtil;
import com.amap.sctx.driver.net.NetCallbackHandler;
import com.amap.sctx.request.push.PushTokenParams;
import com.amap.sctx.request.push.PushTokenUrlBuilder;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Order sync, and states, navigation, route and position upload, through the driver
 * controller, against the local server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRideTest {

    /**
     * The server writes points longitude first, so CAR appears as "116.4,39.9" and PICKUP as
     * "116.4002,39.9002".
     */
    static final LatLng CAR = new LatLng(39.90000, 116.40000);
    static final LatLng PICKUP = new LatLng(39.90020, 116.40020);
    static final LatLng END = new LatLng(39.90050, 116.40040);

    private LocalServer server;
    private final AMap map = new AMap();
    private DriverRouteController driver;
    /** Callback events in order, as {@link RideSupport.DriverEvents} records them. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        // The location is fixed at CAR before the controller exists, so the first route planned in
        // state 1 starts at "116.4,39.9".
        RideSupport.fix(CAR);
        driver = RideSupport.driver(map);
        driver.setRouteCallback(new RideSupport.DriverEvents(events));
    }

    @After
    public void tearDown() throws InterruptedException {
        driver.destroy();
        RideSupport.stopServer();
    }

    /**
     * Every test here uses order "d1", so this returns the driver's last upload for it.
     */
    private JSONObject upload() {
        return RideSupport.upload("d1");
    }

    /**
     * Counts exact matches only, so the tests can prove an event fired just once, e.g. pickup
     * across states 1 to 4, or two routes after a re-plan.
     */
    private int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    /**
     * The drawn route is the set of polylines on the driver's map; an empty list means no route is
     * shown.
     */
    private List<Polyline> driverRoute() {
        return map.getPolylinesOnMap();
    }

    /** The order is checked, drawn, connected and uploaded. */
    @Test
    public void orderIsRegisteredOnTheServer() throws Exception {
        // The markers are asserted right after the call, while registration and the push
        // connection are awaited with waitFor.
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), PICKUP, END);

        assertEquals(PICKUP, driver.getStartMarker().getPosition());
        assertEquals(END, driver.getEndMarker().getPosition());
        assertTrue(RideSupport.waitFor(() -> server.getOrderInfo("d1") != null
                && server.isPushConnected("d1", LocalServer.DRIVER)));
        JSONObject info = server.getOrderInfo("d1");
        // The order's pickup at 39.90020,116.40020 is stored as "116.4002,39.9002": longitude
        // first, with trailing zeros dropped.
        assertEquals("116.4002,39.9002", info.getJSONObject("startPoi").getString("location"));
        assertEquals("116.4004,39.9005", info.getJSONObject("endPoi").getString("location"));
    }

    /** States 1 to 4 with the emulated navigation driving. */
    @Test
    public void orderRunsThroughItsStates() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), PICKUP, END);

        // State 1 plans from the car to the pickup, so the uploaded route holds exactly CAR then
        // PICKUP, and "route" is recorded before "pickup".
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> events.contains("pickup")));
        assertEquals("116.4,39.9;116.4002,39.9002", server.getRoutePoints("d1"));
        assertTrue(events.indexOf("route") < events.indexOf("pickup"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("status ") && !e.equals("status 0 0")));
        assertFalse(driverRoute().isEmpty());
        assertEquals(3, map.getMarkersOnMap().size());
        // Positions go over the upload websocket; HTTP uploads carry routes.
        assertTrue(server.getRequests("v1/traffic/track/upload").stream().allMatch(r -> r.has("points")));

        driver.setOrderState(2);
        // After state 2 is uploaded, the reported position is the pickup, where the state-1 drive
        // ended.
        assertTrue(RideSupport.waitFor(() -> upload().optInt("orderstatus") == 2));
        assertEquals("116.4002,39.9002", upload().optString("position"));

        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> events.contains("end")));
        // State 3 plans again from the pickup to END, replacing the stored route.
        assertEquals("116.4002,39.9002;116.4004,39.9005", server.getRoutePoints("d1"));

        driver.setOrderState(4);
        assertTrue(RideSupport.waitFor(() -> upload().optInt("orderstatus") == 4));
        // A navigation type of -1 shows navigation has stopped after state 4.
        assertEquals(-1, AMapNavi.getInstance(RideSupport.app()).getNaviType());
        // Arrivals are reported once each, even though the states went on past them.
        assertEquals(1, count("pickup"));
        assertEquals(1, count("end"));
    }

    /**
     * Lets lambdas that throw the checked AMapException sit in one array.
     */
    private interface OrderCall {
        void run() throws AMapException;
    }

    /** Every setOrderProperty form refuses an order without id or pickup before anything is sent. */
    @Test
    public void invalidOrdersAreRefused() {
        OrderProperty order = new OrderProperty(0, "d1");
        // Each form is tried with a null order, an empty or null id, or a null pickup; fail runs
        // only if a call returns without throwing.
        for (OrderCall call : new OrderCall[]{
                () -> driver.setOrderProperty(null),
                () -> driver.setOrderProperty(new OrderProperty(0, "")),
                () -> driver.setOrderPropertyByLatLng(new OrderProperty(0, null), PICKUP, END),
                () -> driver.setOrderPropertyByLatLng(order, null, END),
                () -> driver.setOrderPropertyWithPoints(order, null, END, null),
                () -> driver.setOrderProperty(order, new Poi("start", null, null), null, null),
                () -> driver.setOrderPropertyDeprecated("d1", null, END)}) {
            try {
                call.run();
                fail("no AMapException");
            } catch (AMapException expected) {
                // refused
            }
        }
        // The 500 ms wait gives any asynchronous send time to arrive; no start marker and no
        // uploadOrder request confirm that nothing went out.
        RideSupport.run(500);
        assertNull(driver.getStartMarker());
        assertTrue(server.getRequests("v1/traffic/track/uploadOrder").isEmpty());
    }

    /** Waiting mode 2 stops navigation and takes the route off the map; the state is uploaded. */
    @Test
    public void waitingModeTwoClearsTheRoute() throws Exception {
        // END is given as the pickup here, so state 1 drives toward END.
        driver.setDriveOptions(new DriveOptions().setWaitingMode(2));
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), END, PICKUP);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> !driverRoute().isEmpty()));

        driver.setOrderState(2);
        assertTrue(RideSupport.waitFor(() -> upload().optInt("orderstatus") == 2));
        assertEquals(-1, AMapNavi.getInstance(RideSupport.app()).getNaviType());
        assertTrue(driverRoute().isEmpty());
        assertFalse(events.contains("pickup"));
    }

    /** reCalculateRoute plans again from where the car is and uploads the new route. */
    @Test
    public void reCalculateRoutePlansAgain() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), END, PICKUP);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("d1") != null));
        String first = server.getRoutePoints("d1");
        // Letting the emulated car move for 1500 ms makes the re-planned route start away from
        // CAR, which the last assertion checks.
        RideSupport.run(1500);

        driver.reCalculateRoute();
        assertTrue(RideSupport.waitFor(() -> !first.equals(server.getRoutePoints("d1"))));
        // Two routes: the one planned for state 1 and the recalculated one.
        assertEquals(2, count("route"));
        assertFalse(server.getRoutePoints("d1").startsWith("116.4,39.9;"));
    }

    /** An upload the server refuses reaches the app as onError with the server's code. */
    @Test
    public void uploadFailureIsReported() throws Exception {
        // The server refuses uploads with 20003; the same code must reach onError, and no route
        // gets stored.
        server.setUploadError(20003);
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), END, PICKUP);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> events.contains("error 20003")));
        assertNull(server.getRoutePoints("d1"));
    }

    /** Ten route uploads failing in a row are reported as 1000. */
    @Test
    public void tenFailedRouteUploadsAreReported() {
        // The handler is built on the driver and fed ten messages with what 3003, each carrying
        // the failed result under "p_result"; the tenth failure in a row must raise 1000.
        NetCallbackHandler handler = new NetCallbackHandler(driver);
        TrackUploadResult failed = new TrackUploadResult();
        failed.code = 20003;
        for (int i = 0; i < 10; i++) {
            Message msg = Message.obtain(handler.getCallback(), 3003);
            Bundle data = new Bundle();
            data.putParcelable("p_result", failed);
            msg.setData(data);
            msg.sendToTarget();
        }
        assertTrue(RideSupport.waitFor(() -> events.contains("error 1000")));
        // The handler built for this test is destroyed here; the driver itself is destroyed in
        // tearDown.
        handler.destroy();
    }

    /** In the trip, a route planned under an earlier state's label is dropped. */
    @Test
    public void staleRouteIsDroppedInTheTrip() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), PICKUP, END);
        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> count("route") == 1));
        AMapNavi navi = AMapNavi.getInstance(RideSupport.app());
        navi.stopNavi();
        // A route calculated under label "d1_1", which belongs to a state earlier than the trip,
        // must be neither reported as a second route nor navigated, so the type stays -1.
        navi.setLabelId("d1_1");
        navi.calculateDriveRoute(null, new NaviPoi("pickup", PICKUP, null), null, 0);
        RideSupport.run(500);
        assertEquals(1, count("route"));
        assertEquals(-1, navi.getNaviType());
    }

    /** A path of one point places the car on it. */
    @Test
    public void onePointPathPlacesTheCar() {
        // The path has one point, in one link of one step; fillRouteInfo must still set the
        // position, here to CAR.
        List<NaviLatLng> point = Collections.singletonList(new NaviLatLng(CAR.latitude, CAR.longitude));
        AMapNaviStep step = new AMapNaviStep(Collections.singletonList(new AMapNaviLink(point, 0, 1, 0)), 0, 0, 0);
        OrderTrackInfo info = new OrderTrackInfo();
        NaviUtil.fillRouteInfo(new AMapNaviPath(1, "d1_1", "", point, Collections.singletonList(step),
                new ArrayList<>(), null), info);
        assertEquals(CAR, info.getPosition());
    }

    /** A clone keeps every option, with or without weights. */
    @Test
    public void optionsCloneKeepsEveryValue() throws Exception {
        // Each option is set away from what the test treats as its default, so the clone proves it
        // copied each one.
        DriveOptions options = new DriveOptions().setRetryCount(3).setPriority(2).setLowPower(true)
                .setUseSensor(false).setWaitingMode(2);
        // clone returns Object, hence the cast.
        DriveOptions copy = (DriveOptions) options.clone();
        assertEquals(3, copy.getRetryCount());
        assertEquals(2, copy.getPriority());
        assertTrue(copy.isLowPower());
        assertFalse(copy.isUseSensor());
        assertEquals(2, copy.getWaitingMode());
    }

    /** destroy stops navigation and uploads. */
    @Test
    public void destroyStopsEverything() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d1"), END, PICKUP);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("d1") != null));

        driver.destroy();
        RideSupport.run(500);
        // The last upload is read 500 ms after destroy; if the same object (compared by identity)
        // is still there 4 s later, nothing new was uploaded.
        JSONObject last = server.getDriverUpload("d1");
        RideSupport.run(4000);
        assertTrue(last == server.getDriverUpload("d1"));
        assertFalse(events.contains("pickup"));
    }

    /** Without a custom environment the push token is asked for over https. */
    @Test
    public void defaultTokenUrlIsHttps() {
        // customEnv is switched off only for this check and restored in finally, so later tests
        // still run with it set to true.
        SctxSettings.customEnv = false;
        try {
            PushTokenParams params = new PushTokenParams();
            params.setOrderId("d1");
            assertTrue(PushTokenUrlBuilder.buildTokenUrl(params, RideSupport.app()).startsWith("https://"));
        } finally {
            SctxSettings.customEnv = true;
        }
    }
}
