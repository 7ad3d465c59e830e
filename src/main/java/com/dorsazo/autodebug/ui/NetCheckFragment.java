/*
 * Shows a step-by-step network check with three lines: local parameters, LAN and external network,
 * each with a prompt icon, plus frame animations on the links between the device, router and
 * outside-network images. The fragment only wires things together: it creates a NetCheckHandler
 * bound to itself, wraps it in a FunctionCheck and registers that with CheckEntry. The handler
 * then calls back into startCheck, animSwitch, stopAnim and the text helpers as check messages
 * arrive. Pausing stops the ThreadManager worker threads, and destroying the view unhooks the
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

public class NetCheckFragment extends Fragment {

    private View view;
    private FrameLayout stableFrame;
    protected TextView netStableSub1;
    protected TextView netStableSub2;
    protected TextView netStableSub5;
    /**
     * Protected so NetCheckHandler, in the same package, can update these views directly.
     */
    protected ImageView prompt_imageview1, prompt_imageview2, devices_outside_anim;
    protected ImageView routing;
    protected ImageView routingOutsideAnim;
    protected ImageView outsideNet;

    private CheckEntry mCheckEntry;
    private FunctionCheck mFunctionCheck;

    private Context mContext;
    private Handler mNetCheckHandler;


    public NetCheckFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is already set here because onCreate runs after the fragment is attached.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.net_check_layout, container, false);
        // initView runs first so every view field is set before CheckEntry can deliver a message
        // to the handler.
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
        Log.d("lk", "[NetCheckFragment] [onPause]");
        // Dropping the reference and stopping both worker threads ends the running check when the
        // fragment leaves the foreground. CheckEntry still holds the listener until onDestroyView.
        mFunctionCheck = null;
        stopNetCheckUi();

    }

    protected void stopNetCheckUi(){
        ThreadManager.getInstance().stopWorkThread();
        ThreadManager.getInstance().stopWorkFlowThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCheckEntry != null) {
            // Clearing the listener stops CheckEntry from routing results to a handler whose views
            // no longer exist.
            mCheckEntry.setFunctionCheckListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lk", "[NetCheckFragment] [onDestroy]");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("lk", "[NetCheckFragment] [onStop]");
    }

    private void initView() {
        netStableSub1 = (TextView) view.findViewById(R.id.text1);
        netStableSub2 = (TextView) view.findViewById(R.id.text2);
        netStableSub5 = (TextView) view.findViewById(R.id.text5);
        stableFrame = (FrameLayout) view.findViewById(R.id.stable_frame);
        routing = (ImageView) view.findViewById(R.id.routing);
        devices_outside_anim = (ImageView) view.findViewById(R.id.devices_outside_anim);
        routingOutsideAnim = (ImageView) view.findViewById(R.id.routing_outside_anim);
        outsideNet = (ImageView) view.findViewById(R.id.outside_net);

        prompt_imageview1 = (ImageView) view.findViewById(R.id.prompt_imageview1);
        prompt_imageview2 = (ImageView) view.findViewById(R.id.prompt_imageview2);
    }

    private void initMoudel() {
        mCheckEntry = CheckEntry.getInstance();
        // The handler is created first because FunctionCheck takes it in its constructor.
        mNetCheckHandler = new NetCheckHandler(this);
        mFunctionCheck = new FunctionCheck(mNetCheckHandler);
        mCheckEntry.setFunctionCheckListener(mFunctionCheck);
    }

    /**
     * NetCheckHandler calls this when the net_open step starts. It animates the device link,
     * starts the first prompt line, and resets the second icon, both lower text lines and the
     * router link to their idle look.
     */
    public void startCheck() {
        animDisplay(devices_outside_anim, true);
        BaseUtils.startAnimation(mContext, getStr(R.string.check_local_net_paramet), prompt_imageview1, netStableSub1);
        Log.d("lk", "[NetCheckFragment] [startCheck] mCheckEntry:"+mCheckEntry);


        hideImageView(prompt_imageview2);
        initPromptText(netStableSub2, netStableSub5);
        routingOutsideAnim.setBackgroundResource(R.drawable.dots_100021);
    }

    /**
     * Each argument is cast to ImageView without a check, so passing any other view type throws
     * ClassCastException.
     */
    public void hideImageView(View... views) {
        for (int i = 0; i < views.length; i++) {
            ImageView imageView = (ImageView) views[i];
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }
    }

    public void initPromptText(View... views) {
        for (int i = 0; i < views.length; i++) {
            TextView textview = (TextView) views[i];
            textview.setText("");
        }
    }

    public String getStr(int strid) {
        return mContext.getResources().getString(strid);
    }

    public void animDisplay(ImageView imageView, boolean isDisplay) {
        // A new AnimationDrawable is loaded on each call. In the false branch the fresh instance
        // is stopped and the background is swapped to the static dots image, which is what removes
        // the running animation from view.
        AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.load_net_frame_anim);
        if (isDisplay) {
            imageView.setBackground(animDrawable);
            animDrawable.start();
        } else {
            animDrawable.stop();
            imageView.setBackgroundResource(R.drawable.dots_100021);
        }
    }


    /**
     * Needs at least two views: views[0] ends on the connect image and views[1] starts animating.
     * For example, when the external network step starts, the device link settles and the router
     * link begins to animate.
     */
    public void animSwitch(View... views) {
        ImageView currentImageView = (ImageView) views[0];
        ImageView toImageView = (ImageView) views[1];

        animDisplay(currentImageView, false);
        currentImageView.setBackgroundResource(R.drawable.connect);
        animDisplay(toImageView, true);
    }

    /**
     * Only views[0] is used; it is left showing the no_connect image.
     */
    public void stopAnim(View... views) {
        ImageView currentImageView = (ImageView) views[0];
        currentImageView.clearAnimation();
        currentImageView.setBackgroundResource(R.drawable.no_connect);
    }
}
