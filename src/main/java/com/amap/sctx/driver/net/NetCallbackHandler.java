/*
 * Processes the driver side's network results and push messages on a background thread of its own.
 * The constructor starts a HandlerThread, and its ResponseHandler dispatches each Message by its
 * what code to a private processor. Most processors read a Parcelable stored under "p_result" in
 * the message Bundle and update the DriverParams fields. They report outcomes through notifyError,
 * sendPushMessage or delayed postAction codes such as 101, 106 and 108. Some processors keep
 * polling loops going by posting the next request themselves. Because every message runs on the
 * one looper, processors never run at the same time as each other.
 */
package com.amap.sctx.driver.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.ExtendedWayPoint;
import com.amap.sctx.core.tsapielement.PickupPointXml;
import com.amap.sctx.driver.DriverCallback;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.navi.NaviUtil;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.push.exchange.ExchangePushBuilder;
import com.amap.sctx.request.push.route.RoutePushResult;
import com.amap.sctx.request.selectroute.query.SelectRouteData;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryResult;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.userinfo.query.LocationInfo;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.waypoints.query.WayPointQueryResult;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class NetCallbackHandler {

	/**
	 * Thread whose looper backs responseHandler. destroy sets it to null after quitting, so a
	 * second destroy call does nothing.
	 */
	private HandlerThread handlerThread = null;

	/**
	 * Handed out by getCallback so callers can post result messages to it. destroy does not set it
	 * to null, so messages posted after destroy reach a looper that has quit and are not handled.
	 */
	private ResponseHandler responseHandler = null;

	/**
	 * Taken once from the driver manager at construction. Processors read and write its fields in
	 * place rather than copying them.
	 */
	private DriverParams params = null;

	private DriverCallback driverManager = null;

	/**
	 * The thread must be started before getLooper, which returns null for a thread that is not
	 * started. The driverManager argument is used at once to fetch the params, so it cannot be
	 * null here.
	 */
	public NetCallbackHandler(DriverCallback driverManager) {
		handlerThread = new HandlerThread("DriverControllerResponseHandlerThread");
		handlerThread.start();
		responseHandler = new ResponseHandler(handlerThread.getLooper());
		this.driverManager = driverManager;
		this.params = driverManager.getDriverParams();
	}

	/**
	 * 处理轨迹上传失败情况
	 */
	private void processRouteUploadResult(Message msg) {
		if (msg == null) {
			return;
		}

		Bundle result = msg.getData();
		if (result == null) {
			return;
		}

		// The class loader must be set before getParcelable, or the Bundle cannot rebuild the
		// TrackUploadResult class from the parcel.
		result.setClassLoader(TrackUploadResult.class.getClassLoader());
		TrackUploadResult trackUploadResult = result.getParcelable("p_result");
		if (trackUploadResult == null) {
			return;
		}

		int code = trackUploadResult.code;
		String detail = trackUploadResult.message;
		try {
			// Only 3003 failures count toward the retry limit. After ten in a row, uploadInterval
			// widens to 60000, 1000 is reported, and the method returns before the normal handling
			// below. A 3002 result or a success resets retryCount to 0, so the ten failures must
			// be uninterrupted.
			if (code != 0 && msg.what == 3003) {
				params.retryCount++;
				if (params.retryCount >= 10) {
					params.uploadInterval = 60000;
					params.retryCount = 0;
					Logger.warn(true, "司机端，连续多次轨迹上传失败", LogBuilder.create(new LogContext(params.orderId, params.orderState), new LogRecord(false, "DriverResponseHandler", "processRouteUploadResult")));
					if (this.driverManager != null) {
						driverManager.notifyError(1000,
							SCTXConfig.getErrorDetail(1000));
					}
					return;
				}
			}

			// Any result that gets this far restores the configured upload interval, or 10000 ms
			// when there are no options. This undoes an earlier widening to 60000.
			RouteOverlayOptions routeOptions = driverManager.getRouteOptions();
			this.params.uploadInterval = routeOptions != null ? routeOptions.getIntervalUploadDriverPosition() : 10000;
			if (code == 0 || msg.what != 3003) {
				params.retryCount = 0;
			}
			// Only results that are not cut off by the retry limit are time-stamped here.
			params.lastUploadResultTime = System.currentTimeMillis();

			// The raw code and message are forwarded unchanged, so a success is reported as code
			// 0.
			if (this.driverManager != null) {
				driverManager .notifyError(code, detail);
			}
		} catch (Throwable e) {
			Logger.error(true, "doProcessRouteUploadResult", LogBuilder.create(new LogContext(params.orderId, params.orderState),
				new LogRecord(false, "DriverResponseHandler", "processRouteUploadResult")), e);
		}

	}

	/**
	 * Handles 3005. Success needs code 10000 or 0 and a non-empty data string, which is passed to
	 * navigation as the passenger adiu. The log builder is made before the null checks, so params
	 * must already be set.
	 */
	public final void processAosUserInfoResult(Message msg) {
		LogContext context = new LogContext(params.orderId, params.orderState);
		LogRecord logRecord = new LogRecord(false, "DriverResponseHandler", "processQueryAosUserInfoResult");
		LogBuilder logBuilder = LogBuilder.create(context, logRecord);
		if (msg == null) {
			return;
		}

		Bundle result = msg.getData();
		if (result == null) {
			return;
		}
		result.setClassLoader(AosUserInfoResult.class.getClassLoader());
		AosUserInfoResult aosUserInfoResult = result.getParcelable("p_result");
		if (aosUserInfoResult == null) {
			return;
		}
		StringBuffer errorMsg = new StringBuffer();
		errorMsg.append("获取共享乘客Adiu");
		if ((aosUserInfoResult.code == 10000 || aosUserInfoResult.code == 0)
			&& !TextUtils.isEmpty(aosUserInfoResult.data)) {
			// A success clears the retry counter, so a later query that fails again gets three
			// fresh retries.
			this.params.aosQueryRetries = 0;
			this.params.aosUserInfoQueried = true;
			String shareAdiu = aosUserInfoResult.data;
			AMapNavi navi = driverManager.getNavi();
			if (navi != null) {
				Logger.debug(true, "设置是否共享adiu！" +shareAdiu, logBuilder);
				navi.setSCTXPassangerAdiu(shareAdiu);
			}
			errorMsg.append("成功！");
			Logger.info(true, errorMsg.toString(), logBuilder);
		} else {
			errorMsg.append(", 失败！");
			// Each of retry counts 0, 1 and 2 schedules status 108 after 5000 ms, so at most three
			// retries follow the first failure. At 3, aosUserInfoQueried is set
			// anyway and the passenger adiu is cleared, so navigation proceeds without it.
			if (this.params.aosQueryRetries<3) {
				// Posting 108 again after 5000 ms makes the driver manager repeat the query. Its
				// result comes back here as another 3005.
				driverManager.postAction(108, 5000);
				Logger.info(true, errorMsg.append("5秒后重新尝试一次。").toString(), logBuilder);
				this.params.aosQueryRetries++;
			} else {
				Logger.info(true, errorMsg.toString(), logBuilder);
				this.params.aosUserInfoQueried = true;
				AMapNavi navi = this.driverManager.getNavi();
				if (navi != null) {
					navi.setSCTXPassangerAdiu(null);
				}
			}
		}
	}

	/**
	 * 处理司机端路线指令推送的消息
	 * @param msg
	 */
	private void processPushSelectRouteInfo(Message msg) {
		if (msg == null) {
			return;
		}

		Bundle result = msg.getData();
		if (result == null) {
			return;
		}

		String routeId = null;

		LogContext context = new LogContext(params.orderId, params.orderState);
		LogRecord logRecord = new LogRecord(false, "DriverResponseHandler", "processPushSelectRouteInfo");
		LogBuilder logBuilder = LogBuilder.create(context, logRecord);

		int status = 0;
		// Below orderState 2 the push is ignored. At 2 it only requests a sync (status 102), and
		// only in waiting mode 1 with passenger route choice. Only orderState 3 can select a path.
		if (params.orderState < 2) {
			Logger.info(true, "司机端，等客状态之前不需要还原乘客选择的路线", logBuilder);
			return;
		} else if (params.orderState == 2) {
			if (params.waitingMode == 1 && params.passengerSelectRouteEnabled) {
				Logger.info(true, "司机端，等客状态下同步乘客端选择路线", logBuilder);
				this.driverManager.postAction(102, 0);
			}
			return;
		}

		result.setClassLoader(RoutePushResult.class.getClassLoader());
		// A null result still leads to a 3008 reply, with a null routeId and a null trace id.
		RoutePushResult routePushResult = result.getParcelable("p_result");
		AMapNavi navi = this.driverManager.getNavi();
		DriverRouteManager.OnSelectRouteListener listener = this.driverManager.getSelectRouteListener();
		if (routePushResult != null) {
			routeId = routePushResult.getRouteId();
			if (params.orderState == 3 && navi != null) {
				// Only a positive path index counts as found, so the selection goes ahead only in
				// that case.
				if (NaviUtil.findPathIndex(navi, routeId) > 0) {
					// 根据乘客selectRouteID求导航路线结果，并选中该条路线
					navi.selectMainPathID(Long.parseLong(routeId));
					if (listener != null) {
						try {
							// Exceptions from the listener are caught, so the route update and the
							// 3007 reply still happen.
							listener.onSelectRouteId(routeId, 0);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					// 发送路线更新消息
					String validTime = SCTXUtil.formatNow();
					LatLng curPosition = routePushResult.getPosition();
					// The route update is timed by the current time and carries the position from
					// the push.
					sendRouteUpdateMessage(routeId, validTime, curPosition);
					status = 1;
				} else {
					Logger.warn(true, "司机端，收到push选择路线，routeId不存在：" + routeId, logBuilder);
				}
			}
		}

		// 3007 is reported only when a path was selected. Every other outcome, including missing
		// navi or orderState above 3, reports 3008. A reply is sent either way.
		int code = status != 0 ? 3007 : 3008;
		String detail = SCTXConfig.getErrorDetail(code);
		if (code != 3007) {
			Logger.warn(true, "processSelectRouteInfo 失败!" + detail, logBuilder);
		}

		if (this.driverManager != null) {
			driverManager.notifyError(code, detail);
		}

		if (this.driverManager != null) {
			String lastTraceId = routePushResult != null ? routePushResult.getTraceId() : null;
			// The push's trace id is echoed back, so the other side can match this reply to its
			// command.
			String responseStr = ExchangePushBuilder.build(routeId, lastTraceId,
				1, code, detail, null, false, params.orderState);
			this.driverManager.sendPushMessage(responseStr);
		}
	}

	/**
	 * 处理轨迹查询结果
	 * @param msg 轨迹的数据
	 */
	private void processWaypointsQueryResult(Message msg) {
		boolean needNotify = false;
		if (msg != null) {
			Bundle result = msg.getData();
			if (result != null) {
				result.setClassLoader(WayPointQueryResult.class.getClassLoader());
				WayPointQueryResult wayPointResult = result.getParcelable("p_result");
				if (wayPointResult != null) {

					String viaPointTimeStr = wayPointResult.getViaPointsTime();
					if (!TextUtils.isEmpty(viaPointTimeStr)) {
						// The non-short-circuit "|" runs the update even when needNotify is
						// already true.
						needNotify = updateRouteWaypoints(wayPointResult) | needNotify;
					}

					String endPointTimeStr = wayPointResult.getStartEndTime();
					if (!TextUtils.isEmpty(endPointTimeStr)) {
						needNotify = updateEndpoints(wayPointResult) | needNotify;
					}
				}
			}
		}
		if (needNotify) {
			this.driverManager.postAction(106, 0);
		}
	}

	/**
	 * Applies a newer endpoint command and returns true when the start or the end was replaced.
	 */
	private boolean updateEndpoints(WayPointQueryResult wayPointResult) {
		// Commands not newer than lastEndpointsCommandTime are dropped. The time is stored only when a point
		// is actually replaced. A non-numeric time throws, and handleMessage catches and logs it.
		long command_time = Long.parseLong(wayPointResult.startEndTime);
		if (command_time <= this.params.lastEndpointsCommandTime) {
			return false;
		}
		List<LatLng> stPath = wayPointResult.startEnd;
		LatLng startPos = null;
		LatLng endPos = null;
		if (stPath != null) {
			int stPathSize = stPath.size();
			// The last element is always taken as the end, and a start only exists when there are
			// two or more points. For example, [A] gives end A and no start, while [A, B] gives
			// start A and end B.
			if (stPathSize > 0) {
				endPos = stPath.get(stPathSize-1);
				if (stPathSize > 1) {
					startPos = stPath.get(0);
				}
			}
		}

		boolean notifyOuter = false;
		if (startPos != null) {
			// The start is replaced only at orderState 1 and the end only at 3. Each replacement
			// sets endpointsChanged and reports 1011 or 1005.
			if (params.orderState == 1) {
				Poi startPoi = params.startPoi;
				// A null startPoi blocks the update. So does an equal coordinate, so a repeated
				// start leaves the command time unchanged.
				if (startPoi != null && !startPos.equals(startPoi.getCoordinate())) {
					// 只更新起点（用户切换了起点）
					params.startPoi = new Poi(null, startPos, null);
					params.lastEndpointsCommandTime = command_time;
					params.endpointsChanged = true;
					notifyOuter = true;
					if (this.driverManager != null) {
						driverManager.notifyError(1011,
							SCTXConfig.getErrorDetail(1011));
					}
				}
			}
		}
		if (endPos != null) {
			if (params.orderState == 3 && params.endPoi != null) {
				Poi endPoi = params.endPoi;
				if (endPoi != null && !endPos.equals(endPoi.getCoordinate())) {
					// 只更新终点
					params.endPoi = new Poi(null, endPos, null);
					params.lastEndpointsCommandTime = command_time;
					params.endpointsChanged = true;
					notifyOuter = true;
					if (this.driverManager != null) {
						driverManager.notifyError(1005,
							SCTXConfig.getErrorDetail(1005));
					}
				}
			}
		}
		// A single sendNetMessage(3) covers the case where both points changed.
		if (notifyOuter) {
			this.driverManager.sendNetMessage(3);
		}
		return notifyOuter;
	}

	/**
	 * Applies a newer via-point command. It returns true and reports 1004 whenever the command is
	 * newer and the positions differ or no WayPointManager exists.
	 */
	private boolean updateRouteWaypoints(WayPointQueryResult wayPointResult) {
		long command_time = Long.parseLong(wayPointResult.viaPointsTime);
		// lastViaPointsCommandTime advances before the equality check. A repeated command with the same time
		// is then skipped without comparing points.
		if (command_time <= this.params.lastViaPointsCommandTime) {
			return false;
		}
		WayPointManager wayPointManager = this.driverManager.getWayPointManager();
		List<LatLng> viaPoints = wayPointResult.viaPoints;
		// With no manager the command time is not stored, so a later command with the same time is
		// handled again. For example, time 5 against a stored 3 reports 1004 and leaves 3 in
		// place.
		if (wayPointManager != null) {
			this.params.lastViaPointsCommandTime = command_time;
			if (SCTXUtil.pathsEqual(viaPoints, wayPointManager.getPositions())) {//途经点坐标相等
				return false;
			}
			// The manager's positions are replaced first, and then sendNetMessage(1) is sent. The
			// order means the outgoing message follows the new points.
			wayPointManager.updatePositions(viaPoints); //更新点
			this.driverManager.sendNetMessage(1);
		}
		if (this.driverManager != null) {
			this.driverManager.notifyError(1004,
				SCTXConfig.getErrorDetail(1004));
		}
		return true;
	}

	/**
	 * 处理乘客位置查询结果，并安排下一次查询
	 * @param msg
	 * @param monitor
	 */
	private void processUserInfoResult(Message msg, boolean monitor) {
		RouteOverlayOptions options = this.driverManager.getRouteOptions();
		RouteOverlay overlay = this.driverManager.getRouteOverlay();
		boolean hasDrawView = false;
		// The overlay marker is only moved when the options make the user location visible. The
		// driver manager always gets the position.
		if (options != null && options.isUserLocationVisible()) {
			hasDrawView = true;
		}

		// Passenger position polling continues only up to orderState 2. The next query is
		// scheduled via status 101 even when the message carries no data, so the loop keeps
		// running. It waits 30000 ms after monitor results (1102) and 10000 ms after queries
		// (3000).
		if (params.orderState <= 2) {
			if (msg != null) {
				Bundle result = msg.getData();
				if (result != null) {

					LocationInfo locationInfo = null;
					if (monitor) {
						result.setClassLoader(LocationInfo.class.getClassLoader());
						locationInfo = result.getParcelable("p_result");
					} else {
						result.setClassLoader(UserInfoQueryResult.class.getClassLoader());
						UserInfoQueryResult userInfoQueryResult = result.getParcelable("p_result");
						locationInfo = userInfoQueryResult != null ? userInfoQueryResult.data : null;
					}

					if (locationInfo != null) {
						this.driverManager.updateUserPosition(locationInfo.position);
						if (overlay != null && hasDrawView) {
							overlay.updateUserLocation(locationInfo.position);
						}
					}
				}
			}
			long timeOut = monitor ? 30000L :
				10000L;
			this.driverManager.postAction(101, timeOut);
		}
	}

	/**
	 * 处理根据订单id的路线请求结果
	 * @param msg
	 */
	private void processQueryRouteByOrderIdResult(Message msg) {
		LogContext context = this.params != null ? new LogContext(params.orderId, params.orderState) : null;
		LogRecord logRecord = new LogRecord(false, "DriverResponseHandler", "processQueryRouteIDByOrderIDResult");
		LogBuilder logBuilder = LogBuilder.create(context, logRecord);

		// A missing message or bundle is treated as "no restore data": voice is turned back on and
		// a route is planned at once.
		if (msg == null) {
			// 通知调用端重新请求路线
			Logger.warn(true, "根据订单id请求路线返回结果的msg为空，进行重新算路！", logBuilder);
			this.driverManager.postAction(106, 0);
			params.voiceEnabled = true;
			return;
		}
		Bundle result = msg.getData();
		if (result == null) {
			Logger.warn(true, "根据订单id请求路线返回结果的bundle为空，进行重新算路！", logBuilder);
			this.driverManager.postAction(106, 0);
			params.voiceEnabled = true;
			return;
		}
		result.setClassLoader(SelectRouteQueryResult.class.getClassLoader());
		SelectRouteQueryResult selectRouteResult = result.getParcelable("p_result");
		AMapNavi navi = driverManager.getNavi();
		DriverRouteManager.OnSelectRouteListener listener = driverManager.getSelectRouteListener();
		WayPointManager wayPointManager = this.driverManager.getWayPointManager();
		boolean hasResetRoute = false;
		if (selectRouteResult != null) {
			int code = selectRouteResult.code;
			SelectRouteData routeData = selectRouteResult.data;
			// A failing code skips all restoring and leaves voiceEnabled unchanged. The 106 at the
			// end still follows.
			if (code == 10000 || code == 0) {
				// 根据订单id请求路线成功
				if (routeData != null) {
					String oid = routeData.sourceOrderId;
					final int routeType = routeData.routeType;

					// A route of type 2 is accepted only when params.fromAMap is set. Otherwise a
					// normal route is planned.
					if (!params.fromAMap && routeType == 2) {
						Logger.warn(true, "根据订单id请求路线，返回结果，路线来自于共享服务绑路，但是不是来自于共享的订单，不处理！", logBuilder);
						this.driverManager.postAction(106, 0);
						params.voiceEnabled = true;
						return;
					}

					int shareMode = routeData.mode;
					// In modes 1 and 2 the car-hailing XML gets this routeId and is passed to
					// navigation before any restore is tried.
					if ((shareMode == 1 || shareMode == 2) && navi != null) {
						PickupPointXml pickupPointXml = this.params.carHailingXml;
						if (pickupPointXml != null) {
							pickupPointXml.setRouteId(routeData.routeId);
							String xmlData = pickupPointXml.toString();
							navi.setOnlineCarHailingXML(xmlData);
						}
					}
					String routeJson = routeData.routeJson;

					if (!TextUtils.isEmpty(routeJson)) {
						final boolean resultIsShare = shareMode == 1; // 是否是共享数据
						StatisticReporter.reportRouteStrategy(driverManager.getContext(), params.orderId, params.orderState, params.lastPosition, routeData.routeId, routeData.mode);
						// This reduces to passenger route choice on || shared || routeType 2. If
						// none holds, nothing is restored, and status 106 follows at the end
						// because hasResetRoute stays false.
						boolean canRestore = params.passengerSelectRouteEnabled && !resultIsShare || resultIsShare || routeType == 2;
						if (canRestore) {
							List<ExtendedWayPoint> validPoints = wayPointManager != null ? wayPointManager.getValidWayPoints() : null;
							// Errors follow one pattern. For routeType 2 the reply carries the
							// routeId, the replace flag, status 1 and the order id. Other types
							// send an empty routeId, false and status 0, with no order id.
							if (validPoints != null && validPoints.size() > 0) {
								// 有途经点，无法还原路线，重新算路
								if (routeType == 2) {
									Logger.warn(true, "路线还原失败！！有途经点情况下无法还原路线！需要重新算路！", logBuilder);
									reportRouteError(3015,
										routeData.routeId, true, 1, oid);
								} else {
									Logger.warn(true, "路线还原失败！！有途经点情况下无法行程前选路！需要重新算路！", logBuilder);
									reportRouteError(3010, "",
										false, 0, null);
								}
								this.driverManager.postAction(106, 0);
								params.voiceEnabled = true;
								return;
							}

							// A destination that differs from the current endPoi blocks the
							// restore, because the stored route would lead somewhere else.
							LatLng destination = routeData.destination;
							if (destination != null && !SCTXUtil.latLngEquals(destination,
									params.endPoi != null ? params.endPoi.getCoordinate() : null)) {
								if (routeType == 2) {
									Logger.warn(true, "路线还原失败！！目的地有变更！无法进行路线还原！需要重新算路！", logBuilder);
									reportRouteError(3016,
										routeData.routeId, true, 1, oid);
								} else {
									Logger.warn(true, "路线还原失败！！目的地有变更！乘客端无法行程前选路！需要重新算路！", logBuilder);
									reportRouteError(3012, "",
										false, 0, null);
								}
								this.driverManager.postAction(106, 0);
								params.voiceEnabled = true;
								return;
							}

							NaviPoi startPoint = params.startPoi != null ?
								new NaviPoi(params.startPoi.getName(), params.startPoi.getCoordinate(), params.startPoi.getPoiId()) : null;
							NaviPoi endPoint  = params.endPoi != null ?
								new NaviPoi(params.endPoi.getName(), params.endPoi.getCoordinate(), params.endPoi.getPoiId()) : null;
							// The list stays empty. This point is reached only when there are no
							// valid waypoints, so the restored route has none.
							ArrayList<NaviPoi> wayPoints = new ArrayList<NaviPoi>();

							if (navi != null) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(routeJson);
								} catch (Throwable e) {
									Logger.error(true, "解析路线还原数据出错，无法进行路线数据还原！", logBuilder, e);
									if (routeType == 2) {
										reportRouteError(3014, routeData.routeId,
											true, 1, oid);
									} else {
										reportRouteError(3006, "",
											false, 0, null);
									}
								}
								if (jsonObject != null) {
									// The running navigation is stopped before the new route guide
									// data is pushed in.
									navi.stopNavi();
									// A true result is the only thing that suppresses the 106 at
									// the end, so a failed push still leads to re-planning.
									hasResetRoute = navi.pushRouteGuideWithData(jsonObject, startPoint, endPoint, wayPoints, params.routeStrategy);

									if (hasResetRoute) {
										if (listener != null) {
											try {
												// The listener is told 1 for shared data and 0
												// otherwise.
												listener.onSelectRouteId(routeData.routeId, resultIsShare ? 1 : 0);
											} catch (Throwable e) {
												// 避免使用方代码抛出异常影响客户端流程
											}
										}
										if (routeType == 2) {
											// Records that a server-bound route is being restored,
											// along with the order it came from.
											this.params.restoringServerRoute = true;
											this.params.serverRouteRequest = routeData.sourceOrderId;
										}
									} else {
										Logger.warn(true, "路线还原失败！！", logBuilder);
										if (routeType == 2) {
											reportRouteError(3014, routeData.routeId,
												true, 1, oid);
										} else {
											reportRouteError(3006, "",
												false, 0, null);
										}
									}
								} else {
									Logger.warn(true, "解析路线还原数据失败！无还原数据", logBuilder);
									if (routeType == 2) {
										reportRouteError(3014, routeData.routeId,
											true, 1, oid);
									} else {
										reportRouteError(3006, "",
											false, 0, null);
									}
								}
							}
						}
					} else {
						Logger.info(true, "无路线还原数据，不需要还原！", logBuilder);
					}
				}
				// Reached for any success code, including null routeData or empty routeJson. The
				// early returns above set voiceEnabled themselves.
				this.params.voiceEnabled = true;
			}
		} else {
			Logger.info(true, "请求行前选路数据返回内容为空，不进行还原操作！", logBuilder);
		}
		// Covers a failed code, a null result, no restore, a failed parse and a failed push.
		if (!hasResetRoute) {
			this.driverManager.postAction(106, 0);
		}
	}

	/**
	 * 发送路线更新消息
	 * @param routeId
	 * @param routeTime
	 * @param position
	 */
	private void sendRouteUpdateMessage(String routeId, String routeTime, LatLng position) {
		Message routeUpdateMessage = Message.obtain();
		routeUpdateMessage.what = 105;
		routeUpdateMessage.obj = DriverRouteController.buildSelectRouteParam(this.params, true,
			routeId, routeTime, position);
		this.driverManager.postMessage(routeUpdateMessage, 100, false);
	}


	/**
	 * 上报错误信息并回复云端
	 * @param errorCode 错误码
	 * @param routeId
	 * @param needReplaceRouteId
	 * @param status
	 * @param oid
	 */
	private void reportRouteError(int errorCode, String routeId, boolean needReplaceRouteId, int status, String oid) {
		String detail = SCTXConfig.getErrorDetail(errorCode);

		if (this.driverManager != null) {
			driverManager.notifyError(errorCode, detail);
		}

		if (this.driverManager != null) {
			// An empty oid becomes a random UUID, so the reply always carries an id.
			if (TextUtils.isEmpty(oid)) {
				// oid为空的情况下，随机生成一个oid
				oid = UUID.randomUUID().toString();
			}
			String retString = ExchangePushBuilder.build(routeId, oid, status,
				errorCode, detail, null, needReplaceRouteId, params.orderState);
			this.driverManager.sendPushMessage(retString);
		}
	}

	/**
	 * 播放路线动画
	 */
	private void showRouteAnimation(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		RouteOverlay overlay = this.driverManager.getRouteOverlay();
		int duration = bundle.getInt("animationDuration", 3000);
		boolean animate = bundle.getBoolean("isDoAnimate", true);
		if (overlay != null) {
			overlay.updateData(driverManager.getRouteInfo(), false, this.params.waitingMode, this.params.pathsUploaded, false,
				duration, animate);
		}
	}

	/**
	 * Schedules a 10001 redraw after timeout ms. Any pending 10001 is removed first, so only the
	 * newest bundle is drawn. For example, calls at 0 and 200 ms, each with 500, produce one
	 * redraw at 700 ms.
	 */
	public final void updateDriverPosition(Bundle bundle, long timeout) {
		if (responseHandler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 10001;
		msg.setData(bundle);
		responseHandler.removeMessages(msg.what);
		responseHandler.sendMessageDelayed(msg, timeout);
	}

	public final Handler getCallback() {
		return responseHandler;
	}

	/**
	 * Looper.quit drops the messages still in the queue, so a delayed redraw or result that is
	 * still pending is never handled.
	 */
	public final void destroy() {
		if(handlerThread != null){
			handlerThread.quit();
			handlerThread = null;
		}
	}

	public final class ResponseHandler extends Handler {

		public final String tag = "DriverResponseHandler$ResponseHandler";

		public ResponseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 3001:
						NetCallbackHandler.this.processQueryRouteByOrderIdResult(msg);
						break;
					case 3000:
						NetCallbackHandler.this.processUserInfoResult(msg, false);
						break;
					case 1100:
						NetCallbackHandler.this.processWaypointsQueryResult(msg);
						break;
					case 1102:
						NetCallbackHandler.this.processUserInfoResult(msg, true);
						break;
					case 10001:
						NetCallbackHandler.this.showRouteAnimation(msg.getData());
						break;
					case 1101:
						NetCallbackHandler.this.processPushSelectRouteInfo(msg);
						break;
					case 3002:
					// Both upload codes share one processor, which counts retries for 3003 and
					// resets them for 3002.
					case 3003:
						NetCallbackHandler.this.processRouteUploadResult(msg);
						break;
					case 3005:
						NetCallbackHandler.this.processAosUserInfoResult(msg);
						break;
					default:
						break;
				}
			} catch (Throwable e) {
				Logger.error(true, "handleMessage 异常！", LogBuilder.create(new LogContext(params.orderId, params.orderState), new LogRecord(false, "DriverResponseHandler", "handleMessage")), e);
			}
		}
	}
}
