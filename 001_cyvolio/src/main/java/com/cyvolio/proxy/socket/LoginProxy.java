/*
 * Resolves a login session id to user information in two ways: getusrinfor sends a binary request
 * through XLCbinRecordCodec to login.host and login.port, while validateSessionId speaks a
 * line-based text protocol to each configured txtHost in turn until one answers 200. Both reject
 * session ids shorter than 128 characters without any network call and cut longer ones to 128.
 * Text results are wrapped in LoginInfo, whose map is looked up by the Key names.
 */
package com.cyvolio.proxy.socket;

import com.cyvolio.proxy.socket.cbin.XLCbinRecordCodec;
import com.cyvolio.proxy.socket.bin.req.Req_getusrinfor;
import com.cyvolio.proxy.socket.bin.resp.Resp_getusrinfor;
import com.cyvolio.spring.Config;
import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;
import com.cyvolio.util.ValueUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class LoginProxy {

    /**
     * Each constant's name string is identical to its identifier, so getName and name() give the
     * same key.
     */
    public enum Key {
        account("account"), blogresult("blogresult"), checkans("checkans"), checkpwd("checkpwd"), deadlink("deadlink"), dlbytes("dlbytes"), dlfilenum("dlfilenum"), isvip("isvip"), logintype(
                "logintype"), nickname("nickname"), onlinetime("onlinetime"), order("order"), savetime("savetime"), score("score"), sessionid("sessionid"), sex("sex"), totalorder("totalorder"), upgrade(
                "upgrade"), usertype("usertype"), usrid("usrid"), usrname("usrname"), usrnewno("usrnewno");

        private String name;

        Key(String keyName) {
            this.name = keyName;
        }

        public String getName() {
            return name;
        }
    }

    public class LoginInfo {
        private boolean loginSuccess;
        private Map<String, String> map;
        private String orimsg;// 返回原文
        /**
         * Zero means not yet computed; getUserId stores the value parsed with -1 as fallback, and
         * since only 0 triggers parsing, a real id of 0 is parsed again on every call.
         */
        private long userId;// 避免重复计算

        public LoginInfo() {
            super();
            loginSuccess = false;
            // The empty map lets getValue return null after a failed lookup instead of failing.
            map = Collections.emptyMap();
        }

        /**
         * @param orimsg
         * @param map
         */
        private LoginInfo(String orimsg, Map<String, String> map) {
            super();
            loginSuccess = true;
            this.orimsg = orimsg;
            this.map = map;
        }

        public String getOrimsg() {
            return orimsg;
        }

        public long getUserId() {
            if (userId == 0) {
                userId = ValueUtil.getLong(getValue(Key.usrid), -1);
            }
            return userId;
        }

        public String getValue(Key key) {
            return map.get(key.getName());
        }

        public String getValue(String key) {
            return map.get(key);
        }

        public boolean isOk() {
            return loginSuccess;
        }

        @Override
        public String toString() {
            return new StringBuilder("LoginInfo [loginSuccess=").append(loginSuccess).append(", map=").append(map).append(", orimsg=").append(orimsg).append("]").toString();
        }
    }

    private static final Logger log = Log.getLogger();

    private static final int sessionIdLen = 128;

    @Config("login.host")
    private String host;

    @Config("login.port")
    private int port;

    @Config("login.timeout")
    private int timeout;

    @Config("login.txt.host")
    private String[] txtHost;

    /**
     * txtHost and txtPort are paired by index, so txtPort needs at least as many entries as
     * txtHost.
     */
    @Config("login.txt.port")
    private int[] txtPort;

    public Resp_getusrinfor getusrinfor(String sessionid) {
        if (sessionid == null || sessionid.length() < sessionIdLen) {
            return new Resp_getusrinfor();
        }
        if (sessionid.length() > sessionIdLen) {
            sessionid = sessionid.substring(0, sessionIdLen);
        }
        Resp_getusrinfor resp = new Resp_getusrinfor();
        // The response object is created here and filled by the codec, so a caller passing a
        // too-short id gets an untouched Resp_getusrinfor.
        XLCbinRecordCodec.send(host, port, timeout, new Req_getusrinfor(sessionid), resp);
        return resp;
    }

    /**
     * 通过TCP发送请求，获取登陆信息<br>
     * 格式如下：<br>
     * 请求：<br>
     * <pre>
     * getusrinfor\n ## 1，服务标识+\n
     * CHAR(128) ## 2，sessionid
     * </pre>
     * 
     * 响应：<br>
     * <pre>
     * 200 ## 1，如果成功，首行为200
     * key=value\n
     * key=value\n  ## 2，返回字段，key=value格式，用\n分隔
     * </pre>
     * 首行以result:500开头时尝试下一个服务器
     * @param sessionid
     * @return
     */
    public LoginInfo validateSessionId(String sessionid) {
        if (sessionid == null || sessionid.length() < sessionIdLen) {
            return new LoginInfo();
        }
        if (sessionid.length() > sessionIdLen) {
            sessionid = sessionid.substring(0, sessionIdLen);
        }
        Socket client = null;
        BufferedReader in = null;
        PrintWriter out = null;
        String resultCode = null;
        boolean resultOk = false;
        for (int i = 0; i < txtHost.length; i++) {
            Exception ex = null;
            try {
                client = new Socket(txtHost[i], txtPort[i]);
                client.setSoTimeout(timeout);

                out = new PrintWriter(client.getOutputStream());
                out.write("getusrinfor\n");
                // The session id follows the service line with no terminator, as the fixed
                // CHAR(128) field the request format describes, which is why the length was forced
                // to 128 above.
                out.write(sessionid);
                out.flush();

                in = new BufferedReader(new InputStreamReader(client.getInputStream(), "GBK"));

                resultCode = in.readLine();

                // A result:500 line skips to the next server; the finally block still logs the
                // attempt as an error and closes the socket.
                if (resultCode.startsWith("result:500")) {
                    // 500 Internal Error, 表示程序内部错误
                    continue;
                }
                // Any first line other than 200 or result:500 also falls through to the next
                // server.
                if (resultCode.equals("200")) {
                    Map<String, String> result = new HashMap<String, String>();
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // Lines are collected until the server closes the stream; a read timeout
                    // instead throws, and that server counts as failed.
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                        int idx = line.indexOf('=');
                        if (idx > 0) {
                            result.put(line.substring(0, idx), line.substring(idx + 1));
                        }
                    }
                    // Set before returning so the finally block logs this success at debug level
                    // rather than as an error.
                    resultOk = true;
                    return new LoginInfo(sb.toString(), result);
                }
            } catch (Exception e) {
                ex = e;
            } finally {
                if (resultOk) {
                    log.debug("getusrinfor[{}:{}],result:{}", new Object[] { txtHost[i], txtPort[i], resultCode, ex });
                } else {
                    log.error("getusrinfor[{}:{}],result:{}", new Object[] { txtHost[i], txtPort[i], resultCode, ex });
                }
                CloseableHelper.closeSilently(client);
            }
        }

        // Reached when every server failed or txtHost is empty.
        return new LoginInfo();

    }

}
