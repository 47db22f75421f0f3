/*
 * Builds the connect URL for a push token. buildTokenUrl joins the token fields, the key and an
 * optional cpProduct into a query string, and appends that string as is to the base address. It
 * then adds ts and an scode, which mm.a derives from the context, ts and a sorted, URL-decoded
 * copy of the same query. Any exception makes it return null.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3nslsc.mj;
import com.amap.api.col._3nslsc.mm;
import com.amap.sctx.core.SctxSettings;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.net.URLDecoder;
import java.util.Arrays;

/**
 * token路径创建类
 *
 */
public final class PushTokenUrlBuilder {

    /**
     * generateTokenUrl util
     *
     */
    public static String buildTokenUrl(PushTokenParams params, Context context) {
        String url = null;
        try {
            StringBuilder tokenEntity = new StringBuilder();

            // Fields are appended as given, and a null field appears as the text null.
            tokenEntity.append("appName").append("=").append(params.getAppName()).append("&");

            tokenEntity.append("orderId").append("=").append(params.getOrderId()).append("&");

            tokenEntity.append("sdkType").append("=").append(params.getSdkType()).append("&");

            tokenEntity.append("userType").append("=").append(params.getUserType()).append("&");

            tokenEntity.append("userId").append("=").append(params.getUserId()).append("&");

            // A non-empty testKey in SctxSettings replaces the key from mj.f.
            if (TextUtils.isEmpty(SctxSettings.testKey)) {
                tokenEntity.append("key").append("=").append(mj.f(context));
            } else {
                tokenEntity.append("key").append("=").append(SctxSettings.testKey);
                Logger.debug(true, "apush token 使用测试环境key:" + SctxSettings.testKey, LogBuilder.create(null,
                        new LogRecord(false, "SCTXApushTokenCreator", "generateTokenUrl")));
            }

            // cpProduct is added at most once: userType 1 uses productId, userType 0 uses
            // platformProductId, and other user types add none.
            if (params.getUserType() == 1&&!SCTXUtil.isBlankString(BaseRequest.productId)) {
                tokenEntity.append("&").append("cpProduct").append("=").append(BaseRequest.productId);
                Logger.debug(true, "apush token 使用传入的productId: " + BaseRequest.productId, LogBuilder.create(null,
                        new LogRecord(false, "SCTXApushTokenCreator", "generateTokenUrl")));

            }
            if (params.getUserType() == 0&&!SCTXUtil.isBlankString(BaseRequest.platformProductId)) {
                tokenEntity.append("&").append("cpProduct").append("=").append(BaseRequest.platformProductId);
                Logger.debug(true, "apush token 使用传入的司机方productId: " + BaseRequest.platformProductId, LogBuilder.create(null,
                        new LogRecord(false, "SCTXApushTokenCreator", "generateTokenUrl")));

            }
            // The scode input uses this sorted form, while the URL itself keeps the original
            // order.
            String sortedParamStr = normalizeParams(tokenEntity.toString());

            StringBuffer sb = new StringBuffer();

            if (!SctxSettings.customEnv){
                sb.append("https://tsapi.amap.com/v1/push/kpalive");
            }
            else sb.append(SctxSettings.tokenUrl);

            // Appends ? only when the base does not already end with one. An empty custom tokenUrl
            // throws here, and the method returns null.
            if(sb.charAt(sb.length()-1) != '?'){
                sb.append("?");
            }
            sb.append(tokenEntity.toString());
            String ts = mm.a();
            String scode = mm.a(context, ts, sortedParamStr);
            sb.append("&ts=").append(ts).append("&scode=" + scode);
            url = sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    private static String urlDecode(String str) {
        if (str == null) {
            return str;
        }
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            // A malformed escape turns that parameter into an empty string, which still adds a
            // lone & in the sorted form.
            return "";
        }
    }

    /**
     * Sorts the key=value pairs in plain string order, decodes each and joins them with &,
     * trimming the trailing &; for example, b=2&a=1 becomes a=1&b=2. If the joined text is one
     * character or shorter, the input is returned unchanged.
     */
    private static String normalizeParams(String paramStr) {

        String result = "";
        String[] params = paramStr.split("&");
        Arrays.sort(params);
        StringBuffer sb = new StringBuffer();
        for (String param : params) {
            param = urlDecode(param);
            sb.append(param).append("&");
        }
        String joined = sb.toString();
        if (joined.length() > 1) {
            result = (String) joined.subSequence(0, joined.length() - 1);
        } else {
            result = paramStr;
        }
        return result;
    }

}
