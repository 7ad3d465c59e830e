package com.dorsazo.autodebug.common;

import android.text.TextUtils;

import com.dorsazo.autodebug.impl.MultcastMsgListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP组播 服务端
 * 
 */
public class MultcastServerSocket extends Thread
{

    private static final String TAG = "stcLog";
    private static volatile MultcastServerSocket multcastServerSocket = null;
    private static final String BROADCAST_IP = "224.0.0.1";// 广播IP地址
    /**
     * Must equal the client's port, since both sides bind to and send on the same group and port.
     */
    private static int BROADCAST_PORT = 2334;// 广播UDP通信端口
    private MulticastSocket multicastSocket;// 组播解决方案
    private InetAddress inetAddress;// 组播InetAddress子类
    private MultcastMsgListener mMultcastMsgListener = null;

    /**
     * 构造函数
     * 
     * @throws IOException
     */
    public MultcastServerSocket() throws IOException
    {
        // Binds the port and joins the group at construction, so an IOException here reaches
        // getInstance. Per the MulticastSocket API, passing true to setLoopbackMode asks for
        // loopback to be disabled, a hint the system may ignore.
        multicastSocket = new MulticastSocket(BROADCAST_PORT);
        inetAddress = InetAddress.getByName(BROADCAST_IP);
        multicastSocket.joinGroup(inetAddress);
        multicastSocket.setLoopbackMode(true);

    }

    /**
     * If the constructor throws, the exception is only printed and this returns null; a later call
     * tries to construct again.
     */
    public static MultcastServerSocket getInstance()
    {
        if (multcastServerSocket != null)
        {
            return multcastServerSocket;
        }
        synchronized (MultcastServerSocket.class)
        {
            if (multcastServerSocket == null)
            {
                try
                {
                    multcastServerSocket = new MultcastServerSocket();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return multcastServerSocket;
    }

    // 设置组播监听器
    public void setMultcastMsgListener(MultcastMsgListener multcastMsgListener)
    {
        mMultcastMsgListener = multcastMsgListener;
    }

    // 启动端口广播
    public void startMultcastServerSocket()
    {
        // Prevents a second start() while the thread runs; the receive loop below contains no
        // break or return.
        if (!isAlive())
        {
            start();
        }
    }

    @Override
    public void run()
    {
        String data = null;

        while (true)
        {
            // A fresh 1024-byte buffer on each pass; longer datagrams are cut to 1024 bytes, and
            // the text is decoded with the platform default charset, which the client also uses to
            // encode.
            byte[] receiveByte = new byte[1024];
            // The address and port given here filter nothing; receive overwrites them with the
            // sender's.
            DatagramPacket packet = new DatagramPacket(receiveByte, receiveByte.length, inetAddress, BROADCAST_PORT);
            try
            {
                multicastSocket.receive(packet);
                data = new String(receiveByte, 0, packet.getLength());
                if (TextUtils.equals(data, "AutoDebug_Multicast_Test"))
                {
                    // The reply goes to the same group and port, so if loopback delivery happens
                    // it can come back here and take the second branch.
                    MultcastSocketClient.getInstance().send("AutoDebug_Multicast_Test_Respond");
                }
                else if (TextUtils.equals(data, "AutoDebug_Multicast_Test_Respond"))
                {
                    if (mMultcastMsgListener != null)
                    {// 回调接受到自己的主动广播的数据
                        mMultcastMsgListener.receivedMultcastMsg();
                    }
                }
            }
            catch (IOException e)
            {
                // After an I/O error the loop continues and calls receive again.
                e.printStackTrace();
                if (mMultcastMsgListener != null)
                {// 回调接收数据异常
                    mMultcastMsgListener.receivedMultcastMsgException();
                }
            }
        }
    }

}
