/*
 * Draws a driving route on an AMap as three kinds of polylines: a main route textured by traffic
 * state, a history trace of passed points drawn beneath it, and selectable candidate routes
 * wrapped in RoutePolyline objects. updatePolylines is the periodic entry point. It turns the car
 * position into a fractional point index, rebuilds or retextures the main route, and then trims
 * the main route, the history trace and the candidates from the car onward. setRoutes replaces the
 * candidates and sets the frozen flag, after which updatePolylines stops rebuilding the main
 * route. Polyline clicks and selectRoute highlight one candidate and report it to the
 * RoutePolylineListener. readOnly is fixed at construction and turns off click registration,
 * main-route drawing and trimming, selection and zooming.
 */
package com.amap.sctx.overlay.routepolyline;

import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.col._3nslsc.nr;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSegment;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理路线及轨迹
 * 依据输入的路线来在地图上展示路线和轨迹
 * 提供点击路线事件，选择路线等功能
 */
public final class DriveRoutePolyline implements AMap.OnPolylineClickListener {

    /**
     * Map that every polyline here is added to; with a null map, updatePolylines returns at once
     * and no polyline is created.
     */
    private AMap map;

    /**
     * Traffic-textured route ahead of the car. createMainPolyline replaces it on each reset, and
     * it is trimmed with setShownRange as the car advances.
     */
    private Polyline mainPolyline = null;

    /**
     * Passed-point trace drawn at the style's base z-index, so it renders under the main route. It
     * is trimmed with setShownRatio using the index computed in updatePolylines.
     */
    private Polyline historyPolyline = null;

    /**
     * Candidate routes. The list object is the lock for every method that reads or changes it;
     * updatePolylines and setRoutes also hold the instance lock.
     */
    private List<RoutePolyline> segments = new ArrayList<>();

    private RoutePolylineListener selectListener;

    private PolylineStyle style;

    /**
     * Set by freeze and setRoutes and cleared nowhere in this class. While it is true,
     * updatePolylines neither rebuilds nor retextures the main route.
     */
    private boolean frozen = false;

    /**
     * Built once from the style and reused for each history redraw, with only its points and
     * visibility changed. It stays null when style is null, and then no trace is drawn.
     */
    private PolylineOptions historyOptions = null;

    /**
     * Traffic segments recorded at the last main-route rebuild. isRouteChanged compares new lists
     * against it, and clear resets it to null.
     */
    private List<RouteSegment> lastRouteInfos = null;

    private boolean logEnabled = false;

    private boolean readOnly = false;

    /**
     * readOnly is stored after the click-listener decision, so only editable instances register
     * here. A later addClickListener call registers regardless of readOnly.
     */
    public DriveRoutePolyline(AMap map, PolylineStyle style, RoutePolylineListener listener, boolean logEnabled, boolean readOnly) {
        this.logEnabled = logEnabled;
        this.map = map;
        this.style = style;
        this.selectListener = listener;
        if (!readOnly) {
            addClickListener();
        }
        initHistoryOptions();
        this.readOnly = readOnly;
    }

    /**
     * Both lists null counts as unchanged; one null list or a size difference counts as changed.
     * Otherwise entries are compared with equals, and a null entry in the new list is skipped.
     */
    private boolean isRouteChanged(List<RouteSegment> routeInfos) {
        if (routeInfos == null && lastRouteInfos == null) {
            return false;
        }
        if (routeInfos == null || lastRouteInfos == null) {
            return true;
        }
        int size = routeInfos.size();
        if (size != lastRouteInfos.size()) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            RouteSegment info = routeInfos.get(i);
            RouteSegment lastInfo = lastRouteInfos.get(i);
            if (info != null && !info.equals(lastInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 绘制轨迹
     */
    private void drawHistoryPolyline(List<LatLng> historyPoints) {
        // The old trace is removed before the null checks, so a call with null points still takes
        // the trace off the map.
        if (historyPolyline != null) {
            historyPolyline.remove();
        }
        if (historyPoints == null || map == null || historyOptions == null) {
            return;
        }
        // Setting visible(true) on the shared options makes each redrawn trace start visible, even
        // if setVisibility had hidden the previous one.
        historyOptions.visible(true);
        historyOptions.setPoints(historyPoints);
        historyPolyline = map.addPolyline(historyOptions);
    }

    /**
     * Uses the base z-index and the single passed texture, while the main route uses the highest
     * z-index, so the trace never covers the main route.
     */
    private void initHistoryOptions() {
        if (style == null) {
            return;
        }
        //轨迹绘制层，设置style参数。
        historyOptions = new PolylineOptions()
                .zIndex(style.getDimZIndex())
                .width(style.getLineWidth())
                .setCustomTexture(style.getPassedDescriptor())
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound);
    }

    /**
     * Highest z-index plus the five selected traffic textures. The texture indices from
     * SCTXUtil.expandTrafficStatus point into this list's order.
     */
    private PolylineOptions createRouteOptions() {
        if (style == null) {
            return null;
        }
        return new PolylineOptions()
                .zIndex(style.getZIndexHighlight())
                .width(style.getLineWidth())
                .setCustomTextureList(style.getSelectedTextures())
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound);
    }

    /**
     * 绑定路线点击监听器
     */
    public final void addClickListener() {
        if (map != null) {
            map.addOnPolylineClickListener(this);
        }
    }

    public final void removeHistoryPolyline() {
        if (historyPolyline != null) {
            historyPolyline.remove();
            historyPolyline = null;
        }
    }

    public final void freeze() {
        frozen = true;
    }

    /**
     * Matches the tapped polyline's id against each candidate and selects that candidate's route
     * id. Taps on the main route or on the history trace match no candidate and do nothing.
     */
    @Override
    public final void onPolylineClick(Polyline polyline) {
        // 如过 segments 数组没有值，或者 id 不同，则跳过
        // 如果id相同，说明点击到路线上，触发监听器
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        if ((polyline.getId()).equals(routePolyline.getPolylineId())) {
                            selectRoute(String.valueOf(routePolyline.getRouteId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新路线与轨迹的绘制及裁剪
     *
     * @param routeInfos    当前路线的路况信息
     * @param resetPolyline 是否重新创建路线
     */
    public final synchronized void updatePolylines(CopyOnWriteArrayList<LatLng> routePoints,
                                      LatLng carPosition,
                                      List<RouteSegment> routeInfos,
                                      int passedCount, //车处于路线的哪个索引位置
                                      boolean needHistory,
                                      List<LatLng> historyPoints,
                                      boolean cameraLocked,
                                      boolean resetPolyline,
                                      boolean isVisible) {
        // passedCount is the index of the last point the car has passed. A value above the point
        // count drops the whole update; a value equal to it is allowed.
        if (routePoints == null || map == null) {
            return;
        }
        try {
            int allCount = routePoints.size();
            if (passedCount > allCount) {
                return;
            }
            // shownRatio is the car's fractional point index: 12.4 means 40% of the way from point
            // 12 to point 13. It stays 0 when the car is hidden or unknown, and 0 shows the whole
            // route.
            float shownRatio = 0.0F;
            if (isVisible) {
                if (carPosition != null) {
                    shownRatio = calcShownRatio(routePoints, passedCount, carPosition);
                }
            }
            /**
             * 绘制historyOptions，轨迹点
             */
            if (resetPolyline && needHistory) {
                //集合为空，仅使用当前路线绘制轨迹
                if (historyPoints == null || historyPoints.size() == 0) {
                    // With no stored history, the trace is drawn from the route points alone.
                    drawHistoryPolyline(routePoints);
                } else {
                    Logger.info(logEnabled, "添加历史轨迹", LogBuilder.create(null, new LogRecord(false, "DriveRoutePolyline", "updatePolylines")));
                    // History points come first and route points after. The indexPassed formula
                    // below relies on this order to find the car on the trace.
                    List<LatLng> completePoints = new ArrayList<>();
                    completePoints.addAll(historyPoints);
                    completePoints.addAll(routePoints);
                    drawHistoryPolyline(completePoints);
                }
            }
            // Converts shownRatio into a position on the history trace: trace size minus the route
            // points still ahead, plus one. For a 150-point trace built from 50 history and 100
            // route points with shownRatio 20.5, the result is 150 − 79.5 + 1 = 71.5, truncated to
            // 71. The value −1 means there is no trace to trim.
            int indexPassed;
            //在存在历史轨迹的前提下，继续计算历史轨迹点
            if (needHistory && historyPolyline != null) {
                //历史轨迹总长度 - 剩余路线长度 + 1 = 当前点索引
                List<LatLng> historyLinePoints = historyPolyline.getPoints();
                if (!SCTXUtil.isListEmpty(historyLinePoints) && historyLinePoints.size() > 0) {
                    indexPassed = (int) (historyLinePoints.size() - (allCount - shownRatio) + 1);
                } else {
                    indexPassed = -1;
                }
            } else {
                indexPassed = -1;
            }
            //只读模式或已经冻结路线时，不主动绘制路线。
            if (!frozen && !readOnly) {
                // A reset rebuilds the main route, using the car offset only when the camera is
                // locked, records the traffic list and returns. Trimming for that call happens
                // inside createMainPolyline instead of below.
                if (resetPolyline) {
                    createMainPolyline(routePoints, routeInfos, cameraLocked ? shownRatio : 0, indexPassed);
                    lastRouteInfos = routeInfos;
                    return;
                }
                //检测路线是否改变，改变则重新计算路况
                if (isRouteChanged(routeInfos)) {
                    // Without a reset, only the texture indices are refreshed, and only when the
                    // traffic list differs from the one recorded at the last rebuild.
                    this.updateTextureIndex(routeInfos, allCount);
                }
            }

            // Trimming follows the car only while the camera is locked; otherwise every range
            // stays as last set.
            if (!cameraLocked) {
                return;
            }

            if (shownRatio < allCount && isVisible) {
                //更新轨迹的裁剪点
                //总点数大于车点索引则更新轨迹裁剪点
                if (historyPolyline != null && indexPassed > 0) {
                    // indexPassed > 0 also rules out the −1 sentinel, so a trace that could not be
                    // located keeps its current ratio.
                    historyPolyline.setShownRatio(indexPassed);
                }
                // The main route is shown from the car's fractional index to the last point index.
                // Candidates are trimmed against their own geometry in updateSegmentRanges.
                if (!readOnly) {
                    //更新行驶路线裁剪范围
                    if (mainPolyline != null) {
                        //设置路线裁剪的范围
                        mainPolyline.setShownRange(shownRatio, allCount - 1);
                    }
                    if (segments != null) {
                        updateSegmentRanges(carPosition, isVisible);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable is caught and passed to nr.c with the class and method names, so it
            // does not reach the caller.
            nr.c(e, "DriveRoutePolyline", "updatePolylines");
        }
    }

    public final void removeClickListener() {
        if (map != null) {
            map.removeOnPolylineClickListener(this);
        }
    }

    /**
     * 主路线、轨迹或候选路线中是否有可见的
     */
    public final boolean isAnyVisible() {
        if (mainPolyline != null && mainPolyline.isVisible()) {
            return true;
        }
        if (historyPolyline != null && historyPolyline.isVisible()) {
            return true;
        }
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        if (routePolyline.getPolyline().isVisible()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Highlights every candidate whose route id equals id and unhighlights all others, calling the
     * listener once per match. An id that matches nothing clears all highlights and notifies no
     * one. TextUtils.equals treats two nulls as equal.
     */
    public final void selectRoute(String id) {
        if (readOnly) {
            return;
        }
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline item : segments) {
                        boolean isSelected = TextUtils.equals(item.getRouteId(), id);
                        if (isSelected) {
                            item.setHighlighted(true);
                            if (selectListener != null) {
                                selectListener.onRouteSelected(item.getRouteInfo());
                            }
                        } else {
                            item.setHighlighted(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新每条路线段的裁剪范围（仅在存在路线候选时候使用）
     *
     * @param carPosition 当前车的位置，用于计算裁剪范围
     */
    private void updateSegmentRanges(LatLng carPosition, boolean isVisible) {
        // For each candidate, finds the route point nearest the car and turns it into a fractional
        // index. The candidate's polyline is then trimmed from that index to its last point.
        if (segments == null) {
            return;
        }
        synchronized (segments) {
            for (RoutePolyline segment : segments) {
                if (segment == null) {
                    continue;
                }
                List<LatLng> routePoints = segment.getPoints();
                if (routePoints == null) {
                    continue;
                }
                // 深拷贝路线点，不改变原始路线数据
                CopyOnWriteArrayList<LatLng> deepCopy = new CopyOnWriteArrayList<>();
                // The clones go into a CopyOnWriteArrayList because calcShownRatio accepts only
                // that type.
                for (LatLng point : routePoints) {
                    deepCopy.add(point.clone());
                }
                // 计算过点索引
                Pair<Integer, LatLng> calShortestResult = SpatialRelationUtil.calShortestDistancePoint(deepCopy, carPosition);
                // The first element of the pair is the index of the closest point, and it serves
                // as the passed index for the ratio.
                if (calShortestResult != null) {
                    int indexPassed = calShortestResult.first;
                    int totalPoint = deepCopy.size();
                    //没有跑完路线
                    if (indexPassed <= totalPoint) {
                        float shownRatio = 0.0F;
                        if (isVisible) {
                            //计算路线点的裁剪范围
                            if (carPosition != null) {
                                shownRatio = calcShownRatio(deepCopy, indexPassed, carPosition);
                            }
                        }
                        Polyline polyline = segment.getPolyline();
                        if (polyline != null) {
                            polyline.setShownRange(shownRatio, totalPoint - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算当前所在位置的路线裁剪比率
     *
     * @param routePoints   当前路线的点
     * @param indexPassed   已经跑过的路线点
     * @param carPosition   当前路线所在位置
     * @return shownRatio
     */
    private static float calcShownRatio(CopyOnWriteArrayList<LatLng> routePoints,
                                        int indexPassed,
                                        LatLng carPosition) {
        // Adds to indexPassed the car's progress toward the next point, measured on whichever axis
        // changes more between the two points. Example: point 3 at longitude 116.000, point 4 at
        // 116.004 with a smaller latitude change, and the car at 116.001 give 0.001 / 0.004 =
        // 0.25, so the result is 3.25.
        if (carPosition == null) {
            return 0;
        }
        // On or past the last point there is no next point, so the last index is returned. With 10
        // points and indexPassed 9, the result is 9.
        if (routePoints.size() <= indexPassed + 1) {
            return routePoints.size() - 1;
        }
        //当前点与下一个点
        LatLng latLng = routePoints.get(indexPassed);
        LatLng nextLatLng = routePoints.get(indexPassed + 1);
        //根据当前位置，与两个点的距离来计算裁剪百分比。
        boolean lonMoreThanLat = true;
        double longDis = Math.abs(latLng.longitude - nextLatLng.longitude);
        double latDis = Math.abs(latLng.latitude - nextLatLng.latitude);
        if (longDis == 0 && latDis == 0) {
            //除数为0，点完全重合了
            return indexPassed;
        }
        // Dividing by the larger difference keeps the divisor away from zero on segments that run
        // nearly north-south or east-west.
        if (longDis < latDis) {
            lonMoreThanLat = false;
        }
        if (lonMoreThanLat) {
            //已跑过点 + 当前点距离比率
            return (float) (Math.abs(latLng.longitude - carPosition.longitude) / longDis) + indexPassed;
        } else {
            return (float) (Math.abs(latLng.latitude - carPosition.latitude) / latDis) + indexPassed;
        }
    }

    /**
     * Re-derives the texture indices of the existing main route without recreating it; end is the
     * route point count. A null or empty traffic list leaves the textures as they are.
     */
    private void updateTextureIndex(List<RouteSegment> routeInfos, int end) {
        if (routeInfos == null || routeInfos.size() == 0) {
            return;
        }
        List<Integer> trafficStatus = SCTXUtil.expandTrafficStatus(routeInfos, end);
        if (mainPolyline != null) {
            mainPolyline.setCustemTextureIndex(trafficStatus);
        }
    }

    private void createMainPolyline(CopyOnWriteArrayList<LatLng> routePoints,
                                    List<RouteSegment> routeInfos,
                                    float shownRatio,    // 中央的裁剪路线
                                    float historyIndex  // 历史轨迹
    ) {
        // The old main route is removed before the checks, so an empty point list or a missing
        // style leaves no main route drawn.
        if (mainPolyline != null) {
            mainPolyline.remove();
        }
        //路线绘制使用路线绘制项
        if (routePoints == null || routePoints.size() == 0) {
            return;
        }
        PolylineOptions routeOption = createRouteOptions();
        if (routeOption == null || style == null) {
            return;
        }
        routeOption.setCustomTextureList(style.getSelectedTextures());
        routeOption.setPoints(routePoints);
        // The range runs from shownRatio to end − 1, the last point index; a shownRatio of 0 shows
        // the whole route.
        int end = routePoints.size();

        List<Integer> textureIndex = SCTXUtil.expandTrafficStatus(
                routeInfos, end);
        //设置纹理索引。
        routeOption.setCustomTextureIndex(textureIndex);
        routeOption.setShownRange(shownRatio, end - 1);
        if (map != null) {
            mainPolyline = map.addPolyline(routeOption);
            // The trace is trimmed here because the reset path in updatePolylines returns before
            // its own trimming step. A negative index means there is nothing to trim.
            if (historyPolyline != null && historyIndex >= 0) {
                historyPolyline.setShownRatio(historyIndex);
            }
        }
    }

    /**
     * Returns false and keeps the existing candidates when the list is null or empty. Otherwise it
     * removes the old candidate polylines, wraps each non-null path in a new RoutePolyline and
     * freezes the main route.
     */
    public final synchronized boolean setRoutes(List<RoutePathInfo> routeList) {
        if (routeList == null || routeList.size() == 0) {
            return false;
        }
        //替换已有的候选路线。
        synchronized (segments) {
            if (segments.size() > 0) {
                for (RoutePolyline item : segments) {
                    item.removePolyline();
                }
                segments.clear();
            }
            for (RoutePathInfo path : routeList) {
                if (path != null) {
                    segments.add(new RoutePolyline(path, map, style));
                }
            }
        }
        frozen = true;
        return true;
    }

    /**
     * The history flag is honored even in read-only mode; the main route and candidates change
     * only in editable mode.
     */
    public final void setVisibility(boolean visible, boolean needUpdateHistory) {
        if (needUpdateHistory && historyPolyline != null) {
            historyPolyline.setVisible(visible);
        }
        if (readOnly) {
            return;
        }
        if (mainPolyline != null) {
            mainPolyline.setVisible(visible);
        }
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        routePolyline.getPolyline().setVisible(visible);
                    }
                }
            }
        }
    }

    /**
     * Forgets the last traffic list, so the next comparison counts as changed. The history trace
     * survives unless clearHistory is true, and frozen is not reset here.
     */
    public final void clear(boolean clearHistory) {
        lastRouteInfos = null;
        if (clearHistory && historyPolyline != null) {
            historyPolyline.remove();
            historyPolyline = null;
        }
        if (mainPolyline != null) {
            mainPolyline.remove();
            mainPolyline = null;
        }
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        routePolyline.getPolyline().remove();
                    }
                }
                segments.clear();
            }
        }
        Logger.debug(logEnabled, "DriverRoutePolyline remove",
                LogBuilder.create(null, new LogRecord(false, "DriveRoutePolyline", "zoomToSpan")));
    }

    public final boolean containsRoute(String id) {
        if (segments != null) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        if (TextUtils.equals(routePolyline.getRouteId(), id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fits the camera to all candidate points when candidates exist, otherwise to the main route's
     * points, and does nothing when no points are collected. The size is checked again inside the
     * lock because setRoutes or clear may change the list between the two checks.
     */
    public final void zoomToRoutes(int left, int top, int right, int bottom) {
        if (readOnly) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        if (segments != null && segments.size() > 0) {
            synchronized (segments) {
                if (segments.size() > 0) {
                    for (RoutePolyline routePolyline : segments) {
                        List<LatLng> latLngList = routePolyline.getPoints();
                        if (latLngList.size() > 0) {
                            points.addAll(latLngList);
                        }
                    }
                }
            }
        } else if (mainPolyline != null) {
            List<LatLng> latLngList = mainPolyline.getPoints();
            if (latLngList != null && latLngList.size() > 0) {
                points.addAll(latLngList);
            }
        }

        if (points.size() > 0) {
            SCTXUtil.moveCameraToBounds(map, points, left, top, right, bottom);
        }
    }
}
