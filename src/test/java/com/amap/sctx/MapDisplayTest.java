package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.driver.DriveOptions;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.overlay.routepolyline.DriveRoutePolyline;
import com.amap.sctx.overlay.routepolyline.PolylineStyle;
import com.amap.sctx.overlay.routepolyline.RoutePolylineWrapper;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.ui.SCTXInfoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The driver's navigation view and map, and the passenger's map controls, through the
 * controllers, on stand-in maps against the local server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDisplayTest {

    private static final LatLng CAR = new LatLng(39.90, 116.40);
    private static final LatLng PICKUP = new LatLng(39.91, 116.41);
    private static final LatLng END = new LatLng(39.93, 116.43);

    private final List<Object> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        RideSupport.startServer();
        RideSupport.fix(CAR);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Both kinds of controller share the list; anything not a driver is destroyed as a
        // passenger.
        for (Object c : controllers) {
            if (c instanceof DriverRouteController) {
                ((DriverRouteController) c).destroy();
            } else {
                ((PassengerRouteController) c).destroy();
            }
        }
        RideSupport.stopServer();
    }

    private DriverRouteController driver(AMap map) {
        DriverRouteController driver = RideSupport.driver(map);
        controllers.add(driver);
        return driver;
    }

    /** A driver in state 1 on {@code map}, its route drawn. */
    private DriverRouteController drivingDriver(AMap map, String order) throws Exception {
        DriverRouteController driver = driver(map);
        driver.setOrderPropertyByLatLng(new OrderProperty(0, order), PICKUP, END);
        driver.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> !map.getPolylinesOnMap().isEmpty()));
        return driver;
    }

    /**
     * A passenger on {@code map} following a driving driver in state 1, the route drawn; a
     * positive {@code fitInterval} is set first through setOverlayWidth.
     */
    private PassengerRouteController followingPassenger(AMap map, String order, int fitInterval)
            throws Exception {
        // The driver on its own throwaway map supplies the route the passenger draws.
        drivingDriver(new AMap(), order);
        PassengerRouteController passenger = RideSupport.passenger(map);
        controllers.add(passenger);
        // 0 keeps the default fit interval.
        if (fitInterval > 0) {
            passenger.setOverlayWidth(fitInterval);
        }
        passenger.setOrderProperty(new OrderProperty(0, order), PICKUP, END);
        passenger.setOrderState(1);
        assertTrue(RideSupport.waitFor(() -> !map.getPolylinesOnMap().isEmpty()));
        return passenger;
    }

    private static boolean has(AMap map, LatLng position) {
        for (Marker marker : map.getMarkersOnMap()) {
            if (position.equals(marker.getPosition())) {
                return true;
            }
        }
        return false;
    }

    /** Zooms the camera far out, away from any fit. */
    private static void far(AMap map) {
        // Zoom 3, tilt 0, bearing 0: far below the 15 the fits are checked against.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CAR, 3, 0, 0)));
    }

    private static float zoom(AMap map) {
        return map.getCameraPosition().zoom;
    }

    /** A driver built on a navigation view draws there and switches between view modes. */
    @Test
    public void driverDrawsInNaviView() throws Exception {
        SCTXNaviView view = new SCTXNaviView(RideSupport.app());
        AMap map = view.getMap();
        // No map is passed; the navigation view supplies it.
        DriverRouteController driver = new DriverRouteController(RideSupport.app(), null, view);
        controllers.add(driver);
        driver.setDriveOptions(new DriveOptions().setWaitingMode(2));
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d9"), PICKUP, END);
        // Without an order state there is no route, so navigation mode is refused.
        assertFalse(driver.canChangeView2NaviMode());

        driver.setOrderState(1);
        // The car marker exists and has a position only once the route has been drawn.
        assertTrue(RideSupport.waitFor(() -> driver.getRouteBasePoint() != null
                && driver.getRouteBasePoint().getPosition() != null));
        assertTrue(view.isRouteOverlayVisible());
        assertTrue(map.getMarkersOnMap().contains(driver.getStartMarker()) && has(map, PICKUP) && has(map, END));
        // The route line itself is the view's: the overlay on a navigation view draws none.
        assertTrue(map.getPolylinesOnMap().isEmpty());
        assertTrue(driver.canChangeView2NaviMode());

        driver.change2NaviMode();
        // Navigation mode hides the car; going back to the shared view shows it and refits.
        assertFalse(driver.getRouteBasePoint().isVisible());
        far(map);
        driver.change2SctxMode();
        assertTrue(driver.getRouteBasePoint().isVisible());
        assertTrue(zoom(map) > 15);

        // State 2 resets the view mode from 1 to 0.
        view.changeViewMode(1);
        driver.setOrderState(2);
        assertEquals(0, view.getViewMode());
        assertFalse(view.isRouteOverlayVisible());
        assertFalse(driver.canChangeView2NaviMode());
        driver.setOrderState(3);
        // State 3 shows the overlay again only once the trip route has arrived, hence the wait.
        assertTrue(RideSupport.waitFor(view::isRouteOverlayVisible));
        assertTrue(driver.canChangeView2NaviMode());
        driver.setOrderState(4);
        assertFalse(view.isRouteOverlayVisible());
        assertFalse(driver.canChangeView2NaviMode());
    }

    /** setMap redraws the route on the new map, setNaviView moves it into the view. */
    @Test
    public void driverRouteMovesWithTheMap() throws Exception {
        AMap first = new AMap();
        DriverRouteController driver = drivingDriver(first, "d9m");
        AMap.InfoWindowAdapter adapter = new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };
        driver.setInfoWindowAdapter(adapter);
        // The adapter goes onto the map the driver currently draws on.
        assertSame(adapter, first.getInfoWindowAdapter());
        driver.change2NaviMode();

        AMap second = new AMap();
        driver.setMap(second);
        // setMap clears the old map at once; the new map is drawn only after the wait.
        assertTrue(first.getMarkersOnMap().isEmpty() && first.getPolylinesOnMap().isEmpty());
        assertTrue(RideSupport.waitFor(() -> !second.getPolylinesOnMap().isEmpty()));
        assertTrue(second.getMarkersOnMap().contains(driver.getEndMarker()) && has(second, PICKUP)
                && has(second, END));
        // The navigation mode chosen before stays on the new map: the car is hidden.
        assertFalse(driver.getRouteBasePoint().isVisible());

        far(second);
        driver.zoomToSpan();
        assertTrue(zoom(second) > 15);

        SCTXNaviView view = new SCTXNaviView(RideSupport.app());
        driver.setNaviView(view);
        // Moving into the view clears the plain map and carries the adapter over.
        assertTrue(second.getMarkersOnMap().isEmpty() && second.getPolylinesOnMap().isEmpty());
        assertTrue(has(view.getMap(), PICKUP) && has(view.getMap(), END));
        assertSame(adapter, view.getMap().getInfoWindowAdapter());
        assertTrue(view.isRouteOverlayVisible());

        // A null view removes the drawing; the start marker is gone too.
        driver.setNaviView(null);
        assertTrue(view.getMap().getMarkersOnMap().isEmpty());
        assertFalse(view.isRouteOverlayVisible());
        assertNull(driver.getStartMarker());
    }

    /** Waiting mode 0 keeps the pickup route, so the navigation view stays allowed in state 2. */
    @Test
    public void naviModeAllowedWhileWaitingInModeZero() throws Exception {
        DriverRouteController driver = driver(new AMap());
        driver.setOrderPropertyByLatLng(new OrderProperty(0, "d9w"), PICKUP, END);
        driver.setOrderState(2);
        assertTrue(driver.canChangeView2NaviMode());
    }

    /** The passenger's map controls move the camera and the drawing. */
    @Test
    public void passengerMapControls() throws Exception {
        AMap first = new AMap();
        PassengerRouteController passenger = followingPassenger(first, "p10", 0);
        assertEquals(PICKUP, passenger.getStartMarker().getPosition());
        assertEquals(END, passenger.getDriverMarker().getPosition());
        assertTrue(first.getMarkersOnMap().contains(passenger.getInfoWindowOverlay()));

        // Wider margins leave less room for the route, so the fit zooms out.
        passenger.setOverlayMarginRaw(0, 0, 0, 0);
        passenger.reloadOverlay();
        float wide = zoom(first);
        passenger.setOverlayMarginRaw(400, 400, 700, 700);
        passenger.reloadOverlay();
        assertTrue(zoom(first) < wide);

        // In state 1 mode 1 fits the pickup alone; mode 0 brings the car and its route back in.
        passenger.setOverlayMode(1);
        // Mode 1 centres on the pickup at the fixed zoom 17.
        assertEquals(17f, zoom(first), 0.001f);
        assertEquals(PICKUP.latitude, first.getCameraPosition().target.latitude, 0.001);
        passenger.setOverlayState(0);
        assertTrue(zoom(first) < 17f);

        AMap second = new AMap();
        passenger.setMap(second);
        assertTrue(first.getMarkersOnMap().isEmpty() && first.getPolylinesOnMap().isEmpty());
        assertTrue(RideSupport.waitFor(() -> !second.getPolylinesOnMap().isEmpty()));
        assertTrue(has(second, PICKUP) && has(second, END));
        assertTrue(second.getMarkersOnMap().contains(passenger.getStartMarker()));
        // A new map gets the default info window adapter, which builds an SCTXInfoWindow.
        assertTrue(second.getInfoWindowAdapter().getInfoWindow(null) instanceof SCTXInfoWindow);
    }

    /**
     * Auto zoom refits the camera every interval set by setOverlayWidth; off, the camera stays put
     * until a forced fit on a route update.
     */
    @Test
    public void passengerAutoAndForcedZoom() throws Exception {
        AMap first = new AMap();
        PassengerRouteController passenger = followingPassenger(first, "p10z", 3000);
        // Three more fits take 9 s at 3 s; at the default 10 s they would take 30 s.
        long end = System.currentTimeMillis() + 15000;
        // Polls up to 15 s for four camera updates: the first fit plus three on the 3 s interval.
        while (first.getCameraUpdates().size() < 4 && System.currentTimeMillis() < end) {
            RideSupport.run(100);
        }
        assertTrue(first.getCameraUpdates().size() >= 4);

        passenger.setAutoZoomEnabled(false);
        // Lets a fit already under way finish before counting.
        RideSupport.run(500);
        int still = first.getCameraUpdates().size();
        // 7 s spans two 3 s intervals; with auto zoom off neither may add an update.
        RideSupport.run(7000);
        assertEquals(still, first.getCameraUpdates().size());

        // The new map starts with no camera updates, so any update comes from the forced fit.
        passenger.setForceZoomOnUpdate(true);
        AMap second = new AMap();
        passenger.setMap(second);
        assertTrue(RideSupport.waitFor(() -> !second.getCameraUpdates().isEmpty()));
    }

    /** An overlay on {@code map}; without options it has no polylines, car or way points. */
    private static RouteOverlay overlay(AMap map, RouteOverlayOptions options) {
        return new RouteOverlay(RideSupport.app(), map, options, null, null, null, false, false, false);
    }

    /** An unconfirmed update on an east-bound route: the car heads 90 degrees at 40 km/h. */
    @Test
    public void carTakesTheReportedBearing() {
        RouteOverlay overlay = overlay(new AMap(), new RouteOverlayOptions());
        OrderTrackInfo info = new OrderTrackInfo();
        info.setPath(Arrays.asList(CAR, new LatLng(39.90, 116.42)));
        info.setPosition(new LatLng(39.90, 116.405));
        info.setStatus(1);
        info.setBearing(90);
        info.setSpeed(40);
        overlay.updateData(info, true, 0, false, false);
        // A later update without animation turns the car to the update's bearing.
        overlay.updateData(info, false, 0, false, false, 3000, false);
        // Bearing 90 gives a rotate angle of 270, that is 360 - 90.
        assertEquals(270f, overlay.getCarOverlay().getRotateAngle(), 0.001f);
        overlay.destroy();
    }

    /** Without options the overlay still switches back to the shared view. */
    @Test
    public void overlayWithoutOptionsShowsRoute() {
        RouteOverlay overlay = overlay(new AMap(), null);
        // Null options must not make the switch back throw.
        overlay.changeToSctxMode();
        overlay.destroy();
    }

    /** The polylines are drawn even when the overlay has no car controller. */
    @Test
    public void routeDrawnWithoutCar() {
        AMap map = new AMap();
        RouteOverlay overlay = overlay(map, null);
        // Route points are set directly; the null argument is the car controller.
        overlay.getRoutePoints().addAll(Arrays.asList(CAR, PICKUP));
        new RoutePolylineWrapper(map, new RouteOverlayOptions(), overlay, null, false, false).drawHistory(true);
        assertEquals(1, map.getPolylinesOnMap().size());
        overlay.destroy();
    }

    /** With no candidate routes the camera fits the main route. */
    @Test
    public void zoomToMainRoute() {
        AMap map = new AMap();
        DriveRoutePolyline lines = new DriveRoutePolyline(map, new PolylineStyle(new RouteOverlayOptions()), null, false, false);
        lines.updatePolylines(new CopyOnWriteArrayList<>(Arrays.asList(CAR, END)), null, null, 0, false, null, false, true, false);
        // With no candidate routes, one call makes exactly one camera update.
        lines.zoomToRoutes(0, 0, 0, 0);
        assertEquals(1, map.getCameraUpdates().size());
    }
}
