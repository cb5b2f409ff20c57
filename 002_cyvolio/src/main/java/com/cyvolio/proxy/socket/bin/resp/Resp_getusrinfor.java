/*
 * Carries the decoded reply to a user-information request. XLCbinRecordCodec.decode assigns each
 * received name/value pair by reflection to the field of the same name declared here, converting
 * the text to that field's type. Callers then read the values through the getters, and the setters
 * let the object be filled by hand instead.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_getusrinfor extends DefaultDecodeMessage {
	/**
	 * Starts at -1 and keeps it when the reply has no result field or sends it empty, because
	 * decode skips empty values.
	 */
	private int result = -1;
	private long userno;
	@Deprecated
	private long usrno;
	/**
	 * usrname and username are separate fields, and decode fills whichever name the reply uses,
	 * matched exactly, case included.
	 */
	private String usrname;
	private long usernewno;
	private int usertype;
	private int vipstate;
	private String nickname;
	private String sex;
	/**
	 * Filled through the byte branch of decode, which passes (byte) -1 as the default.
	 */
	private byte registertype;
	private long account;
	private String onlinetime;
	private long dlfilenum;
	private long dlfilebytes;
	private String savetime;
	private int deadlinks;
	private String username;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	@Deprecated
	public long getUsrno() {
		return usrno;
	}
	public String getUsrname() {
		return usrname;
	}
	public long getUsernewno() {
		return usernewno;
	}
	public int getUsertype() {
		return usertype;
	}
	public int getVipstate() {
		return vipstate;
	}
	public String getNickname() {
		return nickname;
	}
	public String getSex() {
		return sex;
	}
	public byte getRegistertype() {
		return registertype;
	}
	public long getAccount() {
		return account;
	}
	public String getOnlinetime() {
		return onlinetime;
	}
	public long getDlfilenum() {
		return dlfilenum;
	}
	public long getDlfilebytes() {
		return dlfilebytes;
	}
	public String getSavetime() {
		return savetime;
	}
	public int getDeadlinks() {
		return deadlinks;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setUserno(long userno) {
		this.userno = userno;
	}
	public void setUsrname(String usrname) {
		this.usrname = usrname;
	}
	public void setUsernewno(long usernewno) {
		this.usernewno = usernewno;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public void setVipstate(int vipstate) {
		this.vipstate = vipstate;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setRegistertype(byte registertype) {
		this.registertype = registertype;
	}
	public void setAccount(long account) {
		this.account = account;
	}
	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}
	public void setDlfilenum(long dlfilenum) {
		this.dlfilenum = dlfilenum;
	}
	public void setDlfilebytes(long dlfilebytes) {
		this.dlfilebytes = dlfilebytes;
	}
	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}
	public void setDeadlinks(int deadlinks) {
		this.deadlinks = deadlinks;
	}
	
	
	
}
