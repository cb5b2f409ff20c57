/*
 * Builds a user info request whose request name is chosen by the enum constant passed in, together
 * with a user id and user type.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_getuserinfo extends AbstarctEncodeMessage {
	
	public static enum GetuserinfoType {
		getuserinfo_base,	// 获取用户基础信息
		getuserinfo_score,	// 获取用户积分信息
		getuserinfo_sec		// 获取用户密保信息
	}
	private String request; 
	private String userid;
	private byte usertype;
	
	public Req_getuserinfo(String userid, byte usertype, GetuserinfoType getuserinfoType) {
		// The name is the constant's own, e.g. getuserinfo_score gives "getuserinfo_score"; a null
		// type throws NullPointerException here.
		this.request = getuserinfoType.name();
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
		return "[" + userid + "(" + usertype + ")]";
	}
}
