package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.bin.DefaultResp;

public class Resp_getuserinfo_score extends DefaultResp{

	private int result;
	private long userno;
	private long account;
	private long onlinetime;
	private long dlfilenum;
	private long dlfilebytes;
	private byte isuservip;
	private byte uservip;
	private long savetime;
	private long deadlinks;
	private long orderaccount;

	@Override
	public int getResult() {
		return result;
	}
	
	public long getUserno() {
		return userno;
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
	
}
