/*
 * Base for outgoing messages that supply their upstream request data as a String.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public abstract  class AbstarctEncodeMessage implements XLCbinMessage {

	/**
	 * 获取上行数据
	 */
	public abstract String getRequest();

}
