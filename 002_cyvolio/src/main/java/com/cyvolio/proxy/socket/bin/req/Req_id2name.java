/*
 * Carries an "id2name" request: a user id with its user type and the name type wanted back, all
 * fixed at construction.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_id2name extends AbstarctEncodeMessage {
	
	private String request = "id2name";
	private String userid;
	private byte usertype;
	private byte nametype;
	
	public Req_id2name(String userid, byte usertype, byte nametype){
		this.userid = userid;
		this.usertype = usertype;
		this.nametype = nametype;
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

	public byte getNametype() {
		return nametype;
	}
	
	public String toString(){
		// Text form, e.g. [u1(1)->2], shows user id, user type and name type.
		return "[" + userid + "(" + usertype + ")->" + nametype + "]";
	}
}
