/*
 * Describes one electronic fence: centre and radius as coordinate strings, shape and
 * coordinate-system codes, alarm type, audit times and users, a remark, a bound-terminal count,
 * and a name and id. It has accessors only, apart from getMeter, which reads the radius out of the
 * Baidu string. It is Serializable so a fence can be passed or stored whole.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

/**   
 * @ClassName TerFence   
 * @Description 电子围栏实体类
 */
public class TerFence implements Serializable{

	/**baidu 中心点经纬度及半径，格式：经度,纬度;半径*/
	private String BaiduLatLngRadius;
	
	/**google 中心点经纬度*/
	private String GoogleLatLngRadius;
	/**
	 * Kept as a string, unlike the int shape and coordinate-type codes.
	 */
	private String AlarmType;
	
	/**电子围栏形状类型（0代表多边形，1代表圆形）*/
	private int FenceType;
	/**坐标类型（1:腾讯：GCJ-02坐标系，2:Google: WGS84坐标系，3:Baidu: BD09ll 坐标系）*/
	private int CoordType;
	
	/**
	 * Audit values kept as plain strings with no parsing.
	 */
	private String CreateTime;
	private String CreateUser;
	private String UpdateTime;
	private String UpdateUser;
	/**电子围栏描述*/
	private String Remark;
	/***终端绑定字段**/
	private int TerCount;
	/**
	 * Lower-case fields, separate from the capitalised ones above, each with its own accessor
	 * pair.
	 */
	private String fenceName;
	private int fenceId;
	
	
	
	public String getFenceName() {
		return fenceName;
	}
	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}
	public int getFenceId() {
		return fenceId;
	}
	public void setFenceId(int fenceId) {
		this.fenceId = fenceId;
	}
	public String getBaiduLatLngRadius() {
		return BaiduLatLngRadius;
	}
	public void setBaiduLatLngRadius(String baiduLatLngRadius) {
		BaiduLatLngRadius = baiduLatLngRadius;
	}
	public String getGoogleLatLngRadius() {
		return GoogleLatLngRadius;
	}
	public void setGoogleLatLngRadius(String googleLatLngRadius) {
		GoogleLatLngRadius = googleLatLngRadius;
	}
	public String getAlarmType() {
		return AlarmType;
	}
	public void setAlarmType(String alarmType) {
		AlarmType = alarmType;
	}
	public int getFenceType() {
		return FenceType;
	}
	public void setFenceType(int fenceType) {
		FenceType = fenceType;
	}
	public int getCoordType() {
		return CoordType;
	}
	public void setCoordType(int coordType) {
		CoordType = coordType;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getUpdateUser() {
		return UpdateUser;
	}
	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getTerCount() {
		return TerCount;
	}
	public void setTerCount(int terCount) {
		TerCount = terCount;
	}
	/**电子围栏半径*/
	public float getMeter(){
		// Splits the Baidu string on ';' and parses the second part, so "116.40,39.91;500" gives
		// 500.0. A null string throws NullPointerException, a string with no ';' throws
		// ArrayIndexOutOfBoundsException, and a non-numeric radius throws NumberFormatException.
		// The Google string is never consulted.
		return Float.valueOf(getBaiduLatLngRadius().split(";")[1]);
	}
	
}
