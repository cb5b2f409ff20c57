/*
 * Carries a "changepass" request: user id and type with the old and new password strings, fixed at
 * construction and exposed only through getters.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_changepass extends AbstarctEncodeMessage {
	
	private String request = "changepass";
	private String userid;
	private byte usertype;
	private String useroldpass;
	private String usernewpass;
	
	public Req_changepass(String userid, byte usertype, String useroldpass, String usernewpass){
		this.userid = userid;
		this.usertype = usertype;
		this.useroldpass = useroldpass;
		this.usernewpass = usernewpass;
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

	public String getUseroldpass() {
		return useroldpass;
	}

	public String getUsernewpass() {
		return usernewpass;
	}

	public String toString(){
		// Prints the request name, user id and user type only; neither password field appears in
		// the text.
		return request + "[" + userid + "(" + usertype + ")]";
	}
}
