/*
 * Holds the security part of a user info reply: result code, userno, registertype, registerdate,
 * md5psw, idcardno, mail, mobile, msn, truename, pswgetbackques, pswgetbackans, qq, telphone,
 * address, three answer and question fields and mail_status. Every field has only a getter, so
 * this class's own methods never write them; unset strings read as null and unset numbers as 0.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_getuserinfo_sec extends DefaultDecodeMessage {
	
	private int result;
	private long userno;
	private String registertype, md5psw, registerdate, idcardno, mail;
	/**
	 * mobile and qq are longs, so their getters return 0 when never set.
	 */
	private long mobile;
	private String msn, truename, pswgetbackques, pswgetbackans;
	private long qq;
	private String telphone, address, answer1, answer2, answer3, question1, question2, question3, mail_status;

	
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	public String getRegistertype() {
		return registertype;
	}
	public String getMd5psw() {
		return md5psw;
	}
	public String getRegisterdate() {
		return registerdate;
	}
	public String getIdcardno() {
		return idcardno;
	}
	public String getMail() {
		return mail;
	}
	public long getMobile() {
		return mobile;
	}
	public String getMsn() {
		return msn;
	}
	public String getTruename() {
		return truename;
	}
	public String getPswgetbackques() {
		return pswgetbackques;
	}
	public String getPswgetbackans() {
		return pswgetbackans;
	}
	public long getQq() {
		return qq;
	}
	public String getTelphone() {
		return telphone;
	}
	public String getAddress() {
		return address;
	}
	public String getAnswer1() {
		return answer1;
	}
	public String getAnswer2() {
		return answer2;
	}
	public String getAnswer3() {
		return answer3;
	}
	public String getQuestion1() {
		return question1;
	}
	public String getQuestion2() {
		return question2;
	}
	public String getQuestion3() {
		return question3;
	}
	public String getMail_status() {
		return mail_status;
	}
	
	
}
