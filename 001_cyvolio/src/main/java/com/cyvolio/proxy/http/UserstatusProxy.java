/*
 * Queries an online-status service for a batch of user ids and interprets its XML reply.
 * get_string sends the ids joined by an encoded "|" and returns the raw body. get_vo builds a
 * UserStatusInfo with one Node per online entry, and compoundUserstatus maps each uid string to
 * whether the lowest bit of its mask is set. Both parse masks through binaryString.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.spring.Config;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;
import com.cyvolio.util.XmlUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class UserstatusProxy {
	
	final private static Logger log = Log.getLogger();
	
	@Autowired
	private HttpClient httpClient;
	
	@Config("userstatus.host")
	private String host;
	private int port;

	/**
	 * Inner class; nodes stays null when the online element's number attribute is not positive.
	 */
	public class UserStatusInfo {
		private int code;
		public List<Node> nodes;

		public class Node{
			private long uid;
			private String mask;
			public Node(long uid, String mask) {
				this.uid = uid;
				this.mask = mask;
			}
			public long getUid() {
				return uid;
			}
			public String getMask() {
				return mask;
			}
			public String toString(){
				return new StringBuilder("uid : ").append(getUid()).append(",mask : ").append(getMask()).toString();
			}
			
		}
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public List<Node> getNodes() {
			return this.nodes;
		}
		public void setNodes(List<Node> nodes) {
			this.nodes = nodes;
		}	
	}
	public String get_string(Collection<Long> uids) {
		URI uri = null;
		HttpGet httpGet = null;
		StringBuilder sb = new StringBuilder();
		if(uids !=null){
			try {
				sb.append("uid_list=");
				for (Long uid : uids) {
					// URLEncoder turns "|" into the three characters "%7C", which is why three
					// characters are deleted afterwards; for uids [5,7] the query becomes
					// "uid_list=5%7C7".
					sb.append(uid).append(URLEncoder.encode("|", "UTF-8"));
				}
				// 去掉末尾编码后的分隔符 %7C
				if(uids.size()>0){
					// Guarded by the size check, so an empty collection sends "uid_list=" with
					// nothing removed.
					sb.deleteCharAt(sb.length()-1);
					sb.deleteCharAt(sb.length()-1);
					sb.deleteCharAt(sb.length()-1);
				}
				uri = URIUtils.createURI("http", host, port, "/get", sb.toString(), null);
				log.debug("httpget url:{}",uri);
				
				httpGet = new HttpGet(uri);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
	            String result = EntityUtils.toString(entity, "utf-8");
	            return result;
				
			} catch (Exception e) {
				log.error(new StringBuilder("httpget -ERROR- ")
					.append(uri).toString(),e);
				// Null on any exception; a null collection also gives null without a request.
				return null;
			}
		}else{
			return null;
		}
	}
	public UserStatusInfo get_vo(Collection<Long> uids) {
		String xmlResult = get_string(uids);
		if(StringTools.isNotEmpty(xmlResult)){
			Element root = XmlUtil.getRootNode(xmlResult);
			UserStatusInfo info = new UserStatusInfo();
			
			try {
				// A missing or non-numeric code attribute throws here, and the catch below turns
				// that into null.
				info.setCode(Integer.parseInt(root.attributeValue("code")));
			
				List<UserStatusInfo.Node> nodes = new ArrayList<UserStatusInfo.Node>();
			
				// A non-zero code returns null rather than an info object carrying the code.
				if(info.getCode() != 0) return null;
			
				UserStatusInfo.Node node = null;
				Element e = root.element("online");
				// The first online element's number attribute decides whether any entries are
				// read. Each online element then yields its first node child's uid and mask.
				if(Integer.parseInt(e.attributeValue("number")) > 0){
					List<Element> elements = XmlUtil.parseXml(root,"online");
					for (Element element : elements) {
						// info.new is required because Node is an inner class bound to that
						// UserStatusInfo instance.
						node =  info.new Node(Long.parseLong(element.element("node").attributeValue("uid")), binaryString(Integer.parseInt(element.element("node").attributeValue("mask")))); 
						nodes.add(node);
					}
					info.setNodes(nodes);
				}
				return info;
			} catch (Exception e) {
				log.error("",e);
				return null;
			}
		}else{
			return null;
		}
	}
	
	public Map<String,Boolean> compoundUserstatus(Collection<Long> uids){
		String result = get_string(uids);
		if(StringTools.isNotEmpty(result)){
			Element root = XmlUtil.getRootNode(result);
			if(root==null) return null;
			// Any code other than "0" falls through to null.
			if(root.attribute("code").getText().equals("0")){
				Map<String,Boolean> map = new HashMap<String,Boolean>();
				List<Element> nodes = XmlUtil.parseXml(root, "online");
				for (Element e : nodes) {
					String uid = e.element("node").attribute("uid").getText();
					String status = e.element("node").attribute("mask").getText();
					String s = binaryString(Integer.parseInt(status));
					// The last character of the padded binary string is the lowest bit: mask 5
					// gives "00000101", which is true, and mask 4 gives "00000100", which is
					// false. A repeated uid overwrites the earlier entry.
					if(s.substring(s.length() - 1, s.length()).equals("1")){
						map.put(uid, true);
					}else{
						map.put(uid, false);
					}
				}
				return map;
			}
		}
		return null;
	}
	
	/**
	 * Left-pads the binary form to 8 digits, so 3 becomes "00000011". Values needing more than 8
	 * bits come back unpadded, and a negative int gives its 32-digit two's-complement form.
	 */
	private String binaryString(int i){
		String s = Integer.toBinaryString(i);
		StringBuilder sb = new StringBuilder();
		if(StringTools.isNotEmpty(s) && s.length()<8){
			for (int j = 0; j < 8 - s.length(); j++) {
				sb.append("0");
			}
		}
		sb.append(s);
		return sb.toString();
	}
}
