/*
 * Holds one parsed push message (timestamp, type, id, app, data type, command id and a typed
 * payload) and carries it across a Parcel. writeToParcel and the Parcel constructor handle the
 * fields in the same order, timestamp first and payload last. A change to one must be mirrored in
 * the other, or values land in the wrong fields.
 */
package com.amap.sctx.request.push;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushMessage implements Parcelable {
    public final static Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
    private long timestamp;
    private String msgType;
    /**
     * 消息id
     */
    private String msgId;

    private String app;
    /**
     * 数据类型
     */
    private String dataType = "0_1";
    /**
     * Empty by default, so getCmdId returns a non-null value unless setCmdId was given null.
     */
    private String cmdId = "";
    /**
     * Any Parcelable may be stored here; it is read back with this class's loader, so its class
     * must be loadable from that loader.
     */
    private Parcelable payload;

    public PushMessage() {
    }

    public PushMessage(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.msgType = parcel.readString();
        this.msgId = parcel.readString();
        this.app = parcel.readString();
        this.dataType = parcel.readString();
        this.cmdId = parcel.readString();
        this.payload = parcel.readParcelable(PushMessage.class.getClassLoader());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setApp(String app) {
        this.app = app;
    }


    public Parcelable getPayload() {
        return payload;
    }

    public void setPayload(Parcelable payload) {
        this.payload = payload;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.msgType);
        dest.writeString(this.msgId);
        dest.writeString(this.app);
        dest.writeString(this.dataType);
        dest.writeString(this.cmdId);
        dest.writeParcelable(this.payload, flags);
    }
}
