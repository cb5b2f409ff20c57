/*
 * Marks a request that is encoded as several rows, one for each Row returned.
 */
package com.cyvolio.proxy.socket.bin;

public abstract class DefaultMulitiRowReq extends Req{
	abstract public Row[] getEncodeRows();
}
