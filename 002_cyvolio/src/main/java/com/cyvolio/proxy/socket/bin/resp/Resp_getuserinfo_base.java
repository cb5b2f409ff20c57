/*
 * A read-only holder for the basic user fields of a user-info reply, with one private field per
 * value and a plain getter for each. The class declares no setters or constructors and assigns
 * nothing itself. Each field keeps its Java default (0 or null) unless code outside this class
 * writes it.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

/**
 * 用户基础信息: Resp_getuserinfo中不属于密保(_sec)与积分(_score)的字段
 */
public class Resp_getuserinfo_base extends DefaultDecodeMessage {
	
	private int result;
	/**
	 * userno and usernewno are long, while result, state and the type fields are int, so callers
	 * must read them at these widths.
	 */
	private long userno;
	private String birthday;
	private String city;
	private String country;
	private String nickname;
	private String province;
	private String sex;
	private int state;
	private long usernewno;
	private int usertype;
	private String usrname;
	private String zipcode;
	private int maxres;
	private String lastvisittime;
	/**
	 * Declared as byte rather than boolean, so getIsfillbaseinfor returns the raw number, not a
	 * true/false flag.
	 */
	private byte isfillbaseinfor;
	private int downtype;
	private int upgradetype;
	private byte isgoodnum;
	private String roleid;
	/**
	 * Account and time values stay as strings; nothing here parses them into numbers or dates.
	 */
	private String balanceaccount;
	private String balancetime;
	private String unbalancetime;
	private String sig;
	
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	public String getNickname() {
		return nickname;
	}
	public String getProvince() {
		return province;
	}
	public String getSex() {
		return sex;
	}
	public int getState() {
		return state;
	}
	public long getUsernewno() {
		return usernewno;
	}
	public int getUsertype() {
		return usertype;
	}
	public String getUsrname() {
		return usrname;
	}
	public String getZipcode() {
		return zipcode;
	}
	public int getMaxres() {
		return maxres;
	}
	public String getLastvisittime() {
		return lastvisittime;
	}
	public byte getIsfillbaseinfor() {
		return isfillbaseinfor;
	}
	public int getDowntype() {
		return downtype;
	}
	public int getUpgradetype() {
		return upgradetype;
	}
	public byte getIsgoodnum() {
		return isgoodnum;
	}
	public String getRoleid() {
		return roleid;
	}
	public String getBalanceaccount() {
		return balanceaccount;
	}
	public String getBalancetime() {
		return balancetime;
	}
	public String getUnbalancetime() {
		return unbalancetime;
	}
	public String getSig() {
		return sig;
	}
}
