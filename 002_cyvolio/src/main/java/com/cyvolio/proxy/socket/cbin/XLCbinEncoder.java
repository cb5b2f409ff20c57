/*
 * Stateless Netty encoder, shared through INSTANCE, that turns outbound XLCbinMessage objects into
 * cbin record bytes via XLCbinRecordCodec.
 */
package com.cyvolio.proxy.socket.cbin;

import com.cyvolio.proxy.socket.cbin.msg.XLCbinMessage;
import com.cyvolio.util.Log;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.slf4j.Logger;

public class XLCbinEncoder extends OneToOneEncoder {
	public static final XLCbinEncoder INSTANCE = new XLCbinEncoder();
	private static final Logger log = Log.getLogger();
	private XLCbinEncoder() {
	}


	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel,
			Object msg) throws Exception {

		if(msg instanceof XLCbinMessage){
			ChannelBuffer all=XLCbinRecordCodec.encodeToChannelBuffer((XLCbinMessage) msg);
			log.debug("encode:{},channel:{}",msg,channel);
			return all;
		}else{
			// Any other object passes through unchanged for later handlers.
			return msg;
		}
	}

	
	
	
}
