/*
 * Holds the SDK configuration reply: the inherited code, message and detail, plus the server time
 * and two debug flags, and passes it through a Parcel.
 */
package com.amap.sctx.request.tsapiLog.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.BaseResult;

/**
 * 获取初始化配置信息的返回结果
 */
public final class CcConfigResult extends BaseResult implements Parcelable {
    
    public long serverTimestamp;//服务器时间
    public boolean hasDebugMode;//是否含有开关信息（true表示包含，无论是开启还是关闭，都会为此字段赋值为true）
    public boolean debugEnabled;//是否开启DEBUG模式
    
    
    /**
     * -1 marks a server time that was never read, and both debug flags start off.
     */
    public CcConfigResult(){
        this.serverTimestamp = -1;
        this.hasDebugMode = false;
        this.debugEnabled = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order here must match the read order in the Parcel constructor; the booleans
        // travel as the ints 1 or 0.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeLong(serverTimestamp);
        dest.writeInt(hasDebugMode ? 1 : 0);
        dest.writeInt(debugEnabled ? 1 : 0);
    }
    
    public CcConfigResult(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.detail = in.readString();
        this.serverTimestamp = in.readLong();
        // Any int other than 1 reads back as false.
        this.hasDebugMode = in.readInt() == 1;
        this.debugEnabled = in.readInt() == 1;
    }

    public static final Parcelable.Creator<CcConfigResult> CREATOR = new Parcelable.Creator<CcConfigResult>() {

        @Override
        public CcConfigResult createFromParcel(Parcel in) {
            return new CcConfigResult(in);
        }

        @Override
        public CcConfigResult[] newArray(int size) {
            return new CcConfigResult[size];
        }

    };
    
}
