/*
 * Pairs a string with an int value for one item in a grid view. The only constructor takes both
 * values, so there is no no-argument constructor.
 */
package com.telvovex.dxs.entity;

/**   
 * @ClassName PageViewData   
 * @Description GridView Item 的实体类
 */
public class PageViewData {
	private String data;
	private int pageViewValue;
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getPageViewValue() {
		return pageViewValue;
	}
	public void setPageViewValue(int pageViewValue) {
		this.pageViewValue = pageViewValue;
	}
	/**
	 * Requires both values up front. Frameworks that need a no-argument constructor cannot
	 * instantiate this class.
	 */
	public PageViewData(String data, int pageViewValue) {
		super();
		this.data = data;
		this.pageViewValue = pageViewValue;
	}
	
}
