package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

import java.util.Map;

public class Req_setuserinfo extends AbstarctEncodeMessage {
	
	private String request = "setuserinfo";
	private String userid;
	private byte usertype;
	private Map<String, Object> optionField;
	
	public Req_setuserinfo(String userid, byte usertype, Map<String, Object> optionField) {
		this.userid = userid;
		this.usertype = usertype;
		this.optionField = optionField;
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

	public Map<String, Object> getOptionField() {
		return optionField;
	}

	public String toString(){
		return "[" + userid + "(" + usertype + ") - " + optionField + "]";
	}
}
