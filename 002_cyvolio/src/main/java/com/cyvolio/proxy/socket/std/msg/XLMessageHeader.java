package com.cyvolio.proxy.socket.std.msg;

/**
 * 定义消息的头部
 *
 */
public interface XLMessageHeader {

    /**
     * 获取解析消息，提交给业务层处理
     * @return 解析的消息
     */
    XLMessage getDecodeMessage();

    /**
     * 获取消息总长度
     * @return 消息长度
     */
    int getMessageLength();

    /**
     * 设置消息总长度
     * @param messageLength
     */
    void setMessageLength(int messageLength);

    /**
     * Key bytes for AES; this interface fixes no length or null rule.
     */
    byte[] getAesSecretKey();
}
