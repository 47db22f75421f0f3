/*
 * Robolectric tests that drive a DriverRouteController against a local test server and the shared
 * navigation engine. They check what reaches the engine (the hints XML, the planned path, the
 * passenger id, the shown navigation page) and which requests reach the server. setUp starts the
 * server and creates a driver, and tearDown destroys both. order() always uses the same pickup and
 * end points and varies only the property and the way points. Fixes come from RideSupport.fix, and
 * waitFor polls until its condition holds or fails the assertion.
 */
package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.col._3nslsc.pf;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.trace.SCTXTraceLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Driver jobs around the navigation engine: hints XML, map-app orders, the navigation page and
 * vehicle position reporting.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverNaviTest {

    private static final LatLng HERE = new LatLng(39.90, 116.40);
    private static final LatLng PICKUP = new LatLng(39.91, 116.41);
    private static final LatLng VIA = new LatLng(39.93, 116.43);
    private static final LatLng END = new LatLng(39.95, 116.45);
    /**
     * These are the server paths whose received requests the tests count and read back.
     */
    private static final String AOS = "v1/aos/route/userinfo";
    private static final String VEHICLE = "v1/track/terminal/upload";

    private DriverRouteController driver;

    @Before
    public void setUp() throws Exception {
        RideSupport.startServer();
        driver = RideSupport.driver();
    }

    @After
    public void tearDown() throws Exception {
        driver.destroy();
        RideSupport.stopServer();
    }

    /**
     * getInstance gives the shared engine, so state set on it here, such as the passenger id, is
     * the same state the controller works with.
     */
    private static AMapNavi navi() {
        return AMapNavi.getInstance(RideSupport.app());
    }

    private void order(OrderProperty property, List<Poi> wayPoints) throws Exception {
        driver.setOrderProperty(property, new Poi("pickup", PICKUP, null), new Poi("end", END, null), wayPoints);
    }

    /** Runs the main looper past the location client's 2 s minimum time between fixes. */
    private static void nextFixAllowed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private static int requests(String path) {
        return RideSupport.server.getRequests(path).size();
    }

    /** Pickup point type, strategy and the newest 100 history points reach the engine. */
    @Test
    public void hintsXmlReachesEngine() throws Exception {
        order(new OrderProperty(0, "d10"), null);
        driver.setPickupPointType(2);
        driver.setEhStrategy("eh1");
        List<SCTXTraceLocation> points = new ArrayList<>();
        // 120 points at one per second. Only the newest 100, longitudes 120 to 219, should reach
        // the XML.
        for (int i = 0; i < 120; i++) {
            SCTXTraceLocation point = new SCTXTraceLocation();
            point.setLocation(new LatLng(30, 100 + i));
            point.setLocatetime(i * 1000L);
            // 36 km/h shows up as sp="10.0", which is 36 / 3.6 metres per second.
            point.setSpeed(36);
            points.add(point);
        }
        driver.setHistoryPoints(points);

        String xml = navi().getOnlineCarHailingXML();
        // Point i = 20 has locatetime 20000 ms and is written tm="20". The point after it is
        // written tm="1", one second later.
        assertTrue(xml, xml.startsWith("<pickupPointType>2</pickupPointType><orderId>d10</orderId>"
                + "<ehStrategy>eh1</ehStrategy><historyPoints>"
                + "<hp ag=\"0.0\" sp=\"10.0\" tm=\"20\" x=\"120.0\" y=\"30.0\"/>"
                + "<hp ag=\"0.0\" sp=\"10.0\" tm=\"1\" x=\"121.0\" y=\"30.0\"/>"));
        // Splitting on "<hp " gives one more piece than there are points.
        assertEquals(100, xml.split("<hp ").length - 1);
        assertTrue(xml.endsWith("x=\"219.0\" y=\"30.0\"/></historyPoints>"));
        // Setting hints alone must send nothing to the AOS path.
        assertEquals(0, requests(AOS));
    }

    /** A new pickup point type re-plans the pickup route once one exists. */
    @Test
    public void pickupPointTypeReplansPickupRoute() throws Exception {
        order(new OrderProperty(0, "d10b"), null);
        // A fix and order state 1 come before a route exists; waitFor then blocks until the engine
        // holds a path.
        RideSupport.fix(HERE);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> navi().getNaviPath() != null));
        long first = navi().getNaviPath().getPathid();

        driver.setPickupPointType(1);
        // A changed path id shows that a new route was planned after the type changed.
        assertTrue(RideSupport.waitFor(() -> navi().getNaviPath().getPathid() != first));
        assertTrue(navi().getOnlineCarHailingXML().startsWith("<pickupPointType>1</pickupPointType>"));
    }

    /** A map-app order hands the passenger's device id (from the server) to the engine. */
    @Test
    public void mapAppOrderGetsPassengerDeviceId() throws Exception {
        PassengerRouteController passenger = RideSupport.passenger();
        passenger.setOrderProperty(new OrderProperty(0, "d11"), PICKUP, END);
        // Waiting for the passenger's first kpalive request means the server has heard from the
        // passenger side before the driver's order is set.
        assertTrue(RideSupport.waitFor(() -> requests("v1/push/kpalive") > 0));
        OrderProperty property = new OrderProperty(0, "d11");
        // Marking the order as coming from the map app is what starts the AOS query for the
        // passenger's device id.
        property.setFromAMap(true);
        order(property, null);

        assertTrue(RideSupport.waitFor(() -> navi().getSCTXPassangerAdiu() != null));
        assertEquals("d11", RideSupport.server.getRequests(AOS).get(0).getString("orderID"));
        assertEquals(1, requests(AOS));
        // A map-app order also marks the hints XML with bizSource share.
        assertTrue(navi().getOnlineCarHailingXML().contains("<bizSource>share</bizSource>"));
        passenger.destroy();
    }

    /** With no device id on the server, the query is retried three times, then null is set. */
    @Test
    public void mapAppOrderWithoutPassengerGivesUp() throws Exception {
        // A stale id is set first so the test can see it replaced with null.
        navi().setSCTXPassangerAdiu("stale");
        OrderProperty property = new OrderProperty(0, "d11b");
        property.setFromAMap(true);
        order(property, null);

        assertTrue(RideSupport.waitFor(() -> navi().getSCTXPassangerAdiu() == null, 1000));
        // One first query plus three retries makes four AOS requests.
        assertEquals(4, requests(AOS));
    }

    /** In pickup the page goes to the pickup point with strategy 17 and the car's plate. */
    @Test
    public void naviPageOpensForPickup() throws Exception {
        OrderProperty property = new OrderProperty(0, "d8");
        CarInfo car = new CarInfo();
        car.setPlateNumber("A12345");
        property.setCarInfo(car);
        order(property, null);
        RideSupport.fix(HERE);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> navi().getNaviPath() != null));

        driver.startNavi(RideSupport.app(), null, null);
        AmapNaviParams page = AmapNaviPage.getInstance().getShownParams();
        assertEquals(PICKUP, page.getEnd().getCoordinate());
        assertNull(page.getWayPoints());
        assertEquals(17, page.getRouteStrategy());
        assertEquals("A12345", page.getCarInfo().getCarNumber());
        assertTrue(pf.keys().contains("O011"));
    }

    /**
     * Rules: in the trip the page goes to the end through the way points with strategy 10;
     * without a destination only a toast is shown.
     */
    @Test
    public void naviPageDestinationRules() throws Exception {
        order(new OrderProperty(0, "d8b"), Collections.singletonList(new Poi("via", VIA, null)));
        RideSupport.fix(HERE);
        driver.setOrderState(3);
        assertTrue(RideSupport.waitFor(() -> navi().getNaviPath() != null));
        driver.startNavi(RideSupport.app(), null, null);
        AmapNaviParams page = AmapNaviPage.getInstance().getShownParams();
        assertEquals(END, page.getEnd().getCoordinate());
        assertEquals(VIA, page.getWayPoints().get(0).getCoordinate());
        assertEquals(10, page.getRouteStrategy());

        // This second driver's order is set without pickup or end points, through the one-argument
        // setOrderProperty.
        DriverRouteController noPoints = RideSupport.driver();
        noPoints.setOrderProperty(new OrderProperty(0, "d8c"));
        noPoints.startNavi(RideSupport.app(), null, null);
        assertEquals("终点为空，无法调起导航！", ShadowToast.getTextOfLatestToast());
        // The shown page is still the one from the first part, so no new page was opened.
        assertSame(page, AmapNaviPage.getInstance().getShownParams());
        noPoints.destroy();
    }

    /**
     * A trip fix is uploaded as the vehicle's state (6 decimals, cut), at most once an
     * interval; fixes before the trip are not.
     */
    @Test
    public void tripFixesUploadedAsVehicleStates() throws Exception {
        OrderProperty property = new OrderProperty(0, "d12");
        CarInfo car = new CarInfo();
        car.setVehicleID("v9");
        property.setCarInfo(car);
        order(property, null);
        // State 1 comes before the trip, so the fix at HERE must not be uploaded.
        driver.setOrderState(1);
        RideSupport.fix(HERE);
        // Idling past the 2 s minimum lets the next fix through.
        nextFixAllowed();
        driver.setOrderState(3);
        // Cut rather than rounded to 6 decimals, longitude first: 116.3974449 becomes 116.397444,
        // and 39.9087654 becomes 39.908765.
        RideSupport.fix(new LatLng(39.9087654, 116.3974449));
        nextFixAllowed();
        // PICKUP falls within the same upload interval, so it must not cause a second request.
        RideSupport.fix(PICKUP);
        nextFixAllowed();

        assertTrue(RideSupport.waitFor(() -> requests(VEHICLE) > 0));
        JSONObject state = RideSupport.server.getRequests(VEHICLE).get(0).getJSONArray("states").getJSONObject(0);
        assertEquals("v9", state.getString("vehicleId"));
        assertEquals("d12", state.getString("orderId"));
        assertEquals("116.397444,39.908765", state.getString("position"));
        // Trip state 3 shows up in the uploaded state as status 1.
        assertEquals(1, state.getInt("status"));
        assertEquals(1, requests(VEHICLE));
    }
}
