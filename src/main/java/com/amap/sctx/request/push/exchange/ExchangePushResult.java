/*
 * Parcelable form of the exchange result, adding no fields of its own to BaseResult.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 转发消息的返回结果，code 为 0 或 10000 表示成功
 */
public final class ExchangePushResult extends BaseResult implements Parcelable {

    public ExchangePushResult() {
    }

    public ExchangePushResult(Parcel in) {
        // All reading is delegated to BaseResult's Parcel constructor, so the field layout is
        // whatever BaseResult writes and reads.
        super(in);
    }

    public static final Parcelable.Creator<ExchangePushResult> CREATOR = new Parcelable.Creator<ExchangePushResult>() {
        @Override
        public ExchangePushResult createFromParcel(Parcel in) {
            return new ExchangePushResult(in);
        }

        @Override
        public ExchangePushResult[] newArray(int size) {
            return new ExchangePushResult[size];
        }
    };
}
