/*
 * Measures and displays storage, RAM and file write/read timings in a dialog. onCreate submits
 * ReadWriteRunnable to a single-thread executor and fills the result view with a placeholder. The
 * runnable times a file write and read under the app's files directory, then posts the texts and
 * the current environment to a main-looper Handler. The handler builds the storage and RAM lines
 * on the main thread and replaces the placeholder with them plus the timing text; onStop shuts the
 * executor down.
 */
package com.dorsazo.leansettings.detection;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.StorageUtils;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private Button sure_bt;
    private TextView storage_result;
    /**
     * One worker thread, so the file test runs off the UI thread; it is shut down in onStop.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public StorageDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_dialog);
        initWidget();
    }

    private void initWidget() {
        sure_bt = (Button) findViewById(R.id.sure_bt);
        storage_result = (TextView) findViewById(R.id.storage_result);
        sure_bt.setOnClickListener(this);
        // Submitted before the placeholder is set, yet the placeholder is never overwritten early:
        // the handler runs on the main thread, so its setText can only happen after this onCreate
        // call returns.
        executorService.execute(new ReadWriteRunnable());
        storage_result.setText(CommonUtils.getStringByid(mContext, R.string.calculation));
    }


    /**
     * Created as a field initializer, so it exists before onCreate submits the runnable that posts
     * to it; bound to the main looper so view updates happen on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String curEnv = msg.getData().getString("curEnv");
            // Only what 0 is handled, which is the value ReadWriteRunnable sends.
            if (msg.what == 0) {
                StringBuilder stringBuilder = getStorageInfo();
                stringBuilder.append("\n");
                stringBuilder.append(getRAMMemoryinfo(curEnv));
                stringBuilder.append("\n");
                stringBuilder.append((String) msg.obj);
                storage_result.setText(String.valueOf(stringBuilder));
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        executorService.shutdown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_bt) {
            this.dismiss();
        }

    }

    private StringBuilder getStorageInfo() {
        StringBuilder storage = new StringBuilder();
        // The listed models, any model name containing 963 or 982, or a device with
        // persist.sys.cs_standard set take the rounded-capacity path; the next branch hardcodes
        // the total for one model.
        if (TextUtils.equals(android.os.Build.MODEL, "st-jkv352-01")
                || TextUtils.equals(android.os.Build.MODEL, "dorsazo-jk3288-c")
                || TextUtils.equals(android.os.Build.MODEL, "ST_LANGO_Hi3751V352")
                || TextUtils.equals(android.os.Build.MODEL, "st-tb8788p1-01")
                || TextUtils.equals(android.os.Build.MODEL, "Langguo_Hi3751V560")
                || android.os.Build.MODEL.contains("963")|| android.os.Build.MODEL.contains("982")
                || SystemPropertiesModule.getBoolean("persist.sys.cs_standard", false)) {
            // Data and system partition totals are summed and rounded up to a marketed size, e.g.
            // 14,500,000,000 bytes becomes 16,000,000,000 through roundStorageSize.
            long size = roundStorageSize(Environment.getDataDirectory().getTotalSpace()
                    + Environment.getRootDirectory().getTotalSpace());
            long freeSize = (Environment.getDataDirectory().getFreeSpace()
                    + Environment.getRootDirectory().getFreeSpace());
            // Bytes to decimal gigabytes, then rounded up. For example, 16,000,000,000 gives 16.0,
            // shown as "16.0G" because Math.ceil returns a double.
            float totalMemory = (size / 1000f / 1000f / 1000f);
            Log.d("lk", "[StorageDialog] [updateSizes] size:" + size + "    " + Math.ceil(totalMemory));
            // Free space uses binary gigabytes, unlike the total: 2,147,483,648 free bytes print
            // as 2.0G.
            float freeMermory = (freeSize / 1024f / 1024f / 1024f);
            Log.d("lk", "[StorageDialog] [updateSizes] freeSize:" + freeSize + "    " + String.format("%.1f", freeMermory));
            storage.append("\n" + CommonUtils.getStringByid(mContext, R.string.internal_memory) + ":" + Math.ceil(totalMemory) +
                    "G      " + mContext.getResources().getString(R.string.free_memory)
                    + ":" + String.format("%.1f", freeMermory) + "G");
        } else if (TextUtils.equals(android.os.Build.MODEL, "st-jks905w-01")) {
            long freeSize = Environment.getDataDirectory().getFreeSpace() + Environment.getRootDirectory().getFreeSpace();
            // The total is a fixed 16.0G text; only free space is measured, in binary gigabytes.
            storage.append("\n" + CommonUtils.getStringByid(mContext, R.string.internal_memory) + ":16.0G      " + mContext.getResources().getString(R.string.free_memory)
                    + ":" + String.format("%.1f", (freeSize / 1024f / 1024f / 1024f)) + "G");
        } else {
            // The summed total is divided by 1024, rounded up and labeled G, e.g. 15,000 gives
            // 15.0G since 14.65 rounds up, while the available sum is printed unchanged with an M
            // suffix.
            long totalmemory = StorageUtils.getTotalInternalMemorySize() + StorageUtils.getTotalExternalMemorySize();
            long readStorge = StorageUtils.getAvailableInternalMemorySize() + StorageUtils.getAvailableExternalMemorySize();
            storage.append("\n" + CommonUtils.getStringByid(mContext, R.string.internal_memory) + ":" + Math.ceil((totalmemory / 1024f)) + "G      " + mContext.getResources().getString(R.string.free_memory) + ":" + readStorge + "M");
            Log.d("lk", "[StorageDialog] [getTotalMemoryInfo] totalMemory:" + Math.ceil((totalmemory / 1024f)));
            Log.d("lk", "[StorageDialog] [getTotalMemoryInfo] totalMemory:" + readStorge + "M");
        }
        return storage;
    }


    private StringBuilder getRAMMemoryinfo(String curEnv) {
        StringBuilder ramMemory = new StringBuilder();
        Log.d("lk", "[StorageDialog] [getRAMMemoryinfo] env:" + curEnv);
        // For the starbucks environment, total RAM is a fixed 2.0G text and the available figure
        // is a quarter of getAvailMemory's value.
        if (TextUtils.equals("starbucks", curEnv)) {
            ramMemory.append("\n" + CommonUtils.getStringByid(mContext, R.string.ram_memory) + "2.0G      "
                    + CommonUtils.getStringByid(mContext, R.string.ram_memory_L)
                    + (StorageUtils.getAvailMemory(mContext) / 4) + "M");
        } else {
            // Otherwise the total from StorageUtils.getTotalMemory is divided by 1024 and rounded
            // up to whole G, e.g. 1,900 gives 2.0G; available RAM is appended unchanged with an M
            // suffix.
            long totalmeemory = StorageUtils.getTotalMemory(mContext);
            DecimalFormat df = new DecimalFormat("0.0");
            Log.d("lk", "[StorageDialog] [getRAMMemoryinfo] totalMemory:" + totalmeemory);
            Log.d("lk", "[StorageDialog] [getRAMMemoryinfo] totalMemory:" + Math.ceil((totalmeemory / 1024f)));
            Log.d("lk", "[StorageDialog] [getRAMMemoryinfo] totalMemory:" + df.format(totalmeemory / 1024f) + "M");
            ramMemory.append("\n" + CommonUtils.getStringByid(mContext, R.string.ram_memory)
                    + Math.ceil((totalmeemory / 1024f)) + "G      " + CommonUtils.getStringByid(mContext, R.string.ram_memory_L)
                    + StorageUtils.getAvailMemory(mContext) + "M");
        }
        return ramMemory;
    }

    /**
     * Rounds size up to the next value of the form 1, 2, 4 up to 512 times a power of 1000. val
     * doubles until it would pass 512, then restarts at 1 while pow grows by 1000, so 1024 times
     * pow is never tried; the loop ends at the first product not below size. For example 600 gives
     * 1000, and a size of 1 or less returns 1.
     */
    public static long roundStorageSize(long size) {
        long val = 1;
        long pow = 1;
        while ((val * pow) < size) {
            val <<= 1;
            if (val > 512) {
                val = 1;
                pow *= 1000;
            }
        }
        return val * pow;
    }


    class ReadWriteRunnable implements Runnable {

        @Override
        public void run() {
            // Each phase is timed separately with wall-clock milliseconds around its StorageUtils
            // call.
            long start = System.currentTimeMillis();
            // Writes the asset test.mp3 into the app's files directory; the returned builder then
            // receives the elapsed-time line.
            StringBuilder writeFileResult = StorageUtils.writeFileFromAssetsToTFCard(mContext, mContext.getFilesDir().getPath(), "test.mp3");
            long writeFileUsetime = System.currentTimeMillis() - start;
            writeFileResult.append("\n" + CommonUtils.getStringByid(mContext, R.string.sdwritetestusetime) + ":" + writeFileUsetime + "ms");
            long start1 = System.currentTimeMillis();
            StringBuilder readFileResult = StorageUtils.readFileFromTFcard(mContext, mContext.getFilesDir().getPath());
            long readFileUsetime = System.currentTimeMillis() - start1;
            readFileResult.append("\n" + CommonUtils.getStringByid(mContext, R.string.sdwritetestusetime) + ":" + readFileUsetime + "ms");
            // Read here on the worker thread and passed in a Bundle under curEnv, which
            // getRAMMemoryinfo uses to choose its branch.
            String curEnv = CommonUtils.getCurEnv(mContext);
            Message msg = Message.obtain();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("curEnv", curEnv);
            msg.setData(bundle);
            // The write and read reports are joined with a newline and carried as msg.obj, which
            // the handler appends after the RAM line.
            msg.obj = (writeFileResult.toString()) + "\n" + readFileResult.toString();
            handler.sendMessage(msg);
        }
    }

}
