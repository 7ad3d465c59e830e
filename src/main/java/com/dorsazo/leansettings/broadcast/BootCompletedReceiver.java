/*
 * Fifteen seconds after the boot broadcast arrives, this reads two entries from SettingsModule,
 * both in group 1, and acts on them in order. First it launches the configured start-up app. Then,
 * if the saved input source names an hdmi input, it switches to that source through CommonUtils,
 * using a routine picked by Build.MODEL. Nothing is kept between broadcasts, and each receipt
 * schedules one fresh run.
 */
package com.dorsazo.leansettings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ashy.earl.magicshell.clientapi.SettingsModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.PackageUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Lg.d("lk","[BootCompletedReceiver]  onReceive ");
        (new Handler()).postDelayed(new Runnable() {
            @Override public void run() {
                //开机自启动应用
                String startApp = SettingsModule.get().get(1,"setting_boot_start_app");
                // An empty value, or one equal to the R.string.wu text, means no app is launched.
                if (!TextUtils.isEmpty(startApp) && !TextUtils.equals(startApp,context.getResources().getString(R.string.wu))){
                    Lg.d("lk","[BootCompletedReceiver]  onReceive start app:" + startApp);
                    PackageUtils.startApp(context, startApp);
                }

                //开机输入源(hdmi时切换)
                String inputSource = SettingsModule.get().get(1,"setting_input_source");
                Lg.d("lk","[BootCompletedReceiver]  onReceive inputSource:" + inputSource +
                        "  startApp:" + startApp);
                if (!TextUtils.isEmpty(inputSource) && inputSource.contains("hdmi")){
                    Lg.d("lk","[BootCompletedReceiver]  onReceive start inputsource:" + inputSource);
                    // Branch order matters: st-tvp560-01 also contains 560, so testing it first
                    // gives it 9 instead of the 10 of the broader branch. A model that matches
                    // none of these branches is left on its current source.
                    if (TextUtils.equals(Build.MODEL, "st-tvp560-01")){
                        CommonUtils.startSourceFor352(context, 9);
                    } else if (TextUtils.equals(Build.MODEL, "st-jkv352-01") || TextUtils.equals(Build.MODEL, "ST_LANGO_Hi3751V352")
                            || Build.MODEL.contains("351") || Build.MODEL.contains("560")){
                        CommonUtils.startSourceFor352(context, 10);
                    }else if (TextUtils.equals(Build.MODEL, "Dorsazo_T963") || TextUtils.equals(Build.MODEL, "Dorsazo_T982")){
                        // These two models get the stored setting string itself rather than a
                        // fixed number.
                        CommonUtils.startSourceFor963(context, inputSource);
                    }
                }
            }
        }, 15000);

    }
}
