/*
 * Handles the driver side's network traffic for an order. It turns push and long-link messages
 * into numbered messages, and it sends requests for order info, passenger info, the bound route,
 * error events, the route track and the vehicle location. Most queries report their result,
 * possibly null, through sendMessage under a fixed code. uploadTrack is the central path. It reads
 * order state, route info and waypoints from the driver callback, then sends either the full route
 * with traffic or only the position. It stores the upload time and success flags in the shared
 * DriverParams, which later calls use to throttle and to resend.
 */
package com.amap.sctx.driver.net;

import android.content.Context;
import android.location.Location;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.col._3nslsc.mj;
import com.amap.api.col._3nslsc.nr;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.driver.DriverCallback;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.BaseNetManager;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.orderinfo.OrderInfoParams;
import com.amap.sctx.request.orderinfo.OrderInfoParcel;
import com.amap.sctx.request.orderinfo.OrderUploadRequest;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.exchange.ExchangePushBuilder;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryParams;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryRequest;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryResult;
import com.amap.sctx.request.track.upload.TrackUploadData;
import com.amap.sctx.request.track.upload.TrackUploadHandler;
import com.amap.sctx.request.track.upload.TrackUploadRequest;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.trsearch.TraceSearchResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryParams;
import com.amap.sctx.request.userinfo.query.UserInfoQueryRequest;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.vehicle.VehicleDetail;
import com.amap.sctx.request.vehicle.VehicleHolder;
import com.amap.sctx.request.vehicle.VehicleRequest;
import com.amap.sctx.request.vehicle.VehicleResponse;
import com.amap.sctx.request.vehicle.VehicleState;
import com.amap.sctx.core.routeinfo.OrderTrackInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.waypoint.RouteWayPoints;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.waypoint.WayPointGroup;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DriverNetManager extends BaseNetManager {
	/**
	 * Source of navigation, order state, route info and waypoints, and the receiver of posted
	 * messages and error notices. It is set once, in the constructor.
	 */
	private DriverCallback driver = null;
	/**
	 * Taken from the driver once at construction. It holds the order data plus the mutable flags
	 * lastFullUploadTime, pathsUploaded and hasRelayOrder that uploadTrack reads and writes, and
	 * it supplies the log context for createLogInfo.
	 */
	private final DriverParams driverParams;

	/**
	 * The driver must not be null, because its params are read here. The inherited debug flag is
	 * switched on, and every Logger call in this class passes it.
	 */
	public DriverNetManager(DriverCallback driver, Context context) {
		super(context);
		this.debug = true;
		this.driver = driver;
		this.driverParams = driver.getDriverParams();
	}

	/**
	 * Maps the push data type to a message id; any other type is dropped without a message. For
	 * example, "dt_selectpath" becomes sendMessage(1101, payload, true, 100).
	 */
	@Override
	public final void onPushMessage(PushMessage message) {
		if (message == null) {
			return;
		}

		// -1 marks an unmatched type, so the branch below sends nothing.
		int messageId = -1;
		String type = message.getDataType();

		LogBuilder logInfo = createLogInfo("onReceiveAPushMessage", null);
		if ("0_0".equals(type)) {
			Logger.info(debug, "\u53f8\u673a\u7aef\uff0c\u6536\u5230\u9014\u7ecf\u70b9push\u6d88\u606f", logInfo);
			messageId = 1100;
		} else if ("dt_selectpath".equals(type)) {
			Logger.info(debug, "\u53f8\u673a\u7aef\uff0c\u6536\u5230\u9009\u8defpush\u6d88\u606f", logInfo);
			messageId = 1101;
		} else if ("0_3".equals(type)) {
			Logger.info(debug, "\u53f8\u673a\u7aef\uff0c\u6536\u5230push\u7684UserInfo\u6d88\u606f", logInfo);
			messageId = 1102;
		} else if("0_4".equals(type)) {
			Logger.info(debug, "\u53f8\u673a\u7aef\uff0c\u6536\u5230push\u4e58\u5ba2\u901a\u8fc7\u670d\u52a1\u7aef\u9009\u8def\u6d88\u606f", logInfo);
			messageId = 1103;
		}

		if (messageId != -1) {
			// 1100 goes through sendMessage with the third argument false, while 1101 and 1102
			// pass true. 1103 skips sendMessage and is posted straight to the driver.
			if (messageId == 1100) {
				sendMessage(messageId, message.getPayload(), false, 100);
			} else if (messageId == 1103) {
				if(driver != null) {
					// Message.obtain takes an instance from the platform pool rather than
					// allocating a new one. The payload travels unchanged as msg.obj under what
					// 102, with no delay.
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 102;
					msg.obj = message.getPayload();
					driver.postMessage(msg, 0, true);
				}
			} else {
				sendMessage(messageId, message.getPayload(), true, 100);
			}
		}
	}

	/**
	 * Wraps a long-link reply in a TrackUploadResult. It is sent under code 3002, the same code
	 * uploadDriverPosition uses for its HTTP result, so both arrive in the same shape.
	 */
	@Override
	public final void onWebSocketMessage(int messageId, String tag, String message) {
		TrackUploadResult result = new TrackUploadResult();
		result.code = messageId;
		result.message = tag;
		result.detail = message;
		sendMessage(3002, result, false, 0);
	}

	/**
	 * 填充需要上传的订单信息，并上传
	 *
	 * @param infoType 0: 起终点及途经点；1: 仅途经点；3: 仅起终点
	 */
	public final void syncOrderInfo(int infoType) {
		// Any infoType outside the switch, such as 2, uploads only id, type, state, driver
		// position and timestamp, with no endpoints or waypoints. The orderId comes from the base
		// class, not from driverParams.
		OrderInfoParams params = new OrderInfoParams();
		params.orderId = orderId;
		params.orderType = driverParams.orderType;
		params.orderState = driverParams.orderState;
		switch (infoType) {
			case 0:
				params.startPoi = driverParams.startPoi;
				params.endPoi = driverParams.endPoi;
				params.wayPoints = driver.getWayPointManager().getWayPoints();
				break;
			case 1:
				params.wayPoints = driver.getWayPointManager().getWayPoints();
				break;
			case 3:
				params.startPoi = driverParams.startPoi;
				params.endPoi = driverParams.endPoi;
				break;
		}
		params.driverPosition = driverParams.lastPosition;
		params.timestamp = SCTXUtil.formatNow();
		uploadOrderInfo(params);
	}

	/**
	 * The upload runs on TaskExecutor. The outer catch only covers failures to schedule the task;
	 * request errors are caught and logged inside the task. The LogContext is built on the calling
	 * thread from params.
	 */
	public final void uploadOrderInfo(final OrderInfoParams params) {
		final LogContext context = new LogContext(params.orderId,
				params.orderState);
		final LogRecord record = new LogRecord(false, "DriverNetManager", "uploadOrderInfo");
		try {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						record.setDetail(params.toString());
						Logger.info(debug, "\u4e0a\u4f20\u8ba2\u5355\u4fe1\u606f",
								LogBuilder.create(context, record));
						OrderInfoParcel data = new OrderInfoParcel(params);
						BaseRequest request = new OrderUploadRequest(DriverNetManager.this.context, data);
						request.execute();
					} catch (SctxException e) {
						Logger.error(debug,
								"\u4e0a\u4f20\u8ba2\u5355\u4fe1\u606f, \u5931\u8d25\uff01\uff01",
								LogBuilder.create(context, record),
								e);
					} catch (Throwable e) {
						Logger.error(debug,
								"\u4e0a\u4f20\u8ba2\u5355\u4fe1\u606f, \u51fa\u73b0\u5f02\u5e38\uff01\uff01",
								LogBuilder.create(context, record),
								e);
					}
				}
			});
		} catch (Throwable e) {
			Logger.error(debug, "uploadOrderInfo Exception!!!",
					LogBuilder.create(context, record), e);
		}
	}

	/**
	 * 查询乘客信息
	 */
	public final void queryUserInfo() {
		// Returns without a query or a message when there is no driver, the order state is above
		// 2, or the order id is empty. Otherwise the request runs on TaskExecutor.
		try {
            if (driver == null || driver.getOrderState() > 2 || TextUtils.isEmpty(orderId)) {
                return;
            }
            
            final UserInfoQueryParams queryParams = new UserInfoQueryParams(orderId);
            
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserInfoQueryResult result = null;
                    try {
                        result = (UserInfoQueryResult) new UserInfoQueryRequest(
                                context,
                                queryParams
                        ).execute();
                        
                    } catch (SctxException e) {
                        // An SctxException becomes a result carrying its code and message. Any
                        // other Throwable leaves result null.
                        result = new UserInfoQueryResult();
                        result.code = e.getErrorCode();
                        result.message = e.getErrorMessage();
                        Logger.warn(debug, "\u53f8\u673a\u7aef\uff0c\u8bf7\u6c42\u4e58\u5ba2\u4f4d\u7f6e\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + e.getErrorCode(),
                                createLogInfo("queryUserInfo", null));
                    } catch (Throwable e) {
                        Logger.warn(debug, "\u53f8\u673a\u7aef\uff0c\u8bf7\u6c42\u4e58\u5ba2\u4f4d\u7f6e\u5931\u8d25\uff0c"
                                        + " \u5f02\u5e38\u4fe1\u606f\uff1a" + e.getMessage(),
                                createLogInfo("queryUserInfo", null));
                    } finally {
                        // Runs in finally, so 3000 is sent on every path once the task starts,
                        // including a null result.
                        sendMessage(3000, result, false, 0);
                    }
                }
            });
        } catch (Throwable throwable) {
            Logger.error(debug,
                    "queryUserInfo \u5f02\u5e38\uff01",
                    createLogInfo("queryUserInfo", null),
                    throwable);
        }
	}

	/**
	 * 查询历史轨迹
	 */
	public final List<LatLng> getRouteData() {
		// Returns trace points only when the navi path exists, the order state is 3, passed-trace
		// drawing is on, orderProperty is present and both ids are non-empty; all other cases
		// return null.
		if (driver.getNavi() == null) {
			return null;
		}
		
		AMapNaviPath aMapNaviPath = driver.getNavi().getNaviPath();
		if (aMapNaviPath == null) {
			return null;
		}
		
		// The query covers the span from the driver's start upload time to now. It runs on the
		// calling thread, since its result is returned directly.
		long endTime = System.currentTimeMillis();
		
		if(driver.getOrderState() == 3 &&
				driver.getRouteOptions().isDrawPassedTrace() && orderProperty != null) {
			try {
				if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderProperty.getServiceId())) {
					return null;
				}
				TraceSearchResult trsearchResult = SCTXUtil.queryTrackPoints(context,
						orderId, driver.getOrderState(), orderProperty.getServiceId(), driver.getStartUploadTime(), endTime, true);
				if (trsearchResult != null) {
					SCTXTraceResult trackDetail = trsearchResult.traceResult;
					if (trackDetail != null && trackDetail.tracks != null && trackDetail.tracks.size() > 0) {
						
						// Only the first track's points are used.
						List<SCTXTraceLocation> traceLocations = trackDetail.tracks.get(0).getPoints();
						if (traceLocations != null && traceLocations.size() > 0) {
							List<LatLng> anchorPointList = SCTXUtil.extractLocations(traceLocations);

							// Reads the first two route coordinates to get a bearing for the
							// match. A path with fewer than two points throws here, and the catch
							// below turns that into a null return.
							NaviLatLng origin = aMapNaviPath.getCoordList().get(0);
							NaviLatLng secondPoint = aMapNaviPath.getCoordList().get(1);
							LatLng latLng = new LatLng(origin.getLatitude(), origin.getLongitude());

							// Finds the trace point closest to the route origin given that
							// bearing. pair.first is its index in anchorPointList.
							Pair<Integer, LatLng> pair = SpatialRelationUtil.
									calShortestDistancePoint( anchorPointList,
											latLng,
											SCTXUtil.calculateBearing(latLng,
													new LatLng(secondPoint.getLatitude(), secondPoint.getLongitude())),
											2);
							if (pair != null) {
								// This keeps the trace only up to the point matched to the route
								// origin. For example, a match at index 4 in a 10-point trace
								// keeps points 0..4, and a match at the last point keeps them all.
								int index =
										Math.min(pair.first + 1, anchorPointList.size());
								// subList returns a view backed by anchorPointList, not a separate
								// copy.
								return anchorPointList.subList(0, index);
								
							}
							
							// With no matched point, the whole trace is returned.
							return anchorPointList;
						} else {
							Logger.warn(true,
									"\u53f8\u673a\u7aef, \u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0c\u8f68\u8ff9\u4e2d\u6ca1\u6709\u4f4d\u7f6e\u70b9\uff01\uff01",
									createLogInfo("requestHistoryPointsAsync", null));
							return null;
						}
					} else {
						// After this log, control reaches the final return null.
						Logger.warn(true,
								"\u53f8\u673a\u7aef, \u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0c\u6ca1\u6709\u8f68\u8ff9\u6570\u636e\uff01\uff01",
								createLogInfo("requestHistoryPointsAsync", null));
					}
				}
			} catch (Throwable e) {
				Logger.error(true, "\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9 \u5f02\u5e38\uff01",
						createLogInfo("requestHistoryPointsAsync", null), e);
			}
		}
		return null;
	}

	/**
	 * 查询绑定路线
	 */
	public final void queryRouteBin(String userId) {
		// Runs the route query on the calling thread. It returns without a message when the driver
		// or its navi is missing.
		try {
			if (driver == null) {
				return;
			}

			final SelectRouteQueryParams queryParams = new SelectRouteQueryParams();
			queryParams.setOrderId(orderId);

			AMapNavi naviManager = driver.getNavi();
			if (naviManager == null) {
				return;
			}

			// The request carries the route SDK version, the route version and the push data
			// version from the navi, together with the order id and user id.
			queryParams.setRouteSdkVersion(naviManager.getRouteSdkVersion());
			queryParams.setRouteVersion(naviManager.getRouteVersion());
			queryParams.setUserId(userId);
			queryParams.setPushDataNaviVersion(naviManager.getPushDataNaviVersion());

			// Captured before the request. The finally block compares it with the state
			// afterwards.
			final int orderStatus = driver.getOrderState();
			SelectRouteQueryResult result = null;

			LogBuilder logByShare =
					createLogInfo("queryRouteBinByOrderId", null);
			try {
				Logger.info(debug,
						"\u6839\u636e\u8ba2\u5355\u53f7\u67e5\u8be2\u8def\u7ebf", logByShare);
				result = (SelectRouteQueryResult) new SelectRouteQueryRequest(
						context, queryParams
				).execute();
			} catch (SctxException e) {
				result = new SelectRouteQueryResult();
				result.code = e.getErrorCode();
				result.message = e.getErrorMessage();
				Logger.warn(debug,
						"\u6839\u636e\u8ba2\u5355\u53f7\u67e5\u8be2\u8def\u7ebf\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + e.getErrorCode(), logByShare);
			} catch (Throwable e) {
				Logger.warn(debug, "\u6839\u636e\u8ba2\u5355\u53f7\u67e5\u8be2\u8def\u7ebf\u5931\u8d25\uff0c"
						+ "\u5f02\u5e38\u4fe1\u606f\uff1a" + e.getMessage(), logByShare);
			} finally {
				// The result is only sent as 3001 if the order state did not change during the
				// request, so a route fetched for an earlier state is dropped. A non-Sctx
				// Throwable leaves result null, and null is what gets sent.
				if (orderStatus == driver.getOrderState()) {
					sendMessage(3001,
							result, false, 0);
				}
			}
		} catch (Throwable e) {
			nr.c(e,
					"DriverNetManager",
					"queryRouteBinByOrderId");
		}
	}

	/**
	 * 上报异常
	 */
	public final void sendPushEvent(int errorCode, int orderState) {
		// The driver is notified with the configured detail text first. The same code and detail
		// are then uploaded as an exchange event under a fresh random id with convert type 0.
		String errorDetail = SCTXConfig.getErrorDetail(errorCode);
		if (driver != null) {
			driver.notifyError(errorCode, errorDetail);
		}

		uploadExchange(ExchangePushBuilder.build(
				"",
				UUID.randomUUID().toString(),
				0,
				errorCode,
				errorDetail,
				null, false, orderState));
	}

	/**
	 * Works like sendPushEvent, except that a non-empty caller id is kept.
	 */
	public final void sendPushEventWithData(int errorCode, String id, int orderState) {
		String errorDetail = SCTXConfig.getErrorDetail(errorCode);
		if (driver != null) {
			driver.notifyError(errorCode, errorDetail);
		}

		// Convert type 1 marks a caller-supplied id, and 0 marks a generated one. The flag passed
		// to the builder is true here but false in sendPushEvent.
		int convertType;
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			convertType = 0;
		} else {
			convertType = 1;
		}

		uploadExchange(ExchangePushBuilder.build(
				"",
				id,
				convertType,
				errorCode,
				errorDetail,
				null, true, orderState));
	}

	/**
	 * 上传司机位置
	 */
	private void uploadDriverPosition(TrackUploadRequest data) {
		// The long link is used only while it is connected. A successful send there returns
		// without sending a 3002 message from this method.
		TrackUploadHandler request = new TrackUploadHandler(context, data);
		if (isWebSocketConnected()) {
			if (Logger.verbose) {
				Logger.debug(debug, "\u901a\u8fc7\u957f\u94fe\u63a5\u4e0a\u4f20\u53f8\u673a\u4f4d\u7f6e",
						createLogInfo("uploadDriverPosition", null));
			}

			request.useWebSocket = true;
			// When the long link is open, it is tried first. Only on failure does the code fall
			// through to the regular request with useWebSocket turned off.
			if (sendToWebSocket(request.buildJsonBody())) {
				return;
			}

			Logger.warn(debug, "\u901a\u8fc7\u957f\u94fe\u63a5\u4e0a\u4f20\u53f8\u673a\u4f4d\u7f6e\u5931\u8d25",
					createLogInfo("uploadDriverPosition", null));
		}

		// responseCode starts at 1000, so a null result or an exception counts as failure. That
		// failure is logged in the check at the end.
		int responseCode = 1000;
		TrackUploadResult result = null;
		try {
			request.useWebSocket = false;

			result = (TrackUploadResult) request.execute();
			if (result != null) {
				responseCode = result.code;
			}
		} catch (SctxException e) {
			// The SctxException case reports code 1000 instead of the exception's own code, which
			// appears only in the log.
			result = new TrackUploadResult();
			result.code = 1000;
			result.message = e.getErrorMessage();

			Logger.warn(debug, "\u4e0a\u4f20\u53f8\u673a\u4f4d\u7f6e\uff0c"
					+ "\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a" + e.getErrorCode(),
					createLogInfo("uploadDriverPosition", null));
		} catch (Throwable e) {
			nr.c(e,
					"DriverNetManager", "uploadRouteTrackSync");
		} finally {
			// 3002 is sent in finally with whatever result exists, null after a non-Sctx
			// Throwable.
			sendMessage(3002, result, false, 0);
		}

		if (responseCode != 0) {
			Logger.warn(true, "\u4e0a\u4f20\u53f8\u673a\u4f4d\u7f6e\uff0c"
					+ "\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a" + responseCode,
					createLogInfo("uploadDriverPosition", null));
		}
	}

	/**
	 * immediately skips the 1000 ms throttle. withTraffic forces a full route track upload
	 * together with traffic data.
	 */
	public final void uploadTrack(boolean immediately, boolean withTraffic) {
		try {
			// The order state is read once, and every later branch uses this snapshot.
			int orderStatus = driver.getOrderState();

			// 获取上传信息
			OrderTrackInfo routeInfo = driver.getRouteInfo();
			// The driver's params are read again into a local that shadows the field. The flags
			// below are changed on this object.
			DriverParams driverParams = driver.getDriverParams();
			List<ExtendedWayPoint> wayPoints = null;
			
			// State 0 returns before any check or throttle, so lastFullUploadTime is untouched.
			if (orderStatus == 0) {
				Logger.info(debug,
						"\u8ba2\u5355\u72b6\u6001\u4e3a 0\uff0c \u4e0d\u4e0a\u4f20\u8def\u7ebf",
						createLogInfo("uploadTrack", null));
				// 此时不应上传路线
				return;
			}

			// 订单id为空, 无路线信息, 无位置信息, 不上传
			boolean mOrderIdIsNull = SCTXUtil.isBlankString(orderId);
			boolean routeIsNull = routeInfo == null;
			boolean carPositionIsNull
					= routeIsNull || routeInfo.getPosition() == null;
			if (mOrderIdIsNull ||
					routeIsNull || carPositionIsNull) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("mOrderId isEmpty :" + mOrderIdIsNull)
						.append(", routeIsNull :" + routeIsNull)
						.append(", carPositionIsNull :" + carPositionIsNull);
				Logger.info(debug,
						"\u6709\u4fe1\u606f\u4e3a\u7a7a\uff0c \u4e0d\u4e0a\u4f20\u8def\u7ebf",
						createLogInfo("uploadTrack", buffer.toString()));
				return;
			}

			long timeNow = System.currentTimeMillis();
			long MIN_INTERVAL = 1000;
			if (!immediately) {
				// 如果距离上次上传间隔太短, 避免发送过于频繁, 不予处理
				long timeSpan = timeNow - driverParams.lastFullUploadTime;
				if (timeSpan < MIN_INTERVAL) {
					driver.postAction(
							104,
							MIN_INTERVAL - timeSpan);
					return;
				}
			}

			// 是否需要更新路线
			boolean needNavipaths = false;
			// Path data is left out only for an immediate call while a previous path upload
			// succeeded (pathsUploaded is true). Every other case resends the full route.
			if (driverParams.pathsUploaded && immediately) {
				needNavipaths = false;
			} else {
				needNavipaths = true;
			}

			// 填充信息
			TrackUploadData req = new TrackUploadData();
			req.id = orderId;
			req.orderStatus = orderStatus;

			boolean track = true;
			// In status 2 with the trip route shown, route points and paths are withheld.
			// Position and traffic data are still sent.
			if (orderStatus == 2 &&
					driverParams.showTripRouteWhileWaiting) {
				track = false;
			}


			List<RoutePathInfo> pathInfo = routeInfo.getBackupRoutes();
			if (needNavipaths && track) {
				// The path id is the route's end time as a string.
				req.pathId = String.valueOf(routeInfo.getEndTime());
				req.points = routeInfo.getPath();
				req.navipaths = pathInfo;
			} 
			
			// Traffic is sent with a full route, or whenever it is requested, and
			// only if it is non-empty.
			if ((needNavipaths || withTraffic) && routeInfo.getSegments() != null && routeInfo.getSegments().size() > 0)
				// 路况数据
				req.trafficStatus = SCTXUtil.encodeTrafficSegments(routeInfo.getSegments());
			
			
			// Mode 1 encodes the route waypoint list. Any other mode builds a WayPointGroup from
			// the waypoint manager.
			if (driver.getWayPointMode() == 1) {
				// 拼车单 userinfo处理
				List<RouteWayPoints> routeWps = driver.getRouteWayPoints();
				if (routeWps != null && routeWps.size() > 0) {
					req.userInfos = SCTXUtil.encodeOrderWayPoints(routeWps);
					Logger.info(true, "\u62fc\u63a5\u62fc\u8f66\u5355\u9014\u7ecf\u70b9\u4fe1\u606f\uff1a" + req.userInfos,
							createLogInfo("uploadTrack", null));
				}
				
			} else {
				// 单乘客 userinfo处理
				WayPointManager wayPointManager = driver.getWayPointManager();
				
				if (wayPointManager != null) {
					wayPoints = wayPointManager.getWayPoints();
				}

				WayPointGroup waypointGroup = new WayPointGroup();
				boolean hasWp = wayPoints != null && wayPoints.size() > 0;
				if (hasWp) {
					waypointGroup.setWaypoints(wayPoints);
				}
				boolean fillStartEndPoint = false;

				// Origin and destination are attached only after the endpoints changed, and only when
				// there are waypoints or the full route is being sent.
				if (driverParams.uploadEndpoints &&
						((hasWp || needNavipaths))) {
					fillStartEndPoint = true;
				}

				if (fillStartEndPoint) {
					waypointGroup.setDestination(driver.getDestinationPoi());
					waypointGroup.setOrigin(driver.getOriginPoi());
				}

				// Nothing is attached when the group ends up empty, so req.userInfos stays unset.
				if (waypointGroup.hasAnyPoint()) {
					req.userInfos = SCTXUtil.encodeWayPointGroup(waypointGroup);
				}
			}

			// 司机位置
			req.position = routeInfo.getPosition();
			req.direction = routeInfo.getBearing();
			req.speed = routeInfo.getSpeed();
			// matchRoute is 1 when the route info is confirmed, else 0.
			req.matchRoute = routeInfo.isConfirmed()? 1 : 0;
			req.pointIndex = routeInfo.getPriority();

			// Encoded from the backup routes on every call, even when navipaths itself is withheld
			// above.
			req.navipathsInst = SCTXUtil.encodeRouteInfosJson(pathInfo);

			// 剩余距离/时间
			req.distance = routeInfo.getRemainDistance();
			req.duration = routeInfo.getRemainTime();

			// These two fields are filled from the drop-off index and the current index as given
			// by the route info.
			req.tollCost = routeInfo.getDropoffIndex();
			req.trafficLightCount = routeInfo.getCurrentIndex();

			boolean needRelayFirst = false;
			SCTXRelayOrderInfo relayOrders = routeInfo.getRelayOrderInfo();
			// relayFirst becomes 1 only while hasRelayOrder is set. needRelayFirst lets a
			// successful full upload clear that flag below.
			if (relayOrders != null) {
				// 添加接力订单信息
				req.relayOrder = relayOrders;

				if (driverParams.hasRelayOrder) {
					req.relayFirst = 1;
				}

				needRelayFirst = true;
			}

			// 创建TrackUploadRequest
			TrackUploadRequest request = new TrackUploadRequest(req);

			// pathsUploaded is cleared before the upload and set again only on success. A failed
			// upload therefore forces the next call to resend the path.
			if (needNavipaths) {
				driverParams.pathsUploaded = false;
			}

			// An immediate position-only update takes the lighter path, unless traffic is
			// requested or relay-first is flagged. It returns early, so the throttle timestamp is
			// not updated.
			if (immediately && !withTraffic &&
					req.relayFirst != 1) {
				// 不需要上传路线，只上传司机位置
				uploadDriverPosition(request);
				return;
			}
			
			// The throttle above compares against lastFullUploadTime, so it is set before the upload
			// runs, even if the upload then fails.
			driverParams.lastFullUploadTime = timeNow;
			// Only this full-upload path can set pathsUploaded back to true or clear
			// hasRelayOrder, and both happen only when the response code is 0.
			boolean success = uploadRouteTrack(request);
			if (needNavipaths && success) {
				driverParams.pathsUploaded = true;
			}

			// 上传成功后把重算标志置false
			if (needRelayFirst && success) {
				driverParams.hasRelayOrder = false;
			}

		} catch (Throwable throwable) {
			// This catch uses the field driverParams, since the local is out of scope here.
			Logger.error(debug, "uploadTrack \u5f02\u5e38\uff01",
					LogBuilder.create(new LogContext(driverParams.orderId,
							driverParams.orderState),
					new LogRecord(false, "DriverNetManager", "uploadTrack")), throwable);
		}
	}

	/**
	 * The message code follows the payload: 3003 when route points are present, 3004 when only
	 * traffic is present, otherwise 3002. The tag is empty for 3002, so no start log is written.
	 * Returns true only for response code 0.
	 */
	private boolean uploadRouteTrack(TrackUploadRequest data) {
		LogContext context = null;
		TrackUploadResult result = null;
		int responseCode = 1000;
		
		int msgCode = 3002;
		String tag = "";
		
		LogRecord record = new LogRecord(false, "DriverNetManager", "uploadRouteTrackSync");
		try {
			
			if(data.getUploadData() != null) {
				context = new LogContext(data.getUploadData().id, data.getUploadData().orderStatus);
			}
			// Example: a request with route points sends its result as 3003 and logs under the
			// track tag. A traffic-only request uses 3004.
			if (data.getUploadData().points != null &&
					data.getUploadData().points.size() > 0) {
				msgCode = 3003;
				tag = "\u4e0a\u4f20\u8f68\u8ff9\u6570\u636e";
			} else if (data.getUploadData().trafficStatus != null) {
				msgCode = 3004;
				tag = "\u4e0a\u4f20\u8def\u51b5\u6570\u636e";
			}
			if (!TextUtils.isEmpty(tag)) {
				Logger.info(debug, tag,
						LogBuilder.create(context, record));
			}

			BaseRequest request =
					new TrackUploadHandler(this.context, data);
			result = (TrackUploadResult) request.execute();
			if (result != null) {
				responseCode = result.code;
			}
		} catch (SctxException e) {
			result = new TrackUploadResult();
			result.code = 1000;
			result.message = e.getErrorMessage();

			Logger.warn(debug,
					tag + "\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a" + e.getErrorCode(),
					LogBuilder.create(context, record));
		} catch (Throwable e) {
			nr.c(e,
					"DriverNetManager", "uploadRouteTrackSync");
		} finally {
			// Sent in finally, so the receiver also gets a null result after a non-Sctx Throwable.
			sendMessage(msgCode, result, false, 0);
		}
		
		if (responseCode == 0) {
			return true;
		} else {
			Logger.warn(debug,
					tag + "\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a" + responseCode,
					LogBuilder.create(context, record));
			return false;
		}
	}

	/**
	 * Runs on the calling thread and sends 3005 in finally. That result is null after a non-Sctx
	 * Throwable.
	 */
	public final void queryAos() {
		try {
			if (driver == null) {
				return;
			}

			AosUserInfoResult result = null;
			LogBuilder logByShare = createLogInfo("queryAosUserInfoSync", null);
			try {
				Logger.info(debug,
						"\u67e5\u8be2\u5171\u4eab\u4e58\u5ba2adiu", logByShare);
				result = (AosUserInfoResult) new UserInfoRequest(
						context, orderId
				).execute();
			} catch (SctxException e) {
				result = new AosUserInfoResult();
				result.code = e.getErrorCode();
				result.message = e.getErrorMessage();
				Logger.warn(debug,
						"\u67e5\u8be2\u5171\u4eab\u4e58\u5ba2adiu\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + e.getErrorCode(), logByShare);
			} catch (Throwable e) {
				Logger.warn(debug, "\u67e5\u8be2\u5171\u4eab\u4e58\u5ba2adiu\u51fa\u73b0\u5f02\u5e38\uff0c"
						+ "\u5f02\u5e38\u4fe1\u606f\uff1a" + e.getMessage(), logByShare);
			} finally {
				sendMessage(3005,
						result, false, 0);
			}
		} catch (Throwable e) {
			nr.c(e,
					"DriverNetManager", "queryRouteBinByOrderId");
		}
	}

	/**
	 * Runs on TaskExecutor, and any error is only printed. orderProperty is checked inside the
	 * task, at the moment it runs.
	 */
	public final void uploadLocation(final Location location) {
		try {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (orderProperty == null) {
							return;
						}

						uploadVehicleLocation(location);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without a request unless there is a location, an order id, car info and a vehicle
	 * id.
	 */
	private void uploadVehicleLocation(Location location) {
		CarInfo carInfo = orderProperty.getCarInfo();
		if (location == null
				|| TextUtils.isEmpty(orderProperty.getOrderId())
				|| carInfo == null
				|| TextUtils.isEmpty(carInfo.getVehicleID())) {
			return;
		}

		VehicleDetail vehicle = new VehicleDetail();
		vehicle.model = mj.f(context);
		// The detail gets a fresh random id on each call, while the state below carries the car's
		// own vehicle id.
		vehicle.vehicleId = UUID.randomUUID().toString();
		vehicle.timestamp = System.currentTimeMillis();
		vehicle.vehicleName = "vehicles";

		ArrayList<VehicleState> states = new ArrayList<>();
		VehicleState state = new VehicleState();
		// "010" is used as the city whenever the car info has none.
		state.city = TextUtils.isEmpty(carInfo.getCity())
				? "010" : carInfo.getCity();
		state.vehicleId = carInfo.getVehicleID();
		// Truncates toward zero to six decimals, e.g. 39.9087654 becomes 39908765, then 39.908765;
		// -12.3456789 becomes -12.345678. The scaled value fits in an int for any valid latitude
		// or longitude.
		double latitude = (int) (1000000 * location.getLatitude()) / 1000000.0;
		double longitude = (int) (1000000 *location.getLongitude()) / 1000000.0;
		state.position = new LatLng(latitude, longitude);
		state.orderId = orderProperty.getOrderId();
		state.accuracy = location.getAccuracy();
		state.speed = location.getSpeed();
		state.bearing = location.getBearing();
		// Status is fixed at 1, and the state list always holds this single entry.
		state.status = 1;
		state.locTime = location.getTime();
		state.vehicleType = carInfo.getVehicleType();

		states.add(state);
		vehicle.states = states;

		VehicleHolder data = new VehicleHolder(vehicle);
		try {
			requestVehicle(data);
		} catch (SctxException e) {

		}
	}

	private VehicleResponse requestVehicle(VehicleHolder data)
			throws SctxException {
		// Executes on the caller's thread and returns the cast response. uploadVehicleLocation
		// ignores that response.
		VehicleRequest request = new VehicleRequest(context, data);
		return (VehicleResponse) request.execute();
	}

	/**
	 * 创建带有用户和路线上下文的日志信息
	 */
	private LogBuilder createLogInfo(String method, String detail) {
		// The log context uses the order id and order state, and is null only if driver params are
		// absent.
		DriverParams params = this.driverParams;
		LogContext context = params != null ? new LogContext(params.orderId, params.orderState) : null;
		// The record's method name is the caller's label. Its detail is set only when non-empty,
		// so null and "" behave the same.
		LogRecord record = new LogRecord(false, "DriverNetManager", method);
		if (!TextUtils.isEmpty(detail)) {
			record.setDetail(detail);
		}
		return LogBuilder.create(context, record);
	}
}
