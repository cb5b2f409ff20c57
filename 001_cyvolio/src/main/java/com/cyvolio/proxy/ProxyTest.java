/*
 * Runs a smoke test that calls a method on each proxy from the default-mode ProxyFactory and
 * prints every result to standard error under a banner line, with a dashed separator after each
 * group. The same user id and session id feed most calls, and the process exits explicitly at the
 * end.
 */
package com.cyvolio.proxy;

import com.cyvolio.proxy.http.MessageProxy;
import com.cyvolio.proxy.socket.bin.UserTypeConstant;
import com.cyvolio.util.Log;

import java.util.Arrays;

import org.slf4j.Logger;

public class ProxyTest {
	private static final Logger log = Log.getLogger();

	public static void main(String[] args) throws Exception {
		log.trace("");
		
		System.out.println("START TEST");
		
		// some common params
		final long userid = 501L;
		// Reused for every session-based call below.
		final String sessionid = "u8jzPde0IgxLd6GncfBAepfJBd0Kh8oOOL8dKLzdocJ2isAjIhKtJ0RlgLKOmxgJTeKdNnFRIBXuDL7DxtpYlSXpfKtHF4vUCsMehGAkWvj7FAc9QeWJKY40uvSwMFLZ"; // 128 characters, as LoginProxy checks: the session of user 501 in the stubs
		final String split = "-----------------------------";
		
		// achievementProxy test
		System.err.println("**** AchievementProxy.query_user_achmToString");
		System.err.println(ProxyFactory.getInstance().getAchievementProxy().query_user_achmToString(userid, 1, 100));
		System.err.println(split);
		
		System.err.println("**** AchievementProxy.achmReportToString");
		// A null date makes achmReportToString leave can_grant_time out, so the query becomes
		// product_id=10012&achm_id=401&uid=501.
		System.err.println(ProxyFactory.getInstance().getAchievementProxy().achmReportToString(userid, 10012, 401, null));
		System.err.println(split);
		
		// FriendProxy test
		System.err.println("**** FriendProxy.addFriend:");
		// userid + "" turns the long 501 into the string "501" that the friend and user-info calls
		// take.
		System.err.println(ProxyFactory.getInstance().getFriendProxy().addFriend(sessionid, userid + "", "remark", "message"));
		System.err.println(split);
		
		System.err.println("**** FriendProxy.addFriendDirectly:");
		// Empty ids give the query myid=&uid=; whatever the server replies is printed, or null
		// when the body is empty or has no parsable root.
		System.err.println(ProxyFactory.getInstance().getFriendProxy().addFriendDirectly("", ""));
		System.err.println(split);
		
		System.err.println("**** FriendProxy.get_friend_string:");
		System.err.println(ProxyFactory.getInstance().getFriendProxy().get_friend_string(sessionid));
		System.err.println(split);
		
		
		// HaoProxy test
		System.err.println("**** HaoProxy.checkDigitAccount:");
		System.err.println(ProxyFactory.getInstance().getHaoProxy().checkDigitAccount(123456L, 1937984L, 74362593846L));
		System.err.println(split);
		
		
		// LoginProxy test
		System.err.println("**** LoginProxy.validateSessionID:");
		System.err.println(ProxyFactory.getInstance().getLoginProxy().getusrinfor(sessionid).getResult());
		System.err.println(split);
		
		// MessageProxy test
		System.err.println("**** MessageProxy.getDynamicMsg:");
		// The message is sent before getDynamicMsg is queried for the same user, so the read
		// follows the write; only the read is printed.
		ProxyFactory.getInstance().getMessageProxy().sysSendMsg2User(userid, "title", "content", MessageProxy.SYSTYPE_CLIENT_MSGBOX);
		System.err.println(ProxyFactory.getInstance().getMessageProxy().getDynamicMsg(userid));
		System.err.println(split);
		
		// UserInfoProxy test
		System.err.println("**** UserInfoProxy:");
		System.err.println(ProxyFactory.getInstance().getUserInfoProxy().getuserinfo_base(userid + "", UserTypeConstant.INNER).getResult());
		System.err.println(ProxyFactory.getInstance().getUserInfoProxy().getuserinfo_sec(userid + "", UserTypeConstant.INNER).getResult());
		System.err.println(ProxyFactory.getInstance().getUserInfoProxy().getuserinfo_score(userid + "", UserTypeConstant.INNER).getResult());
		System.err.println(ProxyFactory.getInstance().getUserInfoProxy().name2id(userid + "", UserTypeConstant.INNER).getResult());
		
		System.err.println(split);
		
		// UserstatusProxy test
		System.err.println("**** UserstatusProxy.get_string:");
		// Arrays.asList(userid) boxes the id into a one-element list of Long.
		System.err.println(ProxyFactory.getInstance().getUserstatusProxy().get_string(Arrays.asList(userid)));
		System.err.println(ProxyFactory.getInstance().getUserstatusProxy().get_vo(Arrays.asList(userid)));
		System.err.println(split);
		
		// VerifyProxy test
		System.err.println("**** VerifyProxy.verify:");
		System.err.println(ProxyFactory.getInstance().getVerifyProxy().verify("input", "key"));
		System.err.println(split);
		
		// VipProxy test
		System.err.println("**** VipProxy.getUserVas:");
		System.err.println(ProxyFactory.getInstance().getVipProxy().getUserVas(userid + "",UserTypeConstant.INNER));
		System.err.println(split);
		
		
		// END TEST
		System.out.println("END TEST");
		// Ends the JVM with status 0 even if threads started by the contexts or HTTP clients are
		// still running; an exception thrown earlier skips this line and propagates out of main.
		System.exit(0);
	}
}
