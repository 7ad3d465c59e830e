/*
 * Drives the network speed screen, made of a dashboard gauge, an average-speed label and a
 * packet-loss row. onCreateView builds a SpeedCheckHandler and a FunctionCheck, registers the
 * FunctionCheck on the shared CheckEntry, and schedules message 10, which starts the speed test
 * after 2000 ms. The handler then moves the gauge, writes the rated average and shows the
 * packet-loss row. Pressing the packet-loss button pings the server host on a background thread
 * and hands the parsed rate to the handler as message 13. onStop drops the handler and
 * FunctionCheck, onStart rebuilds and re-registers them, and onDestroyView unregisters from
 * CheckEntry.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.FunctionCheck;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.util.ShellUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedCheckFragment  extends Fragment implements View.OnClickListener {
    /**
     * Bound and styled in initDashboardView; SpeedCheckHandler moves its needle.
     */
    protected DashboardView dashboardView4 = null;
    protected TextView avageSpeedTextView;

    // 组件相关声明
    protected Button package_loss_rate_button;
    protected LinearLayout package_loss_rate_liner;
    protected TextView package_loss_rate_text;
    protected ImageView package_loss_rate_ImageView;


    /**
     * Last average speed from message 5. Message 3 reads it to pick the rating text, so it holds
     * the previous run's value until a new message 5 arrives.
     */
    protected float avageSpeed = 0;


    protected CheckEntry mCheckEntry;
    protected SpeedCheckHandler mSpeedCheckHandler;
    private FunctionCheck mFunctionCheck; // 功能调用
    private View view;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.speed_check_layout, container, false);
        // Returns true for every key, so all key events delivered to the root view are consumed
        // here.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // Calling initMoudel before initView is fine. Its only message is delayed 2000 ms, and it
        // runs on this same main thread only after this method returns.
        initMoudel();
        initView();
        return view;
    }


    private void initView() {
        avageSpeedTextView = (TextView) view.findViewById(R.id.avageSpeedTextView); //平均速度信息
        package_loss_rate_button = (Button) view.findViewById(R.id.package_loss_rate_button);
        package_loss_rate_button.setOnClickListener(this);
        package_loss_rate_text = (TextView) view.findViewById(R.id.package_loss_rate_text);
        package_loss_rate_ImageView = (ImageView) view.findViewById(R.id.package_loss_rate_ImageView);
        package_loss_rate_liner = (LinearLayout) view.findViewById(R.id.package_loss_rate_liner);
        initDashboardView();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.package_loss_rate_button) {

            // The test needs a server URL; when BASEURL is empty the click does nothing.
            if (!TextUtils.isEmpty(MApplication.BASEURL)) {
                BaseUtils.startAnimation(mContext,"", package_loss_rate_ImageView,package_loss_rate_text);
                lossPackageRateTest();
            }

        }
    }

    private void lossPackageRateTest(){

        // A new single-thread executor is made on each click, so every press runs its own ping off
        // the UI thread.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                String messageString = ShellUtils.execCommand("ping -c 45 -W 45 " + MApplication.BASEURL.subSequence(MApplication.BASEURL.indexOf("//") + 2, MApplication.BASEURL.length()), false).successMsg;
                // Without a "packet loss" summary, for example on an empty result, no message is
                // sent.
                if (!messageString.contains("packet loss")){
                    return;
                }
                // Takes at least the three characters that end one character before "packet loss",
                // and the whole word when it is longer: "12%" stays "12%", ", 0%" gives " 0%",
                // ", 100%" gives "100%" and ", 2.5%" gives "2.5%".
                int lossIndex = messageString.indexOf("packet loss");
                String packetRate = messageString.substring(Math.min(lossIndex - 4, messageString.lastIndexOf(' ', lossIndex - 2) + 1), lossIndex - 1);
                // The rate travels in the message's data Bundle under "packet_loss", with what set
                // to 13; SpeedCheckHandler reads both.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("packet_loss", packetRate);
                message.setData(bundle);
                message.what = 13;
                // Copied to a local because onStop can null the field on the main thread; a null
                // handler drops the result.
                SpeedCheckHandler handler = mSpeedCheckHandler;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });



    }

        private void initDashboardView() {
        dashboardView4 = (DashboardView) view.findViewById(R.id.dashboard_view);
        dashboardView4.setRadius(180);
        dashboardView4.setArcColor(getResources().getColor(android.R.color.white));
        dashboardView4.setTextColor(Color.parseColor("#FFFFFF"));
        dashboardView4.setStartAngle(150);
        dashboardView4.setPointerRadius(180);
        dashboardView4.setCircleRadius(6);
        dashboardView4.setSweepAngle(240);
        dashboardView4.setBigSliceCount(10);
        dashboardView4.setMaxValue(10);
        // The needle starts at zero; message 5 moves it.
        dashboardView4.setRealTimeValue(0.0F);
        dashboardView4.setRealTimeValueTextSize(20);
        dashboardView4.setMeasureTextSize(20);
        dashboardView4.setHeaderRadius(50);
        dashboardView4.setHeaderTitle("M/s");
        dashboardView4.setHeaderTextSize(20);
        dashboardView4.setStripeWidth(18);
        dashboardView4.setStripeMode(DashboardView.StripeMode.OUTER);
        List<HighlightCR> list = new ArrayList<>();
        // Each band's first argument equals the previous band's first two added together: 150 + 5
        // = 155 and 155 + 15 = 170.
        list.add(new HighlightCR(150,5, Color.parseColor("#F44336")));
        list.add(new HighlightCR(155,15, Color.parseColor("#FFEB3B")));
        list.add(new HighlightCR(170,340, Color.parseColor("#4CAF50")));
        dashboardView4.setStripeHighlightColorAndRange(list);
    }


    @Override
    public void onStart() {
        super.onStart();
        // On the first start, initMoudel has already made the handler, so this branch runs only
        // after onStop cleared it. mCheckEntry is set in onCreateView, which runs before onStart.
        if (mSpeedCheckHandler == null && mCheckEntry != null) {
            mSpeedCheckHandler = new SpeedCheckHandler(this);
            mFunctionCheck = new FunctionCheck(mSpeedCheckHandler);
            mCheckEntry.setFunctionCheckListener(mFunctionCheck);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCheckEntry != null) {
            // Clears the listener on the CheckEntry instance that is also used by
            // ServerCheckFragment.
            mCheckEntry.setFunctionCheckListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only this fragment's references are cleared. CheckEntry keeps the old FunctionCheck
        // until another listener is set or onDestroyView clears it.
        mSpeedCheckHandler = null;
        mFunctionCheck = null;
    }

    private void initMoudel() {

        mCheckEntry = CheckEntry.getInstance();
        mSpeedCheckHandler = new SpeedCheckHandler(this);

        mFunctionCheck = new FunctionCheck(mSpeedCheckHandler);

        mCheckEntry.setFunctionCheckListener(mFunctionCheck);

        // Starts the speed test 2000 ms after the view is built, through case 10 of the handler.
        mSpeedCheckHandler.sendEmptyMessageDelayed(10,2000);

    }

    public void startSpeedCheck(){
        // Runs only while visible: it queues a new test with the same delay and blanks the
        // previous average.
        if (this.isVisible()) {
            mSpeedCheckHandler.sendEmptyMessageDelayed(10,2000);
            avageSpeedTextView.setText("");
        }

    }

}
