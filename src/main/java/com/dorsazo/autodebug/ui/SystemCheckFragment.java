/*
 * Runs a system check through the shared CheckEntry, shows its result, and offers to update
 * out-of-date packages through PkgClient. onCreateView binds the views, then initMoudel hands a
 * FunctionCheck wrapping a SystemCheckHandler to CheckEntry and posts message 12, which starts the
 * test. When the handler receives upgrade data it fills sysApkUptVersionBeans and calls
 * showConfirmDialog. Pressing sure turns that list into manual upgrade requests and registers a
 * package listener that drives the dialog's progress bar and text. Lifecycle callbacks stop the
 * work threads, detach the CheckEntry listener and remove the package listener.
 */
package com.dorsazo.autodebug.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ashy.earl.common.app.App;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.SysApkUptVersionBean;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.common.FunctionCheck;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.workthread.ThreadManager;
import com.dorsazo.data.UpgradeInfo;
import com.dorsazo.pkg.PkgClient;
import com.dorsazo.pkg.SimplePkgListener;

import java.util.ArrayList;
import java.util.List;

public class SystemCheckFragment extends Fragment implements View.OnClickListener{
    private View view;
    private Handler mSystemCheckHandler;
    private Context mContext;
    protected CheckEntry mCheckEntry;//发送子线程指令
    private FunctionCheck mFunctionCheck;
    protected ArrayList<SysApkUptVersionBean> sysApkUptVersionBeans = new ArrayList<>();
    protected ImageView  systemcheck_prompt_imageview;//显示提示图片
    protected TextView systemcheck_text;//显示文字
    protected TextView systemcheck_text1;//显示文字
    /**
     * Created anew by showConfirmDialog; onClick dismisses it, so the buttons only act once a
     * dialog has been shown.
     */
    protected SysAppCheckUptDialog mSysAppCheckUptDialog;
    /**
     * Null until showConfirmDialog binds it to the dialog's result text; the package listener and
     * systemUptDialogUI write to it.
     */
    protected TextView updateTipTextView = null;
    /**
     * Also bound by showConfirmDialog; shown only for the rom download and hidden for app updates.
     */
    protected ProgressBar update_progressbar;
    /**
     * Incremented for each package reported as "installed" and compared with
     * sysApkUptVersionBeans.size() to tell when every update is done.
     */
    private int installedCount = 0;
    /**
     * Created lazily by systemUpdate and removed in onDestroy, so at most one listener is
     * registered through this field.
     */
    private SimplePkgListener mPkgListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is already attached here; the dialog and the resource lookups use this
        // context later.
        mContext = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.system_check_layout, container, false);

        // Views must be bound before initMoudel schedules the check, because the handler writes
        // into these fields.
        initView();
        initMoudel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("lk", "[SystemCheckFragment] [onPause]");
        // Stops the running check threads on pause; CheckEntry keeps its listener until
        // onDestroyView.
        mFunctionCheck = null;
        stopNetCheckUi();

    }
    protected void stopNetCheckUi() {

        ThreadManager.getInstance().stopWorkThread();
        ThreadManager.getInstance().stopWorkFlowThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // CheckEntry comes from getInstance and outlives the view, so clearing the listener stops
        // results from reaching this fragment's handler.
        if (mCheckEntry != null) {
            mCheckEntry.setFunctionCheckListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lk", "[SystemCheckFragment] [onDestroy]");
        if (mPkgListener != null) {
            PkgClient.get().removePkgListener(mPkgListener);
            // Clearing the field lets a later systemUpdate register a fresh listener.
            mPkgListener = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("lk", "[SystemCheckFragment] [onStop]");

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Cancel clears the pending manual upgrade by passing null before closing the dialog.
            PkgClient.get().setManualUpgrade(null);
            mSysAppCheckUptDialog.dismiss();
        } else if(id ==R.id.sure){//更新
            // With two packages listed and both reported installed, sure just closes the dialog
            // and marks the check complete; otherwise the progress resets to 0 and the update
            // starts.
            if(installedCount==sysApkUptVersionBeans.size()){
                mSysAppCheckUptDialog.dismiss();
                BaseUtils.setCheckFinishInfo(mContext.getResources().getString(R.string.detection_completed), systemcheck_prompt_imageview, systemcheck_text);

            }else {
                systemUptDialogUI("0");
                systemUpdate();
            }


        }
    }

    /**
     * The progress string must hold a plain integer, because parseInt throws on anything else;
     * "42" sets the bar to 42 and formats the being_downloaded text.
     */
    private void systemUptDialogUI(String progress) {
        update_progressbar.setProgress(Integer.parseInt(progress));
        updateTipTextView.setText(String.format(getResources().getString(R.string.being_downloaded),progress));
    }

    private void systemUpdate() {
        // A list holding only the "rom" entry becomes one type 3 request labelled system_rom. Any
        // other list, including a rom entry mixed with apps or an empty list, is sent as type 1
        // software requests.
        if(sysApkUptVersionBeans.size()==1&& TextUtils.equals(sysApkUptVersionBeans.get(0).getPkg(), "rom")){
            SysApkUptVersionBean  sysApkUptVersionBean =  sysApkUptVersionBeans.get(0);
            UpgradeInfo info = UpgradeInfo.makeManualUpgrade(sysApkUptVersionBean.getPkg(),
                    mContext.getResources().getString(R.string.system_rom), 3,sysApkUptVersionBean.getC_version(),
                    sysApkUptVersionBean.getVersion(),sysApkUptVersionBean.getUrl(), sysApkUptVersionBean.getMd5(), sysApkUptVersionBean.getLength());
            PkgClient.get().setManualUpgrade(info);
        }else {
            ArrayList<UpgradeInfo> list = new ArrayList<>();
            for (int i = 0; i < sysApkUptVersionBeans.size(); i++) {
                list.add(UpgradeInfo.makeManualUpgrade(sysApkUptVersionBeans.get(i).getPkg(),mContext.getResources().getString(R.string.software),
                        1,sysApkUptVersionBeans.get(i).getC_version(),sysApkUptVersionBeans.get(i).getVersion(),
                        sysApkUptVersionBeans.get(i).getUrl(), sysApkUptVersionBeans.get(i).getMd5(),sysApkUptVersionBeans.get(i).getLength()));
            }

            PkgClient.get().setManualUpgrades(list);

        }
        // The listener is registered only once, so pressing sure again reuses it.
        if (mPkgListener == null) {
        mPkgListener = new SimplePkgListener() {
            // Events are matched by comparing requestBy with this tag, and events with a different
            // tag are skipped.
            private final String mMyRequest = "manual-" + App.getPkg();
            @Override public void onUpdateChanged(int reason,
                                                  UpgradeInfo upgradeInfo, List<UpgradeInfo> full) {

                Log.d("lk", "[SystemCheckFragment] [systemUpdate] full:" + full.toString());
                // Reason 3 carries the full list, which is filtered down to entries with this
                // request's tag.
                if (reason == 3) {
                    ArrayList<UpgradeInfo> validFull = new ArrayList<>();
                    for (UpgradeInfo info : full) {
                        if (!info.requestBy.equals(mMyRequest)) {
                            continue;
                        }
                        validFull.add(info);
                    }
                } else if (reason == 1
                        || reason == 2 || reason == 4) {
                    // Reasons 1, 2 and 4 carry a single upgradeInfo, which is ignored unless it
                    // has this request's tag.
                    if (!upgradeInfo.requestBy.equals(mMyRequest)) {
                        return;
                    }
                    Log.d("lk", "[SystemCheckFragment] [systemUpdate] upgradeInfo:" + upgradeInfo.toString());
                    Log.d("lk", "[SystemCheckFragment] [systemUpdate] upgradeInfo.extra:" + upgradeInfo.pkg);
                    Log.d("lk", "[SystemCheckFragment] [systemUpdate] upgradeInfo.extra:" + upgradeInfo.extra.toString());
                    if (TextUtils.equals(upgradeInfo.pkg, "rom")) {
                        update_progressbar.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(upgradeInfo.extra) && upgradeInfo.extra.contains("%")) {
                            // The percentage sits between " - " and "%": in "downloading - 42%" "
                            // - " is at 11 and "%" at 16, so characters 14 to 15 give "42".
                            String progress = upgradeInfo.extra.substring(upgradeInfo.extra.indexOf(" - ") + 3, upgradeInfo.extra.indexOf("%"));
                            systemUptDialogUI(progress);
                        }
                    } else {
                        update_progressbar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(upgradeInfo.pkg) && !TextUtils.isEmpty(upgradeInfo.extra) && upgradeInfo.extra.contains(" - ")) {
                            // Shows the last segment of the package name, so "com.example.player"
                            // gives "player", followed by the status text after " - " (the whole
                            // status when it has none).
                            updateTipTextView.setText(String.format(getResources().getString(R.string.app_upt_tip), upgradeInfo.pkg.substring(upgradeInfo.pkg.lastIndexOf(".") + 1), upgradeInfo.extra.toString().substring(upgradeInfo.extra.indexOf(" - ") + 3, upgradeInfo.extra.length())));
                        } else {
                            updateTipTextView.setText(String.format(getResources().getString(R.string.app_upt_tip), upgradeInfo.pkg.substring(upgradeInfo.pkg.lastIndexOf(".") + 1), upgradeInfo.extra.toString()));

                        }
                        // Only an extra of exactly "installed" counts; once the count reaches the
                        // list size the text switches to install_finish.
                        if(TextUtils.equals(upgradeInfo.extra, "installed")){
                            installedCount++;
                            if(installedCount==sysApkUptVersionBeans.size()){
                                updateTipTextView.setText( getResources().getString(R.string.install_finish));
                            }

                        }
                    }
                }
            }
        };
        PkgClient.get().addPkgListener(mPkgListener);
        }
    }
    /**
     * Looks up the check's image and text views in the layout inflated by onCreateView.
     */
    private void initView() {
        systemcheck_prompt_imageview = view.findViewById(R.id.systemcheck_prompt_imageview);
        systemcheck_text = view.findViewById(R.id.systemcheck_text);
        systemcheck_text1 = view.findViewById(R.id.systemcheck_text1);

    }
    /**
     * The handler is bound to this fragment and the FunctionCheck to the handler; message 12,
     * posted after 1000 ms, makes the handler call startSystemBasicTest.
     */
    private void initMoudel() {
        mCheckEntry = CheckEntry.getInstance();
        mSystemCheckHandler = new SystemCheckHandler(SystemCheckFragment.this);
        mFunctionCheck = new FunctionCheck(mSystemCheckHandler);
        mCheckEntry.setFunctionCheckListener(mFunctionCheck);
            mSystemCheckHandler.sendEmptyMessageDelayed(12, 1000);

    }

    /**执行系统检测*/
    public void startLogicCheck() {
        // A hidden fragment starts no check; this needs initMoudel to have run so the handler
        // exists.
        if (isVisible()) {
            mSystemCheckHandler.sendEmptyMessageDelayed(12, 1000);
        }
    }
    /**
     * Each call inflates a new dialog and rebinds updateTipTextView and update_progressbar to it,
     * so later progress goes to the newest dialog. Both buttons route to onClick, which tells them
     * apart by id.
     */
    protected void showConfirmDialog(String fileContent) {

        View dialogView = LayoutInflater
                .from(mContext).inflate(R.layout.sysapp_update_dialog, null, false);

        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        update_progressbar = dialogView.findViewById(R.id.update_progressbar);
        dialog_title.setText(mContext.getResources().getString(R.string.tip));
        updateTipTextView = dialogView.findViewById(R.id.show_test_result);
        Button sure = dialogView.findViewById(R.id.sure);
        Button cancel = dialogView.findViewById(R.id.cancel);

        updateTipTextView.setText(fileContent);

        mSysAppCheckUptDialog = new SysAppCheckUptDialog(mContext);
        mSysAppCheckUptDialog.create();
        mSysAppCheckUptDialog.setContentView(dialogView);
        mSysAppCheckUptDialog.setCancelable(true);
        mSysAppCheckUptDialog.show();
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

    }

}
