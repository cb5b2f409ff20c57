/*
 * Integer result codes that a DefaultResp may report through getResult.
 */
package com.cyvolio.proxy.socket.bin;

/**
 * Only OK makes DefaultResp.isOk return true, and send logs any other code as an error together
 * with the decode trace.
 */
public class ResultConstant {
	// 执行结果 	
	public static final int OK = 200; 	

	// 已经存在
	public static final int USER_EXISTED=300; 	

	// 协议解析错 	
	public static final int PROTOCOL_PARSE_ERROR 	=401; 	

	// 请求参数不正确 	
	public static final int REQ_PARM_ILLEGAL=403; 	

	// 账号不存在 	
	public static final int USER_NOT_EXISTE=404; 	


	// 帐号已绑定	
	public static final int BINDED = 405; 	
	// 帐号（昵称）被注册  	
	public static final int USED=406; 	
	//帐号被解绑 	
	public static final int UNBIND=407; 	
	//对方帐号已绑定其他帐号 
	public static final int CANT_BIND=408; 		

	// 用户名与类型不匹配 	
	public static final int USERNO_TYPE_UNMATCH=410; 	

	// 密码格式不正确 	
	public static final int PASSWORD_INVALID=411; 	

	// 旧密码不正确 	
	public static final int OLD_PASSWORD_ERROR=412; 	

	// 类型不支持 	
	public static final int NOT_SUPPORTED_USERTYPE=413; 	

	// 服务内部错误 	
	public static final int INTERNAL_ERROR=500; 
	// 数据库操作失败 	
	public static final int DB_ERROR=501;
	
	// 无操作权限
	public static final int CMD_UNAUTH=505; 	

}
