/*
 * Runs the "init" action for one work flow: it checks that a work flow was given, makes it the
 * current one on the shared CurrentWorkFlow held by CheckEntry, and reports start, failure or
 * finish through that object's listener. Any other action makes doWork do nothing.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.workthread.CurrentWorkFlow;
import com.dorsazo.autodebug.workthread.WorkFlow;

public class WorkFlowTask extends BasicTask {

    private WorkFlow mWorkFlow;
    public WorkFlowTask(WorkFlow workFlow) {
        mWorkFlow = workFlow;
    }

    /**
     * doWork reads the action, so it must be set before the task runs, and only "init" leads to
     * any work.
     */
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void doWork() {
        CheckEntry checkEntry = CheckEntry.getInstance();
        if ("init".equals(action)) {
            CurrentWorkFlow currentWorkFlow = checkEntry.getCurrentWorkFlow();
            if (mWorkFlow == null) {
                currentWorkFlow.workFlowListener.onInitException("current workflow name is null");
                return;
            }
            // The toString form is the name passed to the listener and to setCurrentWorkFlow,
            // which runs before the node list is checked and is not undone when that check fails.
            String workFlowName = mWorkFlow.toString();
            currentWorkFlow.workFlowListener.onInitStart(workFlowName);
            currentWorkFlow.setCurrentWorkFlow(workFlowName);
            // Zero test nodes is reported through onException, and onInitFinished is then skipped.
            if (currentWorkFlow.getTestNodes().size() < 1) {
                currentWorkFlow.workFlowListener.onException("config file error");
                return;
            }
            currentWorkFlow.workFlowListener.onInitFinished(workFlowName);
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }
}
