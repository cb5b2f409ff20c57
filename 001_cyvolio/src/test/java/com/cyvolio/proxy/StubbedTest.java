package com.cyvolio.proxy;

import com.cyvolio.stubs.Stubs;

import org.junit.BeforeClass;

/** starts the stubs in-process and takes the proxies from the testing ProxyFactory, as the program does */
public abstract class StubbedTest {
	/**
	 * The stub knows this session as user 501. Tests derive invalid ids by cutting or altering it.
	 */
	static final String SESSION_501 = "u8jzPde0IgxLd6GncfBAepfJBd0Kh8oOOL8dKLzdocJ2isAjIhKtJ0RlgLKOmxgJTeKdNnFRIBXuDL7DxtpYlSXpfKtHF4vUCsMehGAkWvj7FAc9QeWJKY40uvSwMFLZ";
	static ProxyFactory factory;

	@BeforeClass
	public static void startStubs() throws Exception {
		Stubs.start();
		// true selects the testing context, whose proxies point at the stubs.
		factory = ProxyFactory.getInstance(true);
	}
}
