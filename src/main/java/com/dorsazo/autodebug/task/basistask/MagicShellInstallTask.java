/*
 * Checks whether the MagicShell package is installed and reports the outcome through the function
 * check listener. A task that is not running only advances the workflow. So does a task that
 * already holds a listener from an earlier run. If the package is installed, the check finishes
 * and the workflow advances. If not, the check ends as not-pass.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.bean.javaenum.Package;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.PmManager;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.Lg;

public class MagicShellInstallTask extends BasicTask {

    private FunctionCheckListener mFunctionCheckListener;

    @Override
    public void doWork() {
        String module = Module.NET.toString();
        String function = Function.SHELL_INSTALL.toString();
        Lg.d("MagicShellInstallTask："+function);
        // cancel clears isRunning, so a cancelled task skips the check but still lets the workflow
        // move on.
        if (!isRunning) {
            reportWorkFlow(module, function);
            return;
        }
        // The listener is fetched only once, and holding it marks that this instance has already
        // run the check.
        if (mFunctionCheckListener == null) {
            mFunctionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
            mFunctionCheckListener.onStart(module, function);
            String entityName = Package.MagicShellPackage.toString();
            boolean isInstalled = PmManager.getInstance().isInstalled(entityName);
            if (isInstalled) {
                ResultBean resultBean = new ResultBean();
                resultBean.setModule(module);
                resultBean.setFunction(function);
                resultBean.setResultTips(MApplication.mResources.getString(R.string.magicshell_detection));
                mFunctionCheckListener.onFinished(resultBean);
                reportWorkFlow(module, function);
            } else {
                // The not-installed path passes "magic_uninstall_error" to initErrorInfo and
                // reports not-pass. It does not advance the workflow here.
                ErrorInfo errorInfo =initErrorInfo(MApplication.mResources.getString(R.string.magicshell_uninstwalled),"magic_uninstall_error",module,function);
                errorInfo.setModule(module);
                errorInfo.setFunction(function);
                mFunctionCheckListener.onNotPass(errorInfo);
            }
        } else {
            reportWorkFlow(module, function);
        }
    }
    @Override
    public void cancel() {
        isRunning = false;
    }
    @Override
    public int getPriority() {
        return 0;
    }
}
