/*
 * Decodes a multi-row reply. The first row fills result and userno on this object, and each later
 * row becomes a Resp_id2name_row. getNametype2name then folds those rows into a lookup from name
 * type to name.
 */
package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.cbin.msg.DefaultMultiRowDecodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.XLCbinMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Resp_id2name extends DefaultMultiRowDecodeMessage {
	/**
	 * Has no setters; decode sets name and nametype on it by reflection.
	 */
	public class Resp_id2name_row implements XLCbinMessage {
		private String name;
		private byte nametype;

		public String getName() {
			return name;
		}

		public byte getNametype() {
			return nametype;
		}
	}
	private List<Resp_id2name_row> rows = new ArrayList<Resp_id2name_row>(2);

	private int result;
	private long userno;
	private Map<Byte, String> nametype2name;
	

	
	
	public long getUserno() {
		return userno;
	}

	public int getResult() {
		return result;
	}

	public String getNameByType(byte type) {
		return getNametype2name().get(type);
	}
	@Override
	public XLCbinMessage getDecodeRow(int row) {
		// Row 0 maps to the outer object, so only rows from index 1 on are collected into rows.
		if(row==0) return this;
		Resp_id2name_row newRow=new Resp_id2name_row();
		rows.add(newRow);
		return newRow;
	}

	
	public Map<Byte, String> getNametype2name() {
		// Built on the first call and then cached, so rows added after that call never appear;
		// when two rows share a type, the later row's name wins.
		if(nametype2name==null){
			nametype2name=new HashMap<Byte, String>(rows.size());
			for(Resp_id2name_row r:rows){
				nametype2name.put(r.getNametype(),r.getName());
			}
		}
		return nametype2name;
	}
	
	
}
