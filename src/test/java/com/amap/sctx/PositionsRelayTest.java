package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.MyNaviListener;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.driver.DriveOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.net.NetCallbackHandler;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passenger position to the driver, relay order and driver messages to the passenger, through
 * both controllers against the local server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionsRelayTest {

    static final LatLng CAR = new LatLng(39.90000, 116.40000);
    static final LatLng PICKUP = new LatLng(39.90020, 116.40020);
    static final LatLng END = new LatLng(39.90050, 116.40040);
    static final LatLng WALKER = new LatLng(39.90030, 116.40010);

    private LocalServer server;
    private final AMap driverMap = new AMap();
    private DriverRouteController driver;
    private PassengerRouteController passenger;
    /**
     * What reached the apps: "passenger lat,lng", "mainEnd lat,lng", "error code detail"; the
     * passenger's car and status as {@link RideSupport.PassengerEvents} records them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Taken when the test instance is built; fix times are stamped relative to it.
     */
    private final long start = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        server = RideSupport.startServer();
        RideSupport.fix(CAR);
        driver = RideSupport.driver(driverMap);
        passenger = RideSupport.passenger();
        passenger.setRouteCallback(new RideSupport.PassengerEvents(events) {
            @Override
            public void onError(int errorCode, String errorDetail) {
                events.add("error " + errorCode + " " + errorDetail);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        driver.destroy();
        passenger.destroy();
        RideSupport.stopServer();
    }

    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    private void startRide(String order) throws AMapException {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, order), PICKUP, END);
        passenger.setOrderProperty(new OrderProperty(0, order), PICKUP, END);
        // Both push connections must be up before anything relies on the push.
        assertTrue(RideSupport.waitFor(() -> server.isPushConnected(order, LocalServer.DRIVER)
                && server.isPushConnected(order, LocalServer.PASSENGER)));
    }

    /**
     * One GPS fix of the given accuracy, stamped {@code laterMs} after the test's start, past the
     * host's 2 s location interval.
     */
    private void fix(LatLng position, float accuracy, long laterMs) {
        // Advances the main looper 2.1 s so the 2 s location interval has passed and this fix is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        LocationManager manager = (LocationManager) RideSupport.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAccuracy(accuracy);
        location.setTime(start + laterMs);
        // Elapsed time comes from the looper clock just advanced, so the fix is current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        RideSupport.run(300);
    }

    /** A listener may destroy the location manager from its callback; the rest get that fix. */
    @Test
    public void locationListenerMayDestroyTheManager() {
        com.amap.sctx.location.LocationManager manager = com.amap.sctx.location.LocationManager.getInstance(RideSupport.app());
        List<String> fixes = new ArrayList<>();
        // The first listener destroys the manager during the dispatch of this fix.
        manager.addListener(location -> manager.destroy());
        manager.addListener(location -> fixes.add(location.getLatitude() + "," + location.getLongitude()));
        manager.start();
        fix(WALKER, 5, 0);
        // Exactly one entry: the second listener still gets this fix, and no later one arrives.
        assertEquals(List.of(at(WALKER)), fixes);
    }

    /**
     * The passenger's fix is uploaded (websocket); the driver's query finds it, draws it
     * and tells the app; a later fix reaches the driver by the 0_3 push, without a new query.
     */
    @Test
    public void passengerPositionReachesTheDriver() throws Exception {
        driver.setDriveOptions(new DriveOptions().setUserLocationVisible(true));
        startRide("r1");
        // Upload must be on before the fix, or the fix is not sent.
        passenger.setUserLocationUpload(true);
        passenger.setOrderState(1);
        fix(WALKER, 5, 0);
        // Gives the upload time to reach the server before the driver queries.
        RideSupport.run(1000);

        driver.setPassengerEnabled(true, position -> events.add("passenger " + at(position)));
        assertTrue(RideSupport.waitFor(() -> events.contains("passenger " + at(WALKER))
                && RideSupport.hasMarkerAt(driverMap, WALKER)));
        // Counted here, so the next fix is shown to come by push, not by another query.
        int queries = server.getRequests("v1/traffic/track/userinfo/query").size();

        fix(PICKUP, 5, 4000);
        assertTrue(RideSupport.waitFor(() -> events.contains("passenger " + at(PICKUP))));
        assertEquals(queries, server.getRequests("v1/traffic/track/userinfo/query").size());
        // With the websocket up, the HTTP upload endpoint sees nothing.
        assertTrue(server.getRequests("v1/traffic/track/userinfo/upload").isEmpty());
    }

    /** Rule: an answer to the passenger query without a result still schedules the next query. */
    @Test
    public void emptyPassengerAnswerKeepsTheQueries() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "r7"), PICKUP, END);
        NetCallbackHandler handler = new NetCallbackHandler(driver);
        // Code 3000 with no object is an answer without a result.
        handler.getCallback().sendEmptyMessage(3000);
        assertTrue(RideSupport.waitFor(() -> !server.getRequests("v1/traffic/track/userinfo/query").isEmpty(), 500));
        handler.destroy();
    }

    /**
     * Rules, with the websocket down (uploads go over HTTP): only fixes in states 1-2, of 200 m
     * or better, at least 3 s after the last uploaded one, and only while upload is on.
     */
    @Test
    public void onlyAccurateSpacedFixesBeforePickupAreUploaded() throws Exception {
        // Port 1 refuses the connection, so uploads fall back to HTTP.
        SctxSettings.customServerUrl = "ws://127.0.0.1:1/ws/openapi/driver/sdk";
        passenger.setOrderProperty(new OrderProperty(0, "r2"), PICKUP, END);
        passenger.setUserLocationUpload(true);
        passenger.setOrderState(1);
        fix(WALKER, 5, 0);
        assertTrue(RideSupport.waitFor(() -> uploads() == 1));
        JSONObject first = server.getRequests("v1/traffic/track/userinfo/upload").get(0);
        assertEquals("r2", first.getString("id"));
        // "lng,lat" order: WALKER (39.9003, 116.4001) is sent as "116.4001,39.9003".
        assertEquals("116.4001,39.9003", first.getString("location"));

        fix(PICKUP, 5, 1000);          // too soon after the last upload
        // 500 m is worse than the 200 m limit.
        fix(PICKUP, 500, 4000);        // too inaccurate
        passenger.setOrderState(3);
        fix(PICKUP, 5, 7000);          // on the trip
        passenger.setOrderState(2);
        passenger.setUserLocationUpload(false);
        fix(PICKUP, 5, 10000);         // upload off
        RideSupport.run(1000);
        assertEquals(1, uploads());

        passenger.setUserLocationUpload(true);
        // Exactly 200 m still passes: the limit is inclusive.
        fix(END, 200, 13000);
        assertTrue(RideSupport.waitFor(() -> uploads() == 2));
    }

    private int uploads() {
        return server.getRequests("v1/traffic/track/userinfo/upload").size();
    }

    /** The driver names a relay order; its passenger learns where the main order ends. */
    @Test
    public void relayPassengerLearnsTheMainOrderEnd() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "r3"), PICKUP, END);
        driver.setOrderState(3);
        // The route must reach the server before relay info is set.
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("r3") != null));
        driver.setRelayOrderInfo(new SCTXRelayOrderInfo("r3-next", WALKER));
        assertTrue(RideSupport.waitFor(() -> relay(server.getDriverUpload("r3")) != null));
        JSONObject relay = relay(server.getDriverUpload("r3"));
        assertEquals("r3-next", relay.getString("relayOrderId"));
        assertEquals("116.4001,39.9003", relay.getString("relayPosition"));

        passenger.setRelayOrderCallback(end -> events.add("mainEnd " + at(end)));
        // The relay order's passenger learns the main order's end END from the relay, not from its
        // own points.
        passenger.setOrderProperty(new OrderProperty(0, "r3-next"), WALKER, CAR);
        passenger.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> events.contains("mainEnd " + at(END))));
    }

    private static JSONObject relay(JSONObject upload) {
        return upload == null ? null : upload.optJSONObject("relayData");
    }

    /** Relay info without order id or start is refused and nothing is uploaded for it. */
    @Test
    public void relayInfoWithoutIdOrStartIsRefused() throws Exception {
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "r5"), PICKUP, END);
        // An empty id and a null start each throw AMapException.
        for (SCTXRelayOrderInfo bad : new SCTXRelayOrderInfo[]{
                new SCTXRelayOrderInfo("", WALKER), new SCTXRelayOrderInfo("r5-next", null)}) {
            try {
                driver.setRelayOrderInfo(bad);
                fail("no AMapException");
            } catch (AMapException expected) {
                // refused
            }
        }
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> server.getRoutePoints("r5") != null));
        // The later uploads for r5 carry no relay data.
        assertNull(relay(server.getDriverUpload("r5")));
    }

    /** An app message and a GPS-weak alert of the driver reach the passenger as onError. */
    @Test
    public void driverMessagesReachThePassenger() throws Exception {
        startRide("r4");
        // A dt_alert message reaches the passenger as onError with its errcode and errdetail.
        driver.sendPushMessage("{\"cmdid\":\"m1\",\"dataType\":\"dt_alert\","
                + "\"data\":{\"errcode\":5001,\"errdetail\":\"car is near\"}}");
        assertTrue(RideSupport.waitFor(() -> events.contains("error 5001 car is near")));

        gpsSignalWeak(true);
        assertTrue(RideSupport.waitFor(() -> alerts().contains("error 4001 " + SCTXConfig.getErrorDetail(4001))));
    }

    /** Rule: only changes of the GPS signal are sent: weak once, then recovered (4002). */
    @Test
    public void onlyGpsSignalChangesAreSent() throws Exception {
        startRide("r6");
        // The signal starts not weak, so "not weak" here is no change and sends nothing.
        gpsSignalWeak(false);
        RideSupport.run(1000);
        gpsSignalWeak(true);
        assertTrue(RideSupport.waitFor(() -> alerts().size() == 1));
        // A second "weak" in a row is no change and sends nothing.
        gpsSignalWeak(true);
        RideSupport.run(1000);
        gpsSignalWeak(false);
        assertTrue(RideSupport.waitFor(() -> alerts().size() == 2));
        RideSupport.run(1000);
        assertEquals("[error 4001 " + SCTXConfig.getErrorDetail(4001) + ", error 4002 "
                + SCTXConfig.getErrorDetail(4002) + "]", alerts().toString());
    }

    private List<String> alerts() {
        List<String> alerts = new ArrayList<>();
        for (String e : events) {
            // The prefix "error 400" takes the GPS alerts 4001 and 4002, not the app message 5001.
            if (e.startsWith("error 400")) {
                alerts.add(e);
            }
        }
        return alerts;
    }

    /** The navigation engine reports the GPS signal to its listeners (the driver's among them). */
    @SuppressWarnings("unchecked")
    private static void gpsSignalWeak(boolean weak) throws Exception {
        // Calls each listener registered on the navigation engine directly, the driver's among
        // them.
        Field field = AMapNavi.class.getDeclaredField("listeners");
        field.setAccessible(true);
        for (MyNaviListener listener : (List<MyNaviListener>) field.get(AMapNavi.getInstance(RideSupport.app()))) {
            listener.onGpsSignalWeak(weak);
        }
    }
}
