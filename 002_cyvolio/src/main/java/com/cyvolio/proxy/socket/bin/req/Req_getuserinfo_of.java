/*
 * Builds a "getuserinfo" request for a user id and type plus the names of fields to fetch, kept as
 * map keys with empty values.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

import java.util.HashMap;
import java.util.Map;

public class Req_getuserinfo_of extends AbstarctEncodeMessage {
	
	private String request = "getuserinfo";
	private String userid;
	private byte usertype;
	private Map<String, Object> optionField;
	
	public Req_getuserinfo_of(String userid, byte usertype, Object... optionFields ) {
		this.userid = userid;
		this.usertype = usertype;
		this.optionField = new HashMap<String, Object>(optionFields.length);
		// Keys come from each element's toString, e.g. mail and qq give keys mail and qq, each
		// mapped to ""; duplicates merge and a null element throws NullPointerException.
		for (Object string : optionFields) {
			this.optionField.put(string.toString(), "");
		}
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
		return "[" + userid + "(" + usertype + ") - " + optionField + "]";
	}
}
