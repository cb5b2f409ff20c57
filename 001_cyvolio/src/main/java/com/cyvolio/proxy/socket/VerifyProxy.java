/*
 * Checks an input against a key on the verification service at verify.host and verify.port.
 * verify1 does this with the injected HttpClient, while verify writes the same GET
 * /verify/input/key request by hand over a socket with the verify.timeout read limit. Both return
 * true only when the service answers 200 (the trimmed body for verify1, the exact first line for
 * verify) and false on any other answer or error.
 */
package com.cyvolio.proxy.socket;

import com.cyvolio.spring.Config;
import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerifyProxy {

    private static final Logger log = Log.getLogger();

    @Autowired
    private HttpClient httpClient;

    @Config("verify.host")
    private String host;

    @Config("verify.port")
    private int port;

    @Config("verify.timeout")
    private int timeout;

    @Deprecated
    public boolean verify1(String input, String key) {

        URI uri = null;
        HttpGet httpget = null;

        // input and key are inserted into the path as they are, with no percent-encoding, unlike
        // in verify.
        String path = MessageFormat.format("/verify/{0}/{1}", input, key);

        try {
            uri = URIUtils.createURI("http", host, port, path, null, null);
            log.debug("httpget url:{}", uri);

            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "utf-8");
            // Only a body that trims to exactly 200 succeeds; success returns true after the
            // finally block aborts the request.
            if (!result.trim().equals("200")) {
                return false;
            }
        } catch (Exception e) {
            log.error(new StringBuilder("httpget -ERROR- ").append(uri).toString(), e);
            return false;
        } finally {
            if (httpget != null) {
                httpget.abort();
            }
        }

        return true;
    }

    /**
     * GET /verify/input/key HTTP/1.1\r\n
     * 
     * Host: host\r\n
     * 
     * \r\n
     * 
     * @param input
     * @param key
     * @return
     */
    public boolean verify(String input, String key) {

        Socket client = null;
        BufferedReader in = null;
        PrintWriter out = null;
        try {
            client = new Socket(host, port);
            client.setSoTimeout(timeout);

            out = new PrintWriter(client.getOutputStream());
            out.write("GET /verify/");
            out.write(encodePathSegment(input));
            out.write("/");
            out.write(encodePathSegment(key));
            // The Host header carries only the host name; the port is not added.
            out.write(" HTTP/1.1\r\nHost: ");
            out.write(host);
            out.write("\r\n\r\n");
            out.flush();

            in = new BufferedReader(new InputStreamReader(client.getInputStream(), "GBK"));
            String line = in.readLine();
            log.info("verify input:{},key:{},result:{}", new Object[] { input, key, line });
            // The first response line must equal 200 exactly; a null line, meaning the server
            // closed without answering, throws and is reported as false by the catch block.
            if (!line.equals("200")) {
                return false;
            }
        } catch (Exception e) {
            log.error("", e);
            return false;
        } finally {
            CloseableHelper.closeSilently(client);
        }

        return true;
    }

    private static String encodePathSegment(String segment) throws UnsupportedEncodingException {
        // URLEncoder produces form encoding, turning a space into '+'; replacing '+' with %20
        // suits a path segment, and a literal '+' in the input is already %2B so it is unaffected.
        // Example: "a b/c" becomes a%20b%2Fc.
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }
}
