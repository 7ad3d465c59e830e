/*
 * Gives the 982 board a SystemControlManagerBase that forwards to a SystemControlManager.
 * getInstance builds one instance lazily and holds it in a volatile field behind double-checked
 * locking. The constructor captures SystemControlManager.getInstance() once, and every override
 * passes its arguments, in the same order, to that captured object. Each override returns the
 * callee's result unchanged, or returns nothing for the void methods.
 */
package com.zenvarel.app;

/**
 * The 982 board's SystemControlManagerBase: a process-wide singleton that forwards every call,
 * arguments unchanged, to one SystemControlManager instance, as SystemControlManagerFor963 does.
 */
public class SystemControlManagerFor982 extends SystemControlManagerBase{
    /**
     * volatile makes a thread that sees a non-null value here also see the constructor's write to
     * mSystemControlManager. Without it, the unlocked first check could hand out a half-built
     * object.
     */
    private static volatile SystemControlManagerFor982 singleton;

    /**
     * Set once in the constructor and never reassigned, so all calls on this singleton reach the
     * same delegate.
     */
    private SystemControlManager mSystemControlManager;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SystemControlManagerFor982(){
        mSystemControlManager = SystemControlManager.getInstance();
    }

    public static SystemControlManagerFor982 getInstance(){
        // This first check skips the lock on every call after the instance exists.
        if(singleton == null){
            synchronized (SystemControlManagerFor982.class){
                // This second check, made under the class lock, stops two threads that both passed
                // the first check from each building an instance.
                if(singleton == null){
                    singleton = new SystemControlManagerFor982();
                }
            }
        }
        return singleton;
    }

    /**
     * The caller's array is passed itself, not a copy, along with len.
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
     * KeyBuf is the caller's own array, so anything the delegate writes into it is visible to the
     * caller after return. The int result is passed back as it is.
     */
    @Override
    public int readHdcpRX14Key(int[] KeyBuf, int len) {
        return mSystemControlManager.readHdcpRX14Key(KeyBuf, len);
    }

    @Override
    public int readHdcpRX22Key(int[] KeyBuf, int len) {
        return mSystemControlManager.readHdcpRX22Key(KeyBuf, len);
    }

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
     * The delegate's array is returned directly, not copied.
     */
    @Override
    public int[] GetCurrentSourceInfo() {
        return mSystemControlManager.GetCurrentSourceInfo();
    }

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
     * All the white-balance setters and getters below pass the four SystemControlEnum arguments
     * straight through. Setters add Value last.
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

    @Override
    public String getBootenv(String key, String def) {
        return mSystemControlManager.getBootenv(key,def);
    }

    @Override
    public String readUnifyKey(String key) {
        return mSystemControlManager.readUnifyKey(key);
    }

    /**
     * Void, so the caller gets no sign of whether the write took effect.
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
