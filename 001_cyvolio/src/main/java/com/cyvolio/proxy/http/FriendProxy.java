/*
 * Calls a friend service over HTTP GET to list a user's friends and to add friends with or without
 * the other user's consent. get_friend_string fetches the raw list and get_friend_vo parses it
 * into a FriendInfo holding Friend entries; the add methods parse their replies themselves into a
 * "code : …,errmsg : …" string. The request methods return null after logging when the request or
 * reading fails, and abort the request in finally once it exists.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.spring.Config;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;
import com.cyvolio.util.XmlUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.util.EntityUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FriendProxy {
	private static final Logger log = Log.getLogger();
	@Autowired
	private HttpClient httpClient;
	@Config("friend.host")
	private String host;
	/**
	 * Never assigned in this class, so it stays 0; URIUtils.createURI writes a port only when it
	 * is positive, so requests go to the scheme's default port.
	 */
	private int port;
	private static final int GID = 0; // 分组ID
	private static final int START = 0; // 开始位置
	private static final int NUMBER = 9999; // 好友数量
	
	/**
	 * Non-static, as is Friend inside it, so each instance needs an enclosing object;
	 * get_friend_vo creates Friend through friendInfo.new.
	 */
	public class FriendInfo{
		private long uid; 			 // UID
		private int group_num; 		 // 分组个数
		private int friend_number;   // 好友总数
		private int gid; 			 // 分组GID 
		private String group_name;   // 分组名
		private int gid_friendnumber;// 该分组好友个数 
		private int start; 			 // 起始位置
		private int number; 		 // 返回个数
		
		public class Friend{
			private long uid; 
			private String remark;
			public Friend(long uid, String remark){
				this.uid = uid;
				this.remark = remark;
			}
			public long getUid() {
				return uid;
			}
			public String getRemark() {
				return remark;
			}
			
			@Override
			public String toString(){
				return new StringBuilder("uid : ").append(this.getUid())
						.append(",").append("remark : ").append(this.getRemark())
						.toString();
			}
		}
		private List<Friend> friends; // 为空时,表示没有好友

		public long getUid() {
			return uid;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}
		public int getGroup_num() {
			return group_num;
		}
		public void setGroup_num(int groupNum) {
			group_num = groupNum;
		}
		public int getFriend_number() {
			return friend_number;
		}
		public void setFriend_number(int friendNumber) {
			friend_number = friendNumber;
		}
		public int getGid() {
			return gid;
		}
		public void setGid(int gid) {
			this.gid = gid;
		}
		public String getGroup_name() {
			return group_name;
		}
		public void setGroup_name(String groupName) {
			group_name = groupName;
		}
		public int getGid_friendnumber() {
			return gid_friendnumber;
		}
		public void setGid_friendnumber(int gidFriendnumber) {
			gid_friendnumber = gidFriendnumber;
		}
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getNumber() {
			return number;
		}
		public void setNumber(int number) {
			this.number = number;
		}
		public List<Friend> getFriends() {
			return friends;
		}
		public void setFriends(List<Friend> friends) {
			this.friends = friends;
		}
		
	}
	
	/**
	 * 获取好友列表
	 * @param sessionid
	 * @return 原始响应内容, 出错返回null
	 */
	public String get_friend_string(String sessionid){
		URI uri = null;
		HttpGet httpget = null;
		try {
			
			// With the constants the query reads sessionid=<id>&type=3&gid=0&start=0&number=9999;
			// the session id is appended unencoded, so characters illegal in a URI make createURI
			// throw and the method return null.
			uri = URIUtils.createURI("http", host, port, "/get_friend",
					new StringBuilder("sessionid=").append(sessionid).append("&")
						.append("type=3&")
						.append("gid=").append(GID).append("&")
						.append("start=").append(START).append("&")
						.append("number=").append(NUMBER).toString(), null);
			
			log.debug("httpget url:{}", uri);
			httpget = new HttpGet(uri);
			
			httpget.addHeader("Cookie", new StringBuilder("sessionid=").append(sessionid).toString());

			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// utf-8 is used only when the response declares no charset.
			String r = EntityUtils.toString(entity,"utf-8");
			log.debug("content:{}", r);
			return r;
		} catch (Exception e) {
			log.error(new StringBuilder("httpget -ERROR- ").append(uri)
					.toString(), e);
			return null;
		} finally {
			if (httpget != null) {
				httpget.abort();
			}
		}

	}
	
	/**
	 * 获取好友列表
	 * 
	 * @param sessionid
	 * @return
	 */
	public FriendInfo get_friend_vo(String sessionid){
		// Issues the request through get_friend_string, so network failures arrive here as null.
		String xmlResult = get_friend_string(sessionid);
		
		// A reply StringTools.isEmpty treats as empty gives null, but a non-empty reply with no
		// root yields a FriendInfo with zero counts and null friends.
		if(StringTools.isEmpty(xmlResult))
			return null;
		
		Element root = XmlUtil.getRootNode(xmlResult);
		FriendInfo friendInfo = new FriendInfo();
		if(root != null){
			// Each root attribute read here must be present, and numeric where parsed; otherwise a
			// NullPointerException or NumberFormatException leaves the method uncaught.
			friendInfo.setUid(Long.parseLong(root.attribute("uid").getText()));
			friendInfo.setGroup_num(Integer.parseInt(root.attribute("group_num").getText()));
			friendInfo.setFriend_number(Integer.parseInt(root.attributeValue("friend_number")));
			friendInfo.setGid(Integer.parseInt(root.attributeValue("gid")));
			friendInfo.setGroup_name(root.attributeValue("group_name"));
			friendInfo.setGid_friendnumber(Integer.parseInt(root.attributeValue("gid_friendnumber")));
			friendInfo.setStart(Integer.parseInt(root.attributeValue("start")));
			friendInfo.setNumber(Integer.parseInt(root.attributeValue("number")));
			
			List<Element> elements = XmlUtil.parseXml(root, "friend");
			// Created before the null check, so a root without friend elements still gets an empty
			// list rather than null.
			List<FriendInfo.Friend> friends = new ArrayList<FriendInfo.Friend>();
			if(elements!=null){
				FriendInfo.Friend f = null;
				for(Element element : elements){
					// Each friend element needs a numeric uid; a missing remark just stores null.
					f = friendInfo.new Friend(Long.parseLong(element.attributeValue("uid"))
							, element.attributeValue("remark"));
					friends.add(f);
				}
			}
			friendInfo.setFriends(friends);
		}
		return friendInfo;
	}
	
	/**
	 * 添加好友(需用户同意)
	 * @param sessionid
	 * @param userid 被添加用户id
	 * @param remark
	 * @param message
	 * @return 响应可解析时返回:code : ,errmsg : , 否则返回null
	 */
	public String addFriend(String sessionid, String userid, String remark, String message){
		URI uri = null;
		HttpGet httpget = null;
		// The request always targets group 0.
		int gid = 0;
		try {
			StringBuilder params = new StringBuilder();
			// Only remark and message are URL-encoded as UTF-8; sessionid and userid go in as
			// given, and a null remark or message makes encoding throw, which the catch turns into
			// a logged null.
			params.append("sessionid=").append(sessionid).append("&")
				.append("gid=").append(gid).append("&")
				.append("uid=").append(userid).append("&")
				.append("remark=").append(URLEncoder.encode(remark,"UTF-8")).append("&")
				.append("message=").append(URLEncoder.encode(message.toString(),"UTF-8"));
			
			uri = URIUtils.createURI("http", host, port, "/add_friend",
					params.toString(), null);

			log.debug("httpget url:{}", uri);
			httpget = new HttpGet(uri);
			
			httpget.addHeader("Cookie", new StringBuilder("sessionid=").append(sessionid).toString());
			
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity,"utf-8");
			log.debug("content:{}", result);
			
			if(StringTools.isEmpty(result)) return null; // 出错返回空
			
			Element root = XmlUtil.getRootNode(result);
			if(root == null){
				return null;
			}else{   
				// Missing attributes appear as the word null, so code 0 with no errmsg gives "code
				// : 0,errmsg : null".
				String code = root.attributeValue("code");
				String errmsg = root.attributeValue("errmsg");				
				return new StringBuilder("code : ").append(code)
						.append(",").append("errmsg : ").append(errmsg).toString();
			}

		} catch (Exception e) {
			log.error(new StringBuilder("httpget -ERROR- ").append(uri)
					.toString(), e);
			return null;
		} finally {
			if (httpget != null) {
				httpget.abort();
			}
		}
	}
	
	/**
	 * 添加好友(无需用户同意)
	 * @param mid
	 * @param uid	被添加用户id
	 * @return 响应可解析时返回:code : ,errmsg : , 否则返回null
	 */
	public String addFriendDirectly(String mid, String uid){
		URI uri = null;
		HttpGet httpget = null;
		try {
			StringBuilder params = new StringBuilder();
			// Unlike addFriend, no session cookie and no encoding are used; the two ids form the
			// query myid=<mid>&uid=<uid> as given.
			params.append("myid=").append(mid).append("&")
				.append("uid=").append(uid);
			
			uri = URIUtils.createURI("http", host, port, "/friend_lixian_opr",
					params.toString(), null);

			log.debug("httpget url:{}", uri);
			httpget = new HttpGet(uri);
			
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity,"utf-8");
			log.debug("content:{}", result);
			
			if(StringTools.isEmpty(result)) return null; // 出错返回空
			
			Element root = XmlUtil.getRootNode(result);
			if(root == null){
				return null;
			}else{   
				String code = root.attributeValue("code");
				String errmsg = root.attributeValue("errmsg");				
				return new StringBuilder("code : ").append(code)
						.append(",").append("errmsg : ").append(errmsg).toString();
			}

		} catch (Exception e) {
			log.error(new StringBuilder("httpget -ERROR- ").append(uri)
					.toString(), e);
			return null;
		} finally {
			if (httpget != null) {
				httpget.abort();
			}
		}
	}
	
}
