/*
 * Turns messages about the app-logic check into updates of an AppFunctionCheckFragment's views. It
 * holds the fragment weakly and ignores messages once the fragment is gone. It keeps the
 * fragment's activity as the Context for reading strings. Depending on what, obj carries an
 * ErrorInfo, a ResultBean or a "module/function" string.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.util.BaseUtils;

import java.lang.ref.WeakReference;

class FunctionCheckHandler extends Handler {

    /**
     * The what codes handled in dispatchMessage. The fragment itself posts START_LOGIC_CHECK.
     */
    static final int MODULE_NAME = 1;
    static final int SET_NOPASS_CONFIGURATION_INTERFACE = 2;
    static final int SET_SUCCESS_CONFIGURATION_INTERFACE = 3;
    static final int START_LOGIC_CHECK = 11;

    private WeakReference<AppFunctionCheckFragment> weakReference;
    private Context mContext;

    public FunctionCheckHandler(AppFunctionCheckFragment fragment) {
        // Built from onCreateView, when the fragment is attached and getActivity returns the host.
        // That context is held strongly for the handler's life.
        mContext = fragment.getActivity();
        weakReference = new WeakReference<>(fragment);

    }

    @Override
    public void dispatchMessage(Message msg) {
        // The base dispatch, including any handleMessage, runs first. The switch below then acts
        // on the same message.
        super.dispatchMessage(msg);
        AppFunctionCheckFragment presenter = weakReference.get();
        // Once the fragment has been collected, every message is ignored.
        if (presenter == null) {
            return;
        }
        switch (msg.what) {
            case SET_NOPASS_CONFIGURATION_INTERFACE:
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                if (errorInfo == null){
                    return;
                }
                BaseUtils.setCheckNoPassInfo(errorInfo.getDescription(), presenter.logic_prompt_imageview, presenter.logic_text);
                break;
            case SET_SUCCESS_CONFIGURATION_INTERFACE:
                if (msg.obj instanceof ResultBean) {
                    ResultBean result = (ResultBean) msg.obj;
                    if (result == null){
                        return;
                    }
                    String function = result.getFunction();
                    // Only "recognition_engine_check" results change the views, setting the
                    // completed text and the main-function-ok line. Other function names are
                    // ignored.
                    switch (function) {
                        case "recognition_engine_check":
                         BaseUtils.setCheckFinishInfo(mContext.getResources().
                                            getString(R.string.detection_completed), presenter.logic_prompt_imageview, presenter.logic_text);
                         presenter.logic_text1.setText(mContext.getResources().
                                                            getString(R.string.main_function_is_ok));
                            break;
                    }
                }
                break;
            case MODULE_NAME:
                // message text has the form "module/function"
                String moduleAndFunction = (String) msg.obj;
                // Keeps the text after the first "/" and trims it. For example, "app /
                // mirror_check" becomes "mirror_check". With no "/", indexOf gives -1, so the
                // whole string is trimmed.
                String functionName = moduleAndFunction.substring(moduleAndFunction.indexOf("/") + 1).trim();
                switch (functionName) {
                    // Only mirror_check starts the checking animation.
                    case "mirror_check":
                        BaseUtils.startAnimation(mContext, mContext.getResources().getString(R.string.start_chek), presenter.logic_prompt_imageview, presenter.logic_text);
                        break;
                }
                break;
            case START_LOGIC_CHECK:
                // mCheckEntry was set in the fragment's initMoudel before this message was first
                // posted.
                presenter.mCheckEntry.startAppLogicTest();
                break;
        }
    }
}
