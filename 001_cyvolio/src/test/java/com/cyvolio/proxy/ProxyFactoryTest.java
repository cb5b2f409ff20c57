/*
 * Checks that ProxyFactory keeps one instance per context, testing and release, and that each
 * instance hands out every proxy. The testing instance points its proxies at local stub ports,
 * while the release instance keeps its configured hosts. The file also calls
 * HttpClientUtil.httpGet directly.
 */
package com.cyvolio.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvolio.proxy.http.AchievementProxy;
import com.cyvolio.proxy.socket.LoginProxy;

import java.lang.reflect.Field;

import org.junit.Test;

public class ProxyFactoryTest extends StubbedTest {

	/**
	 * Reads a private field by reflection to expose the host or port a proxy was built with. It
	 * throws NoSuchFieldException if the field is renamed.
	 */
	static Object config(Object proxy, String field) throws Exception {
		Field f = proxy.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(proxy);
	}

	@Test
	public void testAndReleaseContextsHandOutTheirProxies() throws Exception {
		// The factory from StubbedTest is the testing instance, so the no-argument getInstance is
		// expected to return that same object while PROXY_TESTING is true.
		ProxyFactory test = factory;
		ProxyFactory release = ProxyFactory.getInstance(false);
		assertTrue(ProxyFactory.PROXY_TESTING);
		assertSame(test, ProxyFactory.getInstance());
		assertSame(release, ProxyFactory.getInstance(false));
		assertNotSame(test, release);
		for (ProxyFactory f : new ProxyFactory[] { test, release }) {
			assertNotNull(f.getHttpClient());
			assertNotNull(f.getFriendProxy());
			assertNotNull(f.getHaoProxy());
			assertNotNull(f.getMessageProxy());
			assertNotNull(f.getMiscHttpProxy());
			assertNotNull(f.getUserInfoProxy());
			assertNotNull(f.getUserstatusProxy());
			assertNotNull(f.getVerifyProxy());
			assertNotNull(f.getVipProxy());
		}
		AchievementProxy achievement = test.getAchievementProxy();
		// Repeated calls return the same cached proxy, not a new one.
		assertSame(achievement, test.getAchievementProxy());
		assertEquals("127.0.0.1:17080", config(achievement, "host"));
		assertEquals("achievement.example", config(release.getAchievementProxy(), "host"));
		LoginProxy login = test.getLoginProxy();
		assertEquals(17090, config(login, "port"));
		// LoginProxy holds two txt host and port pairs, and in the testing context both point at
		// the one local port 17091.
		assertArrayEquals(new String[] { "127.0.0.1", "127.0.0.1" }, (String[]) config(login, "txtHost"));
		assertArrayEquals(new int[] { 17091, 17091 }, (int[]) config(login, "txtPort"));
	}

	@Test
	public void httpGet() {
		assertTrue(HttpClientUtil.httpGet("http://127.0.0.1:17080/cache?userid=501").startsWith("ret=0&userid=501&"));
		// The second argument sets the charset used to read the response, here GBK.
		assertEquals("has_signature=0", HttpClientUtil.httpGet("http://127.0.0.1:17080/interface.php?userid=502",
				HttpClientUtil.CHARSET_GBK));
		// A connection to a closed port makes httpGet return null rather than throw.
		assertNull(HttpClientUtil.httpGet("http://127.0.0.1:1/closed"));
	}
}
