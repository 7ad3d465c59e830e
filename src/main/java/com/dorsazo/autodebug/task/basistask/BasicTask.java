/*
 * Base for check tasks. It holds a priority that starts at ITask's 5, an action string and an
 * isRunning flag that starts true; cancel() implementations may clear the flag, and tasks test it
 * before reporting. The initErrorInfo overloads build ErrorInfo records for not-pass callbacks.
 * reportWorkFlow forwards a pass to the listener of the workflow that CheckEntry marks as current.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.ITask;
import com.dorsazo.autodebug.impl.WorkFlowListener;

public abstract class BasicTask implements ITask {
    //优先级
    public int priority = ITask.priority;
    //任务是否正在执行
    public boolean isRunning = true;
    //任务动作
    public String action;


    //组织成功的错误节点信息
    public ErrorInfo initErrorInfo(String description, String errorCode, String link, String type, String function, String module) {
        // Sets every field. The argument order here (link, type, function, module) differs from
        // the five-argument overload's (link, module, function), so a mixed-up call silently swaps
        // module and function.
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setDescription(description);
        errorInfo.setErrorCode(errorCode);
        errorInfo.setFunction(function);
        errorInfo.setModule(module);
        errorInfo.setLink(link);
        errorInfo.setType(type);
        return errorInfo;
    }

    /**
     * Same as the six-argument form but leaves type unset.
     */
    public ErrorInfo initErrorInfo(String description, String errorCode, String link, String module, String function) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setDescription(description);
        errorInfo.setErrorCode(errorCode);
        errorInfo.setFunction(function);
        errorInfo.setModule(module);
        errorInfo.setLink(link);
        return errorInfo;
    }

    /**
     * Leaves errorCode and link unset; the net tasks use this form with type "net".
     */
    public ErrorInfo initErrorInfo(String description, String type, String module, String function) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setDescription(description);
        errorInfo.setType(type);
        errorInfo.setModule(module);
        errorInfo.setFunction(function);
        return errorInfo;
    }

    @Override
    public abstract void cancel();

    @Override
    public abstract void doWork();

    public void reportWorkFlow(String module, String action) {
        // The current workflow is looked up at call time, so the pass goes to whichever workflow
        // is current then; a null listener drops the report silently.
        WorkFlowListener workFlowListener = CheckEntry.getInstance().getCurrentWorkFlow().workFlowListener;
        if (workFlowListener != null) {
            workFlowListener.onPass(module, action);
        }
    }
}
