/*
 * Mutable record of one uploaded file request with public fields for ids, IMEI, path, request and
 * upload times, status and a read flag.
 */
package com.telvovex.dxs.entity;

public class RecordEntity {
	public long Id; 
	public int UserId; 
	/**
	 * The IMEI is held as a long, so leading zeros of the original digit string are not kept.
	 */
	public long IMEI;
	public int TerId ;
	public String Path ;
	public String ReqId ;
	public String ReqTime;
	public String UploadTime; 
	/**
	 * Millisecond form of the upload time, stored beside the string UploadTime. It is not printed
	 * by toString.
	 */
	public long UploadTimeMil;
	public String Status ;
	public String insertTime;
	public int isRead;
	@Override
	public String toString() {
		return "RecordEntity [Id=" + Id + ", UserId=" + UserId + ", IMEI=" + IMEI + ", TerId=" + TerId + ", Path="
				+ Path + ", ReqId=" + ReqId + ", ReqTime=" + ReqTime + ", UploadTime=" + UploadTime + ", Status="
				+ Status + ", insertTime=" + insertTime + ", isRead=" + isRead + "]";
	}
	
	
}
