/*
 * Checks device memory through the shell, in two steps, when MApplication.isMagicShellConnected is
 * true. The first step reads the system process's memory from `dumpsys meminfo`, and the second
 * reads free memory from /proc/meminfo. doWork sends onStart to the listener taken from
 * CheckEntry, runs checkSystemMem and then checkFreeMem, and calls reportWorkFlow only when a
 * listener exists and the task is still running. A check may post to the listener through
 * onFinished, onNotPass or onException, and returns true only from its pass branch. cancel clears
 * isRunning, which is re-checked between steps so that a cancelled check returns false early.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.ShellUtils;

public class MemCheckTask extends BasicTask {

    /**
     * Module and function tags copied into each ResultBean and ErrorInfo this task builds.
     */
    private String module = Module.SYSTEM.toString();
    private String function = Function.DEVICE_MEM.toString();

    @Override
    public int getPriority() {
        return super.priority;
    }

    @Override
    public void doWork() {

        // The listener may be null. Every callback below is guarded, so both checks still run and
        // return their values without one.
        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        // Both checks always run, and their return values are ignored here, so a failed
        // system-process check does not stop the free-memory check.
        checkSystemMem(functionCheckListener);// 内存检查
        checkFreeMem(functionCheckListener);
        // The work flow is reported even when a check did not pass, as long as a listener exists
        // and cancel was not called.
        if (functionCheckListener != null) {
            if (isRunning) {
                reportWorkFlow(module, function);
            }
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    /**
     * Returns true only when the system-process size parses and is at most 100000. If no line
     * matches, or no "kB" stands before the colon, it returns false without any callback.
     */
    public boolean checkSystemMem(FunctionCheckListener functionCheckListener) {

        if (MApplication.isMagicShellConnected) {
            if (!isRunning) {
                return false;
            }
            // A null successMsg is reported as an exception with the text "no permission".
            String dumpsysInfo = ShellUtils.execCommand("dumpsys meminfo", true, true).successMsg;
            if (dumpsysInfo == null) {
                if (functionCheckListener != null) {
                    functionCheckListener.onException(module, function, "no permission");
                }
                return false;
            }
            String[] lines = dumpsysInfo.split("\n");
            // isRunning is re-checked after each slow step (the shell call and the split) so that
            // a cancel during them ends the check quietly.
            if (!isRunning) {
                return false;
            }
            String systemProcessMemInfo = null;
            // The loop stops at the first line that contains both "system" and a colon; any later
            // matches are ignored.
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null && lines[i].contains("system") && lines[i].contains(":")) {
                    systemProcessMemInfo = lines[i];//包含system且带冒号的一行
                    if (systemProcessMemInfo.contains(":")) {
                        break;
                    }
                }
            }
            if (!isRunning) {
                return false;
            }
            if (systemProcessMemInfo != null && systemProcessMemInfo.contains(":")) {
                String[] linesElements = systemProcessMemInfo.split(":");
                if (linesElements != null && linesElements.length > 1) {
                    // The size is taken from the text before the first colon. Example: for "
                    // 85,000 kB", the index of "kB" is 10, the substring "  85,000 " loses its
                    // comma and is trimmed to "85000", and that parses to 85000.
                    String systemMemInfo = linesElements[0];
                    if (systemMemInfo != null) {
                        int index = systemMemInfo.indexOf("kB");
                        // index > 0 requires text in front of "kB". Otherwise the code falls
                        // through to the final return false.
                        if (index > 0) {
                            // Thousands separators are removed first. parseInt throws
                            // NumberFormatException if the rest is not a plain integer.
                            int systemMem = Integer.parseInt(systemMemInfo.substring(0, index).replace(",", "").trim());
                            // The limit applies to the number parsed in front of "kB": 85000
                            // passes, while 120000 fails.
                            if (systemMem > 100000) {
                                // The error carries the localized description, an error code and
                                // the type "device"; module and function are set on the returned
                                // object before it is posted.
                                ErrorInfo errorInfo = initErrorInfo(MApplication.mResources.getString(R.string.system_process_mem_too_large), "DC003", "http://dcms.example/book/195@DC003.html", "device", module, function);
                                errorInfo.setModule(module);
                                errorInfo.setFunction(function);
                                if (functionCheckListener != null) {
                                    // onNotPass is sent only while the task is running, but false
                                    // is returned either way.
                                    if (isRunning) {
                                        functionCheckListener.onNotPass(errorInfo);
                                    }
                                }
                                return false;
                            } else {
                                if (functionCheckListener != null) {
                                    if (isRunning) {
                                        ResultBean bean = new ResultBean();
                                        bean.setModule(module);
                                        bean.setFunction(function);
                                        bean.setResultTips(MApplication.mResources.getString(R.string.device_system_process_detection_normal));
                                        functionCheckListener.onFinished(bean);
                                    }
                                }
                                return true;
                            }

                        }
                    }
                }
            }
        } else {
            // Without the shell connection, the check ends with onFinished rather than a failure,
            // using the no-permission text for both the result tip and the process tip.
            ResultBean bean = new ResultBean();
            bean.setModule(module);
            bean.setFunction(function);
            bean.setResultTips(MApplication.mResources.getString(R.string.no_have_permission_check_mem));
            bean.setProcessTips(MApplication.mResources.getString(R.string.no_have_permission_check_mem));
            if (functionCheckListener != null) {
                functionCheckListener.onFinished(bean);
            }
            return false;
        }

        // Reached when the matching line held nothing usable; no callback is made.
        return false;
    }

    /**
     * Reads the MemFree line and compares its value with MApplication.LIMIT_FREE_SPACE. Example:
     * "MemFree:   123456 kB" splits into "MemFree" and "   123456 kB", the text before "kB" trims
     * to 123456, and this passes if it is not below the limit.
     */
    public boolean checkFreeMem(FunctionCheckListener functionCheckListener) {
        if (MApplication.isMagicShellConnected) {
            if (!isRunning) {
                return false;
            }
            ShellUtils.CommandResult tempResult = ShellUtils.execCommand("cat /proc/meminfo | grep MemFree", true, true);
            // A null command result ends the check with false and no callback.
            if (tempResult == null) {
                return false;
            }
            String resultMsg = tempResult.successMsg;
            if (!isRunning) {
                return false;
            }
            if (resultMsg != null) {
                String[] lines = resultMsg.split(":");
                if (lines == null) {
                    if (functionCheckListener != null) {
                        functionCheckListener.onException(module, function, "internel error");
                    }
                    return false;
                }
                int length = lines.length;
                // Exactly one colon is required. No colon gives one part and more than one colon
                // gives three or more; both are reported as an exception.
                if (length < 2
                        || length > 2) {
                    if (functionCheckListener != null) {
                        functionCheckListener.onException(module, function, "internel error");
                    }
                    return false;
                }

                String result = lines[1];
                // Output without "kB" falls through to return false at the end of this branch,
                // with no callback.
                if (result.contains("kB")) {
                    int index = result.indexOf("kB");
                    int freeMemSize = Integer.parseInt(result.substring(0, index).trim());
                    // The comparison is strict, so a value equal to the limit passes.
                    if (freeMemSize < MApplication.LIMIT_FREE_SPACE) {
                        // This error has no code or link set. It is reported
                        // even after cancel(), unlike the pass result below.
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setModule(module);
                        errorInfo.setFunction(function);
                        errorInfo.setType("device");
                        errorInfo.setDescription(MApplication.mResources.getString(R.string.system_available_mem_small));
                        errorInfo.setErrorCode(null);
                        errorInfo.setLink(null);
                        if (functionCheckListener != null) {
                            functionCheckListener.onNotPass(errorInfo);
                        }
                        return false;
                    } else {
                        // The pass result is posted only with a listener and while running;
                        // otherwise execution reaches return false even though the memory value
                        // passed.
                        if (functionCheckListener != null) {
                            if (isRunning) {
                                ResultBean resultBean = new ResultBean();
                                resultBean.setModule(module);
                                resultBean.setFunction(function);
                                resultBean.setResultTips(MApplication.mResources.getString(R.string.device_mem_detection_normal));
                                functionCheckListener.onFinished(resultBean);
                                return true;
                            }
                        }
                    }
                }
                return false;

            } else {
                // A null successMsg is reported as "no permission", but only while running; the
                // method then returns false at the end.
                if (functionCheckListener != null) {
                    if (isRunning) {
                        functionCheckListener.onException(module, function, "no permission");
                    }
                }
            }
        } else {
            // As in checkSystemMem, a missing shell connection finishes the check with the
            // no-permission tips in place of a failure.
            ResultBean bean = new ResultBean();
            bean.setModule(module);
            bean.setFunction(function);
            bean.setResultTips(MApplication.mResources.getString(R.string.no_have_permission_check_mem));
            bean.setProcessTips(MApplication.mResources.getString(R.string.no_have_permission_check_mem));
            if (functionCheckListener != null) {
                functionCheckListener.onFinished(bean);
            }
            return false;
        }
        return false;
    }

    /**
     * Builds a "device"-type error describing the shell as not installed, with an empty code and
     * link, stamped with this task's module and function.
     */
    private ErrorInfo genNotInstallShell() {
        ErrorInfo errorInfo = initErrorInfo("DeviceShell uninstalled", "", "", "device", module, function);
        errorInfo.setModule(module);
        errorInfo.setFunction(function);
        return errorInfo;
    }


}
