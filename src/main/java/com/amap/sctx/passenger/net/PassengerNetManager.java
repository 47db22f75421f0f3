/*
 * Runs the passenger side's network work in the background and reports results as messages. Each
 * request method queues a task on the shared TaskExecutor, which builds a request from the
 * inherited context, executes it away from the caller's thread and posts the answer through
 * sendMessage under a result code. When the request fails, the task posts a response built from
 * the error instead. Push messages from the base class arrive in onPushMessage and are reposted
 * under socket codes, most of them delayed by TRACK_QUERY_DELAY. Route queries go through a
 * RouteManager that only exists after startRouteManager has run.
 */
package com.amap.sctx.passenger.net;

import android.content.Context;
import android.os.Parcelable;
import android.util.Pair;

import com.amap.api.col._3nslsc.nr;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.BaseNetManager;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.alert.AlertPushResult;
import com.amap.sctx.request.push.route.RoutePushResult;
import com.amap.sctx.request.route.RouteManager;
import com.amap.sctx.request.selectroute.query.SelectRouteQuery;
import com.amap.sctx.request.selectroute.query.SelectRouteRequest;
import com.amap.sctx.request.selectroute.query.SelectRouteResponse;
import com.amap.sctx.request.selectroute.upload.SelectRouteUpload;
import com.amap.sctx.request.selectroute.upload.SelectRouteUploadRequest;
import com.amap.sctx.request.selectroute.upload.SelectUploadResponse;
import com.amap.sctx.request.trsearch.TraceSearchResult;
import com.amap.sctx.request.track.query.RouteTrackResult;
import com.amap.sctx.request.track.query.TrackQueryHandler;
import com.amap.sctx.request.track.query.TrackQueryParams;
import com.amap.sctx.request.track.query.TrackQueryResponse;
import com.amap.sctx.request.userinfo.upload.PassengerPosition;
import com.amap.sctx.request.userinfo.upload.UserInfoUploadRequest;
import com.amap.sctx.request.waypoints.upload.WaypointsHolder;
import com.amap.sctx.request.waypoints.upload.WaypointsUploadRequest;
import com.amap.sctx.request.waypoints.upload.WaypointsUploadResponse;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;

import java.util.List;

/**
 * 乘客端网络请求管理
 */
public final class PassengerNetManager extends BaseNetManager {

    /**
     * Stays null until startRouteManager runs. Until then requestRoute skips the request silently
     * and no route result is ever posted.
     */
    private RouteManager routeManager;

    public PassengerNetManager(Context context) {
        super(context);
        // debug is the value every boolean helper at the end of the class returns. Setting it
        // false here makes all of them pass false as the first Logger argument.
        debug = false;
    }

    /**
     * Delay passed to sendMessage and sendEmpty when a push is reposted. The request result
     * senders below always pass 0 instead.
     */
    private static final int TRACK_QUERY_DELAY = 100;

    /**
     * 请求/响应
     */
    private static final int GET_ROUTE_RESULT = 2001;

    /**
     * Result codes for the request/response path. Each private send method pairs one of these
     * codes with a Parcelable payload.
     */
    private static final int MSG_SELECT_ROUTE = 2002;
    private static final int MSG_ROUTE_SWITCH = 2003;
    private static final int MSG_ALERT = 2005;

    /**
     * Socket
     */
    private final static int LOCATION_RECEIVED = 1002;
    /**
     * Socket codes used only by onPushMessage. It passes true as the third sendMessage argument,
     * while every request result passes false.
     */
    private final static int ROUTE_SELECT = 1003;
    private final static int ROUTE_UPDATED = 1004;
    private final static int RECEIVE_DRIVE_ALERT = 1005;

    /**
     * Bridges RouteManager callbacks into this manager's message posting. Its constructor is
     * private, so only this class creates it, in startRouteManager.
     */
    public final class RouteResultListener implements RouteManager.Listener {

        private RouteResultListener() {
        }

        @Override
        public void onDriveRouteResult(DriveRouteResult result) {
            // A null drive result is dropped, while a walk result is passed on even when null.
            // Drive results go out as MSG_ALERT (2005), which the controller handles as the drive
            // route result.
            if (result != null) {
                sendAlert(result);
            }
        }

        @Override
        public void onWalkRouteResult(WalkRouteResult result) {
            sendRouteResult(result);
        }
    }

    /**
     * Replaces any earlier RouteManager with a new one bound to the given context and registers a
     * new listener on it. It must run before requestRoute, or route requests are dropped.
     */
    public final void startRouteManager(Context context) {
        routeManager = new RouteManager(context);
        //设置路线查询结果的注册接口
        routeManager.setListener(new RouteResultListener());
    }

    /**
     * The answer does not come back as a return value. It arrives later through
     * RouteResultListener, posted under GET_ROUTE_RESULT for walk routes and MSG_ALERT for drive
     * routes.
     */
    public final void requestRoute(LatLng start, LatLng end, boolean withTraffic) {
        if (routeManager != null) {
            routeManager.requestRoute(start, end, withTraffic);
        }
    }

    /**
     * The same code carries answers to queryRouteTrack and driver positions pushed with type 0_1,
     * so the receiver gets both as TrackQueryResponse objects.
     */
    private static final int MSG_TRACK_POINT = 2000;

    /**
     * 查询历史轨迹数据
     *
     * @param query 历史轨迹查询条件
     */
    public final synchronized void queryRouteTrack(final TrackQueryParams query) {
        // Without a context no task is queued, so no MSG_TRACK_POINT is posted for this query at
        // all.
        if (context == null) {
            return;
        }
        try {
            // The synchronized modifier only covers queuing the task. The request itself runs
            // later on the executor thread without holding this lock.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogBuilder builder = LogBuilder.create(new LogContext(query.getId(), query.getOrderStatus()),
                            new LogRecord(false, "PassengerNetManager", "queryRouteTrack "));
                    // The same buffer is extended later with the point count, so the debug log
                    // there repeats the start text before the count.
                    StringBuffer info = new StringBuffer();
                    info.append("开始查询历史轨迹");
                    Logger.info(false, info.toString(), builder);
                    TrackQueryResponse response = null;
                    try {
                        // 向服务器请求历史轨迹数据
                        response = (TrackQueryResponse) new TrackQueryHandler(getContext(PassengerNetManager.this), query).execute();
                        // routeTrack may be null. The condition below checks it before any use of
                        // it.
                        RouteTrackResult routeTrackResult = response.routeTrack;
                        // The full trace lookup runs only for a complete query, a known order and
                        // a server track in status 3 with a first segment (the controller draws no
                        // shorter route); any other case sends the server response through
                        // unchanged.
                        if (query.isComplete() && routeTrackResult != null && getOrderProperty(PassengerNetManager.this) != null &&
                                routeTrackResult.getOrderStatus() == 3 && routeTrackResult.getPoints() != null && routeTrackResult.getPoints().size() > 1) {
                            //如果是三段式完整拉去轨迹，需要根据服务端的返回和query中的参数，去测绘端请求轨迹，计算最适匹配点并赋值
                            long dropOffTime;
                            // The drop-off time is the server's via-points time parsed as a
                            // timestamp. When that string is blank, the current time is used, so
                            // the search runs up to now.
                            String passengerDropOffTimeString = routeTrackResult.getViaPointsTime();
                            if (SCTXUtil.isBlankString(passengerDropOffTimeString)) {
                                dropOffTime = System.currentTimeMillis();
                            } else {
                                dropOffTime = SCTXUtil.parseTimestamp(passengerDropOffTimeString);
                            }
                            // The pick-up time is the query's own timestamp. When that is 0, the
                            // server's resultDetail string is parsed instead, and if that string
                            // is blank too the time stays 0.
                            long pickUpTime = query.getTimestamp();
                            if (pickUpTime == 0) {
                                String autoPickupTimeString = routeTrackResult.resultDetail;
                                if (!SCTXUtil.isBlankString(autoPickupTimeString)) {
                                    pickUpTime = SCTXUtil.parseTimestamp(autoPickupTimeString);
                                }
                            }
                            // Searches the recorded track between pickUpTime and dropOffTime for
                            // this order, status and service. All three order-property accessors
                            // used here return the same orderProperty field.
                            TraceSearchResult traceSearchResult = SCTXUtil.queryTrackPoints(getContextForTrack(PassengerNetManager.this),
                                    getOrderPropertyForTrack(PassengerNetManager.this).getOrderId(),
                                    query.getOrderStatus(),
                                    getOrderPropertyForSelect(PassengerNetManager.this).getServiceId(),
                                    pickUpTime,
                                    dropOffTime,
                                    false);
                            if (traceSearchResult != null) {
                                if (traceSearchResult.traceResult != null && traceSearchResult.traceResult.tracks != null && traceSearchResult.traceResult.tracks.size() > 0) {
                                    // Only the first returned track is used. Any further tracks
                                    // are ignored.
                                    List autoCarPosArrayList = traceSearchResult.traceResult.tracks.get(0).getPoints();
                                    if (autoCarPosArrayList != null && autoCarPosArrayList.size() > 0) {
                                        if (Logger.debugEnabled) {
                                            info.append(", 查询历史轨迹结束，历史轨迹点个数：" + autoCarPosArrayList.size());
                                            Logger.debug(false, info.toString(), builder);
                                        }
                                        List<LatLng> realLatLngs = SCTXUtil.extractLocations(autoCarPosArrayList);
                                        // The reference is the server track's first point, facing
                                        // the bearing from it toward its second point. This is why
                                        // the condition above needs more than one point.
                                        LatLng startPositionOffRouteWay = (LatLng) routeTrackResult.getPoints().get(0);
                                        float realBearing = SCTXUtil.calculateBearing(startPositionOffRouteWay, (LatLng) routeTrackResult.getPoints().get(1));
                                        // Searches the recorded points for the one closest to the
                                        // reference along that bearing, with 2.0 passed as the
                                        // last argument. The result is the match's index paired
                                        // with a LatLng, or null.
                                        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(realLatLngs, startPositionOffRouteWay, realBearing, 2.0);
                                        // Example: a match at index 4 out of 10 points gives
                                        // subList(0, 5), which is points 0 to 4. Math.min keeps
                                        // the end no larger than the list size. When there is no
                                        // match, the whole recorded list becomes historyPoints.
                                        if (pair != null) {
                                            //找到了适合的点，去除当前点和目标点之间的所有点，赋值给routeTrackResult.historyPoints
                                            routeTrackResult.historyPoints = realLatLngs.subList(0, Math.min(pair.first + 1, realLatLngs.size()));
                                        } else {
                                            routeTrackResult.historyPoints = realLatLngs;
                                        }
                                    } else {
                                        // An empty track or an empty result only logs a warning.
                                        // historyPoints stays unset, and the server response is
                                        // still posted in finally.
                                        Logger.warn(isTrackEnabled(PassengerNetManager.this), "乘客端, 查询历史轨迹，轨迹中没有位置点！！", builder);
                                    }
                                } else {
                                    Logger.warn(isTrackActive(PassengerNetManager.this), "查询到的历史轨迹为空！", builder);
                                }
                            }
                        }
                    } catch (SctxException e) {

                        // A SctxException from execute() leaves response null, so an error
                        // response is built here; an exception after a successful request keeps
                        // the server response and does not record the error.
                        if (response == null) {
                            response = new TrackQueryResponse();
                            response.code = e.getErrorCode();
                            response.message = e.getMessage();
                        }
                        Logger.warn(false, "查询路线数据失败！错误信息【" + e.getErrorMessage()
                                + ":" + e.getErrorMessage() + "】", builder);
                    } catch (Throwable throwable) {
                        // Any other failure is only logged. response keeps what it already held,
                        // which is null if execute itself threw.
                        Logger.error(false, "查询路线数据发生异常", builder, throwable);
                    } finally {
                        // Because this runs in finally, each queued query posts exactly one
                        // MSG_TRACK_POINT, with the server response, an error response or null.
                        sendTrackPoint(response);
                    }

                }
            });
        } catch (Throwable e) {
            // Catches a failure to queue the task itself. In that case the query never runs and
            // nothing is posted.
            nr.c(e, "PassengerNetManager", "queryRouteTrack ");
        }
    }

    /**
     * 更新途经点到服务器
     *
     * @param container 途经点容器
     */
    public final synchronized void uploadWayPoints(final WaypointsHolder container) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The log context uses the waypoints' orderId with status fixed at 0. Unlike
                    // the query methods, this upload posts no message; its outcome is only logged.
                    LogBuilder builder = LogBuilder.create(new LogContext(container.getWaypoints().orderId, 0),
                            new LogRecord(false, "PassengerNetManager", "uploadWayPoints"));
                    try {
                        WaypointsUploadResponse response = (WaypointsUploadResponse) new WaypointsUploadRequest(
                                getContextForUpload(PassengerNetManager.this), container).execute();
                        // The detail text is looked up from the response code through SCTXConfig,
                        // so a successful upload is logged with its code too.
                        Logger.info(isUploadEnabled(PassengerNetManager.this),
                                "上传途经点结果==>" + " errorCode:"
                                        + response.code + ", detail:" + SCTXConfig.getErrorDetail(response.code), builder);
                    } catch (SctxException e) {
                        Logger.error(isUploadActive(PassengerNetManager.this),
                                "上传途经点失败，错误码：" + e.getErrorCode(), builder, e);
                    } catch (Throwable throwable) {
                        Logger.error(isSelectEnabled(PassengerNetManager.this),
                                "上传途经点发生异常：" + throwable.getMessage(), builder, throwable);
                    }
                }
            });
        } catch (Throwable e) {
            nr.c(e, "PassengerNetManager", "uploadWayPoints");
        }
    }

    /**
     * 上传乘客位置到服务器
     *
     * @param passengerPos  乘客位置
     * @param orderId 订单ID
     */
    public final synchronized void uploadPassengerPosition(final String orderId,
                                                           final AMapLocation passengerPos) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Logs under the manager's stored orderId, which can differ from the orderId
                    // argument that is actually uploaded.
                    LogBuilder builder = LogBuilder.create(new LogContext(getOrderId(PassengerNetManager.this), 0),
                            new LogRecord(false, "PassengerNetManager", "uploadPassengerPosition"));
                    try {
                        //转换实体
                        PassengerPosition passengerUploadInfo = new PassengerPosition();
                        // Copies the fix into the upload entity. Accuracy is passed on as is, the
                        // time is formatted into a string, and latitude and longitude become a
                        // LatLng.
                        passengerUploadInfo.setOrderId(orderId);
                        passengerUploadInfo.setAccuracy(passengerPos.getAccuracy());
                        passengerUploadInfo.setTime(SCTXUtil.formatTimestamp(passengerPos.getTime()));
                        passengerUploadInfo.setLocation(new LatLng(passengerPos.getLatitude(), passengerPos.getLongitude()));
                        BaseRequest request = new UserInfoUploadRequest(
                                getContextForPosition(PassengerNetManager.this), passengerUploadInfo);
                        // websocket可用时通过websocket上传，否则走普通请求
                        if (isWebSocketConnected()) {
                            // The flag is set on both paths before sending. Over the socket only
                            // the JSON body is sent; over the plain request the result is not
                            // read, and only exceptions are logged.
                            request.useWebSocket = true;
                            sendToWebSocket(((UserInfoUploadRequest) request).buildJsonBody());
                        } else {
                            request.useWebSocket = false;
                            request.execute();
                        }
                    } catch (SctxException e) {
                        Logger.warn(isPositionEnabled(PassengerNetManager.this),
                                "上传乘客位置失败！！错误信息："
                                        + e.getErrorCode() + ", "
                                        + e.getErrorMessage(), builder);
                    } catch (Throwable throwable) {
                        Logger.error(isPositionActive(PassengerNetManager.this),
                                "上传乘客位置异常！", builder, throwable);
                    }
                }
            });
        } catch (Throwable e) {
            nr.c(e, "PassengerNetManager", "uploadPassengerPosition");
        }
    }

    /**
     * 下发预估算路请求
     *
     * @param calcQuery 预估算路查询条件
     */
    public final void calcRouteForSelect(final SelectRouteQuery calcQuery) {
        try {
            // This method is not synchronized, unlike the uploads above. Each call queues its own
            // independent task.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogBuilder builder = LogBuilder.create(new LogContext(calcQuery.getOrderId(), 0),
                            new LogRecord(false, "PassengerNetManager", "calcRouteForSelect"));
                    SelectRouteResponse response = null;
                    try {
                        Logger.info(isSelectActive(PassengerNetManager.this),
                                "乘客端，查询路线，用于行前选路", builder);
                        response = (SelectRouteResponse) new SelectRouteRequest(getContextForSelect(PassengerNetManager.this), calcQuery).execute();
                    } catch (SctxException e) {
                        // A SctxException becomes a response carrying its code, message and
                        // SCTXConfig detail, so the receiver sees a coded failure rather than
                        // nothing.
                        response = new SelectRouteResponse();
                        response.code = e.getErrorCode();
                        response.message = e.getErrorMessage();
                        response.detail = SCTXConfig.getErrorDetail(e.getErrorCode());
                        Logger.error(isRouteEnabled(PassengerNetManager.this),
                                "乘客端，行前算路失败！", builder, e);
                    } catch (Throwable throwable) {
                        // Any other Throwable leaves response null, and finally still posts
                        // MSG_SELECT_ROUTE with that null.
                        Logger.error(isRouteActive(PassengerNetManager.this),
                                "乘客端，行前算路出现异常！！", builder, throwable);
                    } finally {
                        sendSelectRoute(response);
                    }
                }
            });
        } catch (Throwable e) {
            nr.c(e, "PassengerNetManager", "calcRouteForSelect");
        }
    }

    /**
     * 上传选中的路线ID
     *
     * @param selectedRouteInfo 路线ID等参数
     */
    public final void uploadSelectedRouteId(final SelectRouteUpload selectedRouteInfo) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                // The response is held in a field of the task object rather than a local variable.
                // It starts as null for each queued task and is read in finally.
                SelectUploadResponse uploadResponse = null;

                @Override
                public void run() {
                    LogBuilder builder = LogBuilder.create(new LogContext(selectedRouteInfo.getOrderId(), selectedRouteInfo.getOrderStatus()),
                            new LogRecord(false, "PassengerNetManager", "uploadSelectedRouteId"));
                    try {
                        Logger.info(isSwitchEnabled(PassengerNetManager.this),
                                "上传选中的路线ID", builder);
                        uploadResponse = (SelectUploadResponse) new SelectRouteUploadRequest(getContextForSwitch(
                                PassengerNetManager.this), selectedRouteInfo).execute();
                    } catch (SctxException e) {
                        // The error response carries only the code and message. Unlike
                        // calcRouteForSelect, no detail text is filled in.
                        uploadResponse = new SelectUploadResponse();
                        uploadResponse.code = e.getErrorCode();
                        uploadResponse.message = e.getErrorMessage();
                        Logger.error(isSwitchActive(PassengerNetManager.this),
                                "乘客端，上传选中的路线失败！！" + e.getErrorMessage(), builder, e);
                    } catch (Throwable throwable) {
                        Logger.error(isAlertEnabled(PassengerNetManager.this),
                                "乘客端，上传选中的路线出现异常！" + throwable.getMessage(), builder, throwable);
                    } finally {
                        // MSG_ROUTE_SWITCH is posted on every path. The payload is null when
                        // something other than a SctxException was thrown.
                        sendRouteSwitch(uploadResponse);
                    }
                }
            });
        } catch (Throwable e) {
            nr.c(e, "PassengerNetManager", "uploadSelectedRouteId");
        }
    }

    /**
     * All five result senders pass false and a delay of 0. Only the push handling below passes
     * true, and it mostly uses TRACK_QUERY_DELAY.
     */
    private void sendTrackPoint(Parcelable data) {
        sendMessage(MSG_TRACK_POINT, data, false, 0);
    }

    private void sendSelectRoute(Parcelable data) {
        sendMessage(MSG_SELECT_ROUTE, data, false, 0);
    }

    private void sendRouteSwitch(Parcelable data) {
        sendMessage(MSG_ROUTE_SWITCH, data, false, 0);
    }

    private void sendAlert(Parcelable data) {
        sendMessage(MSG_ALERT, data, false, 0);
    }

    private void sendRouteResult(Parcelable data) {
        sendMessage(GET_ROUTE_RESULT, data, false, 0);
    }

    @Override
    public final void onPushMessage(PushMessage message) {
        // A null message is ignored before any log context is built.
        if (message == null) {
            return;
        }
        LogBuilder builder = LogBuilder.create(new LogContext(orderId, 0),
                new LogRecord(false, "PassengerNetManager", "onReceiveAPushMessage"));

        // The types are tested with separate if statements rather than else-if. Since the four
        // strings differ, one message matches at most one branch.
        String type = message.getDataType();

        if ("0_1".equals(type)) {
            if (Logger.debugEnabled) {
                Logger.debug(isTrackEnabled(this),
                        "乘客端收到push消息，司机位置更新", builder);
            }
            //服务端位置推送消息
            RouteTrackResult carMovePos = (RouteTrackResult) message.getPayload();
            if (carMovePos != null) {
                // A pushed driver position is wrapped like a query answer, with code 0 and status
                // 1, so it reaches the receiver under the same MSG_TRACK_POINT code.
                TrackQueryResponse response = new TrackQueryResponse();
                response.code = 0;
                response.routeTrack = carMovePos;
                response.status = 1;
                sendMessage(MSG_TRACK_POINT, response, true, TRACK_QUERY_DELAY);
            }
            // LOCATION_RECEIVED is posted for every 0_1 push, even when the position payload is
            // null.
            sendEmpty(LOCATION_RECEIVED, TRACK_QUERY_DELAY);
        }

        if ("dt_selectpath".equals(type)) {
            Logger.info(isTrackEnabled(this),
                    "乘客端收到push消息，司机端切换路线结果",
                    builder);
            // The payload is cast and forwarded without a null check and without delay, unlike the
            // other push types.
            RoutePushResult pushIDMessage = (RoutePushResult) message
                    .getPayload();
            sendMessage(ROUTE_SELECT, pushIDMessage, true, 0);
        }

        if ("0_2".equals(type)) {
            Logger.info(isTrackEnabled(this),
                    "乘客端收到push消息，通知进行路线更新",
                    builder);
            // A route update carries no payload; only the code signals it, after
            // TRACK_QUERY_DELAY.
            sendMessage(ROUTE_UPDATED, null, true, TRACK_QUERY_DELAY);
        }
        // alert
        if ("dt_alert".equals(type)) {
            // An alert without data has nothing to pass on.
            AlertPushResult alertResult = (AlertPushResult) message.getPayload();
            if (alertResult != null) {
                Logger.info(isTrackEnabled(this),
                        "乘客端收到pushAlert消息，errorCode:" + alertResult.getErrorCode()
                                + ", detail: " + alertResult.getDetail(), builder);
                sendMessage(RECEIVE_DRIVE_ALERT, alertResult, true, TRACK_QUERY_DELAY);
            }
        }
    }

    @Override
    public final void onWebSocketMessage(int errorCode, String errorMessage,
                                    String errorDetail) {
        // Codes 0 and 10000 return without logging. Any other code is logged as a failed position
        // upload through the websocket.
        if (errorCode == 0 || errorCode == 10000) {
            return;
        }
        LogBuilder builder = LogBuilder.create(new LogContext(orderId, 0),
                new LogRecord(false, "PassengerNetManager", "onReceiveAPushMessage"));
        Logger.error(debug, "通过websocket上传位置失败，错误码：" + errorCode, builder, null);

    }

    /**
     * The static accessors below read inherited fields for the anonymous tasks. Each Context
     * accessor returns the same context field, and each OrderProperty accessor returns the same
     * orderProperty field.
     */
    private static Context getContext(PassengerNetManager instance) {
        return instance.context;
    }

    private static OrderProperty getOrderProperty(PassengerNetManager instance) {
        return instance.orderProperty;
    }

    private static Context getContextForTrack(PassengerNetManager instance) {
        return instance.context;
    }

    private static OrderProperty getOrderPropertyForTrack(PassengerNetManager instance) {
        return instance.orderProperty;
    }

    private static OrderProperty getOrderPropertyForSelect(PassengerNetManager instance) {
        return instance.orderProperty;
    }

    /**
     * Every boolean helper from here to the end returns debug, whatever its name. They only decide
     * the first argument of the Logger calls.
     */
    private static boolean isTrackEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isTrackActive(PassengerNetManager instance) {
        return instance.debug;
    }

    private static Context getContextForUpload(PassengerNetManager instance) {
        return instance.context;
    }

    private static boolean isUploadEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isUploadActive(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isSelectEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    /**
     * Returns the stored orderId field, not the orderId passed to uploadPassengerPosition.
     */
    private static String getOrderId(PassengerNetManager instance) {
        return instance.orderId;
    }

    private static Context getContextForPosition(PassengerNetManager instance) {
        return instance.context;
    }

    private static boolean isPositionEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isPositionActive(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isSelectActive(PassengerNetManager instance) {
        return instance.debug;
    }

    private static Context getContextForSelect(PassengerNetManager instance) {
        return instance.context;
    }

    private static boolean isRouteEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isRouteActive(PassengerNetManager instance) {
        return instance.debug;
    }

    private static boolean isSwitchEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

    private static Context getContextForSwitch(PassengerNetManager instance) {
        return instance.context;
    }

    private static boolean isSwitchActive(PassengerNetManager instance) {
        return instance.debug;
    }

    /**
     * Used by the general failure log in uploadSelectedRouteId. Like the other boolean helpers, it
     * returns debug.
     */
    private static boolean isAlertEnabled(PassengerNetManager instance) {
        return instance.debug;
    }

}
