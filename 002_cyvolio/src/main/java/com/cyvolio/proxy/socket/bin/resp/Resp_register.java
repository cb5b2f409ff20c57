/*
 * Decoded registration reply. decode sets result, userno and sessionid by reflection, and the
 * getters read them.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_register extends DefaultDecodeMessage {

	private int result;
	private long userno;
	private String sessionid;
	public int getResult() {
		return result;
	}

	public String getSessionid() {
		return sessionid;
	}

	public long getUserno() {
		return userno;
	}

	
	
	
	
}
