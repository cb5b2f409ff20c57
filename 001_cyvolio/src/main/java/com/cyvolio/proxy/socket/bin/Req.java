/*
 * Request row that names its request; send logs that name.
 */
package com.cyvolio.proxy.socket.bin;

public abstract class Req implements Row{
	abstract public String getRequest();
}
