/*
 * Holds one shared instance whose setters store their arguments in memory under its lock and whose
 * getters return the stored value or a default: 100 for backlight, 50 for each picture value,
 * standard colour temperature, and 1024 for a white-balance value never set. White-balance entries
 * are keyed by component, source, signal format, 3D format and colour temperature together, so a
 * value set for one input reads back only for that exact combination. The bootEnable and sigFmt
 * arguments are ignored in this stub, and the HDCP image and logo calls only check that the path
 * is a file and remember it.
 */
package com.zenvarel.app;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV board's ROM class com.zenvarel.app.SystemControlManager (the system-control
 * service of the device's system image; no registry serves it). Only the members that
 * SystemControlManagerFor963/For982 forward to. It drives no panel: it keeps in memory what is set
 * (backlight, picture values, colour temperature, white-balance gains and offsets, HDCP keys, boot
 * env, unify keys) so that a later read returns it, and FactoryResetPQMode puts the picture values
 * back to their defaults.
 */
public class SystemControlManager {
    private static final int DEFAULT_BACKLIGHT = 100;
    private static final int DEFAULT_PICTURE_VALUE = 50;
    private static final int DEFAULT_GAIN = 1024;
    private static final int MAX_GAIN = 2048;

    private static SystemControlManager sInstance;

    private int mBacklight = DEFAULT_BACKLIGHT;
    private int mBrightness = DEFAULT_PICTURE_VALUE;
    private int mContrast = DEFAULT_PICTURE_VALUE;
    private int mHue = DEFAULT_PICTURE_VALUE;
    private int mSaturation = DEFAULT_PICTURE_VALUE;
    private int mSharpness = DEFAULT_PICTURE_VALUE;
    private int mColorTemperature = SystemControlEnum.color_temperature.COLOR_TEMP_STANDARD.ordinal();
    /** Source, signal format value and 3D format of the input on screen: the Android (MPEG) one. */
    private final int[] mSourceInfo = {SystemControlEnum.SourceInput.SOURCE_MPEG.ordinal(), 0,
            SystemControlEnum.TransFmt.TRANS_FMT_2D.ordinal()};
    private final Map<String, Integer> mWhiteBalance = new HashMap<>();
    private final Map<String, String> mBootEnv = new HashMap<>();
    private final Map<String, String> mUnifyKeys = new HashMap<>();
    private int[] mHdcpRx14Key;
    private int[] mHdcpRx22Key;
    private String mHdcpRxImg;
    private String mLogoBmp;

    public static synchronized SystemControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new SystemControlManager();
        }
        return sInstance;
    }

    public synchronized boolean writeHdcpRX22Key(int[] keyBuf, int len) {
        mHdcpRx22Key = copyKey(keyBuf, len);
        return mHdcpRx22Key != null;
    }

    public synchronized boolean writeHdcpRX14Key(int[] keyBuf, int len) {
        mHdcpRx14Key = copyKey(keyBuf, len);
        return mHdcpRx14Key != null;
    }

    public synchronized boolean writeHdcpRXImg(String path) {
        if (path == null || !new File(path).isFile()) return false;
        mHdcpRxImg = path;
        return true;
    }

    /** Copies the stored key into keyBuf; the number of values copied, or -1 when none is stored. */
    public synchronized int readHdcpRX14Key(int[] keyBuf, int len) {
        return readKey(mHdcpRx14Key, keyBuf, len);
    }

    public synchronized int readHdcpRX22Key(int[] keyBuf, int len) {
        return readKey(mHdcpRx22Key, keyBuf, len);
    }

    public synchronized int SetBacklight(int value, int bootEnable) {
        if (value < 0 || value > 100) return -1;
        mBacklight = value;
        return 0;
    }

    public synchronized int GetBacklight() {
        return mBacklight;
    }

    public synchronized int SetBrightness(int value, int bootEnable) {
        mBrightness = value;
        return 0;
    }

    public synchronized int SetContrast(int value, int bootEnable) {
        mContrast = value;
        return 0;
    }

    public synchronized int SetHue(int value, int bootEnable) {
        mHue = value;
        return 0;
    }

    public synchronized int SetSaturation(int value, int bootEnable) {
        mSaturation = value;
        return 0;
    }

    public synchronized int[] GetCurrentSourceInfo() {
        return mSourceInfo.clone();
    }

    public synchronized int SetSharpness(int value, int sigFmt, int bootEnable) {
        mSharpness = value;
        return 0;
    }

    /** Codes are the color_temperature ordinals (0 standard, 1 warm, 2 cool); others are refused. */
    public synchronized int SetColorTemperature(int temperature, int bootEnable) {
        if (temperature < 0 || temperature >= SystemControlEnum.color_temperature.values().length) {
            return -1;
        }
        mColorTemperature = temperature;
        return 0;
    }

    public synchronized int GetColorTemperature() {
        return mColorTemperature;
    }

    public synchronized int FactoryResetPQMode() {
        mBacklight = DEFAULT_BACKLIGHT;
        mBrightness = mContrast = mHue = mSaturation = mSharpness = DEFAULT_PICTURE_VALUE;
        mColorTemperature = SystemControlEnum.color_temperature.COLOR_TEMP_STANDARD.ordinal();
        mWhiteBalance.clear();
        return 0;
    }

    public int FactoryWhiteBalanceSetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("rgain", source, fmt, transFmt, colorTemp, value, 0, MAX_GAIN);
    }

    public int FactoryWhiteBalanceSetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("ggain", source, fmt, transFmt, colorTemp, value, 0, MAX_GAIN);
    }

    public int FactoryWhiteBalanceSetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("bgain", source, fmt, transFmt, colorTemp, value, 0, MAX_GAIN);
    }

    public int FactoryWhiteBalanceSetRedOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("roffset", source, fmt, transFmt, colorTemp, value, -MAX_GAIN, MAX_GAIN);
    }

    public int FactoryWhiteBalanceSetGreenOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("goffset", source, fmt, transFmt, colorTemp, value, -MAX_GAIN, MAX_GAIN);
    }

    public int FactoryWhiteBalanceSetBlueOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value) {
        return setWhiteBalance("boffset", source, fmt, transFmt, colorTemp, value, -MAX_GAIN, MAX_GAIN);
    }

    public int FactoryWhiteBalanceGetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp) {
        return getWhiteBalance("rgain", source, fmt, transFmt, colorTemp);
    }

    public int FactoryWhiteBalanceGetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp) {
        return getWhiteBalance("ggain", source, fmt, transFmt, colorTemp);
    }

    public int FactoryWhiteBalanceGetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp) {
        return getWhiteBalance("bgain", source, fmt, transFmt, colorTemp);
    }

    public synchronized boolean updataLogoBmp(String path) {
        if (path == null || !new File(path).isFile()) return false;
        mLogoBmp = path;
        return true;
    }

    public synchronized String getBootenv(String key, String def) {
        String value = mBootEnv.get(key);
        return value != null ? value : def;
    }

    public synchronized void setBootenv(String key, String value) {
        mBootEnv.put(key, value);
    }

    public synchronized String readUnifyKey(String key) {
        return mUnifyKeys.get(key);
    }

    public synchronized void writeUnifyKey(String key, String value) {
        mUnifyKeys.put(key, value);
    }

    private static int[] copyKey(int[] keyBuf, int len) {
        if (keyBuf == null || len <= 0 || len > keyBuf.length) return null;
        return Arrays.copyOf(keyBuf, len);
    }

    private static int readKey(int[] stored, int[] keyBuf, int len) {
        if (stored == null || keyBuf == null) return -1;
        // Copies no more than len and no more than either array holds: a 5-value stored key read
        // with len 8 into a 10-slot buffer copies and returns 5.
        int n = Math.min(Math.min(len, keyBuf.length), stored.length);
        System.arraycopy(stored, 0, keyBuf, 0, n);
        return n;
    }

    private synchronized int setWhiteBalance(String what, SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp, int value, int min, int max) {
        if (value < min || value > max) return -1;
        mWhiteBalance.put(what + "/" + source + "/" + fmt + "/" + transFmt + "/" + colorTemp, value);
        return 0;
    }

    private synchronized int getWhiteBalance(String what, SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt transFmt, SystemControlEnum.color_temperature colorTemp) {
        Integer value = mWhiteBalance.get(what + "/" + source + "/" + fmt + "/" + transFmt + "/" + colorTemp);
        return value != null ? value : DEFAULT_GAIN;
    }
}
