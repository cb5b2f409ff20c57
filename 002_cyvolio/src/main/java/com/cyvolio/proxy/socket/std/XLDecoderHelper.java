/*
 * Decodes wire messages by reflection, reading each declared field of a header, message or struct
 * class from a Netty ChannelBuffer and taking the width from the field type and the Unsigned
 * annotation. A caller runs decodeHeader up to the field marked HeaderContentSplit, sizes the body
 * with getContentLength, optionally decrypts it with decodeContentByAes, and passes the returned
 * field index to decodeContent. decodeContent reads the remaining header fields and then the body
 * message. Checked reads throw the shared XLStandardCodecConfig.REPLAY before moving the reader
 * index when too few bytes are available; readString0, readStruct0 and readArray0 read their
 * length first and fail with IndexOutOfBoundsException instead.
 */
package com.cyvolio.proxy.socket.std;

import com.cyvolio.proxy.socket.std.msg.HeaderContentSplit;
import com.cyvolio.proxy.socket.std.msg.Unsigned;
import com.cyvolio.proxy.socket.std.msg.XLMessage;
import com.cyvolio.proxy.socket.std.msg.XLMessageHeader;
import com.cyvolio.proxy.socket.std.msg.XLMessageStruct;
import com.cyvolio.util.EmptyChecker;
import com.cyvolio.util.Log;
import com.cyvolio.util.ReflectConvention;
import com.cyvolio.util.codec.crypt.AESCryptUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.slf4j.Logger;
import org.springframework.util.ReflectionUtils;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public class XLDecoderHelper {
    private XLDecoderHelper() {

    }

    /**
     * Throwing before any read leaves the reader index untouched, so no bytes are consumed by a
     * failed attempt.
     */
    public static void checkReadableBytes( ChannelBuffer buffer,
            int readableBytes ) {
        if ( buffer.readableBytes() < readableBytes ) {
            throw XLStandardCodecConfig.REPLAY;
        }
    }

    /**
     * Returns the first type argument of a generic field, e.g. String for List<String>; a raw or
     * non-generic field fails the cast with ClassCastException.
     */
    public static Type getActualType( Field f ) {
        Type genericType = f.getGenericType();
        assert genericType != f.getType();
        ParameterizedTypeImpl pt = (ParameterizedTypeImpl)genericType;
        Type[] collectionArgsType = pt.getActualTypeArguments();
        return collectionArgsType[0];
    }

    /**
     * Interfaces and abstract types get a default: Set types get a HashSet and any other type gets
     * an ArrayList. A concrete type is built with its no-argument constructor, so List yields
     * ArrayList and LinkedList yields LinkedList.
     */
    @SuppressWarnings( "rawtypes" )
    public static Collection newCollection( Class<?> rawType ) throws Exception {
        int mod = rawType.getModifiers();
        // 如果是接口或者抽象类
        boolean isFieldTypeAbstarct = Modifier.isInterface( mod )
                || Modifier.isAbstract( mod );
        Class<?> collectionType = isFieldTypeAbstarct ? Set.class
                .isAssignableFrom( rawType ) ? HashSet.class : ArrayList.class
                : rawType;
        return (Collection)collectionType.newInstance();
    }

    public static byte readByte( ChannelBuffer cb ) {
        checkReadableBytes( cb, 1 );
        return cb.readByte();
    }

    public static ChannelBuffer readBytes( ChannelBuffer cb, int len ) {
        checkReadableBytes( cb, len );
        return cb.readBytes( len );
    }

    public static int readInt( ChannelBuffer cb ) {
        checkReadableBytes( cb, 4 );
        return cb.readInt();
    }

    public static long readLong( ChannelBuffer cb ) {
        checkReadableBytes( cb, 8 );
        return cb.readLong();
    }

    public static short readShort( ChannelBuffer cb ) {
        checkReadableBytes( cb, 2 );
        return cb.readShort();
    }

    /**
     * Unsigned reads return the next wider type so the full range fits, e.g. the byte 0xff gives
     * 255.
     */
    public static short readUnsignedByte( ChannelBuffer cb ) {
        checkReadableBytes( cb, 1 );
        return cb.readUnsignedByte();
    }

    public static long readUnsignedInt( ChannelBuffer cb ) {
        checkReadableBytes( cb, 4 );
        return cb.readUnsignedInt();
    }

    public static int readUnsignedShort( ChannelBuffer cb ) {
        checkReadableBytes( cb, 2 );
        return cb.readUnsignedShort();
    }

    /**
     * The element count is an 8-byte long under the lixian codec and a 4-byte int otherwise.
     * checkLength rejects a negative count or one larger than the bytes left after it. Elements
     * are then read straight from the buffer without the REPLAY check.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public static Collection readArray0( Class<?> rawType, Type actualType,
            ChannelBuffer cb, boolean unsigned, XLStandardCodecConfig config )
            throws Exception {
        int size = config.isLixianCodec() ? (int)cb.readLong() : cb.readInt();
        checkLength( cb, size, 0 );
        Collection collection = newCollection( rawType );
        if ( actualType == String.class ) {
            for ( int i = 0;i < size;i++ )
                collection.add( readString0( cb, config ) );
        } else if ( actualType == Integer.class ) {
            // Unsigned Integer elements take 2 bytes instead of 4.
            if ( unsigned )
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readUnsignedShort() );
            else
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readInt() );
        } else if ( actualType == Long.class ) {
            // Unsigned Long elements take 4 bytes instead of 8.
            if ( unsigned )
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readUnsignedInt() );
            else
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readLong() );
        } else if ( actualType == Byte.class ) {
            // Byte elements are always read signed, even when unsigned is set.
            for ( int i = 0;i < size;i++ )
                collection.add( cb.readByte() );
        } else if ( actualType == Short.class ) {
            // Unsigned Short elements take 1 byte instead of 2.
            if ( unsigned )
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readUnsignedByte() );
            else
                for ( int i = 0;i < size;i++ )
                    collection.add( cb.readShort() );
        } else if ( actualType instanceof Class ) {
            Class<?> realClass = (Class<?>)actualType;
            // Only struct classes are decoded here; any other class leaves the collection empty,
            // although the count has already been consumed.
            if ( XLMessageStruct.class.isAssignableFrom( realClass ) ) {
                for ( int i = 0;i < size;i++ ) {
                    XLMessageStruct st = readStruct0( cb, realClass, config );
                    collection.add( st );
                }
            }
        } else if ( actualType instanceof ParameterizedTypeImpl ) {
            // A nested type such as List<List<Long>> recurses with the inner raw and element types
            // and the same unsigned flag.
            ParameterizedTypeImpl pt = (ParameterizedTypeImpl)actualType;
            Class<?> rawType0 = pt.getRawType();
            Type actualType0 = pt.getActualTypeArguments()[0];
            if ( Collection.class.isAssignableFrom( rawType0 ) ) {
                for ( int i = 0;i < size;i++ ) {
                    collection.add( readArray0( rawType0, actualType0, cb,
                            unsigned, config ) );
                }
            }
        }
        return collection;
    }

    /**
     * Peeks at the 4-byte length with getInt, which does not move the reader index, so a length
     * beyond the rest of the buffer throws REPLAY with nothing consumed; e.g. a length of 3 needs
     * 7 readable bytes. A negative length throws IllegalStateException.
     */
    public static String readString( ChannelBuffer cb,
            XLStandardCodecConfig config ) {
        int flag = 4;
        checkReadableBytes( cb, flag );
        int len = cb.getInt( cb.readerIndex() );
        checkPrefixedLength( cb, len, flag );
        cb.skipBytes( flag );
        byte[] arr = new byte[len];
        cb.readBytes( arr );
        return new String( arr, config.getStringCharset() );
    }

    /**
     * flag is the size of the still-unread length prefix, so the bytes after the prefix must hold
     * len.
     */
    private static void checkPrefixedLength( ChannelBuffer cb, int len, int flag ) {
        if ( len < 0 )
            throw new IllegalStateException( "invalid length:" + len );
        if ( cb.readableBytes() - flag < len )
            throw XLStandardCodecConfig.REPLAY;
    }

    /**
     * offset is how many readable bytes do not count towards len.
     */
    private static void checkLength( ChannelBuffer cb, int len, int offset ) {
        if ( len < 0 || len > cb.readableBytes() - offset )
            throw new IndexOutOfBoundsException( "length out of range:" + len );
    }

    /**
     * Reads the length before checking it, so a bad length leaves the 4 prefix bytes consumed and
     * throws IndexOutOfBoundsException rather than REPLAY.
     */
    public static String readString0( ChannelBuffer cb,
            XLStandardCodecConfig config ) {
        int len = cb.readInt();
        checkLength( cb, len, 0 );
        byte[] arr = new byte[len];
        cb.readBytes( arr );
        return new String( arr, config.getStringCharset() );
    }

    /**
     * Outside the lixian codec a struct is prefixed by its 4-byte length, and its fields are read
     * from a separate buffer of exactly that many bytes. A struct therefore cannot read past its
     * own length, and any bytes its fields leave over are dropped. Under the lixian codec there is
     * no prefix and the fields are read straight from cb. type needs an accessible no-argument
     * constructor.
     */
    public static XLMessageStruct readStruct( ChannelBuffer cb, Class<?> type,
            XLStandardCodecConfig config ) throws Exception {
        ChannelBuffer buf = cb;
        if ( !config.isLixianCodec() ) {
            int flag = 4;
            checkReadableBytes( cb, flag );
            int len = cb.getInt( cb.readerIndex() );
            checkPrefixedLength( cb, len, flag );
            cb.skipBytes( flag );
            buf = readBytes( cb, len );
        }
        Object struct = type.newInstance();
        for ( Field field : type.getDeclaredFields() ) {
            setValueIncludeArray( field, struct, buf, config );
        }
        return (XLMessageStruct)struct;
    }

    /**
     * Works like readStruct but reads the prefix before checking it, failing with
     * IndexOutOfBoundsException instead of REPLAY.
     */
    public static XLMessageStruct readStruct0( ChannelBuffer cb, Class<?> type,
            XLStandardCodecConfig config ) throws Exception {
        ChannelBuffer buf = cb;
        if ( !config.isLixianCodec() ) {
            int len = cb.readInt();
            checkLength( cb, len, 0 );
            buf = cb.readBytes( len );
        }
        Object struct = type.newInstance();
        for ( Field field : type.getDeclaredFields() ) {
            setValueIncludeArray( field, struct, buf, config );
        }
        return (XLMessageStruct)struct;
    }

    /**
     * Prefers a setter found by ReflectConvention. When no setter is found, or the lookup or call
     * fails with any other exception, the field is written directly. An InvocationTargetException
     * means the setter itself threw, so it is rethrown rather than covered by a direct write.
     */
    private static void setFieldValue( Field field, Object bean,
            Object setRealValue )
            throws Exception {
        boolean setField = false;
        try {
            Method setter = ReflectConvention.buildSetterMethod(
                    bean.getClass(), field, field.getType() );
            if ( setter == null )
                setField = true;
            else {
                setter.invoke( bean, setRealValue );
            }
        } catch ( InvocationTargetException e ) {
            throw e;
        } catch ( Exception e ) {
            setField = true;
        }
        if ( setField )
            ReflectionUtils.setField( field, bean, setRealValue );
    }

    /**
     * Widths by type: String is length-prefixed; int takes 4 bytes or 2 when unsigned; long takes
     * 8 or 4 when unsigned; short takes 2 or 1 when unsigned; byte always takes 1 signed byte;
     * struct types go through readStruct. A field of any other type, boolean for instance, is
     * skipped and consumes no bytes.
     */
    public static void setValue( Field f, Object obj, ChannelBuffer cb, XLStandardCodecConfig config )
            throws Exception {
        // Lets the direct field write in setFieldValue reach private fields.
        f.setAccessible( true );
        Class<?> type = f.getType();
        if ( type == String.class ) {
            setFieldValue( f, obj, readString( cb, config ) );
        } else if ( type == int.class || type == Integer.class ) {
            if ( f.getAnnotation( Unsigned.class ) == null )
                setFieldValue( f, obj, readInt( cb ) );
            else
                setFieldValue( f, obj, readUnsignedShort( cb ) );
        } else if ( type == long.class || type == Long.class ) {
            if ( f.getAnnotation( Unsigned.class ) == null )
                setFieldValue( f, obj, readLong( cb ) );
            else
                setFieldValue( f, obj, readUnsignedInt( cb ) );
        } else if ( type == short.class || type == Short.class ) {
            if ( f.getAnnotation( Unsigned.class ) == null )
                setFieldValue( f, obj, readShort( cb ) );
            else
                setFieldValue( f, obj, readUnsignedByte( cb ) );
        } else if ( type == byte.class || type == Byte.class ) {
            setFieldValue( f, obj, readByte( cb ) );
        } else if ( XLMessageStruct.class.isAssignableFrom( type ) ) {
            setFieldValue( f, obj, readStruct( cb, type, config ) );
        }
    }

    /**
     * Collection fields are read as a counted array whose element type comes from the field's
     * generic argument; every other field goes through setValue.
     */
    public static void setValueIncludeArray( Field f, Object obj, ChannelBuffer cb,
            XLStandardCodecConfig config )
            throws Exception {
        Class<?> rawType = f.getType();
        if ( Collection.class.isAssignableFrom( rawType ) ) {
            f.setAccessible( true );
            boolean unsigned = ( f.getAnnotation( Unsigned.class ) != null );
            setFieldValue( f, obj, readArray0( rawType, getActualType( f ), cb,
                    unsigned, config ) );
        } else
            setValue( f, obj, cb, config );
    }

    /**
     * Reads header fields from index state onwards and stops at the first field marked
     * HeaderContentSplit, without reading it. It returns that field's index, or fields.length if
     * none is marked. With fields a, b, c where c is marked and state is 0, a and b are read and 2
     * is returned.
     */
    public static int decodeHeader( int state, Field[] fields, XLMessageHeader mh,
            ChannelBuffer cb, XLStandardCodecConfig config )
            throws Exception {
        for ( ; state < fields.length;state++ ) {
            Field f = fields[state];
            HeaderContentSplit hcs = f.getAnnotation( HeaderContentSplit.class );
            if ( hcs != null ) {
                break;
            }
            setValue( f, mh, cb, config );
        }
        return state;
    }

    /**
     * The body length is the total message length minus the configured header length, e.g. 100
     * minus 24 gives 76; a negative result throws IllegalStateException.
     */
    public static int getContentLength( XLMessageHeader mh, XLStandardCodecConfig config ) throws Exception {
        int contentLen = mh.getMessageLength() - config.getCommondHeaderLength();
        if ( contentLen < 0 )
            throw new IllegalStateException( "XLMessageHeader decode fail! messageLen:" + contentLen );
        return contentLen;
    }

    private static final Logger log = Log.getLogger();

    /**
     *  如果xlMessageHeader中的aesSecretKey有内容，则对content部分进行解密
     */
    public static ChannelBuffer decodeContentByAes(XLMessageHeader mh, ChannelBuffer content,
            XLStandardCodecConfig config) throws Exception {
        byte[] aesSecretKey = mh.getAesSecretKey();
        byte[] encodeContent = null;
        byte[] oriContent = null;
        // With a non-empty key, every readable byte of content is drained and decrypted, and a new
        // buffer in the configured byte order is returned, leaving the passed buffer fully read.
        // With no key the same buffer comes back untouched.
        if (EmptyChecker.isNotEmpty(aesSecretKey)) {
            encodeContent = new byte[content.readableBytes()];
            content.readBytes(encodeContent);
            oriContent = AESCryptUtil.aesDecode(aesSecretKey, encodeContent);
            content = ChannelBuffers.copiedBuffer(config.getEndian(), oriContent);
        }
        return content;
    }

    public static XLMessage decodeContent( int state, Field[] fields, XLMessageHeader mh,
            ChannelBuffer content, XLStandardCodecConfig config )
            throws Exception {
        // Continues the header from state, so the split field and any fields after it are read
        // from the content buffer rather than the header buffer.
        for ( ; state < fields.length;state++ ) {
            Field f = fields[state];
            setValue( f, mh, content, config );
        }
        try {
            // getDecodeMessage supplies the message instance to fill; the header is attached to it
            // before its own fields are read from the same content buffer.
            XLMessage m = mh.getDecodeMessage();
            m.setXlMessageHeader( mh );
            for ( Field f : m.getClass().getDeclaredFields() ) {
                setValueIncludeArray( f, m, content, config );
            }
            return m;
        } catch ( Throwable e ) {
            // Any Throwable from building or filling the message, REPLAY included, is wrapped in
            // IllegalStateException; failures in the header loop above are not wrapped.
            throw new IllegalStateException( "XLMessage decode fail!", e );
        }
    }
}
