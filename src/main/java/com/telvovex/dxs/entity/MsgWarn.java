/*
 * Holds one alert setting as plain Serializable fields, so a whole instance can be passed between
 * components. No setter validates its input, and id has a setter but no getter.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

/** Alert type of usersetting/getwarnsetting (Id, Code, Text, IsOpen); count "666" means all messages. */
public class MsgWarn implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String code;
	private String text;
	/**
	 * An int rather than a boolean; the class itself attaches no meaning to its values.
	 */
	private int isOpen;
	/**
	 * Kept as text, not a number, so any value the caller sets is returned unchanged.
	 */
	private String count;

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
