/*
 * Frame decoder that builds every record as the single class given at construction. Because
 * FrameDecoder keeps per-channel buffer state, each channel needs its own instance.
 */
package com.cyvolio.proxy.socket.cbin;

import com.cyvolio.proxy.socket.cbin.msg.AbstractDecodeMessage;

import java.io.DataInputStream;

public class XLCBinDecoder extends BaseXLCBinDecoder {
	private Class<? extends AbstractDecodeMessage> respClazz;

	public XLCBinDecoder(Class<? extends AbstractDecodeMessage> respClazz) {
		this.respClazz = respClazz;
	}

	@Override
	public Class<? extends AbstractDecodeMessage> getDecodeClazz(DataInputStream inputStream) {
		return respClazz;
	}

}
