package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.bin.Req;

public class Req_getuserinfo extends Req {
	
	
	public static enum GetuserinfoType{
		getuserinfo_base,
		getuserinfo_score,
		getuserinfo_sec;
	}

	private String request;
	/**
	 * 用户id, 根据usertype会有不同的含义；0:qqid,5:unionid
	 */
	private String userid;
	/**
	 * 0: qq;5:unionid
	 */
	private byte usertype;
	
	public Req_getuserinfo(String userid, byte usertype, GetuserinfoType type) {
		super();
		this.request = type.name();
		this.userid = userid;
		this.usertype = usertype;
	}

	@Override
	public String getRequest() {
		return request;
	}

	/**
	 * @return 用户id, 根据usertype会有不同的含义；0:qqid,5:unionid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return 0: qq;5:unionid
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
