/*
 * Drives XLCbinRecordCodec.send directly with request and response message pairs against the
 * record stub. It covers registration, sessions, binding, password change and user-info calls,
 * together with the numeric result each one returns. Result 200 marks success here, and the
 * failure cases carry codes such as 300, 403, 404, 405, 406 and 412. Further tests cover a closed
 * port, the same messages sent through a Netty client pipeline, and getRequestName reading an
 * encoded frame.
 */
package com.cyvolio.proxy.socket.cbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.proxy.socket.bin.req.Req_bind;
import com.cyvolio.proxy.socket.bin.req.Req_changepass;
import com.cyvolio.proxy.socket.bin.req.Req_checksessionid;
import com.cyvolio.proxy.socket.bin.req.Req_getuserinfo;
import com.cyvolio.proxy.socket.bin.req.Req_getuserinfo_of;
import com.cyvolio.proxy.socket.bin.req.Req_getusrinfor;
import com.cyvolio.proxy.socket.bin.req.Req_id2name;
import com.cyvolio.proxy.socket.bin.req.Req_name2id;
import com.cyvolio.proxy.socket.bin.req.Req_register;
import com.cyvolio.proxy.socket.bin.req.Req_registeruser;
import com.cyvolio.proxy.socket.bin.req.Req_setuserinfo;
import com.cyvolio.proxy.socket.bin.req.Req_verify;
import com.cyvolio.proxy.socket.bin.req.UserinfoOptionField;
import com.cyvolio.proxy.socket.bin.resp.Resp_checksessionid;
import com.cyvolio.proxy.socket.bin.resp.Resp_getuserinfo;
import com.cyvolio.proxy.socket.bin.resp.Resp_getuserinfo_base;
import com.cyvolio.proxy.socket.bin.resp.Resp_getusrinfor;
import com.cyvolio.proxy.socket.bin.resp.Resp_id2name;
import com.cyvolio.proxy.socket.bin.resp.Resp_name2id;
import com.cyvolio.proxy.socket.bin.resp.Resp_register;
import com.cyvolio.proxy.socket.bin.resp.Resp_registeruser;
import com.cyvolio.proxy.socket.bin.resp.Resp_set;
import com.cyvolio.proxy.socket.bin.resp.Resp_verify;
import com.cyvolio.proxy.socket.cbin.msg.AbstarctEncodeMessage;
import com.cyvolio.proxy.socket.cbin.msg.DefaultDecodeMessage;
import com.cyvolio.stubs.Stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class XLCbinRecordCodecTest {
	/**
	 * These are local user-type bytes placed into the requests below.
	 */
	static final byte OLD = 0, INNER = 2, MAIL = 4;

	@BeforeClass
	public static void startStubs() throws Exception {
		Stubs.start();
	}

	/**
	 * send fills the passed response in place instead of returning one, and this helper hands it
	 * back so assertions can chain. The timeout is 3000 ms.
	 */
	static <T extends DefaultDecodeMessage> T send(AbstarctEncodeMessage req, T resp) {
		XLCbinRecordCodec.send(Stubs.HOST, Stubs.RECORD_PORT, 3000, req, resp);
		return resp;
	}

	@Test
	public void registerBindAndChangePassword() {
		// nanoTime makes the name new on each run, so the first registration gives 200 and the
		// same name registered again gives 300.
		String name = "user" + System.nanoTime();
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(Req_registeruser.OptionField.nickname.name(), "新用户");
		Resp_registeruser registered = send(new Req_registeruser(name, OLD, "md5-1", options), new Resp_registeruser());
		assertEquals(200, registered.getResult());
		assertEquals(300, send(new Req_registeruser(name, OLD, "md5-1", options), new Resp_registeruser()).getResult());
		long userno = registered.getUserno();

		// The registered user number gets a 128-character session id, and user number -1 gets 404.
		Resp_register session = send(new Req_register(userno), new Resp_register());
		assertEquals(128, session.getSessionid().length());
		assertEquals(404, send(new Req_register(-1), new Resp_register()).getResult());
		// The check takes the user number, an app id byte and the session id, and the app id comes
		// back as the text "7". A wrong session id fails.
		Resp_checksessionid checked = send(new Req_checksessionid(userno, (byte) 7, session.getSessionid()), new Resp_checksessionid());
		assertTrue(checked.isOk());
		assertEquals(userno, checked.getUserno());
		assertEquals("7", checked.getAppid());
		assertFalse(send(new Req_checksessionid(userno, (byte) 7, "stale"), new Resp_checksessionid()).isOk());

		String mail = name + "@mail.example";
		// The first bind of a fresh mail gives 200. Another account, alice, binding the same mail
		// gives 406, and the bound account binding a second mail gives 405.
		assertEquals(200, send(new Req_bind(name, OLD, mail, MAIL), new Resp_set()).getResult());
		assertEquals(406, send(new Req_bind("alice", OLD, mail, MAIL), new Resp_set()).getResult());
		assertEquals(405, send(new Req_bind(name, OLD, "other@mail.example", MAIL), new Resp_set()).getResult());
		assertEquals(userno, send(new Req_name2id(mail, MAIL), new Resp_name2id()).getUserno());

		// changepass checks the old password hash first: a wrong one gives 412 and the right one
		// gives 200.
		assertEquals(412, send(new Req_changepass(name, OLD, "wrong", "md5-2"), new Resp_set()).getResult());
		assertEquals(200, send(new Req_changepass(name, OLD, "md5-1", "md5-2"), new Resp_set()).getResult());
		// Only the listed option fields are asked for, so mail stays null although this account
		// has a bound mail.
		Resp_getuserinfo info = send(new Req_getuserinfo_of(mail, MAIL, UserinfoOptionField.md5psw,
				UserinfoOptionField.nickname, UserinfoOptionField.usrname), new Resp_getuserinfo());
		assertEquals("md5-2", info.getMd5psw());
		assertEquals("新用户", info.getNickname());
		assertEquals(name, info.getUserAccount());
		assertEquals(null, info.getMail());
	}

	@Test
	public void readAndSetUserInfo() {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put(Req_setuserinfo.OptionField.city.name(), "杭州");
		// The city is set through the user name of type OLD and read back through inner id 502, so
		// both identify the same user.
		assertTrue(send(new Req_setuserinfo("bob", OLD, fields), new Resp_set()).isOk());
		Resp_getuserinfo_base base = send(new Req_getuserinfo("502", INNER, Req_getuserinfo.GetuserinfoType.getuserinfo_base), new Resp_getuserinfo_base());
		assertEquals("杭州", base.getCity());
		assertEquals("bob", base.getUsrname());
		assertEquals(404, send(new Req_setuserinfo("nobody", OLD, fields), new Resp_set()).getResult());

		// id2name returns a map from name type to name. Name type 3 gives 403.
		Resp_id2name names = send(new Req_id2name("501", INNER, (byte) 1), new Resp_id2name());
		assertEquals(501, names.getUserno());
		assertEquals(Collections.singletonMap((byte) 1, "爱丽丝"), names.getNametype2name());
		assertEquals(403, send(new Req_id2name("501", INNER, (byte) 3), new Resp_id2name()).getResult());

		// This is the same session string the proxy tests use for user 501.
		Resp_getusrinfor login = send(new Req_getusrinfor(
				"u8jzPde0IgxLd6GncfBAepfJBd0Kh8oOOL8dKLzdocJ2isAjIhKtJ0RlgLKOmxgJTeKdNnFRIBXuDL7DxtpYlSXpfKtHF4vUCsMehGAkWvj7FAc9QeWJKY40uvSwMFLZ"),
				new Resp_getusrinfor());
		assertEquals(501, login.getUserno());
		assertEquals("alice", login.getUsername());
		assertEquals(404, send(new Req_getusrinfor("unknown"), new Resp_getusrinfor()).getResult());

		// Req_verify resolves a token to a user number, and an unknown token gives 404.
		assertEquals(502, send(new Req_verify("jk-502-c81e0d"), new Resp_verify()).getUserno());
		assertEquals(404, send(new Req_verify("jk-none"), new Resp_verify()).getResult());
	}

	@Test
	public void closedPortLeavesTheDefaultResult() {
		Resp_verify resp = new Resp_verify();
		// With nothing listening on port 1, send leaves the response with its default result of 11
		// instead of throwing.
		XLCbinRecordCodec.send(Stubs.HOST, 1, 1000, new Req_verify("jk-502-c81e0d"), resp);
		assertEquals(11, resp.getResult());
	}

	@Test
	public void requestThroughNettyPipeline() throws Exception {
		// The handler adds each decoded answer to this one-slot queue. poll waits up to 5 seconds,
		// so a missing answer surfaces as a NullPointerException on the next line.
		final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
		ClientBootstrap client = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		client.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				// The encoder writes request messages, and the decoder is told which response
				// class to build from the reply.
				return Channels.pipeline(XLCbinEncoder.INSTANCE, new XLCBinDecoder(Resp_name2id.class),
						new SimpleChannelUpstreamHandler() {
							public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
								answers.add(e.getMessage());
							}
						});
			}
		});
		try {
			Channel channel = client.connect(new InetSocketAddress(Stubs.HOST, Stubs.RECORD_PORT)).awaitUninterruptibly().getChannel();
			channel.write(new Req_name2id("bob", OLD));
			Resp_name2id resp = (Resp_name2id) answers.poll(5, TimeUnit.SECONDS);
			assertEquals(200, resp.getResult());
			assertEquals(502, resp.getUserno());
			channel.close().awaitUninterruptibly();
		} finally {
			// releaseExternalResources shuts down the client's thread pools, and the finally block
			// makes sure this happens even when an assertion fails.
			client.releaseExternalResources();
		}
	}

	@Test
	public void getRequestNameLeavesTheStreamWhereItWas() throws Exception {
		// getRequestName reads the request name from the encoded bytes. The readInt after it must
		// still see the leading length, equal to the whole array, so reading the name does not use
		// up input.
		byte[] bytes = XLCbinRecordCodec.encode(new Req_getuserinfo("501", INNER, Req_getuserinfo.GetuserinfoType.getuserinfo_sec)).array();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals("getuserinfo_sec", XLCbinRecordCodec.getRequestName(in));
		assertEquals(bytes.length, in.readInt());
	}
}
