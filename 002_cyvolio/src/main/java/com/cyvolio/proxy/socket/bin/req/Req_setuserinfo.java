package com.cyvolio.proxy.socket.bin.req;

import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;

import java.util.Map;

public class Req_setuserinfo extends AbstarctEncodeMessage {
	
	/**
	 * 设置用户相关信息：字段如下
	 */
	public static enum OptionField{
		md5psw		,//MD5密码
		birthday	,//生日;YYYY-MM-DD;1988-08-08
		city		,//城市
		country		,//国家
		idcardno	,//身份证号
		mail		,//电子邮箱
		mobile		,//手机号码
		msn			,//MSN
		truename	,//真实姓名
		nickname	,//昵称
		pswgetbackques	,//找回密码问题
		pswgetbackans	,//找回密码回答
		province		,//省份
		qq				,//qq
		sex				,//性别：0、男；1、女
		telphone		,//手机号码
		zipcode			,//邮编
		address			,//地址
		maxres			,//最大资源数
		lastvisittime	,//上次访问时间；YYYY-MM-DD;1988-08-08
		isfillbaseinfor	,//是否填写会员资料标志；会员=1，普通游客=0
		downtype		,//(0 不限，1 转帐，2 下载卡，3  网游卡，4 魔卡，5 月租)
		upgradetype		,//升级类别(0：下卡升级，1：转帐升级，2：魔卡升级)
		isgoodnum		,//靓号：0:否；1：是
		roleid			,//角色ID(0：普通游客，1：会员，2：合作伙伴，3：经销商)
		state			,//状态：（0：关闭，1：锁定，2：注销，3：普通会员，4：VIP会员，5:VODVIP ,6去广告vip值,9:vip过期）
		onlinetime		,//在线时间
		dlfilenum		,//下载文件数
		dlfilebytes		,//下载字节数
		account			,//账户余额
		balanceaccount	,//上期账户余额
		balancetime		,//上期结算时间；YYYY-MM-DD;1988-08-08
		unbalancetime	,//本期结算时间；YYYY-MM-DD;1988-08-08
		isuservip		,//是否VIP用户（0：否，1：是）
		uservip			,//VIP信息（bit0：是否配套，bit1：是否VIP用户，bit2：VIP级别，bit3：段位标志，仅在bit1为1有效）
		savetime		,//空间使用时间(单位是秒，已被弃用)
		deadlinks		,//过期链接数
		orderaccount	,//最后入帐金额
		answer1			,//系统隐藏答案(请勿修改)
		answer2			,//系统隐藏答案(请勿修改)
		answer3			,//系统隐藏答案(请勿修改)
		question1		,//系统隐藏问题(请勿修改)
		question2		,//系统隐藏问题(请勿修改)
		question3		,//系统隐藏问题(请勿修改)
		mail_status		,//未激活邮箱验证状态;0:已激活邮箱验证。1：未激活
	}

	/**
	 * Fixed request name; unlike Req_getuserinfo it is not derived from the enum.
	 */
	private String request = "setuserinfo";
	private String userid;
	private byte usertype;
	private Map<String, Object> optionField;
	
	/**
	 * The map is kept by reference, not copied. Null is accepted, and keys are not checked against
	 * OptionField.
	 */
	public Req_setuserinfo(String userid, byte usertype, Map<String, Object> optionField) {
		this.userid = userid;
		this.usertype = usertype;
		this.optionField = optionField;
	}

	public String getRequest() {
		return request;
	}

	public String getUserid() {
		return userid;
	}

	public byte getUsertype() {
		return usertype;
	}

	public Map<String, Object> getOptionField() {
		return optionField;
	}

	public String toString(){
		// Prints the whole map, including the md5psw value when that key is present.
		return "[" + userid + "(" + usertype + ") - " + optionField + "]";
	}
}
