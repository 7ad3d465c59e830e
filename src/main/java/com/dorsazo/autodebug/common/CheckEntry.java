/*
 * Serves as the single entry point that starts diagnostic runs on the threads managed by
 * ThreadManager. Each workflow method stops and restarts both the work thread and the workflow
 * thread, then posts a WorkFlowTask for one WorkFlow with action init to the workflow thread. Each
 * single-check method instead posts one task to the current work thread and does nothing if that
 * thread is null. The instance also holds the shared NetResult, the CurrentWorkFlow and a
 * FunctionCheckListener that other code reads through getters. release stops the threads and
 * clears the singleton so the next getInstance builds new state.
 */
package com.dorsazo.autodebug.common;

import com.dorsazo.autodebug.bean.javabean.NetResult;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.task.basistask.BusinessWifiCheckTask;
import com.dorsazo.autodebug.task.basistask.CallRecordTask;
import com.dorsazo.autodebug.task.basistask.CheckLookupTask;
import com.dorsazo.autodebug.task.basistask.CheckVersionTask;
import com.dorsazo.autodebug.task.basistask.CloudServiceConnectTask;
import com.dorsazo.autodebug.task.basistask.ExternalNetworkTask;
import com.dorsazo.autodebug.task.basistask.FileDownLoadCheckTask;
import com.dorsazo.autodebug.task.basistask.GetVersionTask;
import com.dorsazo.autodebug.task.basistask.HdlCallNumberTask;
import com.dorsazo.autodebug.task.basistask.HdlCallServcieTask;
import com.dorsazo.autodebug.task.basistask.HkCameraErrorTask;
import com.dorsazo.autodebug.task.basistask.LaunchTask;
import com.dorsazo.autodebug.task.basistask.MagicShellInstallTask;
import com.dorsazo.autodebug.task.basistask.MemCheckTask;
import com.dorsazo.autodebug.task.basistask.MultcastCheckTask;
import com.dorsazo.autodebug.task.basistask.NetConnectCheckTask;
import com.dorsazo.autodebug.task.basistask.NetParamTask;
import com.dorsazo.autodebug.task.basistask.NetRouterTask;
import com.dorsazo.autodebug.task.basistask.NetServerPortTask;
import com.dorsazo.autodebug.task.basistask.NetServerTask;
import com.dorsazo.autodebug.task.basistask.NetSpeedTask;
import com.dorsazo.autodebug.task.basistask.NtpTask;
import com.dorsazo.autodebug.task.basistask.PhysicalRotateTask;
import com.dorsazo.autodebug.task.basistask.RecognitionEngineTask;
import com.dorsazo.autodebug.task.basistask.RecommendEngineTask;
import com.dorsazo.autodebug.task.basistask.StorageTask;
import com.dorsazo.autodebug.task.basistask.TemplateTask;
import com.dorsazo.autodebug.task.basistask.WorkFlowTask;
import com.dorsazo.autodebug.task.stabletask.NetStableTask;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.workthread.CurrentWorkFlow;
import com.dorsazo.autodebug.workthread.ThreadManager;
import com.dorsazo.autodebug.workthread.WorkFlow;
import com.dorsazo.autodebug.workthread.WorkThread;
import com.dorsazo.net.NetCore;

/**
 * @ClassName: CheckEntry
 * @Description: 检验入口接口类
 */
public class CheckEntry {
	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a reference to a partly built object.
	 */
	private static volatile CheckEntry mCheckEntry = null;
	private CacheManager cacheManager = null;
	private ThreadManager threadManager;
	private NetCore netCore;
	/**
	 * One NetResult lives as long as this instance; getNetResult hands out this same object rather
	 * than a copy.
	 */
	private NetResult mNetResult = null;
	private CurrentWorkFlow mCurrentWorkFlow = null;
	private WorkThread mWorkThread = null;
	/**
	 * Stays null until setFunctionCheckListener is called, so getFunctionCheckListener may return
	 * null.
	 */
	private FunctionCheckListener mFunctionCheckListener = null;

	private CheckEntry() {
		// MApplication.mContext must be set before the first getInstance call if CacheManager has
		// not yet been created, or CacheManager throws "context is null".
		this.cacheManager = CacheManager.getInstance(MApplication.mContext);
		this.threadManager = ThreadManager.getInstance();
		mNetResult = new NetResult();
		mCurrentWorkFlow = new CurrentWorkFlow();
	}

	public static CheckEntry getInstance() {
		// The fast path reads the volatile field without locking; the lock is taken only while the
		// instance is still null, and the field is checked again inside it.
		if (mCheckEntry != null) {
			return mCheckEntry;
		} else
			synchronized (CheckEntry.class) {
				if (mCheckEntry == null) {
					mCheckEntry = new CheckEntry();
				}
			}
		return mCheckEntry;
	}

	public void setFunctionCheckListener(FunctionCheckListener paramFunctionCheckListener){
		mFunctionCheckListener = paramFunctionCheckListener;
	}

	public NetResult getNetResult() {
		return mNetResult;
	}

	/**
	 *	开始工作流
	 */
	public void startAutoTest() {
		//停止工作流，停止工作线程，从start
		threadManager.stopWorkThread();
		// Both threads are stopped before either is started again. getWorkFlowThread is read only
		// after startWorkFlowThread, so the task is posted to the newly started thread.
		threadManager.stopWorkFlowThread();
		threadManager.startWorkFlowThread();
		threadManager.startWorkThread();
		// Each workflow method builds a WorkFlowTask the same way, with action init; they differ
		// only in the WorkFlow value and in the order of the thread calls.
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.AutoTest);
		mWorkFlowTask.setAction("init");
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	网络基础校验
	 */
	public void startNetBasicTest() {
		// Here the task is built before the threads are restarted; this does not matter, because
		// it is posted only after both threads are running again.
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.NetBasicTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	网络环境检测
	 */
	public void startNetSpeedTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.NetSpeedTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	设备基础校验
	 */
	public void startDeviceBasicTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.DeviceBasicTest);
		mWorkFlowTask.setAction("init");
		// Unlike the other workflow methods, this one stops the workflow thread before the work
		// thread.
		threadManager.stopWorkFlowThread();
		threadManager.stopWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	服务器基础检测
	 */
	public void startServerBasicTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.ServerBasicTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		// From here on, the work thread is started before the workflow thread; the post still
		// comes after both starts.
		threadManager.startWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	系统基础检测
	 */
	public void startSystemBasicTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.SystemBasicTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	App逻辑检测
	 */
	public void startAppLogicTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.AppLogicTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	点位稳定性检测
	 */
	public void startStableTest() {
		WorkFlowTask mWorkFlowTask = new WorkFlowTask(WorkFlow.StableTest);
		mWorkFlowTask.setAction("init");
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.getWorkFlowThread().postTask(mWorkFlowTask);
	}

	/**
	 *	检查WiFi打开的单独任务
	 */
	public void startNetOpenCheck() {
		// Posts to whichever work thread exists now; if none has been started, the request is
		// dropped silently. Every single-check method below follows the same pattern.
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetConnectCheckTask());
	}

	/**
	 *	检查WiFi参数设置的单独任务
	 */
	public void startNetParamCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetParamTask());
	}

	/**
	 *	检查当前WiFi的路由稳定性
	 */
	public void startNetRouter() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetRouterTask());
	}

	/**
	 *	检查当前WiFi路由的连外通道
	 */
	public void startNetInternet() {
		// This request posts CloudServiceConnectTask, which matches the CLOUD_SERVICES_CONNECT
		// function rather than a task named after the method.
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new CloudServiceConnectTask());
	}

	/**
	 *	检查当前WiFi是否是特殊点位WiFi
	 */
	public void startBusinessWifi() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new BusinessWifiCheckTask());
	}

	/**
	 * 	检查当前WiFi是否有外网 只针对特殊点位
	 */
	public void startExternalNetwork() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new ExternalNetworkTask());
	}

	/**
	 *	检查待检测点位的服务器状态
	 */
	public void startNetServer() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetServerTask());
	}

	/**
	 *	检测服务器设备id是否存在
	 */
	public void startCheckLookup() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new CheckLookupTask());
	}

	/**
	 *	检测服务器端口是否正常
	 */
	public void startNetServerPort() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetServerPortTask());
	}

	/**
	 *	检查网速是否过低影响广告播放
	 */
	public void startNetSpeed() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetSpeedTask());
	}

	/**
	 *	检查文件的下载情况
	 */
	public void startFileDownLoadCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new FileDownLoadCheckTask());
	}

	/**
	 *	检查魔法壳的安装情况
	 */
	public void startCheckShellInstall() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new MagicShellInstallTask());
	}

	/**
	 *	检查点位物理转竖屏是否支持
	 */
	public void startPhysicalRotate() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new PhysicalRotateTask());
	}

	/**
	 *	检查存储控件
	 */
	public void startDeviceStorage() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new StorageTask());
	}

	/**
	 *	检查设备内存
	 */
	public void startDeviceMem() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new MemCheckTask());
	}

	/**
	 *	检测点位时间同步使用是否正常
	 */
	public void startDeviceNtp() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NtpTask());
	}

	/**
	 *	获取点位当前版本号
	 */
	public void startGetVersion() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new GetVersionTask());
	}

	/**
	 *	校验当前点位APP最新版本
	 */
	public void startCheckVersion() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new CheckVersionTask());
	}

	/**
	 *	试衣镜连接状态校验
	 */
	public void startMirrorCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
	}

	/**
	 * 上传生机用多播检测的结果
	 */
	public void startMultcastCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new MultcastCheckTask());
	}

	/**
	 *	联系客服自动化检测结果
	 */
	public void startHdlServiceCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new HdlCallServcieTask());
	}
	//识别引擎
	public void startRecognitionEngineCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new RecognitionEngineTask());
	}
	//推荐引擎
	public void startRecommendEngineCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new RecommendEngineTask());
	}

	/**
	 *	呼叫点位自动化检测结果
	 */
	public void startHdlCallNumberCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new HdlCallNumberTask());
	}

	/**
	 * 点位测试结果总和的稳定性
	 */
	public void startNetStableCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new NetStableTask());
	}

	/**
	 *	生机任务
	 */
	public void startLaunchCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new LaunchTask());
	}

	/**
	 *	获取模板检测情况
	 */
	public void startTemplateCheck() {
		// The template check posts TemplateTask, while startMonitorCheck below posts
		// HkCameraErrorTask.
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new TemplateTask());
	}

	/**
	 *	检查海康摄像头错误
	 */
	public void startMonitorCheck() {
		WorkThread mWorkThread = threadManager.getWorkThread();
		if (mWorkThread != null)
			mWorkThread.postTask(new HkCameraErrorTask());
	}

	//校验出站接口
	public void startCallRecordTask(String mac, String date, String env) {
		// Restarts both threads like a workflow run, but posts a CallRecordTask built from the
		// three arguments directly to the workflow thread instead of a WorkFlowTask.
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		threadManager.startWorkThread();
		threadManager.startWorkFlowThread();
		threadManager.getWorkFlowThread().postTask(new CallRecordTask(mac, date, env));
	}

	/**
	 * Returns null after release has run on this instance.
	 */
	public CurrentWorkFlow getCurrentWorkFlow() {
		return mCurrentWorkFlow;
	}

	public void release() {
		// Threads are stopped first so that no queued task runs against the state cleared below.
		threadManager.stopWorkThread();
		threadManager.stopWorkFlowThread();
		if (cacheManager != null) {
			cacheManager.release();
			cacheManager = null;
		}
		if (mCurrentWorkFlow != null) {
			mCurrentWorkFlow = null;
		}
		// Clearing the static field lets the next getInstance build a new CheckEntry with a fresh
		// NetResult and CurrentWorkFlow; callers still holding this object keep a stopped
		// instance.
		if (mCheckEntry != null) {
			mCheckEntry = null;
		}
	}

	public FunctionCheckListener getFunctionCheckListener(){
		return mFunctionCheckListener;
	}
}
