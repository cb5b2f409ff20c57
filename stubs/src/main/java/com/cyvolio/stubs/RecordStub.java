package com.cyvolio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's login and user-centre record servers (not the real servers).
 * Record protocol, big-endian: int record length (counting itself), then rows, each an int row
 * length followed by fields, each int field length (8 + name + value), int name length, name,
 * int value length, value in GBK. The request's first field is "request"; the answer is one record
 * whose fields are named like the response class's fields, result 200 or a ResultConstant code.
 */
class RecordStub implements Stubs.Handler {
	private static final Charset GBK = Charset.forName("GBK");
	private static final List<String> BASE = Arrays.asList("birthday", "city", "country", "nickname", "province",
			"sex", "state", "usernewno", "usertype", "usrname", "zipcode", "maxres", "lastvisittime", "isfillbaseinfor",
			"downtype", "upgradetype", "isgoodnum", "roleid", "balanceaccount", "balancetime", "unbalancetime", "sig");
	private static final List<String> SCORE = Arrays.asList("account", "onlinetime", "dlfilenum", "dlfilebytes",
			"isuservip", "uservip", "savetime", "deadlinks", "orderaccount");
	private static final List<String> SEC = Arrays.asList("registertype", "md5psw", "registerdate", "idcardno", "mail",
			"mobile", "msn", "truename", "pswgetbackques", "pswgetbackans", "qq", "telphone", "address", "answer1",
			"answer2", "answer3", "question1", "question2", "question3", "mail_status");
	private static final List<String> USRINFOR = Arrays.asList("usrname", "usernewno", "usertype", "nickname", "sex",
			"registertype", "account", "onlinetime", "dlfilenum", "dlfilebytes", "savetime", "deadlinks");
	/** answered by Resp_set, which holds the result alone */
	private static final List<String> SET_REQUESTS = Arrays.asList("setuserinfo", "bind", "changepass");
	private static final List<String> REQUEST_FIELDS = Arrays.asList("request", "userid", "usertype");

	private final StubData data;

	RecordStub(StubData data) {
		this.data = data;
	}

	/** answers each record of the connection until the client closes it */
	public void handle(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		while (true) {
			int len;
			try {
				len = in.readInt();
			} catch (EOFException e) {
				return;
			}
			byte[] record = new byte[len - 4];
			in.readFully(record);
			List<Map<String, String>> answer;
			synchronized (data) {
				answer = answer(parse(ByteBuffer.wrap(record)).get(0));
			}
			out.write(encode(answer));
			out.flush();
		}
	}

	private List<Map<String, String>> answer(Map<String, String> req) {
		String request = String.valueOf(req.get("request"));
		Map<String, String> row = new LinkedHashMap<String, String>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row);
		int usertype = req.containsKey("usertype") ? Integer.parseInt(req.get("usertype")) : -1;
		Map<String, String> a = data.findUser(req.get("userid"), usertype);
		int result = 200;
		if (request.equals("getusrinfor")) {
			a = data.find("sessionid", req.get("sessionid"));
			if (a != null) {
				copy(a, USRINFOR, row);
				row.put("usrno", a.get("userno"));
				row.put("username", a.get("usrname"));
			}
		} else if (request.equals("getuserinfo_base")) {
			copy(a, BASE, row);
		} else if (request.equals("getuserinfo_score")) {
			copy(a, SCORE, row);
		} else if (request.equals("getuserinfo_sec")) {
			copy(a, SEC, row);
		} else if (request.equals("getuserinfo")) {
			List<String> asked = new ArrayList<String>(req.keySet());
			asked.removeAll(REQUEST_FIELDS);
			copy(a, asked, row);
		} else if (request.equals("setuserinfo")) {
			for (Map.Entry<String, String> e : req.entrySet()) {
				if (a != null && !REQUEST_FIELDS.contains(e.getKey())) {
					a.put(e.getKey(), e.getValue());
				}
			}
		} else if (request.equals("id2name")) {
			String nametype = req.get("nametype");
			String field = "1".equals(nametype) ? "nickname" : "8".equals(nametype) ? "sessionid" : null;
			if (a != null && field == null) {
				result = 403;
			} else if (a != null) {
				Map<String, String> nameRow = new LinkedHashMap<String, String>();
				nameRow.put("name", a.get(field));
				nameRow.put("nametype", nametype);
				rows.add(nameRow);
			}
		} else if (request.equals("registeruser")) {
			if (usertype < 0 || usertype >= StubData.USERTYPE_FIELD.length || usertype == 2) {
				result = 413;
			} else if (a != null) {
				result = 300;
			} else {
				a = data.account(data.accounts.lastKey() + 1);
				for (Map.Entry<String, String> e : req.entrySet()) {
					if (!REQUEST_FIELDS.contains(e.getKey())) {
						a.put(e.getKey(), e.getValue());
					}
				}
				a.put(StubData.USERTYPE_FIELD[usertype], req.get("userid"));
			}
		} else if (request.equals("register")) {
			a = data.find("userno", req.get("userno"));
			if (a != null) {
				a.put("sessionid", StubData.newSessionid());
				row.put("sessionid", a.get("sessionid"));
			}
		} else if (request.equals("bind")) {
			int nametype = Integer.parseInt(req.get("nametype"));
			Map<String, String> owner = data.findUser(req.get("name"), nametype);
			if (a != null && nametype != 4 && nametype != 5) {
				result = 413;
			} else if (a != null && owner != null && owner != a) {
				result = 406;
			} else if (a != null && a.get(StubData.USERTYPE_FIELD[nametype]) != null) {
				result = 405;
			} else if (a != null) {
				a.put(StubData.USERTYPE_FIELD[nametype], req.get("name"));
			}
		} else if (request.equals("changepass")) {
			if (a != null && !a.get("md5psw").equals(req.get("useroldpass"))) {
				result = 412;
			} else if (a != null) {
				a.put("md5psw", req.get("usernewpass"));
			}
		} else if (request.equals("checksessionid")) {
			a = data.find("userno", req.get("userid"));
			if (a != null && !String.valueOf(req.get("sessionid")).equals(a.get("sessionid"))) {
				result = 403;
			} else if (a != null) {
				row.put("appid", req.get("clientoperationid"));
			}
		} else if (request.equals("verify")) {
			a = data.find("jumpkey", req.get("jumpkey"));
		} else if (!request.equals("name2id")) {
			result = 401;
		}
		if (a == null && result == 200) {
			result = 404;
		}
		// the fields of the first row are filled only on success
		row.put("result", String.valueOf(result));
		if (result == 200 && !SET_REQUESTS.contains(request)) {
			row.put("userno", a.get("userno"));
		}
		return rows;
	}

	private static void copy(Map<String, String> from, List<String> names, Map<String, String> to) {
		for (String name : names) {
			if (from != null && from.get(name) != null) {
				to.put(name, from.get(name));
			}
		}
	}

	private static List<Map<String, String>> parse(ByteBuffer record) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (record.remaining() > 0) {
			int rowEnd = record.getInt() + record.position();
			Map<String, String> row = new LinkedHashMap<String, String>();
			while (record.position() < rowEnd) {
				record.getInt();
				String name = string(record);
				row.put(name, string(record));
			}
			rows.add(row);
		}
		return rows;
	}

	private static String string(ByteBuffer buf) {
		byte[] b = new byte[buf.getInt()];
		buf.get(b);
		return new String(b, GBK);
	}

	private static byte[] encode(List<Map<String, String>> rows) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		for (Map<String, String> row : rows) {
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			DataOutputStream f = new DataOutputStream(fields);
			for (Map.Entry<String, String> e : row.entrySet()) {
				byte[] name = e.getKey().getBytes(GBK);
				byte[] value = String.valueOf(e.getValue()).getBytes(GBK);
				f.writeInt(8 + name.length + value.length);
				f.writeInt(name.length);
				f.write(name);
				f.writeInt(value.length);
				f.write(value);
			}
			out.writeInt(fields.size());
			out.write(fields.toByteArray());
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		new DataOutputStream(record).writeInt(body.size() + 4);
		body.writeTo(record);
		return record.toByteArray();
	}
}
