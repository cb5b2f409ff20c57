package com.cyvolio.stubs;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform's HTTP servers (not the real servers): achievement, friend, message,
 * user status, VIP and HTTP verify by path; as an HTTP proxy, sign.example's card check and
 * group.example's group search, whose absolute-URI requests the JDK server dispatches by path.
 */
class HttpStub implements HttpHandler {
	private final StubData data;
	private final HttpServer server;

	HttpStub(StubData data, int port) throws Exception {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(Stubs.HOST, port), 50);
		server.createContext("/", this);
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) {
		String charset = "UTF-8";
		String body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (!q.containsKey("sessionid") && cookie != null && cookie.startsWith("sessionid=")) {
				q.put("sessionid", cookie.substring("sessionid=".length()));
			}
			synchronized (data) {
				if (path.startsWith("/verify/")) {
					String[] p = path.split("/");
					body = TextStubs.verdict(data, p.length > 2 ? p[2] : "", p.length > 3 ? p[3] : "");
				} else if (path.equals("/group_complete")) {
					charset = "GBK";
					body = groupComplete(q.get("ac"));
				} else if (path.equals("/interface.php")) {
					body = "has_signature=" + (data.cards.contains(q.get("userid")) ? 1 : 0);
				} else {
					body = answer(path, q);
				}
			}
		} catch (NumberFormatException e) {
			body = "<error result='2' msg='bad number'/>";
		}
		try {
			byte[] bytes = body.getBytes(charset);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			System.err.println("stub-http: " + e);
		} finally {
			ex.close();
		}
	}

	private String answer(String path, Map<String, String> q) {
		if (path.equals("/query_user_achm")) {
			StringBuilder sb = new StringBuilder("<user_achm uid='").append(q.get("uid")).append("'>");
			int rows = Integer.parseInt(q.get("rows"));
			List<String[]> list = data.medals.get(Long.parseLong(q.get("uid")));
			for (int i = 0; list != null && i < list.size() && rows > 0; i++) {
				String[] m = list.get(i);
				if (m[1].equals(q.get("status"))) {
					sb.append("<achm id='").append(m[0]).append("' status='").append(m[1]).append("' time='").append(m[2]).append("'/>");
					rows--;
				}
			}
			return sb.append("</user_achm>").toString();
		} else if (path.equals("/achm_report")) {
			Integer.parseInt(q.get("product_id"));
			String id = String.valueOf(Integer.parseInt(q.get("achm_id")));
			long uid = Long.parseLong(q.get("uid"));
			if (!data.accounts.containsKey(uid)) {
				return "<achm_report result='1' msg='unknown uid'/>";
			}
			String time = StubData.now();
			if (q.get("can_grant_time") != null) {
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
					f.setLenient(false);
					f.parse(q.get("can_grant_time"));
					time = q.get("can_grant_time") + " 00:00:00";
				} catch (Exception e) {
					return "<achm_report result='2' msg='bad can_grant_time'/>";
				}
			}
			List<String[]> list = data.medalsOf(uid);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i)[0].equals(id)) {
					list.remove(i);
				}
			}
			list.add(0, new String[] { id, "1", time });
			return "<achm_report result='0' msg='ok'/>";
		} else if (path.equals("/get_friend")) {
			Map<String, String> me = data.find("sessionid", q.get("sessionid"));
			if (me == null) {
				return "";
			}
			long uid = Long.parseLong(me.get("userno"));
			int start = Integer.parseInt(q.get("start"));
			int number = Integer.parseInt(q.get("number"));
			List<Map.Entry<Long, String>> all = new ArrayList<Map.Entry<Long, String>>(data.friendsOf(uid).entrySet());
			List<Map.Entry<Long, String>> page = all.subList(Math.min(start, all.size()), Math.min(start + number, all.size()));
			StringBuilder sb = new StringBuilder("<friends uid='").append(uid).append("' group_num='1' friend_number='")
					.append(all.size()).append("' gid='").append(q.get("gid")).append("' group_name='")
					.append("我的好友").append("' gid_friendnumber='").append(all.size()).append("' start='").append(start)
					.append("' number='").append(page.size()).append("'>");
			for (Map.Entry<Long, String> f : page) {
				sb.append("<friend uid='").append(f.getKey()).append("' remark='").append(xml(f.getValue())).append("'/>");
			}
			return sb.append("</friends>").toString();
		} else if (path.equals("/add_friend")) {
			Map<String, String> me = data.find("sessionid", q.get("sessionid"));
			Map<String, String> other = data.find("userno", q.get("uid"));
			if (me == null || other == null || me == other) {
				return "<add_friend code='1' errmsg='unknown session or uid'/>";
			}
			data.friendRequests.add(new String[] { me.get("userno"), other.get("userno"), q.get("remark"), q.get("message") });
			return "<add_friend code='0' errmsg=''/>";
		} else if (path.equals("/friend_lixian_opr")) {
			Map<String, String> me = data.find("userno", q.get("myid"));
			Map<String, String> other = data.find("userno", q.get("uid"));
			if (me == null || other == null || me == other) {
				return "<friend_lixian_opr code='1' errmsg='unknown myid or uid'/>";
			}
			long a = Long.parseLong(me.get("userno"));
			long b = Long.parseLong(other.get("userno"));
			data.friendsOf(a).put(b, String.valueOf(other.get("nickname")));
			data.friendsOf(b).put(a, String.valueOf(me.get("nickname")));
			return "<friend_lixian_opr code='0' errmsg=''/>";
		} else if (path.equals("/send_sys_msg")) {
			String[] user = String.valueOf(q.get("recv_user")).split(":");
			Map<String, String> to = data.findUser(user[0], user.length > 1 ? Integer.parseInt(user[1]) : 2);
			if (to == null) {
				return "<send_sys_msg result='1' msg='unknown recv_user'/>";
			}
			data.addMessage(to.get("userno"), String.valueOf(Integer.parseInt(q.get("sys_type"))), StubData.now(),
					q.containsKey("title") ? q.get("title") : "", q.get("content"));
			return "<send_sys_msg result='0' msg='ok'/>";
		} else if (path.equals("/get_dynamic_msg")) {
			List<String[]> mine = new ArrayList<String[]>();
			for (String[] m : data.messages) {
				if (m[0].equals(q.get("userid")) && m[1].equals(q.get("sys_type"))) {
					mine.add(m);
				}
			}
			int start = Integer.parseInt(q.get("start"));
			int row = Integer.parseInt(q.get("row"));
			StringBuilder sb = new StringBuilder("<dynamic_msg result='0' count='").append(mine.size()).append("'>");
			for (String[] m : mine.subList(Math.min(start, mine.size()), Math.min(start + row, mine.size()))) {
				sb.append("<imsg><content>").append(xml(m[4])).append("</content><create_time>").append(m[2])
						.append("</create_time></imsg>");
			}
			return sb.append("</dynamic_msg>").toString();
		} else if (path.equals("/get")) {
			StringBuilder sb = new StringBuilder("<userstatus code=\"0\">");
			for (String uid : String.valueOf(q.get("uid_list")).split("\\|")) {
				Map<String, String> a = data.find("userno", uid);
				if (a != null) {
					sb.append("<online number=\"1\"><node uid=\"").append(uid).append("\" mask=\"").append(a.get("mask"))
							.append("\"/></online>");
				}
			}
			return sb.append("</userstatus>").toString();
		} else if (path.equals("/vip")) {
			List<String> vas = new ArrayList<String>();
			for (String user : String.valueOf(q.get("vip_get_user_vas")).split(",")) {
				String[] u = user.split(":");
				Map<String, String> a = u.length == 2 ? data.findUser(u[0], Integer.parseInt(u[1])) : null;
				if (a != null) {
					vas.add(a.get("userno") + "," + a.get("isvip") + "," + a.get("grow") + "," + a.get("paytype") + ","
							+ a.get("expire"));
				}
			}
			return "ret=0&user_vas=" + String.join("|", vas);
		} else if (path.equals("/cache")) {
			Map<String, String> a = data.find("userno", q.get("userid"));
			if (a == null) {
				return "ret=1";
			}
			long daily = ChronoUnit.DAYS.between(LocalDate.now(),
					LocalDate.parse(a.get("expire"), DateTimeFormatter.BASIC_ISO_DATE));
			StringBuilder sb = new StringBuilder("ret=0");
			for (String k : new String[] { "userno", "isvip", "level", "grow", "payid", "payname", "daily", "expire",
					"autodeduct", "remind", "uservas" }) {
				sb.append('&').append(k.equals("userno") ? "userid" : k).append('=')
						.append(k.equals("daily") ? String.valueOf(daily) : a.get(k));
			}
			return sb.toString();
		}
		return "";
	}

	/** three JavaScript lists: the ids, names and notices of the groups whose name holds the keyword */
	private String groupComplete(String keyword) {
		List<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), notices = new ArrayList<String>();
		for (String[] g : data.groups) {
			if (keyword != null && g[1].contains(keyword)) {
				ids.add('"' + g[0] + '"');
				names.add('"' + g[1] + '"');
				notices.add('"' + g[2] + '"');
			}
		}
		return "var gids = new Array(" + String.join(",", ids) + ");\nvar names = new Array(" + String.join(",", names)
				+ ");\nvar notices = new Array(" + String.join(",", notices) + ");\n";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					try {
						q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					} catch (Exception e) {
						q.put(pair.substring(0, i), pair.substring(i + 1));
					}
				}
			}
		}
		return q;
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
