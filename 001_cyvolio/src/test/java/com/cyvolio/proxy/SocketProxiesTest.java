/*
 * Exercises the socket-based proxies from the testing factory: hao accounts, login sessions, user
 * info lookups and updates, and code verification. It also checks that RecordCodec encodes a
 * non-ASCII string field and decodes it back unchanged.
 */
package com.cyvolio.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.proxy.socket.LoginProxy;
import com.cyvolio.proxy.socket.UserInfoProxy;
import com.cyvolio.proxy.socket.VerifyProxy;
import com.cyvolio.proxy.socket.bin.RecordCodec;
import com.cyvolio.proxy.socket.bin.Resp;
import com.cyvolio.proxy.socket.bin.UserTypeConstant;
import com.cyvolio.proxy.socket.bin.resp.Resp_getusrinfor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SocketProxiesTest extends StubbedTest {

	@Test
	public void haoReturnsOnlyRegisteredDigitAccounts() {
		// checkDigitAccount takes the ids as varargs and returns the subset that is registered, so
		// 123456 is left out.
		assertEquals(new HashSet<Long>(Arrays.asList(1937984L, 74362593846L)),
				factory.getHaoProxy().checkDigitAccount(123456L, 1937984L, 74362593846L));
	}

	@Test
	public void login() {
		LoginProxy proxy = factory.getLoginProxy();
		// A session id with extra characters appended still resolves to user 501, so only its
		// leading part is used. The same id with its first character removed gives result -1.
		Resp_getusrinfor resp = proxy.getusrinfor(SESSION_501 + "-longer-is-cut");
		assertTrue(resp.isOk());
		assertEquals(501, resp.getUserno());
		assertEquals("爱丽丝", resp.getNickname());
		assertEquals(-1, proxy.getusrinfor(SESSION_501.substring(1)).getResult());

		// validateSessionId returns a LoginInfo whose fields are looked up by LoginProxy.Key.
		LoginProxy.LoginInfo info = proxy.validateSessionId(SESSION_501);
		assertTrue(info.isOk());
		assertEquals(501, info.getUserId());
		assertEquals("alice", info.getValue(LoginProxy.Key.usrname));
		// Altering characters inside the session id makes the check fail.
		assertFalse(proxy.validateSessionId(SESSION_501.replace('u', 'v')).isOk());
	}

	/**
	 * A minimal Resp with one String field, so the round trip below covers exactly one non-ASCII
	 * string.
	 */
	static class Nickname extends Resp {
		String nickname;
	}

	@Test
	public void recordCodecEncodesValuesInTheGbkItDecodes() throws Exception {
		Nickname sent = new Nickname();
		sent.nickname = "鲍勃";
		Nickname read = new Nickname();
		// encode returns a ByteBuffer, and decode reads its backing array from the start and fills
		// the fields of the second object.
		RecordCodec.decode(new DataInputStream(new ByteArrayInputStream(RecordCodec.encode(sent).array())), read);
		assertEquals("鲍勃", read.nickname);
	}

	@Test
	public void userInfo() {
		UserInfoProxy proxy = factory.getUserInfoProxy();
		// Each call passes the identifier in the form its user type names: an inner id, a user
		// name, a new-style account or a mail address.
		assertEquals("alice", proxy.getuserinfo_base("501", UserTypeConstant.INNER).getUsrname());
		assertEquals(120, proxy.getuserinfo_score("alice", UserTypeConstant.OLD).getAccount());
		assertEquals("alice@mail.example", proxy.getuserinfo_sec("80000501", UserTypeConstant.NEW).getMail());
		assertEquals(502, proxy.name2id("bob@mail.example", UserTypeConstant.MAIL).getUserno());
		// An unknown name gives result 404 rather than null.
		assertEquals(404, proxy.name2id("nobody", UserTypeConstant.OLD).getResult());
		// id2name's third argument selects a name type, and getNameByType reads the name stored
		// under that same type.
		assertEquals("爱丽丝", proxy.id2name("501", UserTypeConstant.INNER, (byte) 1).getNameByType((byte) 1));

		// setuserinfo takes field name and value pairs as varargs, and the new nickname is read
		// back on the next line.
		assertTrue(proxy.setuserinfo("502", UserTypeConstant.INNER, "nickname", "鲍勃", "province", "浙江").isOk());
		assertEquals("鲍勃", proxy.getuserinfo_base("502", UserTypeConstant.INNER).getNickname());
		// With no pairs at all the call still succeeds with result 0.
		assertEquals(0, proxy.setuserinfo("502", UserTypeConstant.INNER).getResult());
	}

	@Test
	public void verify() {
		VerifyProxy proxy = factory.getVerifyProxy();
		// Each code is accepted only together with its own key and by its own method. A code that
		// verify accepts fails verify1.
		assertTrue(proxy.verify("9x2b", "k7f3a"));
		assertFalse(proxy.verify("9x2c", "k7f3a"));
		assertTrue(proxy.verify1("7hpw", "m4q8z"));
		assertFalse(proxy.verify1("9x2b", "m4q8z"));
	}
}
