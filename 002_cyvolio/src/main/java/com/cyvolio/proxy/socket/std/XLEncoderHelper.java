/*
 * Serializes message objects into a binary frame by reflecting over their declared fields. encode
 * splits the header's fields at the one marked HeaderContentSplit: fields before it are written in
 * clear, while that field, the rest of the header and the message body go into a content buffer,
 * which is AES-encrypted when the header carries a key. Nested strings, structs and collections
 * recurse through writeString, writeStruct, writeArray and writeObjectField. All of these share
 * the config for byte order, charset and the lixian layout switch.
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.proxy.socket.std.msg.HeaderContentSplit;
import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;
import com.cyvolio.proxy.socket.std.msg.XLMessageStruct;
import com.cyvolio.util.EmptyChecker;
import com.cyvolio.util.codec.crypt.AESCryptUtil;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class XLEncoderHelper {
	private XLEncoderHelper() {}

	/**
	 * Writes a 4-byte length, then the bytes in the configured charset. Null is written as length
	 * 0, the same as an empty string. Example with UTF-8: "ab" becomes length 2 plus two bytes, 6
	 * bytes in all.
	 */
	public static void writeString(String v, ChannelBuffer cb, XLStandardCodecConfig config) {
		if (v == null) {
			cb.writeInt(0);
		} else {
			byte[] bb = v.getBytes(config.getStringCharset());
			cb.writeInt(bb.length);
			cb.writeBytes(bb);
		}
	}
	
	/**
	 * In lixian mode the struct's fields are written inline with no length. Otherwise they are
	 * written to a scratch buffer first, so the exact byte count can precede them. A null struct
	 * becomes a single int 0 in both modes.
	 */
	public static void writeStruct(XLMessageStruct struct, ChannelBuffer cb, XLStandardCodecConfig config) throws Exception {
		if (struct == null) {
			cb.writeInt(0);
		} else if (config.isLixianCodec()) {
			writeObject(struct, cb, config);
		} else {
			ChannelBuffer structCb = ChannelBuffers.dynamicBuffer(config.getEndian(), 64);
			writeObject(struct, structCb, config);
			int len = structCb.writerIndex();
			cb.writeInt(len);
			cb.writeBytes(structCb);
		}
	}
	
	/**
	 * The count prefix is a long in lixian mode and an int otherwise; a null or empty collection
	 * writes only a zero count. Example, non-lixian list of three Integers: int 3 then three ints,
	 * 16 bytes.
	 */
	public static void writeArray(Collection<?> collection, ChannelBuffer cb, XLStandardCodecConfig config) throws Exception {
		if (collection == null || collection.isEmpty()) {
			if (config.isLixianCodec()) {
				cb.writeLong(0);
			} else {
				cb.writeInt(0);
			}
		} else {
			ChannelBuffer arrayCb = ChannelBuffers.dynamicBuffer(config.getEndian(), 64);
			if (config.isLixianCodec()) {
				arrayCb.writeLong(collection.size());
			} else {
				arrayCb.writeInt(collection.size());
			}
			// The first element decides the element type for the whole collection, and every
			// element is cast to it. A null first element throws NullPointerException here. A type
			// matching no branch writes only the count.
			Object t = collection.iterator().next(); //取第一个类型
			Class<?> clazz = t.getClass();
			if (clazz == String.class) {
				for (Object e: collection) {
					writeString(e.toString(), arrayCb, config);
				}
			} else if (clazz == Integer.TYPE || clazz == Integer.class) {
				for (Object e: collection) {
					arrayCb.writeInt((Integer)e);
				}
			} else  if (clazz == Byte.TYPE|| clazz == Byte.class) {
				for (Object e: collection) {
					arrayCb.writeByte((Byte)e);
				}
			} else  if (clazz == Long.TYPE|| clazz == Long.class) {
				for (Object e: collection) {
					arrayCb.writeLong((Long)e);
				}
			} else  if (clazz== Short.TYPE || clazz == Short.class) {
				for (Object e: collection) {
					arrayCb.writeShort((Short)e);
				}
			} else  if (XLMessageStruct.class.isAssignableFrom(clazz)) {
				for (Object e: collection) {
					writeStruct((XLMessageStruct)e, arrayCb, config);
				}
			} else  if (Collection.class.isAssignableFrom(clazz)) {
				for (Object e: collection) {
					writeArray((Collection<?>)e, arrayCb, config);
				}
			}
			cb.writeBytes(arrayCb);
		}
	}
	
	public static void writeObject(Object obj, ChannelBuffer cb, XLStandardCodecConfig config) throws Exception {
		for (Field f: obj.getClass().getDeclaredFields()) {
			writeObjectField(obj, cb, config, f);
		}
	}

	private static void writeObjectField(Object obj, ChannelBuffer cb,
			XLStandardCodecConfig config, Field f) throws Exception {
		f.setAccessible(true);
		// For primitive fields get returns the boxed wrapper, so each cast below serves both int
		// and Integer. Field types outside the listed ones write nothing.
		Object value = f.get(obj);
		Class<?> clazz = f.getType();
		if (clazz == String.class) {
			writeString((String)value, cb, config);
		} else if (clazz == Integer.TYPE || clazz == Integer.class) {
			cb.writeInt((Integer)value);
		} else  if (clazz == Byte.TYPE|| clazz == Byte.class) {
			cb.writeByte((Byte)value);
		} else  if (clazz == Long.TYPE|| clazz == Long.class) {
			cb.writeLong((Long)value);
		} else  if (clazz== Short.TYPE || clazz == Short.class) {
			cb.writeShort((Short)value);
		} else  if (XLMessageStruct.class.isAssignableFrom(clazz)) {
			writeStruct((XLMessageStruct)value, cb, config);
		} else  if (Collection.class.isAssignableFrom(clazz)) {
			writeArray((Collection<?>)value, cb, config);
		}
	}
	
	public static ChannelBuffer encode(XLMessage msg, XLStandardCodecConfig config) throws Exception {
		XLMessageHeader mh = msg.getXlMessageHeader();
		ByteOrder endian = config.getEndian();
		byte[] aesSecretKey = mh.getAesSecretKey();
		Field[] headerFields = mh.getClass().getDeclaredFields();
		ChannelBuffer content = ChannelBuffers.dynamicBuffer(endian, 256);
		int i = 0;
		int headerSplitIndex = headerFields.length;
		// Leaves i at the split field, so the next loop starts there and the split field itself
		// goes into the content. Without a split field, every header field stays in clear.
		for(; i < headerFields.length; i++) {
			Field f = headerFields[i];
			if (f.getAnnotation(HeaderContentSplit.class)  != null) {
				headerSplitIndex = i;
				break;
			} 
		}
		for(; i < headerFields.length; i++) {
			Field f = headerFields[i];
			writeObjectField(mh, content, config, f);//直接写当前内容,再加密 
		}
		writeObject(msg, content, config);
		int contentLen = content.writerIndex();
		int oriContentLen = contentLen;
		byte[] aesEncodeContent = null;
		byte[] oriContent = null;
		// Encryption runs on a copy holding exactly the written bytes, and the length then comes
		// from the ciphertext.
		if (EmptyChecker.isNotEmpty(aesSecretKey)) {
			oriContent = Arrays.copyOf(content.array(), content.writerIndex());
			aesEncodeContent = AESCryptUtil.aesEncode(aesSecretKey, oriContent);
			contentLen = aesEncodeContent.length;
		}
		// Set before the clear header fields are written, so a length field among them carries the
		// final content size plus the common header length.
		mh.setMessageLength(contentLen + config.getCommondHeaderLength());
		ChannelBuffer all = ChannelBuffers.dynamicBuffer(endian, 256);
		for(int j = 0; j < headerSplitIndex; j++) {
			Field f = headerFields[j];//HeaderContentSplit之前的字段不加密
			writeObjectField(mh, all, config, f);
		}
		if (aesEncodeContent == null) {
			all.writeBytes(content);
		} else {
			all.writeBytes(aesEncodeContent);
		}
		return all;
	}
	
	/**
	 * Writes the whole header and then the body, with no split and no encryption.
	 */
	@Deprecated
	public static ChannelBuffer encode_bak(XLMessage msg, XLStandardCodecConfig config) throws Exception {
		ByteOrder endian = config.getEndian();
		ChannelBuffer content = ChannelBuffers.dynamicBuffer(endian, 256);
		writeObject(msg, content, config);
		int contentLen = content.writerIndex();
		XLMessageHeader mh = msg.getXlMessageHeader();
		mh.setMessageLength(contentLen + config.getCommondHeaderLength());
		ChannelBuffer all = ChannelBuffers.dynamicBuffer(endian, 256);
		writeObject(mh, all, config);
		all.writeBytes(content);
		return all;
	}

	
	/**
	 * Copies only the written bytes, since the dynamic buffer's backing array can be longer than
	 * its content.
	 */
	public static byte[] encodeToBytes(XLMessage msg, XLStandardCodecConfig config) throws Exception {
		ChannelBuffer cb = encode(msg, config);
		return Arrays.copyOf(cb.array(), cb.writerIndex());
	}

}
