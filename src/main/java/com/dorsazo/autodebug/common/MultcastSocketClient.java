package com.dorsazo.autodebug.common;

import android.os.AsyncTask;

import com.dorsazo.autodebug.impl.MultcastMsgListener;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP组播 客户端
 * 
 */
public class MultcastSocketClient
{
    private static MultcastSocketClient mobileSocketClient;
    private static String BROADCAST_IP = "224.0.0.1";// 广播IP地址
    private static int BROADCAST_PORT = 2334;// 广播UDP通信端口

    private InetAddress inetAddress;// 组播InetAddress子类
    private MulticastSocket multicastSocket;// 组播解决方案

    private MultcastMsgListener mMultcastMsgListener = null;

    private MultcastSocketClient()
    {
        try
        {
            inetAddress = InetAddress.getByName(BROADCAST_IP);
            multicastSocket = new MulticastSocket(BROADCAST_PORT);
            // TTL 1 keeps datagrams on the local network segment. Any exception during this setup
            // is only printed and can leave fields null; a later send then fails inside its catch
            // and reports sendMultcastMsgException.
            multicastSocket.setTimeToLive(1);
            multicastSocket.joinGroup(inetAddress);
            multicastSocket.setLoopbackMode(true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized. The instance is created on the first call.
     */
    public static synchronized MultcastSocketClient getInstance()
    {
        if (mobileSocketClient == null)
        {
            mobileSocketClient = new MultcastSocketClient();
        }
        return mobileSocketClient;
    }

    // 设置组播监听器
    public void setMultcastMsgListener(MultcastMsgListener multcastMsgListener)
    {
        mMultcastMsgListener = multcastMsgListener;
    }

    // 发送组播消息
    public void send(String msg)
    {
        // Returns at once; the packet goes out on a background thread, and the listener callbacks
        // fire there, not on the caller's thread.
        new AsyncTask<String, Integer, String>()
        {

            @Override
            protected String doInBackground(String... params)
            {
                // Encoded with the platform default charset, matching how the server decodes
                // received bytes.
                byte[] data = params[0].getBytes();
                try
                {
                    DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, BROADCAST_PORT);
                    multicastSocket.send(packet);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    if (mMultcastMsgListener != null)
                    {
                        mMultcastMsgListener.sendMultcastMsgException();
                    }
                    return "[SockectClien] [send] data failed ";
                }
                if (mMultcastMsgListener != null)
                {
                    mMultcastMsgListener.sendMultcastMsg();
                }

                // This string only reaches onPostExecute, which does nothing beyond the superclass
                // call.
                return "[SockectClien] [send] data success ";
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
            }

        }.execute(msg);

    }
}
