/*
 * Validates the video tags of the current template. doWork fills module and function, takes the
 * listener, calls onStart and runs checkWebVideoTemplate, which reads the webvideo entries from
 * TemplateUtil. An entry with an empty videoUrl is treated as a camera stream, and its streamHost
 * is checked for LAN, port and, on hdl devices, channel; any other entry must answer an HTTP
 * connect unless its URL ends in mp4. The first failing entry sends a not-pass through setErrorTip
 * and ends the check; if none fails, a finished result and the work-flow report follow.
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
import com.dorsazo.autodebug.util.TemplateUtil;
import com.dorsazo.autodebug.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateTask extends BasicTask {
    /**
     * module, function and the listener are set in doWork and read by setErrorTip, so
     * checkWebVideoTemplate and setErrorTip need doWork to run first.
     */
    private String module;
    private String function;
    private FunctionCheckListener mFunctionCheckListener;
    private TemplateUtil mTemplateUtil;


    @Override
    public void doWork() {

        module = Module.APPLOGIC.toString();
        function = Function.TEMPLATE_CHECK.toString();

        mTemplateUtil = TemplateUtil.getInstance();
        // The return value is not kept here; getTypeTemplateJson later reads from the same
        // TemplateUtil singleton.
        mTemplateUtil.getTemplateJson();

        mFunctionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        // The listener is used without a null check here and in the helpers, so doWork needs
        // CheckEntry to hold one.
        mFunctionCheckListener.onStart(module, function);

        //检测标签形式为摄像头
        checkWebVideoTemplate();

    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    //检查视频标签
    private void checkWebVideoTemplate() {

        // Any exception here ends the check with a not-pass report and no finished or work-flow
        // report. Examples: a missing key, a streamHost without ":" or "/", or a non-numeric port
        // or channel.
        try {
            JSONArray webArray = mTemplateUtil.getTypeTemplateJson("webvideo");
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);


            String errResultTip = "";
            String streamHost = "";
            // A null webArray skips the loop and sets no result tips, yet onFinished and the
            // work-flow report still run.
            if (null != webArray) {
                for (int i = 0; i < webArray.length(); i++) {
                    JSONObject typeObj = webArray.getJSONObject(i);
                    JSONObject dataObj = typeObj.getJSONObject("playAttrs");

                    String  videoUrl = dataObj.getString("videoUrl");
                    streamHost = dataObj.getString("streamHost");
                    // Example: a streamHost of host:554/33 gives ip host, port 554 and channel 33.
                    if (videoUrl.isEmpty()) {
                        // streamHost has the form ip:port/channel
                        String ip = streamHost.split(":")[0];
                        String ipPort = streamHost.split(":")[1].split("/")[0];
                        String channel = streamHost.split(":")[1].split("/")[1];

                        String ipErr = "";
                        String portErr = "";
                        String channelErr = "";

                        // The LAN check and the port check both run before any decision, so one
                        // message names every failing part.
                        boolean isSameLan = mTemplateUtil.checkIpSameLan(ip);
                        if (!isSameLan) {
                            ipErr = MApplication.mContext.getString(R.string.monitor_check_ip_error);
                        }
                        boolean isSocketPort = mTemplateUtil.checkSocketPort(ip, Integer.parseInt(ipPort));
                        if (!isSocketPort) {
                            portErr = MApplication.mContext.getString(R.string.monitor_check_port_error);
                        }

                        // On devices whose netcore env contains "hdl" the channel must be 32 or
                        // more: 33 passes and 5 adds the channel error. On other devices
                        // channelErr stays empty.
                        if (Utils.getDeviceEnvByNetcore().contains("hdl")) {
                            boolean isNake = Integer.parseInt(channel) >= 32;
                            if (!isNake) {
                                channelErr = MApplication.mContext.getString(R.string.monitor_check_channel_error);
                            }

                            if (!isSameLan || !isSocketPort || !isNake) {
                                errResultTip = MApplication.mContext.getString(R.string.monitor_check_error) + ipErr + portErr + channelErr;
                                setErrorTip(errResultTip);
                                return;
                            }

                        } else if (!isSameLan || !isSocketPort) {
                            errResultTip = MApplication.mContext.getString(R.string.monitor_check_error) + ipErr + portErr + channelErr;
                            setErrorTip(errResultTip);
                            return;
                        }
                    } else {
                        Boolean isHttpSucess = mTemplateUtil.checkHttpConnect(videoUrl);
                        // An HTTP failure is tolerated when the URL ends in mp4; a reachable URL
                        // passes whatever its ending.
                        if (!isHttpSucess && !videoUrl.endsWith("mp4")) {
                            errResultTip = MApplication.mContext.getString(R.string.video_template_error) + MApplication.mContext.getString(R.string.video_template_url_error);
                            setErrorTip(errResultTip);
                            return;
                        }
                    }

                }


                // An empty array reports that there is no video; otherwise the tip carries the
                // last entry's streamHost.
                if (webArray.length() == 0) {
                    resultBean.setResultTips(MApplication.mContext.getString(R.string.template_check) + MApplication.mContext.getString(R.string.template_no_video));
                } else {
                    String resultTip =  MApplication.mContext.getString(R.string.template_check) + MApplication.mContext.getString(R.string.template_normal) + streamHost;
                    resultBean.setResultTips(resultTip);
                }
            }
            mFunctionCheckListener.onFinished(resultBean);
            reportWorkFlow(module, function);
        } catch (Exception e) {
            // The exception message is appended to the video template error text.
            setErrorTip(MApplication.mContext.getString(R.string.video_template_error) + e.getMessage());
        }


    }

    /**
     * Builds a "logic" ErrorInfo from the given text and the current module and function, and
     * sends it as a not-pass; no work-flow report follows.
     */
    private void setErrorTip(String errResultTip) {
        ErrorInfo info = initErrorInfo(errResultTip,"","",
                "logic", module, function);
        info.setFunction(function);
        info.setModule(module);

        mFunctionCheckListener.onNotPass(info);
    }

}
