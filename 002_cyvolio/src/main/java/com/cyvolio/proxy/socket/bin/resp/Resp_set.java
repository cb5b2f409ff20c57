/*
 * Decoded reply holding just a result code, set by reflection.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;

public class Resp_set extends DefaultDecodeMessage {
	private int result;

	public int getResult() {
		return result;
	}

}
