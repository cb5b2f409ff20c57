/*
 * Carries a "getusrinfor" request that identifies the user only by a session id, set once in the
 * constructor.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_getusrinfor extends AbstarctEncodeMessage {
	
	private String request = "getusrinfor";
	private String sessionid;
	
	public Req_getusrinfor(String sessionid){
		this.sessionid = sessionid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getRequest() {
		return request;
	}
	
	@Override
	public String toString() {
		// The text form leaves out the request name.
		return "[sessionid:" + sessionid+ "]";
	}
}
