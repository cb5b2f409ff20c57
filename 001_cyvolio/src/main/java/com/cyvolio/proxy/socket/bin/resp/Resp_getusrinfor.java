package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.bin.DefaultResp;

public class Resp_getusrinfor extends DefaultResp {
	
	private int result;
	private long userno;
	@Deprecated
	private long usrno;
	private String username;
	@Deprecated
	private String usrname;
	private long usernewno;
	private int usertype;
	private int vipstate;
	private String nickname;
	private String sex;
	private byte registertype;
	private long account;
	private String onlinetime;
	private long dlfilenum;
	private long dlfilebytes;
	private String savetime;
	private int deadlinks;

	@Override
	public int getResult() {
		return result;
	}

	public long getUserno() {
		return userno;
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
	
	@Deprecated
	public long getUsrno() {
		return usrno;
	}
	
	@Deprecated
	public String getUsrname() {
		return usrname;
	}
	
	public String getUsername() {
		return username;
	}

}
