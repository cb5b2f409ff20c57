package com.cyvolio.stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Stand-ins for the platform's text-protocol servers (not the real servers): login (getusrinfor),
 * hao (digit account check) and captcha verify.
 */
class TextStubs {
	/** login key = account field */
	private static final String[][] LOGIN_KEYS = { { "usrid", "userno" }, { "usrname", "usrname" },
			{ "usrnewno", "usernewno" }, { "nickname", "nickname" }, { "sex", "sex" }, { "isvip", "isvip" },
			{ "sessionid", "sessionid" }, { "account", "account" }, { "onlinetime", "onlinetime" },
			{ "dlfilenum", "dlfilenum" }, { "dlbytes", "dlfilebytes" }, { "savetime", "savetime" },
			{ "deadlink", "deadlinks" }, { "usertype", "usertype" } };

	/** reads "getusrinfor\n" and 128 characters of sessionid; answers 200 and key=value lines, or result:404 */
	static Stubs.Handler login(final StubData data) {
		return new Stubs.Handler() {
			public void handle(Socket socket) throws Exception {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				StringBuilder line = new StringBuilder();
				for (int c = in.read(); c != '\n' && c >= 0; c = in.read()) {
					line.append((char) c);
				}
				byte[] sessionid = new byte[128];
				in.readFully(sessionid);
				StringBuilder answer = new StringBuilder();
				synchronized (data) {
					Map<String, String> a = data.find("sessionid", new String(sessionid, "GBK"));
					if (!line.toString().equals("getusrinfor")) {
						answer.append("result:401\n");
					} else if (a == null) {
						answer.append("result:404\n");
					} else {
						answer.append("200\n");
						for (String[] k : LOGIN_KEYS) {
							if (a.get(k[1]) != null) {
								answer.append(k[0]).append('=').append(a.get(k[1])).append('\n');
							}
						}
					}
				}
				write(socket, answer.toString());
			}
		};
	}

	/** reads request:check, id:N lines and a blank line; answers 200, the registered digit accounts, a blank line */
	static Stubs.Handler hao(final StubData data) {
		return new Stubs.Handler() {
			public void handle(Socket socket) throws Exception {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				StringBuilder answer = new StringBuilder("200\n");
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					line = line.trim();
					synchronized (data) {
						if (line.startsWith("id:") && data.find("digit", line.substring(3)) != null) {
							answer.append(line).append('\n');
						}
					}
				}
				write(socket, answer.append('\n').toString());
			}
		};
	}

	/**
	 * reads "GET /verify/{input}/{key} HTTP/1.1" and the headers; answers the bare verdict line, then the
	 * same verdict as the body of a plain HTTP/1.1 response
	 */
	static Stubs.Handler verify(final StubData data) {
		return new Stubs.Handler() {
			public void handle(Socket socket) throws Exception {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				String[] request = String.valueOf(in.readLine()).split(" ");
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					// headers
				}
				String[] path = request.length > 1 ? request[1].split("/") : new String[0];
				String verdict;
				synchronized (data) {
					verdict = path.length == 4 ? verdict(data, URLDecoder.decode(path[2], "UTF-8"),
							URLDecoder.decode(path[3], "UTF-8")) : "403";
				}
				write(socket, verdict + "\r\nHTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: "
						+ verdict.length() + "\r\nConnection: close\r\n\r\n" + verdict);
			}
		};
	}

	/** @return 200 when key names a captcha whose code equals input, else 403 */
	static String verdict(StubData data, String input, String key) {
		return input.equals(data.captchas.get(key)) ? "200" : "403";
	}

	private static void write(Socket socket, String answer) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(answer.getBytes("GBK"));
		out.flush();
	}
}
