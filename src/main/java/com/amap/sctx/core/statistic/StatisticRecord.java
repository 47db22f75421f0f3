/*
 * Collects the fields of one statistics event as string key-value pairs in a HashMap. The
 * constructor always adds the order id, status, position and the current time. Optional put
 * methods add event-specific fields, and getParams hands the map itself to
 * StatisticReporter.buildJson. Putting the same key twice keeps only the last value. Numbers are
 * stored as decimal text and positions through SCTXUtil.latLngToString, so every value is a
 * String.
 */
package com.amap.sctx.core.statistic;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

public final class StatisticRecord {

  /**
   * Every value stored here is a String, which buildJson depends on when it casts each value.
   */
  private Map<String, String> params = new HashMap<String, String>();

  public StatisticRecord(String orderId, int status, LatLng position) {

    putOrderId(orderId); //订单号

    putStatus(status);//订单状态

    putPosition(position); //当前位置

    // The timestamp is taken when the record is built, not when the event is sent.
    putTimestamp(System.currentTimeMillis()); //时间戳

  }

  private void putPosition(LatLng position) {
    this.params.put("position", SCTXUtil.latLngToString(position));
  }

  private void putStatus(int status) {
    this.params.put("status", String.valueOf(status));
  }

  private void putOrderId(String orderId) {
    this.params.put("orderId", orderId);
  }

  /**
   * Both reportWaypoints and reportPoints use this key, each with its own encoding of the points.
   */
  public void putWaypoints(String waypoints) {
    this.params.put("waypoints", waypoints);
  }

  /**
   * The value is a JSON object string, so buildJson embeds it unquoted.
   */
  public void putRelayOrderInfo(String relayOrderInfo) {
    this.params.put("relayOrderInfo", relayOrderInfo);
  }

  public void putTraceSid(String sid) {
    this.params.put("traceSID", sid);
  }

  public void putCarInfo(String carInfo) {
    this.params.put("carInfo", carInfo);
  }

  public void putStartPoi(String startPoi) {
    this.params.put("startPoi", startPoi);
  }

  public void putEndPoi(String endPoi) {
    this.params.put("endPoi", endPoi);
  }

  private void putTimestamp(long time) {
    this.params.put("timestamp", String.valueOf(time));
  }

  public void putStrategy(int strategy) {
    this.params.put("strategy", String.valueOf(strategy));
  }

  public void putEndPosition(LatLng endPosition) {
    this.params.put("endPosition", SCTXUtil.latLngToString(endPosition));
  }

  public void putSubOrderId(String subOrderId) {
    this.params.put("subOrderId", subOrderId);
  }

  public void putStartPosition(LatLng startPosition) {
    this.params.put("startPosition", SCTXUtil.latLngToString(startPosition));
  }

  public void putEndTime(long endTime) {
    this.params.put("endTime", String.valueOf(endTime));
  }

  public void putRouteId(String routeId) {
    this.params.put("routeId", routeId);
  }

  public void putBeginTime(long beginTime) {
    this.params.put("beginTime", String.valueOf(beginTime));
  }

  public void putSource(int source) {
    this.params.put("source", String.valueOf(source));
  }

  public void putNeedCalculate(int calculate) {
    // The key differs from the method name: it is stored as isNeedCalculate, holding 1 or 0.
    this.params.put("isNeedCalculate", String.valueOf(calculate));
  }

  /**
   * This is the live map, not a copy.
   */
  public Map<String, String> getParams() {
    return params;
  }
}
