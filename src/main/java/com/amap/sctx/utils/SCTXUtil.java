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
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static final String[] SDK_PACKAGES = {"com.amap.sctx", "com.alibaba.idst.nls", "com.amap.api.col.3nslsc", "com.amap.api.col.3nslscp", "com.amap.api.col.3nslscpnb", "com.amap.api.col.3nslscnb", "com.amap.api.col.3slscp", "com.amap.api.col.3slscnb", "com.amap.api.col.3slpnb", "com.amap.api.col.3slp", "com.amap.api.col.3slnb"};

    private static mv sdkInfo = null;

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static boolean isBlankString(String s) {
        return "null".equalsIgnoreCase(s) || TextUtils.isEmpty(s);
    }

    public static float calculateBearing(LatLng latLng, LatLng latLng2) {
        if (latLng == null || latLng2 == null) {
            return 0.0f;
        }
        IPoint iPoint = new IPoint();
        MapProjection.lonlat2Geo(latLng.longitude, latLng.latitude, iPoint);
        IPoint iPoint2 = new IPoint();
        MapProjection.lonlat2Geo(latLng2.longitude, latLng2.latitude, iPoint2);
        return calculateGeoBearing(iPoint, iPoint2);
    }

    public static String formatTime(long j, String str) {
        if (TextUtils.isEmpty(str)) {
            str = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat(str, Locale.CHINA);
            simpleDateFormat.applyPattern(str);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (j <= 0) {
            j = System.currentTimeMillis();
        }
        return simpleDateFormat == null ? "NULL" : simpleDateFormat.format(Long.valueOf(j));
    }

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

    public static String formatTimestamp(long j) {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            synchronized (dateFormat) {
                return dateFormat.format(new Date(j));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    // Bearing in degrees between two projected map points
    private static float calculateGeoBearing(IPoint iPoint, IPoint iPoint2) {
        return (float) ((Math.atan2(iPoint2.x - iPoint.x, iPoint.y - iPoint2.y) / 3.141592653589793d) * 180.0d);
    }

    public static long parseTimestamp(String str) {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            synchronized (dateFormat) {
                return dateFormat.parse(str).getTime();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return -1;
        }
    }

    public static LatLng parseLatLng(String str) {
        if (isBlankString(str)) {
            return null;
        }
        String[] split = str.split(",");
        if (split.length == 2) {
            return new LatLng(Double.valueOf(split[1]).doubleValue(), Double.valueOf(split[0]).doubleValue());
        }
        return null;
    }

    public static String latLngToString(LatLng latLng) {
        if (latLng == null) {
            return "";
        }
        return latLng.longitude + "," + latLng.latitude;
    }

    public static boolean isValidLatLng(LatLng latLng) {
        double d = latLng.latitude;
        if (d > 90.0d || d < -90.0d) {
            return false;
        }
        double d2 = latLng.longitude;
        return !(d2 > 180.0d || d2 < -180.0d);
    }

    public static boolean latLngEquals(LatLng latLng, LatLng latLng2) {
        if (latLng != null || latLng2 != null) {
            return latLng != null && latLng2 != null && Math.abs(latLng.latitude - latLng2.latitude) < 1.0E-6d && Math.abs(latLng.longitude - latLng2.longitude) < 1.0E-6d;
        }
        return true;
    }

    public static LocationInfo parseUserInfoQuery(JSONObject jSONObject) {
        LocationInfo locationInfo = new LocationInfo();
        String optString = jSONObject.optString("location");
        if (!TextUtils.isEmpty(optString)) {
            locationInfo.position = parseLatLng(optString);
        }
        locationInfo.name = jSONObject.optString("time");
        String optString2 = jSONObject.optString("accuracy");
        if (!TextUtils.isEmpty(optString2)) {
            locationInfo.distance = Double.parseDouble(optString2);
        }
        return locationInfo;
    }

    public static SelectRouteParam parseSelectRouteParam(JSONObject jSONObject) throws JSONException {
        SelectRouteParam selectRouteParam = new SelectRouteParam();
        selectRouteParam.routeId = jSONObject.optString("routeID");
        selectRouteParam.orderStatus = jSONObject.optInt("orderStatus");
        selectRouteParam.strategy = jSONObject.optInt("strategy");
        selectRouteParam.type = jSONObject.optInt("type");
        selectRouteParam.bin = jSONObject.optString("bin");
        JSONObject optJSONObject = jSONObject.optJSONObject("startPoint");
        if (optJSONObject != null) {
            String optString = optJSONObject.optString("location");
            if (!isBlankString(optString)) {
                selectRouteParam.startPoint = parseLatLng(optString);
            }
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("endPoint");
        if (optJSONObject2 != null) {
            String optString2 = optJSONObject2.optString("location");
            if (!isBlankString(optString2)) {
                selectRouteParam.endPoint = parseLatLng(optString2);
            }
        }
        return selectRouteParam;
    }

    public static SelectRouteResult parseSelectRouteQuery(JSONObject jSONObject) throws JSONException {
        String optString = jSONObject.optString("paths", "[]");
        SelectRouteResult selectRouteResult = new SelectRouteResult();
        selectRouteResult.paths = parseSelectRoutePaths(optString);
        return selectRouteResult;
    }

    private static List<RoutePathInfo> parseSelectRoutePaths(String str) {
        try {
            if (isBlankString(str)) {
                return null;
            }
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() > 0) {
                List<RoutePathInfo> arrayList = new ArrayList<>();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        RoutePathInfo routePathInfo = new RoutePathInfo();
                        routePathInfo.setRouteId(optJSONObject.optString("routeID"));
                        routePathInfo.setDistance(optJSONObject.optInt("distance"));
                        routePathInfo.setEstimatedTime(optJSONObject.optInt("costTime"));
                        routePathInfo.setTollCost(optJSONObject.optInt("tolls"));
                        routePathInfo.setLabel(optJSONObject.optString("label"));
                        routePathInfo.setTrafficLightCount(optJSONObject.optInt("lights"));
                        routePathInfo.setPoints(parsePoints(optJSONObject.optString("points")));
                        routePathInfo.setLabel(optJSONObject.optString("label"));
                        routePathInfo.setSegments(parseTrafficSegments(optJSONObject.optString("traffic")));
                        if (i == 0) {
                            routePathInfo.setRoutable(true);
                        } else {
                            routePathInfo.setRoutable(false);
                        }
                        arrayList.add(routePathInfo);
                    }
                }
                return arrayList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<RouteSegment> parseTrafficSegments(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split(";");
        List<RouteSegment> arrayList = new ArrayList<>();
        int i = 0;
        for (int i2 = 0; i2 < split.length; i2++) {
            String[] split2 = split[i2].split("-");
            if (split2.length == 2) {
                int intValue = Integer.valueOf(split2[0]).intValue();
                arrayList.add(new RouteSegment(i, Integer.valueOf(split2[0]).intValue(), Integer.valueOf(split2[1]).intValue()));
                i = intValue;
            }
        }
        return arrayList;
    }

    // Expands traffic segments into one status value per point index
    public static List<Integer> expandTrafficStatus(List<RouteSegment> list, int count) {
        List<Integer> statusList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            statusList.add(Integer.valueOf(0));
        }
        if (list != null && list.size() != 0) {
            for (RouteSegment segment : list) {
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

    public static int parseTrafficStatus(String str) {
        return "\u7545\u901a".equals(str) ? 1
                : "\u7f13\u884c".equals(str) ? 2
                : "\u62e5\u5835".equals(str) ? 3 : "\u4e25\u91cd\u62e5\u5835".equals(str) ? 4 : 0;
    }

    private static List<LatLng> parsePoints(String str) {
        List<LatLng> arrayList = new ArrayList<>();
        for (String str2 : str.split(";")) {
            String[] split = str2.split(",");
            if (split.length == 2) {
                arrayList.add(new LatLng(Double.valueOf(split[1]).doubleValue(), Double.valueOf(split[0]).doubleValue()));
            }
        }
        return arrayList;
    }

    public static List<LatLng> extractLocations(List<SCTXTraceLocation> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<LatLng> arrayList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            arrayList.add(list.get(i).getLocation());
        }
        return arrayList;
    }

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

    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static String getSdkStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "amap_sctx" + File.separator;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (Build.VERSION.SDK_INT <= 10) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void reportThrowable(Throwable th, String str, String str2) {
        if (!"reportError".equals(str2)) {
            try {
                if (SctxSettings.debugMode) {
                    th.printStackTrace();
                }
                if (!(th instanceof mi)) {
                    nr.c(th, str, str2);
                }
            } catch (Throwable th2) {
                if (SctxSettings.debugMode) {
                    th2.printStackTrace();
                }
            }
        }
    }

    public static void fillWayPoints(List<LatLng> list, List<ExtendedWayPoint> list2) {
        if (list == null || list.size() <= 0) {
            list2.clear();
            return;
        }
        list2.clear();
        int min = Math.min(list.size(), 16);
        for (int i = 0; i < min; i++) {
            list2.add(new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), list.get(i), i));
        }
    }

    public static void fillWayPointsFromPois(List<Poi> list, List<ExtendedWayPoint> list2) {
        if (list == null || list.size() <= 0) {
            list2.clear();
            return;
        }
        list2.clear();
        int min = Math.min(list.size(), 16);
        for (int i = 0; i < min; i++) {
            Poi poi = list.get(i);
            if (poi != null) {
                ExtendedWayPoint extendedWayPoint = new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), poi.getCoordinate(), i);
                extendedWayPoint.setName(poi.getPoiId());
                list2.add(extendedWayPoint);
            }
        }
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean pathsEqual(List<LatLng> list, List<LatLng> list2) {
        boolean isListEmpty = isListEmpty(list);
        boolean isListEmpty2 = isListEmpty(list2);
        if (isListEmpty && isListEmpty2) {
            return true;
        }
        if (isListEmpty || isListEmpty2 || list.size() != list2.size()) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!latLngEquals(list.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPoi(Poi poi) {
        return poi != null && (poi.getCoordinate() != null || !TextUtils.isEmpty(poi.getPoiId()));
    }

    public static boolean wayPointListsEqual(List<ExtendedWayPoint> list, List<ExtendedWayPoint> list2) {
        boolean isListEmpty = isListEmpty(list);
        boolean isListEmpty2 = isListEmpty(list2);
        if (isListEmpty && isListEmpty2) {
            return true;
        }
        if (isListEmpty || isListEmpty2 || list.size() != list2.size()) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ExtendedWayPoint extendedWayPoint = list.get(i);
            ExtendedWayPoint extendedWayPoint2 = list2.get(i);
            if (extendedWayPoint == null || extendedWayPoint2 == null) {
                return false;
            }
            if (!extendedWayPoint.getPosition().equals(extendedWayPoint2.getPosition())) {
                return false;
            }
            if (!((extendedWayPoint.getDistance() != 0 && extendedWayPoint2.getDistance() != 0) || extendedWayPoint2.getDistance() == extendedWayPoint.getDistance())) {
                return false;
            }
        }
        return true;
    }

    public static byte[] hexStringToBytes(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String lowerCase = str.toLowerCase();
        byte[] bArr = new byte[(lowerCase.length() >> 1)];
        int i = 0;
        for (int i2 = 0; i2 < lowerCase.length(); i2++) {
            if (i > lowerCase.length() - 1) {
                return bArr;
            }
            bArr[i2] = (byte) ((Character.digit(lowerCase.charAt(i), 16) & 255) << 4);
            int i3 = i + 1;
            bArr[i2] = (byte) (((byte) (Character.digit(lowerCase.charAt(i3), 16) & 255)) | bArr[i2]);
            i = i3 + 1;
        }
        return bArr;
    }

    public static String joinLatLngs(List<LatLng> list) {
        return joinLatLngsWithSeparator(list, ";");
    }

    private static String joinLatLngsWithSeparator(List<LatLng> list, String str) {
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
                stringBuffer.append(str);
            }
        }
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    public static List<LatLng> subPathForUser(List<LatLng> list, UserInfo userInfo, int i) {
        if (list == null || list.size() == 0 || userInfo == null) {
            return null;
        }
        return i == 1 ? subPathToIndex(list, userInfo.getStartWayPointIndex(), userInfo.getStartPoint()) : i == 3 ? subPathToIndex(list, userInfo.getEndWayPointIndex(), userInfo.getEndPoint()) : null;
    }

    private static List<LatLng> subPathToIndex(List<LatLng> list, int i, LatLng latLng) {
        List<LatLng> list2;
        if (i != 0) {
            return list.subList(0, Math.min(i + 1, list.size()));
        }
        if (latLng == null) {
            return null;
        }
        Pair<Integer, LatLng> calShortestDistancePoint = SpatialRelationUtil.calShortestDistancePoint(list, latLng);
        if (calShortestDistancePoint != null) {
            list2 = list.subList(0, Math.min(((Integer) calShortestDistancePoint.first).intValue() + 1, list.size()));
        } else {
            list2 = null;
        }
        return list2;
    }

    public static List<NaviPathInfo> toNaviPathInfos(List<RoutePathInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<NaviPathInfo> arrayList = new ArrayList<>();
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
                arrayList.add(naviPathInfo);
            }
        }
        return arrayList;
    }

    public static List<NaviPathInfo> mergeToNaviPaths(List<RoutePathInfo> list, List<RoutePathInfo> list2) {
        return toNaviPathInfos(mergeRoutes(list, list2));
    }

    // Updates routes with the latest distance, time and traffic of the route with the same id
    private static List<RoutePathInfo> mergeRoutes(List<RoutePathInfo> list, List<RoutePathInfo> list2) {
        if (list == null || list.size() <= 0 || list2 == null || list2.size() <= 0) {
            return list;
        }
        List<RoutePathInfo> arrayList = new ArrayList<>();
        for (RoutePathInfo routePathInfo : list) {
            Iterator<RoutePathInfo> it = list2.iterator();
            boolean z = false;
            while (true) {
                if (it.hasNext()) {
                    RoutePathInfo next = it.next();
                    if (routePathInfo.getRouteId().equals(next.getRouteId())) {
                        z = true;
                        routePathInfo.setDistance(next.getDistance());
                        routePathInfo.setEstimatedTime(next.getEstimatedTime());
                        routePathInfo.setTrafficLightCount(next.getTrafficLightCount());
                        List<RouteSegment> segments = next.getSegments();
                        if (segments != null && segments.size() > 0) {
                            routePathInfo.setSegments(next.getSegments());
                        }
                        arrayList.add(routePathInfo);
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!z) {
                arrayList.add(routePathInfo);
            }
        }
        return arrayList;
    }

    public static WayPointQueryResult parseWayPointQuery(JSONObject jSONObject) throws JSONException {
        WayPointQueryResult wayPointQueryResult = new WayPointQueryResult();
        if (jSONObject.has("viaPoints")) {
            wayPointQueryResult.viaPoints = parsePoints(jSONObject.getString("viaPoints"));
        }
        if (jSONObject.has("startEnd")) {
            wayPointQueryResult.startEnd = parsePoints(jSONObject.getString("startEnd"));
        }
        if (jSONObject.has("viaPointsTime")) {
            wayPointQueryResult.viaPointsTime = jSONObject.getString("viaPointsTime");
        }
        if (jSONObject.has("startEndTime")) {
            wayPointQueryResult.startEndTime = jSONObject.getString("startEndTime");
        }
        return wayPointQueryResult;
    }

    public static RouteTrackResult parseTrackQuery(JSONObject jSONObject, int i, String str) throws JSONException {
        String optString = jSONObject.optString("position");
        float optDouble = (float) jSONObject.optDouble("direction");
        String optString2 = jSONObject.optString("points");
        jSONObject.optString("links");
        String optString4 = jSONObject.optString("userinfos");
        String optString5 = jSONObject.optString("dataversion");
        String optString6 = jSONObject.optString("navipaths");
        String optString7 = jSONObject.optString("navipathsInst");
        int optInt = jSONObject.optInt("distance");
        int optInt2 = jSONObject.optInt("duration");
        int optInt3 = jSONObject.optInt("tollCost");
        int optInt4 = jSONObject.optInt("light");
        String optString8 = jSONObject.optString("mainOrderEnd");
        RouteTrackResult routeTrackResult = new RouteTrackResult();
        routeTrackResult.position = parseLatLng(optString);
        routeTrackResult.direction = optDouble;
        List<LatLng> points = parsePoints(optString2);
        routeTrackResult.points = points;
        if (points != null && points.size() > 0) {
            routeTrackResult.pathId = jSONObject.optString("pathId");
        }
        routeTrackResult.tollCost = optInt3;
        routeTrackResult.trafficLightCount = optInt4;
        routeTrackResult.dataVersion = optString5;
        routeTrackResult.remainingDistance = optInt;
        routeTrackResult.estimatedTime = optInt2;
        if (!isBlankString(optString4)) {
            if (i == 1) {
                List<UserInfo> userInfos = parseUserInfos(routeTrackResult, optString4, str);
                if (userInfos != null && userInfos.size() > 0) {
                    routeTrackResult.userInfos = userInfos;
                }
            } else {
                routeTrackResult.waypoint = parseWayPointGroup(optString4);
            }
        }
        if (jSONObject.has("yawtime")) {
            routeTrackResult.viaPointsTime = jSONObject.getString("yawtime");
        }
        if (jSONObject.has("trafficstatus")) {
            routeTrackResult.trafficStatus = jSONObject.getString("trafficstatus");
        }
        if (jSONObject.has("tstime")) {
            routeTrackResult.tsTime = jSONObject.getString("tstime");
        }
        if (jSONObject.has("uploadtime")) {
            routeTrackResult.uploadTime = jSONObject.getString("uploadtime");
        } else if (jSONObject.has("timestamp")) {
            routeTrackResult.uploadTime = jSONObject.getString("timestamp");
        }
        if (jSONObject.has("orderstatus")) {
            routeTrackResult.orderStatus = jSONObject.getInt("orderstatus");
        }
        if (jSONObject.has("orderChangeTime")) {
            routeTrackResult.resultDetail = jSONObject.getString("orderChangeTime");
        }
        List<RoutePathInfo> naviPaths = parseNaviPaths(optString6);
        routeTrackResult.naviPaths = naviPaths;
        if (naviPaths != null) {
            routeTrackResult.naviPathUpdateTime = jSONObject.optString("naviPathUpdateTime");
        }
        routeTrackResult.naviPathsAlt = parseNaviPaths(optString7);
        routeTrackResult.mainOrderEnd = parseLatLng(optString8);
        return routeTrackResult;
    }

    private static List<RoutePathInfo> parseNaviPaths(String str) {
        try {
            if (isBlankString(str)) {
                return null;
            }
            List<RoutePathInfo> arrayList = new ArrayList<>();
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() > 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        RoutePathInfo routePathInfo = new RoutePathInfo();
                        routePathInfo.setRouteId(optJSONObject.optString("pathId"));
                        routePathInfo.setDistance(optJSONObject.optInt("distance"));
                        routePathInfo.setEstimatedTime(optJSONObject.optInt("estimatedTime"));
                        routePathInfo.setTollCost(optJSONObject.optInt("tollCost"));
                        routePathInfo.setLabel(optJSONObject.optString("label"));
                        routePathInfo.setTrafficLightCount(optJSONObject.optInt("trafficLightCount"));
                        routePathInfo.setPoints(parsePoints(optJSONObject.optString("points")));
                        routePathInfo.setSegments(parseTrafficSegments(optJSONObject.optString("trafficStatus")));
                        if (i == 0) {
                            routePathInfo.setRoutable(true);
                        } else {
                            routePathInfo.setRoutable(false);
                        }
                        arrayList.add(routePathInfo);
                    }
                }
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Each entry: userId-orderStatus-startIndex[-endIndex]-distance-time
    private static List<UserInfo> parseUserInfos(RouteTrackResult routeTrackResult, String str, String str2) {
        List<UserInfo> arrayList = null;
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            String[] split = str.split(";");
            int length = split.length;
            if (length > 0) {
                arrayList = new ArrayList<>();
                boolean found = false;
                for (int i2 = 0; i2 < length; i2++) {
                    String str5 = split[i2];
                    if (!TextUtils.isEmpty(str5)) {
                        String[] split2 = str5.split("-");
                        int length2 = split2.length;
                        if (length2 == 5 || length2 == 6) {
                            UserInfo userInfo = new UserInfo();
                            String str6 = split2[0];
                            if (!TextUtils.isEmpty(str6) && !"null".equals(str6)) {
                                try {
                                    userInfo.setUserId(split2[0]);
                                    userInfo.setOrderStatus(Integer.parseInt(split2[1]));
                                    userInfo.setStartWayPointIndex(Integer.parseInt(split2[2]));
                                    if (length2 == 6) {
                                        userInfo.setEndWayPointIndex(Integer.parseInt(split2[3]));
                                    }
                                    arrayList.add(userInfo);
                                    if (str6.equals(str2)) {
                                        routeTrackResult.remainingDistance = Integer.parseInt(split2[length2 - 2]);
                                        routeTrackResult.estimatedTime = Integer.parseInt(split2[length2 - 1]);
                                        found = true;
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }
                    }
                }
                if (!found) {
                    routeTrackResult.remainingDistance = 0;
                    routeTrackResult.estimatedTime = 0;
                }
            }
        }
        return arrayList;
    }

    private static WayPointGroup parseWayPointGroup(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("b0")) {
                JSONObject optJSONObject = jSONObject.getJSONObject("b0");
                if (optJSONObject != null) {
                    List<ExtendedWayPoint> arrayList = null;
                    JSONArray jSONArray;
                    if (optJSONObject.has("wayPoints") && (jSONArray = optJSONObject.getJSONArray("wayPoints")) != null && jSONArray.length() > 0) {
                        arrayList = new ArrayList<>();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            if (jSONObject2.has("pos")) {
                                String string = jSONObject2.getString("pos");
                                int optInt = jSONObject2.optInt("dt", 0);
                                int optInt2 = jSONObject2.optInt("tm", 0);
                                LatLng parseLatLng = parseLatLng(string);
                                if (parseLatLng != null) {
                                    ExtendedWayPoint extendedWayPoint = new ExtendedWayPoint(2, "index_".concat(String.valueOf(i)), parseLatLng, i);
                                    extendedWayPoint.setDistance(optInt);
                                    extendedWayPoint.setSequence(optInt2);
                                    arrayList.add(extendedWayPoint);
                                }
                            }
                        }
                    }
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("start");
                    Poi poi = null;
                    if (optJSONObject2 != null) {
                        String optString = optJSONObject2.optString("pos");
                        if (!TextUtils.isEmpty(optString)) {
                            poi = new Poi((String) null, parseLatLng(optString), optJSONObject2.optString("poiId"));
                        }
                    }
                    JSONObject optJSONObject3 = optJSONObject.optJSONObject("end");
                    Poi poi2 = null;
                    if (optJSONObject3 != null) {
                        String optString2 = optJSONObject3.optString("pos");
                        if (!TextUtils.isEmpty(optString2)) {
                            poi2 = new Poi((String) null, parseLatLng(optString2), optJSONObject3.optString("poiId"));
                        }
                    }
                    if ((arrayList != null && arrayList.size() > 0) || poi2 != null || poi != null) {
                        WayPointGroup wayPointGroup = new WayPointGroup();
                        wayPointGroup.setWaypoints(arrayList);
                        wayPointGroup.setOrigin(poi);
                        wayPointGroup.setDestination(poi2);
                        return wayPointGroup;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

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
                sb.deleteCharAt(sb.length() - 1).append("]");
            }
            Poi start = wayPointGroup.getOrigin();
            Poi end = wayPointGroup.getDestination();
            if (start != null || end != null) {
                if (hasWayPoints) {
                    sb.append(",");
                }
                if (start != null) {
                    sb.append("\\\"start\\\":{\\\"pos\\\":\\\"");
                    sb.append(latLngToString(start.getCoordinate()));
                    sb.append("\\\"");
                    sb.append(",\\\"poiId\\\":\\\"");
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

    public static String encodeWayPointInfos(List<WayPointInfo> list) {
        if (isListEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (WayPointInfo next : list) {
            sb.append("{\"subOrderId\":\"");
            sb.append(next.getUserId());
            sb.append("\",");
            sb.append("\"pointType\":\"");
            sb.append(next.getType());
            sb.append("\",");
            sb.append("\"coord\":\"");
            sb.append(latLngToString(next.getPosition()));
            sb.append("\"},");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    public static String encodeOrderWayPoints(List<RouteWayPoints> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < list.size(); i2++) {
            RouteWayPoints routePoints = list.get(i2);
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
                sb.append(start.getDuration() - start.getStayTime());
                sb.append("-");
            }
            ExtendedWayPoint end = routePoints.getEnd();
            if (end != null) {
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

    private static String encodePathJson(RoutePathInfo routePathInfo) {
        if (routePathInfo == null) {
            return "";
        }
        return "{\\\"pathId\\\":\\\"" + routePathInfo.getRouteId() + "\\\",\\\"distance\\\":" + routePathInfo.getDistance() + ",\\\"estimatedTime\\\":" + routePathInfo.getEstimatedTime() + ",\\\"trafficLightCount\\\":" + routePathInfo.getTrafficLightCount() + ",\\\"trafficStatus\\\": \\\"" + encodeTrafficSegments(routePathInfo.getSegments()) + "\\\"}";
    }

    public static String encodeTrafficSegments(List<RouteSegment> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (RouteSegment next : list) {
            sb.append(next.end + "-" + next.status);
            sb.append(";");
        }
        String sb2 = sb.toString();
        return sb2.substring(0, sb2.length() - 1);
    }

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

    public static String buildSignature(String str, int i, String str2) {
        return mr.c(str + i + str2);
    }

    public static TraceSearchResult queryTrackPoints(Context context, String str, int i, String str2, long j, long j2, boolean z) {
        TraceSearchResult traceSearchResult = null;
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            Logger.debug(z, "\u6267\u884c\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0cstartTime: " + j + ", endTime: " + j2, LogBuilder.create(new LogContext(str, i), new LogRecord(false, "SCTXUtil", "doQueryTrackPoints")));
            TraceSearchParams traceSearchParams = new TraceSearchParams();
            traceSearchParams.startTime = j;
            traceSearchParams.endTime = j2 == 0 ? System.currentTimeMillis() : j2;
            traceSearchParams.queryType = 1;
            traceSearchParams.orderId = str;
            traceSearchParams.sdkInfo = mj.f(context);
            traceSearchParams.userId = str2;
            try {
                StatisticReporter.reportTimeRange(context, str, i, str2, traceSearchParams.startTime, traceSearchParams.endTime, z ? 1 : 0);
                traceSearchResult = executeTraceSearch(context, traceSearchParams, z);
                if (traceSearchResult != null && traceSearchResult.code == 10000) {
                    return traceSearchResult;
                }
            } catch (SctxException e) {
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

    private static TraceSearchResult executeTraceSearch(Context context, TraceSearchParams traceSearchParams, boolean z) throws SctxException {
        return (TraceSearchResult) new TraceSearchRequest(context, traceSearchParams, z).execute();
    }

    public static double roundTo3Decimals(double d) {
        return ((double) ((long) (d * 1000.0d))) / 1000.0d;
    }

    public static double roundTo6DecimalsLong(double d) {
        return ((double) ((long) (d * 1000000.0d))) / 1000000.0d;
    }

    public static double roundTo6Decimals(double d) {
        try {
            return Double.valueOf(d * 1000000.0d).intValue() / 1000000.0d;
        } catch (Throwable unused) {
            return d;
        }
    }

    public static float roundTo2Decimals(float f) {
        return (float) (((double) ((long) (((double) f) * 100.0d))) / 100.0d);
    }

    public static boolean isBitmapValid(BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null || bitmapDescriptor.getBitmap() == null || bitmapDescriptor.getBitmap().isRecycled()) {
            return false;
        }
        return true;
    }

    public static void moveCameraToBounds(AMap aMap, List<LatLng> list, int i, int i2, int i3, int i4) {
        LatLngBounds buildBounds = buildBounds(list);
        if (buildBounds != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(buildBounds, i, i3, i2, i4));
        }
    }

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

    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    public static boolean latLngExactEquals(LatLng latLng, LatLng latLng2) {
        if (latLng == null && latLng2 == null) {
            return true;
        }
        return latLng != null && latLng2 != null && latLng.latitude == latLng2.latitude && latLng.longitude == latLng2.longitude;
    }

    // Output: version(4) + digest(32) + seconds(10) + key(16) + iv(16) + ciphertext, each byte XOR-masked
    public static byte[] encryptData(byte[] bArr) {
        try {
            byte[] bytes = randomHexString().getBytes();
            byte[] bytes2 = randomHexString().getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes);
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes2, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(1, secretKeySpec, ivParameterSpec);
            byte[] doFinal = instance.doFinal(bArr);
            ByteBuffer allocate = ByteBuffer.allocate(doFinal.length + 78);
            allocate.put("1.00".getBytes());
            allocate.put(mr.c(new String(doFinal)).getBytes());
            allocate.put(String.valueOf(System.currentTimeMillis() / 1000).getBytes());
            allocate.put(bytes2);
            allocate.put(bytes);
            allocate.put(doFinal);
            byte[] array = allocate.array();
            for (int i = 0; i < array.length; i++) {
                array[i] = (byte) (array[i] ^ 108);
            }
            return array;
        } catch (Throwable th) {
            nr.c(th, "SCTXUtil", "encryptData");
            th.printStackTrace();
            return bArr;
        }
    }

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
    public static byte[] decryptData(byte[] bArr) {
        try {
            byte[] bytes = "l".getBytes("utf-8");
            int length = bArr.length;
            int length2 = bytes.length;
            for (int i = 0; i < length; i++) {
                bArr[i] = (byte) (bytes[i % length2] ^ bArr[i]);
            }
            new String(subBytes(bArr, 0, 4));
            new String(subBytes(bArr, 4, 36));
            new String(subBytes(bArr, 36, 46));
            byte[] key = subBytes(bArr, 46, 62);
            byte[] iv = subBytes(bArr, 62, 78);
            byte[] payload = subBytes(bArr, 78, bArr.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, secretKeySpec, ivParameterSpec);
            return instance.doFinal(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_BYTES;
        }
    }

    private static byte[] subBytes(byte[] bArr, int i, int i2) {
        if (bArr == null) {
            return null;
        }
        if (i < 0) {
            i = 0;
        }
        int length = i2 > bArr.length ? bArr.length : i2;
        if (length - i <= 0) {
            return EMPTY_BYTES;
        }
        byte[] bArr2 = new byte[(length - i)];
        System.arraycopy(bArr, i, bArr2, 0, bArr2.length);
        return bArr2;
    }

    public static boolean isLocationValid(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return false;
        }
        if (aMapLocation.getErrorCode() != 0) {
            return false;
        }
        return isCoordinateValid(aMapLocation);
    }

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

    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Throwable unused) {
            return false;
        }
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        try {
            return mn.p(context);
        } catch (Throwable th) {
            reportThrowable(th, "Utils", "getNetWorkInfo");
            return null;
        }
    }

    public static LogConfig loadLogConfig(Context context, boolean z) {
        String string = ConfigStore.getString(context, "amap_sctx_config_log", "log_4.3.5");
        LogConfig logConfig = null;
        if (!TextUtils.isEmpty(string)) {
            logConfig = base64ToParcelable(string, LogConfig.CREATOR);
            if (Logger.verbose && logConfig != null) {
                Logger.info(z, "\u8bfb\u53d6\u7f13\u5b58\u4e2d\u65e5\u5fd7\u53c2\u6570!" + logConfig.toString(), LogBuilder.create((LogContext) null, new LogRecord(false, "SCTXUtil", "getLogConfigFromSp")));
            }
        }
        return logConfig;
    }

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

    public static String parcelToBase64(Parcelable parcelable) {
        try {
            Parcel obtain = Parcel.obtain();
            parcelable.writeToParcel(obtain, 0);
            byte[] marshall = obtain.marshall();
            obtain.recycle();
            return new String(Base64.encode(marshall, 0), "utf-8");
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    private static <T extends Parcelable> T base64ToParcelable(String str, Parcelable.Creator<T> creator) {
        try {
            byte[] decode = Base64.decode(str.getBytes("utf-8"), 0);
            Parcel obtain = Parcel.obtain();
            obtain.unmarshall(decode, 0, decode.length);
            obtain.setDataPosition(0);
            T result = creator.createFromParcel(obtain);
            obtain.recycle();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RouteSection matchLocationOnRoute(List<LatLng> list, OrderTrackInfo orderTrackInfo, boolean z, boolean z2, LatLng latLng) {
        try {
            int index = 0;
            if (list != null && list.size() != 0) {
                Pair<Integer, LatLng> calShortestDistancePoint = SpatialRelationUtil.calShortestDistancePoint(list, orderTrackInfo.getPosition(), orderTrackInfo.getBearing(), 20.0d);
                boolean onRoute = true;
                LatLng matched;
                if (calShortestDistancePoint != null) {
                    matched = (LatLng) calShortestDistancePoint.second;
                    index = (Integer) calShortestDistancePoint.first;
                } else if (z2) {
                    index = list.size() - 1;
                    LatLng position = orderTrackInfo.getPosition();
                    matched = list.get(index);
                    if (AMapUtils.calculateLineDistance(position, matched) > 50.0f) {
                        matched = position;
                        onRoute = false;
                    }
                } else {
                    try {
                        RouteSection nearest;
                        if (latLng != null && AMapUtils.calculateLineDistance(orderTrackInfo.getPosition(), latLng) <= 220.0f) {
                            nearest = matchNearestPoint(list, latLng);
                        } else {
                            nearest = null;
                        }
                        if (nearest != null) {
                            return nearest;
                        }
                    } catch (Throwable unused) {
                    }
                    if (!z) {
                        return null;
                    }
                    Pair<Integer, LatLng> calShortestDistancePoint2 = SpatialRelationUtil.calShortestDistancePoint(list, orderTrackInfo.getPosition());
                    if (calShortestDistancePoint2 != null) {
                        index = (Integer) calShortestDistancePoint2.first;
                        matched = orderTrackInfo.getPosition();
                        LatLng last = list.get(list.size() - 1);
                        if (index == list.size() - 2 && AMapUtils.calculateLineDistance(matched, last) > 50.0f) {
                            index = list.size() - 1;
                            onRoute = false;
                        } else {
                            matched = (LatLng) calShortestDistancePoint2.second;
                        }
                    } else {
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

    private static RouteSection matchNearestPoint(List<LatLng> list, LatLng latLng) {
        try {
            if (list == null || list.size() == 0) {
                return new RouteSection(0, latLng, false);
            }
            Pair<Integer, LatLng> calShortestDistancePoint = SpatialRelationUtil.calShortestDistancePoint(list, latLng);
            if (calShortestDistancePoint != null) {
                return new RouteSection(((Integer) calShortestDistancePoint.first).intValue(), (LatLng) calShortestDistancePoint.second, true);
            }
        } catch (Throwable unused) {
        }
        return null;
    }
}
