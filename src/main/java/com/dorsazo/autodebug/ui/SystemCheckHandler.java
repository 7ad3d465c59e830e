/*
 * Turns messages from the check workflow into UI changes on a SystemCheckFragment, writing
 * straight into its protected fields. The fragment is held through a weak reference, and messages
 * that arrive after it has been collected are dropped. The what code picks the action: 12 starts
 * the basic test, 3 and 2 show success or failure, 1 starts the progress animation, and 5 takes
 * the upgrade list and opens the confirm dialog.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javabean.SysApkUptVersionBean;
import com.dorsazo.autodebug.util.BaseUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SystemCheckHandler extends Handler {

    private WeakReference<SystemCheckFragment> weakReference;
    /**
     * Taken from the fragment at construction and used only for resource strings and the
     * animation.
     */
    private Context mContext;
    public SystemCheckHandler(SystemCheckFragment mSystemCheckFragment) {
        mContext = mSystemCheckFragment.getActivity();
        weakReference = new WeakReference<SystemCheckFragment>(mSystemCheckFragment);
    }
    @Override
    public void dispatchMessage(Message msg) {
        // Default dispatch runs first, and the switch then runs for every message; a posted
        // Runnable has what 0, which matches no case.
        super.dispatchMessage(msg);
        SystemCheckFragment mSystemCheckFragment = weakReference.get();
        if (mSystemCheckFragment == null) return;
        switch (msg.what) {
            /**开始执行系统命令*/
            case 12:
                // Reaches CheckEntry through the fragment, which initMoudel set before posting
                // this message.
                mSystemCheckFragment.mCheckEntry.startSystemBasicTest();
                break;
            /**成功*/
            case 3:
                if (!(msg.obj instanceof ResultBean)) break;
                ResultBean resultBean = (ResultBean) msg.obj;

                if (resultBean == null) return;
                String function = resultBean.getFunction();
                // Only a "get_version" result marks the check finished and shows
                // system_check_isok; other functions change nothing.
                switch (function) {
                    case "get_version":
                        BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.detection_completed), mSystemCheckFragment.systemcheck_prompt_imageview, mSystemCheckFragment.systemcheck_text);
                        mSystemCheckFragment.systemcheck_text1.setText(mContext.getResources().getString(R.string.system_check_isok));

                        break;

                }

            break;
            //失败
            case 2:
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                if (errorInfo == null) return;
                String error_describe = errorInfo.getDescription();
                // The error's description becomes the not-passed text next to the prompt image.
                BaseUtils.setCheckNoPassInfo(error_describe, mSystemCheckFragment.systemcheck_prompt_imageview, mSystemCheckFragment.systemcheck_text);
                break;
            ///开始检测
            case 1:

                String testName = (String) msg.obj;

                    // For "basic/shell_install" the text after the first "/" is "shell_install".
                    // Without a "/", indexOf gives -1, so the whole trimmed name is used.
                    String temp = testName.substring(testName.indexOf("/") + 1).trim();
                    switch (temp) {

                        case "shell_install":
                            BaseUtils.startAnimation(mContext, mContext.getResources().getString(R.string.start_chek), mSystemCheckFragment.systemcheck_prompt_imageview, mSystemCheckFragment.systemcheck_text);

                            break;

                    }



                break;
            //检测进度
            case 4:
                String testInfo = (String) msg.obj;

                break;
            //升级信息
            case 5:
                if (msg.obj instanceof ArrayList) {
                    // The cast is unchecked: the list replaces the fragment's, and sure later
                    // builds its requests from it.
                    mSystemCheckFragment.sysApkUptVersionBeans = (ArrayList<SysApkUptVersionBean>) msg.obj;
                    StringBuilder stringBuilder = new StringBuilder();
                    // A rom entry adds rom_has_newversion plus its version and a comma. An app
                    // such as "com.example.player" at "2.1" adds "player", new_version, "2.1" and
                    // a comma. Entries with a null package add nothing.
                    if(mSystemCheckFragment.sysApkUptVersionBeans.size()>0){
                        for (int i = 0; i < mSystemCheckFragment.sysApkUptVersionBeans.size(); i++) {
                            String pkg = mSystemCheckFragment.sysApkUptVersionBeans.get(i).getPkg();
                            if (!TextUtils.isEmpty(pkg) && TextUtils.equals(pkg, "rom")) {
                                stringBuilder.append(mContext.getResources().getString(R.string.rom_has_newversion) + mSystemCheckFragment.sysApkUptVersionBeans.get(i).getVersion() + ",");
                            } else if (pkg != null) {
                                stringBuilder.append(pkg.substring(pkg.lastIndexOf(".") + 1) + mContext.getResources().getString(R.string.new_version) + mSystemCheckFragment.sysApkUptVersionBeans.get(i).getVersion() + ",");
                            }
                        }
                    }

                    // The dialog opens even for an empty list, with nothing between check_to and
                    // is_update.
                    mSystemCheckFragment.showConfirmDialog(mContext.getResources().getString(R.string.check_to) + stringBuilder.toString() + mContext.getResources().getString(R.string.is_update));

                } else if (msg.obj instanceof String) {
                    String fileContent = (String) msg.obj;
                }

                break;
            case 6:
                if (msg.obj instanceof ErrorInfo) {
                    ErrorInfo  data1 = (ErrorInfo) msg.obj;
                    String description = data1.getDescription();

                }
                break;

        }
    }

}
