/*
 * Decoded verify reply, filled by reflection and printed by toString.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_verify extends DefaultDecodeMessage {
	/**
	 * Stays 11 unless the reply carries a non-empty result.
	 */
	private int result=11;
	private long userno;
	
	public int getResult() {
		return result;
	}

	public long getUserno() {
		return userno;
	}

	@Override
	public String toString() {
		return "Resp_verify [result=" + result + ", userno=" + userno + "]";
	}
	
}
