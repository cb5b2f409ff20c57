/*
 * Carries a "verify" request holding a jumpkey and an optional jumpkey version.
 */
package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

public class Req_verify extends AbstarctEncodeMessage {
	
	private String request = "verify";
	private String jumpkey;
	private int jumpkey_version;
	
	/**
	 * Leaves jumpkey_version at the int default 0.
	 */
	public Req_verify(String jumpkey){
		this.jumpkey = jumpkey;
	}
	public Req_verify(String jumpkey, int jumpkey_version){
		this.jumpkey = jumpkey;
		this.jumpkey_version = jumpkey_version;
	}
	public String getRequest() {
		return request;
	}
	public String getJumpkey() {
		return jumpkey;
	}
	public int getJumpkey_version() {
		return jumpkey_version;
	}
	@Override
	public String toString() {
		// Unlike the other requests, the text form names the class and every field.
		return "Req_verify [request=" + request + ", jumpkey=" + jumpkey + ", jumpkey_version=" + jumpkey_version + "]";
	}
	
	
}
