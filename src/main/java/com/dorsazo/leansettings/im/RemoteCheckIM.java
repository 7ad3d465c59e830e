/*
 * Listens for instant messages and, for text starting with "settings:", runs a matching device
 * action and replies to the sender with a status string. onNewMsg records the sender in imFrom,
 * and parseImMessage compares the whole message against two fixed commands. sendImMessage then
 * replies through the client returned by App.getImClient(). Because the sender is kept in a field
 * rather than passed along, each reply goes to whoever sent the most recent message.
 */
package com.dorsazo.leansettings.im;

import android.text.TextUtils;
import android.util.Log;

import ashy.earl.magicshell.clientapi.SettingsModule;

import com.dorsazo.im.ImClient;
import com.dorsazo.im.ImListener;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.utils.CommonUtils;

public class RemoteCheckIM implements ImListener {
    private String imFrom = null;
    public RemoteCheckIM() {
        Log.i("settings", "[RemoteCheckIm]");
    }

    @Override
    public void onStateChanged(int status) {
        Log.i("settings", "[RemoteCheckIm] onImStatusChange status:" + ImClient.Companion.stateToString(status));
    }

    @Override
    public void onNewMsg(String fromAddress, String message) {
        Log.i("settings", "[RemoteCheckIm] onReceiveMessage from:" + fromAddress + "   message:" + message);
        // imFrom must be set before parseImMessage runs, because the reply reads this field rather
        // than taking the address as an argument.
        imFrom = fromAddress;
        parseImMessage(message);
    }


    private void parseImMessage(String message) {
        // Messages without the prefix get no reply at all; prefixed messages that match neither
        // command still get the reply "nothing need handle".
        if (message.startsWith("settings:")) {
            String temp = "nothing need handle";
            if (TextUtils.equals(message, "settings:recovery")) {
                CommonUtils.recovery();
                temp = "Rebooting to recovery";
            }

            if (TextUtils.equals(message, "settings:setting_input_source")) {
                SettingsModule.get().put(1, "setting_input_source", "hdmi1");
                temp = "Settings inut source sucess";
            }
            Log.i("settings", "temp:" + temp);
            sendImMessage(imFrom, temp);

        }
    }

    private void sendImMessage(String toAddress, String message) {
        try {
            // Any exception from the send is caught and its stack trace printed, so a failed reply
            // never reaches the message callback.
            App.getImClient().sendMsg(toAddress, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
