package com.telvovex.dxs.entity;

/**   
 * @ClassName MsgItem   
 * @Description 系统消息提示条格式
 */
public class MsgItem {
	/**
	 * Public fields with no accessors; every value is a String, including msgNum.
	 */
	public String msgIcon;
	public String msgNum;
	public String msgDesc;
}
