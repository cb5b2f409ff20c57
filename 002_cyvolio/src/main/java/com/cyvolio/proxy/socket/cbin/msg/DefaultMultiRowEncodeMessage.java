/*
 * An encoded message that supplies its rows as an array of messages.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public  abstract class DefaultMultiRowEncodeMessage extends AbstarctEncodeMessage {
	public abstract XLCbinMessage[] getEncodeRows();
}
