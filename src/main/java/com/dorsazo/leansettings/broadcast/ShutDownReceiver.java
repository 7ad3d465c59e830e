/*
 * Broadcast receiver whose onReceive returns without acting on the context or the intent.
 */
package com.dorsazo.leansettings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutDownReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
