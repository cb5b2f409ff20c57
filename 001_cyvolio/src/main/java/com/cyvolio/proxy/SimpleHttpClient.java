package com.cyvolio.proxy;

import org.apache.http.impl.client.SystemDefaultHttpClient;

/**
 * 各proxy共用的HttpClient: 连接池, 并按系统属性(http.proxyHost/http.proxyPort/http.nonProxyHosts)选择代理
 */
@SuppressWarnings("deprecation")
public class SimpleHttpClient extends SystemDefaultHttpClient {
}
