/*
 * Describes how one home-screen icon is drawn and what it triggers: background, pressed and
 * selected colours, text colour, an icon glyph string, label text, an offset string and an
 * attached DeviceOrder. It only stores values with getters and setters. It is Serializable with a
 * fixed serialVersionUID, so a stored instance can be read back after compatible edits to the
 * class.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

/**
 * 首页Icon样式类
* @ClassName HomeIcon   
 */
public class HomeIcon implements Serializable{
	/**
	 * A fixed value keeps earlier serialized forms readable. If the field layout is changed
	 * incompatibly, this number should change too.
	 */
	private static final long serialVersionUID = 3498529282020009178L;
	/**Icon背景样式*/
	private int typeID;
	/**背景色*/
	private int backColor;
	/**背景按下色*/
	private int backPressColor;
	/**
	 * Colour used for the selected state, kept separate from the normal and pressed background
	 * colours.
	 */
	private int backSelectColor;
	
	
	/**文字色*/
	private int textColor;
	
	/**
	 * Free string identifying the icon; nothing in this class checks it for uniqueness.
	 */
	private String identifier;
	/**Icon图标*/
	private String iconFont;
	/**文字*/
	private String bodyText;
	/**icon偏移量*/
	private String offset;
	/**
	 * Serialized together with the icon, which works because DeviceOrder is Serializable. A null
	 * order is allowed and prints as "null" in toString.
	 */
	private DeviceOrder order;
	
	
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public int getBackPressColor() {
		return backPressColor;
	}
	public void setBackPressColor(int backPressColor) {
		this.backPressColor = backPressColor;
	}
	public int getBackSelectColor() {
		return backSelectColor;
	}
	public void setBackSelectColor(int backSelectColor) {
		this.backSelectColor = backSelectColor;
	}
	public DeviceOrder getOrder() {
		return order;
	}
	public void setOrder(DeviceOrder order) {
		this.order = order;
	}
	/**
	 * Static accessor for the constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public int getBackColor() {
		return backColor;
	}
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	public String getIconFont() {
		return iconFont;
	}
	public void setIconFont(String iconFont) {
		this.iconFont = iconFont;
	}
	public String getBodyText() {
		return bodyText;
	}
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
	@Override
	public String toString() {
		// The order is printed through DeviceOrder.toString, so its fields appear nested in this
		// output.
		return "HomeIcon [typeID=" + typeID + ", backColor=" + backColor + ", textColor=" + textColor + ", iconFont="
				+ iconFont + ", bodyText=" + bodyText + ", backPressColor=" + backPressColor + ", backSelectColor="
				+ backSelectColor + ", order=" + order + ", identifier=" + identifier + ", offset=" + offset + "]";
	}
	
	
}
