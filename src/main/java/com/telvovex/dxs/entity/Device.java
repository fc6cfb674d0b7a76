/*
 * Serializable data holder for one tracked terminal: identity and type, follow flag, signal and
 * battery levels, alarm state, position, run status and several timestamps. Every field is
 * private, with a getter and setter that store or return the value unchanged. toString
 * concatenates all of the fields into one line. Three separate coordinate pairs are kept (lon/lat,
 * lonGps/latGps, gLon/gLat), and setting one never updates the others. All fields are primitives
 * or Strings, so the whole object goes through Java serialization as is.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

public class Device implements Serializable {

	// 终端id
	private int terId;
	// 终端名称
	private String terName;
	// 关注
	private int follow;
	// 信号强度
	private float rate;
	// 电池电力
	private int powerRate;
	// 终端使用状态
	private int terUseStatuse;
	// 终端报警内容
	private String alarmContent;
	// 终端Imei
	private String imeiNo;
	// 终端定位类型
	private String locateType;
	// 定位模式
	private String mode;
	//位置
	private String address;
	//方向
	private int direct;
	//状态名
	private String runStatusName;
	//定位时间
	private String locateTime;
	//里程 
	private String mileage;
	//北斗信号强度
	private String DipperRate;
	//GPS信号强度
	private String gpsRate;
	//GSM信号强度
	private String GsmRate;
	// 卫星经度
	private double lonGps;
	// 卫星维度
	private double latGps;
	//车主ID
	private String ownerId;
	//车种
	private String classId;
	// 终端类型名称
	private String terTypeName;
	// 静止时间
	private String stopTimeSpan;
	//小类型id小类型关系
	private int terTypeID;

	// 是否报警
	private boolean isAlarm;
	/**
	 * The alarm, creation and expiration times are longs while locateTime and stopDt are Strings;
	 * the class applies no unit or conversion to either kind.
	 */
	private long alarmDt;
	private long createDt;
	private long expirationDT;
	// 最后一次命令时间
	private long LastCmdDt;
	/**
	 * A third coordinate pair, separate from lon/lat and lonGps/latGps; nothing here converts
	 * between the pairs.
	 */
	private double gLon;
	private double gLat;

	// 总条数
	private int totalItems;
	//经纬度
	private double lon;
	private double lat;

	//截至时间
	private String stopDt;
    /**
     * mode is free text like locateType, so no set of allowed values is checked.
     */
    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getRunStatusName() {
		return runStatusName;
	}

	public void setRunStatusName(String runStatusName) {
		this.runStatusName = runStatusName;
	}

	public String getStopTimeSpan() {
		return stopTimeSpan;
	}

	public void setStopTimeSpan(String stopTimeSpan) {
		this.stopTimeSpan = stopTimeSpan;
	}

	public String getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}

	public double getLonGps() {
		return lonGps;
	}

	public void setLonGps(double lonGps) {
		this.lonGps = lonGps;
	}

	public double getLatGps() {
		return latGps;
	}

	public void setLatGps(double latGps) {
		this.latGps = latGps;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getGsmRate() {
		return GsmRate;
	}

	/**
	 * Fields whose names start with a capital (GsmRate, DipperRate, LastCmdDt) are assigned
	 * without this. because the parameter's name differs from the field only in case.
	 */
	public void setGsmRate(String gsmRate) {
		GsmRate = gsmRate;
	}

	public String getDipperRate() {
		return DipperRate;
	}

	public void setDipperRate(String dipperRate) {
		DipperRate = dipperRate;
	}

	public String getGpsRate() {
		return gpsRate;
	}

	public void setGpsRate(String gpsRate) {
		this.gpsRate = gpsRate;
	}

	public int getTerTypeID() {
		return terTypeID;
	}

	public void setTerTypeID(int terTypeID) {
		this.terTypeID = terTypeID;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public String getLocateType() {
		return locateType;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getTerTypeName() {
		return terTypeName;
	}

	public void setTerTypeName(String terTypeName) {
		this.terTypeName = terTypeName;
	}

	public String getStopDt() {
		return stopDt;
	}

	public void setStopDt(String stopDt) {
		this.stopDt = stopDt;
	}
	//终端id
	public int getTerId() {
		return terId;
	}

	public void setTerId(int terId) {
		this.terId = terId;
	}

	public String getTerName() {
		return terName;
	}

	public void setTerName(String terName) {
		this.terName = terName;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	/**
	 * rate is a float while gpsRate, GsmRate and DipperRate are Strings; the class does not
	 * convert between these signal values.
	 */
	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getPowerRate() {
		return powerRate;
	}

	public void setPowerRate(int powerRate) {
		this.powerRate = powerRate;
	}

	public int getTerUseStatuse() {
		return terUseStatuse;
	}

	public void setTerUseStatuse(int terUseStatuse) {
		this.terUseStatuse = terUseStatuse;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public long getAlarmDt() {
		return alarmDt;
	}

	public void setAlarmDt(long alarmDt) {
		this.alarmDt = alarmDt;
	}

	public long getCreateDt() {
		return createDt;
	}

	public void setCreateDt(long createDt) {
		this.createDt = createDt;
	}

	public long getExpirationDT() {
		return expirationDT;
	}

	public void setExpirationDT(long expirationDT) {
		this.expirationDT = expirationDT;
	}

	public long getLastCmdDt() {
		return LastCmdDt;
	}

	public void setLastCmdDt(long lastCmdDt) {
		LastCmdDt = lastCmdDt;
	}

	/**
	 * Accessor names put the field name after get or set unchanged, giving getgLon and setgLon
	 * rather than getGLon.
	 */
	public double getgLon() {
		return gLon;
	}

	public void setgLon(double gLon) {
		this.gLon = gLon;
	}

	public double getgLat() {
		return gLat;
	}

	public void setgLat(double gLat) {
		this.gLat = gLat;
	}

	/**
	 * Holds whatever count a caller sets; the class never computes it.
	 */
	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	/**
	 * Lists every field; it includes imeiNo and coordinates, so
	 * logging it writes them out.
	 */
	@Override
	public String toString() {
		// Unset primitives print as 0, 0.0 or false and unset Strings as null, so a fresh Device
		// still yields the full field list.
		return "Device [terTypeID=" + terTypeID + ", imeiNo=" + imeiNo
				+ ", locateType=" + locateType + ", address=" + address
				+ ", lon=" + lon + ", lat=" + lat + ", terTypeName="
				+ terTypeName + ", stopDt=" + stopDt + ", gpsRate=" + gpsRate
				+ ", terId=" + terId + ", terName=" + terName + ", follow="
				+ follow + ", rate=" + rate + ", powerRate=" + powerRate
				+ ", terUseStatuse=" + terUseStatuse + ", runStatusName="
				+ runStatusName + ", direct=" + direct + ", locateTime="
				+ locateTime + ", stopTimeSpan=" + stopTimeSpan + ", isAlarm="
				+ isAlarm + ", alarmContent=" + alarmContent + ", alarmDt="
				+ alarmDt + ", createDt=" + createDt + ", expirationDT="
				+ expirationDT + ", LastCmdDt=" + LastCmdDt + ", DipperRate="
				+ DipperRate + ", GsmRate=" + GsmRate + ", mileage=" + mileage
				+ ", lonGps=" + lonGps + ", latGps=" + latGps + ", gLon="
				+ gLon + ", gLat=" + gLat + ", totalItems=" + totalItems
				+ ", ownerId=" + ownerId + ", classId=" + classId + ", mode="
				+ mode + "]";
	}

	/**
	 * The boolean field isAlarm has a getter named isAlarm and a setter named setAlarm, the bean
	 * pattern for a boolean property called alarm.
	 */
	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}
	
	
	
}
