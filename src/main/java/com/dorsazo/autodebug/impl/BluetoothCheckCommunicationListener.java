/*
 * No-argument callbacks, one per check kind, plus one to exit the local check activity.
 */
package com.dorsazo.autodebug.impl;

//蓝牙检测通讯设备端口回调
public interface BluetoothCheckCommunicationListener {

    void autoCheck();

    void appLogicCheck();

    void deviceCheck();

    void netCheck();

    void softwareCheck();

    void exitLocalCheckActivity();
}
