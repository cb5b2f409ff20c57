/*
 * Pins down how NumberUtils behaves. The unsigned conversions must round-trip at the top of each
 * range and refuse values outside it. Bit reversal and byte reversal must work for each primitive
 * width, and getBinary must give fixed-width output.
 */
package com.cyvolio.proxy.socket.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;

public class NumberUtilsTest {

	@Test
	public void unsignedConversionsRoundTripAtTheTopOfTheirRange() {
		// 255 fits an unsigned byte but is stored in Java's signed byte as 0xff, and
		// fromUnsignedByte restores 255.
		assertEquals((byte) 0xff, NumberUtils.toUnsignedByte((short) 255));
		assertEquals(255, NumberUtils.fromUnsignedByte(NumberUtils.toUnsignedByte((short) 255)));
		assertEquals(65535, NumberUtils.fromUnsignedShort(NumberUtils.toUnsignedShort(65535)));
		assertEquals(0xffffffffL, NumberUtils.fromUnsignedInt(NumberUtils.toUnsignedInt(0xffffffffL)));

		// The write helpers store values that Java's signed types cannot hold, such as 3000000000
		// in four bytes, and Netty's readUnsigned methods read them back.
		ChannelBuffer cb = ChannelBuffers.dynamicBuffer();
		NumberUtils.writeUnsignedByte(cb, (short) 200);
		NumberUtils.writeUnsignedShort(cb, 60000);
		NumberUtils.writeUnsignedInt(cb, 3000000000L);
		assertEquals(200, cb.readUnsignedByte());
		assertEquals(60000, cb.readUnsignedShort());
		assertEquals(3000000000L, cb.readUnsignedInt());
	}

	@Test
	public void unsignedConversionsRefuseOutOfRange() {
		// Each case is just outside a type's range or passes an unsupported Number, a Double, and
		// must throw IllegalArgumentException. fail() throws AssertionError, which the catch does
		// not take, so a call that returns normally fails the test.
		Runnable[] outOfRange = { new Runnable() {
			public void run() {
				NumberUtils.toUnsignedByte((short) 256);
			}
		}, new Runnable() {
			public void run() {
				NumberUtils.toUnsignedShort(-1);
			}
		}, new Runnable() {
			public void run() {
				NumberUtils.toUnsignedInt(1L << 32);
			}
		}, new Runnable() {
			public void run() {
				NumberUtils.reverseBytes(Double.valueOf(1));
			}
		} };
		for (Runnable r : outOfRange) {
			try {
				r.run();
				fail();
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	@Test
	public void reverseAndReverseBytes() {
		// reverse mirrors the bit order, bit i moving to bit 31 minus i. Bit 0 of 1 becomes bit
		// 31, giving MIN_VALUE. Bits 4 to 7 of 0xf0 become bits 27 to 24, giving 0x0f000000.
		assertEquals(Integer.MIN_VALUE, NumberUtils.reverse(1));
		assertEquals(0x0f000000, NumberUtils.reverse(0xf0));
		// MIN_VALUE | 1 sets bits 0 and 63, which mirror onto each other, so it is unchanged. 2
		// sets bit 1, which moves to bit 62.
		assertEquals(Long.MIN_VALUE | 1L, NumberUtils.reverse(Long.MIN_VALUE | 1L));
		assertEquals(1L << 62, NumberUtils.reverse(2L));
		// reverseBytes swaps whole bytes and keeps the bits inside each byte, so 0x1234 becomes
		// 0x3412 and 0x80ff becomes 0xff80.
		assertEquals((short) 0x3412, NumberUtils.reverseBytes((short) 0x1234));
		assertEquals((short) 0xff80, NumberUtils.reverseBytes((short) 0x80ff));
		assertEquals(0x78563412, NumberUtils.reverseBytes(0x12345678));
		assertEquals(0x0100000000000000L, NumberUtils.reverseBytes(1L));
		// The Number overload picks the width from the boxed type and returns the same box type.
		assertEquals(Short.valueOf((short) 0x0100), NumberUtils.reverseBytes((Number) Short.valueOf((short) 1)));
		assertEquals(Long.valueOf(0x0100000000000000L), NumberUtils.reverseBytes((Number) Long.valueOf(1L)));
	}

	@Test
	public void getBinaryWritesEveryBit() {
		// getBinary pads to the full width of the type: 5 as an int gives 32 characters, and -1L
		// gives 64 ones.
		assertEquals("10000001", NumberUtils.getBinary((byte) 0x81));
		assertEquals("1000000000000010", NumberUtils.getBinary((short) 0x8002));
		assertEquals("00000000000000000000000000000101", NumberUtils.getBinary(5));
		assertEquals(64, NumberUtils.getBinary(-1L).replace("0", "").length());
	}
}
