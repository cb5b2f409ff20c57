/*
 * Hands out Spring-managed proxy beans from one of two application contexts, a testing one and a
 * release one. The default mode depends on whether a resource named proxyTesting is on the
 * classpath, checked once when the class loads. getInstance builds at most one factory per mode
 * under a class-wide lock, each loading the shared proxy XML plus that mode's config XML. Each
 * getter looks up its bean by type on first use and caches it in a field.
 */
package com.cyvolio.proxy;

import com.cyvolio.proxy.http.AchievementProxy;
import com.cyvolio.proxy.http.FriendProxy;
import com.cyvolio.proxy.http.MessageProxy;
import com.cyvolio.proxy.http.MiscHttpProxy;
import com.cyvolio.proxy.http.UserstatusProxy;
import com.cyvolio.proxy.http.VipProxy;
import com.cyvolio.proxy.socket.HaoProxy;
import com.cyvolio.proxy.socket.LoginProxy;
import com.cyvolio.proxy.socket.UserInfoProxy;
import com.cyvolio.proxy.socket.VerifyProxy;
import com.cyvolio.spring.BeanUtil;
import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ProxyFactory {
	private static final Logger log = Log.getLogger();
	/**
	 * Evaluated during class initialization after log, which is declared above it, so isProxyTest
	 * can already log; being public and non-final, a later change affects only getInstance() calls
	 * made afterwards.
	 */
	public static boolean PROXY_TESTING = isProxyTest();
	/**
	 * One cached factory per mode, so both contexts exist at once if getInstance is called with
	 * true and with false.
	 */
	private static ProxyFactory proxyFactory;
	private static ProxyFactory proxyFactoryTest;
	private ApplicationContext context;
	private AchievementProxy achievementProxy;
	private FriendProxy friendProxy;
	private HaoProxy haoProxy;
	private HttpClient httpClient;
	private LoginProxy loginProxy;
	private MessageProxy messageProxy;
	private MiscHttpProxy miscHttpProxy;
	private UserInfoProxy userInfoProxy;
	private UserstatusProxy userstatusProxy;
	private VerifyProxy verifyProxy;
	private VipProxy vipProxy;

	/**
	 * singleton model
	 * 
	 * @return testing or release instance
	 */
	public static ProxyFactory getInstance() {
		return getInstance(PROXY_TESTING);
	} // end getInstance()

	/**
	 * singleton model to get proxy instance: testing or release
	 * 
	 * @param test
	 * @return testing or release instance
	 */
	public static synchronized ProxyFactory getInstance(boolean test) {
		// synchronized makes the null check and the creation one step, so concurrent first calls
		// for the same mode build only one factory and one context.
		if (test) {
			if (proxyFactoryTest == null) {
				proxyFactoryTest = new ProxyFactory(test);
			}
			return proxyFactoryTest;
		} else {
			if (proxyFactory == null) {
				proxyFactory = new ProxyFactory(test);
			}
			return proxyFactory;
		}
	} // end getInstance(boolean test)

	/**
	 * check if classpath Contains the file named: proxyTesting
	 */
	public static boolean isProxyTest() {
		// The stream only tests whether the resource exists; when it does, it is closed unread.
		InputStream is = ProxyFactory.class
				.getResourceAsStream("/proxyTesting");
		if (is == null) {
			String info = "ProxyFactory Default Mode: RELEASE\nIf you want to use testing mode:put an empty file named 'proxyTesting' in your classpath";
			// Both outcomes log at error level and also print to stderr, so the chosen mode shows
			// up whatever the logging setup.
			log.error(info);
			System.err.println(info);
			return false;
		} else {
			CloseableHelper.closeSilently(is);
			String info = "ProxyFactory Default Mode: TESTING";
			log.error(info);
			System.err.println(info);
			return true;
		}
	} // end isProxyTest()

	public static void main(String[] args) {
		// Running this class alone shows whether the default mode's context loads or throws.
		getInstance();
	} // end main

	private ProxyFactory(boolean test) {
		String mainXml = "classpath:com/cyvolio/proxy/conf/proxyContext.xml";
		String configXml;
		if (test) {
			configXml = "classpath:com/cyvolio/proxy/conf/configTestContext.xml";
		} else {
			configXml = "classpath:com/cyvolio/proxy/conf/configReleaseContext.xml";
		} // end if(test)

		// If either XML fails to load, the exception leaves the constructor and getInstance, the
		// singleton field stays null, and a later call tries again.
		context = new ClassPathXmlApplicationContext(mainXml, configXml);
	}

	public AchievementProxy getAchievementProxy() {
		// Fetched only while the field is null, and the field is not guarded by the class lock
		// used in getInstance.
		if (achievementProxy == null) {
			achievementProxy = BeanUtil.getTypedBean(context,
					AchievementProxy.class);
		} // end if
		return achievementProxy;
	} // end getAchievementProxy()

	public FriendProxy getFriendProxy() {
		if (friendProxy == null) {
			friendProxy = BeanUtil.getTypedBean(context,
					FriendProxy.class);
		} // end if
		return friendProxy;
	} // end getFriendProxy()

	public HaoProxy getHaoProxy() {
		if (haoProxy == null) {
			haoProxy = BeanUtil.getTypedBean(context, HaoProxy.class);
		} // end if
		return haoProxy;
	} // end getHaoProxy()

	public HttpClient getHttpClient() {
		if (httpClient == null) {
			// Looked up by the concrete SimpleHttpClient type rather than HttpClient; in the
			// default mode this is the same client HttpClientUtil uses.
			httpClient = BeanUtil.getTypedBean(context,
					SimpleHttpClient.class);
		} // end if
		return httpClient;
	} // end getHttpClient()

	public LoginProxy getLoginProxy() {
		if (loginProxy == null) {
			loginProxy = BeanUtil.getTypedBean(context,
					LoginProxy.class);
		} // end if
		return loginProxy;
	} // end getLoginProxy()

	public MessageProxy getMessageProxy() {
		if (messageProxy == null) {
			messageProxy = BeanUtil.getTypedBean(context,
					MessageProxy.class);
		} // end if
		return messageProxy;
	} // end getMessageProxy()

	public MiscHttpProxy getMiscHttpProxy() {
		if (miscHttpProxy == null) {
			miscHttpProxy = BeanUtil.getTypedBean(context,
					MiscHttpProxy.class);
		} // end if
		return miscHttpProxy;
	} // end getMiscHttpProxy()

	public UserInfoProxy getUserInfoProxy() {
		if (userInfoProxy == null) {
			userInfoProxy = BeanUtil.getTypedBean(context,
					UserInfoProxy.class);
		} // end if
		return userInfoProxy;
	} // end getUserInfoProxy()

	public UserstatusProxy getUserstatusProxy() {
		if (userstatusProxy == null) {
			userstatusProxy = BeanUtil.getTypedBean(context,
					UserstatusProxy.class);
		} // end if
		return userstatusProxy;
	} // end getUserstatusProxy()

	public VerifyProxy getVerifyProxy() {
		if (verifyProxy == null) {
			verifyProxy = BeanUtil.getTypedBean(context,
					VerifyProxy.class);
		} // end if
		return verifyProxy;
	} // end getVerifyProxy()

	public VipProxy getVipProxy() {
		if (vipProxy == null) {
			vipProxy = BeanUtil.getTypedBean(context, VipProxy.class);
		} // end if
		return vipProxy;
	} // end getVipProxy()

}
