/*
 * Performs one blocking request/response exchange over a new TCP socket per call. send encodes the
 * request, then reads a fixed-size header and decodes it with XLDecoderHelper to learn the body
 * length. It then reads exactly that many bytes, AES-decodes them and decodes the response. Any
 * failure is logged with the request in hex and yields null. The socket is closed in finally
 * whenever it was opened.
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteOrder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.slf4j.Logger;

public class XLStandardCodecProxy {
	private static final Logger log = Log.getLogger();
	private static final int READ_CHUNK_SIZE = 8192;
	
	private String host;
	private int port;
	private int timeout;
	private XLStandardCodecConfig config = XLStandardCodecConfig.DEFAULT;

	public XLStandardCodecProxy(String host, int port, int timeout) {
		super();
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	public XLStandardCodecProxy(String host, int port, int timeout, ByteOrder endian, int commondHeaderLength, boolean lixianCodec) {
		super();
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.config = new XLStandardCodecConfig(endian, commondHeaderLength, lixianCodec);
	}
	
	/**
	 * Reads exactly length bytes in chunks of at most 8192, growing the buffer only as data
	 * arrives, so a large declared length is not allocated up front. A negative length is rejected
	 * and zero returns an empty buffer. End of stream before the count is reached throws
	 * EOFException. Example: 20000 bytes takes at least three reads.
	 */
	private ChannelBuffer buildChannelBuffer(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length:" + length);
		}
		int chunkSize = Math.min(length, READ_CHUNK_SIZE);
		ChannelBuffer cb = ChannelBuffers.dynamicBuffer(config.getEndian(), chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			cb.writeBytes(chunk, 0, n);
			remaining -= n;
		}
		return cb;
	}
	
	/**
	 * respHeaderLength must equal the encoded size of respHeaderClazz's header, since exactly that
	 * many bytes are read before decoding it. Returns null on any failure, including a read
	 * timeout.
	 */
	public XLMessage send(XLMessage req, Class<? extends XLMessageHeader> respHeaderClazz, int respHeaderLength ) {
		Socket client = null;
		DataInputStream in = null;
		OutputStream out = null;
		Throwable ex = null;
		XLMessage resp = null;
		boolean result = false ;
		byte[] reqBytes = null;
		try {
			client = new Socket(host, port);
			client.setSoTimeout(timeout);
			out = client.getOutputStream();
			reqBytes = XLEncoderHelper.encodeToBytes(req, config);
			out.write(reqBytes);
			out.flush();
			in = new DataInputStream(client.getInputStream());
			ChannelBuffer headerCb = buildChannelBuffer(in, respHeaderLength);
			// Index where header decoding stopped; decodeContent resumes from it.
			int state = 0;
			Field[] fields = respHeaderClazz.getDeclaredFields();
			XLMessageHeader mh = respHeaderClazz.newInstance();
			state = XLDecoderHelper.decodeHeader(state, fields, mh, headerCb, config);
			int contentLen = XLDecoderHelper.getContentLength(mh, config);
			ChannelBuffer content = buildChannelBuffer(in, contentLen);
			content = XLDecoderHelper.decodeContentByAes(mh, content, config);
			resp = XLDecoderHelper.decodeContent(state, fields, mh, content, config);
			result = true;
		} catch (Throwable e) {
			ex = e;
		} finally {
			if (result) {
				log.debug("[{}:{},{}]->sendXlMessage[OK],req:{},resp:{}", host, port, timeout, req, resp);
			} else {
				log.error("[{}:{},{}]->sendXlMessage[FAIL],req:{}\n{}resp:{}", host, port, timeout, req, StringHelper.printHexString(reqBytes), resp, ex);
			}
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					// 关闭失败不影响结果
				}
			}
		}
		return resp;
	}
}
