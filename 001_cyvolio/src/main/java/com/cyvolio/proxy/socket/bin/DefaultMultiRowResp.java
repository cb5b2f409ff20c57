/*
 * Marks a response that decodes several rows, each into the object given for its row index.
 */
package com.cyvolio.proxy.socket.bin;

public abstract class DefaultMultiRowResp extends DefaultResp{
	abstract public Row getDecodeRow(int rowIndex);
}
