/*
 * Central static logger: each warn, info, debug or error call stamps a LogBuilder with the device
 * time and a server-adjusted time, turns it into JSON and passes it to the ng and nf calls. While
 * any debug switch is on, the record is also buffered for batch upload and optional local file
 * output. init loads the cached LogConfig once, applies it, and starts a background request that
 * fixes the server time base and may bring a server debug switch, after which updateConfig applies
 * the config again. Batches of 50 go to a background upload whose failures are queued again under
 * the upload lock, and shutdown flushes the buffer and clears the initialized flag so init can run
 * again.
 */
package com.amap.sctx.log;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.nf;
import com.amap.api.col._3nslsc.ng;
import com.amap.api.col._3nslsc.nr;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.request.tsapiLog.config.CcConfigRequest;
import com.amap.sctx.request.tsapiLog.config.CcConfigResult;
import com.amap.sctx.request.tsapiLog.upload.UploadLogRequest;
import com.amap.sctx.request.tsapiLog.upload.UploadLogResult;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 日志方法类
 *
 */
public final class Logger {
    /**
     * Set by init and by syncServerTimeAsync; while it is null, setDebugEnabled applies no config
     * and uploads are skipped.
     */
    private static Context appContext;
    /**
     * Guards the one-time setup; both init and updateConfig set it, so whichever runs first does
     * the setup, and shutdown clears it.
     */
    private static boolean initialized = false;
    /**
     * Hour-stamped name in yyyyMMddHH.log form, set by init; writeLogToFile appends to that file
     * until init runs in a later hour.
     */
    private static String logFileName = null;
    public static boolean debug = SctxSettings.debugMode;
    public static boolean verbose = SctxSettings.debugMode;
    public final static String[] levelNames = new String[]{"D", "I", "W", "E"};
    private static volatile LogConfig config = new LogConfig();
    /**
     * Last config response, kept even when its code signals failure; when it has hasDebugMode set,
     * its switch overrides the local one in setDebugEnabled and in the upload decision.
     */
    private static CcConfigResult syncResponse = null;
    /**
     * Local switch from setDebugEnabled; it turns on printLog formatting and, like the other two
     * debug switches, the pending-log buffer.
     */
    public static volatile boolean debugEnabled = false;
    /**
     * Lets writeLogs append flushed batches to the local file, but only together with
     * debugEnabled; SctxSettings.debugMode alone also allows it.
     */
    private static volatile boolean debugAutoUpload = false;
    /**
     * Effective upload switch: first copied from the local switch, then replaced by the server's
     * value whenever a config response carries one.
     */
    private static volatile boolean serverDebugEnabled = false;

    // 服务器时间基准，结合设备启动时间，计算当前时间
    private static volatile long serverTimeBase = -1L;
    /**
     * Entries buffered under pendingLock until 50 are held or shutdown flushes them; it is filled
     * only while a debug switch is on.
     */
    private static List<JSONObject> pendingLogs = Collections.synchronizedList(new ArrayList<JSONObject>(64));
    /**
     * Entries from failed uploads, placed at the front of the next batch; uploadLogs reads, clears
     * and replaces it only under uploadLock.
     */
    private static List<JSONObject> retryLogs = Collections.synchronizedList(new ArrayList<JSONObject>(256));
    private static Object pendingLock = new Object();


    /**
     * Must stay sorted in ascending order, because uploadLogs looks codes up with
     * Arrays.binarySearch; a failed upload with one of these codes is not queued again.
     */
    private final static int[] noRetryErrorCodes = new int[]{10024, 20000, 20007};
    /**
     * Switch from the config, widened by the debug switches in updateConfig; shutdown reads it to
     * choose between its two closing calls.
     */
    private static boolean realtimeUpload = false;
    private static Object uploadLock = new Object();
    public static String onlineEnvLabel = "线上环境!";

    public static LogConfig getConfig() {
        return config;
    }

    public static boolean getServerDebugEnabled() {
        return serverDebugEnabled;
    }

    public static CcConfigResult getSyncResponse() {
        return syncResponse;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Object getUploadLock() {
        return uploadLock;
    }

    public static List getRetryLogs() {
        return retryLogs;
    }

    public static int[] getNoRetryErrorCodes() {
        return noRetryErrorCodes;
    }

    /**
     * Once setServerTimeBase has stored a positive base, adds the time elapsed since boot to it;
     * while the base is still -1, falls back to the device clock.
     */
    private synchronized static long currentServerTimeMillis() {
        if (serverTimeBase > 0L) {
            return serverTimeBase + SCTXUtil.elapsedRealtime();
        }
        return System.currentTimeMillis();
    }

    public static LogConfig setConfig(LogConfig logConfig) {
        return config = logConfig;
    }

    public static boolean setServerDebugEnabled(boolean enabled) {
        return serverDebugEnabled = enabled;
    }

    public static CcConfigResult setSyncResponse(CcConfigResult result) {
        return syncResponse = result;
    }

    public static List setRetryLogs(List logs) {
        return retryLogs = logs;
    }

    /**
     * Each level helper writes builder.level before the null check in logInternal, so builder must
     * not be null here.
     */
    public static void warn(boolean driver, String message, LogBuilder builder) {
        builder.level = 2;
        logInternal(driver, message, builder, null);
    }

    public static void info(boolean driver, String message, LogBuilder builder) {
        builder.level = 1;
        logInternal(driver, message, builder, null);
    }

    public static void debug(boolean driver, String message, LogBuilder builder) {
        builder.level = 0;
        logInternal(driver, message, builder, null);
    }

    public static void error(boolean driver, String message, LogBuilder builder, Throwable e) {
        builder.level = 3;
        logInternal(driver, message, builder, e);
    }

    /**
     * A null context does nothing; any failure is swallowed and printed only when debug is set.
     */
    public static void init(Context context, boolean driver) {
        if (context == null) {
            return;
        }
        try {
            appContext = context;
            // 初始化本地日志存储
            String logName = SCTXUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHH") + ".log";
            // Either branch leaves logFileName as the current hour's name.
            if(TextUtils.isEmpty(logFileName)){
                logFileName = logName;
            } else {
                if(!logName.equals(logFileName)){
                    logFileName = logName;
                }
            }
            if (!initialized) {
                // Falls back to a default LogConfig when nothing is cached, so the rest of setup
                // always has a config to use.
                LogConfig configFromCache = SCTXUtil.loadLogConfig(context, driver);
                if (configFromCache == null) {
                    configFromCache = new LogConfig();
                }
                config = configFromCache;
                realtimeUpload = configFromCache.isRealtimeUpload();
                List<String> keyIds = splitKeyIds(configFromCache.getKeyIds());
                nr.a(context, SCTXUtil.getSdkConfig());
                // Any active debug switch forces all four level switches on, whatever the cached
                // config says.
                boolean anyDebugEnabled = (serverDebugEnabled || debugEnabled || SctxSettings.debugMode);
                ng.a(SCTXUtil.getSdkConfig()).a(context, configFromCache.isDebugLogEnabled() || anyDebugEnabled, configFromCache.isInfoLogEnabled() || anyDebugEnabled, configFromCache.isWarnLogEnabled() || anyDebugEnabled, configFromCache.isErrorLogEnabled() || anyDebugEnabled, keyIds);
                debug(driver, onlineEnvLabel, LogBuilder.create(null, new LogRecord(false, "SDKLog", "init")));
                // Set before the server sync starts, so the updateConfig that the sync triggers
                // skips its own first-time setup.
                initialized = true;
                //同步服务器时间
                syncServerTimeAsync(context, driver);
            }
        } catch (Throwable ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits the "&"-separated key id string; an empty or null string gives null. Example: "a&b"
     * gives [a, b], "a&&b" gives [a, , b], and a trailing "&" adds nothing because String.split
     * drops trailing empty strings.
     */
    private static List<String> splitKeyIds(String keyIds) {
        if (TextUtils.isEmpty(keyIds)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        String[] parts = keyIds.split("&");
        for (String item : parts) {
            result.add(item);
        }
        return result;
    }

    /**
     * 设置是否开启debug模式，开启后会上传debug类型日志，默认日志开关状态也会设为debug类型日志开启
     */
    public static void setDebugEnabled(boolean driver, boolean debugEnable, boolean uploadImmediately) {
        StringBuilder builder = new StringBuilder();
        builder.append("设置是否开启debug模式:" + String.valueOf(debugEnable));
        debugEnabled = debugEnable;
        debugAutoUpload = uploadImmediately;
        // This value is provisional: a stored response with hasDebugMode overrides it just below,
        // e.g. local true with server false leaves debugEnabled true but serverDebugEnabled false.
        serverDebugEnabled = debugEnable;
        if (syncResponse != null && syncResponse.hasDebugMode) {
            serverDebugEnabled = syncResponse.debugEnabled;
            builder.append(", 服务已经下发了debug开关：" + syncResponse.debugEnabled + ", 是否上传按照服务端下发的执行");
        }
        // Without a context there is nothing to apply again; otherwise updateConfig recomputes the
        // level switches with the new flags.
        if (appContext != null) {
            if (config == null) {
                config = new LogConfig();
            }
            updateConfig(appContext, config, driver);
        }
        info(driver, builder.toString(), LogBuilder.create(null, new LogRecord(false, "SDKLog", "setDebugEnabled")));
    }

    //输出日志并存入log内存，用于批量上传
    private static void logInternal(boolean driver, String message, LogBuilder builder, Throwable e) {
        // A null builder or entry is ignored; every failure after this point is swallowed, so a
        // logging call never throws.
        if (builder == null) {
            return;
        }
        LogEntry entry = builder.entry;
        if (entry == null) {
            return;
        }
        try {
            // Both times are taken on each call: serverTime follows the server base once it is
            // known, while deviceTime is always the device clock.
            builder.serverTime = currentServerTimeMillis();
            builder.deviceTime = System.currentTimeMillis();
            builder.driver = driver;
            builder.entry.message = message;
            // toJson also clamps an out-of-range level to 0, which keeps the levelNames lookup in
            // printLog in range.
            JSONObject logObject = builder.toJson();
            // Error records take the nf.b path and, when the entry is a LogRecord, also pass the
            // exception to nr.c with its module and action; other levels take nf.a.
            if (builder.level == 3) {
                ng.a(SCTXUtil.getSdkConfig()).a(nf.b(builder.orderId, wrapLogContent(logObject)));
                if (e != null) {
                    if (builder.entry instanceof LogRecord) {
                        if (TextUtils.isEmpty(((LogRecord) builder.entry).getMessage())) {
                            ((LogRecord) builder.entry).setMessage(e.getMessage());
                        }
                        nr.c(e, ((LogRecord) builder.entry).module, ((LogRecord) builder.entry).action);
                    }
                }
            } else {
                ng.a(SCTXUtil.getSdkConfig()).a(nf.a(builder.orderId, wrapLogContent(logObject)));
            }
            printLog(builder, e);
            // The same JSON object is both sent and buffered; buffering comes last and happens
            // only while a debug switch is on.
            addPendingLog(logObject, driver);
        } catch (Throwable ex) {

        }
    }

    /**
     * Builds a line such as "[W][Passenger][null]message" for a record made without a context,
     * only while the local or global debug switch is on; verbose adds the full JSON by calling
     * toJson a second time.
     */
    private static void printLog(LogBuilder builder, Throwable e) {
        if (debugEnabled || SctxSettings.debugMode) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("[");
            logBuilder.append(levelNames[builder.level]);
            logBuilder.append("]");
            logBuilder.append("[");
            logBuilder.append(builder.driver ? "Driver" : "Passenger");
            logBuilder.append("]");
            logBuilder.append("[");
            logBuilder.append(builder.orderId);
            logBuilder.append("]");
            logBuilder.append(builder.entry.message);
            if (verbose) {
                logBuilder.append(", origin:");
                logBuilder.append(builder.toJson());
            }
            if (builder.level == 0) {
                logBuilder.toString();
            } else if (builder.level == 1) {
                logBuilder.toString();
            } else if (builder.level == 2) {
                logBuilder.toString();
            } else if (builder.level == 3) {
                logBuilder.toString();
            }
        }
    }

    /**
     * Works on a copy, because pendingLogs is cleared right after the two background tasks are
     * dispatched and those tasks still read the list.
     */
    private static void flushPendingLogs(boolean driver) {
        synchronized (pendingLock) {
            //上传
            if (pendingLogs != null && pendingLogs.size() > 0) {
                List<JSONObject> uploadList = new ArrayList<>(64);
                uploadList.addAll(pendingLogs);
                //服务器上传和本地文件写入
                uploadLogs(uploadList, driver);
                writeLogs(uploadList);
                pendingLogs.clear();
            }
        }
    }

    //构建内存log存储，每50条日志上传一次；
    private static void addPendingLog(JSONObject log, boolean driver) {
        // With all three debug switches off, records are not buffered, so nothing is uploaded or
        // written from this path.
        if (serverDebugEnabled || debugEnabled || SctxSettings.debugMode) {
            synchronized (pendingLock) {
                //组装
                if (pendingLogs == null) {
                    pendingLogs = Collections.synchronizedList(new ArrayList<JSONObject>(64));
                }
                pendingLogs.add(log);
                // The 50th entry triggers a flush while pendingLock is held; flushPendingLogs
                // takes the same lock again, which Java's reentrant monitors allow.
                if (pendingLogs.size() >= 50) {
                    flushPendingLogs(driver);
                }
            }
        }
    }

    private static void uploadLogs(final List<JSONObject> logs, final boolean driver) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Upload is allowed when the server switch is on; otherwise a response that
                // carries a debug switch decides on its own, and failing that
                // SctxSettings.debugMode decides. Example: server flag false and a response with
                // debugEnabled false blocks upload even in debug mode.
                final boolean upload = getServerDebugEnabled()
                        || (syncResponse != null && syncResponse.hasDebugMode ? syncResponse.debugEnabled : (getServerDebugEnabled() || SctxSettings.debugMode));
                // When upload is blocked or there is no context, the batch is dropped, not queued
                // again.
                if (getContext() == null || !upload) {
                    info(driver, "context 为null或者不允许上传到服务，不执行操作",
                            LogBuilder.create(null, new LogRecord(false, "SDKLog", "tryUploadLog")));
                    return;
                }
                List<JSONObject> batch = new ArrayList<>(128);
                // Retried entries go first, so older logs are sent before newer ones; the retry
                // list is emptied in the same locked step so another upload task cannot take them
                // too.
                synchronized (getUploadLock()) {
                    if (getRetryLogs() != null && getRetryLogs().size() > 0) {
                        batch.addAll(getRetryLogs());
                        getRetryLogs().clear();
                    }
                    batch.addAll(logs);
                }
                LogRecord record = new LogRecord(false, "SDKLog", "uploadLog2TsApi");
                LogBuilder logBuilder = LogBuilder.create(null, record);
                StringBuilder builder = new StringBuilder();
                builder.append("上传日志到tsapi");
                boolean retry = false;
                try {
                    // This call and the result logs below pass through logInternal, so they may
                    // themselves be buffered for a later batch.
                    info(driver, "上传日志到tsapi", LogBuilder.create(null, record));
                    UploadLogResult result = (UploadLogResult) new UploadLogRequest(getContext(), driver, batch).execute();
                    // Codes 0 and 10000 both count as success.
                    if (result.code == 0 || result.code == 10000) {
                        builder.append(", 成功。");
                        debug(driver, builder.toString(), logBuilder);
                    } else {
                        builder.append(",失败！错误码: " + result.code);
                        // A non-negative index means the code is in the no-retry list, e.g. 20000,
                        // and the batch is dropped; any other failure code queues it again.
                        int codeIndex = Arrays.binarySearch(getNoRetryErrorCodes(), result.code);
                        if (codeIndex >= 0 && codeIndex < getNoRetryErrorCodes().length) {
                            builder.append(",属于不需要重新上传错误码，不进行重新上传！");
                        } else {
                            retry = true;
                            builder.append(",记录到内存等待下次重新上传！");
                        }
                        warn(driver, builder.toString(), logBuilder);
                    }
                } catch (Throwable e) {
                    // A thrown request, including a null result, counts as retryable.
                    retry = true;
                    builder.append(", 出现异常:" + e.getMessage());
                    error(driver, builder.toString(), logBuilder, e);
                } finally {
                    if (retry == true) {
                        synchronized (getUploadLock()) {
                            if (getRetryLogs() == null) {
                                setRetryLogs(Collections.synchronizedList(new ArrayList<JSONObject>(256)));
                            }
                            // The whole batch, earlier retries included, is queued again; once
                            // 200 entries are held, the oldest 50 are dropped, which keeps it
                            // bounded.
                            getRetryLogs().addAll(batch);
                            // Each failed upload trims at most once: a list of 260 becomes 210,
                            // still over 200, and shrinks again only on a later failure.
                            if (getRetryLogs().size() >= 200) {
                                setRetryLogs(Collections.synchronizedList(new ArrayList<JSONObject>(
                                        getRetryLogs().subList(50, getRetryLogs().size()))));
                            }
                        }
                    }
                    // Clearing is harmless here because addAll already copied the references into
                    // the retry list.
                    batch.clear();
                }
            }
        });
    }

    /**
     * Acts only after setup; the realtime branch runs before the finally block resets initialized,
     * because applyRealtimeUpload returns early once it is false.
     */
    public static void shutdown(boolean driver) {
        try {
            if (initialized) {
                ng.a(SCTXUtil.getSdkConfig()).a();
                if (realtimeUpload || serverDebugEnabled || debugEnabled) {
                    applyRealtimeUpload(true);
                } else {
                    ng.a(SCTXUtil.getSdkConfig()).b();
                }
                //上传还没上传到服务器的日志
                flushPendingLogs(driver);
            }
        } catch (Throwable ex) {
            if (debug) {
                ex.printStackTrace();
            }
        } finally {
            // Reset even when a step throws, so the next init always repeats the one-time setup.
            initialized = false;
        }
    }

    //更新日志config配置
    public static void updateConfig(Context context, LogConfig config, boolean driver) {
        // A null config is ignored; otherwise it replaces the current config even if applying it
        // throws later.
        if (config == null) {
            return;
        }
        try {
            Logger.config = config;
            // When init has not run, this lighter setup is used instead, and a later init then
            // skips its cached config load and server sync.
            if (!initialized) {
                ng.a(SCTXUtil.getSdkConfig()).a(context);
                initialized = true;
            }
            if (verbose) {
                StringBuilder builder = new StringBuilder();
                builder.append("更新日志参数");
                if (debug) {
                    builder.append("，参数值：");
                    builder.append(config.toString());
                }
                debug(driver, builder.toString(), LogBuilder.create(null, new LogRecord(false, "SDKLog", "updateConfigByCloud")));
            }
            boolean anyDebugEnabled = (serverDebugEnabled || debugEnabled || SctxSettings.debugMode);
            // The stored flag includes the debug switches and is what shutdown reads, while the
            // call below passes only the config's own switch.
            realtimeUpload = config.isRealtimeUpload() || anyDebugEnabled;
            List<String> keyIds = splitKeyIds(config.getKeyIds());
            ng.a(SCTXUtil.getSdkConfig()).a(config.isDebugLogEnabled() || anyDebugEnabled, config.isInfoLogEnabled() || anyDebugEnabled, config.isWarnLogEnabled() || anyDebugEnabled, config.isErrorLogEnabled() || anyDebugEnabled, keyIds);
            applyRealtimeUpload(config.isRealtimeUpload());
        } catch (Throwable ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
    }

    //开启在线服务实时日志开关
    private static void applyRealtimeUpload(boolean realtimeUpload) {
        if (!initialized) {
            return;
        }
        ng.a(SCTXUtil.getSdkConfig()).a(realtimeUpload);
    }

    //写入本地文件
    public static void appendLog(String log) {
        writeLogToFile(log);
    }

    /**
     * Appends text as UTF-8 to "sctx_info_log_" plus the hourly name, placed straight after the
     * SDK storage path with no separator added; it returns silently when storage is not mounted or
     * the directory or file cannot be created.
     */
    private static void writeLogToFile(String text) {
        if (!SCTXUtil.isExternalStorageMounted()) {
            return;
        }
        String relPath = "sctx_info_log_" + logFileName;
        StringBuilder builder = new StringBuilder();
        builder.append(SCTXUtil.getSdkStoragePath());
        builder.append(relPath);
        String filePath = builder.toString();
        File logFile = new File(filePath);
        File dirFile = logFile.getParentFile();
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return;
        }
        FileOutputStream fileStream = null;
        DataOutputStream dataStream = null;
        try {
            builder.delete(0, builder.length());
            if (!logFile.exists() && !logFile.createNewFile()) {
                return;
            }
            builder.append(text);
            String content = builder.toString();
            fileStream = new FileOutputStream(filePath, true);
            dataStream = new DataOutputStream(fileStream);
            dataStream.write(content.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Each stream is flushed and closed in its own try, so a failure on one does not skip
            // the other.
            if (dataStream != null) {
                try {
                    dataStream.flush();
                    dataStream.close();
                } catch (Throwable e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.flush();
                    fileStream.close();
                } catch (Throwable e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
            }
        }
        builder.delete(0, builder.length());
    }

    //写入本地文件
    private static void writeLogs(List<JSONObject> logs) {
        try {
            // Local file output needs the local debug switch with auto-upload, or
            // SctxSettings.debugMode; the server switch alone never writes files.
            if ((debugEnabled && debugAutoUpload) || SctxSettings.debugMode) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StringBuilder builder = new StringBuilder();
                            for (JSONObject log : logs) {
                                // Each line has the form "yyyy-MM-dd HH:mm:ss:SSS <json>\r\n",
                                // stamped with the entry's device time, or with the current time
                                // if that field is missing.
                                if (log.has("devicets")) {
                                    builder.append(SCTXUtil.formatTime(log.optLong("devicets"), "yyyy-MM-dd HH:mm:ss:SSS"));
                                } else {
                                    builder.append(SCTXUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS"));
                                }
                                builder.append(" ");
                                builder.append(log);
                                builder.append("\r\n");
                            }
                            appendLog(builder.toString());
                        } catch (Throwable ex) {
                            if (debug) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Throwable ex) {
            if (debug) {
                ex.printStackTrace();
            }
        }
    }

    public static void updateServerTime(long serverTime) {
        setServerTimeBase(serverTime);
    }

    //根据服务器时间计算时间基准，只在未设置时计算一次
    private synchronized static void setServerTimeBase(long serverTimeBase) {
        try {
            // Only the first call sets the base; later server times are ignored. Example: server
            // time 1,000,000,000 ms with 5,000 ms since boot stores 999,995,000, so 3 s later
            // currentServerTimeMillis gives 1,000,003,000.
            if (Logger.serverTimeBase > 0) {
                return;
            }
            Logger.serverTimeBase = (serverTimeBase - SCTXUtil.elapsedRealtime());
            if (Logger.serverTimeBase < 0) {
                //结果为负数时直接采用系统时间
                Logger.serverTimeBase = System.currentTimeMillis() - SCTXUtil.elapsedRealtime();
            }
        } catch (Throwable ex) {
            // A failure also falls back to the device clock, so one call always leaves a base set.
            Logger.serverTimeBase = System.currentTimeMillis() - SCTXUtil.elapsedRealtime();
        }
    }

    //同步服务器时间和本地配置
    private static void syncServerTimeAsync(final Context context, final boolean driver) {
        // A null context is ignored; the request runs on the TaskExecutor, and its result is
        // stored even when the code signals failure.
        if (context == null) {
            return;
        }
        appContext = context;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogBuilder logbuilder = LogBuilder.create(null, new LogRecord(false, "SDKLog", "syncServerTime"));
                StringBuilder builder = new StringBuilder();
                builder.append("同步服务器时间");
                try {
                    CcConfigResult result = (CcConfigResult) new CcConfigRequest(context, driver).execute();
                    Logger.setSyncResponse(result);
                    if (result.code == 0 || result.code == 10000) {
                        builder.append(", 成功。");
                        builder.append("serTs:" + result.serverTimestamp);
                        // Takes effect only the first time, since setServerTimeBase ignores later
                        // calls.
                        Logger.updateServerTime(result.serverTimestamp);
                        if (result.hasDebugMode) {
                            builder.append(", 下发debug信息:" + result.debugEnabled);
                            Logger.setServerDebugEnabled(result.debugEnabled);
                        } else {
                            builder.append(", 不包含debug信息。");
                        }
                        debug(driver, builder.toString(), logbuilder);
                    } else {
                        builder.append(", 失败！！！错误码：" + result.code);
                        warn(driver, builder.toString(), logbuilder);
                    }
                    if (getConfig() == null) {
                        setConfig(new LogConfig());
                    }
                    // Runs after the response is stored, so updateConfig recomputes the level
                    // switches with any server debug flag just applied.
                    updateConfig(context, getConfig(), driver);
                } catch (Throwable ex) {
                    // Any exception, including a null result, is only logged as a warning, and the
                    // config is not applied again.
                    builder.append(",出现异常！！！");
                    warn(driver, builder.toString(), logbuilder);
                }
            }
        });
    }

    /**
     * Wraps the record as {"content": <record>} in string form and returns null if that fails.
     */
    private static String wrapLogContent(JSONObject json) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", json);
            return jsonObject.toString();
        } catch (Throwable ex) {

        }
        return null;
    }


}
