/*
 * Runs one SCTX service call: a subclass supplies the path, the parameters and parseResult, and
 * execute sends the request and returns the parsed reply. executeWithRetry makes up to retryCount
 * attempts, picks the sender in doRequest from requestType and binaryEntity, and logs each attempt
 * with its start, end and duration. getParams adds the test key, a cpProduct id and ts/scode to
 * the subclass parameters, while getRequestHead and getURL build headers and address. binaryEntity
 * also decides whether parameters go into the query string. fillStatus and encryptedBodyParams are
 * helpers for subclasses.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mi;
import com.amap.api.col._3nslsc.mj;
import com.amap.api.col._3nslsc.mm;
import com.amap.api.col._3nslsc.mo;
import com.amap.api.col._3nslsc.mq;
import com.amap.api.col._3nslsc.mu;
import com.amap.api.col._3nslsc.mw;
import com.amap.api.col._3nslsc.op;
import com.amap.api.col._3nslsc.ov;
import com.amap.api.col._3nslsc.ow;
import com.amap.api.col._3nslsc.ox;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.log.TraceRecord;
import com.amap.sctx.utils.ResponseRecorder;
import com.amap.sctx.utils.SCTXUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * SCTX SDK 基础请求实现类
 */
public abstract class BaseRequest<T, V> extends mq {

    /**
     * Payload given to the constructor; this class only stores it for subclasses.
     */
    public T request;
    /**
     * Last URL built by getURL; while it is still empty, getURL logs the custom address.
     */
    private String url;

    public Context context;

    /**
     * Counts attempts, not extra retries: 1 means a single attempt, and 3 means up to three.
     */
    public int retryCount = 1; // 默认不重试

    /**
     * 是否以二进制形式发送请求实体，默认true
     */
    public boolean binaryEntity = true;

    /**
     * Values 1 and 2 select a sender in doRequest; any other value makes doRequest return null, so
     * no attempt gets a response.
     */
    public int requestType = 1;

    public boolean useWebSocket = false;

    /**
     * 是否调试模式
     */
    public boolean debug = false;

    /**
     * 传入的productId
     */
    public static String productId;
    /**
     * 传入的司机方productId
     */
    public static String platformProductId;

    /**
     * Per instance, so each request object logs the test key use at most once.
     */
    private boolean keyWarned = false; //当使用测试key时输出警告标识

    public BaseRequest(Context context) {
        init(context, null);
    }

    public BaseRequest(Context context, T request) {
        init(context, request);
    }

    private void init(Context context, T request) {
        this.context = context;
        this.request = request;

        this.retryCount = 1;
        // Both timeouts are 30000 ms for requests built through either constructor.
        this.setSoTimeout(30000);
        this.setConnectionTimeout(30000);
    }

    public String getExtraParams() {
        return null;
    }

    /**
     * 发起请求。
     *
     * @return 解析后的结果
     * @throws SctxException
     */
    public final V execute()
            throws SctxException {
        return executeWithRetry();
    }

    /**
     * The loop ends when retryTime reaches retryCount. A decoded response jumps it straight there,
     * while a missing response, an mi or an SctxException each add one. With retryCount 3, two mi
     * failures each wait 1000 ms and retry, then the third is converted and thrown.
     */
    private V executeWithRetry()
            throws SctxException {
        V result = null;
        int retryTime = 0;
        while (retryTime < this.retryCount) {
            TraceRecord traceRecord = new TraceRecord(this.getPath());
            long requestTime = System.currentTimeMillis();
            JSONObject extParams = new JSONObject();
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("请求服务接口：" + this.getPath());
            ox response = null;
            boolean succeeded = false;
            try {
                extParams.put("startTime", requestTime);
                ov.c();
                setProxy(mu.a(this.context));
                response = doRequest(this.requestType, this);
                if (response != null) {
                    // An empty body decodes to null and still ends the loop.
                    result = this.decodeResponse(response.a);
                    retryTime = this.retryCount;
                } else {
                    // An attempt that returned no response object counts too, so the loop ends.
                    retryTime++;
                    LogBuilder warnedLog = LogBuilder.create(null, new TraceRecord(this.getPath()));
                    Logger.warn(debug, this.getPath() + " 请求返回的内容为空", warnedLog);
                }
                logBuilder.append("成功！");
                succeeded = true;
            } catch (mi netException) {
                logBuilder.append(", 失败！！");
                logBuilder.append("错误信息：" + netException.a() + netException.b());
                retryTime++;
                // Attempts remain, so the loop waits one second; only an interrupted sleep ends it
                // here, with the error converted to an SctxException.
                if (retryTime < this.retryCount) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if ("http连接失败 - ConnectionException".equals(netException.getMessage()) || "socket 连接异常 - SocketException"
                                .equals(netException.getMessage())
                                || "服务器连接失败 - UnknownServiceException".equals(netException.getMessage())) {
                            throw new SctxException("http或socket连接失败 - ConnectionException");
                        } else {
                            throw new SctxException(netException.a());
                        }
                    }
                } else {
                    // On the last attempt, the three connection messages, or a() equal to 未知的错误,
                    // become one connection-failure SctxException; anything else uses
                    // netException.a() as its message.
                    if ("http连接失败 - ConnectionException".equals(netException.getMessage()) || "socket 连接异常 - SocketException"
                            .equals(netException.getMessage())
                            || "未知的错误".equals(netException.a()) || "服务器连接失败 - UnknownServiceException".equals(netException.getMessage())) {
                        throw new SctxException("http或socket连接失败 - ConnectionException");
                    } else {
                        throw new SctxException(netException.a());
                    }
                }
            } catch (SctxException e) {
                // Includes the protocol error from parseBytes; retried without the pause, then
                // rethrown with its code and message once attempts run out.
                retryTime++;
                if (retryTime >= this.retryCount) {
                    throw new SctxException(e.getErrorCode(), e.getErrorMessage());
                }
            } catch (Throwable ex) {
                // Not retried: any other failure ends execute at once with a generic error.
                logBuilder.append(", 异常！！" + ex.getMessage());
                throw new SctxException("未知错误");
            } finally {
                // Runs for every attempt, including those that throw. Duration counts from that
                // attempt's own start, and response fields d and c are recorded as gsid and csid
                // when a response exists. A logging failure is ignored so it cannot replace the
                // real outcome.
                try {
                    extParams.put("endTime", System.currentTimeMillis());
                    extParams.put("duration", System.currentTimeMillis() - requestTime);
                    if (response != null) {
                        extParams.put("gsid", response.d);
                        extParams.put("csid", response.c);
                    }
                    traceRecord.setExtraInfo(extParams.toString());

                    if (succeeded) {
                        Logger.info(debug, logBuilder.toString(), LogBuilder.create(null, traceRecord));
                    } else {
                        Logger.warn(debug, logBuilder.toString(), LogBuilder.create(null, traceRecord));
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Null when no attempt returned a response or the body was empty.
        return result;
    }

    /**
     * binaryEntity chooses op.a (true) or ov.f (false); requestType 2 passes true as the second
     * argument and 1 passes false.
     */
    private ox doRequest(int requestType, ow request)
            throws mi {
        if (requestType == 1 && !this.binaryEntity) {
            return ov.f(request, false);
        } else if (requestType == 1 && this.binaryEntity) {
            return op.a(request, false);
        } else if (requestType == 2 && !this.binaryEntity) {
            return ov.f(request, true);
        } else if (requestType == 2 && this.binaryEntity) {
            return op.a(request, true);
        } else {
            return null;
        }
    }

    private V decodeResponse(byte[] result) throws SctxException {
        return this.parseBytes(result);
    }

    /**
     * 调试信息中的query内容
     *
     * @return
     */
    public String getQuery() {
        return "";
    }

    /**
     * Joins entries in map iteration order as key=value pairs split by &, encoding both with
     * URLEncoder's platform-default charset. Null values become empty, so {a: "x y", b: null}
     * gives a=x+y&b=. A null map yields null and an empty map yields "".
     */
    private static String buildQueryString(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        StringBuilder paramBuilder = new StringBuilder();
        Set<String> keys = params.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);

            if (value == null) {
                value = "";
            }
            if (paramBuilder.length() > 0) {
                paramBuilder.append("&");
            }
            paramBuilder.append(URLEncoder.encode(key));
            paramBuilder.append("=");
            paramBuilder.append(URLEncoder.encode(value));
        }

        return paramBuilder.toString();
    }

    /**
     * Describes the request without sending it: query, encoded params, headers with a fresh csid
     * and no X-INFO, and the entity bytes through mo.b. On any exception it prints the trace and
     * returns the fields gathered so far.
     */
    public final String toDebugJson() {
        JSONObject res = new JSONObject();
        try {
            Map<String, String> params = this.getParams();
            res.put("query", this.getQuery());
            res.put("params", buildQueryString(params));
            // The base getRequestHead builds a new map per call, so these edits do not reach the
            // sent headers.
            Map<String, String> head = this.getRequestHead();

            head.put("csid", SCTXUtil.generateUuid());
            if (head != null && head.size() > 0) {
                head.remove("X-INFO");
                JSONObject header = new JSONObject();
                Set<String> keySet = head.keySet();
                for (String key : keySet) {
                    header.put(key, head.get(key));
                }
                res.put("headers", header);
            }
            String body = mo.b(getEntityBytes());
            res.put("body", body);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return res.toString();
    }

    /**
     * 获取请求参数
     *
     * @return
     */
    public abstract Map<String, String> getRequestParams();

    @Override
    public Map<String, String> getParams() {
        // The subclass map is changed in place; an empty map makes this return null, which getURL
        // treats as no query.
        Map<String, String> params = getRequestParams();
        if (params.size() > 0) {
            // A set test key replaces an existing key parameter but is never added when the
            // subclass sent none.
            if (!TextUtils.isEmpty(SctxSettings.testKey) && params.containsKey("key")) {
                if (!this.keyWarned) {
                    Logger.debug(debug, getPath() + "使用测试环境key",
                            LogBuilder.create(null, new LogRecord(false, "AbstractBasicHandler", "getParams")));
                    this.keyWarned = true;
                }
                params.put("key", SctxSettings.testKey);
            }
            // cpProduct is added only for non-binary requests and never overrides a subclass
            // value: debug mode uses productId, otherwise platformProductId, and a blank id is
            // skipped.
            if (!this.binaryEntity) {
                if (debug) {
                    if (!SCTXUtil.isBlankString(productId) && !params.containsKey("cpProduct")) {
                        params.put("cpProduct", productId);
                        Logger.debug(debug, getPath() + "使用传入的productId：" + productId,
                                LogBuilder.create(null, new LogRecord(false, "AbstractBasicHandler", "getParams")));
                    }
                } else if (!SCTXUtil.isBlankString(platformProductId) && !params.containsKey("cpProduct")) {
                    params.put("cpProduct", platformProductId);
                    Logger.debug(debug, getPath() + "使用传入的司机方productId：" + platformProductId,
                            LogBuilder.create(null, new LogRecord(false, "AbstractBasicHandler", "getParams")));
                }
            }
            // 补充ts与scode参数
            if (!params.containsKey("ts") && !params.containsKey("scode")) {
                // Taken before ts and scode are inserted, so scode is derived from ts, the context
                // and the other parameters only; a subclass that supplies either one keeps its own
                // values.
                String paramString = mw.b(params);
                String ts = mm.a();
                String scode = mm.a(this.context, ts, paramString);
                params.put("ts", ts);
                params.put("scode", scode);
            }
            return params;
        }
        return null;
    }

    @Override
    public byte[] getEntityBytes() {
        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        // A new map each call; Content-Type is set only for binary entities.
        Map<String, String> map = new HashMap<String, String>(8);
        if (this.binaryEntity) {
            map.put("Content-Type", "application/octet-stream");
        }
        map.put("Accept-Encoding", "gzip");
        map.put("User-Agent", "AMAP_SDK_Android_SCTX_4.3.5");
        map.put("X-INFO", mm.b(this.context));
        map.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "4.3.5", "sctx"));
        map.put("logversion", "2.1");
        return map;
    }

    /**
     * 构建请求后台的URL
     *
     * @return
     */
    @Override
    public String getURL() {
        // 构造基本URL
        StringBuilder url = new StringBuilder();

        // The fixed base address is used unless useCustomTsapiUrl is set; the custom address is
        // logged only before the first URL is stored.
        if (!SctxSettings.useCustomTsapiUrl) {
            url.append("https://tsapi.amap.com/");
        } else {
            url.append(SctxSettings.tsapiUrl);
            if (TextUtils.isEmpty(this.url)) {
                Logger.debug(debug, "使用tsapi服务地址：" + SctxSettings.tsapiUrl
                        , LogBuilder.create(null, new LogRecord(false, "AbstractBasicHandler", "getURL")));
            }
        }
        String path = getPath();
        if (!TextUtils.isEmpty(path)) {
            url.append(path);
        }

        // Only binary requests without an entity body get a query string. For example, params
        // {key: k} with null entity bytes become path?key=k followed by the added ts and scode.
        if (this.binaryEntity) {
            // 设定数据流的请求实体
            byte[] entityBytes = this.getEntityBytes();
            Map<String, String> params = this.getParams();

            if (null != params && params.size() > 0) {
                // URL中拼接参数
                if (null == entityBytes || entityBytes.length == 0) {
                    url.append("?").append(BaseRequest.buildQueryString(params));
                }
            }
        }

        this.url = url.toString();
        return this.url;
    }

    @Override
    public String getSDKName() {
        return "sctx";
    }

    /**
     * Receives the UTF-8 body, never empty; any Throwable it throws surfaces as a protocol
     * SctxException.
     */
    public abstract V parseResult(String result) throws Throwable;

    /**
     * The parameters of an upload whose body is encrypted: the app key and cipher=1.
     */
    protected final Map<String, String> encryptedBodyParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", mj.f(context));
        map.put("cipher", "1");
        return map;
    }

    /**
     * Fills code, message and detail from errcode, errmsg and errdetail; without errcode they
     * stay -1, "" and "".
     */
    protected static <R extends BaseResult<?>> R fillStatus(JSONObject json, R result) {
        result.code = -1;
        result.message = "";
        result.detail = "";
        // optInt yields 0 when errcode is present but not numeric.
        if (json.has("errcode")) {
            result.code = json.optInt("errcode");
            result.message = json.optString("errmsg");
            result.detail = json.optString("errdetail");
        }
        return result;
    }

    /**
     * Empty text returns null before ResponseRecorder is called; a null array or a failure while
     * recording or parsing becomes the protocol error.
     */
    private V parseBytes(byte[] responseBytes) throws SctxException {

        V result = null;
        try {
            String text = new String(responseBytes, "utf-8");
            if ("".equals(text)) {
                return result;
            }

            ResponseRecorder.record(this.context, text, this.getPath(), this.debug);

            result = this.parseResult(text);
        } catch (Throwable ex) {
            throw new SctxException("协议解析错误 - ProtocolException");
        }

        return result;
    }

    /**
     * Used for the URL, the trace record and every log line of the request.
     */
    public abstract String getPath();
}
