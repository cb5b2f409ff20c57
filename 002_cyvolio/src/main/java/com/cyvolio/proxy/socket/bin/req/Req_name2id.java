/*
 * Carries a "name2id" request holding just a user id string and its user type, fixed at
 * construction and read through getters.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_name2id extends AbstarctEncodeMessage {
	
	private String request = "name2id";
	private String userid;
	private byte usertype;
	
	public Req_name2id(String userid, byte usertype) {
		super();
		this.userid = userid;
		this.usertype = usertype;
	}

	public String getRequest() {
		return request;
	}

	public String getUserid() {
		return userid;
	}

	public byte getUsertype() {
		return usertype;
	}
	
	public String toString(){
		// Prints as [userid(usertype)] without the request name.
		return "[" + userid + "(" + usertype + ")]";
	}
	
}
