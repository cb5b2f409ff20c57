/*
 * Holds the reply to a session id check: a result code, the user number and an appid, each set
 * through setters and read through getters.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_checksessionid extends DefaultDecodeMessage {
	
	private int result;
	private long userno;
	private String appid;
	public void setUserno(long userno) {
		this.userno = userno;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public int getResult() {
		return result;
	}
	public long getUserno() {
		return userno;
	}
	public void setResult(int result) {
		this.result = result;
	}
	/**
	 * Writes the same userno field as setUserno.
	 */
	public void setUsreno(long usreno) {
		this.userno = usreno;
	}
	public String toString(){
		return "[result=" + result + ", userno=" + userno + "]";
	}
}
