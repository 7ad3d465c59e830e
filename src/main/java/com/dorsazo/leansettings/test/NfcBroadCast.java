/*
 * Receives a broadcast carrying an NFC reading and passes its `nfc-value` string extra to a
 * manager instance held in a field. The device type is always given as "NFC". The hand-off returns
 * at once, because the manager does its work on its own thread.
 */
package com.dorsazo.leansettings.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NfcBroadCast extends BroadcastReceiver {
    private final String TAG = "NfcBroadCast";
    private InstallInputManager mInstallInputManager = new InstallInputManager();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "[NfcBroadCast] onReceive action:"+intent.getAction());
//        获取NFC的值
        String nfc_value = intent.getStringExtra("nfc-value");
        Log.d(TAG, "[NfcBroadCast] onReceive nfc_key:"+nfc_value);
        // A missing extra arrives as null, which the manager's thread ignores.
        mInstallInputManager.handleKey(nfc_value,"NFC");
    }
}
