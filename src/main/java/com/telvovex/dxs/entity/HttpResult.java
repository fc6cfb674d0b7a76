package com.telvovex.dxs.entity;

import com.google.gson.annotations.JsonAdapter;

/** Server reply {IsSuccess, Msg, ExtraData} read with Gson; ExtraData is a new id where one is made. */
public class HttpResult {
	private boolean IsSuccess;
	private String Msg;
	/**
	 * Shares OrderResult's adapter, so a numeric or object ExtraData still lands in this String
	 * field.
	 */
	@JsonAdapter(OrderResult.AnyAsString.class)
	private String ExtraData;

	public boolean getIsSuccess() {
		return IsSuccess;
	}

	public String getMsg() {
		return Msg;
	}

	/** ExtraData as a number; 0 when it is none. */
	public int getExtraData() {
		try {
			return Integer.parseInt(ExtraData.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
