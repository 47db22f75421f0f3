/*
 * Parcelable holder of an alert's error code and detail. Its getters are named getErrorCode and
 * getDetail, while its setters keep the err-prefixed field names.
 */
package com.amap.sctx.request.push.alert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 司机端推送给乘客端的告警消息（dt_alert）
 */
public final class AlertPushResult implements Parcelable {

    private int errCode;
    private String errDetail;

    public AlertPushResult() {
    }

    public int getErrorCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getDetail() {
        return errDetail;
    }

    public void setErrDetail(String errDetail) {
        this.errDetail = errDetail;
    }

    /**
     * Reads the code, then the detail, matching writeToParcel. The no-arg constructor instead
     * leaves code 0 and detail null until the setters run.
     */
    public AlertPushResult(Parcel in) {
        this.errCode = in.readInt();
        this.errDetail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int code comes first, then the detail string, in the order the Parcel constructor
        // expects.
        dest.writeInt(errCode);
        dest.writeString(errDetail);
    }

    public static final Parcelable.Creator<AlertPushResult> CREATOR = new Parcelable.Creator<AlertPushResult>() {
        @Override
        public AlertPushResult createFromParcel(Parcel in) {
            return new AlertPushResult(in);
        }

        @Override
        public AlertPushResult[] newArray(int size) {
            return new AlertPushResult[size];
        }
    };
}
