/*
 * Helpers for handling fixed-width integers as unsigned values and as raw bits. Binary strings are
 * built by sliding a one-bit mask down from the top bit. The toUnsigned methods range-check a
 * wider value and narrow it to the same bit pattern, and the fromUnsigned methods mask it back, so
 * fromUnsignedByte(toUnsignedByte((short)200)) is 200. The write methods run that range check
 * before touching the Netty buffer, so an out-of-range value throws IllegalArgumentException with
 * nothing written.
 */
package com.cyvolio.proxy.socket.std;

import org.jboss.netty.buffer.ChannelBuffer;

public class NumberUtils {
    /**
     * Returns exactly 64 characters, most significant bit first; the unsigned shift drives the
     * mask to zero after 64 steps even though 1L << 63 starts out negative.
     */
    public static String getBinary( long num ) {
        long base = 1L << 63;

        StringBuilder sb = new StringBuilder();
        do {
            if ( ( num & base ) != 0 )
                sb.append( "1" );
            else
                sb.append( "0" );
        } while ( ( base = ( base >>> 1 ) ) != 0 );

        return sb.toString();
    }

    public static String getBinary( int num ) {
        int base = 1 << 31;

        StringBuilder sb = new StringBuilder();
        do {
            if ( ( num & base ) != 0 )
                sb.append( "1" );
            else
                sb.append( "0" );
        } while ( ( base = ( base >>> 1 ) ) != 0 );

        return sb.toString();
    }

    /**
     * The short is sign-extended to int for the test, but the mask only covers bits 15 to 0, so
     * (short)-1 gives sixteen 1s.
     */
    public static String getBinary( short num ) {
        int base = 1 << 15;

        StringBuilder sb = new StringBuilder();
        do {
            if ( ( num & base ) != 0 )
                sb.append( "1" );
            else
                sb.append( "0" );
        } while ( ( base = ( base >>> 1 ) ) != 0 );

        return sb.toString();
    }

    /**
     * Gives 8 characters, e.g. (byte)5 becomes 00000101.
     */
    public static String getBinary( byte num ) {
        int base = 1 << 7;

        StringBuilder sb = new StringBuilder();
        do {
            if ( ( num & base ) != 0 )
                sb.append( "1" );
            else
                sb.append( "0" );
        } while ( ( base = ( base >>> 1 ) ) != 0 );

        return sb.toString();
    }

    /**
     * The mask becomes 0xff00 as a short and sign-extends to 0xffffff00 in the test, so any value
     * outside 0 to 255, negatives included, throws; 200 passes and is returned as the byte -56,
     * bit pattern 11001000.
     */
    public static byte toUnsignedByte( short num ) {
        short base = (short)(0xffffff00);

        if ( ( num & base ) != 0 )
            throw new IllegalArgumentException( "input number out of range" );
        return (byte)num;
    }

    /**
     * Accepts 0 to 65535 only; 65535 comes back as the short -1.
     */
    public static short toUnsignedShort( int num )
            throws IllegalArgumentException {
        int base = 0xffff0000;

        if ( ( num & base ) != 0 )
            throw new IllegalArgumentException( "input number out of range" );
        return (short)num;
    }

    public static int toUnsignedInt( long num ) {
        long base = 0xffffffff00000000L;

        if ( ( num & base ) != 0 )
            throw new IllegalArgumentException( "input number out of range" );
        return (int)num;
    }

    /**
     * Masking undoes the sign extension, so (byte)-56 becomes 200.
     */
    public static short fromUnsignedByte( byte unsignedNum ) {
        return (short)(unsignedNum & 0xff);
    }

    public static int fromUnsignedShort( short unsignedNum ) {
        return unsignedNum & 0xffff;
    }

    public static long fromUnsignedInt( int unsignedNum ) {
        return unsignedNum & 0xffffffffL;
    }

    /**
     * Picks the overload by boxed type; a Byte, a floating-point value or null falls through to
     * IllegalArgumentException.
     */
    public static Number reverseBytes( Number num )
            throws IllegalArgumentException {
        if ( num instanceof Short )
            return Short.reverseBytes( (Short)num );
        else if ( num instanceof Integer )
            return Integer.reverseBytes( (Integer)num );
        else if ( num instanceof Long )
            return Long.reverseBytes( (Long)num );

        throw new IllegalArgumentException( "Argument should be short/int/long" );
    }

    /**
     * The sign bits copied in by the arithmetic shift are masked off, so 0x1234 becomes 0x3412 and
     * 0x80ff becomes 0xff80.
     */
    public static short reverseBytes( short num ) {
        return (short)((0x00ff & (num >> 8)) | (0xff00 & (num << 8)));
    }

    public static int reverseBytes( int num ) {
        return Integer.reverseBytes( num );
    }

    /**
     * Reverses all 32 bits by swapping neighbouring bits, then bit pairs, then nibbles; the last
     * line reverses the four bytes, so reverse(1) is 0x80000000.
     */
    public static int reverse( int num ) {
        int i = num;
        i = (i & 0x55555555) << 1 | (i >>> 1) & 0x55555555;
        i = (i & 0x33333333) << 2 | (i >>> 2) & 0x33333333;
        i = (i & 0x0f0f0f0f) << 4 | (i >>> 4) & 0x0f0f0f0f;
        i = (i << 24) | ((i & 0xff00) << 8) | ((i >>> 8) & 0xff00) | (i >>> 24);
        return i;
    }

    public static long reverseBytes( long num ) {
        return Long.reverseBytes( num );
    }

    /**
     * Uses the same swap ladder over 64 bits with an extra byte step; the last line swaps the four
     * 16-bit groups, so reverse(1L) is 0x8000000000000000.
     */
    public static long reverse( long num ) {
        long i = num;
        i = (i & 0x5555555555555555L) << 1 | (i >>> 1) & 0x5555555555555555L;
        i = (i & 0x3333333333333333L) << 2 | (i >>> 2) & 0x3333333333333333L;
        i = (i & 0x0f0f0f0f0f0f0f0fL) << 4 | (i >>> 4) & 0x0f0f0f0f0f0f0f0fL;
        i = (i & 0x00ff00ff00ff00ffL) << 8 | (i >>> 8) & 0x00ff00ff00ff00ffL;
        i = (i << 48) | ((i & 0xffff0000L) << 16) |
            ((i >>> 16) & 0xffff0000L) | (i >>> 48);
        return i;
    }

    /**
     * Accepts 0 to 4294967295 and writes it as 4 bytes.
     */
    public static void writeUnsignedInt( ChannelBuffer channelBuffer, long num ) {
        channelBuffer.writeInt( toUnsignedInt( num ) );
    }

    public static void writeUnsignedShort( ChannelBuffer channelBuffer, int num ) {
        channelBuffer.writeShort( toUnsignedShort( num ) );
    }

    public static void writeUnsignedByte( ChannelBuffer channelBuffer, short num ) {
        channelBuffer.writeByte( toUnsignedByte( num ) );
    }

}
