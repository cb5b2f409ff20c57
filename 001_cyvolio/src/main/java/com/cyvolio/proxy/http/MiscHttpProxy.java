/*
 * Calls two external HTTP endpoints through the injected client, each by joining a fixed URL
 * prefix with the caller's value. searchGroup scans a script-like reply for each new Array(...)
 * list and reshapes the lists into a three-row table. hasGenCard checks for a flag in a second
 * reply.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MiscHttpProxy {
	final private static Logger log = Log.getLogger();
	@Autowired
	private HttpClient httpClient;
	
	/**
	 * The user id is appended as a plain number, and the keyword is appended after URL-encoding.
	 */
	private String hasGenCardUrl = "http://sign.example/interface.php?action=has_gen&userid=";
	private String groupCompleteUrl = "http://group.example/group_complete?ac=";
	
	// 匹配响应中每个 new Array(...) 的参数，再逐个取出其中带引号的值
	private Pattern resultPt = Pattern.compile("new Array\\(([^\\)]+)");
	/**
	 * Captures each non-empty double-quoted value, so an empty "" in the list is skipped, because
	 * [^"]+ needs at least one character.
	 */
	private Pattern oneArrayPt = Pattern.compile("\"([^\"]+)\",?");

	/**
	 * 返回形如
	 * [[gid, 深圳, 上海]
	 * [gid, 区号0755, 区号021]
	 * [gid, 深圳论坛, 上海论坛]]的数组，其中第一行为所有的gid,第二行为组名，第三行为组公告
	 */
	public String[][] searchGroup(String keyword) {
		try {
			// If encoding fails, the keyword stays raw and the request is still sent.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch(Exception e) {
			log.error("", e);
		}
		String[][] result = null;
		String uri = groupCompleteUrl + keyword, content;
		HttpGet httpget = null;
		Matcher m, g;
		try{
			log.debug("httpget url:{}",uri);
			httpget = new HttpGet(uri);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// This reply is decoded as GBK, unlike the UTF-8 replies elsewhere.
			content = EntityUtils.toString(entity, "GBK");
			if(!content.isEmpty()) {
				m = resultPt.matcher(content);
				int type = 0;
				boolean first = true;
				int index = 0;
				List<String> list = null;
				String array = null;
				// The first array sets the column count. Its values fill row 0 and size the result
				// at 3 x n, and later arrays fill rows 1 and 2 by index from 0. For example, three
				// arrays of two values each give [[g1,g2],[n1,n2],[a1,a2]]. A later array longer
				// than the first, or a fourth array, throws an index exception, which is caught
				// below, and the partly filled table is returned.
				while(m.find()) {
					array = m.group(1);
					if(first) {
						
						list = new ArrayList<String>();
						
					} else {
						index = 0;
					}
					
					g = oneArrayPt.matcher(array);
					while(g.find()) {
						if(first) {
							list.add(g.group(1));
						} else {
							result[type][index++] = g.group(1);
						}
					}
					
					if(first) {
						result = new String[3][list.size()];
						list.toArray(result[0]);
						first = false;
					}
					
					type ++;
				}
				
			} 
		}catch(Exception e){
			log.error(new StringBuilder("httpget -ERROR- ")
				.append(uri).toString(),e);
		}finally{
			httpget.abort();
		}
		// Null when the body is empty or when no array was matched before a failure.
		return result;
	}
	
	/**
	 * 有没有制作过名片
	 */
	public boolean hasGenCard(long userid) {
		String uri = hasGenCardUrl + userid;
		HttpGet httpget = null;
		try{
			log.debug("httpget url:{}",uri);
			httpget = new HttpGet(uri);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity, "UTF-8");
			
			// True only when the body contains the has_signature=1 text; any exception gives
			// false.
			return result.contains("has_signature=1");
		}catch(Exception e){
			log.error(new StringBuilder("httpget -ERROR- ")
				.append(uri).toString(),e);
		}finally{
			httpget.abort();
		}
		return false;
	}
}
