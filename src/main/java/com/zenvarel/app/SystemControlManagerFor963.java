/*
 * Adapts the platform SystemControlManager to the SystemControlManagerBase contract by forwarding
 * every abstract method to it with the same arguments and returning its result untouched. One
 * instance is created lazily through double-checked locking in getSingleton, and its constructor
 * fetches the delegate once through SystemControlManager.getInstance(). The only state is that
 * delegate reference, fixed after construction, so the wrapper adds no checks, conversions or
 * caching of its own; validation and error codes come entirely from the delegate.
 */
package com.zenvarel.app;

public class SystemControlManagerFor963 extends SystemControlManagerBase{
    /**
     * Declared volatile so the double-checked locking in getSingleton is sound: a thread that
     * reads a non-null reference outside the lock is guaranteed to see a fully constructed object
     * with its delegate field set.
     */
    private static volatile SystemControlManagerFor963 singleton;

    /**
     * Assigned once in the constructor and never changed; every override below calls through it,
     * so whatever getInstance returned at construction serves all later calls.
     */
    private SystemControlManager mSystemControlManager;

    /**
     * Private so that getSingleton is the only way to obtain an instance.
     */
    private SystemControlManagerFor963(){
        mSystemControlManager = SystemControlManager.getInstance();
    }

    public static SystemControlManagerFor963 getSingleton(){
        // The first check skips the lock on the common path once the instance exists.
        if(singleton == null){
            synchronized (SystemControlManagerFor963.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an instance.
                if(singleton == null){
                    singleton = new SystemControlManagerFor963();
                }
            }
        }
        return singleton;
    }

    /**
     * The key buffer and length go to the delegate exactly as given; no length or bounds check
     * happens here.
     */
    @Override
    public boolean writeHdcpRX22Key(int[] KeyBuf, int len) {
        return mSystemControlManager.writeHdcpRX22Key(KeyBuf,len);
    }

    @Override
    public boolean writeHdcpRX14Key(int[] KeyBuf, int len) {
        return mSystemControlManager.writeHdcpRX14Key(KeyBuf,len);
    }

    @Override
    public boolean writeHdcpRXImg(String path) {
        return mSystemControlManager.writeHdcpRXImg(path);
    }

    /**
     * Returns the delegate's int result unchanged and interprets none of it here.
     */
    @Override
    public int readHdcpRX14Key(int[] KeyBuf, int len) {
        return mSystemControlManager.readHdcpRX14Key(KeyBuf, len);
    }

    @Override
    public int readHdcpRX22Key(int[] KeyBuf, int len) {
        return mSystemControlManager.readHdcpRX22Key(KeyBuf, len);
    }

    /**
     * The bootEnable flag is passed through without interpretation, as with the other picture
     * setters.
     */
    @Override
    public int SetBacklight(int brightvalue, int bootEnable) {
        return mSystemControlManager.SetBacklight(brightvalue, bootEnable);
    }

    @Override
    public int GetBacklight() {
        return mSystemControlManager.GetBacklight();
    }

    @Override
    public int SetBrightness(int brightnessVal, int bootEnable) {
        return mSystemControlManager.SetBrightness(brightnessVal,bootEnable);
    }

    @Override
    public int SetContrast(int contrastVal, int bootEnable) {
        return mSystemControlManager.SetContrast(contrastVal,bootEnable);
    }

    @Override
    public int SetHue(int hueVal, int bootEnable) {
        return mSystemControlManager.SetHue(hueVal,bootEnable);
    }

    @Override
    public int SetSaturation(int saturationVal, int bootEnable) {
        return mSystemControlManager.SetSaturation(saturationVal,bootEnable);
    }

    /**
     * Hands back the array reference the delegate returns; this method neither copies it nor
     * checks it for null.
     */
    @Override
    public int[] GetCurrentSourceInfo() {
        return mSystemControlManager.GetCurrentSourceInfo();
    }

    /**
     * Unlike the other picture setters, this one carries a signal-format argument, forwarded in
     * the same position.
     */
    @Override
    public int SetSharpness(int sharpnessVal, int SigFmt, int stdBootEnable) {
        return mSystemControlManager.SetSharpness(sharpnessVal,SigFmt,stdBootEnable);
    }

    @Override
    public int SetColorTemperature(int temperature, int bootEnable) {
        return mSystemControlManager.SetColorTemperature(temperature,bootEnable);
    }

    @Override
    public int GetColorTemperature() {
        return mSystemControlManager.GetColorTemperature();
    }

    @Override
    public int FactoryResetPQMode() {
        return mSystemControlManager.FactoryResetPQMode();
    }

    /**
     * Each white-balance call passes the source, signal format, transfer format and
     * colour-temperature selectors in the same order, so the delegate sees exactly the key the
     * caller built.
     */
    @Override
    public int FactoryWhiteBalanceSetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetRedGain(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceSetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetGreenGain(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceSetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetBlueGain(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceSetRedOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetRedOffset(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceSetGreenOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetGreenOffset(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceSetBlueOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id, int Value) {
        return mSystemControlManager.FactoryWhiteBalanceSetBlueOffset(source,fmt,trans_fmt,color_temp_id,Value);
    }

    @Override
    public int FactoryWhiteBalanceGetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id) {
        return mSystemControlManager.FactoryWhiteBalanceGetRedGain(source,fmt,trans_fmt,color_temp_id);
    }

    @Override
    public int FactoryWhiteBalanceGetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id) {
        return mSystemControlManager.FactoryWhiteBalanceGetGreenGain(source,fmt,trans_fmt,color_temp_id);
    }

    @Override
    public int FactoryWhiteBalanceGetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt, SystemControlEnum.color_temperature color_temp_id) {
        return mSystemControlManager.FactoryWhiteBalanceGetBlueGain(source,fmt,trans_fmt,color_temp_id);
    }

    @Override
    public boolean updataLogoBmp(String path) {
        return mSystemControlManager.updataLogoBmp(path);
    }

    /**
     * The default def is handed to the delegate, which decides when it is returned instead of a
     * stored value.
     */
    @Override
    public String getBootenv(String key, String def) {
        return mSystemControlManager.getBootenv(key,def);
    }

    @Override
    public String readUnifyKey(String key) {
        return mSystemControlManager.readUnifyKey(key);
    }

    /**
     * Returns nothing, so no success status reaches the caller through a return value.
     */
    @Override
    public void writeUnifyKey(String key, String value) {
        mSystemControlManager.writeUnifyKey(key,value);
    }

    @Override
    public void setBootenv(String key, String value) {
        mSystemControlManager.setBootenv(key,value);
    }
}
