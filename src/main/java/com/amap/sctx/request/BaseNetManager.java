/*
 * Keeps the push and WebSocket channels for one order and relays their events to a Handler and to
 * subclass callbacks. The constructor creates the PushClient when given a Context.
 * setOrderProperty then starts push and creates or replaces the SctxWebSocketClient when the order
 * id changes, storing the id only afterwards so the comparison uses the previous one. Push
 * connects and disconnects post messages 1000 and 1001 and update the volatile connected flag.
 * Push payloads are parsed and passed to onPushMessage, and WebSocket upload errors go to
 * onWebSocketMessage.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.log.PushLogEntry;
import com.amap.sctx.request.push.PushClient;
import com.amap.sctx.request.push.PushClient.PushListener;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.PushMessageParser;
import com.amap.sctx.request.push.SctxWebSocketClient;
import com.amap.sctx.request.push.SctxWebSocketClient.UploadCallback;
import com.amap.sctx.request.push.exchange.ExchangePushResult;
import com.amap.sctx.utils.TaskExecutor;

/**
 * SCTX SDK 基础调度实现类
 */
public abstract class BaseNetManager {
    public Context context = null;
    public OrderProperty orderProperty = null;
    public boolean debug = false;

    /**
     * Receives every message this class posts; while it is null, all send methods do nothing, so
     * events raised before setHandler are dropped.
     */
    private Handler handler = null;

    /**
     * Handler what codes for push connected (1000) and disconnected (1001).
     */
    private final static int CONNECTED = 1000;
    private final static int DIS_CONNECTED = 1001;

    private PushClient pushConnection = null;
    private SctxWebSocketClient webSocketClient = null;

    /**
     * 连接状态
     */
    public volatile boolean connected = false;

    /**
     * 订单号
     */
    public String orderId;

    /**
     * Guards posting to handler; the public sendMessage holds it while calling the private
     * overload, which works because Java monitors are reentrant.
     */
    private Object lock = new Object();

    private void sendMessage(Message msg, long delay) {
        synchronized (lock) {
            if (handler != null && msg != null) {
                // A positive delay posts later (500 waits 500 ms), while zero or negative posts at
                // once; a null message is ignored.
                if (delay > 0) {
                    handler.sendMessageDelayed(msg, delay);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public final void sendEmpty(int what, long delay) {
        synchronized (lock) {
            if (handler != null) {
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(what, delay);
                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }
    }

    /**
     * The Parcelable travels in the message Bundle under key p_result, and a null result gives a
     * message with no data. With clear set, pending messages of the same what are removed first,
     * so only this one stays queued.
     */
    public final void sendMessage(int what, Parcelable result, boolean clear, long delay) {
        synchronized (lock) {
            if (handler == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("p_result", result);
                msg.setData(bundle);
            }
            if (clear) {
                handler.removeMessages(what);
            }
            sendMessage(msg, delay);
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only this constructor creates a PushClient, so with a null context push is never started or
     * uploaded for this object.
     */
    public BaseNetManager(Context context) {
        this.context = context;
        if (context != null) {
            this.pushConnection = new PushClient(context, this.pushListener);
        }
    }

    /**
     * Each channel is released in its own try block, so a failure releasing push still lets the
     * WebSocket be released. Afterwards push cannot start again on this instance, while
     * setOrderProperty will build a new WebSocket client.
     */
    public final void disconnect() {
        LogBuilder logBuilder = LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, "AbstractBasicNetManager", "disConnect"));

        StringBuilder logText = new StringBuilder();
        logText.append("断开长连接");

        try {
            if (pushConnection != null) {
                logText.append(", apush destroy");
                pushConnection.release();
                pushConnection = null;
                connected = false;
            }
        } catch (Throwable e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }

        try {
            if (webSocketClient!= null) {
                webSocketClient.release();
                logText.append(", websocket destroy");
                webSocketClient = null;
            }
        } catch (Throwable e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }

        Logger.info(debug, logText.toString(), logBuilder);
    }

    /**
     * disconnect runs first because its log context still reads orderId; a WebSocket client
     * created after this gets a null context.
     */
    public final void destroy() {
        disconnect();
        this.context = null;
        this.orderProperty = null;
    }

    /**
     * A null property or empty order id only logs a warning and leaves the stored order, id and
     * channels untouched.
     */
    public final void setOrderProperty(OrderProperty orderProperty) {
        LogRecord logRecord = new LogRecord(false, "AbstractBasicNetManager", "setOrderProperty");
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("NetManager 设置订单信息");
        if (orderProperty == null) {
            Logger.warn(debug, logBuilder.append("，订单信息为空！！").toString(), LogBuilder.create(null, logRecord));
            return;
        }

        String orderId = orderProperty.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            Logger.warn(debug, logBuilder.append("订单ID为空！！").toString(), LogBuilder.create(null, logRecord));
            return;
        }
        LogBuilder orderLog = LogBuilder.create(new LogContext(orderId, 0), logRecord);

        try {
            if (pushConnection != null) {
                // Restarts push when it is disconnected, no id was stored, or the id differs. For
                // example, connected with stored id A and new id A skips it, while new id B
                // restarts it.
                if (!connected || TextUtils.isEmpty(this.orderId) || !this.orderId.equals(orderId)) {
                    Logger.info(debug, "开始建立push连接", orderLog);
                    pushConnection.start(orderId, debug ? 1 : 0);
                } else {
                    Logger.info(debug, "push已连接, 且订单号没有改变, 不需要重新建立push连接", orderLog);
                }
            }
        } catch (Throwable e) {
        }

        // 若之前没有创建、或者关闭了、或者订单号变化了,重新自动建立连接
        try {
            // Compares with the id stored by the previous call, so a changed property with the
            // same id keeps the existing client.
            if (webSocketClient == null) {
                // 第一次，新建立连接
                webSocketClient = new SctxWebSocketClient(context, webSocketListener, orderProperty, debug);
            } else {
                // 若当前连接已存在，而订单id已改变，重新创建连接
                if (!this.orderId.equals(orderId)) {
                    Logger.warn(debug, "订单号由：" + this.orderId + " 改变为: " + orderId + " 重新建立websocket连接", orderLog);
                    webSocketClient.release();
                    webSocketClient = new SctxWebSocketClient(context, webSocketListener, orderProperty, debug);
                }
            }
        } catch (Throwable e) {
        }

        // Stored last, and also when a channel step threw, since those exceptions are swallowed
        // above.
        this.orderProperty = orderProperty;
        this.orderId = orderId;
    }

    // websocket发往云端接口
    public final boolean sendToWebSocket(String message) {
        if (isWebSocketConnected()) {
            // Type 201 in debug mode, 202 otherwise; false is returned without sending while the
            // client is missing or not valid.
            int msgType = this.debug ? 201 : 202;
            return webSocketClient.sendMessage(msgType, message);
        }
        return false;
    }

    // 上传exchange信息到服务器
    public final synchronized void uploadExchange(final String exchangeLocation) {
        // 检查是否可以尝试发送
        if (pushConnection == null) {
            // Without a push client nothing is uploaded and no 2004 message is posted.
            return;
        }

        // Handed to TaskExecutor, so this method does not wait; the outcome arrives only as
        // Handler message 2004.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ExchangePushResult result = null;
                LogBuilder logBuilder = LogBuilder.create(new LogContext(orderId, 0),
                        new LogRecord(false, "AbstractBasicNetManager", ""));
                try {
                    Logger.info(debug, "上传exchange消息，data:" + exchangeLocation, logBuilder);
                    // Passes 1 outside debug mode, the reverse of the flag pushConnection.start
                    // receives.
                    result = getPushConnection(BaseNetManager.this).sendRequest(exchangeLocation,
                            !debug ? 1 : 0);

                } catch (SctxException e) {
                    // Turns the exception into a result carrying its code, message and the detail
                    // SCTXConfig gives for that code, so the failure still reaches the handler.
                    result = new ExchangePushResult();
                    result.code = e.getErrorCode();
                    result.message = e.getErrorMessage();
                    result.detail = SCTXConfig.getErrorDetail(e.getErrorCode());
                } catch (Throwable e) {
                    // Any other failure, including a push client released meanwhile, leaves result
                    // null, so message 2004 carries no p_result.
                    Logger.warn(debug, "上传exchange消息异常！！" + e.getMessage(), logBuilder);
                } finally {
                    // Codes 0 and 10000 are not logged as failures, while any other code is warned
                    // with its detail.
                    if (result != null && result.code != 0 && result.code != 10000) {
                        Logger.warn(debug, "上传exchange消息失败！！错误信息:" + result.code + ", " + result.detail, logBuilder);
                    }
                    if (!debug) {
                        sendMessage(2004, result, false, 0);
                    }
                }
            }
        });
    }


    public final boolean isWebSocketConnected() {
        if (webSocketClient != null) {
            return webSocketClient.isValid();
        }
        return false;
    }

    /**
     * Receives each push message that passes the filter in pushListener, already parsed against
     * the current orderProperty.
     */
    public abstract void onPushMessage(PushMessage pushMsg);

    /**
     * The error text of an upload failure arrives in the msgType parameter.
     */
    public abstract void onWebSocketMessage(int code, String msgType, String json);


    public static PushClient getPushConnection(BaseNetManager netManager) {
        return netManager.pushConnection;
    }

    private PushListener pushListener = new PushListener() {
        private final String tag = "AbstractBasicNetManager$mPushListener";

        @Override
        public void onMessage(String messageType, String message) {
            // Empty payloads are dropped; in debug mode only message type 0 is parsed, otherwise
            // every type is.
            if (!TextUtils.isEmpty(message)) {
                if (!debug || "0".equals(messageType)) {
                    PushMessage pushMsg = PushMessageParser.parsePushMessage(messageType, message, orderProperty, !debug ? 1 : 0);
                    Logger.info(debug, "收到push消息", LogBuilder.create(new LogContext(orderId, 0), new PushLogEntry(message)));
                    onPushMessage(pushMsg);
                }
            }
        }

        @Override
        public void onDisconnected() {
            // Clearing connected makes the next setOrderProperty restart push even for the same
            // order id.
            sendEmpty(DIS_CONNECTED, 0);
            connected = false;
            LogBuilder logBuilder = LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, tag, "onConnect"));
            Logger.info(debug, "push断开连接", logBuilder);
        }

        @Override
        public void onConnected() {
            // Setting connected lets setOrderProperty skip restarting push while the order id is
            // unchanged.
            sendEmpty(CONNECTED, 0);
            connected = true;
            LogBuilder logBuilder = LogBuilder.create(new LogContext(orderId, 0), new LogRecord(false, tag, "onConnect"));
            Logger.info(debug, "push连接成功", logBuilder);
        }
    };

    /**
     * Forwards code, error text and JSON unchanged to onWebSocketMessage.
     */
    private UploadCallback webSocketListener = new UploadCallback() {
        @Override
        public void onUploadError(int code, String error, String json) {
            onWebSocketMessage(code, error, json);
        }
    };
}
