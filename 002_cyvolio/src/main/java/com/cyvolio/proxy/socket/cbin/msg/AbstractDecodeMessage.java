/*
 * Base for decoded responses that holds the response message text and, unless overridden, reports
 * every response as successful.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public  abstract class AbstractDecodeMessage implements XLCbinMessage {
	private String respMessage;

	public boolean isOk() {
		return true;
	}

	public String getRespMessage() {
		return respMessage;
	}

	public void setRespMessage(String respMessage) {
		this.respMessage = respMessage;
	}

}
