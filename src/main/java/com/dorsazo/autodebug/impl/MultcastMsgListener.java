/*
 * Callbacks for receiving and sending a multicast message, and for a failure in either.
 */
package com.dorsazo.autodebug.impl;

public interface MultcastMsgListener {

    //接收到广播消息
    void receivedMultcastMsg();

    //接收到广播消息异常
    void receivedMultcastMsgException();

    //发送广播消息
    void sendMultcastMsg();

    //广播消息异常
    void sendMultcastMsgException();
}
