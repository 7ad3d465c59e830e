/*
 * Shows the remote debug screen with the device's debug id fetched from NetCore. While the
 * activity is alive, its MHandler is exposed through MApplication.remoteHandler so other code can
 * post to it, and onDestroy clears that field.
 */
package com.dorsazo.autodebug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorsazo.autodebug.R;
import com.dorsazo.net.NetCore;
import com.dorsazo.net.NetCoreException;

public class RemoteActivity extends Activity {

    private static final String TAG = "stcLog";
    private String userId;
    private TextView infoTv;
    private TextView tipTv;
    private NetCore netCore;
    private MHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_debug);
        netCore = NetCore.get();
        initView();
        initInfotv();
        initHandler();
    }

    private void initView() {
        infoTv = (TextView) findViewById(R.id.info);
        tipTv = (TextView) findViewById(R.id.tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so messages posted through MApplication.remoteHandler no longer reach this
        // destroyed activity's handler.
        MApplication.remoteHandler = null;
    }

    private void initInfotv() {
        // The user id NetCore holds; while the server has not given one it stays null.
        try {
            userId = String.valueOf(netCore.fetchUserInfo(0).userId);
        } catch (NetCoreException e) {
            e.printStackTrace();
        }
        // Produces one line of the form "DebugId : <id>". The text color is read from
        // MApplication.mContext, so MApplication must be constructed before this activity is
        // created.
        StringBuffer sb = new StringBuffer();
        sb.append("DebugId : " + userId + "\n");
        infoTv.setTextColor(MApplication.mContext.getResources().getColor(R.color.white_alpha));
        infoTv.setText(sb.toString());
        // setTextSize(float) takes scaled pixels, so the id is drawn at 20sp.
        infoTv.setTextSize(20);
    }

    private void initHandler() {
        MApplication.remoteHandler = mHandler = new MHandler(this);
    }


    static class MHandler extends Handler {

        private RemoteActivity activity;

        public MHandler(RemoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    }
}
