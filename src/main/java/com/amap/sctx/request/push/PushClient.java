/*
 * Manages one push connection for an order. start builds token parameters from the order id, the
 * user type and a stored device id, turns them into a connect URL, and opens the connection with
 * one PushCallback passed in all four callback slots. The callback forwards connect, disconnect
 * and message events to the PushListener, except unread-count requests, which it answers itself in
 * batches. sendRequest separately runs a blocking exchange built from the latest token parameters.
 * release closes the connection and drops the listener, callback and context.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mm;
import com.amap.api.col._3nslsc.uh;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.push.exchange.ExchangeEnvelope;
import com.amap.sctx.request.push.exchange.ExchangePushResult;
import com.amap.sctx.request.push.exchange.ExchangeRequest;
import com.amap.sctx.request.push.exchange.ExchangeTask;
import com.amap.sctx.utils.ConfigStore;
import com.amap.sctx.utils.SCTXUtil;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送，连接和接收消息服务
 *
 */
public final class PushClient {
	private static String tag = "SCTXApushClient";
	private Context context;
	private PushListener listener;
	/**
	 * The current connection; each start replaces it, and disconnect sets it to null.
	 */
	private com.amap.api.col._3nslsc.b connection;
	private PushCallback callback;
	private int logLevel;
	private String clientId;
	/**
	 * Token parameters of the latest start; sendRequest reads them and release clears them.
	 */
	private PushTokenParams tokenParams = null;

	/**
	 * 构造方法
	 *
	 * @param context 上下文
	 * @param listener 信息回调接口
	 */
	public PushClient(Context context, PushListener listener) {
		super();
		this.listener = listener;
		this.context = context;
		callback = new PushCallback();
	}

	/**
	 * 断开连接
	 */
	private void disconnect() {

		try{
			if (connection != null) {
				// An error while closing is only printed and the field is still cleared, so a
				// later start never reuses the old connection.
				try {
					connection.a();
				} catch(Throwable t) {
					t.printStackTrace();
				}
				connection = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按数量请求未读消息
	 *
	 * @param limit 未读消息数
	 */
	public static void requestUnreadCount(com.amap.api.col._3nslsc.b connection, int limit) throws JSONException {
		// 分批查询
		requestUnreadCountChunked(connection, limit);
	}

	/**
	 * 发送同步请求
	 *
	 * @param limit limit
	 * @return ExchangePushResult
	 * @throws Throwable th
	 */
	public synchronized ExchangePushResult sendRequest(String msgType, int limit) throws Throwable {
		ExchangeRequest request = new ExchangeRequest();
		// Read once into a local because release can clear the field; with no token (before start
		// or after release), the request is sent with its fields left unset.
		PushTokenParams tokenInfo = tokenParams;
		if (tokenInfo != null) {
			request.appName = tokenInfo.getAppName();
			request.channel = "0";
			request.orderId = tokenInfo.getOrderId();
			request.source = 1;
			request.sdkType = tokenInfo.getSdkType();
			request.userId = tokenInfo.getUserId();
			request.userType = tokenInfo.getUserType();
			request.count = limit;
			request.msgType = msgType;
		}
		ExchangeEnvelope envelope = new ExchangeEnvelope(request);
		ExchangeTask task = new ExchangeTask(context, envelope);
		// task.execute runs on the calling thread, and any exception it throws propagates to the
		// caller.
		return (ExchangePushResult) task.execute();
	}

	/**
	 * 启动连接
	 */
	public void start(String orderId, int userType) {
		// A connection of an earlier start is closed first.
		disconnect();
		// 创建token
		tokenParams = new PushTokenParams();
		// 产品类型
		String appName = "sctx";
		tokenParams.setAppName(appName);
		tokenParams.setUserType(userType);
		tokenParams.setOrderId(orderId);
		String signKey = buildSignature(context, orderId, userType);
		tokenParams.setSign(signKey);
		// 构造token地址
		String tokenUrl = PushTokenUrlBuilder.buildTokenUrl(tokenParams, context);
		// 连接
		connectSocket(tokenUrl);
	}

	/**
	 * 生成签名
	 */
	private static String buildSignature(Context context, String orderId, int userType) {
		String signKey;
		// The device id is created once as a random UUID and saved in the config store, so later
		// starts sign with the same id.
		String deviceId = ConfigStore.getString(context, "amap_sctx_config", "deviceInfo");
		if (TextUtils.isEmpty(deviceId)) {
			UUID uuid = UUID.randomUUID();
			deviceId = uuid.toString();
			ConfigStore.putString(context, "amap_sctx_config", "deviceInfo", deviceId);
		}
		// 生成签名
		signKey = SCTXUtil.buildSignature(orderId, userType, deviceId);
		// If signing yields an empty value, a random UUID is used instead, so the token's sign is
		// never empty.
		if (TextUtils.isEmpty(signKey)) {
			UUID uuid = UUID.randomUUID();
			signKey = uuid.toString();
		}
		return signKey;
	}

	/**
	 * 发起长链接
	 *
	 * @param url 长链接地址
	 */
	private void connectSocket(String url) {

		try{

			uh connectHeader = new uh();
			connectHeader.a("Accept-Encoding", "gzip,deflate");
            connectHeader.a("User-Agent", "AMAP_SDK_Android_SCTX_4.3.5");
            connectHeader.a("X-INFO", mm.b(context));
            connectHeader.a("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "4.3.5", "sctx"));
			connectHeader.a("logversion", "2.1");

			// Without a custom environment, the built-in host and key are used; otherwise both
			// come from SctxSettings.
			if(!SctxSettings.customEnv) {
				/**
				 * 向云端发起连接
				 */

				connection = com.amap.api.col._3nslsc.b.a("https://tsapi-apush.amap.com/"
						, "amap_tsapi_sctx", url, context, callback, callback, callback, callback, connectHeader);
			} else {
				Logger.info(true, "使用push地址: " + SctxSettings.pushUrl, createLogEntry("connect"));
				connection = com.amap.api.col._3nslsc.b.a(SctxSettings.pushUrl
						, SctxSettings.pushKey, url, context, callback, callback, callback, callback, connectHeader);
			}
		} catch (Throwable e) {
			// A failure here is only printed, and connection keeps the null that disconnect left.
			e.printStackTrace();
		}

	}

	/**
	 * 分批处理
	 */
	private static void requestUnreadCountChunked(com.amap.api.col._3nslsc.b connection, int limit) throws JSONException {
		if (connection == null) {
			return;
		}
		// Requests go out in chunks of at most 500; for example, limit 1200 gives two calls of 500
		// and then one of 200. A limit of 500 or less, including zero or a negative value, is sent
		// as one call.
		int batchSize = 500;
		if (limit > batchSize) {
			int batchNum = limit / batchSize;
			// 循环请求
			for (int i = 0; i < batchNum; i++) {
				connection.a(batchSize);
			}
			// 剩余x条
			int last = limit - batchSize * batchNum;
			connection.a(last);
		} else {
			connection.a(limit);
		}
	}


	/**
	 * @see com.amap.api.col._3nslsc.d
	 */
	public final class PushCallback implements com.amap.api.col._3nslsc.c, com.amap.api.col._3nslsc.d,
			com.amap.api.col._3nslsc.e, com.amap.api.col._3nslsc.f {

		/**
		 * Unlike a(b) below, this path also calls conn.a(3) before notifying; if conn.b() or
		 * conn.a(3) throws JSONException, the listener is not told.
		 */
		@Override
		public void b(com.amap.api.col._3nslsc.b conn) {
			try {
				conn.b();
				conn.a(3);
				PushListener currentListener = listener;
				if (currentListener != null) {
					currentListener.onConnected();
				}
			} catch (JSONException e) {
				// 连接后的请求失败时忽略
			}
		}

		@Override
		public void a(com.amap.api.col._3nslsc.b conn) {
			try {
				conn.b();
				PushListener currentListener = listener;
				if (currentListener != null) {
					currentListener.onConnected();
				}
			} catch (JSONException e) {
				// 连接后的请求失败时忽略
			}
		}

		@Override
		public void a() {
			// Read once: release() may null the field on another thread.
			PushListener currentListener = listener;
			if (currentListener != null) {
				currentListener.onDisconnected();
			}
		}

		@Override
		public void a(com.amap.api.col._3nslsc.b conn, JSONObject message) {
			try{
				String msgType = message.optString("msgType");
				String argInfo = message.optString("arg");
				// A reqUnReadMsgCount message is answered here with batched requests on conn and
				// never reaches the listener. A non-numeric arg throws NumberFormatException,
				// which the catch below swallows.
				if (msgType.equals("reqUnReadMsgCount")) {
					PushClient.requestUnreadCount(conn, Integer.parseInt(argInfo));
					return;
				}
				PushListener currentListener = listener;
				if (currentListener != null) {
					currentListener.onMessage(msgType, message.toString());
				}
			} catch (Exception e) {
				// 消息处理失败时忽略
			}
		}

	}

	/**
	 * 消息监听
	 *
	 */
	public interface PushListener {

		/**
		 * 连接成功
		 */
		void onConnected();

		/**
		 * 收到请求
		 *
		 * @param messageType  消息类型
		 * @param message      消息体
		 */
		void onMessage(String messageType, String message);

		/**
		 * 断开连接
		 */
		void onDisconnected();
	}

	/**
	 * 创建日志条目
	 *
	 * @param logType 日志类型
	 */
	private LogBuilder createLogEntry(String logType) {
		LogContext logContext = null;
		// A log context is attached only when clientId is non-empty.
		if (!TextUtils.isEmpty(clientId)) {
			logContext = new LogContext(clientId, 0);
		}

		LogRecord rec = new LogRecord(logLevel == 1, tag, logType);
		if (!TextUtils.isEmpty(null)) {
			rec.setDetail(null);
		}

		LogBuilder logBuilder = LogBuilder.create(logContext, rec);

			return logBuilder;

	}

	/**
	 * 释放连接
	 */
	public void release() {
		// The connection is closed before the fields the callbacks read are cleared. Callbacks
		// already running copy listener into a local, so they either use it or skip the call.
		disconnect();
		tokenParams = null;
		listener = null;
		callback = null;
		context = null;
	}
}
