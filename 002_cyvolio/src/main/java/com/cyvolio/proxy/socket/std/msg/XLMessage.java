/*
 * Abstract base for messages exchanged over the socket, holding one mutable header that callers
 * set and read.
 */
package com.cyvolio.proxy.socket.std.msg;

/**
 * 通信中传输的消息基类
 *
 */
public abstract class XLMessage {

    //消息头
    protected XLMessageHeader xlMessageHeader;


    public XLMessageHeader getXlMessageHeader() {
        return xlMessageHeader;
    }

    public void setXlMessageHeader(XLMessageHeader xlMessageHeader) {
        this.xlMessageHeader = xlMessageHeader;
    }
}
