/*
 * Netty frame decoder that cuts one length-prefixed record out of the inbound buffer. It asks the
 * subclass which message class to build, then lets XLCbinRecordCodec.decode fill a new instance
 * from the record's bytes. That instance is returned up the pipeline.
 */
package com.cyvolio.proxy.socket.cbin;

import com.cyvolio.proxy.socket.cbin.msg.AbstractDecodeMessage;
import com.cyvolio.proxy.socket.std.XLDecoderHelper;
import com.cyvolio.proxy.socket.std.XLStandardCodecConfig;
import com.cyvolio.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.InvocationTargetException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.slf4j.Logger;

public abstract class BaseXLCBinDecoder extends FrameDecoder {

	private static final Logger log = Log.getLogger();
	
	/**
	 * May read dis to choose the class, but decode reads the same stream next, so any bytes
	 * consumed here must be restored first, as getRequestName does with reset.
	 */
	public abstract Class<? extends AbstractDecodeMessage> getDecodeClazz(
			DataInputStream dis) throws Exception;
	

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer cb) throws Exception {
		try {
			//1,读取整个包
			XLDecoderHelper.checkReadableBytes(cb, 4);
			// Peeks the length without moving readerIndex, so the prefix stays in content and
			// decode reads it again; the length counts its own 4 bytes.
			int recordLen = cb.getInt(cb.readerIndex());
			ChannelBuffer content = XLDecoderHelper
					.readBytes(cb, recordLen);
			//2 获取解析对象
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content.array()));
			Class<? extends AbstractDecodeMessage> decodeClazz = getDecodeClazz(dis);
			//3.解析
			AbstractDecodeMessage r = XLCbinRecordCodec.decode(dis, decodeClazz.newInstance());
			log.debug("decode:{},channel:{}",r,channel);
			return r;
		} catch (XLStandardCodecConfig.ReplayError e) {
			// Returning null tells FrameDecoder that no frame is ready, so it calls decode again
			// when more bytes arrive.
			return null;
		}catch(InvocationTargetException e){
			throw new IllegalStateException("XLCBinDecode fail!", e.getTargetException());
		}
	}

	

}
