/*
 * Declares, with no fields or method bodies, the operations a concrete subclass must supply:
 * reading and writing HDCP receiver keys, setting picture values, adjusting factory white-balance
 * gains and offsets, replacing the boot logo, and reading or writing boot environment and
 * unify-key entries. Callers can hold this abstract type while a subclass decides how each call is
 * carried out.
 */
package com.zenvarel.app;

public abstract class SystemControlManagerBase {
    /**
     * The key writes report their outcome as a boolean, while the matching reads return an int, so
     * callers must check the two kinds differently.
     */
    public abstract boolean writeHdcpRX22Key(int[] KeyBuf,int len);
    public abstract boolean writeHdcpRX14Key(int[] KeyBuf,int len);
    public abstract boolean writeHdcpRXImg(String path);
    public abstract int readHdcpRX14Key(int[] KeyBuf,int len);
    public abstract int readHdcpRX22Key(int[] KeyBuf,int len);

    /**
     * Every picture setter pairs its value with a boot flag, and SetSharpness also takes a signal
     * format between the two.
     */
    public abstract int SetBacklight(int brightvalue, int bootEnable);
    public abstract int GetBacklight();
    public abstract int SetBrightness(int brightnessVal, int bootEnable);
    public abstract int SetContrast(int contrastVal, int bootEnable);
    public abstract int SetHue(int hueVal, int bootEnable);
    public abstract int SetSaturation(int saturationVal, int bootEnable);
    public abstract int[] GetCurrentSourceInfo();
    public abstract int SetSharpness(int sharpnessVal, int SigFmt, int stdBootEnable);
    public abstract int SetColorTemperature(int temperature, int bootEnable);
    public abstract int GetColorTemperature();
    public abstract int FactoryResetPQMode();
    /**
     * White balance is addressed by four selectors, namely source, signal format, transfer format
     * and colour temperature; there are six setters covering gain and offset per colour, but
     * getters exist for the three gains only.
     */
    public abstract int FactoryWhiteBalanceSetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt,SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id, int Value);
    public abstract int FactoryWhiteBalanceSetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id, int Value);
    public abstract int FactoryWhiteBalanceSetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id,int Value) ;
    public abstract int FactoryWhiteBalanceSetRedOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id,int Value) ;
    public abstract int FactoryWhiteBalanceSetGreenOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id,int Value);
    public abstract int FactoryWhiteBalanceSetBlueOffset(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id, int Value);
    public abstract int FactoryWhiteBalanceGetRedGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id);
    public abstract int FactoryWhiteBalanceGetGreenGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id) ;
    public abstract int FactoryWhiteBalanceGetBlueGain(SystemControlEnum.SourceInput source, SystemControlEnum.SignalFmt fmt, SystemControlEnum.TransFmt trans_fmt,SystemControlEnum.color_temperature color_temp_id);
    public abstract boolean updataLogoBmp(String path);

    /**
     * getBootenv takes a fallback value def, while readUnifyKey has no such argument.
     */
    public abstract String getBootenv(String key,String def);
    public abstract String readUnifyKey(String key);
    /**
     * writeUnifyKey and setBootenv return void, unlike the boolean HDCP and logo writes, so no
     * status comes back through a return value.
     */
    public abstract void writeUnifyKey(String key,String value);

    public abstract void setBootenv(String key,String value);
}
