/*
 * Reads and writes cbin records, whose integers are all big-endian. A record is a 4-byte length
 * that counts itself, followed by rows. Each row is a 4-byte length followed by fields, and each
 * field is a 4-byte length equal to 8 + name bytes + value bytes, then the name length, name,
 * value length and value. decode assigns each row's pairs by reflection to same-named fields of a
 * message object, and encode walks a message's declared fields the same way. send uses both for
 * one request and one reply over a socket.
 */
package com.cyvolio.proxy.socket.cbin;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.AbstractDecodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.DefaultMultiRowDecodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.DefaultMultiRowEncodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.XLCbinMessage;
import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;
import com.cyvolio.util.ValueUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.slf4j.Logger;

/**
 * cbin协议解析
 */
public class XLCbinRecordCodec {

	/**
	 * Used for values on both sides and for names when encoding.
	 */
	private static final Charset charset=Charset.forName("GBK");
	private static Logger log=Log.getLogger();
	
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		if (len < 0) throw new IllegalStateException("negative length: " + len);
		// The buffer is capped at 8192 bytes, so memory grows only as bytes actually arrive; for
		// example, len 20000 is read in pieces of at most 8192.
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remain = len;
		while (remain > 0) {
			// read may return fewer bytes than asked, hence the loop; -1 before len bytes have
			// arrived means the stream ended early.
			int n = in.read(buf, 0, Math.min(remain, buf.length));
			if (n < 0) throw new EOFException();
			out.write(buf, 0, n);
			remain -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Returns the value of the record's first field, which must be named request. The finally
	 * rewinds the stream, so the wrapped stream must support reset, as ByteArrayInputStream does,
	 * and the caller can then decode from the start.
	 */
	public static String getRequestName(DataInputStream in) throws Exception{
		try{
			//record总长度，暂不读取
			in.readInt();
			//整个record的row的总长度
			in.readInt();
			//filed总长度
			int fieldLen = in.readInt();
			//name长度
			int nameLen = in.readInt();
			// Rejects a name longer than the field leaves room for once its two length ints are
			// counted.
			if (nameLen < 0 || nameLen > fieldLen - 8)
				throw new IllegalStateException("invalid nameLen: fieldLen="+fieldLen+",nameLen="+nameLen);
			//name数据
			byte[] name = readBytes(in, nameLen);
			String fieldName=new String(name);
			//requestName必须是request
			if(!fieldName.equals("request")) throw new IllegalStateException("first fieldName isnot 'requst'");
			//value长度
			int valueLen = in.readInt();
			//合法性检查
			if( fieldLen != 4+4+nameLen+valueLen)
				throw new IllegalStateException("fieldLen != 8 + nameLen + valueLen: fieldLen="+fieldLen+",nameLen="+nameLen+",valueLen"+valueLen);
			//value 数据
			byte[] value = readBytes(in, valueLen);
			String filedValue=new String(value,charset);
			
			return filedValue;
		}finally{
			in.reset();
		}

	}
	
	/**
	 * Reads one record into decodeResult. A multi-row message receives each row through
	 * getDecodeRow, and any other message takes only the first row. A trace is saved with
	 * setRespMessage even when parsing throws, for example 27->[19  15|6|result:0] for one row
	 * holding result=0.
	 */
	public static AbstractDecodeMessage decode(DataInputStream in,AbstractDecodeMessage decodeResult)throws Exception{	
		StringBuilder info=new StringBuilder();
		try{
			//数据包总长度是接下来的数据的总长度,包括下面的row总长度和数据部分
			int recordLen = in.readInt();
			info.append(recordLen).append("->");
			// Counts the bytes after the prefix: recordLen 27 leaves 23, and a row with rowLen 19
			// then brings it to 23-4-19 = 0.
			int remainRecordLen=recordLen-4;
			
			boolean mulitRow= decodeResult instanceof DefaultMultiRowDecodeMessage;
			DefaultMultiRowDecodeMessage decodeResultMulti=mulitRow?(DefaultMultiRowDecodeMessage) decodeResult:null;
			int rowIndex=0;
			
			//每一条row
			do{
				
				// The only exit for multi-row messages; an empty record (recordLen 4) returns
				// before reading any row.
				if(remainRecordLen<=0) return decodeResult;
				
				//row的总长度,row是一个数据单元，包括多个key-value对
				int rowLen = in.readInt();
				info.append("[").append(rowLen).append(" ");
				int remainRowLen=rowLen;
				//计算record剩余长度
				remainRecordLen=remainRecordLen-4-rowLen;
				// A repeated name within a row overwrites the earlier value, and field order
				// within a row does not matter.
				Map<String, String> fieldMap=new HashMap<String, String>();
				//每个row有多个field
				while( remainRowLen > 0  ){  
					//field总长度，包括filedName的长度+valueName的长度+valuestring的长度
					int fieldLen = in.readInt();  
					//先读filedName的长度
					int nameLen = in.readInt();  
					// A bad length throws IllegalStateException before any bytes are read, which
					// aborts the whole record.
					if (nameLen < 0 || nameLen > fieldLen - 8) {
						throw new IllegalStateException("invalid nameLen: fieldLen="+fieldLen+",nameLen="+nameLen);
					}
					//读filedName
					byte[] name = readBytes(in, nameLen);
					String fieldName=new String(name);
					//读filedValue的长度
					int valueLen = in.readInt(); 
					//合法性检查
					if( fieldLen != 8 + nameLen + valueLen){
						throw new IllegalStateException("fieldLen != 8 + nameLen + valueLen: fieldLen="+fieldLen+",nameLen="+nameLen+",valueLen"+valueLen);
					}
					//读filedValue
					byte[] value = readBytes(in, valueLen);
					String filedValue=new String(value,charset);
					//放入列表，方便装配为Req对象
					fieldMap.put(fieldName, filedValue);
					//计算剩余长度，方便判断row是否解析完毕
					remainRowLen=remainRowLen-4-fieldLen;
					// Each field shrinks the row by 4+fieldLen, for example 19 for result=0
					// (fieldLen 8+6+1 = 15).
					info.append(" ").append(fieldLen).append("|").append(nameLen).append("|").append(fieldName)
					.append(":").append(filedValue);
				}
				info.append("]");
				//装配为Req对象
				try {
					//确定需要装配的pojo对象
					XLCbinMessage r=mulitRow?decodeResultMulti.getDecodeRow(rowIndex++):decodeResult;
					//遍历fieldValue列表
					Class clazz=r.getClass();
					
					// Only fields declared directly on r's own class match. An unknown name is
					// logged as a warning and a failed assignment as an error, and decoding
					// continues either way.
					for(Map.Entry<String, String> entry:fieldMap.entrySet()){
						String fieldName=entry.getKey();
						String fieldValue=entry.getValue();
						// Empty values are skipped, so the field keeps its initial value, such as
						// -1 in Resp_getusrinfor or 11 in Resp_verify.
						if(StringTools.isEmpty(fieldValue)) continue;
						try{
							//确定需要装配的field，并且设置为可访问
							Field f=clazz.getDeclaredField(fieldName);
							f.setAccessible(true);
							// Only String, boolean and the primitive numeric types are assigned;
							// fields of other types, Integer included, are left unset without a
							// log.
							if(f.getType()==String.class){
								f.set(r, fieldValue);
							}else if(f.getType()==int.class){
								f.set(r,ValueUtil.getInteger(fieldValue, -1));
							}else if(f.getType()==long.class){
								f.set(r, ValueUtil.getLong(fieldValue, -1));
							}else if(f.getType()==boolean.class){
								// True for true or y in any case, or exactly 1; any other text
								// sets false.
								if(fieldValue.equalsIgnoreCase("true") ||fieldValue.equalsIgnoreCase("y")||fieldValue.equals("1") ){
									f.set(r, true);
								}else{
									f.set(r, false);
								}
							}else if(f.getType()==float.class){
								f.set(r, ValueUtil.getFloat(fieldValue, -1));
							}else if(f.getType()==double.class){
								f.set(r, ValueUtil.getDouble(fieldValue, -1));
							}else if(f.getType()==byte.class){
								f.set(r, ValueUtil.getByte(fieldValue, (byte) -1));
							}else if(f.getType()==short.class){
								f.set(r, ValueUtil.getShort(fieldValue, (short)-1));
							}
						}catch(NoSuchFieldException e){
							log.warn("clazz:{},field:{},fieldValue:{}",
									new Object[]{
											r.getClass().getSimpleName(),
											fieldName,fieldValue,e
									});
						}catch(Exception e){
							log.error("clazz:{},field:{},fieldValue:{}",
									new Object[]{
											r.getClass().getSimpleName(),
											fieldName,fieldValue,e
									});
						}
						 
					}
					
				} catch (IndexOutOfBoundsException e) {
					// This failure is logged with the row's fields, and the loop carries on.
					log.error("fieldMap:{}",fieldMap,e);
				}
			}while(mulitRow);
			
			// Only reached for single-row messages; any bytes left over stay unread in the stream.
			if(remainRecordLen>0) {
				log.warn("not fully parse resp,remainRecordLen={}",remainRecordLen);
			}
			
		}finally{
			decodeResult.setRespMessage(info.toString());
		}
		return decodeResult;
	}
	
	
	
	
	
	/**
	 * encode leaves the position at the end of the data, and flip makes that range readable so the
	 * whole record is copied.
	 */
	public static ChannelBuffer encodeToChannelBuffer(XLCbinMessage msg){
		ByteBuffer byteBuffer=encode(msg);
		byteBuffer.flip();
		return ChannelBuffers.copiedBuffer(byteBuffer);
		
	}
	public static ByteBuffer encode(XLCbinMessage msg){
		int recordLen ;
		ByteBuffer recordBuf;
		int recordLenBaseValue=4;//record长度本身占4
		// Only the rows from getEncodeRows are written, not the message's own fields.
		if(msg instanceof DefaultMultiRowEncodeMessage){
			XLCbinMessage[] rows= ((DefaultMultiRowEncodeMessage)msg).getEncodeRows();
			List<ByteBuffer> rowBufs=new ArrayList<ByteBuffer>(rows.length);
			recordLen=recordLenBaseValue;
			for(XLCbinMessage r:rows){
				ByteBuffer rowBuf = encodeRow(r);
				recordLen += rowBuf.capacity();
				rowBufs.add(rowBuf);
			}
			recordBuf=ByteBuffer.allocate(recordLen);
			recordBuf.putInt(recordLen);
			for(ByteBuffer rowBuf:rowBufs){
				recordBuf.put(rowBuf.array());
			}
		}else{
			ByteBuffer rowBuf=encodeRow(msg);
			recordLen=recordLenBaseValue+rowBuf.capacity();
			recordBuf=ByteBuffer.allocate(recordLen);
			recordBuf.putInt(recordLen);
			recordBuf.put(rowBuf.array());
		}
		return recordBuf;
	}

	private static ByteBuffer encodeField(Field f,Object obj) throws IllegalArgumentException, IllegalAccessException{
		f.setAccessible(true);
		// Flattens a Map field: each entry becomes a field named by its key's toString, and the
		// map's own name is not sent. An entry that fails is logged and left out.
		if(Map.class.isAssignableFrom(f.getType()) ){//field类型是Map
			Map map=(Map) f.get(obj);
			
			Set<Map.Entry> es=map.entrySet();
			int rowLen=0;
			List<ByteBuffer> filedBufs=new ArrayList<ByteBuffer>(map.size());
			for(Map.Entry entry:es){
				try{
					String field=entry.getKey().toString();
					String value=entry.getValue().toString();
					ByteBuffer fieldBuf= encodeField1(field.getBytes(charset), value.getBytes(charset));
					filedBufs.add(fieldBuf);
					rowLen+= fieldBuf.capacity();
				}catch(Exception e){
					log.error("",e);
				}
			}
			ByteBuffer allBuf=ByteBuffer.allocate(rowLen);
			for(ByteBuffer filedBuf:filedBufs){
				allBuf.put(filedBuf.array());
			}
			return allBuf;
		}else{
			String fieldName = f.getName();
			byte[] name = fieldName.getBytes(charset);
			Object fieldValueObj = f.get(obj);
			// The field goes out under its Java name with toString of its value, and null is sent
			// as an empty string, which decode skips.
			String fieldValue = fieldValueObj==null?"":fieldValueObj.toString();
			byte[] value = fieldValue.getBytes(charset);
			
			return encodeField1(name, value);
			
		}
	}
	
	private static ByteBuffer encodeField1(byte[] name,byte[] value){
		
		int nameLen = name.length;
		int valueLen = value.length;
		// field总长度，包括name长度数据的长度+filedName的长度+value长度数据的长度+valuestring的长度
		int fieldLen = 8 + nameLen + valueLen;
		// Capacity includes the prefix: name result with value 0 gives fieldLen 15 in 19 bytes.
		ByteBuffer fieldBuf = ByteBuffer.allocate(4 + fieldLen);
		// field长度数据
		fieldBuf.putInt(fieldLen);
		//filedName的长度
		fieldBuf.putInt(nameLen);
		//filedNam数据
		fieldBuf.put(name);
		//filedValue的长度
		fieldBuf.putInt(valueLen);
		//filedValue数据
		fieldBuf.put(value);
		return fieldBuf;
		
	}
	/**
	 * Writes every field declared on r's concrete class, static ones included and inherited ones
	 * excluded, in getDeclaredFields order. That order is not fixed, and getRequestName needs
	 * request to come first. A field that fails is logged and dropped, and rowLen counts only the
	 * fields kept.
	 */
	private static ByteBuffer encodeRow(XLCbinMessage r){
		Class clazz=r.getClass();
		Field[] fields=clazz.getDeclaredFields();
		int rowLen=0;
		List<ByteBuffer> filedBufs=new ArrayList<ByteBuffer>(fields.length);
		for(Field f:fields){
			try{
				ByteBuffer fieldBuf= encodeField(f,r);
				filedBufs.add(fieldBuf);
				rowLen+= fieldBuf.capacity();
			}catch(Exception e){
				log.error("",e);
			}
		}
		ByteBuffer rowBuf=ByteBuffer.allocate(4+rowLen);
		// rowLen excludes its own 4 bytes, matching decode's subtraction of 4+rowLen.
		rowBuf.putInt(rowLen);
		for(ByteBuffer filedBuf:filedBufs){
			rowBuf.put(filedBuf.array());
		}
		return rowBuf;
	}
	/**
	 * Opens a new socket for each call and logs errors instead of throwing them. The caller reads
	 * the outcome from resp, and isOk decides whether the exchange is logged at debug, or at error
	 * together with the decode trace.
	 */
	public static void send(String host,int port,int timeout,AbstarctEncodeMessage req,DefaultDecodeMessage resp){
		Socket client = null;
		DataInputStream in = null;
		OutputStream out = null;
		boolean resultOk=false;
		try { 	
			client = new Socket(host,port);
			// The timeout, in milliseconds, limits reads only; the connect in the constructor is
			// not bounded by it.
			client.setSoTimeout(timeout);

			out = new DataOutputStream(client.getOutputStream());
			ByteBuffer buffer = encode(req);

			out.write(buffer.array());
			out.flush();

			in = new DataInputStream(client.getInputStream());
			decode(in, resp);
		}catch(Exception e){
			log.error("",e);
		}finally{
			resultOk = resp.isOk();
			if(	resultOk	)
				log.debug("{}[{}:{}],req:{},result:{}"
						,new Object[]{
						req.getRequest()
						,host
						,port
						,req
						,resp.getResult()
						});
			else log.error("{}[{}:{}],req:{},result:{},resp:{}"
					,new Object[]{
					req.getRequest()
					,host
					,port
					,req
					,resp.getResult()
					,resp.getRespMessage()
					});
			CloseableHelper.closeSilently(out);
			CloseableHelper.closeSilently(in);	
			CloseableHelper.closeSilently(client);
		}
	}
}
