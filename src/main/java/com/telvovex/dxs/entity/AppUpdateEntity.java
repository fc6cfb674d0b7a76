package com.telvovex.dxs.entity;

/** Newest app version of appversion/getlast: VersionName ("V1.0.1"), Url (download), Content. */
public class AppUpdateEntity {
	/**
	 * Field names keep the reply's capitalised keys; there are no setters.
	 */
	private String VersionName;
	private String Url;
	private String Content;

	public String getVersionName() {
		return VersionName;
	}

	public String getUrl() {
		return Url;
	}

	public String getContent() {
		return Content;
	}

	@Override
	public String toString() {
		return "AppUpdateEntity [VersionName=" + VersionName + ", Url=" + Url + ", Content=" + Content + "]";
	}
}
