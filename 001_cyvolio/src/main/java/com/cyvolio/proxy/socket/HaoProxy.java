/*
 * Asks the account service over TCP which of the given numeric account ids are valid, using the
 * line protocol described on checkDigitAccount and the hao.host, hao.port and hao.timeout
 * settings. It returns the valid ids as a set, which is empty when the first response line lacks
 * 200 or a socket error occurs.
 */
package com.cyvolio.proxy.socket;

import com.cyvolio.spring.Config;
import com.cyvolio.util.CloseableHelper;
import com.cyvolio.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class HaoProxy {

    private static final Logger log = Log.getLogger();

    @Config("hao.host")
    private String host;

    @Config("hao.port")
    private int port;

    @Config("hao.timeout")
    private int timeout;

    /**
     * 通过TCP批量查询有效帐号
     * 
     * 请求数据格式为：
     * request:check\t\n    ##服务标识
     * id:帐号\t\n          ##每个查询的帐号一行
     * \n                   ##结束行
     * 返回数据格式为：
     * 第一行包含200表示成功
     * 之后每行为一个有效帐号，前3个字符为前缀
     * 空行表示结束
     */
    public Collection<Long> checkDigitAccount(Long... ids) {

        Set<Long> normalAccount = new HashSet<Long>();
        Socket client = null;
        BufferedReader in = null;
        PrintWriter out = null;
        try {

            client = new Socket(host, port);
            // The timeout is in milliseconds and applies to each read, so a stalled server ends in
            // the catch block.
            client.setSoTimeout(timeout);

            out = new PrintWriter(client.getOutputStream());
            out.write("request:check\t\n");

            for (int i = 0, len = ids.length; i < len; i++) {
                out.write(new StringBuilder("id:").append(ids[i]).append("\t\n").toString());
            }
            out.write("\n");
            out.flush();

            in = new BufferedReader(new InputStreamReader(client.getInputStream(), "GBK"));

            String line = in.readLine();
            log.debug(line);
            if (line.contains("200")) {
                while ((line = in.readLine()) != null) {
                    log.debug(line);
                    if (line.isEmpty()) {
                        break;
                    }
                    try {
                        // The first three characters are dropped before parsing, so a line such as
                        // "id:42" yields 42; a line that does not parse is logged and skipped, and
                        // repeated ids collapse in the set.
                        normalAccount.add(Long.valueOf(line.substring(3).trim()));
                    } catch (Exception e) {
                        log.warn("", e);
                    }
                }
            }

        } catch (Exception e) {
            log.error("", e);
        } finally {
            CloseableHelper.closeSilently(client);
        }
        return normalAccount;
    }

}
