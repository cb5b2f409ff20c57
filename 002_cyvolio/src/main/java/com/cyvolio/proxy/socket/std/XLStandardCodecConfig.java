/*
 * Holds the wire settings shared by encoder, decoder and socket proxy: byte order, the common
 * header length added to the message length, the lixian layout switch and the string charset
 * (UTF-8 unless given).
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.util.CharsetTools;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class XLStandardCodecConfig {
	public final static int LIXIAN_HEADER_LENGTH = 18;
	/**
	 * Little-endian, no common header length, non-lixian, UTF-8.
	 */
	public final static XLStandardCodecConfig DEFAULT = new XLStandardCodecConfig(ByteOrder.LITTLE_ENDIAN, 0, false);	
	
	/**
	 * The decoder catches this type and returns null, keeping its partial header state for the
	 * next call. REPLAY below is one shared instance of it.
	 */
	public static class ReplayError extends Error {

		private static final long serialVersionUID = 5940616621834202376L;
		
	}

	/**
	 * 消息不满就读取不出，等待下次
	 */
	public final static Error REPLAY = new ReplayError();
	protected ByteOrder endian = ByteOrder.LITTLE_ENDIAN;
	protected int commonHeaderLength = 0;
	protected boolean lixianCodec = false;
	protected Charset stringCharset = CharsetTools.UTF_8;
	
	
	public XLStandardCodecConfig(ByteOrder endian,	int commondHeaderLength, boolean lixianCodec) {
		super();
		this.endian = endian;
		this.commonHeaderLength = commondHeaderLength;
		this.lixianCodec = lixianCodec;
	}
	
	public XLStandardCodecConfig(ByteOrder endian,	int commondHeaderLength, boolean lixianCodec, Charset stringCharset) {
		super();
		this.endian = endian;
		this.commonHeaderLength = commondHeaderLength;
		this.lixianCodec = lixianCodec;
		this.stringCharset = stringCharset;
	}
	
	public ByteOrder getEndian() {
		return endian;
	}

	public int getCommondHeaderLength() {
		return commonHeaderLength;
	}

	public Charset getStringCharset() {
		return stringCharset;
	}
	
	public boolean isLixianCodec() {
		return lixianCodec;
	}
}
