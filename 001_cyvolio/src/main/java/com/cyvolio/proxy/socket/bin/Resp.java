/*
 * Base class for response rows. It holds the decode trace that RecordCodec stores, and it counts
 * as successful unless a subclass overrides isOk.
 */
package com.cyvolio.proxy.socket.bin;

public abstract class Resp implements Row{
	
	/**
	 * 返回当前响应是否成功
	 * @return
	 */
	public boolean isOk(){
		return true;
	}
	
	private String respMessage;

	public String getRespMessage() {
		return respMessage;
	}

	public void setRespMessage(String respMessage) {
		this.respMessage = respMessage;
	}
}
