/*
 * Talks to an achievement service over HTTP GET at the host from the achievement.host setting.
 * Each query has a raw variant that returns the response text, or null after logging a failure,
 * and a parsing variant that turns that text into UserAchm or AchmReport objects through XmlUtil.
 * The raw methods abort the request in finally once it exists, which releases its connection
 * whether or not the body was read.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.spring.Config;
import com.cyvolio.util.Log;
import com.cyvolio.util.XmlUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
public class AchievementProxy {
	private static final Logger log = Log.getLogger();
	/**
	 * Filled by Spring autowiring; an instance made with new leaves it null.
	 */
	@Autowired
	private HttpClient httpClient;
	@Config("achievement.host")
	private String host;

	/**
	 * Non-static inner class, so each instance holds a reference to the enclosing proxy and is
	 * built from its instance methods.
	 */
	public class UserAchm {

		public UserAchm(long id, byte status, String time) {
			super();
			this.id = id;
			this.status = status;
			this.time = time;
		}

		private long id;
		private byte status;
		private String time;
		
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public byte getStatus() {
			return status;
		}
		public void setStatus(byte status) {
			this.status = status;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
	}
	
	public class AchmReport {

		public AchmReport(byte result, String msg) {
			super();
			this.result = result;
			this.msg = msg;
		}
		private byte result;
		private String msg;
		
		public byte getResult() {
			return result;
		}
		public void setResult(byte result) {
			this.result = result;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		@Override
		public String toString(){
			return new StringBuilder("AchmReport[ result:")
					.append(result).append(" msg:").append(msg).append("]").toString();
		}
	}
	/**
	 * 查询 用户勋章状态
	 * 
	 * @param uid
	 *            uid
	 * @param status
	 *            勋章状态
	 * @param rows
	 * @return 原始响应内容, 出错返回null
	 */
	public String query_user_achmToString(long uid, int status, int rows) {
		HttpGet httpget = null;
		URI uri = null;
		try {

			// Port -1 leaves the port out of the URI, so the default HTTP port applies; with
			// status=1, rows=100 and uid=501 the query reads status=1&rows=100&&uid=501.
			uri = URIUtils.createURI("http", host, -1, "/query_user_achm",
					new StringBuilder("status=").append(status).append("&")
							.append("rows=").append(rows).append("&&")
							.append("uid=").append(uid).toString(), null);
			log.debug("httpget url:{}", uri);
			httpget = new HttpGet(uri);

			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity,"utf-8");
			log.debug("content:{}", result);
			return result;
		} catch (Exception e) {
			// uri is still null if createURI itself threw, so the log line then ends in null.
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
	 * 查询 用户勋章状态
	 * @param uid uid
	 * @param status  勋章状态
	 * @param rows
	 * @return 勋章列表, 无法解析时返回null
	 */
	public List<UserAchm> user_achm(long uid, int status, int rows) {
		String xmlResult = query_user_achmToString(uid, status, rows);
        List<UserAchm> list = null;
		// A null raw response is passed on to XmlUtil.getRootNode; when no root results the method
		// returns null, otherwise a list with one entry per achm element that parseXml returns.
		Element root = XmlUtil.getRootNode(xmlResult);
        if(root!=null){
        	list = new ArrayList<UserAchm>();
        	UserAchm userAchm = null;
        	long id;
        	byte _status;
        	String time;
        	
        	List<Element> elements = XmlUtil.parseXml(root, "achm");
        	for(Element e : elements){
        		// Parsing is unguarded: a missing id, status or time attribute, or a non-numeric
        		// value, throws out of this method; status must fit a byte, -128 to 127, so "1"
        		// becomes 1 but "200" throws NumberFormatException.
        		id = Long.valueOf(e.attribute("id").getText());
        		_status = Byte.valueOf(e.attribute("status").getText());
        		time = e.attribute("time").getText();
        		userAchm = new UserAchm( id, _status, time);
        		list.add(userAchm);
        	}
        	return list;
        }
        
		return list;
	}
	
	/**
	 * 上报用户条件
	 * 
	 * @param uid
	 *            uid
	 * @param product_id
	 * @param achm_id
	 *            勋章ID
	 * @param can_grant_time
	 *            条件达成时间, 为空时不上报该参数
	 * @return 原始响应内容, 出错返回null
	 */
	public String achmReportToString(long uid, int product_id, int achm_id,
			Date can_grant_time) {
		HttpGet httpget = null;
		URI uri = null;
		String date = null;
		// Formatted as year-month-day in the JVM's default time zone; a null date leaves date
		// null, so the parameter is skipped below.
		if(can_grant_time != null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
			date = dateFormat.format(can_grant_time);
		}
		try {
			StringBuilder query = new StringBuilder();
			query.append("product_id=").append(product_id).append("&")
			.append("achm_id=").append(achm_id).append("&")
			.append("uid=").append(uid);
			
			if(date!=null){
				query.append("&can_grant_time=").append(date);
			}
			
			uri = URIUtils.createURI("http", host, -1,
					"/achm_report", query.toString(), null);
			log.debug("httpget url:{}", uri);
			httpget = new HttpGet(uri);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity,"utf-8");
			return result;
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
	 * 上报用户条件
	 * 
	 * @param uid			uid
	 * @param product_id
	 * @param achm_id		勋章ID
	 * @param can_grant_time	条件达成时间, 为空时不上报该参数
	 * @return 仅当响应包含 result='0' 时返回上报结果, 否则返回null
	 */
	public AchmReport achmReport(long uid, int product_id, int achm_id, Date can_grant_time) {
		
		String xmlResult = achmReportToString(uid, product_id, achm_id, can_grant_time);
		AchmReport achmReport = null;
		byte result;
		String msg;
		// A plain substring test on single-quoted result='0', so a reply written as result="0" or
		// with any other code yields null without parsing; the stored byte comes from the root's
		// own result attribute.
		if(xmlResult != null && xmlResult.contains("result='0'")){
			Element root = XmlUtil.getRootNode(xmlResult);
			if(root == null)
				return null;
			result = Byte.valueOf(root.attributeValue("result"));
			msg = root.attributeValue("msg");
			achmReport = new AchmReport(result, msg);
		}
		return achmReport;
	}
}
