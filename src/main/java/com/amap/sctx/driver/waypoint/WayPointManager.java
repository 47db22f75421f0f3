/*
 * Keeps the driver's ordered list of ExtendedWayPoint objects and fills it in three ways: from
 * WayPointInfo lists, from position or POI lists, and from navigation results. setWayPoints
 * rebuilds the list and also writes the per-user RouteWayPoints groups and the start and end
 * points into a DriverParams. updateFromPath and updateFromNavi then add durations, distances and
 * step indexes to the stored waypoints. Locked waypoints stay in the list but are skipped by every
 * "valid" view. All access to the list goes through this object's monitor.
 */
package com.amap.sctx.driver.waypoint;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 路径点管理类
 */
public final class WayPointManager {

    /**
     * 封装路径点
     */
    private List<ExtendedWayPoint> wayPoints = new ArrayList<ExtendedWayPoint>();

    /**
     * Set once any parsed WayPointInfo has a valid style, and never reset here, even by clear().
     * While it is true, setWayPoints does not push start or end positions to the overlay.
     */
    private boolean hasValidStyle = false;
    public interface Marker2 {
    }


    private final Marker2 marker = null;


    /**
     * 更新路径点的 poi 信息。
     *
     * @param list 路径点的位置信息。
     */
    public synchronized void setWayPointPois(final List<Poi> list) {
        // The list is filled in place, so existing ExtendedWayPoint objects, including locked
        // ones, keep their identity.
        SCTXUtil.fillWayPointsFromPois(list, wayPoints);
    }

    /**
     * 更新路径点的经纬度信息。
     *
     * @param points 路径点的位置信息。
     */
    public synchronized void updatePositions(final List<LatLng> points) {
        SCTXUtil.fillWayPoints(points, wayPoints); // 将points封装到wayPoints中
    }

    /**
     * 获取中途点的数量
     *
     * @return
     */
    public synchronized int getWayPointCount() {
        // Counts locked waypoints too, so this can be larger than getValidWayPoints().size().
        return wayPoints != null ? wayPoints.size() : 0;
    }

    /**
     * 获取位置信息列表对象
     *
     * @return
     */
    public synchronized List<LatLng> getPositions() {
        if (wayPoints == null || wayPoints.size() <= 0) {
            // An empty list gives null here, while getValidWayPoints gives an empty list.
            return null;
        }
        List<LatLng> positions = new ArrayList<>();
        for (ExtendedWayPoint extendedWayPoint : wayPoints) {
            // Locked waypoints, such as a start point claimed in setWayPoints, are left out of
            // every "valid" view.
            if (!extendedWayPoint.isLocked()) {
                positions.add(extendedWayPoint.getPosition());
            }
        }
        return positions;
    }

    /**
     * Returns a new list that shares the element objects, so a setter called on a returned element
     * changes the stored waypoint.
     */
    public synchronized List<ExtendedWayPoint> getValidWayPoints() {
        List<ExtendedWayPoint> list = new ArrayList<>();
        if (wayPoints == null || wayPoints.size() <= 0) {
            return list;
        }
        for (ExtendedWayPoint extendedWayPoint : wayPoints) {
            if (!extendedWayPoint.isLocked()) {
                list.add(extendedWayPoint);
            }
        }
        return list;
    }

    /**
     * Returns the first unlocked waypoint in list order, which is the next one still to be
     * reached; null when all are locked or none exist.
     */
    public synchronized ExtendedWayPoint getCurrentWayPoint() {
        if (wayPoints == null || wayPoints.size() <= 0) {
            return null;
        }
        for (ExtendedWayPoint extendedWayPoint : wayPoints) {
            if (!extendedWayPoint.isLocked()) {
                return extendedWayPoint;
            }
        }
        return null;
    }

    public boolean hasValidStyle() {
        return this.hasValidStyle;
    }

    /**
     * 向 wayPoints 添加一个中间点。
     *
     * @param wayPoint 路径点的封装，内部包含经纬度等信息。
     */
    private synchronized void addWayPoint(final ExtendedWayPoint wayPoint) {
        wayPoints.add(wayPoint);
    }

    /**
     * 清空之前的中间点
     */
    public synchronized void clear() {
        // Only the waypoint list is cleared; hasValidStyle and any DriverParams fields keep their
        // values.
        wayPoints.clear();
    }


    /**
     * 更新路径点信息
     * @param path 路线规划得到的路径。
     * @param wayPointTimes 各中间点对应的时间数组。
     */
    public synchronized void updateFromPath(final AMapNaviPath path, final int[] wayPointTimes) {
        List<NaviLatLng> pathWayPoints = path.getWayPoint();
        List<ExtendedWayPoint> currentWayPoints = getValidWayPoints();

        // Without times nothing is updated, not even missing positions.
        if ((currentWayPoints.size() == 0) || (wayPointTimes == null) || (wayPointTimes.length == 0)) {
            return;
        }

        // Index i is shared across the unlocked waypoints, the path's waypoints and wayPointTimes,
        // so all three must be in the same order. If wayPointTimes is shorter than the waypoint
        // list, the extra indexes throw, the error is printed, and the loop moves on to the next
        // index.
        for (int i = 0; i < currentWayPoints.size(); i++) {
            try {
                // 获取当前途径点对应的通行时间
                int currentWpTime = wayPointTimes[i];

                // A position is only filled in when it is missing; a position that is already set
                // is never replaced by the path's point.
                if (i < pathWayPoints.size() && currentWayPoints.get(i).getPosition() == null) {
                    NaviLatLng wp = pathWayPoints.get(i);
                    if (wp != null) {
                        currentWayPoints.get(i).setPosition(new LatLng(wp.getLatitude(), wp.getLongitude()));
                    }
                }

                // 获取时间赋值到 WayPoint 对象中
                currentWayPoints.get(i).setDuration(currentWpTime);

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取 wayPoints 路径点数据
     *
     * @return wayPoints 司机行驶路线中的所有路径点
     */
    public synchronized List<ExtendedWayPoint> getWayPoints() {
        // Returns the internal list itself, not a copy, so a caller that iterates it outside this
        // object's lock can run at the same time as a rebuild.
        return wayPoints;
    }

    /**
     *  更新中间点的行驶信息
     * @param aMapNavi 导航对象。
     * @param wayPointIndex 当前路段的 index。
     * @param totalTime 当前累计的时间。
     * @param totalDistance 当前累计的距离。
     */
    public synchronized void updateFromNavi(final AMapNavi aMapNavi, final int wayPointIndex, int totalTime, int totalDistance) {

        // Starts from the step at wayPointIndex and uses its end index as the point already
        // passed. Each stored waypoint's getDuration() value is compared with step end indexes.
        // Example: curEndIndex 5, next step ending at 9 with time 30 and length 200, first
        // waypoint value 9: totals grow by 30 and 200, sequence and distance take the new totals,
        // step index becomes 1, and checking moves on to the next waypoint.
        List<AMapNaviStep> steps = aMapNavi.getNaviPath().getSteps();

        int curEndIndex = steps.get(wayPointIndex).getEndIndex();

        // 获取下一转弯
        int nextTurn = wayPointIndex + 1;

        // 下一轮路段开始检查的中间点位置
        int nextWayPoint = 0;
        for (int i = nextTurn; i <= steps.size() - 1; i++) {
            AMapNaviStep step = steps.get(i);

            for (int j = nextWayPoint; j < wayPoints.size(); j++) {
                ExtendedWayPoint wayPoint = this.wayPoints.get(j);
                int endIndex = wayPoint.getDuration();

                // A waypoint at the current step's end gets the running totals as passed in,
                // before any later step is added.
                if (curEndIndex == endIndex) {
                    wayPoint.setDistance(totalDistance);
                    wayPoint.setSequence(totalTime);
                    wayPoint.setStepIndex(nextTurn - 1);
                    continue;
                }

                // Waypoints whose value is below the current step's end are already behind the
                // driver, so they are reset to 0.
                if (curEndIndex > endIndex) {
                    wayPoint.setDistance(0);
                    wayPoint.setSequence(0);
                    continue;
                }

                // The waypoint lies beyond this step, so the step's time and length are added once
                // and the same waypoint is checked again against the next step.
                if (step.getEndIndex() < endIndex) {
                    totalTime += step.getTime();
                    totalDistance += step.getLength();
                    nextWayPoint = j;
                    break;
                }

                if (step.getEndIndex() == endIndex) {
                    totalTime += step.getTime();
                    totalDistance += step.getLength();
                    wayPoint.setSequence(totalTime);
                    wayPoint.setDistance(totalDistance);
                    wayPoint.setStepIndex(i);
                    nextWayPoint = j + 1;
                    break;

                }
            }

        }


    }


    /**
     * Compares with SCTXUtil.latLngEquals and removes only the first match, whether or not it is
     * locked; waypoints with a null position are passed to that comparison as they are.
     */
    public synchronized boolean removeWayPoint(LatLng position) {
        if (position == null) {
            return false;
        }
        if (wayPoints == null) {
            return false;
        }
        int delIndex = -1;
        final int size = wayPoints.size();
        for (int i = 0; i < size; i++) {
            LatLng point = wayPoints.get(i).getPosition();
            if (SCTXUtil.latLngEquals(position, point)) {
                delIndex = i;
                break;
            }
        }
        if (delIndex >= 0) {
            wayPoints.remove(delIndex);
            return true;
        }
        return false;
    }

    /**
     * Reports whether any stored waypoint, locked or not, has the same position as the given one.
     */
    public synchronized boolean isWayPointPending(ExtendedWayPoint waypoint) {
        if (waypoint == null || waypoint.getPosition() == null) {
            return false;
        }
        if (wayPoints == null || wayPoints.size() <= 0) {
            return false;
        }
        Iterator<ExtendedWayPoint> iterator = wayPoints.iterator();
        while (iterator.hasNext()) {
            ExtendedWayPoint next = iterator.next();
            // Uses LatLng.equals, which can differ from the latLngEquals comparison that
            // removeWayPoint uses.
            if (next.getPosition() != null && next.getPosition().equals(waypoint.getPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析路径点信息，添加到 DriverParams 中
     * @param wayPointInfoList 路径点信息列表。
     * @param data 司机参数对象。
     * @param overlayManager 司机绘制对象。
     */
    public void setWayPoints(List<WayPointInfo> wayPointInfoList, final DriverParams data,
                               final RouteOverlay overlayManager) {

        try {

            // A null list throws here and is logged by the catch below, like every other failure
            // in this method.
            if (wayPointInfoList.size() == 0) {
                return;
            }
            synchronized (this) {

                // isUserWayPointFree, called in the loop, reads the groups from the previous call,
                // so data.wayPoints is only replaced after the loop.
                if (data.wayPoints == null) {
                    data.wayPoints = new ArrayList<RouteWayPoints>();
                }

                // Rebuilds from scratch. Earlier waypoints and any earlier valid style are dropped.
                clear();
                hasValidStyle = false;
                Map<String, RouteWayPoints> mapRouteWayPoints = new HashMap<>();

                RouteWayPoints routeWayPoints = null;

                int infoCount = wayPointInfoList.size();
                for (int i = 0; i < infoCount; i++) {
                    WayPointInfo info = wayPointInfoList.get(i);
                    if (info == null) {
                        continue;
                    }



                    WayPointInfo.Style style = info.getStyle();
                    if (style != null && style.isValid()) {
                        hasValidStyle = true;
                    }
                    routeWayPoints = mapRouteWayPoints.get(info.getUserId());
                    if (routeWayPoints == null) {
                        routeWayPoints = new RouteWayPoints();
                        routeWayPoints.setUserId(info.getUserId());
                        mapRouteWayPoints.put(info.getUserId(), routeWayPoints);
                    }

                    ExtendedWayPoint wayPoint = new ExtendedWayPoint(info, i);
                    // Only the first entry of a list with at least two entries, and only when its
                    // type is 0, can become the locked driver start. Example: [A u1 type 0, B u2
                    // type 0, C u1 type 1, D u2 type 1] with needsStartPoi set and no start yet: A
                    // becomes the locked start, B and C go into the list, and D becomes the end.
                    if (i == 0 && wayPointInfoList.size() >= 2 && wayPoint.getType() == 0) {

                        if (data.needsStartPoi) {
                            if (data.startWayPoint == null || isUserWayPointFree(data.startWayPoint, data)) {
                                data.startWayPoint = wayPoint;
                                wayPoint.setLocked(true);
                            }
                        }

                        // Even when no new start point is wanted, the first waypoint is locked if
                        // it belongs to the current start point's user and that user's group has
                        // state 0.
                        if (data.startWayPoint != null && data.startWayPoint.getUserId().equals(routeWayPoints.getUserId()) && routeWayPoints.getState() == 0) {
                            wayPoint.setLocked(true);
                        }
                    }
                    // The last entry is never stored in the list; it becomes data.endWayPoint and
                    // is marked as the end.
                    if (!(i == wayPointInfoList.size() - 1)) {
                        addWayPoint(wayPoint);
                    } else {
                        data.endWayPoint = wayPoint;
                        wayPoint.markAsEnd();
                    }

                    // Type 1 closes a user's group. An end that arrives before any start of that
                    // user marks the group completed.
                    if (wayPoint.getType() == 1) {
                        routeWayPoints.setEnd(wayPoint);
                        if (routeWayPoints.getStart() == null) {
                            routeWayPoints.markCompleted();
                        }
                    } else {
                        routeWayPoints.setStart(wayPoint);
                    }


                }

                data.wayPoints.clear();
                data.wayPoints.addAll(mapRouteWayPoints.values());

                // needsStartPoi is cleared once a start point exists, so later calls only lock the
                // first entry through the same-user check.
                if (data.needsStartPoi && data.startWayPoint != null) {
                    data.needsStartPoi = false;
                    LatLng startPoint = data.startWayPoint.getPosition();
                    data.startPoi = new Poi(null, startPoint, null);
                    // The overlay gets explicit start and end markers only when no entry carries a
                    // valid style of its own.
                    if (overlayManager != null && !hasValidStyle) {
                        overlayManager.setStartPosition(startPoint);
                    }
                }

                // The last entry sets data.endWayPoint on every call, so this reads the point
                // written in the loop above.
                LatLng endPoint = data.endWayPoint.getPosition();
                data.endPoi = new Poi(null, endPoint, null);
                if (overlayManager != null && !hasValidStyle) {
                    overlayManager.setEndPosition(endPoint);
                }

                if (hasValidStyle) {
                    data.startEndMarkersEnabled = false;
                }
            }
        } catch (Throwable e) {
            LogContext lc = new LogContext(data.orderId, data.orderState);
            Logger.error(true, "parseUserInfoWithWayPoints 异常！",
                    LogBuilder.create(lc, new LogRecord(false, "WayPointManager", "parseUserInfoWithWayPoints")), e);

        }
    }




    /**
     * 该用户的路径点是否可以加锁
     */
    private static boolean isUserWayPointFree(ExtendedWayPoint wayPoint, DriverParams data) {
        // Locking is allowed unless this user's group from the previous rebuild exists and has a
        // state other than 0. Having no groups, or no group for this user, also allows it.
        List<RouteWayPoints> routeWayPoints = data.wayPoints;
        if (routeWayPoints == null || routeWayPoints.size() == 0) {
            return true;
        }
        for (RouteWayPoints item : data.wayPoints) {
            if (item.getUserId().equals(wayPoint.getUserId())) {
                return item.getState() == 0;
            }
        }
        return true;
    }
}
