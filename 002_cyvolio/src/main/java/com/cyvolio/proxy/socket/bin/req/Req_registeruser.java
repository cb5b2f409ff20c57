/*
 * Carries a "registeruser" request: user id, user type, an md5psw string and a map of extra
 * fields, all fixed at construction and read through getters.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

import java.util.Map;

public class Req_registeruser extends AbstarctEncodeMessage {
	
	/**
	 * Field names for the optional map; since the map is keyed by String, nothing here limits
	 * which keys are sent.
	 */
	public static enum OptionField {
		registertype, registerdate, birthday, city, country, idcardno, 
		mail, mobile, msn, truename, nickname, pswgetbackques, pswgetbackans, 
		province, qq, sex, telphone, zipcode, address,
		lastvisittime, isfillbaseinfor, downtype, upgradetype, isgoodnum, 
		roleid, state, answer1, answer2, answer3, question1, question2, question3,
		mail_status ,registerip,registeractive,registerapplyiid
	}
	
	private String request = "registeruser";
	private String userid;
	private byte usertype;
	private String md5psw;
	private Map<String, Object> optionField;
		
	public Req_registeruser(String userid, byte usertype, String md5psw, Map<String, Object> optionField) {
		super();
		this.userid = userid;
		this.usertype = usertype;
		this.md5psw = md5psw;
		// Stores the caller's map reference as is, so later changes by the caller show through
		// getOptionField; a null map is accepted and prints as null.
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
	
	public String getMd5psw() {
		return md5psw;
	}
	
	public Map<String, Object> getOptionField() {
		return optionField;
	}
	
	public String toString(){
		return "[" + userid + "(" + usertype + ") - md5psw:" + md5psw + ",oth:" + optionField + "]";
	}
}
