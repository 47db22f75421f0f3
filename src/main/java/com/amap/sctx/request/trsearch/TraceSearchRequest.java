/*
 * Sends a trace search to v1/track/terminal/trsearch and turns the JSON reply into a
 * TraceSearchResult. getRequestParams flattens the TraceSearchParams given to the constructor into
 * string fields, and packs the four correction options into one value. parseResult always copies
 * errcode, errmsg and errdetail. Only for errcode 10000 with a positive data count does it build
 * an SCTXTraceResult of SCTXTrace tracks, each with SCTXTraceLocation points.
 */
package com.amap.sctx.request.trsearch;

import android.content.Context;

import com.amap.api.col._3nslsc.mj;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹检索
 *
 */
public final class TraceSearchRequest extends BaseRequest {

	/**
	 * getRequestParams casts the inherited request field to TraceSearchParams, the type taken
	 * here; the debug flag goes into the inherited debug field.
	 */
	public TraceSearchRequest(Context context,TraceSearchParams params,boolean debug) {
		super(context,params);
		this.debug = debug;
	}

	@Override
	public final Object parseResult(String resultStr) throws Throwable {
		return parseTraces(resultStr);
	}
	
	/**
	 * 解析轨迹
	 */
	private static TraceSearchResult parseTraces(String response) throws Throwable {
		JSONObject json;
        // Without errcode these defaults stay in the result, and since -1 is not 10000 no data is
        // read.
        int code = -1;
        String message = "";
        String detail = "";
        json = new JSONObject(response);
        if (json.has("errcode")) {
            // errmsg must accompany errcode, because getString throws JSONException for a missing
            // key and that ends the parse; errdetail is read only when present.
            code = json.getInt("errcode");
            message = json.getString("errmsg");
            if (json.has("errdetail")) {
                detail = json.getString("errdetail");
            }
        }
        
        TraceSearchResult traceSearchResult = new TraceSearchResult();
        traceSearchResult.setCode(code);
        traceSearchResult.setMessage(message);
        traceSearchResult.setDetail(detail);
        
        if (code == 10000) {
            if (json.has("data")) {
                JSONObject dataObj = json.optJSONObject("data");
                if(null != dataObj){
                    int counts = dataObj.optInt("counts");
                    // A missing counts reads as 0 through optInt, so nothing is built even if
                    // tracks are listed. The count is copied as sent and need not match the array,
                    // e.g. counts 10 with 3 tracks keeps 10.
                    if (counts > 0) {
                        SCTXTraceResult trackDataResult = new SCTXTraceResult();
                        
                        trackDataResult.counts = counts;
                        
                        JSONArray trackArray = dataObj.optJSONArray("tracks");
                        if(null != trackArray){
                            int length = trackArray.length();
                            // An empty tracks array leaves the tracks field unassigned rather than
                            // set to an empty list.
                            if(length > 0){
                                JSONObject trackObj;
                                List<SCTXTrace> tracks = new ArrayList<SCTXTrace>();
                                SCTXTrace track;
                                for(int i=0;i <length;i++){
                                    track = new SCTXTrace();
                                    trackObj = trackArray.getJSONObject(i);
                                    if(null != trackObj){
                                        // Missing keys take the org.json defaults: 0 for trid,
                                        // counts and time, NaN for distance, and an empty string
                                        // for trname, which is stored as the order id.
                                        track.setTraceId(trackObj.optInt("trid"));
                                        track.setDistance(trackObj.optDouble("distance"));
                                        track.setPointCount(trackObj.optInt("counts"));
                                        track.setOrderId(trackObj.optString("trname"));
                                        track.setTime(trackObj.optLong("time"));
                                        // Points are read only when the track's own counts is
                                        // positive, so counts 0 with a filled points array keeps
                                        // no points; a missing or empty array also leaves
                                        // setPoints uncalled.
                                        if(track.getPointCount() > 0){
                                            JSONArray pointArray = trackObj.optJSONArray("points");
                                            if(null != pointArray){
                                                int pointcount = pointArray.length();
                                                if(pointcount > 0){
                                                    List<SCTXTraceLocation> points = new ArrayList<SCTXTraceLocation>();
                                                    JSONObject pointObject;
                                                    SCTXTraceLocation pointLocation;
                                                    for(int j=0;j < pointcount;j++){
                                                        pointObject = pointArray.optJSONObject(j);
                                                        // Entries that are missing or not objects are
                                                        // skipped, so 5 entries with one null yield 4
                                                        // points.
                                                        if(null != pointObject){
                                                            pointLocation = new SCTXTraceLocation();
                                                            // The location string goes unchanged to
                                                            // SCTXUtil.parseLatLng; absent numeric fields become
                                                            // NaN, and an absent locatetime becomes 0.
                                                            pointLocation.setLocation(SCTXUtil.parseLatLng(pointObject.optString("location")));
                                                            pointLocation.setLocatetime(pointObject.optLong("locatetime"));
                                                            pointLocation.setDirection(pointObject.optDouble("direction"));
                                                            pointLocation.setHeight(pointObject.optDouble("height"));
                                                            pointLocation.setSpeed(pointObject.optDouble("speed"));
                                                            pointLocation.setAccuracy(pointObject.optDouble("accuracy"));
                                                            points.add(pointLocation);
                                                        }
                                                    }
                                                    track.setPoints(points);
                                                }
                                            }
                                        }
                                        tracks.add(track);
                                    }
                                }
                                trackDataResult.tracks = tracks;
                            }
                        }
                        
                        traceSearchResult.traceResult = trackDataResult;
                    }
                }
            }
        }
        
        return traceSearchResult;
    }
    
	@Override
	public final Map<String, String> getRequestParams() {
	    // Numeric and flag params pass through String.valueOf, while sid and trname take userId
	    // and orderId as they are.
	    Map<String, String> map = new HashMap<String, String>(8);
		map.put("key", mj.f(context));
		map.put("sid",  ((TraceSearchParams)request).userId);
		map.put("trname", ((TraceSearchParams)request).orderId);
		map.put("starttime", String.valueOf(((TraceSearchParams)request).startTime));
		map.put("endtime", String.valueOf(((TraceSearchParams)request).endTime));
		map.put("recoup", String.valueOf(((TraceSearchParams)request).recoup));
		map.put("gap", String.valueOf(((TraceSearchParams)request).gap));
		map.put("ispoints", String.valueOf(((TraceSearchParams)request).isPoints));
		// allpoints is always 1, whatever the params hold.
		map.put("allpoints", "1");
		// The four correction options become comma-separated key=value pairs, e.g. values 1, 0,
		// 100 and 2 give denoise=1,mapmatch=0,threshold=100,mode=2.
		map.put("correction", new StringBuilder("denoise=").append(((TraceSearchParams)request).denoise)
		        .append(",mapmatch=").append(((TraceSearchParams)request).mapMatch)
		        .append(",threshold=").append(((TraceSearchParams)request).threshold)
		        .append(",mode=").append(((TraceSearchParams)request).mode).toString());
		return map;
	}
	
	@Override
	public final String getPath() {
		return "v1/track/terminal/trsearch";
	}
	
}
