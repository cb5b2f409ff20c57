package com.cyvolio.example;

import com.cyvolio.proxy.socket.std.XLStandardCodecConfig;
import com.cyvolio.proxy.socket.std.XLStandardCodecProxy;
import com.cyvolio.proxy.socket.std.XLStandardDecoder;
import com.cyvolio.proxy.socket.std.XLStandardEncoder;
import com.cyvolio.proxy.socket.std.msg.HeaderContentSplit;
import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * The README's example of the std codec: the caller's own header and message, a Netty 3 server whose
 * pipeline decodes and encodes them, and XLStandardCodecProxy.send.
 */
public class StdCodecExample {

	/** the caller's header: the fields before @HeaderContentSplit are read first and give the content length */
	public static class Header implements XLMessageHeader {
		private int messageLength;
		/**
		 * The 4-byte messageLength comes before the split, while command is part of what follows
		 * it.
		 */
		@HeaderContentSplit
		private int command;

		/**
		 * A new Greeting on every call keeps two decoded messages from sharing fields.
		 */
		public XLMessage getDecodeMessage() {
			return new Greeting();
		}

		public int getMessageLength() {
			return messageLength;
		}

		public void setMessageLength(int messageLength) {
			this.messageLength = messageLength;
		}

		public byte[] getAesSecretKey() {
			return null; // a key here would AES the content
		}
	}

	/** the caller's message: its fields are written in declaration order */
	public static class Greeting extends XLMessage {
		private String name;
		/**
		 * Initialised here so main can add words straight away.
		 */
		private List<String> words = new ArrayList<String>();

		public String toString() {
			return "Greeting[name=" + name + ", words=" + words + "]";
		}
	}

	/** a server on 127.0.0.1 that answers each message it decodes by sending it back */
	public static ServerBootstrap startServer(final Class<? extends XLMessageHeader> header,
			final XLStandardCodecConfig config, int port) {
		// Boss and worker thread pools; releaseExternalResources shuts both down.
		ServerBootstrap server = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		// the decoder reads numbers in the byte order of the channel's buffers: make it the codec's
		server.setOption("child.bufferFactory", HeapChannelBufferFactory.getInstance(config.getEndian()));
		server.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				// Order matters. The decoder turns bytes into a message before the echo handler
				// sees it, and the handler's write goes out through the encoder.
				return Channels.pipeline(new XLStandardDecoder(header, config), new XLStandardEncoder(config),
						new SimpleChannelUpstreamHandler() {
							public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
								e.getChannel().write(e.getMessage());
							}
						});
			}
		});
		// Bound to loopback only; if the port is taken, Netty 3 throws ChannelException here.
		server.bind(new InetSocketAddress("127.0.0.1", port));
		return server;
	}

	public static void main(String[] args) {
		ServerBootstrap server = startServer(Header.class, XLStandardCodecConfig.DEFAULT, 17100);

		Greeting hello = new Greeting();
		// The header travels with the message, and encoding takes its fields from it.
		hello.setXlMessageHeader(new Header());
		hello.name = "Alice";
		hello.words.add("hello");
		hello.words.add("std codec");
		// 4: the bytes of the header before @HeaderContentSplit
		XLMessage answer = new XLStandardCodecProxy("127.0.0.1", 17100, 3000).send(hello, Header.class, 4);
		System.out.println("answer: " + answer);

		// Stops the server threads so the JVM can exit.
		server.releaseExternalResources();
	}
}
