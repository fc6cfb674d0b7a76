/*
 * Plain data holder for one banner: image address, link address and sort position, filled through
 * setters.
 */
package com.telvovex.dxs.entity;

/** Banner of advert/getlist: ImgUrl, LinkUrl, Sort. */
public class Advertise {
	private String imgUrl;
	private String linkUrl;
	private int sort;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
