/*
 * Netty downstream encoder that turns each XLMessage into its wire ChannelBuffer via
 * XLEncoderHelper.encode, using this encoder's config, or the default when none is given. Any
 * other object is passed on unchanged.
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.util.Log;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.slf4j.Logger;

public class XLStandardEncoder extends OneToOneEncoder {
	
	private static final Logger log = Log.getLogger();
	private XLStandardCodecConfig config = XLStandardCodecConfig.DEFAULT;

	public XLStandardEncoder() {
		super();
	}
	
	public XLStandardEncoder(XLStandardCodecConfig config) {
		super();
		this.config = config;
	}

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
			throws Exception {
		if (msg instanceof XLMessage) {
			ChannelBuffer all = XLEncoderHelper.encode((XLMessage)msg, config);
			log.debug("encode:{},channel:{}", msg, channel);
			return all;
		} else {
			return msg;
		}
	}

}
