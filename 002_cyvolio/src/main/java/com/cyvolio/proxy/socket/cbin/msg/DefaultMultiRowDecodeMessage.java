/*
 * A decoded response that hands out its rows one at a time by index.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public abstract class DefaultMultiRowDecodeMessage extends DefaultDecodeMessage
{
	public abstract XLCbinMessage getDecodeRow(int row);
}
