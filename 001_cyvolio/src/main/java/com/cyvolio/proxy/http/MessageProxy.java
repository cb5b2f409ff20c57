/*
 * Sends system messages to a message service over HTTP GET and reads back a user's dynamic
 * messages. The two send methods put their fields into a query string and report the outcome as a
 * boolean or a summary string. getDynamicMsg fetches the raw XML for up to 10 records, and
 * getDynamicVo parses it into DynamicMsg items, using formatStringDate to turn each create_time
 * into epoch seconds. All requests share the injected HttpClient and the host, port and sid
 * fields. Each request is aborted in a finally block once its body has been read or the call has
 * failed.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.spring.Config;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;
import com.cyvolio.util.XmlUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
public class MessageProxy {
    
    
    final private static Logger log = Log.getLogger();
    
    /**
     * send_sid and recv_sid are read from the same config key, so both carry the same value into
     * every request.
     */
    @Config("product_id")
    private int send_sid;
    
    @Config("product_id")
    private int recv_sid;

    /**
     * Numeric sys_type codes sent as the sys_type query value; the dynamic-message methods always
     * use 201.
     */
    public static final int SYSTYPE_INTERNALMAIL = 1;
    public static final int SYSTYPE_WEBINFORM = 101;
    public static final int SYSTYPE_CLIENT_FRIEND = 102;

    public static final int SYSTYPE_PERSONNAL_DYNAMIC = 201;
    public static final int SYSTYPE_FRIEND_DYNAMIC = 202;
    public static final int SYSTYPE_CLIENT_MSGBOX = 301;
    
    @Autowired
    private HttpClient httpClient;
    
    @Config("message.host")
    private String host;
    private int port;

    public boolean sysSendMsg2User(long recv_user, String title, String content, int sys_type){        
        // The receiver is sent as "id:type", so recv_user 42 becomes "recv_user=42:2".
        int recv_user_type = 2;
        URI uri = null;
        HttpGet httpget = null;
        try{
            // Only title and content are URL-encoded as UTF-8, so "a b" is sent as "a+b"; the
            // numeric fields are appended as they are.
            StringBuilder params = new StringBuilder().append("recv_user=")
                    .append(recv_user).append(':').append(recv_user_type)
                    .append("&send_sid=").append(send_sid)
                    .append("&recv_sid=").append(recv_sid)
                    .append("&title=").append(URLEncoder.encode(title.toString(), "UTF-8"))
                    .append("&content=").append(URLEncoder.encode(content.toString(), "UTF-8"))
                    .append("&sys_type=").append(sys_type);
            
            String p = params.toString();
           
            // The query string is passed in already encoded, and the fragment is null.
            uri = URIUtils.createURI("http", host, port, "/send_sys_msg", p, null);
            log.debug("httpget url:{}",uri);
 
            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "UTF-8");
            // Success is judged by a substring match on the response body, not by parsing XML; any
            // other body is logged and the method falls through to false.
            if( result.contains("result='0'") ){
                log.debug("httpget ok url:{}",uri);
                return true;
            }else{
                log.error("httpget fail url:{}\tresult:{}",uri, result);
            }              
        }catch(Exception e){
            // Any exception is logged here with the URI and the method returns false; the URI is
            // null if the failure happened before it was built, for example while encoding.
            log.error(new StringBuilder("httpget -ERROR- ")
                .append(uri).toString(),e);
        }finally{
            // Aborting releases the connection on both the success and failure paths; the body has
            // already been read into a string, so the result is not lost.
            if(httpget != null) httpget.abort();
        }
        
        return false;
    }
    
    /**
     * Sends a content-only message with sys_type 201 and returns a summary of the reply's result
     * and msg attributes, or null on an empty reply or an exception.
     */
    public String sysSendDynamicMsg(long recv_user, String content) {        
        int recv_user_type = 2;
        int sys_type= SYSTYPE_PERSONNAL_DYNAMIC;
        URI uri = null;
        HttpGet httpget = null;
        try{
            StringBuilder params = new StringBuilder().append("recv_user=")
                    .append(recv_user).append(':').append(recv_user_type)
                    .append("&send_sid=").append(send_sid)
                    .append("&recv_sid=").append(recv_sid)
                    .append("&content=").append(URLEncoder.encode(content, "UTF-8"))
                    .append("&sys_type=").append(sys_type);
            
            String p = params.toString();
           
            uri = URIUtils.createURI("http", host, port, "/send_sys_msg", p, null);
            log.debug("httpget url:{}",uri);
 
            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "UTF-8");
            log.debug("httpget ok url:{}",uri);
            if(StringTools.isEmpty(result)) return null;
            Element root = XmlUtil.getRootNode(result);
            // A root carrying result="0" and msg="ok" yields "result : 0,msg ok".
            return "result : "+root.attributeValue("result") +",msg "+ root.attributeValue("msg");
             
        }catch(Exception e){
            log.error(new StringBuilder("httpget -ERROR- ")
                .append(uri).toString(),e);
        }finally{
            if(httpget != null) httpget.abort();
        }
        
        return null;
    }
    
    /**
     * Requests the first page (start 0, 10 rows) and returns the raw body whether or not it
     * signals success; only the log level differs. Returns null on an exception.
     */
    public String getDynamicMsg(long userId) {
        int sys_type = SYSTYPE_PERSONNAL_DYNAMIC;
        URI uri = null;
        HttpGet httpGet= null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("sys_type=").append(sys_type);
            sb.append("&userid=").append(userId);
            sb.append("&recv_sid=").append(recv_sid);
            sb.append("&start=0").append("&row=10").append("&charset=utf-8");
            uri = URIUtils.createURI("http", host, port, "/get_dynamic_msg", sb.toString(), null);
            log.debug("httpget url:{}",uri);
            
            httpGet = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "UTF-8");
            if ( result.contains("result='0'") ) {
                log.debug("httpget ok url:{} result:{}", uri, result);
            } else {
                log.error("httpget fail url:{} result:{}", uri, result);
            }
            
            return result;
        } catch (Exception e) {
            log.error(new StringBuilder("httpget -ERROR- ")
            .append(uri).toString(),e);
        } finally {
            if ( httpGet != null ) {
                httpGet.abort();
            }
        }
        
        return null;
    }
    
    /**
     * The count is clamped against the reply's count attribute. With nums 3 and count 8 it becomes
     * 5; with nums 1 and count 4 it becomes 1; with nums 3 and count 2 it becomes 2; with count 0
     * it becomes 0. Any nums other than 1 means "up to 5".
     */
    public List<DynamicMsg> getDynamicVo(long userId, int nums) {
        String xmlResult = getDynamicMsg(userId);
    
        Element root = XmlUtil.getRootNode(xmlResult);
        List<DynamicMsg> list = new ArrayList<DynamicMsg>();
        if(root != null && "0".equals(root.attributeValue("result"))) {
            // dom4j's attribute() returns null when count is absent, so getText() throws here;
            // this method does not catch it, and the exception reaches the caller.
            int dynCount = Integer.parseInt(root.attribute("count").getText());
            if (nums != 1 && dynCount >= 5) {
                nums = 5;
            } else if (nums == 1 && dynCount > 0) {
                nums = 1;
            } else if (nums != 1 && dynCount > 0 && dynCount < 5) {
                nums = dynCount;
            } else {
                nums = 0;
            }
            List<Element> elements = XmlUtil.parseXml(root, "imsg");
            DynamicMsg dynamicMsg = null;
            // Reads the first nums imsg elements by index, so the reply must hold at least that
            // many elements.
            for(int i = 0; i < nums; i++) {
                dynamicMsg = new DynamicMsg();
                dynamicMsg.setContent(XmlUtil.xmlGetValue(elements.get(i), "content"));
                dynamicMsg.setDate(formatStringDate(XmlUtil.xmlGetValue(elements.get(i), "create_time")));
                list.add(dynamicMsg);
            }
           
        } 
        
        return list;
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone and divides the milliseconds by
     * 1000 to get seconds. Under UTC, "1970-01-01 00:00:10" gives 10. A ParseException is logged
     * and gives 0. A new formatter is made on each call because SimpleDateFormat is not
     * thread-safe.
     */
    public static long formatStringDate(String date) {
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long result = 0;
        try {
            result = sp.parse(date).getTime()/1000;
        } catch (ParseException e) {
            log.error("",e);
        } 
        
        return result;
    }
    
    /**
     * Inner (non-static) class, so each instance needs an enclosing MessageProxy; date holds epoch
     * seconds as produced by formatStringDate.
     */
    public class DynamicMsg {
        private String content;
        
        private long date;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }
}
