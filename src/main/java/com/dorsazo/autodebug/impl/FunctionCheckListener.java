/*
 * Receives per-check events from tasks: onStart first, then onProcess messages, then onNotPass,
 * onException or onFinished as the outcome. The tasks pair onFinished with a WorkFlowListener pass
 * sent through BasicTask.reportWorkFlow.
 */
package com.dorsazo.autodebug.impl;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;

//节点回调:开始，异常,完成,工作流完成
public interface FunctionCheckListener {


    //开始检测时调用
    void onStart(String module, String function);

    //当检测本模块点异常时调用
    void onException(String function, String processTips, Object errDetail);

    //检测OK时调用
    void onFinished(ResultBean resultInfo);

    //工作流完成时调用
    void onWorkFlowFinished(String workFlowId);

    //检测产生Notpass的点时回调
    void onNotPass(ErrorInfo errorInfo);

    //检测当前步骤正常执行时调用
    void onProcess(Object object);

    void onNetChange();
}
