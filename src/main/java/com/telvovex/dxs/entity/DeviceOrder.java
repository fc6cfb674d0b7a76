/*
 * Command entry that the app can pass between Android components as a Parcelable or store through
 * Java serialization. All seven public string fields cross a Parcel in one fixed order:
 * writeToParcel writes them and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.telvovex.dxs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Being Serializable as well lets classes such as HomeIcon, which hold a DeviceOrder field, be
 * serialized whole.
 */
public class DeviceOrder implements Parcelable,Serializable {
	
    public String DefaultValue;
    public String HelpText;
    public String Description;
    public String OptionLabels;
	public String OrderCode;
    public String OrderValue;
    public String	NewValue;

	public  DeviceOrder() {}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in DeviceOrder(Parcel). Adding, removing or
		// reordering a field on only one side shifts every later value into the wrong field.
		dest.writeString(DefaultValue);
		dest.writeString(HelpText);
		dest.writeString(Description);
		dest.writeString(OptionLabels);
		
		
		dest.writeString(OrderCode);
		dest.writeString(OrderValue);
		dest.writeString(NewValue);
	}

	/**
	 * Android uses this static CREATOR field to rebuild instances and arrays when unparcelling.
	 */
	public static final Parcelable.Creator<DeviceOrder> CREATOR = new Creator<DeviceOrder>() {
		
		@Override
		public DeviceOrder[] newArray(int size) {
			return new DeviceOrder[size];
		}
		
		@Override
		public DeviceOrder createFromParcel(Parcel source) {
			return new DeviceOrder(source);
		}
	};
	
	public DeviceOrder(Parcel source) {
		 // Reads the strings in exactly the order writeToParcel wrote them.
		 DefaultValue=source.readString();
		 HelpText=source.readString();
		 Description=source.readString();
		 OptionLabels=source.readString();
		 
		 
		 OrderCode=source.readString();
		 OrderValue=source.readString();
		 NewValue=source.readString();
		 
	}

	@Override
	public String toString() {
		// The value of NewValue is printed under the label "Regex", and HelpText is not printed.
		return "DeviceOrder [DefaultValue=" + DefaultValue + ", Description="
				+ Description + ", OptionLabels=" + OptionLabels
				+ ", OrderCode=" + OrderCode + ", OrderValue=" + OrderValue
				+ ", Regex=" + NewValue + "]";
	}
	
}
