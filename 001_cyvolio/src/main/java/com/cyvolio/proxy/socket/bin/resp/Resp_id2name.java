package com.cyvolio.proxy.socket.bin.resp;

import com.cyvolio.proxy.socket.bin.DefaultMultiRowResp;
import com.cyvolio.proxy.socket.bin.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Resp_id2name extends DefaultMultiRowResp {

	public class Resp_id2name_row implements Row {
		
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
	
	private Map<Byte,String> nametype2name;
	

	/**
	 * @return 回复结果;0表示成功;非0表示错误
	 */
	@Override
	public int getResult() {
		return result;
	}
	
	
	
	/**
	 * @return 用户数字号
	 */
	public long getUserno() {
		return userno;
	}


	
	/**
	 * 通过[{@link #getNametype2name()}]取对应的名字；
	 * @param nametype	取名字的对应类型
	 * @return 失败返回null
	 */
	public String getNameByType(byte nametype) {
		return (String) this.getNametype2name().get(nametype);
	}

	@Override
	public Row getDecodeRow(int index) {
		if(index == 0){
			return this;
		}
		Resp_id2name_row newRow = new Resp_id2name_row();
		this.rows.add(newRow);
		return newRow;
	}
	
	public Map<Byte, String> getNametype2name() {
		if(nametype2name == null){
			nametype2name = new HashMap<Byte, String>(this.rows.size());
			for(Resp_id2name_row r : this.rows){
				this.nametype2name.put(r.getNametype(), r.getName());
			}
		}
		return nametype2name;
	}

}
