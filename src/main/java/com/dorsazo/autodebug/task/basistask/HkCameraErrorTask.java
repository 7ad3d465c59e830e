/*
 * Reports the state of a hikvision camera from the latest camera error record that TemplateUtil
 * provides. parseErrorInfo first checks that the "webvideo" template mentions hikvision. It then
 * compares the error's time with the current time: a recent error fails the check, an error within
 * ten minutes is reported as history, and any older error as normal. Error messages are mapped to
 * readable text through the hk_camera_error.json config. When doWork finds a listener already held
 * from an earlier run, it skips the check and only advances the workflow.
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
import com.dorsazo.autodebug.util.FileUtils;
import com.dorsazo.autodebug.util.TemplateUtil;
import com.dorsazo.autodebug.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HkCameraErrorTask extends BasicTask {
    private static final int ONE_MINTUE = 120 * 1000;
    private static final int TEN_MINUTE = 10 * 60 * 1000;
    private String module;
    private String function;
    private TemplateUtil mTemplateUtil;
    private FunctionCheckListener mFunctionCheckListener;


    @Override
    public void doWork() {
        try {
            function = Function.HK_CAMERA.toString();
            module = Module.APPLOGIC.toString();
            mTemplateUtil = TemplateUtil.getInstance();
            mTemplateUtil.getErrorJson();
            if (mFunctionCheckListener == null) {
                mFunctionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
                mFunctionCheckListener.onStart(module, function);
                parseErrorInfo();
            } else {
                reportWorkFlow(module, function);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mFunctionCheckListener != null) {
                ResultBean resultBean = new ResultBean();
                resultBean.setFunction(function);
                resultBean.setModule(module);
                resultBean.setResultTips(MApplication.mContext.getString(R.string.hk_camera_normal));
                mFunctionCheckListener.onFinished(resultBean);
                reportWorkFlow(module, function);
            }
        }
    }
    private void parseErrorInfo() throws Exception {
        JSONObject jsonObject = mTemplateUtil.getHkCameraErrorJson();
        JSONArray typeJson = mTemplateUtil.getTypeTemplateJson("webvideo");
        // The test is a substring search over the whole serialized array, so "hikvision" anywhere
        // in it selects the camera branch.
        if (typeJson != null && typeJson.toString().contains("hikvision")){
            String occTime = jsonObject.getString("time");
            // The value is discarded. getString still throws when the key is missing, which sends
            // the check to the catch in doWork.
            jsonObject.getString("type");
            String meg = jsonObject.getString("message");
            long beforeTimeStamp = Utils.date2TimeStamp(occTime,null);
            long curTimeStamp = Utils.timeStamp2Date(System.currentTimeMillis(),null);
            // The first window adds ONE_MINTUE, which holds 120 * 1000. An error inside it ends as
            // not-pass, and the method returns without advancing the workflow.
            if((beforeTimeStamp+ONE_MINTUE)>curTimeStamp){
                //生成错误信息
                ErrorInfo errorInfo = initErrorInfo(String.format(MApplication.mContext.getString(R.string.hk_camera_error),occTime,parseErrorMessage(meg)),"logic",module, function);
                errorInfo.setFunction(function);
                errorInfo.setModule(module);
                mFunctionCheckListener.onNotPass(errorInfo);
                return;
            }

            if((beforeTimeStamp+TEN_MINUTE)>curTimeStamp){
                ResultBean resultBean = new ResultBean();
                resultBean.setFunction(function);
                resultBean.setModule(module);
                String error_tip = parseErrorMessage(meg);
                String ding_tip="";
                // Only the first line of a multi-line description goes into the history tip:
                // "A\nB" gives "A" followed by a period.
                if(error_tip.contains("\n")){
                    ding_tip=error_tip.split("\n")[0];
                }else{
                    ding_tip=error_tip;
                }
                resultBean.setResultTips(MApplication.mContext.getString(R.string.hk_camera_history)+ding_tip+".");
                mFunctionCheckListener.onFinished(resultBean);
                reportWorkFlow(module, function);
                return;
            }

            ResultBean resultBean = new ResultBean();
            resultBean.setFunction(function);
            resultBean.setModule(module);
            resultBean.setResultTips(MApplication.mContext.getString(R.string.hk_camera_normal));
            mFunctionCheckListener.onFinished(resultBean);
            reportWorkFlow(module, function);

        }else {
            ResultBean resultBean = new ResultBean();
            resultBean.setFunction(function);
            resultBean.setModule(module);
            resultBean.setResultTips("当前无监控模板或无海康摄像头设备");
            mFunctionCheckListener.onFinished(resultBean);
            reportWorkFlow(module, function);

        }

    }

    /**
     * Uses the raw message as the key into the config. The raw message itself is returned when the
     * mapped text is empty or when the lookup throws, as org.json does for a missing key.
     */
    private String parseErrorMessage(String message){
        try {
            JSONObject errorLibraryJson = FileUtils.getJsonObjFromConfig("hk_camera_error.json");
            String errorMessage = errorLibraryJson.getString(message);
            return errorMessage.isEmpty()?message:errorLibraryJson.getString(message);
        } catch (Exception e) {
            e.printStackTrace();
            return message;
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
    }


    @Override
    public int getPriority() {
        return priority;
    }

}
