/*
 * Runs the network stability test screen. Each time the fragment resumes, it starts CheckEntry's
 * stable test and animates the router link. An SHandler, published as MApplication.stableHandler,
 * writes progress and errors into the two subtitle lines. NetStableTask.isStop is cleared on
 * resume and set on destroy.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.task.stabletask.NetStableTask;

public class NetStableFragment extends Fragment {
    private CheckEntry mCheckEntry;

    private View view;
    private FrameLayout stableFrame;
    protected TextView netStableTitle;
    protected TextView netStableSub1;
    protected TextView netStableSub2;
    private ImageView routing;
    private ImageView routingOutsideAnim;
    private ImageView outsideNet;

    private Context mContext;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        // Published statically so code that only reaches MApplication can post stable-test
        // messages to this fragment's SHandler.
        MApplication.stableHandler = mHandler = new SHandler(this);
        mCheckEntry = CheckEntry.getInstance();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.net_stable_layout, container, false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before startCheck so the new test is not told to stop at once. Because this runs
        // on every resume, each return to the screen starts the stable test again.
        NetStableTask.isStop = false;
        startCheck();
    }

    @Override
    public void onDestroy() {
        NetStableTask.isStop = true;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView() {
        netStableTitle = (TextView) view.findViewById(R.id.text);
        netStableSub1 = (TextView) view.findViewById(R.id.text1);
        netStableSub2 = (TextView) view.findViewById(R.id.text2);
        stableFrame = (FrameLayout) view.findViewById(R.id.stable_frame);
        routing = (ImageView) view.findViewById(R.id.routing);
        routingOutsideAnim = (ImageView) view.findViewById(R.id.routing_outside_anim);
        outsideNet = (ImageView) view.findViewById(R.id.outside_net);

    }

    public void startCheck() {
        mCheckEntry.startStableTest();
        animDisplay(true);
    }

    public void animDisplay(boolean animRouter) {
        // A new drawable is loaded on each call. Passing false replaces the animation with the
        // static dots background; SHandler does this when an ErrorInfo arrives with arg1 10.
        AnimationDrawable animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.load_net_frame_anim);
        if (animRouter) {
            routingOutsideAnim.setBackground(animDrawable);
            animDrawable.start();
        } else {
            animDrawable.stop();
            routingOutsideAnim.setBackgroundResource(R.drawable.dots_100021);
        }
    }
}
