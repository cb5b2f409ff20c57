package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.bin.Req;

public class Req_getusrinfor extends Req {
	
	private String request = "getusrinfor";
	private String sessionid;
	
	public Req_getusrinfor(String sessionid) {
		super();
		this.sessionid = sessionid;
	}

	/**
	 * @return the sessionid
	 */
	public String getSessionid() {
		return sessionid;
	}

	@Override
	public String getRequest() {
		return this.request;
	}

	@Override
	public String toString() {
		return new StringBuilder("[")
		.append("sessionid")
		.append(":")
		.append(this.sessionid)
		.append("]")
		.toString();
	}

}
