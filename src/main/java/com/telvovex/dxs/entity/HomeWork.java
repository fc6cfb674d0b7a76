/*
 * Plain data holder for one homework entry: homework, class and publisher ids, class name,
 * subject, publish time, publisher name and a link.
 */
package com.telvovex.dxs.entity;

/** Item of homework/getpage; totalItems is the reply's TotalItems. */
public class HomeWork {
	private int homeWorkId;
	private int classId;
	private String className;
	private String subject;
	/**
	 * Kept as text; no date parsing happens here.
	 */
	private String publishTime;
	private int publisherId;
	private String publisherName;
	private String link;
	/**
	 * Unlike the other fields, this describes the whole reply rather than this homework; it stays
	 * 0 until setTotalItems is called.
	 */
	private int totalItems;

	public void setHomeWorkId(int homeWorkId) {
		this.homeWorkId = homeWorkId;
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

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
}
