/*
 * Measures download speed by streaming a test file into the cache directory on the calling thread
 * while a background timeThread samples progress every 200 ms. doDownload writes the running byte
 * count into testDownloadFile, and the timer reads it to push current and average speeds through
 * onProcess. The two share index and isDownloadThreadRunning, which either side uses to stop the
 * other. After the last tick the timer reports the average with onFinished, calls reportWorkFlow
 * and deletes the cached file. The test URL depends on MApplication.CENV.
 */
package com.dorsazo.autodebug.task.basistask;

import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.DownloadBean;
import com.dorsazo.autodebug.bean.javabean.ErrorInfo;
import com.dorsazo.autodebug.bean.javabean.NetSpeed;
import com.dorsazo.autodebug.bean.javabean.ResultBean;
import com.dorsazo.autodebug.bean.javaenum.Function;
import com.dorsazo.autodebug.bean.javaenum.Module;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.FunctionCheckListener;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.util.BaseUtils;
import com.dorsazo.autodebug.util.Lg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

public class NetSpeedTask extends BasicTask {
    /**
     * Cleared by cancel, by a missing input stream or by a download IOException; the timer loop
     * ends once it is false.
     */
    private volatile boolean isDownloadThreadRunning = true;
    private FunctionCheckListener functionCheckListener;

    //不断下载的文件
    private DownloadBean testDownloadFile = null;

    //上次采样时已下载的文件长度
    private float lastDownloadSize = 0;

    private String destFile = "test.bin";
    final String module = Module.NET.toString();
    final String function = Function.NET_SPEED.toString();
    //测试时长，以200ms为一个计数单位
    int testTimeLength = 152;
    /**
     * Tick counter advanced by timeThread; with 152 ticks of 200 ms the test lasts about 30.4
     * seconds, and doDownload stops writing once index passes 151.
     */
    volatile int index = 0;

    /**
     * Average from the latest sample, kept so the final report can use it after sampling stops.
     */
    float avageSpeed1 = 0;
    int count = 0;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void doWork() {
        Lg.d(function);
        functionCheckListener = CheckEntry.getInstance().getFunctionCheckListener();
        if (functionCheckListener != null) {
            functionCheckListener.onStart(module, function);
        }
        String testDownloadUrl;
        if (TextUtils.equals("starbucks",MApplication.CENV)){
            testDownloadUrl = "https://cdn.example/speed_test/MstarUpgrade.bin";
        }else {
           testDownloadUrl = "https://www.example/apk/MstarUpgrade.bin";
        }
        Log.d("lk","[NetSpeedTask] doDownload haveDownload:"+MApplication.CENV+"  testDownloadUrl:"+testDownloadUrl);
        testDownloadFile = BaseUtils.initDownloadFile(testDownloadUrl);

        //开启计时器**
        timeThread thread = new timeThread();
        // The timer starts first because doDownload blocks until the stream ends or the test
        // stops, and doWork returns only then.
        thread.start();

        //开启下载
        doDownload();
    }

    class timeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (index < testTimeLength && isDownloadThreadRunning) {
                index++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (!isRunning){
                    return;
                }
                float downlaodSize = testDownloadFile.getDownloadSize();
                // Ticks 1 to 150 produce samples, tick 151 produces nothing and tick 152 finishes
                // the test, after which the loop condition ends the thread.
                if (index < testTimeLength - 1) {
                    //计算**
                    float currentSpeedTmp = downlaodSize - lastDownloadSize;

                    lastDownloadSize = downlaodSize;
                    // A tick is 200 ms, so bytes per tick / 1048576 * 5 gives MiB per second. With
                    // 2,621,440 bytes at index 4 the average is 2621440 / 5 = 524288 bytes, 0.5
                    // MiB, shown as 2.5; a gain of 262,144 bytes since the previous tick gives a
                    // current speed of 1.25.
                    avageSpeed1 = downlaodSize / (index + 1);

                    avageSpeed1 = avageSpeed1 / (1024 * 1024);     //Byte to M
                    float currentSpeed;
                    currentSpeed = currentSpeedTmp / (1024 * 1024);
                    currentSpeed = keepTwo(currentSpeed * 5);
                    avageSpeed1 = keepTwo(avageSpeed1 * 5);

                    //显示数据
                    if (functionCheckListener != null) {
                        NetSpeed netSpeed = new NetSpeed();
                        netSpeed.setCurrentSpeed(currentSpeed);
                        netSpeed.setAvageSpeed(avageSpeed1);
                        netSpeed.setIndex(index);

                        functionCheckListener.onProcess(netSpeed);
                    }

                } else if (index > testTimeLength - 1) { //测试完成
                    if (functionCheckListener != null) {
                        NetSpeed netSpeed = new NetSpeed();
                        netSpeed.setAvageSpeed(avageSpeed1);

                        ResultBean result = new ResultBean();
                        result.setModule(module);
                        result.setFunction(function);
                        result.setResultTips(MApplication.mResources.getString(R.string.network_speed_detection_complete));

                        float avageSpeedTmp = netSpeed.getAvageSpeed();
                        // The average from the last sample is appended to the tips text.
                        result.setResultTips(result.getResultTips() + avageSpeedTmp + "KB/S");
                        functionCheckListener.onFinished(result);
                        reportWorkFlow(Module.NET.toString(),Function.NET_SPEED.toString());
                    }

                    // Deleted at completion whether or not a listener exists.
                    File file = new File(MApplication.mContext.getCacheDir(), destFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        isRunning = false;
        // Stops the timer loop and, at the next chunk read, the download loop.
        isDownloadThreadRunning = false;
    }


    public void doDownload() {
        String module = Module.NET.toString();
        String function = Function.NET_SPEED.toString();

        String cacheDir = MApplication.mContext.getCacheDir().toString();
        File file = new File(cacheDir, destFile);
        // A file left over from an earlier run is removed before writing.
        if (file.exists()) {
            file.delete();
        }
        BufferedInputStream in = testDownloadFile.getBufferedInputStream();
        // A null stream is treated as an unreachable file: NC015 is reported and the timer is
        // stopped through isDownloadThreadRunning.
        if (in == null) {
            testDownloadFile.setExceptionMsg(testDownloadFile.getUrl() + " 404");

            ErrorInfo error = initErrorInfo(MApplication.mResources.getString(R.string.test_file_404), "NC015",
                    "http://", "net",module,function);
            error.setModule(module);
            error.setFunction(function);
            if (functionCheckListener != null) {
                functionCheckListener.onNotPass(error);
            }
            isDownloadThreadRunning = false;
            return;
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[10240];
            int downloadSize = 0;
            while (true) {
                int len = in.read(buf);
                if (len > 0) {
                    // Checked after a read, so the chunk read while stopping is discarded, not
                    // written.
                    if (!isDownloadThreadRunning || index > testTimeLength - 1) {
                        out.close();
                        break;
                    }

                    out.write(buf, 0, len);
                    downloadSize += len;
                    // The size is cumulative; the timer derives per-tick gains from the difference
                    // between samples.
                    testDownloadFile.setDownloadSize(downloadSize);
                } else {
                    out.flush();
                    out.close();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException after cancel or after the test time has run out is not reported as a
            // failure.
            if (isDownloadThreadRunning && index <= testTimeLength - 1 && functionCheckListener != null) {
                ErrorInfo error = initErrorInfo(MApplication.mResources.getString(R.string.failed_download_file_please_check_net), "NC015",
                        "http://", "net", module, function);
                error.setModule(module);
                error.setFunction(function);
                functionCheckListener.onNotPass(error);
            }
            isDownloadThreadRunning = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private float keepTwo(float avageSpeed1) {
        BigDecimal decimal = new BigDecimal(avageSpeed1);
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 0.126 becomes 0.13 and 0.124 becomes
        // 0.12.
        BigDecimal bigDecimal = decimal.setScale(2, 4);
        return bigDecimal.floatValue();
    }
}
