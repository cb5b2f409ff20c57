/*
 * Carries a bind request: the fixed request name "bind" with a user id and user type plus a name
 * and its name type, all set once in the constructor and read back through getters.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

/** 手机或者用email号码与用户帐号绑定 */
public class Req_bind extends AbstarctEncodeMessage {
	
	private String request = "bind";
	private String userid;
	private byte usertype;
	private String name;
	private byte nametype;
	
	public Req_bind(String userid, byte usertype, String name, byte nametype){
		this.userid = userid;
		this.usertype = usertype;
		this.name = name;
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

	public String getName() {
		return name;
	}
	
	public String toString(){
		// Text form, e.g. userid "u1", usertype 1, name "a", nametype 2 give bind[u1(1)->a(2)].
		return request + "[" + userid + "(" + usertype + ")->" + name + "(" + nametype + ")]";
	}
}
