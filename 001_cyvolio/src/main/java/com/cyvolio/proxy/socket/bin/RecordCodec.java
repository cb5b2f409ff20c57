/*
 * Turns Row objects into a length-prefixed binary record, turns a response record back into Row
 * objects by reflection, and makes one socket round trip with both. A record is a 4-byte
 * big-endian length that counts itself, followed by rows. Each row is a length that excludes its
 * own prefix, followed by fields. Each field is a length, then the name length and name bytes,
 * then the value length and GBK value bytes. encode goes through encodeRow, encodeField and
 * encodeField1, and decode reads the same layout back into declared fields with matching names.
 */
package com.cyvolio.proxy.socket.bin;

import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;

public class RecordCodec {
	/**
	 * Applies only to field values, in both directions; field names use the platform default
	 * charset.
	 */
	private static final Charset charset = Charset.forName("GBK");
	private static Logger log = Log.getLogger();
	/**
	 * 从输入流中解析数据到自定义的Resp
	 * @param in
	 * @param decodeResult
	 * @return
	 * @throws Exception
	 */
	public static Resp decode(DataInputStream in, Resp decodeResult) throws Exception{
		// Every length, name and value read is recorded here, and the finally block stores the
		// text as the response message even when parsing throws, so send can log it.
		StringBuilder info = new StringBuilder();
		try {
			int recordLen = in.readInt();
			info.append(recordLen).append("->");
			// recordLen counts its own 4 bytes, so a recordLen of 30 leaves 26 bytes of rows.
			int remainRecordLen = recordLen - 4; // 减去recordLen字段本身的4字节

			boolean mulitRow = decodeResult instanceof DefaultMultiRowResp;
			// Single-row responses receive fields directly; multi-row responses supply a target
			// object for each row through getDecodeRow.
			DefaultMultiRowResp decodeResultMulti = mulitRow == true ? (DefaultMultiRowResp)decodeResult : null;
			int rowIndex = 0;

			while(remainRecordLen > 0){ // row
				int rowLen = in.readInt();
				// A row must fit after its own 4-byte prefix, so a remainRecordLen of 26 allows a
				// rowLen of at most 22.
				if(rowLen < 0 || rowLen > remainRecordLen - 4){
					throw new IllegalStateException("illegal rowLen: rowLen=" + rowLen + ",remainRecordLen=" + remainRecordLen);
				}
				info.append("[").append(rowLen).append(" ");

				int remainRowLen = rowLen;
				remainRecordLen = remainRecordLen - 4 - rowLen;

				// If a row repeats a field name, the later value replaces the earlier one.
				Map<String, String> fieldMap = new HashMap<String, String>();
				while(remainRowLen > 0){ 
					int fieldLen = in.readInt();
					// The minimum of 8 covers the two length ints of a field whose name and value
					// are both empty.
					if(fieldLen < 8 || fieldLen > remainRowLen - 4){
						throw new IllegalStateException("illegal fieldLen: fieldLen=" + fieldLen + ",remainRowLen=" + remainRowLen);
					}

					int nameLen = in.readInt();
					if(nameLen < 0 || nameLen > fieldLen - 8){
						throw new IllegalStateException("illegal nameLen: fieldLen=" + fieldLen + ",nameLen=" + nameLen);
					}
					byte[] name = readBytes(in, nameLen);
					String fieldName = new String(name);

					int valueLen = in.readInt();
					// A name "id" of 2 bytes and a value "7" of 1 byte require a fieldLen of 8 + 2
					// + 1 = 11.
					if(fieldLen != 8 + nameLen + valueLen){
						throw new IllegalStateException("fieldLen != 8 + nameLen + valueLen: fieldLen=" + fieldLen + ",nameLen=" + nameLen + ",valueLen" + valueLen);
					}

					byte[] value = readBytes(in, valueLen);
					String filedValue = new String(value, charset);

					fieldMap.put(fieldName, filedValue);
					remainRowLen = remainRowLen - 4 - fieldLen;
					info.append(" ").append(fieldLen).append("|").append(nameLen).append("|").append(fieldName).append(":").append(filedValue);
				}
				info.append("]");

				// The row's bytes are already consumed at this point, so skipping an unavailable
				// row index keeps the stream aligned for the next row.
				try {
					Row r = mulitRow == true ? decodeResultMulti.getDecodeRow(rowIndex++) : decodeResult;
					Class<?> clazz = r.getClass();
					for(Entry<String, String> entry : fieldMap.entrySet()){
						String fieldName = entry.getKey();
						String fieldValue = entry.getValue();
						// Empty values are skipped, so the target field keeps its current value.
						if(StringTools.isEmpty(fieldValue)){
							continue;
						}
						try {
							// Only fields declared on the exact runtime class are found. An
							// unknown name, or a value that fails to parse, is logged and skipped.
							// Fields of types not listed below are left untouched.
							Field f = clazz.getDeclaredField(fieldName);
							f.setAccessible(true);
							if(f.getType() == String.class){
								f.set(r, fieldValue);
							}else if(f.getType() == int.class){
								f.set(r, Integer.valueOf(fieldValue));
							}else if(f.getType() == long.class){
								f.set(r, Long.valueOf(fieldValue));
							}else if(f.getType() == boolean.class){
								// "true" or "y" in any case, or exactly "1", gives true; any other
								// value gives false.
								if(fieldValue.equalsIgnoreCase("true") || fieldValue.equalsIgnoreCase("y") || fieldValue.equals("1")){
									f.set(r, true);
								}else{
									f.set(r, false);
								}
							}else if(f.getType() == float.class){
								f.set(r, Float.valueOf(fieldValue));
							}else if(f.getType() == double.class){
								f.set(r, Double.valueOf(fieldValue));
							}else if(f.getType() == byte.class){
								f.set(r, Byte.valueOf(fieldValue));
							}else if(f.getType() == short.class){
								f.set(r, Short.valueOf(fieldValue));
							}
						} catch (Exception e) {
							log.error("clazz:{},field:{},fieldValue:{}", r.getClass().getSimpleName(), fieldName, fieldValue, e);
							continue;
						}
					}
				} catch (IndexOutOfBoundsException e) {
					log.error("fieldMap:{}", fieldMap, e);
					continue;
				}
				// A single-row response stops after its first row, and any later rows stay unread
				// in the stream.
				if(!mulitRow){
					if(remainRecordLen > 0){
						log.warn("not fully parse resp,remainRecordLen={}", remainRecordLen);
					}
					return decodeResult;
				}
			}
			// This is reached when all rows have been consumed, or at once when recordLen is
			// exactly 4.
			return decodeResult;
		} finally{
			decodeResult.setRespMessage(info.toString());
		}
	}
	
	/**
	 * Reads in chunks because read may return fewer bytes than asked for. The chunk is capped at
	 * 8192 bytes, so a large length prefix does not allocate that much before any data arrives.
	 * Reaching the end of the stream early throws EOFException, and a len of 0 returns an empty
	 * array.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[Math.min(len, 8192)];
		int remain = len;
		while(remain > 0){
			int n = in.read(chunk, 0, Math.min(remain, chunk.length));
			if(n < 0){
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remain -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * 将自定义的Req数据转换为写入输出流的ByteBuffer
	 * @param row
	 * @return
	 */
	public static ByteBuffer encode(Row row){
		// Starts at 4 for the record's own prefix. A single row holding "id"="7" gives a field
		// buffer of 4 + 11 = 15 bytes, a row of 4 + 15 = 19, and a record of 4 + 19 = 23.
		int recordLen = 4;
		if(row instanceof DefaultMulitiRowReq){
			Row[] rows = ((DefaultMulitiRowReq)row).getEncodeRows();
			List<ByteBuffer> rowBufs = new ArrayList<ByteBuffer>(rows.length);
			for(Row r : rows){
				ByteBuffer rowBuf = encodeRow(r);
				recordLen += rowBuf.capacity();
				rowBufs.add(rowBuf);
			}
			ByteBuffer recordBuf = ByteBuffer.allocate(recordLen);
			recordBuf.putInt(recordLen);
			for(ByteBuffer rowBuf : rowBufs){
				recordBuf.put(rowBuf.array());
			}
			// The position is left at the end of the buffer, so the bytes must be read through
			// array(), as send does.
			return recordBuf;
		}else{
			ByteBuffer rowBuf = encodeRow(row);
			recordLen += rowBuf.capacity();
			ByteBuffer recordBuf = ByteBuffer.allocate(recordLen);
			recordBuf.putInt(recordLen);
			recordBuf.put(rowBuf.array());
			return recordBuf;
		}
	}

	private static ByteBuffer encodeField(Field f, Object obj) throws IllegalArgumentException, IllegalAccessException{
		f.setAccessible(true);
		// A Map field is flattened into one wire field per entry, named by the key's toString. The
		// map field's own name is not written, and an entry with a null key or value is logged and
		// dropped.
		if(Map.class.isAssignableFrom(f.getType())){
			Map map = (Map)f.get(obj);
			Set<Entry> es = map.entrySet();
			int rowLen = 0;
			List<ByteBuffer> filedBufs = new ArrayList<ByteBuffer>(map.size());
			for(Entry entry : es){
				try {
					String field = entry.getKey().toString();
					String value = entry.getValue().toString();
					ByteBuffer fieldBuf = encodeField1(field.getBytes(), value.getBytes(charset));
					filedBufs.add(fieldBuf);
					rowLen += fieldBuf.capacity();
				} catch (Exception e) {
					log.error("", e);
					continue;
				}
			}
			ByteBuffer allBuf = ByteBuffer.allocate(rowLen);
			for(ByteBuffer filedBuf : filedBufs){
				allBuf.put(filedBuf.array());
			}
			return allBuf;
		}else{
			String fieldName = f.getName();
			byte[] name = fieldName.getBytes();
			Object fieldValueObj = f.get(obj);
			// A null value is sent as empty, and decode then skips it on the way back.
			String fieldValue = fieldValueObj == null ? "" : fieldValueObj.toString();
			byte[] value = fieldValue.getBytes(charset);
			return encodeField1(name, value);
		}
	}
	
	private static ByteBuffer encodeField1(byte[] name, byte[] value){
		int nameLen = name.length;
		int valueLen = value.length;
		// fieldLen excludes its own prefix, which is why the buffer is 4 bytes larger.
		int fieldLen = 4 + nameLen + 4 + valueLen;
		ByteBuffer fieldBuf = ByteBuffer.allocate(4 + fieldLen);
		fieldBuf.putInt(fieldLen);
		fieldBuf.putInt(nameLen);
		fieldBuf.put(name);
		fieldBuf.putInt(valueLen);
		fieldBuf.put(value);
		return fieldBuf;
	}
	
	private static ByteBuffer encodeRow(Row r){
		Class<?> clazz = r.getClass();

		// Covers every field declared on the runtime class, including static ones, but none that
		// are inherited. Order does not matter because decode matches fields by name.
		Field[] fields = clazz.getDeclaredFields();
		int rowLen = 0;
		List<ByteBuffer> filedBufs = new ArrayList<ByteBuffer>(fields.length);
		for(Field f : fields){
			try {
				ByteBuffer fieldBuf = encodeField(f, r);
				filedBufs.add(fieldBuf);
				rowLen += fieldBuf.capacity();
			} catch (Exception e) {
				log.error("", e);
				continue;
			}
		}

		ByteBuffer rowBuf = ByteBuffer.allocate(4 + rowLen);
		rowBuf.putInt(rowLen);
		for(ByteBuffer filedBuf : filedBufs){
			rowBuf.put(filedBuf.array());
		}

		return rowBuf;
	}
	
	/**
	 * 发送请求并处理响应
	 * @param host
	 * @param port
	 * @param timeout 超时时间，单位ms
	 * @param req 要发送的请求 
	 * @param resp 返回的响应，自定义类型
	 */
	public static void send(String host, int port, int timeout, Req req, DefaultResp resp){
		Socket client = null;

		DataInputStream in = null;
		OutputStream out = null;

		boolean resultOk = false;
		try {
			// The timeout applies only to reads; connecting uses the socket's default blocking
			// behaviour.
			client = new Socket(host, port);
			client.setSoTimeout(timeout);
			
			out = new DataOutputStream(client.getOutputStream());
			ByteBuffer buffer = encode(req);
			out.write(buffer.array());
			out.flush();
			
			in = new DataInputStream(client.getInputStream());
			// Any failure is logged here rather than thrown. The finally block still judges the
			// outcome from whatever resp holds.
			decode(in, resp);
		}catch(Exception e){
			log.error("", e);
		}finally{
			resultOk = resp.isOk();
			if(resultOk){
				log.debug("{}[{}:{}],req:{},result:{}", req.getRequest(), host, port, req, resp.getResult());
			} else{
				log.error("{}[{}:{}],req:{},result:{},resp:{}", req.getRequest(), host, port, req, resp.getResult(), resp.getRespMessage());
			}
			// Closing the socket also closes its input and output streams.
			CloseableHelper.closeSilently(client);
		}
	}
}
