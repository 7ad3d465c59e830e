package com.zenvarel.app.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV board's ROM class com.zenvarel.app.tv.TvControlManager (TV middleware of the
 * device's system image; no registry serves it). Only the members that DorsazoSystemControlManager
 * calls. It drives no GPIO: each GPIO set through handleGPIO is kept by its index, and
 * getTvSysfs reads it back (1 on, 0 off or never set); the MAC saved to SSM and the gamma file
 * control are kept too.
 */
public class TvControlManager {
    private static TvControlManager sInstance;

    private final Map<Integer, Boolean> mGpio = new HashMap<>();
    private int[] mSsmMacAddress;
    private int mAutoGammaFileControl;

    public static synchronized TvControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new TvControlManager();
        }
        return sInstance;
    }

    public synchronized int handleGPIO(String name, boolean on, int index) {
        mGpio.put(index, on);
        return 0;
    }

    public synchronized int getTvSysfs(int index) {
        return Boolean.TRUE.equals(mGpio.get(index)) ? 1 : 0;
    }

    public synchronized int SSMSaveMacAddress(int[] address) {
        if (address == null) return -1;
        mSsmMacAddress = address.clone();
        return 0;
    }

    public synchronized int autoGammaFileControls(int on) {
        mAutoGammaFileControl = on;
        return 0;
    }
}
