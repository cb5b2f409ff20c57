package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.bin.Req;

public class Req_id2name extends Req {

	private String request = "id2name";
	private String userid;
	private byte usertype;
	private byte nametype;
	
	
	public Req_id2name(String userid, byte usertype, byte nametype) {
		super();
		this.userid = userid;
		this.usertype = usertype;
		this.nametype = nametype;
	}

	@Override
	public String getRequest() {
		return request;
	}

	/**
	 * @return 用户id, 根据usertype会有不同的含义； 
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return 0: qq; 5：unionid
	 */
	public byte getUsertype() {
		return usertype;
	}
	
	/**
	 * @return 1: nickname; 8: sessionid_YYYY
	 */
	public byte getNametype(){
		return nametype;
	}


	@Override
	public String toString() {
		return new StringBuilder("[")
		.append(this.userid)
		.append("(")
		.append(this.usertype)
		.append(")")
		.append("->")
		.append(this.nametype)
		.append("]")
		.toString();
	}

}
