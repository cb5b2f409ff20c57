package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.bin.DefaultResp;

public class Resp_name2id extends DefaultResp {

	private int result;
	private long userno;

	@Override
	public int getResult() {
		return result;
	}
	
	public long getUserno() {
		return userno;
	}

}
