/*
 * Fetches a URL with an HTTP GET and returns the body as text, or null after logging any failure;
 * the shorter overloads fill in UTF-8 and the client held by the default ProxyFactory instance,
 * then delegate to the three-argument form.
 */
package com.cyvolio.proxy;

import com.cyvolio.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

public class HttpClientUtil {
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_GBK = "GBK";
	private static final Logger log = Log.getLogger();
	/**
	 * Resolved when this class is first loaded, which builds the default ProxyFactory and its
	 * Spring context if no earlier call has done so.
	 */
	private static final HttpClient httpClient = ProxyFactory.getInstance().getHttpClient();

	public static String httpGet(HttpClient httpClient, String url,
			String defaultCharset) {
		HttpGet httpget = null;
		try {
			log.debug("httpGet url:{}", url);
			httpget = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// EntityUtils uses defaultCharset only when the response's Content-Type names no
			// charset; a response without an entity throws here and ends as a logged null.
			String result = EntityUtils.toString(entity, defaultCharset);
			log.debug("content:{}", result);
			return result;
		} catch (Exception e) {
			log.error("httpGet -ERROR- url:{}", url, e);
		} finally {
			if (httpget != null) {
				httpget.abort();
			}
		}
		return null;
	}

	public static String httpGet(String url) {
		return httpGet(url, CHARSET_UTF8);
	}

	public static String httpGet(String url, String defaultCharset) {

		return httpGet(httpClient, url, defaultCharset);
	}
}
