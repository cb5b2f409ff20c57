/*
 * Holds a full user info reply: a result code, user number, user type and one field for each
 * UserinfoOptionField name. The class has no setters and its methods only read fields, so a field
 * never assigned holds its Java default, 0 or null. getUserAccount derives an account string from
 * usrname and usernewno, and toString prints every field.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;
import com.cyvolio.util.StringTools;

/**
 * Silences unused-member warnings for the whole class.
 */
@SuppressWarnings("unused")
public class Resp_getuserinfo extends DefaultDecodeMessage {
	
	/**
	 * Result code of the reply; nothing in this class interprets its values.
	 */
	private int result;
	private long userno;
	/**
	 * registertype through mail_status match the fields of Resp_getuserinfo_sec in name and type.
	 */
	private String registertype, md5psw, registerdate, idcardno, mail;
	/**
	 * mobile and qq are numeric, so their getters return 0 when the value was never set.
	 */
	private long mobile;
	private String msn, truename, pswgetbackques, pswgetbackans;
	private long qq;
	private String telphone, address, answer1, answer2, answer3, question1, question2, question3, mail_status;	
	// optionfield
	private String  birthday, city, country, nickname, province, sex;
	private int state;
	/**
	 * usernewno backs getUserAccount when usrname is rejected.
	 */
	private long usernewno;
	private int usertype;
	private String usrname;
	/**
	 * account through orderaccount match Resp_getuserinfo_score's fields in name, type and order.
	 */
	private long account;
	private long onlinetime;
	private long dlfilenum;
	private long dlfilebytes;
	private byte isuservip;
	private byte uservip;       //用户VIP等级
	private long savetime;
	private long deadlinks;
	private long orderaccount;
	private String zipcode;
	private int maxres;
	private String lastvisittime;
	private byte isfillbaseinfor;
	/**
	 * downtype and upgradetype are ints while isfillbaseinfor and isgoodnum are single bytes.
	 */
	private int downtype;
	private int upgradetype;
	private byte isgoodnum;
	/**
	 * roleid, balanceaccount, balancetime and unbalancetime are strings here, unlike the numeric
	 * account and counter fields above.
	 */
	private String roleid;
	private String balanceaccount;
	private String balancetime;
	private String unbalancetime;
	private String sig;
	
	/**
	 * Returns usrname when StringTools.isNotEmpty accepts it, else the decimal text of usernewno;
	 * e.g. when usrname is rejected and usernewno is 12345 the result is "12345", and an
	 * unassigned usernewno gives "0".
	 */
	public String getUserAccount() {
		if(StringTools.isNotEmpty(usrname)){
			return usrname;
		} else {
			return usernewno + "";
		}
	}
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	public String getUsrname() {
		return usrname;
	}
	public long getUsernewno() {
		return usernewno;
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
	/**
	 * usertype is an int here, while the requests carry it as a byte.
	 */
	public int getUsertype() {
		return usertype;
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
	public long getAccount() {
		return account;
	}
	public long getOnlinetime() {
		return onlinetime;
	}
	public long getDlfilenum() {
		return dlfilenum;
	}
	public long getDlfilebytes() {
		return dlfilebytes;
	}
	/**
	 * isuservip and uservip are bytes, so their values lie between -128 and 127.
	 */
	public byte getIsuservip() {
		return isuservip;
	}
	public byte getUservip() {
		return uservip;
	}
	public long getSavetime() {
		return savetime;
	}
	public long getDeadlinks() {
		return deadlinks;
	}
	public long getOrderaccount() {
		return orderaccount;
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
	/**
	 * Prints every field in declaration order; null strings appear as null and byte and numeric
	 * fields as decimals.
	 */
	public String toString(){
		return "Resp_getuserinfo [result=" + result + ", userno=" + userno + ", registertype=" + registertype
				+ ", md5psw=" + md5psw + ", registerdate=" + registerdate + ", idcardno=" + idcardno + ", mail="
				+ mail + ", mobile=" + mobile + ", msn=" + msn + ", truename=" + truename + ", pswgetbackques="
				+ pswgetbackques + ", pswgetbackans=" + pswgetbackans + ", qq=" + qq + ", telphone=" + telphone
				+ ", address=" + address + ", answer1=" + answer1 + ", answer2=" + answer2 + ", answer3=" + answer3
				+ ", question1=" + question1 + ", question2=" + question2 + ", question3=" + question3
				+ ", mail_status=" + mail_status + ", birthday=" + birthday + ", city=" + city + ", country=" + country
				+ ", nickname=" + nickname + ", province=" + province + ", sex=" + sex + ", state=" + state
				+ ", usernewno=" + usernewno + ", usertype=" + usertype + ", usrname=" + usrname + ", account="
				+ account + ", onlinetime=" + onlinetime + ", dlfilenum=" + dlfilenum + ", dlfilebytes=" + dlfilebytes
				+ ", isuservip=" + isuservip + ", uservip=" + uservip + ", savetime=" + savetime + ", deadlinks="
				+ deadlinks + ", orderaccount=" + orderaccount + ", zipcode=" + zipcode + ", maxres=" + maxres
				+ ", lastvisittime=" + lastvisittime + ", isfillbaseinfor=" + isfillbaseinfor + ", downtype=" + downtype
				+ ", upgradetype=" + upgradetype + ", isgoodnum=" + isgoodnum + ", roleid=" + roleid
				+ ", balanceaccount=" + balanceaccount + ", balancetime=" + balancetime + ", unbalancetime="
				+ unbalancetime + ", sig=" + sig + "]";
	}
}
