/*
 * Carries a "register" request for a single numeric user number set in the constructor; its text
 * form is register[userno], e.g. register[42].
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_register extends AbstarctEncodeMessage {
	
	private String request = "register";
	private long userno;
	
	public Req_register(long userno) {
		super();
		this.userno = userno;
	}

	public String getRequest() {
		return request;
	}

	public long getUserno() {
		return userno;
	}

	public String toString(){
		return request + "[" + userno + "]";
	}
}
