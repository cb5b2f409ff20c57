package com.cyvolio.stubs;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the platform's data (not the real servers): the state that every stub server reads
 * and writes, seeded from data.properties. Callers lock on it.
 */
class StubData {
	/** the account field that holds a userid of each usertype (UserTypeConstant: 0 old name ... 5 mobile) */
	static final String[] USERTYPE_FIELD = { "usrname", "usernewno", "userno", "idcardno", "mail", "mobile" };
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	final TreeMap<Long, Map<String, String>> accounts = new TreeMap<Long, Map<String, String>>();
	/** uid -> medals {id, status, time} */
	final Map<Long, List<String[]>> medals = new HashMap<Long, List<String[]>>();
	/** uid -> friend uid -> remark */
	final Map<Long, Map<Long, String>> friends = new HashMap<Long, Map<Long, String>>();
	/** friend requests waiting for consent {from, to, remark, message} */
	final List<String[]> friendRequests = new ArrayList<String[]>();
	/** messages {uid, sys_type, time, title, content}, newest first */
	final List<String[]> messages = new ArrayList<String[]>();
	final Map<String, String> captchas = new HashMap<String, String>();
	/** groups {id, name, notice} */
	final List<String[]> groups = new ArrayList<String[]>();
	final Set<String> cards = new HashSet<String>();

	StubData() throws Exception {
		Properties p = new Properties();
		Reader in = new InputStreamReader(StubData.class.getResourceAsStream("data.properties"), "UTF-8");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (String key : new TreeMap<Object, Object>(p).keySet().toArray(new String[0])) {
			String value = p.getProperty(key);
			String[] k = key.split("\\.", 3);
			if (k[0].equals("account")) {
				account(Long.parseLong(k[1])).put(k[2], value);
			} else if (k[0].equals("captcha")) {
				captchas.put(k[1], value);
			} else if (k[0].equals("group")) {
				String[] v = value.split("\\|");
				groups.add(new String[] { k[1], v[0], v[1] });
			} else if (k[0].equals("card")) {
				Collections.addAll(cards, value.split(","));
			} else if (k[0].equals("medal")) {
				for (String m : value.split(",")) {
					medalsOf(Long.parseLong(k[1])).add(m.split(":", 3));
				}
			} else if (k[0].equals("friend")) {
				for (String f : value.split(",")) {
					String[] v = f.split(":", 2);
					friendsOf(Long.parseLong(k[1])).put(Long.parseLong(v[0]), v[1]);
				}
			} else if (k[0].equals("message")) {
				String[] v = value.split("\\|", 4);
				addMessage(k[1], v[0], v[1], v[2], v[3]);
			}
		}
	}

	Map<String, String> account(long userno) {
		Map<String, String> a = accounts.get(userno);
		if (a == null) {
			a = new LinkedHashMap<String, String>();
			a.put("userno", String.valueOf(userno));
			accounts.put(userno, a);
		}
		return a;
	}

	List<String[]> medalsOf(long uid) {
		if (!medals.containsKey(uid)) {
			medals.put(uid, new ArrayList<String[]>());
		}
		return medals.get(uid);
	}

	Map<Long, String> friendsOf(long uid) {
		if (!friends.containsKey(uid)) {
			friends.put(uid, new LinkedHashMap<Long, String>());
		}
		return friends.get(uid);
	}

	/** keeps the list newest first */
	void addMessage(String uid, String sysType, String time, String title, String content) {
		int i = 0;
		while (i < messages.size() && messages.get(i)[2].compareTo(time) > 0) {
			i++;
		}
		messages.add(i, new String[] { uid, sysType, time, title, content });
	}

	/** @return the account whose field equals value, or null */
	Map<String, String> find(String field, String value) {
		for (Map<String, String> a : accounts.values()) {
			if (value != null && value.equals(a.get(field))) {
				return a;
			}
		}
		return null;
	}

	/** @return the account that a userid of that usertype names, or null */
	Map<String, String> findUser(String userid, int usertype) {
		return usertype >= 0 && usertype < USERTYPE_FIELD.length ? find(USERTYPE_FIELD[usertype], userid) : null;
	}

	static String newSessionid() {
		StringBuilder sb = new StringBuilder(128);
		for (int i = 0; i < 128; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
