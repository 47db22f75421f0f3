/*
 * Turns navigation-SDK paths into the route data used on the driver side of a ride-hailing order.
 * It also keeps waypoint state in step with navigation progress, and opens the navigation page or
 * requests a route depending on order type and order state. collectRouteGeometry is the shared
 * core: buildBackupRoutes and fillRouteInfo call it to flatten steps and links into a point list,
 * traffic-status segments and per-link index ranges. calculateRoute stops navigation, sets
 * applyRouteStrategy and requests a drive route; startNavi reads that flag when it opens the page
 * and clears it afterwards. rebuildRoute and updateWayPointStatus push path and progress data into
 * WayPointManager and copy end-waypoint figures onto waypoints. All methods are static, and all
 * state lives in the DriverParams, WayPointManager and OrderTrackInfo objects that callers pass
 * in.
 */
package com.amap.sctx.driver.navi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.amap.api.col._3nslsc.hd;
import com.amap.api.col._3nslsc.nr;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.UserInfo;
import com.amap.sctx.core.routeinfo.RouteIndexInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.driver.DriverRouteHandler;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网约车导航相关的工具类
 */
public final class NaviUtil {

    /**
     * Builds the list in a fixed order: the main path first, marked routable, then one entry for
     * each non-null element of multipath, marked not routable. A null path returns null rather
     * than an empty list, and a null multipath gives a list holding only the main path. routeIndex
     * is passed as null, so no per-link index data is collected for these routes.
     */
    public static List<RoutePathInfo> buildBackupRoutes(AMapNaviPath path, NaviPath[] multipath) {
        if (path == null) {
            return null;
        }
        List<RoutePathInfo> routeInfos = new ArrayList<>();
        RoutePathInfo pathInfo = new RoutePathInfo();
        fillPathInfo(pathInfo, String.valueOf(path.getPathid()), path);
        List<LatLng> points = new ArrayList<>();
        List<RouteSegment> segments = new ArrayList<>();
        collectRouteGeometry(path, points, segments, null);
        pathInfo.setPoints(points);
        pathInfo.setRoutable(true);
        pathInfo.setSegments(segments);
        // Inserting at index 0 on the still empty list puts the main path ahead of every
        // alternative that the loop below appends.
        routeInfos.add(0, pathInfo);
        if (multipath != null) {
            for (NaviPath p : multipath) {
                if (p != null) {
                    RoutePathInfo info = new RoutePathInfo();
                    fillPathInfo(info, String.valueOf(p.getPathId()), p.amapNaviPath);
                    List<LatLng> pts = new ArrayList<>();
                    List<RouteSegment> segs = new ArrayList<>();
                    collectRouteGeometry(p.amapNaviPath, pts, segs, null);
                    info.setPoints(pts);
                    info.setRoutable(false);
                    info.setSegments(segs);
                    routeInfos.add(info);
                }
            }
        }
        return routeInfos;
    }

    /**
     * Scans the navigation paths linearly and returns the map key, not a list position, of the
     * first path whose id, as a string, equals routeId. It returns -1 when the map is null or
     * empty or when nothing matches. A null routeId never matches, because String.valueOf always
     * yields a non-null string. If several paths share an id, HashMap iteration order decides
     * which key is returned.
     */
    public static int findPathIndex(AMapNavi aMapNavi, String routeId) {
        HashMap<Integer, AMapNaviPath> allPaths = aMapNavi.getNaviPaths();
        if (allPaths != null && allPaths.size() > 0) {
            for (Map.Entry<Integer, AMapNaviPath> entry : allPaths.entrySet()) {
                AMapNaviPath path = entry.getValue();
                if (TextUtils.equals(routeId, String.valueOf(path.getPathid()))) {
                    return entry.getKey();
                }
            }
        }
        return -1;
    }

    /**
     * Returns null, not an empty list, when there are no paths. Otherwise it returns one entry per
     * path, in HashMap iteration order, which is not tied to the map keys.
     */
    public static List<NaviPathInfo> getNaviPathInfos(AMapNavi aMapNavi) {
        HashMap<Integer, AMapNaviPath> allPaths = aMapNavi.getNaviPaths();
        if (allPaths != null && allPaths.size() > 0) {
            List<NaviPathInfo> infos = new ArrayList<>();
            for (Map.Entry<Integer, AMapNaviPath> entry : allPaths.entrySet()) {
                AMapNaviPath path = entry.getValue();
                NaviPathInfo info = new NaviPathInfo();
                fillPathInfo(info, String.valueOf(path.getPathid()), path);
                infos.add(info);
            }
            return infos;
        }
        return null;
    }

    /**
     * Shared by getNaviPathInfos and buildBackupRoutes; the latter passes RoutePathInfo objects
     * here. When the light list is null the traffic light count is not set, so it keeps whatever
     * value the info object already had.
     */
    private static void fillPathInfo(NaviPathInfo info, String routeId, AMapNaviPath path) {
        info.setDistance(path.getAllLength());
        info.setEstimatedTime(path.getAllTime());
        info.setRouteId(routeId);
        info.setLabel(path.getLabels());
        info.setTollCost(path.getTollCost());
        List<NaviLatLng> light = path.getLightList();
        if (light != null) {
            info.setTrafficLightCount(light.size());
        }
    }

    /**
     * Walks every link of every step in order and appends the results to the caller's lists. The
     * first link contributes all its coordinates, and each later link skips its first coordinate,
     * so neighbouring links share one boundary point. Example: a link with 3 coordinates followed
     * by one with 4 gives 6 points; the link ranges are 0..2 and 2..5. routeIndex is optional and
     * receives one entry per link in this order. Any exception is printed and swallowed, which can
     * leave the lists partly filled.
     */
    public static void collectRouteGeometry(AMapNaviPath path,
                                             List<LatLng> points, List<RouteSegment> segments,
                                             List<RouteIndexInfo> routeIndex) {
        if (path == null) {
            return;
        }

        try {
            int curSegPointIndexSt = 0;
            int curSegPointIndexEd = 0;
            // A value of -1 marks that no link has been processed yet. After the first link it
            // always holds the traffic status of the segment that is still open.
            int preSegType = -1;

            int linkStartIndex = 0;
            int linkEndIndex = 0;

            int count = path.getStepsCount();
            for (int i = 0; i < count; i++) {
                AMapNaviStep step = path.getSteps().get(i);

                for (int j = 0, size = step.getLinks().size(); j < size; j++) {
                    AMapNaviLink link = step.getLinks().get(j);
                    int segType = link.getTrafficStatus();
                    List<NaviLatLng> shape = link.getCoords();
                    // Only the first link processed takes this branch. It adds its whole shape and
                    // opens the first segment with its own status, so no segment is closed for it
                    // below.
                    if (preSegType < 0) {
                        for (NaviLatLng coord : shape) {
                            points.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
                        }
                        preSegType = segType;
                    } else {
                        // 合并link
                        for (int k = 1; k < shape.size(); k++) {
                            points.add(new LatLng(shape.get(k).getLatitude(), shape.get(k).getLongitude()));
                        }
                    }

                    // The new link starts at the index where the previous link ended. Index ranges
                    // therefore overlap by one point, matching the skipped first coordinate.
                    linkStartIndex = linkEndIndex;
                    linkEndIndex = points.size() - 1;
                    RouteIndexInfo routeInfo =
                            new RouteIndexInfo(linkStartIndex, linkEndIndex, link.getRoadType(), link.getLength());
                    if (routeIndex != null) {
                        routeIndex.add(routeInfo);
                    }

                    // A change in traffic status closes the open segment at the start index of the
                    // current link, and the new segment begins there. Example: statuses 1, 1, 3
                    // over ranges 0..2, 2..5 and 5..8 give segment (0,5,1) here and (5,8,3) after
                    // the loop.
                    if (preSegType != segType) {
                        int segmentEnd = routeInfo.startIndex;

                        RouteSegment segment =
                                new RouteSegment(curSegPointIndexSt, segmentEnd, preSegType);
                        segments.add(segment);

                        curSegPointIndexSt = segmentEnd;
                        preSegType = segType;
                    }
                    // Moved forward on every link, so the final segment written after the loop
                    // reaches the end of the last link.
                    curSegPointIndexEd = routeInfo.endIndex;
                }
            }

            // Closes the segment still open. When the path has no links at all, this adds the
            // single segment (0,0,-1).
            RouteSegment segment = new RouteSegment(curSegPointIndexSt, curSegPointIndexEd, preSegType);
            segments.add(segment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a switch actually happened: there was no current path, or its id
     * differed from routeId, and findPathIndex found a key. It returns false when routeId is
     * already the current route, when no path matches, or when an exception occurs; the exception
     * is printed.
     */
    public static boolean selectRoute(AMapNavi aMapNavi, String routeId) {
        if (aMapNavi != null) {
            AMapNaviPath curPath = aMapNavi.getNaviPath();
            if (curPath == null || !TextUtils.equals(String.valueOf(curPath.getPathid()), routeId)) {
                try {
                    int index = NaviUtil.findPathIndex(aMapNavi, routeId);
                    if (index >= 0) {
                        // Navigation is stopped before the route is switched, so the selection is
                        // never made while guidance is running.
                        aMapNavi.stopNavi();
                        aMapNavi.selectRouteId(index);
                        return true;
                    }
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                    nr.c(ignore, "SCTXNaviUtil", "selectRoute");
                }
            }
        }
        return false;
    }

    /**
     * Whatever the name says, this returns true only when naviStatus is 1 and the straight-line
     * distance in metres between routeLoc and curPos is strictly greater than offRouteDistance.
     * Example: 120 m against a threshold of 100 gives true, exactly 100 gives false, and any other
     * status gives false.
     */
    public static boolean isPassedDestination(LatLng curPos, int naviStatus,
                                      LatLng routeLoc, int offRouteDistance) {
        // 判断距离路线距离
        boolean isOffRoute = false;
        if (naviStatus == 1) {
            // 获取delta距离
            float distance = AMapUtils.calculateLineDistance(routeLoc, curPos);
            if (distance > offRouteDistance) {
                isOffRoute = true;
            }
        }

        return isOffRoute;
    }

    /**
     * Turns a position given as a step index plus a link index within that step into one link
     * index across the whole path. It does this by adding up the link counts of all earlier steps.
     * Example: steps with 3, 2 and 4 links, current step 2 and current link 1 give 3 + 2 + 1 = 6.
     * This is the same order in which collectRouteGeometry appends RouteIndexInfo entries, so the
     * result can index that list. It returns -1 when either argument is null.
     */
    public static int matchPathIndex(AMapNaviLocation naviInfo,
                                          AMapNaviPath path) {
        if (path == null || naviInfo == null) {
            return -1;
        }
        int linkIndex = 0;
        int curStepIndex = naviInfo.getCurStepIndex();

        for (int i = 0; i < curStepIndex; i++) {
            AMapNaviStep step = path.getSteps().get(i);
            linkIndex += step.getLinks().size();
        }
        linkIndex += naviInfo.getCurLinkIndex();

        return linkIndex;
    }

    /**
     * Expects points to start at the current location. Waypoint indexes are taken from the path
     * or, when the path has none, derived from trackInfo by calcWayPointIndexes. The end waypoint
     * and WayPointManager are then refreshed from the path and the first step. Finally, waypoints
     * that navigation left without data and that lie near the end take over the end waypoint's
     * figures. Any exception, including one from an empty points list, is logged with the order id
     * and state and then dropped.
     */
    public static void rebuildRoute(AMapNavi aMapNavi, AMapNaviPath path, List<LatLng> points,
                                      DriverParams arguments,
                                      WayPointManager wayPointManager, OrderTrackInfo trackInfo) {
        try {
            LatLng curLocation = points.get(0);
            // One less than the point count. Example: 5 points give 4, and this value becomes the
            // end waypoint's duration below.
            int leftPointTime = points.size() - 1;
            int[] segmentIndex = path.getWayPointIndex();

            // 导航路线未给出途经点索引时，自行计算
            if (segmentIndex == null) {
                segmentIndex = calcWayPointIndexes(wayPointManager, arguments.wayPoints, trackInfo);
            }

            // The end waypoint receives the point-count value as its duration, the total path
            // length as its distance and the total path time as its sequence. Later copies to
            // waypoints take over these same three fields.
            if (arguments.endWayPoint != null) {
                // 用路线信息更新终点
                arguments.endWayPoint.setDuration(leftPointTime);
                arguments.endWayPoint.setDistance(path.getAllLength());
                arguments.endWayPoint.setSequence(path.getAllTime());
            }

            if (wayPointManager != null) {
                wayPointManager.updateFromPath(path, segmentIndex);
            }

            // 首次刷新，按第一段更新途经点。
            int offset = 0;
            // Offset 0 means the first step's time and length are passed as curPosOnSegment and
            // remainDistOnCur.
            AMapNaviStep step = path.getSteps().get(offset);

            NaviUtil.updateWayPointStatus(aMapNavi, offset, step.getTime(),
                    step.getLength(), wayPointManager, arguments, trackInfo);
            List<ExtendedWayPoint> allPoints = wayPointManager != null ? wayPointManager.getValidWayPoints() : null;
            if (allPoints != null && allPoints.size() > 0) {
                for (ExtendedWayPoint userPoint : allPoints) {
                    // A duration of 0 marks a waypoint that the navigation data did not fill in.
                    // Without an end waypoint there is nothing to copy from.
                    if (userPoint.getDuration() == 0 && arguments.endWayPoint != null) {
                        // 不在当前位置附近、但靠近终点的途经点，沿用终点的数据
                        if ((curLocation == null
                                || !userPoint.equals(curLocation)
                                && !(AMapUtils.calculateLineDistance(curLocation,
                                userPoint.getPosition()) <= 50))
                                && (userPoint.equals(arguments.endWayPoint.getPosition())
                                || AMapUtils.calculateLineDistance(arguments.endWayPoint.getPosition(),
                                userPoint.getPosition()) <= 200)) {

                            // Example: a waypoint 400 m from the current location and 150 m from
                            // the end is marked arrived and takes the end's figures. A waypoint 30
                            // m from the current location, or 400 m from the end, is left as it
                            // is.
                            userPoint.markArrived();
                            userPoint.setDuration(arguments.endWayPoint.getDuration());
                            userPoint.setDistance(arguments.endWayPoint.getDistance());
                            userPoint.setSequence(arguments.endWayPoint.getSequence());

                        }
                    }
                }
            }
        } catch (Throwable t) {
            LogContext context = new LogContext(arguments.orderId, arguments.orderState);
            LogRecord record = new LogRecord(false, "SCTXNaviUitl",
                "generateUserInfoCorrelationWithRoute");
            Logger.error(true, "generateUserInfoCorrelationWithRoute 异常！", LogBuilder.create(context, record), t);
        }
    }

    /**
     * Returns null when there is no manager or it reports zero waypoints. Otherwise it returns an
     * array with one slot per waypoint. For each user, the slots at that user's start and end
     * waypoint indexes get the index SpatialRelationUtil returns for the nearest position on
     * trackInfo's path. Slots that no user fills stay 0. A null users list or an out-of-range
     * waypoint index throws, and the exception reaches rebuildRoute's catch.
     */
    private static int[] calcWayPointIndexes(WayPointManager wayPointManager,
                                              List<RouteWayPoints> users, OrderTrackInfo trackInfo) {
        int wayPointCount = 0;

        if (wayPointManager != null) {
            wayPointCount = wayPointManager.getWayPointCount();
        }
        if (wayPointCount == 0) {
            return null;
        }
        int[] segmentIndex = new int[wayPointCount];

        // The list holds RouteWayPoints but is read through UserInfo, which supplies the start and
        // end points and their waypoint indexes.
        for (UserInfo user : users) {
            Pair<Integer, LatLng> startPointInfo = SpatialRelationUtil.calShortestDistancePoint(
                trackInfo.getPath(), user.getStartPoint());
            Pair<Integer, LatLng> endPointInfo = SpatialRelationUtil.calShortestDistancePoint(
                trackInfo.getPath(), user.getEndPoint());
            if (startPointInfo != null && endPointInfo != null) {
                segmentIndex[user.getStartWayPointIndex()] = startPointInfo.first;
                segmentIndex[user.getEndWayPointIndex()] = endPointInfo.first;
            }
        }

        return segmentIndex;
    }

    /**
     * Passes the navigation progress to the manager first, so that the valid waypoints read next
     * already reflect it. Every waypoint that is marked arrived then has its duration, distance
     * and sequence overwritten with the end waypoint's values. rebuildRoute calls this with
     * segment 0 and the first step's time and length.
     */
    public static void updateWayPointStatus(AMapNavi aMapNavi, int segIndex, int curPosOnSegment, int remainDistOnCur,
                                             WayPointManager wayPointManager, DriverParams arguments,
                                             OrderTrackInfo trackInfo) {
        if (wayPointManager != null) {
            wayPointManager.updateFromNavi(aMapNavi, segIndex,
                curPosOnSegment, remainDistOnCur);

            List<ExtendedWayPoint> allPoints = wayPointManager.getValidWayPoints();
            if (allPoints.size() > 0) {
                for (ExtendedWayPoint pos : allPoints) {
                    // 已经到达的点，使用终点的结果更新。
                    if (pos.isArrived() && arguments.endWayPoint != null) {
                        pos.setDuration(arguments.endWayPoint.getDuration());
                        pos.setDistance(arguments.endWayPoint.getDistance());
                        pos.setSequence(arguments.endWayPoint.getSequence());
                    }
                }
            }
            // Only when orderType is 1 are the first valid waypoint's distance and sequence copied
            // into trackInfo's passed and remaining counts.
            if (allPoints.size() > 0 && arguments.orderType == 1) {
                ExtendedWayPoint firstPoint = allPoints.get(0);
                trackInfo.setRemainDistance(firstPoint.getDistance());
                trackInfo.setRemainTime(firstPoint.getSequence());
            }
        }
    }

    /**
     * Writes false to the four strategy keys in the NAVI_STRATEGY preferences file. A null context
     * or any other failure is logged with the order id and state, and nothing is written.
     */
    @SuppressLint("NewApi")
    public static void resetStrategy(Context context, String orderId, int orderState) {
        LogContext exceptionContext = new LogContext(orderId, orderState);
        LogRecord exceptionLogRecord = new LogRecord(false, "SCTXNaviUitl", "resetStrategy");
        LogBuilder exceptionLogBuilder = LogBuilder.create(exceptionContext, exceptionLogRecord);
        try {
            Logger.info(true, "resetStrategy 恢复司机设置的算路策略", exceptionLogBuilder);
            SharedPreferences.Editor editor = context.getSharedPreferences(
                "NAVI_STRATEGY", Context.MODE_PRIVATE).edit();
            editor.putBoolean("NAVI_STRATEGY_TAB1", false);
            editor.putBoolean("NAVI_STRATEGY_TAB2", false);
            editor.putBoolean("NAVI_STRATEGY_TAB3", false);
            editor.putBoolean("NAVI_STRATEGY_TAB4", false);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the method does not wait for storage.
            editor.apply();
        } catch (Throwable e) {
            Logger.error(true, "恢复司机设置的算路策略出错！", exceptionLogBuilder, e);
        }

    }

    /**
     * Opens the navigation page. The destination depends on the order phase. With orderType 0,
     * orderState 0 or 1 goes to the pickup POI and larger values go to the end POI. Any other
     * orderType goes to the end waypoint. Only unlocked waypoints are passed on. Without a usable
     * destination, a toast is shown and nothing is launched.
     */
    public static void startNavi(final Context context, INaviInfoCallback callback,
                                  DriverRouteManager.NaviParams params, AMapNavi aMapNavi,
                                  final DriverParams arguments,
                                  final WayPointManager wayPointManager, boolean cacheFirst,
                                  AMapCarInfo carInfo, boolean isLocal, String labels) {
        LogBuilder logBuilder = buildLogContext(arguments, "startNavi", "");
        Logger.info(true, "调起导航组件", logBuilder);
        Poi end = null;
        List<Poi> wayPoints = null;
        boolean hasWayPoint = false;
        List<ExtendedWayPoint> allPoints = null;
        // Takes all waypoints from the manager, not only the valid ones that calculateRoute uses.
        // Locked entries are filtered out below.
        if (wayPointManager != null) {
            allPoints = wayPointManager.getWayPoints();
        }

        // With orderType 0, waypoints are passed only when orderState is 3. Any other orderType
        // always allows them.
        if (arguments.orderType == 0) {
            // Any orderState of 1 or less, including 0, targets the pickup POI; 2 and above target
            // the end POI.
            if (arguments.orderState <= 1) {
                end = arguments.startPoi;
            } else {
                end = arguments.endPoi;
            }
            if (arguments.orderState == 3 && allPoints != null && allPoints.size() > 0) {
                hasWayPoint = true;
            }
        } else {
            if (arguments.endWayPoint != null) {
                end = new Poi(null, arguments.endWayPoint.getPosition(),
                        arguments.endWayPoint.getName());
            }
            hasWayPoint = true;
        }

        if (hasWayPoint && allPoints != null && allPoints.size() > 0) {
            wayPoints = new ArrayList<>();
            for (ExtendedWayPoint wayPoint : allPoints) {
                // Null and locked waypoints are left out, and each remaining one is passed with an
                // empty name and id.
                if (wayPoint != null && !wayPoint.isLocked()) {
                    wayPoints.add(new Poi("", wayPoint.getPosition(), ""));
                }
            }
        }

        boolean canStartGaoDe = true;

        // A destination is usable when it has at least a coordinate or a POI id; a null Poi is
        // never usable.
        if (end == null || (end.getCoordinate() == null && end.getPoiId() == null)) {
            canStartGaoDe = false;
        }

        if (!canStartGaoDe) {
            Logger.warn(true, "终点为空，无法调起导航组件!", logBuilder);
            Toast.makeText(context, "终点为空，无法调起导航！", Toast.LENGTH_SHORT).show();
            return;
        }


        // No start POI is passed, only the unlocked waypoints, the destination and the driver page
        // type.
        AmapNaviParams naviParams = new AmapNaviParams(null, wayPoints, end, AmapNaviType.DRIVER, AmapPageType.NAVI);
        if (carInfo != null) {
            naviParams.setCarInfo(carInfo);
        }
        // The strategy preference view is hidden in cache-first mode. This is overridden below
        // only when params report that the view setting was changed.
        naviParams.setShowRouteStrategyPreferenceView(!cacheFirst);

        if (params != null) {
            naviParams.setNeedCalculateRouteWhenPresent(params.isNeedCalculateRoute());
            // 设置实时路况是否打开
            naviParams.setTrafficEnabled(params.isTrafficEnable());
            // 设置是否使用导航内部语音播报
            naviParams.setUseInnerVoice(params.isUseInnerVoice());
            // 设置算路偏好界面是否展示
            if (params.isChangedShowRouteStrategyPreferenceViewStatus()) {
                naviParams.setShowRouteStrategyPreferenceView(params.isShowRouteStrategyPreferenceView());
            }
            // 设置退出导航的时候是否需要弹出对话框
            naviParams.setShowExitNaviDialog(params.isShowExitNaviDialog());
            // 是否绘制备选路线图标到地图上
            naviParams.setDrawBackUpOverlay(params.isDrawBackUpOverlay());
        } else {
            // 设置进入导航时是否需要计算路径
            naviParams.setNeedCalculateRouteWhenPresent(true);
        }

        if (carInfo != null) {
            naviParams.setCarInfo(carInfo);
        }

        // Recalculation is forced when navigation has no current path, when its label differs from
        // labels, or when isLocal is false. Example: labels "a" against a path labelled "b" forces
        // it, and so does a blank labels value, because isLabelMatch returns false for it. The
        // label id is set before the page opens.
        if (aMapNavi != null
                && (aMapNavi.getNaviPath() == null || !isLabelMatch(aMapNavi.getNaviPath(), labels) || !isLocal)) {
            Logger.warn(true, "调起导航组件时，返回naviPath无效，需要进行重新算路！", logBuilder);
            aMapNavi.setLabelId(labels);
            naviParams.setNeedCalculateRouteWhenPresent(true);
        }
        // Runs after the forced recalculation above. With orderType 0, recalculation stays
        // switched on only when orderState is 1 or 3.
        if (arguments.orderType == 0 && naviParams.isNeedCalculateRouteWhenPresent()) {
            if (arguments.orderState != 1 && arguments.orderState != 3) {
                Logger.warn(true, "调起导航组件时，非接驾和等驾阶段，不允许进行重新算路！", logBuilder);
                naviParams.setNeedCalculateRouteWhenPresent(false);
            }
        }

        naviParams.setMultipleRouteNaviMode(arguments.multipleRouteNaviMode);
        naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);

        // 需要时设置算路策略
        if (arguments.applyRouteStrategy) {
            int strategy = arguments.routeStrategy;
            // In cache-first mode the strategy is fixed: 17 when orderState is 1 and 10 otherwise.
            // Values of 0 or less leave the page default.
            if (cacheFirst) {
                if (arguments.orderState == 1) {
                    strategy = 17;
                } else {
                    strategy = 10;
                }
            }
            if (strategy > 0) {
                naviParams.setRouteStrategy(strategy);
            }
        }

        // isLocal is reused to hold the final recalculation decision, and that decision is both
        // logged and reported.
        isLocal = naviParams.isNeedCalculateRouteWhenPresent();
        Logger.info(true, "调起导航组件, 是否需要进行算路：" + isLocal, logBuilder);
        if (params != null) {
            hd.a(context).a(params.isShowCameraDistance());
        }
        // Opens the route page with the caller's callback. Everything set on naviParams above
        // applies only if it is set before this call.
        AmapNaviPage.getInstance().showRouteActivity(context, naviParams, callback);
        StatisticReporter.reportNeedCalculate(context, arguments.orderId, arguments.orderState, arguments.lastPosition, isLocal);
        // Cleared after launch, so opening the page again without a new calculateRoute uses the
        // page's default strategy.
        arguments.applyRouteStrategy = false;
    }

    /**
     * Rebuilds trackInfo from the path. The traffic light count falls back to 0 when the light
     * list is null. The position and initial bearing are set only when trackInfo has no position
     * yet. The bearing comes from the first two path points, and is left as it is when the path
     * has only one.
     */
    public static void fillRouteInfo(AMapNaviPath path, OrderTrackInfo trackInfo) {
        List<RouteSegment> segments = new ArrayList<>();
        List<LatLng> pathPoints = new ArrayList<>();
        List<RouteIndexInfo> routeIndex = new ArrayList<>();
        // Unlike buildBackupRoutes, this collects the per-link index list, which matchPathIndex
        // results can index into.
        collectRouteGeometry(path, pathPoints, segments, routeIndex);

        trackInfo.setPath(pathPoints);
        // The path id, toll cost and traffic light count are stored through setEndTime,
        // setDropoffIndex and setCurrentIndex. Code that reads trackInfo must use those fields for
        // these values. path must be non-null, because this method has no null guard of its own.
        trackInfo.setEndTime(path.getPathid());
        trackInfo.setSegments(segments);
        trackInfo.setRoutePoints(routeIndex);
        trackInfo.setPriority(-1);
        trackInfo.setDropoffIndex(path.getTollCost());
        trackInfo.setCurrentIndex(path.getLightList() == null ? 0 : path.getLightList().size());
        if (trackInfo.getPosition() == null && pathPoints.size() > 0) {
            trackInfo.setPosition(pathPoints.get(0));
            //设置初始角度
            if (pathPoints.size() > 1) {
                trackInfo.setBearing(SCTXUtil.calculateBearing(pathPoints.get(0), pathPoints.get(1)));
            }
        }
    }

    /**
     * 设置网约车算路类型
     */
    public static synchronized void setOnlineCarHailingType(AMapNavi aMapNavi,
                                                             DriverParams driverRouteApiParams,
                                                             boolean propertyOnline) {
        // Synchronized on the class, so concurrent callers set the hailing type one at a time. Any
        // exception is dropped silently, without a log entry.
        try {
            LogBuilder logBuilder = buildLogContext(driverRouteApiParams, "setAMapNaviOnlineCarHailingType", null);
            StringBuffer buffer = new StringBuffer();
            buffer.append("设置网约车算路类型");
            if (aMapNavi == null) {
                Logger.warn(true, buffer.append(", 导航为空，不进行操作！！").toString(), logBuilder);
                return;
            }
            if (driverRouteApiParams == null) {
                Logger.warn(true, buffer.append(", 管理参数为空，不进行操作！！").toString(), logBuilder);
                return;
            }

            // PICKUP is the starting value, so it is kept for orderState 2 without the trip route
            // shown, for any orderState not listed in the switch, and for every orderType other
            // than 0.
            AMapNaviOnlineCarHailingType aMapNaviOnlineCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
            // When online mode is off, the type is set to NONE whatever the order type or state.
            if (!propertyOnline) {
                aMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
                Logger.info(true, buffer.append(", 网约车模式关闭，关闭网约车算路模式！！").toString(), logBuilder);
                return;
            }

            if (driverRouteApiParams.orderType == 0) {
                switch (driverRouteApiParams.orderState) {
                    case 1:
                        buffer.append(", 订单状态为接驾，设置为接驾状态。");
                        aMapNaviOnlineCarHailingType = AMapNaviOnlineCarHailingType.PICKUP;
                        break;
                    case 2:
                        if (driverRouteApiParams.showTripRouteWhileWaiting) {
                            aMapNaviOnlineCarHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                            buffer.append(", 订单状态为等驾且显示送驾路线，设置为送驾类型。");
                        } else {
                            buffer.append(", 订单状态为等驾，设置为接驾类型。");
                        }
                        break;
                    case 3:
                        buffer.append(", 订单状态为送驾，设置为送驾类型。");
                        aMapNaviOnlineCarHailingType = AMapNaviOnlineCarHailingType.TRANSPORT;
                        break;
                    default:
                        buffer.append(", 订单状态为:" + driverRouteApiParams.orderState + "，设置为默认的类型（送驾）");
                        break;
                }
            } else {
                buffer.append(", 订单类为：" + driverRouteApiParams.orderType + "，设置为接驾类型。");
            }

            aMapNavi.setAMapNaviOnlineCarHailingType(aMapNaviOnlineCarHailingType);
            Logger.info(true, buffer.toString(), logBuilder);
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Stops navigation and sets applyRouteStrategy, so a later startNavi applies the strategy. It then plans a
     * drive route. A missing destination is logged and returns before planning. A strategy below 0
     * skips planning without a callback. Exceptions are logged only.
     */
    public static void calculateRoute(AMapNavi aMapNavi, DriverParams arguments,
                                       WayPointManager wayPointManager, DriverRouteHandler callback,
                                       boolean autoSelectUseGpsStrategy, boolean cacheFirst) {
        // The whole body is guarded. A null aMapNavi fails at stopNavi before the strategy flag is
        // set, and the error is logged with the order id and state.
        try {
            LogBuilder logBuilder = buildLogContext(arguments, "calculateRoute", null);
            StringBuilder logStr = new StringBuilder();
            logStr.append("发起算路");
            logStr.append(", 先停止导航");
            // 发起算路前先停止导航：
            aMapNavi.stopNavi();

            // Set before any early return, so the flag stays true even when a missing destination
            // stops the calculation.
            arguments.applyRouteStrategy = true;
            // Starts as the configured strategy; the switch below may replace it with 17 or 10 in
            // cache-first mode.
            int dutyRoutingStrategy = arguments.routeStrategy;
            // 获取起点和终点信息：
            Poi start = null, end = null;

            // With orderType 0 the destination depends on orderState. For 1, and for 2 without the
            // trip route shown, it is the pickup POI. For 2 with the trip route shown, and for 3, it
            // is the end POI. With cacheFirst set, the strategy becomes 17 for pickup targets and 10
            // for end targets. Other orderState values keep a null destination.
            if (arguments.orderType == 0) {
                logStr.append("，普通订单");
                switch (arguments.orderState) {
                    case 1:
                        // 接驾，终点为上车点
                        logStr = logStr.append(", 接驾模式");
                        end = arguments.startPoi;
                        if (end == null) {
                            Logger.warn(true, logStr.append(", 无法进行算路，上车点为空！").toString(), logBuilder);
                            return;
                        }
                        if (cacheFirst) {
                            dutyRoutingStrategy = 17;
                        }
                        break;
                    case 2:
                        // 等驾
                        logStr.append(", 等待乘客上车");
                        if (!arguments.showTripRouteWhileWaiting) {
                            end = arguments.startPoi;
                            if (end == null) {
                                Logger.warn(true, logStr.append("，无法进行算路，终点为空！").toString(), logBuilder);
                                return;
                            }
                            if (cacheFirst) {
                                dutyRoutingStrategy = 17;
                            }
                            break;
                        } else {
                            end = arguments.endPoi;
                            if (end == null) {
                                Logger.warn(true, logStr.append("，无法进行算路，终点为空！").toString(), logBuilder);
                                return;
                            }
                            if (cacheFirst) {
                                dutyRoutingStrategy = 10;
                            }
                            break;
                        }
                    case 3:
                        logStr = logStr.append(", 送驾模式");
                        end = arguments.endPoi;
                        if (end == null) {
                            Logger.warn(true, logStr.append(", 无法进行算路，终点为空！").toString(), logBuilder);
                            return;
                        }
                        if (cacheFirst) {
                            dutyRoutingStrategy = 10;
                        }
                        break;
                    default:
                        break;
                }

            }

            List<ExtendedWayPoint> allPoints = null;
            if (wayPointManager != null) {
                allPoints = wayPointManager.getValidWayPoints();
            }
            boolean withWayPoints = false;


            // 拼车多个目的地时，需要进行处理
            if (arguments.orderType == 1) {
                logStr.append("，拼车订单");
                // 拼车时使用指定的终点。
                switch (arguments.orderState) {
                    case 1:
                    case 3:
                        end = arguments.endPoi;
                        if (end == null) {
                            Logger.warn(true, logStr.append("终点为空，无法进行算路！").toString(), logBuilder);
                            return;
                        }
                        withWayPoints = true;
                        break;
                    default:
                        break;
                }
            } else if (allPoints != null && allPoints.size() > 0) {
                // 送驾，或等驾且显示送驾路线时，带途经点算路。
                if (arguments.orderState == 3
                        || (arguments.orderState == 2 && arguments.showTripRouteWhileWaiting)) {
                    withWayPoints = true;
                } else {
                    withWayPoints = false;
                }
            }

            if (dutyRoutingStrategy >= 0) {
                // 需要时以当前位置作为起点。
                Poi startPosition = null;
                if (autoSelectUseGpsStrategy) {
                    // The current position is used only when both latitude and longitude are above
                    // 0. Example: (39.9, 116.4) is used, (0, 0) is not, and then start stays null.
                    if (arguments.position != null && arguments.position.latitude > 0
                            && arguments.position.longitude > 0) {
                        startPosition = new Poi(null, arguments.position,
                                null);
                    }
                    if (startPosition != null) {
                        start = startPosition;
                    }
                }

                // 算路接口
                List<NaviPoi> planWayPoints = new ArrayList<>();

                // Unlocked waypoints are converted even when withWayPoints is false. The list is
                // passed to the request only when that flag is true.
                if (allPoints != null) {
                    for (int i = 0; i < allPoints.size(); i++) {
                        ExtendedWayPoint wayPoint = allPoints.get(i);
                        if (!wayPoint.isLocked()) {
                            // 转高德途经点。
                            LatLng latLng = wayPoint.getPosition();
                            planWayPoints.add(new NaviPoi(null, latLng, wayPoint.getName()));
                        }
                    }
                }

                NaviPoi startNavPoi = null;
                NaviPoi endNavPoi = null;
                if (start != null) {
                    // Name, coordinate and POI id are copied from the Poi into the NaviPoi in that
                    // order.
                    startNavPoi = new NaviPoi(start.getName(), start.getCoordinate(), start.getPoiId());
                }
                if (end != null) {
                    endNavPoi = new NaviPoi(end.getName(), end.getCoordinate(), end.getPoiId());
                }
                logStr.append(", 调用导航算路接口");
                // The hailing type is set before the request so that it applies to this
                // calculation. cacheFirst acts as the online flag.
                setOnlineCarHailingType(aMapNavi, arguments, cacheFirst);
                boolean routeRequested
                    = aMapNavi.calculateDriveRoute(startNavPoi, endNavPoi,
                        withWayPoints ? planWayPoints : null, dutyRoutingStrategy);
                if (!routeRequested) {
                    Logger.warn(true, logStr.append("， 失败！！").toString(), logBuilder);
                    // On failure, error 1001 is reported first and then onRouteFailed. On success,
                    // a pending endpointsChanged is turned into uploadEndpoints.
                    callback.notifyError(1001,
                            SCTXConfig.getErrorDetail(1001) + " -1]");
                    callback.onRouteFailed();
                } else {
                    Logger.info(true, logStr.append("， 成功！！").toString(), logBuilder);

                    if (arguments.endpointsChanged) {
                        arguments.uploadEndpoints = true;
                        arguments.endpointsChanged = false;
                    }
                }
            }
        } catch (Throwable e) {
            LogContext exceptionContext = new LogContext(arguments.orderId, arguments.orderState);
            LogRecord exceptionLogRecord = new LogRecord(false, "SCTXNaviUitl", "calculateRoute");
            LogBuilder exceptionLogBuilder = LogBuilder.create(exceptionContext, exceptionLogRecord);
            Logger.error(true, "calculateRoute 异常！", exceptionLogBuilder, e);
        }
    }

    /**
     * Returns true only when the path exists, label is not blank and label equals the path's label
     * id exactly, with case counting. Example: "x" and "x" match; "x" and "X" do not.
     */
    public static boolean isLabelMatch(AMapNaviPath naviPath, String label) {
        if (naviPath == null) {
            return false;
        }
        if (SCTXUtil.isBlankString(label)) {
            return false;
        }
        if (!label.equals(naviPath.getLabelId())) {
            return false;
        }
        return true;
    }

    /**
     * A null arguments object gives a log entry without order context. The detail is set only for
     * non-empty output; the callers in this class pass "" or null, so none of them sets a detail.
     */
    private static LogBuilder buildLogContext(DriverParams arguments, String method, String output) {
        LogContext routingContext = arguments != null ? new LogContext(arguments.orderId, arguments.orderState) : null;
        LogRecord routingLogRecord = new LogRecord(false, "SCTXNaviUitl", method);
        if (!TextUtils.isEmpty(output)) {
            routingLogRecord.setDetail(output);
        }
        return LogBuilder.create(routingContext, routingLogRecord);
    }
}
