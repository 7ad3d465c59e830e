/*
 * Handles a key read from an input device such as an NFC reader. `handleKey` starts a new thread
 * for each call. When the key is non-empty, that thread first submits the key to the server for
 * the current screen, then sends two broadcasts describing the input. The device type passes
 * through the `deviceType` field, which each call's thread overwrites.
 */
package com.dorsazo.leansettings.test;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.data.ScreenInfo;
import com.dorsazo.leansettings.App;
import com.dorsazo.net.NetCore;
import com.dorsazo.screen.ScreenClient;

class InstallInputManager {

    private static final String TAG = "InstallInputManager";

    private ScreenClient mScreenClient;

    private String deviceType;

    public InstallInputManager() {

    }


    /**
     * Returns at once. The network call and the broadcasts run on the new thread, and an empty or
     * null key makes that thread do nothing.
     */
    void handleKey(final String key,final String tpye) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                deviceType = tpye;
                if (!TextUtils.isEmpty(key)) {
                    Log.d(TAG, "[InstallInputDevice][handleKey] deviceType:"+deviceType+"  key：" + key);
                    submitKey(key);
                    // Runs after `submitKey` returns, so the broadcasts follow the network attempt
                    // even when it failed or was skipped.
                    sendBoardCast(key, 1155, 22315, deviceType);
                }
            }
        }.start();
    }


    /**
     * Skips silently on an empty key, on missing screen info, or on a screen id below 1, so an
     * unregistered screen never sends a request.
     */
    void submitKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mScreenClient = ScreenClient.get();
        ScreenInfo info = mScreenClient.getScreenInfo();
        if (info == null) {
            return;
        }
        if (info.id < 1) {
            return;
        }
        ApiSendNfcKey api = new ApiSendNfcKey(key, info.id);
        Log.d(TAG, "[DorsazoInputDevice][submitKey] api:"+api);
        try {
            // The request runs on the calling thread and blocks it. Any Throwable is printed and
            // swallowed, so a network failure never stops the broadcasts that follow.
            api.requestApi(NetCore.get());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void sendBoardCast(String key, int vid, int pid, String deviceType) {
        Log.d(TAG, "[DorsazoInputDevice][sendBoardCast][keyboard]");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vid", vid);
        intent.putExtra("pid", pid);
        intent.putExtra("content", key);
        intent.putExtra("device_type", deviceType);   //NFC  or SCAN
        intent.setAction("action.inputevent.askeyboard");
        App.getAppContext().sendBroadcast(intent);
        // Any type containing "NFC" is reported under the NFC category and everything else under
        // SCAN. For example, "NFC" maps to NFC and "QR" maps to SCAN.
        if (deviceType.contains("NFC")) {
            sendBroadcastDeviceValue("NFC", deviceType, key);
        } else {
            sendBroadcastDeviceValue("SCAN", deviceType, key);
        }
    }

    /**
     * Sends the hardware-common broadcast carrying category, model and value. It is static, so it
     * needs no manager instance.
     */
    public static void sendBroadcastDeviceValue(String deviceType, String deviceModel, String value) {

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("action.com.dorsazo.hardware.common");
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("DEVICE_MODEL", deviceModel);
        intent.putExtra("DEVICE_VALUE", value);
        App.getAppContext().sendBroadcast(intent);

    }

}
