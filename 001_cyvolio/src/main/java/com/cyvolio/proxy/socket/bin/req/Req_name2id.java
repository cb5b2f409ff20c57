package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.bin.Req;

public class Req_name2id extends Req{
	
	private String request = "name2id";
	private String userid;
	private byte usertype;
	
	public Req_name2id(String userid, byte usertype) {
		super();
		this.userid = userid;
		this.usertype = usertype;
	}


	@Override
	public String getRequest() {
		return this.request;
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


	
	@Override
	public String toString() {
		return new StringBuilder("[")
		.append(this.userid)
		.append("(")
		.append(this.usertype)
		.append(")")
		.append("]")
		.toString();
	}
	


}
