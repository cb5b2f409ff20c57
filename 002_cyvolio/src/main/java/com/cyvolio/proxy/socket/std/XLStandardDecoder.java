/*
 * Netty frame decoder that turns the byte stream into XLMessage objects and resumes across calls
 * when a frame is incomplete. The header instance mh and the field index state persist between
 * decode calls. decodeHeader fills fields from state up to the HeaderContentSplit field, and
 * XLDecoderHelper then handles body length, AES and content decoding. A ReplayError makes decode
 * return null so Netty retries with more data.
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.proxy.socket.std.msg.HeaderContentSplit;
import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;
import com.cyvolio.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.slf4j.Logger;

public class XLStandardDecoder extends FrameDecoder {
	private static final Logger log = Log.getLogger();
	private Class<? extends XLMessageHeader> headerClazz;
	private Field[] fields;
	private XLMessageHeader mh;
	private int state;
	private XLStandardCodecConfig config = XLStandardCodecConfig.DEFAULT;
	
	/**
	 * The first header is created eagerly; a reflection failure is wrapped in a RuntimeException.
	 */
	public XLStandardDecoder(Class<? extends XLMessageHeader> headerClazz, XLStandardCodecConfig config) {
		this.config = config;
		this.fields = headerClazz.getDeclaredFields();
		this.headerClazz = headerClazz;
		try {
			mh = this.headerClazz.newInstance();
			state = 0;
		} catch (Exception e) {
			throw new RuntimeException("init XLMessageHeader fail!", e);
		}
	}
	
	public XLStandardDecoder(Class<? extends XLMessageHeader> headerClazz) {
		this(headerClazz, XLStandardCodecConfig.DEFAULT);
	}
	
	/**
	 * Advances the shared state and stops on the split field without reading it. Example: split at
	 * index 3 reads fields 0 to 2 and leaves state at 3. A retry after the body was incomplete
	 * breaks at once, without re-reading the header.
	 */
	public void decodeHeader(Field[] fields, XLMessageHeader mh, ChannelBuffer cb, XLStandardCodecConfig config) throws Exception {
		for (; state < fields.length; state++) {
			Field f = fields[state];
			HeaderContentSplit hcs = f.getAnnotation(HeaderContentSplit.class);
			if (hcs != null) {
				break;
			} else {
				XLDecoderHelper.setValue(f, mh, cb, config);
			}
		}
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer cb)
			throws Exception {
		try {
			if (!cb.readable()) {
				return null;
			}
			if (mh == null) {
				state = 0;
				mh = headerClazz.newInstance();
			}
			this.decodeHeader(fields, mh, cb, config);
			int contentLen = XLDecoderHelper.getContentLength(mh, config);
			ChannelBuffer content = XLDecoderHelper.readBytes(cb, contentLen);
			content = XLDecoderHelper.decodeContentByAes(mh, content, config);
			XLMessage m = XLDecoderHelper.decodeContent(state, fields, mh, content, config);
			// Clearing mh makes the next call start a new header from state 0.
			mh = null;
			log.debug("decode:{},channel:{}", m, channel);
			return m;
		} catch (XLStandardCodecConfig.ReplayError e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("XLMessage decode fail!", e.getTargetException());
		}
	}
	
	/**
	 * Reads every header field, with no split and no AES step. Body length is messageLength minus
	 * the common header length, and a negative result is rejected. Message fields, arrays
	 * included, are then filled from the body.
	 */
	@Deprecated
	protected Object decode_bak(ChannelHandlerContext ctx, Channel channel, ChannelBuffer cb)
			throws Exception {
		try {
			if (!cb.readable()) {
				return null;
			}
			if (mh == null) {
				state = 0;
				mh = headerClazz.newInstance();
			}
			while (state < fields.length) {
				XLDecoderHelper.setValue(fields[state], mh, cb, config);
				state++;
			}
			
			int contentLen = mh.getMessageLength() - config.getCommondHeaderLength();
			if (contentLen < 0) {
				throw new IllegalStateException("XLMessageHeader decode fail! messageLen:" + contentLen);
			}
			ChannelBuffer content = XLDecoderHelper.readBytes(cb, contentLen);
			try {
				XLMessage m = mh.getDecodeMessage();
				m.setXlMessageHeader(mh);
				for (Field f: m.getClass().getDeclaredFields()) {
					XLDecoderHelper.setValueIncludeArray(f, m, content, config);
				}
				mh = null;
				log.debug("decode:{},channel:{}", m, channel);
				return m;
			} catch (Throwable e) {
				throw new IllegalStateException("XLMessage decode fail!", e);
			}
		} catch (XLStandardCodecConfig.ReplayError e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("XLMessage decode fail!", e.getTargetException());
		}
	}

	
}
