/*
 * Holds one push message as plain string fields plus an int read flag, and makes it Parcelable so
 * it can travel in an Intent or Bundle. writeToParcel and CREATOR.createFromParcel write and read
 * the seven fields in the same fixed order. Reordering, adding or removing a field in only one of
 * the two corrupts every later field.
 */
package com.telvovex.dxs.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Push message: _id = server push id, title = alert code, userid = account, isRead 0/1. */
public class NoticeType implements Parcelable {
	private String _id;
	private String userid;
	private String title;
	private String cotent;
	private String type;
	private String time;
	/**
	 * An int flag, so it takes writeInt/readInt in the parcel rather than a string.
	 */
	private int isRead;

	public NoticeType() {
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCotent() {
		return cotent;
	}

	public void setCotent(String cotent) {
		this.cotent = cotent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format; createFromParcel must read in exactly this
		// order.
		dest.writeString(_id);
		dest.writeString(userid);
		dest.writeString(title);
		dest.writeString(cotent);
		dest.writeString(type);
		dest.writeString(time);
		dest.writeInt(isRead);
	}

	/**
	 * The Android Parcelable contract needs this public static CREATOR field to rebuild instances
	 * from a parcel.
	 */
	public static final Creator<NoticeType> CREATOR = new Creator<NoticeType>() {
		@Override
		public NoticeType createFromParcel(Parcel in) {
			// Starts from the no-arg constructor and fills the private fields directly, in the
			// same order writeToParcel wrote them.
			NoticeType n = new NoticeType();
			n._id = in.readString();
			n.userid = in.readString();
			n.title = in.readString();
			n.cotent = in.readString();
			n.type = in.readString();
			n.time = in.readString();
			n.isRead = in.readInt();
			return n;
		}

		@Override
		public NoticeType[] newArray(int size) {
			// Lets the framework allocate typed arrays when it unparcels lists of messages.
			return new NoticeType[size];
		}
	};
}
