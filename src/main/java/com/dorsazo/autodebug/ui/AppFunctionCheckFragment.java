/*
 * Shows the progress of the app-logic check in one icon and two text views. When its view is
 * created, it registers a FunctionCheck built on a FunctionCheckHandler as CheckEntry's
 * function-check listener, then asks the handler to start the check one second later. The handler
 * then updates this fragment's views from the messages it receives. onDestroyView unregisters the
 * listener, and onPause drops the FunctionCheck and stops the net-check UI.
 */
package com.dorsazo.autodebug.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.FunctionCheck;
import com.dorsazo.autodebug.util.BaseUtils;

public class AppFunctionCheckFragment extends Fragment {
    /**
     * Not private, because FunctionCheckHandler reads the entry and these views directly from the
     * fragment.
     */
    protected CheckEntry mCheckEntry;
    private FunctionCheck mFunctionCheck;
    private Handler mFunctionCheckHandler;
    protected ImageView logic_prompt_imageview;
    protected TextView logic_text, logic_text1;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // initView must follow inflation, since it searches this view. It runs before initMoudel
        // so the views exist before any handler message is sent.
        view = inflater.inflate(R.layout.app_main_function_check_layout, container, false);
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
        Log.d("lk", "[AppFunctionCheckFragment] [onPause]");
        mFunctionCheck = null;
        BaseUtils.stopNetCheckUi();
    }

    public void startLogicCheck() {
        // Works only after onCreateView has created the handler, and only while the fragment is
        // visible. After 1000 ms the handler calls CheckEntry.startAppLogicTest.
        if (isVisible()) {
            mFunctionCheckHandler.sendEmptyMessageDelayed(FunctionCheckHandler.START_LOGIC_CHECK, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCheckEntry != null) {
            // With the listener cleared, code that reads CheckEntry's function-check listener,
            // such as NetStableTask, skips its reporting.
            mCheckEntry.setFunctionCheckListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lk", "[AppFunctionCheckFragment] [onDestroy]");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("lk", "[AppFunctionCheckFragment] [onStop]");
    }

    private void initView() {
        logic_prompt_imageview = (ImageView)view.findViewById(R.id.logic_prompt_imageview);
        logic_text = (TextView) view.findViewById(R.id.logic_text);
        logic_text1 = (TextView) view.findViewById(R.id.logic_text1);
    }

    private void initMoudel() {
       mCheckEntry = CheckEntry.getInstance();
       mFunctionCheckHandler = new FunctionCheckHandler(this);
       mFunctionCheck = new FunctionCheck(mFunctionCheckHandler);
       // The listener is registered before the delayed start message, so results of the check
       // reach this fragment's handler.
       mCheckEntry.setFunctionCheckListener(mFunctionCheck);
       mFunctionCheckHandler.sendEmptyMessageDelayed(FunctionCheckHandler.START_LOGIC_CHECK, 1000);
    }
}
