/*
 * A decoded response counts as successful only when its result code is 200.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public abstract class DefaultDecodeMessage extends AbstractDecodeMessage
{

	public abstract int getResult();

	@Override
	public boolean isOk()
	{
		return getResult() == 200;
	}
}
