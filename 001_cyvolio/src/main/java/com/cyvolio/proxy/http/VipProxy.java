/*
 * Looks up VIP membership for users over HTTP at the configured vip.host and vip.port, using one
 * injected HttpClient for every call. The getUserVasToString methods send GET /vip with a
 * vip_get_user_vas query and return the raw body, or null after any caught exception. The
 * getUserVas methods check that body for ret=0, take the text after user_vas= and build VipInfo
 * objects from its comma-separated fields. getVipState instead calls /cache with a userid query
 * and parses the &-separated key=value body into a VipState. Failed getUserVas lookups come back
 * as default VipInfo objects whose isOK is false, and a caught error in getVipState yields a
 * VipState built from null.
 */
package com.cyvolio.proxy.http;

import com.cyvolio.spring.Config;
import com.cyvolio.util.Log;
import com.cyvolio.util.StringTools;
import com.cyvolio.util.ValueUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class VipProxy {

    /**
     * Holds one user's VAS record parsed from a comma-separated entry; the no-argument constructor
     * leaves vip_404 true, so isOK reports that no entry was received.
     */
    public class VipInfo {
        /**
         * 用户id
         */
        private long userid;
        /**
         * 是否vip会员
         */
        private boolean isvip = false;
        /**
         * 是否自动扣费
         */
        private boolean autopay;
        /**
         * 充值种类
         */
        private int paytype;
        /**
         * 过期日期，日期格式为yyyymmdd，默认为19000000
         */
        private int expiredate = 19000000;
        /**
         * 成长值
         */
        private int growvalue;

        /**
         * 未取得vip返回报文时为true
         */
        private boolean vip_404 = true;
        /**
         * 返回报文主体
         */
        private String retbody;

        /**
         * Used on every failure or no-data path in getUserVas, so all fields keep their initial
         * values: isvip false, expiredate 19000000 and isOK false.
         */
        public VipInfo() {

        }

        public VipInfo(String retbody) {
            super();
            // Clearing vip_404 marks the object as received even when retbody is null, in which
            // case no field is parsed.
            this.vip_404 = false;
            // The untrimmed text is stored, so getRetbody returns it as received while the parsing
            // below works on a trimmed copy.
            this.retbody = retbody;
            if (retbody != null) {
                retbody = retbody.trim();
                // Fields are positional: index 0 userid, 1 isvip, 2 growvalue, 3 paytype, 4
                // expiredate.
                String[] arr = retbody.split(",");

                // Each field has its own try block, so a missing or non-numeric field keeps its
                // default and later fields are still read; for example "123,1,50,2" has no index
                // 4, the ArrayIndexOutOfBoundsException is swallowed and expiredate stays
                // 19000000.
                try {
                    this.userid = Long.valueOf(arr[0]);
                } catch (Exception e) {
                }

                try {
                    // Any value other than the exact string "0" makes the user a VIP, including an
                    // empty field such as the one in "123,,50".
                    this.isvip = !"0".equals(arr[1]);
                } catch (Exception e) {
                }

                try {
                    this.growvalue = Integer.valueOf(arr[2]);
                } catch (Exception e) {
                }

                try {
                    this.paytype = Integer.valueOf(arr[3]);
                } catch (Exception e) {
                }

                try {
                    this.expiredate = Integer.valueOf(arr[4]);
                } catch (Exception e) {
                }

                try {
                    this.autopay = !"0".equals(arr[1]);
                } catch (Exception e) {
                }

            }

        }

        public int getExpiredate() {

            return expiredate;
        }

        public int getGrowvalue() {

            return growvalue;
        }

        public int getPaytype() {

            return paytype;
        }

        public String getRetbody() {

            return retbody;
        }

        public long getUserid() {

            return userid;
        }

        public boolean isAutopay() {

            return autopay;
        }

        public boolean isIsvip() {

            return isvip;
        }

        /**
         * True for any object built from a response entry, and false for one built with the
         * no-argument constructor unless setVip_404 changes it.
         */
        public boolean isOK() {

            return !vip_404;
        }

        public void setAutopay(boolean autopay) {

            this.autopay = autopay;
        }

        public void setExpiredate(int expiredate) {

            this.expiredate = expiredate;
        }

        public void setGrowvalue(int growvalue) {

            this.growvalue = growvalue;
        }

        public void setIsvip(boolean isvip) {

            this.isvip = isvip;
        }

        public void setPaytype(int paytype) {

            this.paytype = paytype;
        }

        public void setRetbody(String retbody) {

            this.retbody = retbody;
        }

        public void setUserid(long userid) {

            this.userid = userid;
        }

        public void setVip_404(boolean vip_404) {

            this.vip_404 = vip_404;
        }

        @Override
        public String toString() {

            return new StringBuilder("VipInfo [userid=").append(userid).append(", isvip=").append(isvip).append(", autopay=").append(autopay).append(", paytype=").append(paytype)
                    .append(", expiredate=").append(expiredate).append(", growvalue=").append(growvalue).append(", vip_404=").append(vip_404).append(", retbody=").append(retbody)
                    .append("]").toString();
        }
    }

    /**
     * Snapshot of VIP status parsed from the cache service's &-separated key=value body; numeric
     * fields start at -1, ret at Integer.MIN_VALUE and viplevel at 0, and those values remain when
     * the body is null or empty.
     */
    public class VipState {
        /**
         * 是否自动续费 没数据的时候为空
         */
        private byte autodeduct = -1;
        /**
         * 多少天后到期，负数表示到期天数
         */
        private int daily = -1;
        /**
         * 到期时间 没数据的时候为空
         */
        private long expire = -1;
        /**
         * 成长值
         */
        private int grow = -1;

        /**
         * 是否会员
         */
        private byte isvip = -1;
        /**
         * 数据库中的level的数据
         */
        private int level = -1;
        /**
         * 缴费ID 没数据的时候为空
         */
        private int payid = -1;
        /**
         * 缴费名字 没数据的时候为空
         */
        private String payname;
        /**
         * 是否会员提醒 没数据的时候为空
         */
        private byte remind = -1;
        /**
         * 错误码
         */
        private int ret = Integer.MIN_VALUE;
        /**
         * 用户id
         */
        private long userid = -1;
        /**
         * vas 资源 没数据的时候为空
         */
        private int uservas = -1;
        /**
         * vip等级
         */
        private int viplevel = 0;

        public VipState(String retbody) {
            super();
            // A null or empty body skips parsing entirely, which is how getVipState reports a
            // failed call.
            if (StringTools.isNotEmpty(retbody)) {
                Map<String, String> map = new HashMap<String, String>(12);
                // Pieces without '=' or starting with '=' are skipped; the split is at the first
                // '=', so a value may itself contain '='. A repeated key keeps its last value.
                for (String v : StringTools.splitAndTrim(retbody, "&")) {
                    int index = v.indexOf('=');
                    if (index > 0) {
                        String key = v.substring(0, index);
                        String value = v.substring(index + 1);
                        map.put(key, value);
                    }
                }

                // Each lookup passes the field's initial value as the fallback to ValueUtil.
                ret = ValueUtil.getInteger(map.get("ret"), Integer.MIN_VALUE);
                userid = ValueUtil.getInteger(map.get("userid"), -1);
                isvip = ValueUtil.getByte(map.get("isvip"), (byte) -1);
                uservas = ValueUtil.getInteger(map.get("uservas"), -1);
                level = ValueUtil.getInteger(map.get("level"), -1);

                grow = ValueUtil.getInteger(map.get("grow"), -1);
                payid = ValueUtil.getInteger(map.get("payid"), -1);
                payname = map.get("payname");
                daily = ValueUtil.getInteger(map.get("daily"), -1);
                expire = ValueUtil.getLong(map.get("expire"), -1);
                autodeduct = ValueUtil.getByte(map.get("autodeduct"), (byte) -1);
                remind = ValueUtil.getByte(map.get("remind"), (byte) -1);

                // viplevel is derived only for VIP users: with isvip=1, payid=1001 and level=0 it
                // becomes 1; with isvip=1, payid=5 and level=0 it copies level and stays 0; an
                // isvip of 0 or the missing-value -1 gives 0.
                if (isvip > 0) {
                    if (payid > 1000 && level == 0) {
                        viplevel = 1;
                    } else {
                        viplevel = level;
                    }
                } else {
                    viplevel = 0;
                }
            }
        }

        public byte getAutodeduct() {

            return autodeduct;
        }

        public int getDaily() {

            return daily;
        }

        public long getExpire() {

            return expire;
        }

        public int getGrow() {

            return grow;
        }

        public byte getIsvip() {

            return isvip;
        }

        public int getLevel() {

            return level;
        }

        public int getPayid() {

            return payid;
        }

        public String getPayname() {

            return payname;
        }

        public byte getRemind() {

            return remind;
        }

        public int getRet() {

            return ret;
        }

        public long getUserid() {

            return userid;
        }

        public int getUservas() {

            return uservas;
        }

        public int getViplevel() {

            return viplevel;
        }

        @Override
        public String toString() {

            return new StringBuilder("VipState [autodeduct=").append(autodeduct).append(", daily=").append(daily).append(", expire=").append(expire).append(", grow=").append(grow)
                    .append(", isvip=").append(isvip).append(", level=").append(level).append(", payid=").append(payid).append(", payname=").append(payname).append(", remind=")
                    .append(remind).append(", ret=").append(ret).append(", userid=").append(userid).append(", uservas=").append(uservas).append(", viplevel=").append(viplevel)
                    .append("]").toString();
        }

    }

    private static final Logger log = Log.getLogger();

    /**
     * Host and port of the VIP service, injected from the vip.host and vip.port settings and used
     * by both the /vip and /cache requests.
     */
    @Config("vip.host")
    private String host;

    /**
     * One HttpClient executes every request of this class; each call aborts its own HttpGet in a
     * finally block.
     */
    @Autowired
    private HttpClient httpClient;

    @Config("vip.port")
    private int port;


    /**
     * Batch form: the body after user_vas= holds one comma-separated entry per user, separated by
     * '|', and each non-empty entry becomes a VipInfo in response order.
     */
    @Deprecated
    public Collection<VipInfo> getUserVas(Map<String, Byte> userMap) {

        String result = getUserVasToString(userMap);
        // A null result means the request threw; it and a body without ret=0 both return the
        // immutable empty list, while a successful body lacking user_vas= returns an empty
        // ArrayList.
        if (result == null) {
            return Collections.emptyList();
        }

        if (result.contains("ret=0")) { // 结果正确
            List<VipInfo> list = new ArrayList<VipInfo>();
            String key = "user_vas=";
            int b = result.indexOf(key);
            if (b > -1) { // 结果正确
                // The pipe is escaped because String.split takes a regular expression; an
                // unescaped | would split between every character.
                String[] userVas = result.substring(b + key.length()).split("\\|");
                for (int i = 0; i < userVas.length; i++) {
                    // Skips empty pieces, such as the one left between two adjacent '|'
                    // characters.
                    if (!userVas[i].isEmpty()) {
                        list.add(new VipInfo(userVas[i]));
                    }
                }

                return list;
            } else { // 无数据
                return list;
            }
        } else { // 从接口获取数据失败
            return Collections.emptyList();
        }

    }

    /**
     * Single-user form: everything after user_vas= to the end of the body is handed to VipInfo as
     * one entry.
     */
    public VipInfo getUserVas(String user, byte type) {

        String result = getUserVasToString(user, type);
        // A null result, a body without ret=0 and a body without user_vas= all return a VipInfo
        // whose isOK is false, so callers cannot tell a failed call from a user with no record.
        if (result == null) {
            return new VipInfo();
        }

        if (result.contains("ret=0")) { // 结果正确
            String key = "user_vas=";
            int b = result.indexOf(key);
            if (b > -1) { // 结果正确

                return new VipInfo(result.substring(b + key.length()));
            } else { // 无数据
                return new VipInfo();
            }
        } else { // 从接口获取数据失败
            return new VipInfo();
        }
    }

    @Deprecated
    public String getUserVasToString(Map<String, Byte> userMap) {

        URI uri = null;
        HttpGet httpget = null;

        // Example: entries {"u1"->1, "u2"->2} produce vip_get_user_vas=u1:1,u2:2, with a trailing
        // comma, in the map's iteration order.
        StringBuilder sb = new StringBuilder("vip_get_user_vas=");

        for (Map.Entry<String, Byte> e : userMap.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append(",");

        }

        try {
            // The query string goes to URIUtils.createURI as built; on any exception the URI,
            // which may still be null, is logged and null is returned.
            uri = URIUtils.createURI("http", host, port, "/vip", sb.toString(), null);
            log.debug("httpget url:{}", uri);

            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            // UTF-8 is used only when the response declares no charset of its own.
            String result = EntityUtils.toString(entity, "utf-8");

            log.debug("{}", result);

            return result;
        } catch (Exception e) {
            log.error(new StringBuilder("httpget -ERROR- ").append(uri).toString(), e);
            return null;
        } finally {
            // abort runs on every path once the request object exists, ending the exchange after
            // the body is read or after a failure; the null check covers an exception thrown while
            // building the URI.
            if (httpget != null) {
                httpget.abort();
            }
        }
    }

    public String getUserVasToString(String user, byte type) {

        URI uri = null;
        HttpGet httpget = null;

        try {
            // For user "abc" and type 1 the request is /vip?vip_get_user_vas=abc:1 on the
            // configured host and port.
            uri = URIUtils.createURI("http", host, port, "/vip", new StringBuilder("vip_get_user_vas=").append(user).append(":").append(type).toString(), null);
            log.debug("httpget url:{}", uri);

            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "utf-8");

            log.debug("{}", result);

            return result;
        } catch (Exception e) {
            log.error(new StringBuilder("httpget -ERROR- ").append(uri).toString(), e);
            return null;
        } finally {
            if (httpget != null) {
                httpget.abort();
            }
        }
    }

    /**
     * 从vip缓存接口获取vip状态
     * 
     * @param userId
     * @return
     */
    public VipState getVipState(long userId) {

        // The userid goes out as its decimal value on /cache, and the body is trimmed before
        // parsing so trailing whitespace or a newline does not end up in the last value.
        URI uri = null;
        HttpGet httpget = null;

        try {
            uri = URIUtils.createURI("http", host, port, "/cache", new StringBuilder("userid=").append(userId).toString(), null);
            log.debug("httpget url:{}", uri);

            httpget = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "utf-8").trim();

            log.debug("{}", result);

            return new VipState(result);
        } catch (Exception e) {
            log.error(new StringBuilder("httpget -ERROR- ").append(uri).toString(), e);
        } finally {
            httpget.abort();
        }

        // Reached only after a caught exception; VipState(null) keeps every field at its initial
        // value, ret included.
        return new VipState(null);
    }
}
