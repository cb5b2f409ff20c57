/*
 * Decoded user-registration reply whose result and userno are filled only by decode's reflection.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_registeruser extends DefaultDecodeMessage {
	private int result;
	private long userno;
	
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	
	
}
