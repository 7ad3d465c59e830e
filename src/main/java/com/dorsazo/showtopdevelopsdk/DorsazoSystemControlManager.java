/*
 * Exposes device picture settings, factory white balance, power-on mode, unified key storage, HDCP
 * keys, GPIO switches, Wi-Fi, ADB and the clock through one lazily created singleton. On
 * construction, init picks a backend from Build.MODEL and caches the current source input, signal
 * format, transmission format and color temperature from it. The white-balance methods use those
 * cached values to choose which entry to read or write, and they refresh only the color
 * temperature on each call. Many methods forward directly to that backend, to TvControlManager, or
 * to Android Settings, WifiManager and SystemClock. The path overloads of the HDCP key writes read
 * the file through getFileDataInt first.
 */
package com.dorsazo.showtopdevelopsdk;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvarel.app.SystemControlEnum;
import com.zenvarel.app.SystemControlManagerBase;
import com.zenvarel.app.SystemControlManagerFor963;
import com.zenvarel.app.SystemControlManagerFor982;
import com.zenvarel.app.tv.TvControlManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class DorsazoSystemControlManager {

    /**
     * getPowerOnMode and setPowerOnMode translate between this variable's three strings and the
     * int codes 0, 1 and 2 below.
     */
    private static final String POWER_ON_MODE_ENV = "ubootenv.var.powermode";
    private static final String STRING_POWER_ON = "on";
    private static final String STRING_POWER_STANDBY = "standby";
    private static final String STRING_POWER_LAST = "last";
    private static final int POWER_ON = 0;
    private static final int POWER_STANDBY = 1;
    private static final int POWER_LAST = 2;

    /**
     * Settings.System key that whichPowerKeyDefinition reads.
     */
    private static final String POWER_KEY_DEFINITION = "power_key_definition";
    /**
     * Sent after writeAdbSetting changes the setting; LocalBroadcastManager delivers it only to
     * receivers registered in this process.
     */
    private static final String ACTION_ENABLE_ADB_STATE_CHANGED =
            "com.android.settingslib.development.AbstractEnableAdbController.ENABLE_ADB_STATE_CHANGED";

    private static final String TAG = "SDX";


    /**
     * Assigned only in init, by model; it stays null when the model contains neither "963" nor
     * "982".
     */
    private SystemControlManagerBase systemControlManager;
    /**
     * volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DorsazoSystemControlManager mDorsazoSystemControlManager;

    /**
     * These three are set by init from GetCurrentSourceInfo and are not refreshed anywhere else;
     * every white-balance call passes them to pick the entry it reads or writes.
     */
    public SystemControlEnum.SourceInput sourceInput = null;
    public SystemControlEnum.SignalFmt sigFmt = null;
    public SystemControlEnum.TransFmt transFmt = null;
    public int colortempermode = 0;
    /**
     * Re-read from getColorTemperature before each white-balance read or write, so calls follow
     * the temperature currently selected.
     */
    private SystemControlEnum.color_temperature tpmode;


       /**
        * BA picks one channel: 1 writes rgain as the red gain, 2 writes ggain as green, 3 writes
        * bgain as blue, and the other two gains are ignored; 0 or any other value writes nothing.
        * Backend exceptions are only logged, and the method returns true in every case.
        */
       public boolean setRGBgain(int BA, int rgain, int ggain, int bgain) {
        tpmode = SystemControlEnum.color_temperature.values()[DorsazoSystemControlManager.getInstance().getColorTemperature()];
        Log.d(TAG, "=========gainSetting sourceInput:" + sourceInput + "  sigFmt:" + sigFmt + " transFmt:" + transFmt + "  " + tpmode);
        Log.e(TAG, "========valueSetting======type:" + BA + "  R:" + rgain + "  G:" + ggain + "  B:" + bgain + "    tpmode:" + SystemControlEnum.color_temperature.values()[DorsazoSystemControlManager.getInstance().getColorTemperature()] + "    ===" + tpmode);
        try {
            switch (BA) {
                case 0:
                    break;
                case 1:
                    systemControlManager.FactoryWhiteBalanceSetRedGain(sourceInput, sigFmt, transFmt, tpmode, rgain);
                    break;
                case 2:
                    systemControlManager.FactoryWhiteBalanceSetGreenGain(sourceInput, sigFmt, transFmt, tpmode, ggain);
                    break;
                case 3:
                    systemControlManager.FactoryWhiteBalanceSetBlueGain(sourceInput, sigFmt, transFmt, tpmode, bgain);
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "====设置出错=====" + e.toString());
        }
        return true;
    }


    /**
     * pictrueTemp 1, 2 and 3 select color temperatures 0, 2 and 1 and store them, while other
     * values keep the current one. tpmode is then read back, so the writes land in the temperature
     * just selected. type 1 writes the three gains, type 2 the three offsets, and any other type
     * writes nothing. sourceInputTemp is only logged. The method returns true even when a write
     * threw.
     */
    public boolean valueSetting(int sourceInputTemp, int pictrueTemp, int type, int rgain, int ggain, int bgain) {
        Log.e(TAG, "========valueSetting=======channel:" + sourceInputTemp + "  mode:" + pictrueTemp + "  type:" + type + "  R:" + rgain + "  G:" + ggain + "  B:" + bgain);
        switch (pictrueTemp) {
            case 1:
                SetColorTemperature(0, 1);
                break;
            case 2:
                SetColorTemperature(2, 1);
                break;
            case 3:
                SetColorTemperature(1, 1);
                break;
        }
        tpmode = SystemControlEnum.color_temperature.values()[DorsazoSystemControlManager.getInstance().getColorTemperature()];
        Log.d(TAG, "=========sourceInput:" + sourceInput + "  sigFmt:" + sigFmt + " transFmt:" + transFmt + "  " + tpmode);
        try {
            switch (type) {
                case 1:
                    systemControlManager.FactoryWhiteBalanceSetRedGain(sourceInput, sigFmt, transFmt, tpmode, rgain);
                    systemControlManager.FactoryWhiteBalanceSetGreenGain(sourceInput, sigFmt, transFmt, tpmode, ggain);
                    systemControlManager.FactoryWhiteBalanceSetBlueGain(sourceInput, sigFmt, transFmt, tpmode, bgain);
                    break;
                case 2:
                    systemControlManager.FactoryWhiteBalanceSetRedOffset(sourceInput, sigFmt, transFmt, tpmode, rgain);
                    systemControlManager.FactoryWhiteBalanceSetGreenOffset(sourceInput, sigFmt, transFmt, tpmode, ggain);
                    systemControlManager.FactoryWhiteBalanceSetBlueOffset(sourceInput, sigFmt, transFmt, tpmode, bgain);
                    break;
            }

        } catch (Exception e) {
            Log.d(TAG, "====设置出错=====" + e.toString());
        }

        return true;
    }


    /**
     * Reachable only through getInstance, so init runs once, when the single instance is built.
     */
    private DorsazoSystemControlManager() {
        init();
    }

    /**
     * File.length is 0 for a missing or empty file, which returns null here. A single read call
     * fills bt, and each byte widens to int with sign extension, so 0x80 to 0xFF become -128 to
     * -1. The method also returns null on an IOException or when the stream is already at its end.
     */
    private int[] getFileDataInt(String path) {
        File file = new File(path);
        int len = (int) file.length();

        if (len <= 0)
            return null;

        byte[] bt = new byte[len];
        try (FileInputStream in = new FileInputStream(path); BufferedInputStream bf = new BufferedInputStream(in, len)) {
            int bytes = 0;
            if ((bytes = bf.read(bt)) != -1) {
                // sized to the file length; only the bytes actually read are filled
                int[] keyData = new int[len];
                for (int i = 0; i < bytes; i++) {
                    keyData[i] = bt[i];
                }
                return keyData;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from building two instances.
     */
    public static DorsazoSystemControlManager getInstance() {
        if (mDorsazoSystemControlManager == null) {
            synchronized (DorsazoSystemControlManager.class) {
                if (mDorsazoSystemControlManager == null) {
                    mDorsazoSystemControlManager = new DorsazoSystemControlManager();
                }
            }
        }
        return mDorsazoSystemControlManager;
    }

    public int GetBacklight() {
        return systemControlManager.GetBacklight();
    }

    /**
     * SetBacklight, SetBrightness, SetContrast, SetHue and SetSaturation always pass 1 as the
     * second argument, the same value valueSetting passes as stored to SetColorTemperature.
     */
    public int SetBacklight(int backlight) {
        return systemControlManager.SetBacklight(backlight, 1);
    }

    public int SetBrightness(int brightness) {
        return systemControlManager.SetBrightness(brightness, 1);
    }

    /**
     * GetCurrentSourceInfo is called before the set and its result is discarded;
     * getColorTemperature does the same before its get.
     */
    public int SetColorTemperature(int temperature, int stored) {
        systemControlManager.GetCurrentSourceInfo();
        return systemControlManager.SetColorTemperature(temperature, stored);
    }

    public int SetContrast(int contrast) {
        return systemControlManager.SetContrast(contrast, 1);
    }

    public int SetHue(int hue) {
        return systemControlManager.SetHue(hue, 1);
    }

    public int SetSaturation(int saturation) {
        return systemControlManager.SetSaturation(saturation, 1);
    }

    public int SetSharpness(int scare) {
        // Passes 1 for both extra arguments.
        return systemControlManager.SetSharpness(scare, 1, 1);
    }

    public void closeWifi(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);

    }

    public void factoryResetPQMode() {
        Log.d(TAG, "factoryResetPQMode");

        systemControlManager.FactoryResetPQMode();

    }

    /**
     * White-balance methods use this result as an index into color_temperature.values(), so it
     * must fall inside that enum's range.
     */
    public int getColorTemperature() {
        systemControlManager.GetCurrentSourceInfo();
        return systemControlManager.GetColorTemperature();
    }

    public int getHeadsetStatus() {
        // Each of these getters reads the same sysfs number that its matching setter passes to
        // handleGPIO: headset 7, headset synchronization 1, horn 6, LED 2, and USB 3 or 4.
        return TvControlManager.getInstance().getTvSysfs(7);
    }

    public int getHeadsetSynchronizationStatus() {
        return TvControlManager.getInstance().getTvSysfs(1);
    }

    public int getHornSoundStatus() {
        return TvControlManager.getInstance().getTvSysfs(6);
    }

    public int getLedstatus() {
        return TvControlManager.getInstance().getTvSysfs(2);
    }


    public String getMacAddress() {
        // Reads the "mac" unified key, the same key setMacAddress writes; the serial number uses
        // "usid" the same way.
        return systemControlManager.readUnifyKey("mac");
    }

    /**
     * "on", an unrecognized string and the fallback argument all give 0; for example "standby"
     * gives 1 and "last" gives 2.
     */
    public int getPowerOnMode() {
        int mode = 0;
        String bootenv = systemControlManager.getBootenv(POWER_ON_MODE_ENV, STRING_POWER_ON);
        if (bootenv.equals(STRING_POWER_ON)) {
            mode = POWER_ON;
        } else if (bootenv.equals(STRING_POWER_STANDBY)) {
            mode = POWER_STANDBY;
        } else if (bootenv.equals(STRING_POWER_LAST)) {
            mode = POWER_LAST;
        }

        Log.d(TAG, "getPowerOnMode: " + mode);
        return mode;
    }


    /**
     * type 1, 2 or 3 reads the red, green or blue gain for the cached source and the refreshed
     * tpmode. 0 or any other value returns 0, which cannot be told apart from a stored gain of 0.
     */
    public int getRGBgain(int type) {
        tpmode = SystemControlEnum.color_temperature.values()[getInstance().getColorTemperature()];
        switch (type) {
            case 0:
                return 0;
            case 1:
                return systemControlManager.FactoryWhiteBalanceGetRedGain(sourceInput, sigFmt, transFmt, tpmode);
            case 2:
                return systemControlManager.FactoryWhiteBalanceGetGreenGain(sourceInput, sigFmt, transFmt, tpmode);
            case 3:
                return systemControlManager.FactoryWhiteBalanceGetBlueGain(sourceInput, sigFmt, transFmt, tpmode);
            default:
                return 0;
        }
    }

    public String getSNAddress() {
        return systemControlManager.readUnifyKey("usid");
    }

    /**
     * Builds a 9-byte frame from the local calendar: three fixed leading bytes, then year minus
     * 2000, month, day of month, hour, minute and second. For example, 2024 is stored as 24. Each
     * cast keeps only the low 8 bits.
     */
    public byte[] getSystemTime() {
        Calendar c = Calendar.getInstance();
        byte[] mBuffer = new byte[9];
        mBuffer[0] = (byte) 0xAB;
        mBuffer[1] = (byte) 0x0B;
        mBuffer[2] = (byte) 0x90;
        mBuffer[3] = (byte) (c.get(Calendar.YEAR) - 2000);
        mBuffer[4] = (byte) (c.get(Calendar.MONTH));//MONTH 从0开始计数
        mBuffer[5] = (byte) c.get(Calendar.DATE);
        mBuffer[6] = (byte) c.get(Calendar.HOUR_OF_DAY);
        mBuffer[7] = (byte) c.get(Calendar.MINUTE);
        mBuffer[8] = (byte) c.get(Calendar.SECOND);
        return mBuffer;
    }

    /**
     * index 1 selects the first USB port's number, 3; any other index selects 4, matching
     * setUsbDisableState.
     */
    public int getUsbDisableState(int index) {
        if (index == 1)
            return TvControlManager.getInstance().getTvSysfs(3);
        else
            return TvControlManager.getInstance().getTvSysfs(4);
    }

    public void init() {
        String modelString = Build.MODEL;
        // "963" is checked first, so a model name that contains both numbers gets the 963 backend.
        if (modelString.contains("963")){
             systemControlManager = SystemControlManagerFor963.getSingleton();
            Log.d(TAG, "init 963 systemControlManager");
        }else if (modelString.contains("982")){
             systemControlManager = SystemControlManagerFor982.getInstance();
            Log.d(TAG, "init 982 systemControlManager");
        }
        if (systemControlManager == null) {
            Log.d(TAG, "init no systemControlManager for model " + modelString);
            return;
        }
        // If the returned array is too short or an enum index is out of range, assignment stops at
        // that point. Fields assigned earlier keep their new values, and later ones keep their
        // previous values, which are null on the first run.
        try {
            int[] currentSourceInfo = systemControlManager.GetCurrentSourceInfo();
            Log.d(TAG, "currentSourceInfo[0] = " + currentSourceInfo[0]);
            // Clamps the source index to 0..17 before using it as an enum index; for example, 25
            // or -1 becomes 0.
            if (currentSourceInfo[0] > 17 || currentSourceInfo[0] < 0) {
                currentSourceInfo[0] = 0;
            }
            sourceInput = SystemControlEnum.SourceInput.values()[currentSourceInfo[0]];
            sigFmt = SystemControlEnum.SignalFmt.valueOf(currentSourceInfo[1]);
            transFmt = SystemControlEnum.TransFmt.values()[currentSourceInfo[2]];
            colortempermode = systemControlManager.GetColorTemperature();
            tpmode = SystemControlEnum.color_temperature.values()[colortempermode];
            Log.d(TAG, "colortempermode:" + colortempermode + "    sourceInput:" + sourceInput + "    sigFmt:" + sigFmt + "    transFmt:" + transFmt + "    tpmode:" + tpmode);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing setting counts as 0 and gives false; any nonzero value gives true.
     */
    public boolean isAdbEnabled(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void openWifi(Context context) {


        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);

    }

    public int readHdcpRX14Key(int[] keyData, int keylen) {
        return systemControlManager.readHdcpRX14Key(keyData, keylen);
    }

    public int readHdcpRX22Key(int[] keyData, int keylen) {
        return systemControlManager.readHdcpRX22Key(keyData, keylen);
    }

    /**
     * The four GPIO setters return -1 in every case and do not report the outcome of handleGPIO.
     */
    public int setHeadsetEnable(boolean on) {
        TvControlManager.getInstance().handleGPIO("headset", on, 7);
        return -1;
    }

    public int setHeadsetSynchronizationEnable(boolean on) {
        TvControlManager.getInstance().handleGPIO("headset", on, 1);
        return -1;
    }

    public int setHornSoundEnable(boolean on) {
        TvControlManager.getInstance().handleGPIO("hornSound", on, 6);
        return -1;
    }

    public int setLedEnable(boolean on) {
        TvControlManager.getInstance().handleGPIO("led", on, 2);
        return -1;
    }

    /**
     * Stores the MAC in two places, in order: the int array through SSMSaveMacAddress, then the
     * string under the "mac" unified key. Neither result is checked.
     */
    public void setMacAddress(String address, int[] array) {
        TvControlManager.getInstance().SSMSaveMacAddress(array);
        systemControlManager.writeUnifyKey("mac", address);
    }

    /**
     * Values other than 0, 1 and 2 write nothing but are still logged.
     */
    public void setPowerOnMode(int mode) {
        if (mode == POWER_ON) {
            systemControlManager.setBootenv(POWER_ON_MODE_ENV, STRING_POWER_ON);
        } else if (mode == POWER_STANDBY) {
            systemControlManager.setBootenv(POWER_ON_MODE_ENV, STRING_POWER_STANDBY);
        } else if (mode == POWER_LAST) {
            systemControlManager.setBootenv(POWER_ON_MODE_ENV, STRING_POWER_LAST);
        }
        Log.d(TAG, "setPowerOnMode: " + mode);
    }

    public void setSNAddress(String address) {
        systemControlManager.writeUnifyKey("usid", address);
    }

    /**
     * Months are passed straight to Calendar, which is lenient by default, so out-of-range fields
     * roll over; for example, month 12 becomes January of the next year. Milliseconds are not set
     * and keep the current value. The clock is changed only when the seconds since the epoch stay
     * below Integer.MAX_VALUE; otherwise the call silently does nothing.
     */
    public void setSystemTime(int year, int month, int date, int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);//西方月份为0~11
        c.set(Calendar.DATE, date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        long millis = c.getTimeInMillis();
        if ((millis / 1000) < Integer.MAX_VALUE) {
            SystemClock.setCurrentTimeMillis(millis);
        }
        Calendar.getInstance().getTimeInMillis();

    }

    /**
     * disable is passed as handleGPIO's on flag; index 1 drives the first USB port, and any other
     * index drives the second.
     */
    public void setUsbDisableState(int index, boolean disable) {
        if (index == 1)
            TvControlManager.getInstance().handleGPIO("usb1", disable, 3);
        else
            TvControlManager.getInstance().handleGPIO("usb2", disable, 4);
    }

    public void systemControl(int on) {
        Log.d(TAG, "systemControl: " + on);
        TvControlManager.getInstance().autoGammaFileControls(on);
    }

    public boolean updataLogoBmp(String path) {
        return systemControlManager.updataLogoBmp(path);
    }

    /**
     * Returns keyNameDef when the setting has never been stored.
     */
    public int whichPowerKeyDefinition(Context context, int keyNameDef) {
        return Settings.System.getInt(context.getContentResolver(),
                POWER_KEY_DEFINITION,
                keyNameDef);
    }

    public static final int POWER_KEY_SUSPEND = 0;
    public static final int POWER_KEY_SHUTDOWN = 1;
    public static final int POWER_KEY_RESTART = 2;

    /**
     * Returns false without writing when context is null, and false after logging if anything
     * throws. It returns true only after both the setting write and the local broadcast.
     */
    public boolean writeAdbSetting(Context context, boolean isAdb) {
        try {
            if (context != null) {
                Settings.Global.putInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED, isAdb ? 1 : 0);

                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_ENABLE_ADB_STATE_CHANGED));

                return true;
            }

            return false;
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Returns false without calling the backend when the file is missing, empty or unreadable;
     * otherwise the key length passed on is the file length.
     */
    public boolean writeHdcpRX14Key(String path) {
        Log.d(TAG, "==========writeHdcpRX14Key=====--> "+path);
        int[] keyData = getFileDataInt(path);
        if (keyData == null) {
            return false;
        }
        return systemControlManager.writeHdcpRX14Key(keyData, keyData.length);
    }

    /**
     * The array overloads pass the caller's length through unchanged.
     */
    public boolean writeHdcpRX14Key(int[] keyData, int keylen) {
        return systemControlManager.writeHdcpRX14Key(keyData, keylen);
    }

    public boolean writeHdcpRX22Key(String path) {
        Log.d(TAG, "==========writeHdcpRX22Key=====--> "+path);
        int[] keyData = getFileDataInt(path);
        if (keyData == null) {
            return false;
        }
        return systemControlManager.writeHdcpRX22Key(keyData, keyData.length);
    }

    public boolean writeHdcpRX22Key(int[] keyData, int keylen) {
        return systemControlManager.writeHdcpRX22Key(keyData, keylen);
    }

    /**
     * Only the path is forwarded; no file is read here.
     */
    public boolean writeHdcpRXImg(String path) {
        return systemControlManager.writeHdcpRXImg(path);
    }
}
