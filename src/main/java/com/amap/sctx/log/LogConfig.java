/*
 * Holds the log channel's level switches, real-time upload flag and key-id filter, and carries
 * them through Parcels. Fields are private and have only getters, so a config's values come from
 * the defaults or from a Parcel.
 */
package com.amap.sctx.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Log settings: which levels the log channel keeps, whether it uploads in real time, and the key
 * ids ('&'-separated) it filters on. Cached base64-encoded in the app's preferences.
 */
public final class LogConfig implements Parcelable {

    /**
     * Defaults keep info, warn and error entries, drop debug, batch uploads and filter on no key
     * ids.
     */
    private boolean realtimeUpload = false;
    private String keyIds = null;
    private boolean debugLogEnabled = false;
    private boolean infoLogEnabled = true;
    private boolean warnLogEnabled = true;
    private boolean errorLogEnabled = true;

    public LogConfig() {
    }

    /**
     * Booleans arrive as ints, and only the value 1 reads as true. The read order must mirror
     * writeToParcel: realtime, keyIds, debug, info, warn, error.
     */
    private LogConfig(Parcel source) {
        realtimeUpload = source.readInt() == 1;
        keyIds = source.readString();
        debugLogEnabled = source.readInt() == 1;
        infoLogEnabled = source.readInt() == 1;
        warnLogEnabled = source.readInt() == 1;
        errorLogEnabled = source.readInt() == 1;
    }

    public boolean isRealtimeUpload() {
        return realtimeUpload;
    }

    public String getKeyIds() {
        return keyIds;
    }

    public boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    public boolean isInfoLogEnabled() {
        return infoLogEnabled;
    }

    public boolean isWarnLogEnabled() {
        return warnLogEnabled;
    }

    public boolean isErrorLogEnabled() {
        return errorLogEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0 so the reader's comparison with 1 restores it.
        dest.writeInt(realtimeUpload ? 1 : 0);
        dest.writeString(keyIds);
        dest.writeInt(debugLogEnabled ? 1 : 0);
        dest.writeInt(infoLogEnabled ? 1 : 0);
        dest.writeInt(warnLogEnabled ? 1 : 0);
        dest.writeInt(errorLogEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<LogConfig> CREATOR = new Parcelable.Creator<LogConfig>() {

        @Override
        public LogConfig createFromParcel(Parcel source) {
            return new LogConfig(source);
        }

        @Override
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }
    };

    /**
     * Lists every field for log output. A null keyIds prints as "null".
     */
    @Override
    public String toString() {
        return "LogConfig{realtimeUpload=" + realtimeUpload + ", keyIds=" + keyIds
                + ", debug=" + debugLogEnabled + ", info=" + infoLogEnabled
                + ", warn=" + warnLogEnabled + ", error=" + errorLogEnabled + "}";
    }
}
