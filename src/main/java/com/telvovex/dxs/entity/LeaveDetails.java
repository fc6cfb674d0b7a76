/*
 * Carries one leave request as plain fields with getters and setters and no validation. Times stay
 * as strings and are never parsed here. Ids, type and status are ints that default to 0 when not
 * set. Several fields have a setter but no getter. They are still written and read back with the
 * rest of the object, because the class is Serializable.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

/** Leave request of the askforleave endpoints. */
public class LeaveDetails implements Serializable {
	/**
	 * A fixed id keeps serialised copies readable as long as the fields stay compatible; changing
	 * it makes older serialised data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int leaveId;
	private int applicationId;
	private String applicationName;
	private String startTime;
	private String endTime;
	private String reason;
	private String createUser;
	private int approverId;
	private String approverName;
	/**
	 * Plain int with no range check; its values are not interpreted anywhere in this class.
	 */
	private int type;
	/**
	 * The int and timeIntervalStr are set separately; neither is derived from the other.
	 */
	private int timeInterval;
	private String timeIntervalStr;
	private int classId;
	private String className;
	private String applicationTime;
	private String remark;
	private String approverTime;
	/**
	 * Defaults to 0 until set; the setter accepts any int.
	 */
	private int status;

	public int getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setApproverId(int approverId) {
		this.approverId = approverId;
	}

	public String getApproverName() {
		return approverName;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setTimeIntervalStr(String timeIntervalStr) {
		this.timeIntervalStr = timeIntervalStr;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		this.applicationTime = applicationTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getApproverTime() {
		return approverTime;
	}

	public void setApproverTime(String approverTime) {
		this.approverTime = approverTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
