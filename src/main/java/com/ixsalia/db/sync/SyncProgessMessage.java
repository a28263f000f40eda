/*
 * Carries the progress of one sync run, meaning its service type, counts of total and done items,
 * a state code and a message, so it can be passed between Android components as a Parcelable.
 * Writing and reading go through writeToParcel and CREATOR, which must keep the same field order.
 * The syncing flag is static, so every instance shares it and it is not part of the parcel.
 */
package com.ixsalia.db.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 同步信息实体类
 */
public class SyncProgessMessage implements Parcelable {

    /**
     * Changes the flag for all instances at once, since the field is static.
     */
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
    // 服务类型 key
    public static String serviceTypeKey = "SERVICE_TYPE";
    // 状态值
    public static int defaultState = 0;
    public static int state8 = 8;
    public static int state58 = 58;
    public static int state78 = 78;
    public static int state88 = 88;
    public static int state98 = 98;
    public static int state100 = 100;

    // 服务类型
    private String serviceType;
    // 进度
    private int progress;
    // 总数
    private int total;
    // 完成
    private int done;
    // 提示信息
    private String message;
    // 状态
    private int state;
    // 是否正在同步
    private static boolean syncing = false;

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Clears the per-run fields to empty strings, zeros and defaultState, but leaves the static
     * syncing flag as it is.
     */
    public void reset() {
        this.serviceType = "";
        this.progress = 0;
        this.total = 0;
        this.done = 0;
        this.state = defaultState;
        this.message = "";
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done;
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the shared static flag, so the result is the same whichever instance it is called on.
     */
    public boolean isSyncing() {
        return syncing;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: serviceType, progress, total,
     * done, state, message; reordering either side would shift values into the wrong fields.
     */
    public static final Creator<SyncProgessMessage> CREATOR = new Creator<SyncProgessMessage>() {

        @Override
        public SyncProgessMessage createFromParcel(Parcel parcel) {
            SyncProgessMessage m = new SyncProgessMessage();
            m.setServiceType(parcel.readString());
            m.setProgress(parcel.readInt());
            m.setTotal(parcel.readInt());
            m.setDone(parcel.readInt());
            m.setState(parcel.readInt());
            m.setMessage(parcel.readString());
            return m;
        }

        @Override
        public SyncProgessMessage[] newArray(int i) {
            return new SyncProgessMessage[i];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(serviceType);
        parcel.writeInt(progress);
        parcel.writeInt(total);
        parcel.writeInt(done);
        parcel.writeInt(state);
        parcel.writeString(message);
    }
}
