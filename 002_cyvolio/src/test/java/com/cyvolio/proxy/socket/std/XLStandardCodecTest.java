/*
 * Round-trips one message through the std codec. The message holds a string, each integer width,
 * lists of strings and numbers, a nested list, a struct and a list of structs. The round trip runs
 * through XLStandardCodecProxy against two echo servers from StdCodecExample, one with the default
 * config and one with LIXIAN. It also runs through raw XLEncoderHelper bytes, and through a
 * DecoderEmbedder fed a frame in two parts. The header's secure byte decides per message whether
 * the content is AES-encrypted.
 */
package com.cyvolio.proxy.socket.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyvolio.example.StdCodecExample;
import com.cyvolio.proxy.socket.std.msg.HeaderContentSplit;
import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;
import com.cyvolio.proxy.socket.std.msg.XLMessageStruct;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XLStandardCodecTest {
	/**
	 * 16 bytes, the length of an AES-128 key.
	 */
	static final byte[] KEY = "0123456789abcdef".getBytes();
	/**
	 * With this config the encoded length field counts the whole frame including the header, as
	 * the lixian test checks.
	 */
	static final XLStandardCodecConfig LIXIAN = new XLStandardCodecConfig(ByteOrder.BIG_ENDIAN, 5, true);
	static ServerBootstrap plainServer, lixianServer;

	/** content is AES-encrypted with KEY when secure is 1 */
	public static class Header implements XLMessageHeader {
		private int messageLength;
		private byte secure;
		/**
		 * Only messageLength, 4 bytes, and secure, 1 byte, come before the split, which is why 5
		 * is passed as the header size. seq is part of the content, so it is encrypted when secure
		 * is 1.
		 */
		@HeaderContentSplit
		private int seq;

		/**
		 * The decoder asks the header for a fresh Msg to fill.
		 */
		public XLMessage getDecodeMessage() {
			return new Msg();
		}

		public int getMessageLength() {
			return messageLength;
		}

		public void setMessageLength(int messageLength) {
			this.messageLength = messageLength;
		}

		/**
		 * The key is chosen per message from the decoded secure byte, so one server handles both
		 * plain and AES frames.
		 */
		public byte[] getAesSecretKey() {
			return secure == 1 ? KEY : null;
		}
	}

	public static class Item implements XLMessageStruct {
		private int code;
		private String label;
	}

	public static class Msg extends XLMessage {
		private String text;
		private long id;
		private short small;
		private byte flag;
		private List<String> words;
		private List<Long> numbers;
		private List<List<Integer>> matrix;
		private Item item;
		private List<Item> items;
	}

	/**
	 * Both servers stay up for the whole class and are released in stopServers.
	 */
	@BeforeClass
	public static void startServers() {
		plainServer = StdCodecExample.startServer(Header.class, XLStandardCodecConfig.DEFAULT, 17101);
		lixianServer = StdCodecExample.startServer(Header.class, LIXIAN, 17102);
	}

	@AfterClass
	public static void stopServers() {
		plainServer.releaseExternalResources();
		lixianServer.releaseExternalResources();
	}

	/**
	 * The values include the edge cases: an empty string, negative numbers, an empty inner list
	 * and a long above 32 bits.
	 */
	static Msg message(int secure) {
		Header h = new Header();
		h.secure = (byte) secure;
		h.seq = 7;
		Msg m = new Msg();
		m.setXlMessageHeader(h);
		m.text = "你好 std";
		m.id = 1L << 40;
		m.small = -2;
		m.flag = 3;
		m.words = Arrays.asList("a", "bc", "");
		m.numbers = Arrays.asList(5L, -6L);
		m.matrix = Arrays.asList(Arrays.asList(1, 2), new ArrayList<Integer>(), Arrays.asList(3));
		m.item = item(9, "nine");
		m.items = Arrays.asList(item(1, "one"), item(2, "two"));
		return m;
	}

	static Item item(int code, String label) {
		Item i = new Item();
		i.code = code;
		i.label = label;
		return i;
	}

	/**
	 * Fields are compared one by one because Msg and Item define no equals.
	 */
	static void assertDecodedAs(Msg sent, Msg got) {
		assertEquals(((Header) sent.getXlMessageHeader()).seq, ((Header) got.getXlMessageHeader()).seq);
		assertEquals(sent.text, got.text);
		assertEquals(sent.id, got.id);
		assertEquals(sent.small, got.small);
		assertEquals(sent.flag, got.flag);
		assertEquals(sent.words, got.words);
		assertEquals(sent.numbers, got.numbers);
		assertEquals(sent.matrix, got.matrix);
		assertEquals(sent.item.label, got.item.label);
		assertEquals(sent.items.size(), got.items.size());
		assertEquals(sent.items.get(1).code, got.items.get(1).code);
		assertEquals(sent.items.get(1).label, got.items.get(1).label);
	}

	@Test
	public void sendsThroughNettyServerWithPlainAndAesHeaders() {
		// secure 0 and secure 1 go through the same default-config server.
		for (int secure = 0; secure <= 1; secure++) {
			Msg sent = message(secure);
			Msg got = (Msg) new XLStandardCodecProxy("127.0.0.1", 17101, 3000).send(sent, Header.class, 5);
			assertDecodedAs(sent, got);
		}
	}

	@Test
	public void aesAnswerOver8192BytesIsDecoded() {
		Msg sent = message(1);
		sent.items = new ArrayList<Item>();
		// 900 items make the encrypted answer larger than 8192 bytes. The decoder must gather it
		// whole before decrypting, and the last item shows nothing was cut.
		for (int i = 0; i < 900; i++) {
			sent.items.add(item(i, "item number " + i));
		}
		Msg got = (Msg) new XLStandardCodecProxy("127.0.0.1", 17101, 3000).send(sent, Header.class, 5);
		assertDecodedAs(sent, got);
		assertEquals(899, got.items.get(899).code);
		assertEquals("item number 899", got.items.get(899).label);
	}

	@Test
	public void aesKeyEncryptsTheContentAfterTheSplit() throws Exception {
		byte[] plain = XLEncoderHelper.encodeToBytes(message(0), XLStandardCodecConfig.DEFAULT);
		byte[] secret = XLEncoderHelper.encodeToBytes(message(1), XLStandardCodecConfig.DEFAULT);
		// After the 5 header bytes the encrypted content is a whole number of 16-byte AES blocks,
		// and its first block differs from the plain bytes.
		assertEquals(0, (secret.length - 5) % 16);
		assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 5, 21), Arrays.copyOfRange(secret, 5, 21)));
	}

	@Test
	public void sendsWithLixianConfig() throws Exception {
		Msg sent = message(0);
		// The constructor's extra arguments repeat LIXIAN's settings, so client and server frame
		// alike.
		XLStandardCodecProxy proxy = new XLStandardCodecProxy("127.0.0.1", 17102, 3000, ByteOrder.BIG_ENDIAN, 5, true);
		assertDecodedAs(sent, (Msg) proxy.send(sent, Header.class, 5));
		// here the message length counts the 5 header bytes too
		byte[] bytes = XLEncoderHelper.encodeToBytes(sent, LIXIAN);
		// wrappedBuffer reads big-endian by default, which matches LIXIAN's byte order.
		assertEquals(bytes.length, ChannelBuffers.wrappedBuffer(bytes).readInt());
	}

	@Test
	public void frameInTwoPartsIsDecodedOnceWhole() throws Exception {
		byte[] frame = XLEncoderHelper.encodeToBytes(message(0), XLStandardCodecConfig.DEFAULT);
		// The default config's frames are read here as little-endian, so both the embedder's
		// buffer factory and the wrapped slices use LITTLE_ENDIAN.
		DecoderEmbedder<Msg> decoder = new DecoderEmbedder<Msg>(
				HeapChannelBufferFactory.getInstance(ByteOrder.LITTLE_ENDIAN), new XLStandardDecoder(Header.class));
		// 7 bytes cover the 5-byte header and only 2 content bytes, so the decoder must return
		// nothing yet. Once the rest arrives it yields exactly one message.
		decoder.offer(ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, Arrays.copyOfRange(frame, 0, 7)));
		assertNull(decoder.poll());
		decoder.offer(ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, Arrays.copyOfRange(frame, 7, frame.length)));
		assertDecodedAs(message(0), decoder.poll());
		assertNull(decoder.poll());
	}

	@Test
	public void sendToAClosedPortGivesNull() {
		// A send to a closed port returns null rather than throwing.
		assertNull(new XLStandardCodecProxy("127.0.0.1", 1, 1000).send(message(0), Header.class, 5));
	}
}
