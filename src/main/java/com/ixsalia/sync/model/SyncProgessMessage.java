/*
 * Carries the state of a sync run (title, total, result, status, a progress value and a message)
 * and can be sent between Android components as a Parcelable. init resets each per-instance field
 * to empty or zero and sets progress to START. The STAGE constants are values between START and
 * COMPLETE that can be passed to setProgress. The finished flag is static, so all instances share
 * it, and writeToParcel does not write it.
 */
package com.ixsalia.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncProgessMessage implements Parcelable {
	public static int START = 0;
	public static int STAGE_1 = 8;
	public static int STAGE_2 = 58;
	public static int STAGE_3 = 78;
	public static int STAGE_4 = 88;
	public static int STAGE_5 = 98;
	public static int COMPLETE = 100;
	public static String SERVICE_TYPE_KEY = "SERVICE_TYPE";
	private String title;
	private int total;
	private int result;
	private int status;
	private String message;
	/**
	 * Although it has instance accessors, this flag is static: calling setFinished on any instance
	 * changes what isFinished returns for every instance.
	 */
	public static boolean finished;

	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		SyncProgessMessage.finished = finished;
	}

	private int nProgress;
	public int getResult() {
		return result;
	}
	public String getTitle() {
		return title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void init(){
		this.setTitle("");
		this.setTotal(0);
		this.setResult(0);
		this.setStatus(0);
		this.nProgress = START;
		this.setMessage("");
	}
	public void setProgress(int progress){
		nProgress = progress;
	}
	public int getProgress(){
		return nProgress;
		
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public SyncProgessMessage() {
	}
	public static final Parcelable.Creator<SyncProgessMessage> CREATOR = new SyncProgessMessageCreator();
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeInt(this.total);
		dest.writeInt(this.result);
		dest.writeInt(this.status);
		dest.writeInt(this.nProgress);
		dest.writeString(this.message);
	}

}
