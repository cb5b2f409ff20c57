/*
 * Byte codes for user types; UNKNOW is the byte with all bits set, which reads as -1.
 */
package com.cyvolio.proxy.socket.bin;

public class UserTypeConstant {
	public final static byte OLD = 0x00;
	public final static byte NEW = 0x01;
	public final static byte INNER = 0x02;
	public final static byte IDCARD = 0x03;
	public final static byte MAIL = 0x04;
	public final static byte MOBILE = 0x05;
	/** 0xff => -1*/
	public final static byte UNKNOW = (byte) -1;
}
