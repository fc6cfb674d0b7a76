/*
 * Holds one body string and one encode string through plain getters and setters, with no checks or
 * parsing.
 */
package com.telvovex.dxs.entity;

/** Line "body,encode" of R.raw.language_switch. */
public class LanguageSwitchEntity {
	private String body;
	private String encode;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
}
