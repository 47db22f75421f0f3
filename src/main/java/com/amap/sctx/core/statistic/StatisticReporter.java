/*
 * Turns order events into statistics messages. Each public report method builds a StatisticRecord
 * from the order id, status and position, adds the fields for its event, and turns the map into a
 * JSON string with buildJson. It then passes that string to sendStatistic together with a fixed
 * event key. Nested values such as car info, POIs or relay orders are first built as JSON object
 * strings, and buildJson embeds them without quotes. Every report method catches all Throwables,
 * so a failure is printed or ignored and never reaches the caller. reportError builds its message
 * with JSONObject instead.
 */
package com.amap.sctx.core.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.pe;
import com.amap.api.col._3nslsc.pf;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.utils.SCTXUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class StatisticReporter {

  /**
   * Builds JSON by hand in the map's iteration order. For example, orderId=A and
   * carInfo={"plateNumber":"X"} give {"orderId":"A","carInfo":{"plateNumber":"X"}}.
   */
  private static <T> String buildJson(Map<String, T> map) {

    try {
      StringBuilder builder = new StringBuilder();
      builder.append("{");
      Set<Map.Entry<String, T>> set = map.entrySet();
      Iterator<Map.Entry<String, T>> iterator = set.iterator();
      Map.Entry<String, T> item;

      while (iterator.hasNext()) {
        item = iterator.next();
        // Values must be Strings; any other type throws here, the catch below swallows it, and the
        // method returns null.
        String value = (String) item.getValue();

        builder.append("\"" + item.getKey() + "\":");
        // A value starting with [ or { is treated as ready-made JSON. A null value is written as
        // the quoted text null.
        if (value != null && (value.startsWith("[") || value.startsWith("{"))) {
          builder.append(value);
        } else {
          builder.append("\"").append(value).append("\"");
        }
        builder.append(",");
      }
      // Removes the comma that follows the last pair.
      builder.deleteCharAt(builder.length() - 1);
      builder.append("}");
      return builder.toString();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  private static void sendStatistic(Context context, String key, String value) {
    // Without a Context nothing is sent.
    if (context == null) {
      return;
    }
    try {
      pe stat = new pe(context, "sctx", "4.3.5", key);
      stat.a(value);
      pf.a(stat, context);
    } catch (Throwable e) {
      // do nothing.
    }
  }

  public static void reportWaypoints(Context context, String orderId, int orderStatus,
      LatLng position, List<WayPointInfo> waypoints) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putWaypoints(SCTXUtil.encodeWayPointInfos(waypoints));
      sendStatistic(context, "O001", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportRouteChange(Context context, String orderId, int orderStatus,
      LatLng position, String routeId) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putRouteId(routeId);
      sendStatistic(context, "O005", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportSubOrder(Context context, String orderId, int orderStatus,
      LatLng position, UserInfo userInfo) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      // A null userInfo throws inside the try, so no event is sent.
      stat.putSubOrderId(userInfo.getUserId());
      sendStatistic(context, "O007", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportPoints(Context context, String orderId, int orderStatus,
      LatLng position, List<LatLng> points) {

    try {
      // An empty or missing point list produces no event at all.
      if (SCTXUtil.isListEmpty(points)) {
        return;
      }
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      // The points are joined into one string under the waypoints key, the same key
      // reportWaypoints uses.
      stat.putWaypoints(SCTXUtil.joinLatLngs(points));
      sendStatistic(context, "O010", buildJson(stat.getParams()));

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportRelayOrder(Context context, String orderId, int orderStatus,
      LatLng position, SCTXRelayOrderInfo relayOrderInfo) {
    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);

      // A null relayOrderInfo throws inside buildRelayOrderJson and is caught below, so nothing is
      // sent.
      stat.putRelayOrderInfo(buildRelayOrderJson(relayOrderInfo));
      sendStatistic(context, "O002", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportRouteId(Context context, String orderId, int orderStatus, LatLng position,
      String routeId) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putRouteId(routeId);
      sendStatistic(context, "O003", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportRouteStrategy(Context context, String orderId, int orderStatus,
      LatLng position, String routeId, int strategy) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putRouteId(routeId);
      stat.putStrategy(strategy);
      sendStatistic(context, "O004", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportOrder(Context context, String orderId, int orderStatus, LatLng position) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      sendStatistic(context, "O006", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportPositions(Context context, String orderId, int orderStatus,
      LatLng position, LatLng start, LatLng end) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      // Each bound is added only when present, so the event may carry neither, one or both.
      if (start != null) {
        stat.putStartPosition(start);
      }
      if (end != null) {
        stat.putEndPosition(end);
      }
      sendStatistic(context, "O008", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public static void reportTimeRange(Context context, String orderId, int orderStatus, String sid,
      long begin, long end, int source) {

    try {
      // This event carries no current position.
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, null);
      stat.putTraceSid(sid);
      stat.putBeginTime(begin);
      stat.putEndTime(end);
      stat.putSource(source);
      sendStatistic(context, "O009", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public static void reportNeedCalculate(Context context, String orderId, int orderStatus,
      LatLng position, boolean isNeedCalculate) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putNeedCalculate(isNeedCalculate ? 1 : 0);
      sendStatistic(context, "O011", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void reportCarInfo(Context context, String orderId, int orderStatus,
      LatLng position, CarInfo carInfo) {

    try {
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      stat.putCarInfo(buildCarInfoJson(carInfo));
      sendStatistic(context, "O012", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }

  }

  public static void reportPois(Context context, String orderId, int orderStatus, LatLng position,
      Poi start, Poi end) {

    try {
      boolean hasData;

      // The event is sent only if at least one POI has a non-blank id. For example, a start with a
      // blank id and a null end returns here.
      hasData = start != null && !SCTXUtil.isBlankString(start.getPoiId());
      hasData = hasData || (end != null && !SCTXUtil.isBlankString(end.getPoiId()));
      if (!hasData) {
        return;
      }
      StatisticRecord stat = new StatisticRecord(orderId, orderStatus, position);
      // A null start or end is left out of the event.
      if (start != null) {
        stat.putStartPoi(buildPoiJson(start));
      }
      if (end != null) {
        stat.putEndPoi(buildPoiJson(end));
      }
      sendStatistic(context, "O013", buildJson(stat.getParams()));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * String values are quoted and escaped, so a quote or backslash in them keeps the JSON valid.
   */
  private static String buildCarInfoJson(CarInfo carInfo) {
    return "{\"plateNumber\":" + JSONObject.quote(carInfo.getPlateNumber()) + ","
        + "\"powerType\":\"" + carInfo.getPowerType() + "\","
        + "\"vehicleType\":\"" + carInfo.getVehicleType() + "\"}";
  }

  private static String buildPoiJson(Poi poi) {
    // The id and name are escaped with JSONObject.quote, but the position text is wrapped in
    // quotes as it stands.
    return "{\"poiId\":" + JSONObject.quote(poi.getPoiId()) + ","
        + "\"position\":\"" + SCTXUtil.latLngToString(poi.getCoordinate()) + "\","
        + "\"name\":" + JSONObject.quote(poi.getName()) + "}";
  }

  private static String buildRelayOrderJson(SCTXRelayOrderInfo relay) {
    // The order id is placed between quotes without escaping.
    return "{\"orderId\":\"" + relay.getOrderId() + "\","
        + "\"startPosition\":\"" + SCTXUtil.latLngToString(relay.getStartPosition()) + "\"}";
  }

  public static void reportError(Context context, String orderId, int orderType, int orderStatus,
      int errorCode, String msg, LatLng position, boolean isSub) {

    if (context == null) {
      return;
    }

    // Codes 0 and 10000 are never reported.
    if (errorCode == 0 || errorCode == 10000) {
      return;
    }

    try {
      JSONObject object = new JSONObject();
      // The order fields are added only with a non-empty order id; the error fields below are
      // always present.
      if (!TextUtils.isEmpty(orderId)) {
        object.put("orderId", orderId);
        object.put("orderType", orderType);
        object.put("status", orderStatus);
      }

      object.put("errorCode", errorCode);
      object.put("errorMsg", msg);
      // role is 1 when isSub is true, otherwise 0.
      object.put("role", isSub ? 1 : 0);
      if (position != null) {
        object.put("position", SCTXUtil.latLngToString(position));
      }
      object.put("timestamp", System.currentTimeMillis());
      // This message skips buildJson, so its numbers stay JSON numbers instead of strings.
      sendStatistic(context, "O014", object.toString());
    } catch (Throwable ignored) {

    }
  }
}
