/*
 * Static helpers that turn server responses, both JSON and compact strings such as
 * "lng,lat;lng,lat" or "end-status;end-status", into route, track, user and waypoint objects, and
 * turn those objects back into strings, several of them JSON with every quote written as \".
 * Geometry helpers compare and truncate coordinates, derive bearings, cut route prefixes and snap
 * a tracked position onto a route polyline. One shared SimpleDateFormat serves the compact
 * timestamp helpers under its own lock, and sdkInfo is built lazily once. One pair of methods
 * wraps payloads in AES behind a fixed header with XOR masking, and another pair stores
 * Parcelables as Base64 text.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.amap.api.col._3nslsc.mi;
import com.amap.api.col._3nslsc.mj;
import com.amap.api.col._3nslsc.mn;
import com.amap.api.col._3nslsc.mr;
import com.amap.api.col._3nslsc.mv;
import com.amap.api.col._3nslsc.nr;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.RouteSection;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.core.waypoint.WayPointGroup;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.selectroute.query.SelectRouteParam;
import com.amap.sctx.request.selectroute.query.SelectRouteResult;
import com.amap.sctx.request.track.query.RouteTrackResult;
import com.amap.sctx.request.trsearch.TraceSearchParams;
import com.amap.sctx.request.trsearch.TraceSearchRequest;
import com.amap.sctx.request.trsearch.TraceSearchResult;
import com.amap.sctx.request.userinfo.query.LocationInfo;
import com.amap.sctx.request.waypoints.query.WayPointQueryResult;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SCTXUtil {
    /**
     * Shared by formatNow, formatTimestamp and parseTimestamp, which each lock on this instance
     * because SimpleDateFormat keeps mutable state while formatting or parsing; the pattern gives
     * 14-digit year-to-second strings.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Package prefixes handed to the builder in getSdkConfig.
     */
    private static final String[] SDK_PACKAGES = {"com.amap.sctx", "com.alibaba.idst.nls", "com.amap.api.col.3nslsc", "com.amap.api.col.3nslscp", "com.amap.api.col.3nslscpnb", "com.amap.api.col.3nslscnb", "com.amap.api.col.3slscp", "com.amap.api.col.3slscnb", "com.amap.api.col.3slpnb", "com.amap.api.col.3slp", "com.amap.api.col.3slnb"};

    /**
     * Cached result of getSdkConfig; it stays null until a build succeeds, so a failed build is
     * tried again on the next call.
     */
    private static mv sdkInfo = null;

    /**
     * Shared zero-length result returned by subBytes for an empty range and by decryptData on
     * failure.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * The literal text "null" in any case, e.g. "NULL" or "Null", counts as blank just like a null
     * or empty string.
     */
    public static boolean isBlankString(String s) {
        return "null".equalsIgnoreCase(s) || TextUtils.isEmpty(s);
    }

    /**
     * Projects both coordinates into map plane points before measuring the angle; either argument
     * null yields 0.
     */
    public static float calculateBearing(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0.0f;
        }
        IPoint fromPoint = new IPoint();
        MapProjection.lonlat2Geo(from.longitude, from.latitude, fromPoint);
        IPoint toPoint = new IPoint();
        MapProjection.lonlat2Geo(to.longitude, to.latitude, toPoint);
        return calculateGeoBearing(fromPoint, toPoint);
    }

    /**
     * A null or empty pattern falls back to a full date-time pattern, a non-positive time formats
     * the current moment, and a pattern the formatter rejects yields the text "NULL" instead of
     * throwing. A fresh formatter is built per call, so no locking is needed here, unlike the
     * helpers that use the shared dateFormat.
     */
    public static String formatTime(long time, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            simpleDateFormat.applyPattern(pattern);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return simpleDateFormat == null ? "NULL" : simpleDateFormat.format(Long.valueOf(time));
    }

    /**
     * Recreates the shared formatter if it was cleared, then formats under its lock; any failure
     * returns null.
     */
    public static String formatNow() {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            synchronized (dateFormat) {
                return dateFormat.format(new Date());
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Same as formatNow but for a given epoch-millisecond value.
     */
    public static String formatTimestamp(long time) {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            synchronized (dateFormat) {
                return dateFormat.format(new Date(time));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Monotonic milliseconds since boot, unaffected by wall-clock changes, so it suits measuring
     * intervals rather than formatting as a date.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    // Bearing in degrees between two projected map points
    private static float calculateGeoBearing(IPoint from, IPoint to) {
        // atan2 of the x difference over the reversed y difference gives degrees in -180..180; a
        // target with larger x and equal y gives atan2(positive, 0), which is 90.
        return (float) ((Math.atan2(to.x - from.x, from.y - to.y) / Math.PI) * 180.0d);
    }

    /**
     * Inverse of formatTimestamp; unparseable or null text returns -1, which callers have to tell
     * apart from a real time.
     */
    public static long parseTimestamp(String text) {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            synchronized (dateFormat) {
                return dateFormat.parse(text).getTime();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return -1;
        }
    }

    /**
     * Expects "longitude,latitude" and swaps it into LatLng(latitude, longitude): "116.4,39.9"
     * gives latitude 39.9 and longitude 116.4. Blank text or any count of parts other than two
     * gives null, while a non-numeric part throws NumberFormatException to the caller.
     */
    public static LatLng parseLatLng(String text) {
        if (isBlankString(text)) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length == 2) {
            return new LatLng(Double.valueOf(parts[1]).doubleValue(), Double.valueOf(parts[0]).doubleValue());
        }
        return null;
    }

    /**
     * Writes longitude first, the order parseLatLng reads; null gives an empty string.
     */
    public static String latLngToString(LatLng latLng) {
        if (latLng == null) {
            return "";
        }
        return latLng.longitude + "," + latLng.latitude;
    }

    /**
     * Dereferences its argument, so it must not be null; the bounds are inclusive, so exactly 90
     * or -180 still pass.
     */
    public static boolean isValidLatLng(LatLng latLng) {
        double latitude = latLng.latitude;
        if (latitude > 90.0d || latitude < -90.0d) {
            return false;
        }
        double longitude = latLng.longitude;
        return !(longitude > 180.0d || longitude < -180.0d);
    }

    /**
     * Two nulls are equal and one null is not; otherwise each axis must differ by less than 1e-6
     * degrees, so 39.9000001 and 39.9000009 match while 39.900000 and 39.900002 do not.
     * latLngExactEquals is the exact variant.
     */
    public static boolean latLngEquals(LatLng first, LatLng second) {
        if (first != null || second != null) {
            return first != null && second != null && Math.abs(first.latitude - second.latitude) < 1.0E-6d && Math.abs(first.longitude - second.longitude) < 1.0E-6d;
        }
        return true;
    }

    /**
     * Keys missing from the JSON leave LocationInfo defaults; the location text goes through
     * parseLatLng, the "time" string is stored as name and "accuracy" as distance, with a
     * non-numeric accuracy throwing NumberFormatException.
     */
    public static LocationInfo parseUserInfoQuery(JSONObject json) {
        LocationInfo locationInfo = new LocationInfo();
        String location = json.optString("location");
        if (!TextUtils.isEmpty(location)) {
            locationInfo.position = parseLatLng(location);
        }
        locationInfo.name = json.optString("time");
        String accuracy = json.optString("accuracy");
        if (!TextUtils.isEmpty(accuracy)) {
            locationInfo.distance = Double.parseDouble(accuracy);
        }
        return locationInfo;
    }

    /**
     * Missing scalar keys default to 0 or an empty string through the opt getters; start and end
     * positions are set only when their nested "location" is present and not blank.
     */
    public static SelectRouteParam parseSelectRouteParam(JSONObject json) throws JSONException {
        SelectRouteParam selectRouteParam = new SelectRouteParam();
        selectRouteParam.routeId = json.optString("routeID");
        selectRouteParam.orderStatus = json.optInt("orderStatus");
        selectRouteParam.strategy = json.optInt("strategy");
        selectRouteParam.type = json.optInt("type");
        selectRouteParam.bin = json.optString("bin");
        JSONObject startPoint = json.optJSONObject("startPoint");
        if (startPoint != null) {
            String startLocation = startPoint.optString("location");
            if (!isBlankString(startLocation)) {
                selectRouteParam.startPoint = parseLatLng(startLocation);
            }
        }
        JSONObject endPoint = json.optJSONObject("endPoint");
        if (endPoint != null) {
            String endLocation = endPoint.optString("location");
            if (!isBlankString(endLocation)) {
                selectRouteParam.endPoint = parseLatLng(endLocation);
            }
        }
        return selectRouteParam;
    }

    /**
     * An absent "paths" key is treated as an empty array, which parseSelectRoutePaths turns into
     * null.
     */
    public static SelectRouteResult parseSelectRouteQuery(JSONObject json) throws JSONException {
        String paths = json.optString("paths", "[]");
        SelectRouteResult selectRouteResult = new SelectRouteResult();
        selectRouteResult.paths = parseSelectRoutePaths(paths);
        return selectRouteResult;
    }

    /**
     * Returns null for blank text, an empty array or malformed JSON; otherwise one RoutePathInfo
     * per object element, with non-object elements skipped.
     */
    private static List<RoutePathInfo> parseSelectRoutePaths(String text) {
        try {
            if (isBlankString(text)) {
                return null;
            }
            JSONArray array = new JSONArray(text);
            if (array.length() > 0) {
                List<RoutePathInfo> paths = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        RoutePathInfo routePathInfo = new RoutePathInfo();
                        routePathInfo.setRouteId(item.optString("routeID"));
                        routePathInfo.setDistance(item.optInt("distance"));
                        routePathInfo.setEstimatedTime(item.optInt("costTime"));
                        routePathInfo.setTollCost(item.optInt("tolls"));
                        routePathInfo.setLabel(item.optString("label"));
                        routePathInfo.setTrafficLightCount(item.optInt("lights"));
                        routePathInfo.setPoints(parsePoints(item.optString("points")));
                        routePathInfo.setLabel(item.optString("label"));
                        routePathInfo.setSegments(parseTrafficSegments(item.optString("traffic")));
                        // Only the element at array index 0 is marked routable, so a skipped
                        // non-object element at index 0 leaves no path marked.
                        if (i == 0) {
                            routePathInfo.setRoutable(true);
                        } else {
                            routePathInfo.setRoutable(false);
                        }
                        paths.add(routePathInfo);
                    }
                }
                return paths;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each ";"-separated part is "end-status", and each segment starts where the previous one
     * ended, beginning at 0: "3-1;7-2" is passed to RouteSegment as (0,3,1) and (3,7,2). Parts
     * without exactly one dash are skipped without moving the start, and a non-numeric number
     * throws NumberFormatException. Empty text gives null. encodeTrafficSegments writes this same
     * format.
     */
    public static List<RouteSegment> parseTrafficSegments(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split(";");
        List<RouteSegment> segments = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < parts.length; i++) {
            String[] range = parts[i].split("-");
            if (range.length == 2) {
                int end = Integer.valueOf(range[0]).intValue();
                segments.add(new RouteSegment(start, Integer.valueOf(range[0]).intValue(), Integer.valueOf(range[1]).intValue()));
                start = end;
            }
        }
        return segments;
    }

    // Expands traffic segments into one status value per point index
    public static List<Integer> expandTrafficStatus(List<RouteSegment> segments, int count) {
        // Every index starts at status 0, so points no segment covers stay 0.
        List<Integer> statusList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            statusList.add(Integer.valueOf(0));
        }
        // Segment ranges are half-open [start, end) and indexes at or beyond count are dropped:
        // segments (0,3,1) and (3,7,2) with count 8 give 1,1,1,2,2,2,2,0. Where segments overlap,
        // the later one overwrites.
        if (segments != null && segments.size() != 0) {
            for (RouteSegment segment : segments) {
                if (segment != null) {
                    for (int index = segment.start; index < segment.end; index++) {
                        if (index < count) {
                            statusList.set(index, segment.status);
                        }
                    }
                }
            }
        }
        return statusList;
    }

    /**
     * Maps four fixed traffic labels to 1 through 4 in the order they are tested; any other text,
     * null included, gives 0.
     */
    public static int parseTrafficStatus(String text) {
        return "\u7545\u901a".equals(text) ? 1
                : "\u7f13\u884c".equals(text) ? 2
                : "\u62e5\u5835".equals(text) ? 3 : "\u4e25\u91cd\u62e5\u5835".equals(text) ? 4 : 0;
    }

    /**
     * Uses the same "lng,lat" order as parseLatLng, with pairs separated by ";". Pairs without
     * exactly two parts are skipped, so an empty string gives an empty list rather than null; the
     * text itself must not be null.
     */
    private static List<LatLng> parsePoints(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String point : text.split(";")) {
            String[] parts = point.split(",");
            if (parts.length == 2) {
                points.add(new LatLng(Double.valueOf(parts[1]).doubleValue(), Double.valueOf(parts[0]).doubleValue()));
            }
        }
        return points;
    }

    /**
     * Null or empty input gives null rather than an empty list; the order of locations is kept.
     */
    public static List<LatLng> extractLocations(List<SCTXTraceLocation> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<LatLng> locations = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            locations.add(list.get(i).getLocation());
        }
        return locations;
    }

    /**
     * Null or empty input, or any failure inside the builder, gives null, which lets
     * moveCameraToBounds skip the camera move.
     */
    private static LatLngBounds buildBounds(List<LatLng> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : list) {
                builder.include(latLng);
            }
            return builder.build();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Compares the storage state with the platform's mounted state value.
     */
    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * The "amap_sctx" directory on external storage, returned with a trailing separator so a file
     * name can be appended directly.
     */
    public static String getSdkStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "amap_sctx" + File.separator;
    }

    /**
     * Only recycles on API level 10 and below; on later levels the call does nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Calls whose method name is "reportError" are ignored entirely. Otherwise the stack trace
     * prints only in debug mode, and the throwable goes to nr.c unless it is an mi; a failure
     * while reporting is swallowed, so this method does not throw.
     */
    public static void reportThrowable(Throwable th, String className, String methodName) {
        if (!"reportError".equals(methodName)) {
            try {
                if (SctxSettings.debugMode) {
                    th.printStackTrace();
                }
                if (!(th instanceof mi)) {
                    nr.c(th, className, methodName);
                }
            } catch (Throwable ex) {
                if (SctxSettings.debugMode) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the target list first, so a null or empty source leaves it empty. At most 16 points
     * are copied, each as type 2 with id "index_<i>" and its index as the last constructor
     * argument. The target list must not be null.
     */
    public static void fillWayPoints(List<LatLng> points, List<ExtendedWayPoint> wayPoints) {
        if (points == null || points.size() <= 0) {
            wayPoints.clear();
            return;
        }
        wayPoints.clear();
        int min = Math.min(points.size(), 16);
        for (int i = 0; i < min; i++) {
            wayPoints.add(new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), points.get(i), i));
        }
    }

    /**
     * Works like fillWayPoints, but null entries are skipped while the index keeps counting, so
     * [A, null, B] produce ids index_0 and index_2; the POI id is stored as the waypoint name.
     */
    public static void fillWayPointsFromPois(List<Poi> pois, List<ExtendedWayPoint> wayPoints) {
        if (pois == null || pois.size() <= 0) {
            wayPoints.clear();
            return;
        }
        wayPoints.clear();
        int min = Math.min(pois.size(), 16);
        for (int i = 0; i < min; i++) {
            Poi poi = pois.get(i);
            if (poi != null) {
                ExtendedWayPoint extendedWayPoint = new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), poi.getCoordinate(), i);
                extendedWayPoint.setName(poi.getPoiId());
                wayPoints.add(extendedWayPoint);
            }
        }
    }

    /**
     * Takes a raw List so it accepts any element type.
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Null and empty lists count as equal to each other; otherwise the lists need the same size
     * and each pair, in order, equal within latLngEquals' tolerance.
     */
    public static boolean pathsEqual(List<LatLng> first, List<LatLng> second) {
        boolean firstEmpty = isListEmpty(first);
        boolean secondEmpty = isListEmpty(second);
        if (firstEmpty && secondEmpty) {
            return true;
        }
        if (firstEmpty || secondEmpty || first.size() != second.size()) {
            return false;
        }
        int size = first.size();
        for (int i = 0; i < size; i++) {
            if (!latLngEquals(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A POI counts when it has either a coordinate or a non-empty POI id.
     */
    public static boolean isValidPoi(Poi poi) {
        return poi != null && (poi.getCoordinate() != null || !TextUtils.isEmpty(poi.getPoiId()));
    }

    /**
     * Null and empty lists match each other; otherwise elements are compared pairwise by position
     * with equals, and a null element on either side makes the lists differ.
     */
    public static boolean wayPointListsEqual(List<ExtendedWayPoint> first, List<ExtendedWayPoint> second) {
        boolean firstEmpty = isListEmpty(first);
        boolean secondEmpty = isListEmpty(second);
        if (firstEmpty && secondEmpty) {
            return true;
        }
        if (firstEmpty || secondEmpty || first.size() != second.size()) {
            return false;
        }
        int size = first.size();
        for (int i = 0; i < size; i++) {
            ExtendedWayPoint firstPoint = first.get(i);
            ExtendedWayPoint secondPoint = second.get(i);
            if (firstPoint == null || secondPoint == null) {
                return false;
            }
            if (!firstPoint.getPosition().equals(secondPoint.getPosition())) {
                return false;
            }
            // Distances match when both are non-zero, whatever their values, or when they are
            // equal: 5 and 9 match, 0 and 0 match, 0 and 9 do not.
            if (!((firstPoint.getDistance() != 0 && secondPoint.getDistance() != 0) || secondPoint.getDistance() == firstPoint.getDistance())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads two hex digits per output byte, high nibble first, without regard to case: "1aFF"
     * gives bytes 0x1A and 0xFF. Null or empty input gives null.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        String lowerCase = hex.toLowerCase();
        byte[] bytes = new byte[(lowerCase.length() >> 1)];
        int charIndex = 0;
        for (int i = 0; i < lowerCase.length(); i++) {
            // The loop index runs past the byte count, so this check on the character cursor is
            // what ends the loop once every pair is read: with four characters it stops when i
            // reaches 2.
            if (charIndex > lowerCase.length() - 1) {
                return bytes;
            }
            bytes[i] = (byte) ((Character.digit(lowerCase.charAt(charIndex), 16) & 255) << 4);
            int lowIndex = charIndex + 1;
            bytes[i] = (byte) (((byte) (Character.digit(lowerCase.charAt(lowIndex), 16) & 255)) | bytes[i]);
            charIndex = lowIndex + 1;
        }
        return bytes;
    }

    /**
     * Produces ";"-joined "lng,lat" pairs, the format parsePoints reads.
     */
    public static String joinLatLngs(List<LatLng> list) {
        return joinLatLngsWithSeparator(list, ";");
    }

    /**
     * Each coordinate is truncated to six decimals by roundTo6Decimals and null entries are
     * skipped; a null or empty list gives an empty string.
     */
    private static String joinLatLngsWithSeparator(List<LatLng> list, String separator) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            LatLng latLng = list.get(i);
            if (latLng != null) {
                stringBuffer.append(roundTo6Decimals(latLng.longitude));
                stringBuffer.append(",");
                stringBuffer.append(roundTo6Decimals(latLng.latitude));
                stringBuffer.append(separator);
            }
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * Type 1 cuts the path up to the user's start, type 3 up to the user's end, and any other type
     * gives null.
     */
    public static List<LatLng> subPathForUser(List<LatLng> list, UserInfo userInfo, int pointType) {
        if (list == null || list.size() == 0 || userInfo == null) {
            return null;
        }
        return pointType == 1 ? subPathToIndex(list, userInfo.getStartWayPointIndex(), userInfo.getStartPoint()) : pointType == 3 ? subPathToIndex(list, userInfo.getEndWayPointIndex(), userInfo.getEndPoint()) : null;
    }

    /**
     * A non-zero waypoint index is taken as a polyline index and the prefix through it is
     * returned, clamped to the list: index 4 on 10 points gives the first 5. An index of 0 instead
     * finds the nearest polyline index to the point and cuts through that. Results are subList
     * views backed by the input list.
     */
    private static List<LatLng> subPathToIndex(List<LatLng> list, int wayPointIndex, LatLng point) {
        List<LatLng> subPath;
        if (wayPointIndex != 0) {
            return list.subList(0, Math.min(wayPointIndex + 1, list.size()));
        }
        if (point == null) {
            return null;
        }
        Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(list, point);
        if (nearest != null) {
            subPath = list.subList(0, Math.min(nearest.first.intValue() + 1, list.size()));
        } else {
            subPath = null;
        }
        return subPath;
    }

    /**
     * Carries id, light count, toll, distance, time, label and points into NaviPathInfo; segments
     * and the routable flag are not carried over. Null entries are skipped, and a null or empty
     * list gives null.
     */
    public static List<NaviPathInfo> toNaviPathInfos(List<RoutePathInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<NaviPathInfo> naviPaths = new ArrayList<>();
        for (RoutePathInfo routePathInfo : list) {
            if (routePathInfo != null) {
                NaviPathInfo naviPathInfo = new NaviPathInfo();
                naviPathInfo.setRouteId(routePathInfo.getRouteId());
                naviPathInfo.setTrafficLightCount(routePathInfo.getTrafficLightCount());
                naviPathInfo.setTollCost(routePathInfo.getTollCost());
                naviPathInfo.setDistance(routePathInfo.getDistance());
                naviPathInfo.setEstimatedTime(routePathInfo.getEstimatedTime());
                naviPathInfo.setLabel(routePathInfo.getLabel());
                naviPathInfo.setPoints(routePathInfo.getPoints());
                naviPaths.add(naviPathInfo);
            }
        }
        return naviPaths;
    }

    /**
     * Merges the refreshed figures into routes, then converts them.
     */
    public static List<NaviPathInfo> mergeToNaviPaths(List<RoutePathInfo> routes, List<RoutePathInfo> latestRoutes) {
        return toNaviPathInfos(mergeRoutes(routes, latestRoutes));
    }

    // Updates routes with the latest distance, time and traffic of the route with the same id
    private static List<RoutePathInfo> mergeRoutes(List<RoutePathInfo> routes, List<RoutePathInfo> latestRoutes) {
        // With nothing to merge the input list itself is returned; otherwise a new list is
        // returned that holds the same RoutePathInfo objects, each updated in place.
        if (routes == null || routes.size() <= 0 || latestRoutes == null || latestRoutes.size() <= 0) {
            return routes;
        }
        List<RoutePathInfo> merged = new ArrayList<>();
        for (RoutePathInfo routePathInfo : routes) {
            Iterator<RoutePathInfo> it = latestRoutes.iterator();
            boolean found = false;
            while (true) {
                if (it.hasNext()) {
                    RoutePathInfo latest = it.next();
                    // The first latest route with an equal id wins; toll cost, label and points
                    // keep their old values, and segments are replaced only when the latest ones
                    // are non-empty.
                    if (routePathInfo.getRouteId().equals(latest.getRouteId())) {
                        found = true;
                        routePathInfo.setDistance(latest.getDistance());
                        routePathInfo.setEstimatedTime(latest.getEstimatedTime());
                        routePathInfo.setTrafficLightCount(latest.getTrafficLightCount());
                        List<RouteSegment> segments = latest.getSegments();
                        if (segments != null && segments.size() > 0) {
                            routePathInfo.setSegments(latest.getSegments());
                        }
                        merged.add(routePathInfo);
                        break;
                    }
                } else {
                    break;
                }
            }
            // Unmatched routes are added as they are, so the merged list has the same order and
            // size as routes.
            if (!found) {
                merged.add(routePathInfo);
            }
        }
        return merged;
    }

    /**
     * Each key is optional, and an absent key leaves its result field untouched; point lists use
     * the "lng,lat;..." format of parsePoints.
     */
    public static WayPointQueryResult parseWayPointQuery(JSONObject json) throws JSONException {
        WayPointQueryResult wayPointQueryResult = new WayPointQueryResult();
        if (json.has("viaPoints")) {
            wayPointQueryResult.viaPoints = parsePoints(json.getString("viaPoints"));
        }
        if (json.has("startEnd")) {
            wayPointQueryResult.startEnd = parsePoints(json.getString("startEnd"));
        }
        if (json.has("viaPointsTime")) {
            wayPointQueryResult.viaPointsTime = json.getString("viaPointsTime");
        }
        if (json.has("startEndTime")) {
            wayPointQueryResult.startEndTime = json.getString("startEndTime");
        }
        return wayPointQueryResult;
    }

    /**
     * orderType decides how "userinfos" is read: 1 means ";"-separated user entries for
     * parseUserInfos, and any other value means a waypoint JSON object for parseWayPointGroup.
     */
    public static RouteTrackResult parseTrackQuery(JSONObject json, int orderType, String userId) throws JSONException {
        String position = json.optString("position");
        // optDouble yields NaN when the key is missing, so direction is then NaN rather than 0.
        float direction = (float) json.optDouble("direction");
        String pointsText = json.optString("points");
        json.optString("links");
        String userInfosText = json.optString("userinfos");
        String dataVersion = json.optString("dataversion");
        String naviPathsText = json.optString("navipaths");
        String naviPathsAltText = json.optString("navipathsInst");
        int distance = json.optInt("distance");
        int duration = json.optInt("duration");
        int tollCost = json.optInt("tollCost");
        int trafficLightCount = json.optInt("light");
        String mainOrderEnd = json.optString("mainOrderEnd");
        RouteTrackResult routeTrackResult = new RouteTrackResult();
        routeTrackResult.position = parseLatLng(position);
        routeTrackResult.direction = direction;
        List<LatLng> points = parsePoints(pointsText);
        routeTrackResult.points = points;
        // parsePoints never returns null, so pathId is read only when at least one point was
        // parsed.
        if (points != null && points.size() > 0) {
            routeTrackResult.pathId = json.optString("pathId");
        }
        routeTrackResult.tollCost = tollCost;
        routeTrackResult.trafficLightCount = trafficLightCount;
        routeTrackResult.dataVersion = dataVersion;
        // The overall distance and duration are stored before user parsing so that parseUserInfos
        // can replace them with the figures of the entry matching userId, or reset them to 0 when
        // none matches; moving these lines after that call would undo the replacement.
        routeTrackResult.remainingDistance = distance;
        routeTrackResult.estimatedTime = duration;
        if (!isBlankString(userInfosText)) {
            if (orderType == 1) {
                List<UserInfo> userInfos = parseUserInfos(routeTrackResult, userInfosText, userId);
                // An empty parsed list leaves userInfos at its default rather than setting an
                // empty list.
                if (userInfos != null && userInfos.size() > 0) {
                    routeTrackResult.userInfos = userInfos;
                }
            } else {
                routeTrackResult.waypoint = parseWayPointGroup(userInfosText);
            }
        }
        if (json.has("yawtime")) {
            routeTrackResult.viaPointsTime = json.getString("yawtime");
        }
        if (json.has("trafficstatus")) {
            routeTrackResult.trafficStatus = json.getString("trafficstatus");
        }
        if (json.has("tstime")) {
            routeTrackResult.tsTime = json.getString("tstime");
        }
        // "uploadtime" takes priority; "timestamp" is used only when it is absent.
        if (json.has("uploadtime")) {
            routeTrackResult.uploadTime = json.getString("uploadtime");
        } else if (json.has("timestamp")) {
            routeTrackResult.uploadTime = json.getString("timestamp");
        }
        if (json.has("orderstatus")) {
            routeTrackResult.orderStatus = json.getInt("orderstatus");
        }
        // orderChangeTime is stored in resultDetail.
        if (json.has("orderChangeTime")) {
            routeTrackResult.resultDetail = json.getString("orderChangeTime");
        }
        List<RoutePathInfo> naviPaths = parseNaviPaths(naviPathsText);
        routeTrackResult.naviPaths = naviPaths;
        // The update time is kept only when the navi paths text was present and valid JSON.
        if (naviPaths != null) {
            routeTrackResult.naviPathUpdateTime = json.optString("naviPathUpdateTime");
        }
        routeTrackResult.naviPathsAlt = parseNaviPaths(naviPathsAltText);
        routeTrackResult.mainOrderEnd = parseLatLng(mainOrderEnd);
        return routeTrackResult;
    }

    /**
     * Reads the navi key names ("pathId", "estimatedTime", "tollCost", "trafficLightCount",
     * "trafficStatus") and, unlike parseSelectRoutePaths, returns an empty list rather than null
     * for an empty array; blank text or malformed JSON gives null. Only the element at index 0 is
     * marked routable.
     */
    private static List<RoutePathInfo> parseNaviPaths(String text) {
        try {
            if (isBlankString(text)) {
                return null;
            }
            List<RoutePathInfo> paths = new ArrayList<>();
            JSONArray array = new JSONArray(text);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        RoutePathInfo routePathInfo = new RoutePathInfo();
                        routePathInfo.setRouteId(item.optString("pathId"));
                        routePathInfo.setDistance(item.optInt("distance"));
                        routePathInfo.setEstimatedTime(item.optInt("estimatedTime"));
                        routePathInfo.setTollCost(item.optInt("tollCost"));
                        routePathInfo.setLabel(item.optString("label"));
                        routePathInfo.setTrafficLightCount(item.optInt("trafficLightCount"));
                        routePathInfo.setPoints(parsePoints(item.optString("points")));
                        routePathInfo.setSegments(parseTrafficSegments(item.optString("trafficStatus")));
                        if (i == 0) {
                            routePathInfo.setRoutable(true);
                        } else {
                            routePathInfo.setRoutable(false);
                        }
                        paths.add(routePathInfo);
                    }
                }
            }
            return paths;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Each entry: userId-orderStatus-startIndex[-endIndex]-distance-time
    private static List<UserInfo> parseUserInfos(RouteTrackResult routeTrackResult, String text, String userId) {
        // Entries that are empty, do not split into 5 or 6 fields, or have an empty or "null" user
        // id are skipped. With 6 fields the fourth is the end index; the last two are always
        // distance and time. For "u1-2-3-7-1200-300" with userId "u1": status 2, start 3, end 7,
        // and the track result gets distance 1200 and time 300.
        List<UserInfo> userInfos = null;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(userId)) {
            String[] entries = text.split(";");
            int length = entries.length;
            if (length > 0) {
                userInfos = new ArrayList<>();
                boolean found = false;
                for (int i = 0; i < length; i++) {
                    String entry = entries[i];
                    if (!TextUtils.isEmpty(entry)) {
                        String[] fields = entry.split("-");
                        int fieldCount = fields.length;
                        if (fieldCount == 5 || fieldCount == 6) {
                            UserInfo userInfo = new UserInfo();
                            String entryUserId = fields[0];
                            if (!TextUtils.isEmpty(entryUserId) && !"null".equals(entryUserId)) {
                                try {
                                    userInfo.setUserId(fields[0]);
                                    userInfo.setOrderStatus(Integer.parseInt(fields[1]));
                                    userInfo.setStartWayPointIndex(Integer.parseInt(fields[2]));
                                    if (fieldCount == 6) {
                                        userInfo.setEndWayPointIndex(Integer.parseInt(fields[3]));
                                    }
                                    userInfos.add(userInfo);
                                    // A parse failure before the add drops the entry; a failure in
                                    // the last two fields keeps the entry but does not mark the
                                    // user as found.
                                    if (entryUserId.equals(userId)) {
                                        routeTrackResult.remainingDistance = Integer.parseInt(fields[fieldCount - 2]);
                                        routeTrackResult.estimatedTime = Integer.parseInt(fields[fieldCount - 1]);
                                        found = true;
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // When no entry belongs to userId, distance and time are zeroed instead of keeping
                // the overall figures parsed earlier. A null or empty text or userId skips all of
                // this and returns null.
                if (!found) {
                    routeTrackResult.remainingDistance = 0;
                    routeTrackResult.estimatedTime = 0;
                }
            }
        }
        return userInfos;
    }

    /**
     * Reads only the "b0" object. A waypoint needs a "pos" that parses; "dt" becomes its distance
     * and "tm" the value for setSequence, both defaulting to 0, and ids use the array index, so
     * skipped entries leave gaps. A group with no waypoints, origin or destination, or any parse
     * error, gives null.
     */
    private static WayPointGroup parseWayPointGroup(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("b0")) {
                JSONObject group = json.getJSONObject("b0");
                if (group != null) {
                    List<ExtendedWayPoint> wayPoints = null;
                    JSONArray array;
                    if (group.has("wayPoints") && (array = group.getJSONArray("wayPoints")) != null && array.length() > 0) {
                        wayPoints = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            if (item.has("pos")) {
                                String pos = item.getString("pos");
                                int distance = item.optInt("dt", 0);
                                int sequence = item.optInt("tm", 0);
                                LatLng position = parseLatLng(pos);
                                if (position != null) {
                                    ExtendedWayPoint wayPoint = new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), position, i);
                                    wayPoint.setDistance(distance);
                                    wayPoint.setSequence(sequence);
                                    wayPoints.add(wayPoint);
                                }
                            }
                        }
                    }
                    // Origin and destination are built as Pois with no name, from their "pos" and
                    // "poiId" values, and only when "pos" is non-empty.
                    JSONObject startJson = group.optJSONObject("start");
                    Poi origin = null;
                    if (startJson != null) {
                        String startPos = startJson.optString("pos");
                        if (!TextUtils.isEmpty(startPos)) {
                            origin = new Poi(null, parseLatLng(startPos), startJson.optString("poiId"));
                        }
                    }
                    JSONObject endJson = group.optJSONObject("end");
                    Poi destination = null;
                    if (endJson != null) {
                        String endPos = endJson.optString("pos");
                        if (!TextUtils.isEmpty(endPos)) {
                            destination = new Poi(null, parseLatLng(endPos), endJson.optString("poiId"));
                        }
                    }
                    if ((wayPoints != null && wayPoints.size() > 0) || destination != null || origin != null) {
                        WayPointGroup wayPointGroup = new WayPointGroup();
                        wayPointGroup.setWaypoints(wayPoints);
                        wayPointGroup.setOrigin(origin);
                        wayPointGroup.setDestination(destination);
                        return wayPointGroup;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Writes JSON with every quote escaped as \", the form that fits inside another JSON string;
     * after one level of unescaping it has the "b0" layout parseWayPointGroup reads. A null group,
     * or one without any point, gives null.
     */
    public static String encodeWayPointGroup(WayPointGroup wayPointGroup) {
        try {
            if (!wayPointGroup.hasAnyPoint()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("{\\\"b0\\\":{");
            List<ExtendedWayPoint> list = wayPointGroup.getWaypoints();
            boolean hasWayPoints = list != null && list.size() > 0;
            if (hasWayPoints) {
                sb.append("\\\"wayPoints\\\":[");
                for (ExtendedWayPoint extendedWayPoint : list) {
                    sb.append("{\\\"pos\\\":\\\"");
                    sb.append(latLngToString(extendedWayPoint.getPosition()));
                    sb.append("\\\",");
                    sb.append("\\\"dt\\\":");
                    sb.append(extendedWayPoint.getDistance());
                    sb.append(",");
                    sb.append("\\\"tm\\\":");
                    sb.append(extendedWayPoint.getSequence());
                    sb.append("},");
                }
                // Drops the comma after the last waypoint before closing the array.
                sb.deleteCharAt(sb.length() - 1).append("]");
            }
            Poi start = wayPointGroup.getOrigin();
            Poi end = wayPointGroup.getDestination();
            // Commas are added only between parts that exist, so waypoints followed by an end give
            // "...],\"end\":{...}" with no start part.
            if (start != null || end != null) {
                if (hasWayPoints) {
                    sb.append(",");
                }
                if (start != null) {
                    sb.append("\\\"start\\\":{\\\"pos\\\":\\\"");
                    sb.append(latLngToString(start.getCoordinate()));
                    sb.append("\\\"");
                    sb.append(",\\\"poiId\\\":\\\"");
                    // A null POI id is appended as the text null.
                    sb.append(start.getPoiId());
                    sb.append("\\\"}");
                }
                if (end != null) {
                    if (start != null) {
                        sb.append(",");
                    }
                    sb.append("\\\"end\\\":{\\\"pos\\\":\\\"");
                    sb.append(latLngToString(end.getCoordinate()));
                    sb.append("\\\"");
                    sb.append(",\\\"poiId\\\":\\\"");
                    sb.append(end.getPoiId());
                    sb.append("\\\"}");
                }
            }
            return sb.append("}}").toString();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other JSON encoders here, this writes plain, unescaped quotes; a null or empty
     * list gives "" rather than "[]".
     */
    public static String encodeWayPointInfos(List<WayPointInfo> list) {
        if (isListEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (WayPointInfo wayPoint : list) {
            sb.append("{\"subOrderId\":\"");
            sb.append(wayPoint.getUserId());
            sb.append("\",");
            sb.append("\"pointType\":\"");
            sb.append(wayPoint.getType());
            sb.append("\",");
            sb.append("\"coord\":\"");
            sb.append(latLngToString(wayPoint.getPosition()));
            sb.append("\"},");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Each user becomes "userId-type-startValue-endValue-distance-sequence;", with the trailing
     * ";" kept. State 0 writes type 1 and takes distance and sequence from the start waypoint; any
     * other state writes type 3 and takes them from the end waypoint.
     */
    public static String encodeOrderWayPoints(List<RouteWayPoints> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            RouteWayPoints routePoints = list.get(i);
            sb.append(routePoints.getUserId());
            sb.append("-");
            int distance;
            int sequence;
            int pointType;
            if (routePoints.getState() == 0) {
                distance = routePoints.getStart().getDistance();
                sequence = routePoints.getStart().getSequence();
                pointType = 1;
            } else {
                pointType = 3;
                distance = routePoints.getEnd().getDistance();
                sequence = routePoints.getEnd().getSequence();
            }
            sb.append(pointType);
            sb.append("-");
            ExtendedWayPoint start = routePoints.getStart();
            if (start == null) {
                sb.append(0);
                sb.append("-");
            } else {
                // Duration minus stay time, so 600 and 60 give 540; a missing start writes 0.
                sb.append(start.getDuration() - start.getStayTime());
                sb.append("-");
            }
            ExtendedWayPoint end = routePoints.getEnd();
            if (end != null) {
                // An end not yet arrived has its stay time subtracted like the start; an arrived
                // end writes its full duration.
                if (!end.isArrived()) {
                    sb.append(end.getDuration() - end.getStayTime());
                    sb.append("-");
                } else {
                    sb.append(end.getDuration());
                    sb.append("-");
                }
            } else {
                sb.append(0);
                sb.append("-");
            }
            sb.append(distance);
            sb.append("-");
            sb.append(sequence);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Always returns at least "[]"; entries use the short escaped form from encodePathJson.
     */
    public static String encodeRouteInfosJson(List<RoutePathInfo> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (list != null && list.size() > 0) {
            for (RoutePathInfo routePathInfo : list) {
                sb.append(encodePathJson(routePathInfo));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Short form with id, distance, time, light count and encoded traffic segments, but no label,
     * toll or points; a null path gives an empty string.
     */
    private static String encodePathJson(RoutePathInfo routePathInfo) {
        if (routePathInfo == null) {
            return "";
        }
        return "{\\\"pathId\\\":\\\"" + routePathInfo.getRouteId() + "\\\",\\\"distance\\\":" + routePathInfo.getDistance() + ",\\\"estimatedTime\\\":" + routePathInfo.getEstimatedTime() + ",\\\"trafficLightCount\\\":" + routePathInfo.getTrafficLightCount() + ",\\\"trafficStatus\\\": \\\"" + encodeTrafficSegments(routePathInfo.getSegments()) + "\\\"}";
    }

    /**
     * Writes each segment as "end-status" joined by ";", leaving out the start because
     * parseTrafficSegments rebuilds it from the previous end: (0,3,1) and (3,7,2) give "3-1;7-2".
     */
    public static String encodeTrafficSegments(List<RouteSegment> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (RouteSegment segment : list) {
            sb.append(segment.end + "-" + segment.status);
            sb.append(";");
        }
        String text = sb.toString();
        return text.substring(0, text.length() - 1);
    }

    /**
     * Same array framing as encodeRouteInfosJson but with the full form from encodePathJsonFull.
     */
    public static String encodeNaviPaths(List<RoutePathInfo> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (list != null && list.size() > 0) {
            for (RoutePathInfo routePathInfo : list) {
                sb.append(encodePathJsonFull(routePathInfo));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * After unescaping, the keys match what parseNaviPaths reads: pathId, label, distance,
     * estimatedTime, tollCost, trafficLightCount, points and trafficStatus, with points in the
     * ";"-joined six-decimal form of joinLatLngs.
     */
    private static String encodePathJsonFull(RoutePathInfo routePathInfo) {
        if (routePathInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("{\\\"pathId\\\":\\\"");
        sb.append(routePathInfo.getRouteId());
        sb.append("\\\",");
        sb.append("\\\"label\\\":\\\"");
        sb.append(routePathInfo.getLabel());
        sb.append("\\\",");
        sb.append("\\\"distance\\\":");
        sb.append(routePathInfo.getDistance());
        sb.append(",");
        sb.append("\\\"estimatedTime\\\":");
        sb.append(routePathInfo.getEstimatedTime());
        sb.append(",");
        sb.append("\\\"tollCost\\\":");
        sb.append(routePathInfo.getTollCost());
        sb.append(",");
        sb.append("\\\"trafficLightCount\\\":");
        sb.append(routePathInfo.getTrafficLightCount());
        sb.append(",");
        sb.append("\\\"points\\\":\\\"");
        sb.append(joinLatLngs(routePathInfo.getPoints()));
        sb.append("\\\",");
        sb.append("\\\"trafficStatus\\\": \\\"");
        sb.append(encodeTrafficSegments(routePathInfo.getSegments()));
        sb.append("\\\"}");
        return sb.toString();
    }

    /**
     * Concatenates the parts without separators before passing them to mr.c, so order id "A1",
     * type 2 and device "dev" become the input "A12dev".
     */
    public static String buildSignature(String orderId, int userType, String deviceId) {
        return mr.c(orderId + userType + deviceId);
    }

    /**
     * Needs a non-empty orderId and serviceId, otherwise returns null. An endTime of 0 means the
     * current time.
     */
    public static TraceSearchResult queryTrackPoints(Context context, String orderId, int orderStatus, String serviceId, long startTime, long endTime, boolean driver) {
        TraceSearchResult traceSearchResult = null;
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(serviceId)) {
            Logger.debug(driver, "\u6267\u884c\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0cstartTime: " + startTime + ", endTime: " + endTime, LogBuilder.create(new LogContext(orderId, orderStatus), new LogRecord(false, "SCTXUtil", "doQueryTrackPoints")));
            TraceSearchParams traceSearchParams = new TraceSearchParams();
            traceSearchParams.startTime = startTime;
            traceSearchParams.endTime = endTime == 0 ? System.currentTimeMillis() : endTime;
            traceSearchParams.queryType = 1;
            traceSearchParams.orderId = orderId;
            traceSearchParams.sdkInfo = mj.f(context);
            traceSearchParams.userId = serviceId;
            try {
                // The time range is reported before the request runs, so it is recorded even when
                // the request then fails.
                StatisticReporter.reportTimeRange(context, orderId, orderStatus, serviceId, traceSearchParams.startTime, traceSearchParams.endTime, driver ? 1 : 0);
                traceSearchResult = executeTraceSearch(context, traceSearchParams, driver);
                // A code of 10000 returns at once; any other result is still returned after the
                // try block.
                if (traceSearchResult != null && traceSearchResult.code == 10000) {
                    return traceSearchResult;
                }
            } catch (SctxException e) {
                // A request that throws SctxException yields a result carrying that code and
                // message; any other throwable leaves the result null.
                if (traceSearchResult == null) {
                    traceSearchResult = new TraceSearchResult();
                    traceSearchResult.code = e.getCode();
                    traceSearchResult.message = e.getErrorMessage();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return traceSearchResult;
    }

    private static TraceSearchResult executeTraceSearch(Context context, TraceSearchParams traceSearchParams, boolean driver) throws SctxException {
        return (TraceSearchResult) new TraceSearchRequest(context, traceSearchParams, driver).execute();
    }

    /**
     * Truncates toward zero instead of rounding: 1.23456 gives 1.234 and -1.2345 gives -1.234.
     */
    public static double roundTo3Decimals(double value) {
        return ((long) (value * 1000.0d)) / 1000.0d;
    }

    /**
     * Truncates to six decimals through a long, so values far beyond coordinate range do not
     * saturate.
     */
    public static double roundTo6DecimalsLong(double value) {
        return ((long) (value * 1000000.0d)) / 1000000.0d;
    }

    /**
     * Truncates through an int, so values above about 2147.48 saturate at Integer.MAX_VALUE / 1e6,
     * while coordinates within ±180 stay in range: 116.3974281 gives 116.397428.
     */
    public static double roundTo6Decimals(double value) {
        try {
            return Double.valueOf(value * 1000000.0d).intValue() / 1000000.0d;
        } catch (Throwable unused) {
            return value;
        }
    }

    /**
     * Truncates to two decimals: 3.149 gives 3.14.
     */
    public static float roundTo2Decimals(float value) {
        return (float) (((long) (value * 100.0d)) / 100.0d);
    }

    /**
     * False for a null descriptor, a missing bitmap or a recycled one.
     */
    public static boolean isBitmapValid(BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null || bitmapDescriptor.getBitmap() == null || bitmapDescriptor.getBitmap().isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * newLatLngBoundsRect takes its paddings as left, right, top, bottom, so the arguments are
     * reordered here; null or empty points mean no camera move.
     */
    public static void moveCameraToBounds(AMap aMap, List<LatLng> points, int left, int top, int right, int bottom) {
        LatLngBounds bounds = buildBounds(points);
        if (bounds != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, left, right, top, bottom));
        }
    }

    /**
     * Loads texture and mesh from the car_model assets; if the mesh cannot be read the vertex
     * lists stay empty and the options are still returned, with a fixed model length of 80.
     */
    public static GL3DModelOptions createCarModelOptions(Context context) {
        GL3DModelOptions options = new GL3DModelOptions();
        options.textureDrawable(BitmapDescriptorFactory.fromAsset("car_model.jpg"));
        ArrayList<Float> vertices = new ArrayList<>();
        ArrayList<Float> textureCoords = new ArrayList<>();
        try {
            ObjModelParser.parse(context.getAssets().open("car_model.obj"), vertices, textureCoords);
        } catch (IOException e) {
            e.printStackTrace();
        }
        options.vertexData(vertices, textureCoords).setModelFixedLength(80);
        return options;
    }

    /**
     * Gives 32 lowercase hex characters with the dashes removed; any failure gives an empty
     * string.
     */
    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Exact double comparison, unlike latLngEquals with its 1e-6 tolerance.
     */
    public static boolean latLngExactEquals(LatLng first, LatLng second) {
        if (first == null && second == null) {
            return true;
        }
        return first != null && second != null && first.latitude == second.latitude && first.longitude == second.longitude;
    }

    // Output: version(4) + digest(32) + seconds(10) + key(16) + iv(16) + ciphertext, each byte XOR-masked
    public static byte[] encryptData(byte[] data) {
        try {
            // Key and IV are each 16 random hex characters taken as their bytes, giving a 16-byte
            // AES key and a 16-byte IV.
            byte[] iv = randomHexString().getBytes();
            byte[] key = randomHexString().getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(data);
            // The 78 extra bytes are the header: 4 version bytes, 32 digest bytes, 10 digits of
            // epoch seconds, then 16 key bytes and 16 IV bytes.
            ByteBuffer buffer = ByteBuffer.allocate(encrypted.length + 78);
            buffer.put("1.00".getBytes());
            // The digest is taken over the ciphertext converted to a String.
            buffer.put(mr.c(new String(encrypted)).getBytes());
            buffer.put(String.valueOf(System.currentTimeMillis() / 1000).getBytes());
            buffer.put(key);
            buffer.put(iv);
            buffer.put(encrypted);
            byte[] output = buffer.array();
            // Every byte, header included, is XORed with one fixed value.
            for (int i = 0; i < output.length; i++) {
                output[i] = (byte) (output[i] ^ 108);
            }
            return output;
        } catch (Throwable th) {
            nr.c(th, "SCTXUtil", "encryptData");
            th.printStackTrace();
            return data;
        }
    }

    /**
     * Draws 16 characters from 0-9 and A-F with SecureRandom; a failure gives null, which makes
     * encryptData fall back to its failure path.
     */
    private static String randomHexString() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 16; i++) {
                stringBuffer.append(Integer.toHexString(random.nextInt(16)));
            }
            return stringBuffer.toString().toUpperCase();
        } catch (Exception e) {
            nr.c(e, "VehicleInfoUploadHandler", "randomHexString");
            e.printStackTrace();
            return null;
        }
    }

    // Reverses the layout written by encryptData
    public static byte[] decryptData(byte[] data) {
        // The mask is applied to the input array in place, so the caller's bytes are changed even
        // when decryption then fails.
        try {
            byte[] mask = "l".getBytes("utf-8");
            int length = data.length;
            int maskLength = mask.length;
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (mask[i % maskLength] ^ data[i]);
            }
            new String(subBytes(data, 0, 4));
            new String(subBytes(data, 4, 36));
            new String(subBytes(data, 36, 46));
            // Offsets follow encryptData's header: key at 46..62, IV at 62..78 and ciphertext from
            // 78. Input shorter than 78 bytes leaves a short key or IV, the cipher setup throws
            // and EMPTY_BYTES is returned.
            byte[] key = subBytes(data, 46, 62);
            byte[] iv = subBytes(data, 62, 78);
            byte[] payload = subBytes(data, 78, data.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_BYTES;
        }
    }

    /**
     * Clamps start to 0 and end to the array length; an empty or reversed range gives the shared
     * EMPTY_BYTES, and length 50 with range 46..62 gives 4 bytes.
     */
    private static byte[] subBytes(byte[] data, int start, int end) {
        if (data == null) {
            return null;
        }
        if (start < 0) {
            start = 0;
        }
        int limit = end > data.length ? data.length : end;
        if (limit - start <= 0) {
            return EMPTY_BYTES;
        }
        byte[] result = new byte[(limit - start)];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }

    /**
     * Needs a non-null location with error code 0 and a usable coordinate.
     */
    public static boolean isLocationValid(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return false;
        }
        if (aMapLocation.getErrorCode() != 0) {
            return false;
        }
        return isCoordinateValid(aMapLocation);
    }

    /**
     * Rejects exactly (0,0) as well as out-of-range values; the range bounds themselves are
     * accepted.
     */
    private static boolean isCoordinateValid(AMapLocation aMapLocation) {
        double longitude = aMapLocation.getLongitude();
        double latitude = aMapLocation.getLatitude();
        if (longitude == 0.0d && latitude == 0.0d) {
            return false;
        }
        if (longitude > 180.0d || latitude > 90.0d || longitude < -180.0d || latitude < -90.0d) {
            return false;
        }
        return true;
    }

    /**
     * Connected and connecting both count as available; any failure counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Failures are reported through reportThrowable and turned into null.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        try {
            return mn.p(context);
        } catch (Throwable th) {
            reportThrowable(th, "Utils", "getNetWorkInfo");
            return null;
        }
    }

    /**
     * Reads the Base64 text stored under the log config key and rebuilds a LogConfig through its
     * Parcel creator; no stored text or a failed decode gives null.
     */
    public static LogConfig loadLogConfig(Context context, boolean driver) {
        String cached = ConfigStore.getString(context, "amap_sctx_config_log", "log_4.3.5");
        LogConfig logConfig = null;
        if (!TextUtils.isEmpty(cached)) {
            logConfig = base64ToParcelable(cached, LogConfig.CREATOR);
            if (Logger.verbose && logConfig != null) {
                Logger.info(driver, "\u8bfb\u53d6\u7f13\u5b58\u4e2d\u65e5\u5fd7\u53c2\u6570!" + logConfig.toString(), LogBuilder.create(null, new LogRecord(false, "SCTXUtil", "getLogConfigFromSp")));
            }
        }
        return logConfig;
    }

    /**
     * Built once and cached in sdkInfo; a failed build leaves null for this call.
     */
    public static mv getSdkConfig() {
        if (sdkInfo == null) {
            try {
                sdkInfo = new mv.a("sctx", "4.3.5", "AMAP_SDK_Android_SCTX_4.3.5").a("4.3.5").a(true).a(SDK_PACKAGES).a();
            } catch (Throwable th) {
                if (Logger.debug) {
                    th.printStackTrace();
                }
            }
        }
        return sdkInfo;
    }

    /**
     * Marshals the Parcelable into raw Parcel bytes and Base64-encodes them as UTF-8 text;
     * base64ToParcelable reverses this. Any failure gives null.
     */
    public static String parcelToBase64(Parcelable parcelable) {
        try {
            Parcel parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            return new String(Base64.encode(bytes, Base64.DEFAULT), "utf-8");
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    private static <T extends Parcelable> T base64ToParcelable(String text, Parcelable.Creator<T> creator) {
        try {
            byte[] bytes = Base64.decode(text.getBytes("utf-8"), Base64.DEFAULT);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // After unmarshall the position sits at the end of the data, so it is reset to 0 for
            // the creator to read from the start.
            parcel.setDataPosition(0);
            T result = creator.createFromParcel(parcel);
            parcel.recycle();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries in order: a bearing-aware nearest match, then with snapToEnd the last route point,
     * then the nearest route point to referencePoint when that is within 220 m of the position,
     * then with fallbackToNearest a plain nearest match. An empty route gives index 0 with the raw
     * position and the flag false; any exception, including a null orderTrackInfo, gives null.
     */
    public static RouteSection matchLocationOnRoute(List<LatLng> list, OrderTrackInfo orderTrackInfo, boolean fallbackToNearest, boolean snapToEnd, LatLng referencePoint) {
        try {
            int index = 0;
            if (list != null && list.size() != 0) {
                // Matches position and bearing with the extra argument 20.0; a hit gives its index
                // and matched point with the flag true.
                Pair<Integer, LatLng> nearestByBearing = SpatialRelationUtil.calShortestDistancePoint(list, orderTrackInfo.getPosition(), orderTrackInfo.getBearing(), 20.0d);
                boolean onRoute = true;
                LatLng matched;
                if (nearestByBearing != null) {
                    matched = nearestByBearing.second;
                    index = nearestByBearing.first;
                } else if (snapToEnd) {
                    index = list.size() - 1;
                    LatLng position = orderTrackInfo.getPosition();
                    matched = list.get(index);
                    // A position more than 50 m from the last point keeps the raw position and
                    // clears the flag, while the index still points at the last point.
                    if (AMapUtils.calculateLineDistance(position, matched) > 50.0f) {
                        matched = position;
                        onRoute = false;
                    }
                } else {
                    try {
                        RouteSection nearest;
                        // A reference point more than 220 m from the position is ignored; a hit is
                        // returned directly, without consulting fallbackToNearest.
                        if (referencePoint != null && AMapUtils.calculateLineDistance(orderTrackInfo.getPosition(), referencePoint) <= 220.0f) {
                            nearest = matchNearestPoint(list, referencePoint);
                        } else {
                            nearest = null;
                        }
                        if (nearest != null) {
                            return nearest;
                        }
                    } catch (Throwable unused) {
                    }
                    if (!fallbackToNearest) {
                        return null;
                    }
                    Pair<Integer, LatLng> nearestByDistance = SpatialRelationUtil.calShortestDistancePoint(list, orderTrackInfo.getPosition());
                    if (nearestByDistance != null) {
                        index = nearestByDistance.first;
                        matched = orderTrackInfo.getPosition();
                        LatLng last = list.get(list.size() - 1);
                        // When the nearest index is the one before the last point and the position
                        // is more than 50 m from the last point, the section is reported at the
                        // last index with the raw position and the flag false; otherwise the
                        // matched route point is used.
                        if (index == list.size() - 2 && AMapUtils.calculateLineDistance(matched, last) > 50.0f) {
                            index = list.size() - 1;
                            onRoute = false;
                        } else {
                            matched = nearestByDistance.second;
                        }
                    } else {
                        // If no nearest point is found at all, the first route point is used with
                        // index 0 and the flag true.
                        matched = list.get(0);
                    }
                }
                return new RouteSection(index, matched, onRoute);
            }
            return new RouteSection(0, orderTrackInfo.getPosition(), false);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * An empty list gives the point itself with the flag false, a match gives its index and
     * matched point with the flag true, and anything else gives null.
     */
    private static RouteSection matchNearestPoint(List<LatLng> list, LatLng point) {
        try {
            if (list == null || list.size() == 0) {
                return new RouteSection(0, point, false);
            }
            Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(list, point);
            if (nearest != null) {
                return new RouteSection(nearest.first.intValue(), nearest.second, true);
            }
        } catch (Throwable unused) {
        }
        return null;
    }
}
