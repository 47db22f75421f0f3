// Stand-in for the maker's navigation SDK class AMapNavi: the navigation engine. It plans drive
// routes as straight legs between the given points and emulates driving along the current route.
// Every event is posted to a Handler on the main Looper.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The navigation engine, one per process.
 * <p>
 * A route goes from the start through the way points to the end, one straight step per leg, with
 * great-circle lengths and times at {@link #SPEED} metres per second. A start of null means the
 * engine's current position: where the last emulated drive got to, else the last GPS fix of the
 * host's location manager. Driving is emulated: every {@link #TICK_MS} the position moves on by
 * {@code SPEED * TICK_MS} along the current route.
 */
public class AMapNavi {

    /** Assumed driving speed in metres per second (36 km/h). */
    private static final double SPEED = 10.0;
    /** Time between two emulated positions, in milliseconds. */
    private static final long TICK_MS = 1000L;
    /** Calculation type of a route restore ({@link #pushRouteGuideWithData}). */
    private static final int CALC_TYPE_RESTORE = 200;
    /** Error code sent when the start position is unknown. */
    private static final int ERROR_NO_START = 1;
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000.0;

    private static AMapNavi instance;
    /** Last path id and route key handed out; every calculation takes fresh ones. */
    private static long lastPathId;
    private static int lastRouteKey;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MyNaviListener> listeners = new CopyOnWriteArrayList<>();

    /** Paths of the last calculation, recommended first, keyed by route key (positive). */
    private HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    /** The current path; null before the first successful calculation. */
    private AMapNaviPath naviPath;
    /** Navigation type given to startNavi; -1 when not navigating. */
    private int naviType = -1;
    /** Where the last emulated drive got to; null before any. */
    private NaviLatLng position;

    /** The path being driven, and the end of each of its legs in metres from its start. */
    private AMapNaviPath drivenPath;
    private double[] legEnds;
    /** Metres driven along drivenPath, and how many of its way points were reached. */
    private double driven;
    private int arrivedWayPoints;
    /** Bumped by every start and stop, so a tick of an earlier drive stops at once. */
    private int run;

    private String labelId;
    private String onlineCarHailingXML;
    private boolean shareBizScene;
    private boolean multipleRouteNaviMode;
    private AMapCarInfo carInfo;
    private AMapNaviOnlineCarHailingType onlineCarHailingType;
    private String passengerAdiu;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            drive();
        }
    };

    private AMapNavi(Context context) {
        this.context = context;
    }

    /**
     * Returns the engine, creating it on first use.
     */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /**
     * Stops navigation, drops listeners, paths and pending events, and forgets the engine.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopNavi();
            instance.handler.removeCallbacksAndMessages(null);
            instance.listeners.clear();
            instance.paths = new HashMap<>();
            instance.naviPath = null;
            instance = null;
        }
    }

    public void addAMapNaviListener(MyNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(MyNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Plans a drive route. Returns false, with no event, when the end or a way point has no
     * coordinate; otherwise true, and the result follows on the main Looper.
     */
    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        // The strategy is ignored here and every route is straight legs; the SDK plans on roads
        // and uses the strategy to choose among them.
        return plan(from, to, wayPoints, 0, null);
    }

    /**
     * Restores a route from pushed route data, with calculation type 200. Data with "points"
     * ("lng,lat;...", as the local server sends) is the route itself; otherwise the stand-in plans
     * it like {@link #calculateDriveRoute} from start, way points and end.
     */
    public boolean pushRouteGuideWithData(JSONObject data, NaviPoi start, NaviPoi end,
                                          List<NaviPoi> wayPoints, int strategy) {
        List<NaviLatLng> shape = null;
        String text = data == null ? "" : data.optString("points");
        if (!text.isEmpty()) {
            shape = new ArrayList<>();
            for (String pair : text.split(";")) {
                String[] lngLat = pair.split(",");
                shape.add(new NaviLatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
            }
        }
        return plan(start, end, wayPoints, CALC_TYPE_RESTORE, shape);
    }

    /**
     * Posts the calculation: on success the new path replaces all paths and becomes current, then
     * onCalculateRouteSuccess and onUpdateNaviPath are sent. A {@code shape} replaces the planned
     * points. In multiple-route mode a route without way points gets a second, alternative path.
     * Without a start position onCalculateRouteFailure is sent.
     */
    private boolean plan(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, final int calcType,
                         List<NaviLatLng> shape) {
        if (to == null || to.getCoordinate() == null) {
            return false;
        }
        final List<NaviLatLng> points = new ArrayList<>();
        final NaviLatLng start = from != null && from.getCoordinate() != null
                ? toNavi(from.getCoordinate()) : currentPosition();
        points.add(start);
        if (wayPoints != null) {
            for (NaviPoi wayPoint : wayPoints) {
                if (wayPoint == null || wayPoint.getCoordinate() == null) {
                    return false;
                }
                points.add(toNavi(wayPoint.getCoordinate()));
            }
        }
        points.add(toNavi(to.getCoordinate()));
        final int wayPointCount = shape != null ? 0 : points.size() - 2;
        if (shape != null) {
            points.clear();
            points.addAll(shape);
        }
        final String label = labelId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (start == null) {
                    AMapCalcRouteResult result = new AMapCalcRouteResult(calcType, ERROR_NO_START,
                            "start position unknown", "no start given and no current position", null);
                    for (MyNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(result);
                    }
                    return;
                }
                AMapNaviPath path = buildPath(points, wayPointCount, label, "推荐");
                int key = ++lastRouteKey;
                HashMap<Integer, AMapNaviPath> newPaths = new LinkedHashMap<>();
                newPaths.put(key, path);
                int[] keys = {key};
                // An invented detour stands in here for the alternative routes the SDK plans on
                // roads.
                if (multipleRouteNaviMode && wayPointCount == 0) {
                    // The alternative: two straight legs through a point beside the middle.
                    NaviLatLng s = points.get(0);
                    NaviLatLng e = points.get(points.size() - 1);
                    List<NaviLatLng> detour = new ArrayList<>();
                    detour.add(s);
                    detour.add(new NaviLatLng(
                            (s.getLatitude() + e.getLatitude()) / 2 + (e.getLongitude() - s.getLongitude()) * 0.2,
                            (s.getLongitude() + e.getLongitude()) / 2 - (e.getLatitude() - s.getLatitude()) * 0.2));
                    detour.add(e);
                    keys = new int[]{key, ++lastRouteKey};
                    newPaths.put(keys[1], buildPath(detour, 0, label, "备选"));
                }
                paths = newPaths;
                naviPath = path;
                AMapCalcRouteResult result = new AMapCalcRouteResult(calcType, 0, null, null, keys);
                for (MyNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess(result);
                }
                for (MyNaviListener listener : listeners) {
                    listener.onUpdateNaviPath();
                }
            }
        });
        return true;
    }

    /**
     * Builds a path with one step of one two-point link per leg between consecutive points.
     */
    private static AMapNaviPath buildPath(List<NaviLatLng> points, int wayPointCount, String label,
                                          String labels) {
        List<AMapNaviStep> steps = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            List<NaviLatLng> coords = new ArrayList<>();
            coords.add(points.get(i));
            coords.add(points.get(i + 1));
            double metres = distance(points.get(i), points.get(i + 1));
            int length = (int) Math.round(metres);
            int time = (int) Math.round(metres / SPEED);
            List<AMapNaviLink> links = new ArrayList<>();
            links.add(new AMapNaviLink(coords, length, 1, 0));
            steps.add(new AMapNaviStep(links, length, time, i + 1));
        }
        int[] wayPointIndex = new int[wayPointCount];
        for (int i = 0; i < wayPointCount; i++) {
            wayPointIndex[i] = i + 1;
        }
        List<NaviLatLng> wayPoint = new ArrayList<>(points.subList(1, 1 + wayPointCount));
        return new AMapNaviPath(++lastPathId, label, labels, new ArrayList<>(points), steps,
                wayPoint, wayPointIndex);
    }

    /**
     * Where the last emulated drive got to, else the host's last GPS fix, else null.
     */
    private NaviLatLng currentPosition() {
        if (position != null) {
            return position;
        }
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix == null ? null : new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        } catch (SecurityException e) {
            // Without location permission there is no current position, and planning fails.
            return null;
        }
    }

    /** Returns the paths of the last calculation, recommended first, keyed by route key. */
    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    /** Returns the current path, or null before the first successful calculation. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /**
     * Makes the path with this route key current and then sends onUpdateNaviPath (and, while
     * navigating in multiple-route mode, updateBackupPath). Returns false when no path has that key.
     */
    public boolean selectRouteId(int routeKey) {
        return select(paths.get(routeKey));
    }

    /**
     * Makes the path with this path id current and then sends onUpdateNaviPath (and, while
     * navigating in multiple-route mode, updateBackupPath). Returns false when no path has that id.
     */
    public boolean selectMainPathID(long pathId) {
        for (AMapNaviPath path : paths.values()) {
            if (path.getPathid() == pathId) {
                return select(path);
            }
        }
        return false;
    }

    private boolean select(AMapNaviPath path) {
        if (path == null) {
            return false;
        }
        naviPath = path;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MyNaviListener listener : listeners) {
                    listener.onUpdateNaviPath();
                }
            }
        });
        if (naviType != -1) {
            postBackupPaths();
        }
        return true;
    }

    /**
     * In multiple-route mode, posts updateBackupPath with every path but the current one.
     */
    private void postBackupPaths() {
        if (!multipleRouteNaviMode || paths.size() < 2) {
            return;
        }
        final List<NaviPath> backups = new ArrayList<>();
        for (AMapNaviPath path : paths.values()) {
            if (path != naviPath) {
                backups.add(new NaviPath(path, 10));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MyNaviListener listener : listeners) {
                    listener.updateBackupPath(backups.toArray(new NaviPath[0]));
                }
            }
        });
    }

    /**
     * Starts driving the current path from its start; in multiple-route mode updateBackupPath
     * follows with the other paths. Returns false when there is no path.
     */
    public boolean startNavi(int type) {
        if (naviPath == null) {
            return false;
        }
        stopNavi();
        // The type is only stored and the drive is always emulated; in the SDK a GPS type follows
        // real position fixes instead.
        naviType = type;
        drivenPath = naviPath;
        List<NaviLatLng> coords = drivenPath.getCoordList();
        legEnds = new double[coords.size() - 1];
        double sum = 0;
        for (int i = 0; i < legEnds.length; i++) {
            sum += distance(coords.get(i), coords.get(i + 1));
            legEnds[i] = sum;
        }
        driven = 0;
        arrivedWayPoints = 0;
        handler.postDelayed(tick, TICK_MS);
        postBackupPaths();
        return true;
    }

    /**
     * Stops driving; the position reached is kept.
     */
    public void stopNavi() {
        run++;
        handler.removeCallbacks(tick);
        naviType = -1;
        drivenPath = null;
    }

    /** Returns the type given to startNavi, or -1 when not navigating. */
    public int getNaviType() {
        return naviType;
    }

    /**
     * One emulated step: moves on, sends onLocationChange and onNaviInfoUpdate, then
     * onArrivedWayPoint for each way point reached, and at the end onArriveDestination once.
     */
    private void drive() {
        final int thisRun = run;
        AMapNaviPath path = drivenPath;
        List<NaviLatLng> coords = path.getCoordList();
        double total = legEnds[legEnds.length - 1];
        driven = Math.min(total, driven + SPEED * TICK_MS / 1000.0);
        boolean arrived = driven >= total;
        int leg = 0;
        while (leg < legEnds.length - 1 && driven >= legEnds[leg]) {
            leg++;
        }
        NaviLatLng from = coords.get(leg);
        NaviLatLng to = coords.get(leg + 1);
        double legStart = leg == 0 ? 0 : legEnds[leg - 1];
        double legLength = legEnds[leg] - legStart;
        double fraction = legLength > 0 ? (driven - legStart) / legLength : 1;
        NaviLatLng here = arrived ? to : new NaviLatLng(
                from.getLatitude() + (to.getLatitude() - from.getLatitude()) * fraction,
                from.getLongitude() + (to.getLongitude() - from.getLongitude()) * fraction);
        position = here;

        // Each link has two points, so the passed segment starts at point 0 even on arrival.
        AMapNaviLocation location = new AMapNaviLocation(here, leg, 0, 0,
                (float) SPEED, bearing(from, to), true);
        double pathLeft = total - driven;
        double stepLeft = legEnds[leg] - driven;
        NaviInfo info = new NaviInfo(naviType, path.getPathid(), (int) Math.round(pathLeft),
                (int) Math.round(pathLeft / SPEED), 0, leg, (int) Math.round(stepLeft),
                (int) Math.round(stepLeft / SPEED));
        for (MyNaviListener listener : listeners) {
            listener.onLocationChange(location);
        }
        for (MyNaviListener listener : listeners) {
            listener.onNaviInfoUpdate(info);
        }
        int wayPointCount = path.getWayPoint().size();
        while (thisRun == run && arrivedWayPoints < wayPointCount && driven >= legEnds[arrivedWayPoints]) {
            int wayId = arrivedWayPoints++;
            for (MyNaviListener listener : listeners) {
                listener.onArrivedWayPoint(wayId);
            }
        }
        if (thisRun != run) {
            // A listener stopped or restarted navigation.
            return;
        }
        if (arrived) {
            stopNavi();
            for (MyNaviListener listener : listeners) {
                listener.onArriveDestination();
            }
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private static NaviLatLng toNavi(LatLng latLng) {
        return new NaviLatLng(latLng.latitude, latLng.longitude);
    }

    /** Great-circle distance in metres. */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b in degrees clockwise from north, 0 to 360. */
    private static float bearing(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Sets the label id that later calculated paths carry. */
    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setOnlineCarHailingXML(String xml) {
        this.onlineCarHailingXML = xml;
    }

    /** The car-hailing hints XML last set. */
    public String getOnlineCarHailingXML() {
        return onlineCarHailingXML;
    }

    public void setShareBizScene(boolean shareBizScene) {
        this.shareBizScene = shareBizScene;
    }

    public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        this.multipleRouteNaviMode = multipleRouteNaviMode;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        // Stored but never read here; the SDK takes the car details into account when planning.
        this.carInfo = carInfo;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        this.onlineCarHailingType = type;
    }

    public void setSCTXPassangerAdiu(String adiu) {
        this.passengerAdiu = adiu;
    }

    /** The passenger's device id last set. */
    public String getSCTXPassangerAdiu() {
        return passengerAdiu;
    }

    /** Version of the stand-in's route planning. */
    public String getRouteSdkVersion() {
        return "1";
    }

    /** Version of the stand-in's route data. */
    public String getRouteVersion() {
        return "1";
    }

    /** Version of the route data format that pushRouteGuideWithData accepts. */
    public String getPushDataNaviVersion() {
        return "1";
    }
}
