/*
 * Reads launch settings from a content provider and formats them into one result text. The text
 * holds the back mode, the default launch target and a numbered list of launch links. While
 * isCheck is false, doWork only advances the workflow. A missing or empty value is replaced by the
 * launch_check_failed text, which then goes through the same tests as a real value.
 */
package com.dorsazo.autodebug.task.basistask;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.ContentProvideUtil;

import java.util.HashMap;

public class LaunchTask extends BasicTask {

    private String module = Module.APPLOGIC.toString();
    private String function = Function.LAUNCH_CHECK.toString();
    /**
     * Starts false; doWork runs the check body only when it is true.
     */
    private boolean isCheck = false;

    @Override
    public void doWork() {
        if(!isCheck){
            reportWorkFlow(module,function);
            return;
        }
        FunctionCheckListener functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if(functionCheckListener!=null){
            functionCheckListener.onStart(module,function);
        }

        // The provider is queried before the listener null check. A null listener then returns
        // without advancing the workflow.
        HashMap<String,String> launchMap= ContentProvideUtil.get().getQueryContent(MApplication.mContext);
        if(functionCheckListener==null){
            return;
        }
        if(launchMap!=null&&!launchMap.isEmpty()){
            StringBuilder stringBuilder=new StringBuilder();
            ResultBean resultBean=new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            String back_mode = launchMap.get("back_mode");
            if(back_mode==null|| back_mode.isEmpty()){
                back_mode = MApplication.mContext.getString(R.string.launch_check_failed);
            }
            // Any back_mode value containing "next" maps to the next-mode label. Every other
            // value, the fallback text included, maps to the launch-mode label.
            boolean isnext = back_mode.contains("next");
            back_mode =isnext?MApplication.mContext.getString(R.string.launch_back_mode_next):MApplication.mContext.getString(R.string.launch_back_mode_launch);
            stringBuilder.append(MApplication.mContext.getString(R.string.launch_back_mode));
            stringBuilder.append("\n");
            stringBuilder.append(back_mode);
            stringBuilder.append("\n");

            String launch_default =launchMap.get("launch_default");
            if (launch_default==null|| launch_default.isEmpty()){
                launch_default = MApplication.mContext.getString(R.string.launch_check_failed);
            }
            String default_video="";
            // A value containing "normal" is shown as OK. Otherwise only the text after the last
            // "=" is tested: "target=player" gives the player label, while "target=browser" gives
            // the default video label.
            if(launch_default.contains("normal")){
                default_video = MApplication.mContext.getString(R.string.ok);
            }else {
                String[] split = launch_default.split("=");
                boolean isplayer = split[split.length-1].contains("player")||split[split.length-1].contains("mirror");
                default_video = isplayer? MApplication.mContext.getString(R.string.launch_default_player):MApplication.mContext.getString(R.string.default_video);
            }
            stringBuilder.append(MApplication.mContext.getString(R.string.launch_default));
            stringBuilder.append("\n");
            stringBuilder.append(default_video);
            stringBuilder.append("\n");

            String launch_links = launchMap.get("launch_links");
            if(launch_links==null|| launch_links.isEmpty()){
                launch_links=MApplication.mContext.getString(R.string.launch_check_failed);
            }
            // Links are separated by "--", so "a--b" is listed as "1. a" and "2. b". A value
            // without the separator gives one entry.
            String[] links = launch_links.split("--");
            stringBuilder.append(MApplication.mContext.getString(R.string.launch_links));
            stringBuilder.append("\n");
            for (int i=0;i<links.length;i++){
                stringBuilder.append(i+1);
                stringBuilder.append(". ");
                stringBuilder.append(links[i]);
                stringBuilder.append("\n");
            }
            resultBean.setResultTips(stringBuilder.toString());

            functionCheckListener.onFinished(resultBean);
        }else {
            ResultBean resultBean = new ResultBean();
            resultBean.setModule(module);
            resultBean.setFunction(function);
            resultBean.setResultTips(MApplication.mContext.getString(R.string.launch_check_failed));
            functionCheckListener.onFinished(resultBean);
        }
        // Reached from both the filled and the empty result paths.
        reportWorkFlow(module,function);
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
