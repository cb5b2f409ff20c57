/*
 * Client for the user-information service at userinfo.host and userinfo.port: each method creates
 * an empty response of the matching type, passes it with a request and the shared timeout to
 * XLCbinRecordCodec.send, and returns that same object once send has filled it. The three
 * getuserinfo methods differ only in the GetuserinfoType they request and the response class they
 * read.
 */
package com.cyvolio.proxy.socket;

import com.cyvolio.proxy.socket.cbin.XLCbinRecordCodec;
import com.cyvolio.proxy.socket.bin.req.Req_getuserinfo;
import com.cyvolio.proxy.socket.bin.req.Req_id2name;
import com.cyvolio.proxy.socket.bin.req.Req_name2id;
import com.cyvolio.proxy.socket.bin.req.Req_setuserinfo;
import com.cyvolio.proxy.socket.bin.resp.Resp_getuserinfo_base;
import com.cyvolio.proxy.socket.bin.resp.Resp_getuserinfo_score;
import com.cyvolio.proxy.socket.bin.resp.Resp_getuserinfo_sec;
import com.cyvolio.proxy.socket.bin.resp.Resp_id2name;
import com.cyvolio.proxy.socket.bin.resp.Resp_name2id;
import com.cyvolio.proxy.socket.bin.resp.Resp_set;
import com.cyvolio.spring.Config;
import com.cyvolio.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class UserInfoProxy {

    @Config("userinfo.host")
    private String host;

    @Config("userinfo.port")
    private int port;

    @Config("userinfo.timeout")
    private int timeout;

    public Resp_getuserinfo_base getuserinfo_base(String userid, byte usertype) {
        Resp_getuserinfo_base resp = new Resp_getuserinfo_base();
        XLCbinRecordCodec.send(host, port, timeout, new Req_getuserinfo(userid, usertype, Req_getuserinfo.GetuserinfoType.getuserinfo_base), resp);
        return resp;
    }

    public Resp_getuserinfo_score getuserinfo_score(String userid, byte usertype) {
        Resp_getuserinfo_score resp = new Resp_getuserinfo_score();
        XLCbinRecordCodec.send(host, port, timeout, new Req_getuserinfo(userid, usertype, Req_getuserinfo.GetuserinfoType.getuserinfo_score), resp);
        return resp;
    }

    public Resp_getuserinfo_sec getuserinfo_sec(String userid, byte usertype) {
        Resp_getuserinfo_sec resp = new Resp_getuserinfo_sec();
        XLCbinRecordCodec.send(host, port, timeout, new Req_getuserinfo(userid, usertype, Req_getuserinfo.GetuserinfoType.getuserinfo_sec), resp);
        return resp;
    }

    public Resp_name2id name2id(String userid, byte usertype) {
        Resp_name2id resp = new Resp_name2id();
        XLCbinRecordCodec.send(host, port, timeout, new Req_name2id(userid, usertype), resp);
        return resp;
    }

    public Resp_id2name id2name(String userid, byte usertype, byte nametype) {
        Resp_id2name resp = new Resp_id2name();
        XLCbinRecordCodec.send(host, port, timeout, new Req_id2name(userid, usertype, nametype), resp);
        return resp;
    }

    /**
     * 更新用户信息 如果没有可更新的内容，则不会发送请求
     * 
     * @param userid
     * @param usertype
     * @param fieldAndValue 字段名与值交替排列
     * @return
     */
    public Resp_set setuserinfo(String userid, byte usertype, Object... fieldAndValue) {
        Resp_set resp = new Resp_set();
        // With fewer than two arguments there is no complete name and value pair, so no request is
        // sent and the untouched Resp_set is returned.
        if (fieldAndValue.length < 2) {
            return resp;
        }
        // Arguments alternate name, value, name, value, so ("nickname", "abc", "sex", 1) describes
        // two fields; MapUtil.buildMap turns them into the option map sent with the request.
        Map<String, Object> optionMap = MapUtil.buildMap(new HashMap<String, Object>(), fieldAndValue);
        XLCbinRecordCodec.send(host, port, timeout, new Req_setuserinfo(userid, usertype, optionMap), resp);
        return resp;
    }
}
