/*
 * Runs a ping test from a dialog: the user picks the gateway, a fixed public host or a typed host,
 * and the target is pinged four times on a single background thread. The worker hands the output
 * to a Handler, which hides the progress bar, re-enables the start button and shows the text.
 * onStart and onStop tie the executor to the dialog's visibility, recreating it after a shutdown
 * so the dialog can be shown again.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.NetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomNetCheckDialog extends AlertDialog implements View.OnClickListener {
    private final String TAG= Class.class.getName();
    private Context mContext;
    private EditText net_ping_test_e;
    private Button net_ping_test_cancle_bt;
    private TextView net_ping_test_result;
    private RadioGroup net_ping_test_radiogroup;
    private Button net_ping_test_sure_bt;
    private ProgressBar net_ping_progressbar;
    /**
     * Single thread, so tests queued back to back run one after the other.
     */
    private ExecutorService executorService;
    public CustomNetCheckDialog(Context context) {
        super(context);
        mContext=context;
        executorService= Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (executorService.isShutdown()) {
            // A shut-down executor rejects new tasks, so a fresh one is needed when the dialog
            // becomes visible again after onStop.
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shutdown() lets an already queued ping finish but accepts no new work until onStart
        // replaces the executor.
        executorService.shutdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //允许dialog获取焦点并弹出输入法
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.custom_net_check_dialog);
        initWidget();
    }

    private void initWidget() {
        net_ping_test_e=findViewById(R.id.net_ping_test_e);
        net_ping_test_result=findViewById(R.id.net_ping_test_result);
        net_ping_test_cancle_bt=findViewById(R.id.net_ping_test_cancle_bt);
        net_ping_test_sure_bt=findViewById(R.id.net_ping_test_sure_bt);
        net_ping_progressbar=findViewById(R.id.net_ping_progressbar);

        net_ping_test_cancle_bt.setOnClickListener(this);
        net_ping_test_sure_bt.setOnClickListener(this);

        net_ping_test_radiogroup = findViewById(R.id.net_ping_test_radiogroup);
        net_ping_test_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching target clears any earlier result; the host field is visible only for
                // the custom option.
                net_ping_test_result.setText(mContext.getString(R.string.wait_ping_test));
                switch (checkedId){
                    case R.id.lan_radiaobutton:
                    case R.id.baidu_radiaobutton:
                        net_ping_test_e.setVisibility(View.GONE);
                        break;
                    case R.id.custom_radiaobutton:
                        net_ping_test_e.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.net_ping_test_cancle_bt:
                dismiss();
                break;
            case R.id.net_ping_test_sure_bt:
                net_ping_progressbar.setVisibility(View.VISIBLE);
                net_ping_test_result.setText(mContext.getString(R.string.start_ping_test));
                // Stays disabled until the handler receives the result, so a second test cannot be
                // queued meanwhile.
                net_ping_test_sure_bt.setEnabled(false);
                int checkedRadioButtonId = net_ping_test_radiogroup.getCheckedRadioButtonId();
                switch (checkedRadioButtonId){
                    case R.id.lan_radiaobutton:
                        String gatWay = NetUtils.getGatWay(mContext);
                        Log.d(TAG,"onclick lan_radiaobutton");
                        executePingCmd(gatWay);
                        break;
                    case R.id.baidu_radiaobutton:
                        Log.d(TAG,"onclick baidu_radiaobutton");
                        executePingCmd("www.baidu.com");
                        break;
                    case R.id.custom_radiaobutton:
                        Log.d(TAG,"onclick custom_radiaobutton");
                        // An empty field makes ping() return null, which the handler shows as
                        // empty text.
                        executePingCmd(net_ping_test_e.getText().toString().trim());
                        break;
                }
                break;
        }
    }

    private void executePingCmd(String ip){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String ping = ping(ip,4);
                Lg.d("settings","[CustomNetCheckDialog] ping result:"+ping);
                // obtainMessage() leaves what at 0, the value handleMessage checks for.
                Message message=handler.obtainMessage();
                message.obj=ping;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the dialog, where the view updates run.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                net_ping_progressbar.setVisibility(View.GONE);
                net_ping_test_sure_bt.setEnabled(true);
                net_ping_test_result.setText((String)msg.obj);
            }
        }
    };

    /**
     * Returns the output plus the success line only when ping exits with 0; a non-zero exit, I/O
     * failure or interruption gives a short failure text, and an empty target gives null.
     */
    private String ping(String url,int count) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Process process = null;
        StringBuffer sb = null;
        BufferedReader buf = null;
        try {
            // Arguments go as an array, not a shell string, and "--" ends the options, so a typed
            // host starting with '-' is taken as the target; -c sets the echo count and -w a
            // 100-second overall deadline.
            process = Runtime.getRuntime().exec(new String[]{
                    "/system/bin/ping", "-c", String.valueOf(count), "-w", "100", "--", url});

            buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = null;
            sb = new StringBuffer();
            // Reading to end of stream before waitFor keeps the child from blocking on a full
            // output pipe.
            while ((str = buf.readLine()) != null) {
                sb.append(str + "\n");
            }
            sb.append("\n"+mContext.getString(R.string.test_sussful));
            if(process.waitFor()==0){
                return sb.toString();
            }else{
                return "Failed~ Cannot reach the IP address";
            }
        } catch (IOException e) {
            return "Failed~ IOException";
        } catch (InterruptedException e) {
            return "Failed~ InterruptedException";
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException ignored) {
                }
            }
            // Ends the process on every exit path, including after an exception while reading.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
