/*
 * Holds one relative or friend contact: display name, phone, relationship, a user id, a sort
 * value, free-text details and an in-memory photo. The constructors fill either the basic four
 * values or all six, and everything not set keeps its Java default apart from userId, which starts
 * at -1. Equality is value-based on part of the fields, so list lookups and removals match
 * contacts by those values rather than by identity.
 */
package com.telvovex.dxs.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Bitmap is not Serializable, so the bitmap is transient and a serialized Family arrives without it.
 */
public class Family implements Serializable{
	/**
	 * Package-private, so classes in the same package can read it directly as well as through
	 * getBitmap.
	 */
	transient Bitmap bitmap;
	/**亲友账号*/
	private String family_name; 
	/**亲友电话*/
	private String family_phoneNum;
	/**亲友关系*/
	private String family_relation; 
	/**亲友id*/
	private int userId = -1;
	/**亲友用户设置的class*/
	private int sort;
	/**详细信息*/
	public String details;
	
	/**
	 * The details field is public as well, so callers may bypass these accessors.
	 */
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * Leaves every string null, sort 0 and userId -1.
	 */
	public Family() {
			}
	
	public String getFamily_relation() {
		return family_relation;
	}
	public void setFamily_relation(String family_relation) {
		this.family_relation = family_relation;
	}
	/**
	 * Does not set userId, so it stays -1, and sort stays 0. Two contacts built here with the same
	 * name, phone and relation are therefore equal.
	 */
	public Family(Bitmap bitmap, String family_name, String family_phoneNum,
			String family_relation) {
		super();
		this.bitmap = bitmap;
		this.family_name = family_name;
		this.family_phoneNum = family_phoneNum;
		this.family_relation = family_relation;
	}
	public Family(Bitmap bitmap, String family_name, String family_phoneNum,
			String family_relation, int userId, int sort) {
		super();
		this.bitmap = bitmap;
		this.family_name = family_name;
		this.family_phoneNum = family_phoneNum;
		this.family_relation = family_relation;
		this.userId = userId;
		this.sort = sort;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getFamily_name() {
		return family_name;
	}
	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}
	public String getFamily_phoneNum() {
		return family_phoneNum;
	}
	public void setFamily_phoneNum(String family_phoneNum) {
		this.family_phoneNum = family_phoneNum;
	}
	@Override
	public String toString() {
		// The bitmap appears through Bitmap's own toString, not its pixel content.
		return "Family [bitmap=" + bitmap + ", family_name=" + family_name
				+ ", family_phoneNum=" + family_phoneNum + ", family_relation="
				+ family_relation + ", userId=" + userId + ", sort=" + sort
				+ ", details=" + details + "]";
	}
	
	
	/**
	 * Equal when name, phone, relation and userId match; bitmap, sort and details are ignored.
	 * hashCode is not overridden, so equal objects may land in different hash buckets.
	 */
	@Override
	public boolean equals(Object o) {
		// Starts false, so a null argument or any non-Family object is unequal. The same reference
		// is equal at once. Otherwise the name, phone and relation strings are compared with
		// TextUtils.equals, which counts two nulls as equal, and userId is compared as an int.
		boolean boo = false;
		if (null != o ) {
		if (o == this) {
				boo = true;
			} else if (o instanceof Family) {
				Family family = (Family)o;
				if (TextUtils.equals(family.family_name, this.family_name) &&
					TextUtils.equals(family.family_phoneNum, this.family_phoneNum) &&
					TextUtils.equals(family.family_relation, this.family_relation) && 
					family.userId == this.userId) {
				boo = true;
				}
			}
		}
		return boo ;
	}
}
