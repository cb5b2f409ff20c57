package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.bin.DefaultResp;

public class Resp_set extends DefaultResp {

	private int result;
	
	@Override
	public int getResult() {
		return result;
	}

	
}
