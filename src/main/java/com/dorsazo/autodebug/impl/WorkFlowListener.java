/*
 * Workflow-level callbacks: per-step start, exception, not-pass and pass; workflow completion by
 * id; and initialisation start, failure and completion messages. BasicTask.reportWorkFlow delivers
 * onPass.
 */
package com.dorsazo.autodebug.impl;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;

public interface WorkFlowListener {

    //开始时调用
    void onStart(String module, String function);

    //检测异常时调用
    void onException(String object);

    //当检测产生notpass点时回调
    void onNotPass(ErrorInfo errorInfo);

    //当检测通过的点时调用
    void onPass(String module, String function);

    void onFinished(String workFlowId);

    void onInitStart(String msg);

    void onInitException(String msg);

    void onInitFinished(String msg);
}
