/*
 * Drives the cloud-server check screen. onCreateView inflates the layout, binds its views, builds
 * a ServerCheckHandler and a FunctionCheck around it, and registers that FunctionCheck on the
 * shared CheckEntry before scheduling message 13 to start the test. ServerCheckHandler then calls
 * back into this fragment's protected fields and public helpers, so the views must be bound before
 * any message arrives. The helpers reset prompts, start or stop the frame animation and swap
 * status images. onPause stops the ThreadManager work threads, and onDestroyView unregisters the
 * listener from CheckEntry.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.FunctionCheck;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.workthread.ThreadManager;

public class ServerCheckFragment extends Fragment {
    // 组件相关声明
    protected TextView netStableSub1;
    /**
     * Label for the second step, resource access; prompt_imageview2 is its status image.
     */
    protected TextView netStableSub2;
    /**
     * Overall result line, filled only when the resource step finishes.
     */
    protected TextView netStableSub5;
    private FrameLayout stableFrame;
    protected ImageView routing;
    protected ImageView server_devices_outside_anim;
    protected ImageView prompt_imageview1;
    protected ImageView prompt_imageview2;


    /**
     * Instance from CheckEntry.getInstance(); ServerCheckHandler reads it on message 13 to start
     * the test.
     */
    protected CheckEntry mCheckEntry;

    private Handler mServerCheckHandler; // 消息处理
    private FunctionCheck mFunctionCheck; // 功能调用

    private View view;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate. The fragment is already attached at this point, so
        // getActivity() returns the host activity, and getStr depends on this context.
        mContext = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.server_check_layout, container, false);
        // initView runs first because the messages that initMoudel sets in motion read these
        // fields.
        initView();
        initMoudel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("lk", "[ServerCheckFragment] [onPause]");
        // Only the fragment's own reference is dropped. CheckEntry keeps the registered listener
        // until onDestroyView clears it.
        mFunctionCheck = null;
        stopNetCheckUi();
    }

    protected void stopNetCheckUi() {
        ThreadManager.getInstance().stopWorkThread();
        ThreadManager.getInstance().stopWorkFlowThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCheckEntry != null) {
            // Passing null detaches the FunctionCheck, and with it this fragment's handler, from
            // the shared CheckEntry.
            mCheckEntry.setFunctionCheckListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lk", "[ServerCheckFragment] [onDestroy]");

    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("lk", "[ServerCheckFragment] [onStop]");
    }

    private void initView() {
        netStableSub1 = view.findViewById(R.id.text1);
        netStableSub2 = view.findViewById(R.id.text2);
        netStableSub5 = view.findViewById(R.id.text5);
        stableFrame = view.findViewById(R.id.stable_frame);
        routing = view.findViewById(R.id.routing);
        server_devices_outside_anim = view.findViewById(R.id.server_devices_outside_anim);
        prompt_imageview1 = (ImageView) view.findViewById(R.id.prompt_imageview1);
        prompt_imageview2 = (ImageView) view.findViewById(R.id.prompt_imageview2);
    }

    private void initMoudel() {


        mCheckEntry = CheckEntry.getInstance();
        // The handler holds this fragment only weakly, so queued messages are ignored once the
        // fragment is collected.
        mServerCheckHandler = new ServerCheckHandler(this);

        // FunctionCheck is built around the handler and then registered on CheckEntry as its
        // listener.
        mFunctionCheck = new FunctionCheck(mServerCheckHandler);

        mCheckEntry.setFunctionCheckListener(mFunctionCheck);

        // The first check starts 1000 ms after the view is built, as startServerCheck posts it.
        mServerCheckHandler.sendEmptyMessageDelayed(13, 1000);
    }


    /**
     * Restarts the check with the same 1000 ms delay, but only while the fragment is visible;
     * otherwise nothing is queued.
     */
    public void startServerCheck() {
        if (this.isVisible()) {
            mServerCheckHandler.sendEmptyMessageDelayed(13, 1000);
        }
    }


    /**开始云服务器连接检测，显示检测动画*/
    public void startCheck(){

        // Resets the screen for a new run. It starts the outer frame animation, shows the
        // connection prompt with its loading image, and clears what a previous run left in step
        // two and in the result line.
        animDisplay(server_devices_outside_anim,true);
        BaseUtils.startAnimation(mContext,getStr(R.string.detect_cloud_server_connect), prompt_imageview1,netStableSub1);
        Log.d("lk","[ServerCheckFragment] [startCheck] mCheckEntry:"+mCheckEntry);

        hideImageView(prompt_imageview2);
        initPromptText(netStableSub2, netStableSub5);
    }

    /**隐藏动图*/
    public void hideImageView(View... views) {
        // Each argument must be an ImageView, or the cast throws ClassCastException; with no
        // arguments the loop does nothing.
        for(int i = 0;i < views.length;i++){
            ImageView imageView = (ImageView) views[i];
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }
    }

    /**初始化提示文字*/
    public void initPromptText(View... views) {
        // The same cast rule applies with TextView. Setting "" blanks the label but keeps it
        // visible.
        for(int i = 0;i < views.length;i++){
            TextView textView = (TextView) views[i];
            textView.setText("");
        }
    }


    /**使用xml资源得到文字显示*/
    public String getStr(int rsr_id) {
        // Uses the context saved in onCreate, so it must not be called before that.
        return mContext.getResources().getString(rsr_id);
    }

    /**获取xml图片，启动或停止动画*/
    public void animDisplay(ImageView imageView, boolean isOpen) {
        // A fresh drawable is loaded from resources on every call; it is not read back from the
        // view.
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.load_net_frame_anim);
        // When isOpen is true, the drawable becomes the background and is started. When false, the
        // view's background is replaced by the static dots_100021 image, which takes the running
        // animation off the view.
        if (isOpen) {
            imageView.setBackground(animationDrawable);
            animationDrawable.start();
        }else {
            animationDrawable.stop();
            imageView.setBackgroundResource(R.drawable.dots_100021);
        }
    }

    /**动画切换*/
    public void animSwitch(View... views) {
        // Needs at least two ImageViews: index 0 is stopped and index 1 is started.
        ImageView imageViewStop = (ImageView) views[0];
        ImageView imageViewStart = (ImageView) views[1];
        animDisplay(imageViewStop,false);
        // Set after animDisplay, so connect replaces the dots image that the stop path just
        // applied.
        imageViewStop.setBackgroundResource(R.drawable.connect);
        animDisplay(imageViewStart,true);
    }


    /**停止动画*/
    public void stopAnim(View... views) {
        // Only the first argument is used, and its background becomes no_connect;
        // ServerCheckHandler calls this on the error message.
        ImageView imageView = (ImageView) views[0];
        imageView.clearAnimation();
        imageView.setBackgroundResource(R.drawable.no_connect);
    }
}
