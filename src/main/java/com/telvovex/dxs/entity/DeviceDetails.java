/*
 * Plain data holder describing one tracked terminal and the vehicle it is fitted to: identity, SIM
 * and IMEI numbers, service dates, contact details and car registration data. It has only private
 * fields, with a getter and setter for each, and a toString for logging. It does no validation or
 * conversion: dates, times and flags are kept as the strings they were set to, and a field that is
 * never set reads as null (strings) or 0 (ints).
 */
package com.telvovex.dxs.entity;

/**
 * @ClassName DeviceDetails   
 * @Description 设子详情
 */ 
public class DeviceDetails {
	/**
	 * Record key. It is an int defaulting to 0, so an object that was never filled from a source
	 * reports id 0 rather than null.
	 */
	private int id;
	/**软硬件版本号*/
	private String barndCarVersion;
	/**终端ID*/
	private String terTypeId;
	/**终端名称 ，车牌号*/
	private String terName;
	/**终端类型*/
	private String terType;
	/**IMEI*/
	private String imeiNo;
	/**sim*/
	private String simNo;
	/**开通时间*/
	private String regDt;
	/**到期时间*/
	private String expirationDt;
	/**服务联系人*/
	private String contactName;
	/**服务联系电话*/
	private String contactTel;
	/**备注*/
	private String remark;
	
	/**
	 * Numeric brand key kept next to the textual car series name; nothing here ties the two
	 * together.
	 */
	private int brandId;
	/**车系*/
	private String carTypeName;
	/**车牌号*/
	private String carNum;
	/**车辆颜色*/
	private String carColor;
	
	/**终端安装时间*/
	private String setupTime; 
	/**
	 * Capitalised field names; their setters assign without this because the lowercase parameter
	 * names differ from the fields.
	 */
	private String CreateTime;
	private String UpdateTime;
	/**车架号*/
	private String carVin;
	/**变速箱排量*/
	private String carDisplacement;
	/**登记证号*/
	private String regCertificateNumber;
	/**发动机号*/
	private String engineNumber;
	/**是否开启IMEI号码显示，1代表显示，0代表不显示*/
	private String IsOpenImei;
	
	/**
	 * Plain string with a getter and setter. It is not printed by toString.
	 */
	private String tag1356;
	
	/**
	 * Plain string with a getter and setter. It is not printed by toString.
	 */
	private String tag_24;
	
	/**fw版本*/
	private String baseSoftVersion;
	
	/** 车主电话号码*/
	private String guardianNo; 
	
	
	public String getBaseSoftVersion() {
		return baseSoftVersion;
	}
	public void setBaseSoftVersion(String baseSoftVersion) {
		this.baseSoftVersion = baseSoftVersion;
	}
	public String getTag_24() {
		return tag_24;
	}
	public void setTag_24(String tag_24) {
		this.tag_24 = tag_24;
	}
	public String getTag1356() {
		return tag1356;
	}
	public void setTag1356(String tag1356) {
		this.tag1356 = tag1356;
	}
	public String getIsOpenImei() {
		return IsOpenImei;
	}
	/**
	 * The parameter isOpenImei differs from the field IsOpenImei only by case, so this unqualified
	 * assignment still writes the field. Any value is accepted, not just "1" or "0".
	 */
	public void setIsOpenImei(String isOpenImei) {
		IsOpenImei = isOpenImei;
	}
	public String getBarndCarVersion() {
		return barndCarVersion;
	}
	public void setBarndCarVersion(String barndCarVersion) {
		this.barndCarVersion = barndCarVersion;
	}
	public String getTerTypeId() {
		return terTypeId;
	}
	public void setTerTypeId(String terTypeId) {
		this.terTypeId = terTypeId;
	}
	public String getTerName() {
		return terName;
	}
	public void setTerName(String terName) {
		this.terName = terName;
	}
	public String getTerType() {
		return terType;
	}
	public void setTerType(String terType) {
		this.terType = terType;
	}
	public String getImeiNo() {
		return imeiNo;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public String getSimNo() {
		return simNo;
	}
	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}
	public String getRegDt() {
		return regDt;
	}
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}
	public String getExpirationDt() {
		return expirationDt;
	}
	public void setExpirationDt(String expirationDt) {
		this.expirationDt = expirationDt;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactTel() {
		return contactTel;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getBrandId() {
		return brandId;
	}
	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getSetupTime() {
		return setupTime;
	}
	public void setSetupTime(String setupTime) {
		this.setupTime = setupTime;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getCarVin() {
		return carVin;
	}
	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}
	public String getCarDisplacement() {
		return carDisplacement;
	}
	public void setCarDisplacement(String carDisplacement) {
		this.carDisplacement = carDisplacement;
	}
	public String getRegCertificateNumber() {
		return regCertificateNumber;
	}
	public void setRegCertificateNumber(String regCertificateNumber) {
		this.regCertificateNumber = regCertificateNumber;
	}
	public String getEngineNumber() {
		return engineNumber;
	}
	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}
	
	
	public String getGuardianNo() {
		return guardianNo;
	}
	public void setGuardianNo(String guardianNo) {
		this.guardianNo = guardianNo;
	}
	@Override
	public String toString() {
		// Prints fields from id through engineNumber only. IsOpenImei, tag1356, tag_24,
		// baseSoftVersion and guardianNo are left out, so a logged DeviceDetails does not show
		// them.
		return "DeviceDetails [id=" + id + ", barndCarVersion=" + barndCarVersion + ", terTypeId=" + terTypeId
				+ ", terName=" + terName + ", terType=" + terType + ", imeiNo=" + imeiNo + ", simNo=" + simNo
				+ ", regDt=" + regDt + ", expirationDt=" + expirationDt + ", contactName=" + contactName
				+ ", contactTel=" + contactTel + ", remark=" + remark + ", brandId=" + brandId + ", carTypeName="
				+ carTypeName + ", carNum=" + carNum + ", carColor=" + carColor + ", setupTime=" + setupTime
				+ ", CreateTime=" + CreateTime + ", UpdateTime=" + UpdateTime + ", carVin=" + carVin
				+ ", carDisplacement=" + carDisplacement + ", regCertificateNumber=" + regCertificateNumber
				+ ", engineNumber=" + engineNumber + "]";
	}
	
	
}
