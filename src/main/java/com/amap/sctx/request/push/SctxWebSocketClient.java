/*
 * Keeps one long-lived socket per order for sending position uploads, and times its reconnects on
 * a dedicated handler thread. The constructor checks its inputs, then initSocket builds a
 * configuration from server settings and keys, registers the listener and starts the first
 * connection. The listener callbacks keep the volatile connected and connecting flags current and
 * schedule a delayed retry after a disconnect with reason 4100. They also route incoming messages
 * to onUploadAck, which passes replies for bizType 201 and 202 to processUploadPositionResult;
 * that method parses the server reply and reports it through UploadCallback. Callers send through
 * sendMessage and check isValid, and release tears down the handler, thread and socket; release
 * also runs whenever the static longConnectionEnabled switch is off.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.api.col._3nslsc.rw;
import com.amap.api.col._3nslsc.rx;
import com.amap.api.col._3nslsc.ry;
import com.amap.api.col._3nslsc.sa;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.utils.ResponseRecorder;
import com.amap.sctx.utils.SCTXUtil;

import org.json.JSONObject;

/**
 * An instance cannot be reused after release, because only the constructor calls initSocket; a new
 * connection needs a new client.
 */
public final class SctxWebSocketClient {

    /**
     * Delay in milliseconds between a qualifying disconnect and the next reconnect attempt: 60 000
     * ms, one minute.
     */
    private static final int RECONNECT_INTERVAL = 60 * 1000;
    private static final String SOCKET_THREAD_NAME = "SCTXWebSocketThread";
    private static final String SERVICE_URL = "wss://push.example/ws/openapi/driver/sdk";
    private static final String TAG = "SCTXWebSocketClient";

    /**
     * The only message code RetryHandler acts on; its switch ignores every other code.
     */
    private static final int RETRY_CONNECT = 1;
    /**
     * Static, so every instance shares it; once it is false, the next isValid or sendMessage call
     * on any client releases that client's connection.
     */
    public static boolean longConnectionEnabled = true;             // 是否通过长链接进行上传
    /**
     * Retries stop once the incremented counter reaches this value; a reply to a 201 or 202 upload
     * resets the counter to zero.
     */
    private static final int MAX_RETRY_COUNT = 5;                   // 最大重连次数

    private Context context;
    private boolean driverMode = false;                             // 是否为司机端
    private volatile int retryCount = 0;                            // 重连次数
    /**
     * The listener callbacks write these flags, and sendMessage, isValid and reconnectSocket read
     * them.
     */
    private volatile boolean connected = false;                     // 是否已经建立连接
    private volatile boolean connecting = false;                    // 是否正在建连，防止重复建连
    private volatile boolean closed = false;                        // 是否已经关闭
    private WebSocketThread socketThread = null;                    // long connection web socket thread
    private RetryHandler messageHandler = null;                     // web socket message handler
    private OrderProperty orderProperty = null;                     // 订单信息
    private String orderId = "";                                    // 订单ID
    private UploadCallback callback = null;                         // long connection upload callback
    private rw webSocket = null;           // web socket instance
    /**
     * Limits the disabled-connection warning in isValid to one log per instance; release still
     * runs on every such call.
     */
    private boolean invalidWarned = false;                          // 中止上传提示，只提示一次

    // ws 回调事件实现
    private rx listener = new rx() {
        private final String tag = "SCTXWebSocketClient$webSocketClientListener";
        // The no-argument callback marks the link as established and clears connecting, so
        // reconnectSocket stays blocked while connected is true.
        @Override
        public final void a() {
            Logger.info(driverMode, "websocket 连接成功！！", LogBuilder.create(new LogContext(orderId, 0),
                    new LogRecord(false, tag, "onConnected")));
            connecting = false;
            connected = true;
        }

        // Reads the bizType and text payload and hands them on; onUploadAck ignores every bizType
        // except 201 and 202.
        @Override
        public final void a(sa msg) {
            int bizType = msg.a();
            String info = msg.c();
            // 提交返回校验
            SctxWebSocketClient.this.onUploadAck(bizType, info);
        }

        @Override
        public final void a(int reason, sa msg) {
            // 位置上传消息发送失败
            int bizType = msg.a();
            Logger.warn(driverMode, "使用长连接发送消息失败！！bizType："
                    + bizType + ", messageId: " + msg.b() + ", errorCode: " + reason, LogBuilder.create(
                    new LogContext(orderId, 0), new LogRecord(false, tag, "onSendMsgFail")
            ));
            // Only a failed send of bizType 201 or 202 resets the connection state; after
            // abortPendingUpload, sendMessage returns false until another callback sets connected
            // again.
            if (bizType == 201 ||
                    bizType == 202) {
                SctxWebSocketClient.this.abortPendingUpload();
            }
        }

        // Any disconnect clears both flags, but a retry is scheduled only for reason 4100 and only
        // while the handler exists, so a disconnect after release queues nothing.
        @Override
        public final void a(int reason) {
            connecting = false;
            connected = false;
            // 断开原因为 4100 时定时重连
            if (reason == 4100 && getMessageHandler() != null) {
                // Removing a queued retry first keeps at most one pending retry at a time.
                getMessageHandler().removeMessages(RETRY_CONNECT);
                nextRetryCount();
                // Worked example: from 0, the first 4100 disconnect raises the count to 1 and
                // schedules a retry in 60 s; the fifth raises it to 5, which fails this check, so
                // only a warning is logged and no retry is queued.
                if (getRetryCount() < MAX_RETRY_COUNT) {
                    getMessageHandler().sendEmptyMessageDelayed(RETRY_CONNECT, RECONNECT_INTERVAL);
                } else {
                    Logger.warn(driverMode, "websocket 上传位置连续失败 "
                            + getRetryCount() + " 次，不再使用长链接", LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(false, tag, "onDisConnected")));
                }
            }
        }

        // An error clears both flags without scheduling a retry, so a new attempt needs a later
        // 4100 disconnect or a new client.
        @Override
        public final void a(Exception e) {
            connecting = false;
            connected = false;
            Logger.warn(driverMode, "websocket 发生异常：" + e.getMessage(),
                    LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, tag, "onError")));
        }
    };

    /**
     * 通过长连接上传乘客位置、司机位置后的结果回调
     */
    public interface UploadCallback {
        void onUploadError(int errorCode, String info ,String detail);
    }

    /**
     * Bound to the socket thread's looper, so retryConnect and reconnectSocket run on that thread.
     */
    public final class RetryHandler extends Handler {
        public RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case RETRY_CONNECT:
                    retryConnect();
                    break;
            }
        }
    }

    /**
     * With a null context or orderProperty the constructor logs and returns before any field is
     * set; webSocket stays null, so sendMessage returns false and isValid returns the false
     * connected flag.
     */
    public SctxWebSocketClient(Context context, UploadCallback callback, OrderProperty orderProperty, boolean driverMode) {
        if (context == null) {
            Logger.error(driverMode, "SCTXWebSocketClient<init>异常！context为空！！", LogBuilder.create(null,
                    new LogRecord(false, "SCTXWebSocketClient", "<init>")), null);
            return;
        }
        if (orderProperty == null) {
            Logger.error(driverMode, "SCTXWebSocketClient<init>异常！订单信息为空！！", LogBuilder.create(null,
                    new LogRecord(false, "SCTXWebSocketClient", "<init>")), null);
            return;
        }
        // orderId is stored before the enabled check, which lets the warning below include it;
        // driverMode, callback and context are set only when a socket will be created.
        this.orderProperty = orderProperty;
        this.orderId = orderProperty.getOrderId();
        // 设置为不使用长连接上传位置时直接返回
        if (!longConnectionEnabled) {
            Logger.warn(driverMode, "websocket 当前设置为不使用长链接上传位置，不进行初始化！",
                    LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(false, "SCTXWebSocketClient", "<init>")));
            return;
        }
        this.driverMode = driverMode;
        this.callback = callback;
        // Keeping the application context ties the stored reference to the application's lifetime
        // instead of the caller's.
        this.context = context.getApplicationContext();
        initSocket();
    }

    // 初始化 WebSocket 连接（独立线程）
    private void initSocket() {
        socketThread = new WebSocketThread(SOCKET_THREAD_NAME);
        socketThread.start();
        // getLooper blocks until the started HandlerThread has prepared its looper, so start must
        // come before this call.
        messageHandler = new RetryHandler(socketThread.getLooper());

        // 初始化 web socket 连接
        ry config = new ry();
        String serviceUrl;
        // When customServerEnabled is set, the URL from SctxSettings replaces the built-in
        // address.
        if (SctxSettings.customServerEnabled) {
            serviceUrl = SctxSettings.customServerUrl;
            Logger.info(driverMode, "使用websocket服务地址：" + serviceUrl, LogBuilder.create(new LogContext(orderId, 0),
                    new LogRecord(false, TAG, "init")));
        } else {
            serviceUrl = SERVICE_URL;
        }
        config.a(serviceUrl);
        config.b(orderId);
        config.f();
        config.b();
        config.a(SCTXUtil.getSdkConfig());
        // A non-empty test key from SctxSettings takes the place of the value from mj.f(context).
        if (!TextUtils.isEmpty(SctxSettings.testKey)) {
            config.c(SctxSettings.testKey);
            Logger.warn(driverMode, "websocket 使用测试key: " + SctxSettings.testKey,
                    LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, TAG, "init")));
        } else {
            config.c(mj.f(context));
        }
        webSocket = new rw(context, config);
        // 设置回调事件
        webSocket.a(listener);
        connectSocket();
    }

    // 上传失败时通知长连接，并重置连接状态
    private void abortPendingUpload() {
        // Only a connected socket is given the failure text, but the flags are cleared either way.
        if (webSocket != null && connected) {
            webSocket.a(getFailureMessage());
        }
        connected = false;
        connecting = false;
    }

    // 连接 websocket 服务器
    private void connectSocket() {
        // connecting is set only when a socket exists, so a client built from null inputs never
        // reports an attempt in progress.
        if (webSocket != null) {
            Logger.info(driverMode, "开始建立websocket连接",
                    LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, TAG, "connect")));
            webSocket.a();
            connecting = true;
        }
    }

    // 重新建立 websocket 连接
    private void reconnectSocket() {
        // The guard stops a retry from starting a second attempt while one is in progress or the
        // link is up; unlike connectSocket, this path calls b() on the socket.
        if (webSocket != null && !connecting && !connected) {
            Logger.info(driverMode, "retry connect to websocket server...", LogBuilder.create(
                    new LogContext(orderId, 0), new LogRecord(false, TAG, "reConnect")));
            webSocket.b();
            connecting = true;
        }
    }

    private RetryHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * web socket 运行子线程
     */
    public final class WebSocketThread extends HandlerThread {
        public WebSocketThread(String name) {
            super(name);
        }

        /**
         * Both overrides wrap the superclass call in a catch of Throwable, so an exception that
         * escapes the looper is printed and does not propagate out of the thread.
         */
        @Override
        public final void onLooperPrepared() {
            try {
                super.onLooperPrepared();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public final void run() {
            try {
                super.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取尝试重新连接次数
     *
     * @return 已经尝试过的重新链接次数
     */
    private int getRetryCount() {
        return retryCount;
    }

    /**
     * 检测连接是否已经关闭
     *
     * @return 长链接是否有效
     */
    public final boolean isValid() {
        // When the global switch is off, this check also tears the connection down, so calling it
        // has a side effect.
        if (!longConnectionEnabled) {
            if (!invalidWarned) {
                Logger.warn(driverMode, "websocket 当前设置为不使用长链接上传位置！",
                        LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, TAG,
                                "isValid")));
                invalidWarned = true;
            }
            release();
            return false;
        }
        return connected;
    }

    /**
     * 释放已存在的 WebSocket 连接
     */
    public final void release() {
        // Clearing pending messages first cancels any scheduled RETRY_CONNECT before the looper
        // quits; because each field is then nulled, a second release only clears the flags again.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (socketThread != null) {
            socketThread.quit();
            socketThread = null;
        }
        if (webSocket != null) {
            webSocket.d();
        }
        webSocket = null;
        connecting = false;
        connected = false;
    }

    /**
     * 处理通过长连接上传位置后服务端的返回结果
     *
     * @param tsInfo    服务端返回的tsapi信息
     */
    private void processUploadPositionResult(String tsInfo) {
        // An empty reply returns before the try block, so the callback is not invoked.
        if (TextUtils.isEmpty(tsInfo)) {
            return;
        }

        // Defaults are code 1000 and its detail text; a reply without errcode is reported with
        // these values.
        int errorCode;
        String info, detail, api;
        info = SCTXConfig.getErrorDetail(1000);
        detail = SCTXConfig.getErrorDetail(1000);
        errorCode = 1000;
        // The api name only labels the recorded response: passenger position when not in driver
        // mode, driver position otherwise.
        if (!driverMode) {
            api = "ws/upload/passengerPosition";
        } else {
            api = "ws/upload/driverPosition";
        }

        try {
            // 记录日志
            ResponseRecorder.record(context, tsInfo, api, driverMode);
            JSONObject json = new JSONObject(tsInfo);
            // errdetail is optional; for example, {"errcode":5,"errmsg":"x"} gives code 5, info
            // "x" and detail still set to the text for 1000.
            if (json.has("errcode")) {
                errorCode = json.optInt("errcode");
                info = json.optString("errmsg");
                if (json.has("errdetail")) {
                    detail = json.optString("errdetail");
                }

                // Codes 0 and 10000 skip the warning log; the callback sits in finally, so it is
                // still invoked with that code after this return.
                if (errorCode == 0 || errorCode == 10000) {
                    return;
                }

                LogBuilder builder = LogBuilder.create(new LogContext(orderId, 0),
                        new LogRecord(false, TAG, "processUploadPositionResult"));
                Logger.warn(driverMode, "通过WS上传位置信息失败！info：" + json.toString(), builder);
            }
        } catch (SctxException e) {
            // A SctxException from any call in the try replaces the code and both texts with the
            // exception's own values.
            errorCode = e.getErrorCode();
            info = e.getDetail();
            detail = info;
            LogBuilder builder = LogBuilder.create(
                    new LogContext(orderId, 0), new LogRecord(false, TAG,
                            "processUploadPositionResult"));
            Logger.error(driverMode, "通过WS上传位置信息，鉴权失败！errorCode: "
                    + e.getErrorCode() + ", detail: " + e.getDetail(), builder, null);
        } catch (Throwable e) {
            LogBuilder builder = LogBuilder.create(new LogContext(orderId, 0),
                    new LogRecord(false, TAG, "processUploadPositionResult"));
            Logger.error(driverMode, "解析通过WS返回的tsapi信息异常！", builder, e);
        } finally {
            // Reached on every path after the empty-input check.
            if (callback != null) {
                callback.onUploadError(errorCode, info, detail);
            }
        }
    }



    /**
     * 使用长链接，发送消息
     *
     * @param bizType bizType
     * @param body    body
     * @return 是否成功
     */
    public final boolean sendMessage(int bizType, String body) {
        // result starts true and each failing branch clears it; true is returned only when
        // connected is set, webSocket exists, its c() check passes and a non-empty message id
        // comes back.
        boolean result = true;

        // 当前设置为不进行长链接上传位置信息
        if (!longConnectionEnabled) {
            Logger.warn(driverMode, "websocket 当前设置为不使用长链接上传位置, 无法发送消息！",
                    LogBuilder.create(new LogContext(orderId, 0),
                            new LogRecord(false, TAG, "sendMsg")));
            // 释放当前长链接
            release();
            return false;
        }

        if (connected && webSocket != null) {

            if (webSocket.c()) {
                String messageId = webSocket.a(bizType, body);

                if (TextUtils.isEmpty(messageId)) {
                    result = false;
                    Logger.warn(
                            driverMode,
                            "使用长连接发送消息，返回的messageId为空",
                            LogBuilder.create(new LogContext(orderId, 0),
                                    new LogRecord(false, TAG, "sendMsg")));
                }
            } else {
                result = false;
                Logger.warn(driverMode, "长连接不可用，暂时无法发送消息",
                        LogBuilder.create(new LogContext(orderId, 0),
                                new LogRecord(false, TAG, "sendMsg")));
            }
        } else {
            // A client that is disconnected or released returns false here without logging.
            result = false;
        }
        return result;
    }

    /**
     * Post-increment returns the previous value, which callers ignore; they read the updated field
     * through getRetryCount.
     */
    private int nextRetryCount(){
        return retryCount++;
    }

    private void retryConnect() {
        reconnectSocket();
    }

    // 仅处理位置上传消息（bizType 201、202）的返回
    private void onUploadAck(int bizType, String info) {
        if (bizType == 201
                || bizType == 202) {
            // Any reply to bizType 201 or 202 resets the count, so the next run of 4100
            // disconnects gets the full five attempts again.
            retryCount = 0;
            processUploadPositionResult(info);
        }
    }

    /**
     * Fixed text that abortPendingUpload passes to a connected socket.
     */
    private static String getFailureMessage() {
        return "upload position info failed.";
    }
    
}
