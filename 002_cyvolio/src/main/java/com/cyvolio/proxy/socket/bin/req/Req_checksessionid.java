/*
 * Carries a "checksessionid" request pairing a numeric user id, a one-byte client operation id and
 * a session id string; values are set in the constructor and never changed.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_checksessionid extends AbstarctEncodeMessage {
	
	private String request = "checksessionid";
	/**
	 * Held as a long here, while most other requests in this package take the user id as a String.
	 */
	private long userid;
	private byte clientoperationid;
	private String sessionid;
	
	public Req_checksessionid(long userid, byte clientoperationid, String sessionid) {
		this.userid = userid;
		this.clientoperationid = clientoperationid;
		this.sessionid = sessionid;
	}

	public String getRequest() {
		return request;
	}
	
	public long getUserid() {
		return userid;
	}

	public byte getClientoperationid() {
		return clientoperationid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String toString(){
		return "[userid=" + userid + ", clientoperationid=" + clientoperationid + ", sessionid="
				+ sessionid + "]";
	}
}
