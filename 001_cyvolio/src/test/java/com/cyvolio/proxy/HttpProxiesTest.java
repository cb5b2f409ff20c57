/*
 * Checks each HTTP-backed proxy from the testing ProxyFactory against the stubs StubbedTest
 * starts. Each test calls a proxy and asserts the fields of its decoded answer. It then asserts
 * the null, false or empty answer given for an unknown user, bad input or a failed connection.
 * Several tests write through a proxy and read that write back within the same test, so the order
 * of steps inside a test matters.
 */
package com.cyvolio.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.proxy.http.AchievementProxy;
import com.cyvolio.proxy.http.FriendProxy;
import com.cyvolio.proxy.http.MessageProxy;
import com.cyvolio.proxy.http.MiscHttpProxy;
import com.cyvolio.proxy.http.UserstatusProxy;
import com.cyvolio.proxy.http.VipProxy;
import com.cyvolio.proxy.socket.bin.UserTypeConstant;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HttpProxiesTest extends StubbedTest {

	@Test
	public void achievementReportThenQuery() throws Exception {
		AchievementProxy proxy = factory.getAchievementProxy();
		// The date is parsed at midnight local time, so the later query is expected to return the
		// same day with a 00:00:00 time part.
		AchievementProxy.AchmReport report = proxy.achmReport(502, 10012, 470,
				new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-03"));
		assertEquals(0, report.getResult());
		List<AchievementProxy.UserAchm> medals = proxy.user_achm(502, 1, 100);
		assertEquals(470, medals.get(0).getId());
		assertEquals("2026-12-03 00:00:00", medals.get(0).getTime());
		assertEquals(1, medals.get(0).getStatus());
		// With 1 as the last argument the list holds a single entry, even though the call before
		// used 100.
		assertEquals(1, proxy.user_achm(502, 1, 1).size());
		assertTrue(proxy.query_user_achmToString(502, 1, 100).contains("id='470'"));
		// For user 999, achmReport answers null rather than a report with a failing result, and
		// the null date causes no exception on this path.
		assertNull(proxy.achmReport(999, 10012, 470, null));
	}

	@Test
	public void friends() {
		FriendProxy proxy = factory.getFriendProxy();
		// addFriendDirectly returns the service's code and errmsg flattened into one string. Code
		// 0 with an empty errmsg is success.
		assertEquals("code : 0,errmsg : ", proxy.addFriendDirectly("501", "503"));
		// The friend list is read by session id, not by uid, and this session resolves to user
		// 501.
		FriendProxy.FriendInfo info = proxy.get_friend_vo(SESSION_501);
		assertEquals(501, info.getUid());
		assertEquals(info.getFriends().size(), info.getFriend_number());
		// The friend just added through addFriendDirectly is expected at the end of the list.
		FriendProxy.FriendInfo.Friend added = info.getFriends().get(info.getFriends().size() - 1);
		assertEquals(503, added.getUid());
		assertEquals("卡萝", added.getRemark());
		assertEquals("code : 0,errmsg : ", proxy.addFriend(SESSION_501, "502", "同事", "你好"));
		// Empty uids still return a string, with a nonzero code, so callers must parse the code
		// rather than test for null.
		assertTrue(proxy.addFriendDirectly("", "").startsWith("code : 1,"));
		// An unknown session gives null, not an empty FriendInfo.
		assertNull(proxy.get_friend_vo("unknown"));
	}

	@Test
	public void messages() throws Exception {
		MessageProxy proxy = factory.getMessageProxy();
		// User 503 must have no dynamic messages yet, because the counts asserted below start from
		// zero.
		assertTrue(proxy.getDynamicVo(503, 3).isEmpty());
		// sysSendMsg2User reports success as a boolean, while sysSendDynamicMsg returns the
		// service's raw text.
		assertTrue(proxy.sysSendMsg2User(503, "标题", "第一条", MessageProxy.SYSTYPE_PERSONNAL_DYNAMIC));
		assertEquals("result : 0,msg ok", proxy.sysSendDynamicMsg(503, "第二条"));
		// getDynamicMsg returns the raw XML body. getDynamicVo parses it into DynamicMsg objects
		// with the newest first, so the second message sent is at index 0.
		assertTrue(proxy.getDynamicMsg(503).contains("<content>第一条</content>"));
		List<MessageProxy.DynamicMsg> two = proxy.getDynamicVo(503, 3);
		assertEquals("第二条", two.get(0).getContent());
		assertTrue(two.get(1).getDate() > 0);
		assertEquals(1, proxy.getDynamicVo(503, 1).size());
		for (int i = 0; i < 4; i++) {
			proxy.sysSendDynamicMsg(503, "更多" + i);
		}
		// Six messages are stored by now, and a request for 3 returns five, so the second argument
		// does not cap the list at that many entries.
		assertEquals(5, proxy.getDynamicVo(503, 3).size());
		// An unknown user or a null title gives false, and a null content makes sysSendDynamicMsg
		// return null.
		assertFalse(proxy.sysSendMsg2User(999, "title", "content", MessageProxy.SYSTYPE_PERSONNAL_DYNAMIC));
		assertFalse(proxy.sysSendMsg2User(503, null, "content", MessageProxy.SYSTYPE_PERSONNAL_DYNAMIC));
		assertNull(proxy.sysSendDynamicMsg(503, null));
		// The private host field is swapped by reflection to port 1, so getDynamicVo is expected
		// to turn the connection failure into an empty list. The finally block restores the stub
		// address for the tests that follow.
		Field host = MessageProxy.class.getDeclaredField("host");
		host.setAccessible(true);
		Object stub = host.get(proxy);
		host.set(proxy, "127.0.0.1:1");
		try {
			assertTrue(proxy.getDynamicVo(503, 3).isEmpty());
		} finally {
			host.set(proxy, stub);
		}
	}

	@Test
	public void groupsAndCardsThroughTheHttpProxy() {
		MiscHttpProxy proxy = factory.getMiscHttpProxy();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "17080");
		try {
			// searchGroup answers with parallel arrays indexed by group: ids, then names, then a
			// third text column. A search with no hits gives null rather than empty arrays.
			String[][] groups = proxy.searchGroup("深圳");
			assertArrayEquals(new String[] { "1001", "1003" }, groups[0]);
			assertArrayEquals(new String[] { "深圳", "深圳湾" }, groups[1]);
			assertArrayEquals(new String[] { "区号0755", "周末骑行" }, groups[2]);
			assertNull(proxy.searchGroup("北京"));
			assertTrue(proxy.hasGenCard(501));
			assertFalse(proxy.hasGenCard(502));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void userstatusTellsOnlineFromOffline() {
		UserstatusProxy proxy = factory.getUserstatusProxy();
		// Three ids are asked for but only two nodes come back, because the unknown 999 is dropped
		// rather than padded.
		UserstatusProxy.UserStatusInfo info = proxy.get_vo(Arrays.asList(501L, 502L, 999L));
		assertEquals(0, info.getCode());
		assertEquals(2, info.getNodes().size());
		// getMask renders each status as an 8-character binary string.
		assertEquals("00000001", info.getNodes().get(0).getMask());
		assertEquals("00000010", info.getNodes().get(1).getMask());
		Map<String, Boolean> online = new HashMap<String, Boolean>();
		online.put("501", true);
		online.put("502", false);
		// The result is keyed by uid as a string. 501 with mask 00000001 is online and 502 with
		// 00000010 is not, which fits online being read from the lowest bit.
		assertEquals(online, proxy.compoundUserstatus(Arrays.asList(501L, 502L)));
		// 503's mask 129 has bit 7 set
		assertEquals("10000001", proxy.get_vo(Arrays.asList(503L)).getNodes().get(0).getMask());
		// Bit 7 being set as well does not make 503 offline.
		assertEquals(true, proxy.compoundUserstatus(Arrays.asList(503L)).get("503"));
		// A list of only unknown ids gives null instead of an info with no nodes.
		assertNull(proxy.get_vo(Arrays.asList(999L)));
	}

	@Test
	public void vip() {
		VipProxy proxy = factory.getVipProxy();
		// The user is named by a user name of type OLD and resolves to userid 501. expiredate
		// comes back as a plain int, not a Date.
		VipProxy.VipInfo info = proxy.getUserVas("alice", UserTypeConstant.OLD);
		assertEquals(501, info.getUserid());
		assertTrue(info.isIsvip());
		assertEquals(1200, info.getGrowvalue());
		assertEquals(20271231, info.getExpiredate());
		Map<String, Byte> users = new HashMap<String, Byte>();
		users.put("501", UserTypeConstant.INNER);
		users.put("502", UserTypeConstant.INNER);
		users.put("999", UserTypeConstant.INNER);
		// The map form takes uid to user type and returns entries only for known users: three are
		// asked for and two are returned.
		assertEquals(2, proxy.getUserVas(users).size());
		VipProxy.VipState state = proxy.getVipState(501);
		assertEquals(0, state.getRet());
		assertEquals(3, state.getViplevel());
		assertEquals("年费会员", state.getPayname());
		assertEquals(1, proxy.getVipState(502).getViplevel());
		// An unknown user gets a VipState with ret 1 and level 0 rather than null.
		VipProxy.VipState unknown = proxy.getVipState(999);
		assertEquals(1, unknown.getRet());
		assertEquals(0, unknown.getViplevel());
	}
}
