/*
 * Turns a raw push message string into a PushMessage, choosing the parse path by message type.
 * Type 0 is a command: common fields, then cmdid and dataType from the arg object, then a payload
 * built from arg.data according to dataType (waypoints, order track, route selection, alert or
 * user info). Any other type fills only the common fields and marks data type 0_2 when arg says
 * so. Parse failures are printed and yield null rather than a partial message.
 */
package com.amap.sctx.request.push;

import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.request.push.alert.AlertPushResult;
import com.amap.sctx.request.push.route.RoutePushResult;
import com.amap.sctx.request.waypoints.query.WayPointQueryResult;
import com.amap.sctx.utils.SCTXUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCTXApushMessageParser
 *
 */
public final class PushMessageParser {

	/**
	 * parsePushMessage
	 *
	 * @param messageType
	 *            messageType
	 * @param message
	 *            message
	 * @param property
	 *            订单属性
	 * @param dataChannel
	 *            数据通道
	 * @return PushMessage
	 */
	public static PushMessage parsePushMessage(String messageType, String message,
											   OrderProperty property, int dataChannel) {
		// Empty or null text returns null before any parsing.
		if (TextUtils.isEmpty(message)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(message);
			PushMessage pushMessage = new PushMessage();
			// Only the exact string 0 selects the command path; a null messageType falls to the
			// simple path.
			if ("0".equals(messageType)) {
				parseCommandMessage(pushMessage, jsonObject, property, dataChannel);
			} else {
				parseSimpleMessage(pushMessage, jsonObject);
			}
			return pushMessage;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 解析公共字段
	 * @param pushMessage {@link PushMessage}
	 * @param json json对象
	 */
	private static void parseCommonFields(PushMessage pushMessage, JSONObject json) throws JSONException {
		// getLong makes tm required: a missing or non-numeric tm throws JSONException, and the
		// whole message becomes null. The other fields default to empty strings.
		pushMessage.setTimestamp(json.getLong("tm"));
		pushMessage.setMsgType(json.optString("msgType"));
		pushMessage.setMsgId(json.optString("msgId"));
		pushMessage.setApp(json.optString("app"));
	}

	private static void parseAlert(PushMessage pushMessage, JSONObject argData){
		// Without a data object, no payload is set.
		if(argData == null) return;
		int errCode = argData.optInt("errcode");
		String errDetail = argData.optString("errdetail");
		AlertPushResult alertPushResult = new AlertPushResult();
		alertPushResult.setErrCode(errCode);
		alertPushResult.setErrDetail(errDetail);
		pushMessage.setPayload(alertPushResult);
	}

	/** 解析路径点
	 * @param pushMessage {@link PushMessage}
	 * @param argData arg字段中的data数据
	 */
	private static void parseWaypoints(PushMessage pushMessage, JSONObject argData) throws JSONException {
		WayPointQueryResult wayPointResult = SCTXUtil.parseWayPointQuery(argData);
		// Only the parts present in the result get a time, and that time is taken from the
		// message's tm.
		if(wayPointResult.startEnd != null){
			wayPointResult.startEndTime = String.valueOf(pushMessage.getTimestamp());
		}
		if(wayPointResult.viaPoints != null){
			wayPointResult.viaPointsTime = String.valueOf(pushMessage.getTimestamp());
		}
		pushMessage.setPayload(wayPointResult);
	}

	/** 解析用户信息
	 * @param pushMessage {@link PushMessage}
	 * @param argData arg字段中的data数据
	 */
	private static void parseUserInfo(PushMessage pushMessage, JSONObject argData){
		Parcelable payload = SCTXUtil.parseUserInfoQuery(argData);
		pushMessage.setPayload(payload);
	}

	/** 解析非命令消息
	 * @param pushMessage {@link PushMessage}
	 * @param message 消息json
	 */
	private static void parseSimpleMessage(PushMessage pushMessage, JSONObject message) throws JSONException {
		parseCommonFields(pushMessage, message);
		// arg holds JSON text rather than a nested object; an empty or invalid arg throws, and the
		// message is dropped.
		String data = message.optString("arg");
		JSONObject argData = new JSONObject(data);
		String dataType = argData.optString("dataType");
		// Any other dataType leaves the default 0_1.
		if ("0_2".equals(dataType)) {
			pushMessage.setDataType("0_2");
		}
	}

	/**
	 * 按dataType解析data字段
	 *
	 * @param pushMessage {@link PushMessage}
	 * @param json arg字段的json对象
	 * @param property 订单属性
	 */
	private static void parseDataByType(PushMessage pushMessage, JSONObject json
			, OrderProperty property, int dataChannel) throws JSONException {
		String dataType = json.optString("dataType");
		JSONObject argData = json.optJSONObject("data");
		// dataType is recorded even when data is missing or the type is unknown; in those cases
		// the payload stays null.
		pushMessage.setDataType(dataType);
		if (argData == null) return;
		if ("0_0".equals(dataType)) {
			// 路径点
			parseWaypoints(pushMessage, argData);
		} else if ("0_1".equals(dataType)) {
			parseOrderPayload(pushMessage, argData, property);
		} else if ("dt_selectpath".equals(dataType)) {
			parseRouteSelect(pushMessage, argData, dataChannel);
		} else if ("dt_alert".equals(dataType)) {
			parseAlert(pushMessage, argData);
		}
		else if ("0_3".equals(dataType)) {
			parseUserInfo(pushMessage, argData);
		}
	}

	/**
	 * @param dataChannel 数据通道
	 */
	private static void parseCommandMessage(PushMessage pushMessage, JSONObject json
			, OrderProperty property, int dataChannel) throws JSONException {
		parseCommonFields(pushMessage, json);
		String data = json.optString("arg");
		//拓展字段
		JSONObject extData = new JSONObject(data);
		String cmdId = extData.optString("cmdid");
		pushMessage.setCmdId(cmdId);
		parseDataByType(pushMessage, extData, property, dataChannel);
	}

	/**
	 * 解析选路结果，同时记录选路模式。
	 */
	private static void parseRouteSelect(PushMessage pushMessage, JSONObject argData, int dataChannel) {
		if (argData == null) return;

		String selectRouteId = argData.optString("selectRouteId");
		int errCode = argData.optInt("errcode");
		String errDetail = argData.optString("errdetail");
		RoutePushResult routePushResult = new RoutePushResult();
		routePushResult.setSelectRouteId(selectRouteId);
		routePushResult.setErrCode(errCode);
		routePushResult.setErrDetail(errDetail);
		// 有有效的选路id
		if (!TextUtils.isEmpty(selectRouteId) && !"0".equals(selectRouteId)) {
			// An empty id or 0 means no selection, and the result keeps only the id and error
			// fields. Otherwise dataChannel is stored as the select type, and only channel 0 reads
			// a passenger position.
			boolean isRoadSelect = dataChannel == 0;
			routePushResult.setSelectType(dataChannel);
			if (isRoadSelect) {
				/** 乘客经度*/
				double lng = argData.optDouble("passengerLng", 0);
				/** 乘客纬度*/
				double lat = argData.optDouble("passengerLat", 0);
				// Both coordinates must be non-zero (missing ones default to 0) and pass
				// isValidLatLng; otherwise no passenger position is set.
				if (0 != lng && 0 != lat) {
					LatLng latLng = new LatLng(lat, lng);
					if (SCTXUtil.isValidLatLng(latLng)) {
						routePushResult.setPassengerLatLng(latLng);
					}
				}
			}
			// The time is the local receive time, not the message's tm, and is set only for a
			// valid route id.
			routePushResult.setTime(String.valueOf(System.currentTimeMillis()));
		}

		pushMessage.setPayload(routePushResult);
	}

	/**
	 * 订单轨迹
	 *
	 * @param json json数据
	 */
	private static void parseOrderPayload(PushMessage pushMessage, JSONObject json
			, OrderProperty property) throws JSONException {
		// userId is passed only for order type 1 with user info present; otherwise it is null.
		int orderType = property.getOrderType();
		String userId = null;

		if (orderType == 1
				&& property.getUserInfo() != null) {
			userId = property.getUserInfo().getUserId();
		}

		Parcelable data = SCTXUtil.parseTrackQuery(json, orderType, userId);
		pushMessage.setPayload(data);
	}
}
