package com.zenvarel.app;

/**
 * Stand-in for the TV board's ROM class com.zenvarel.app.SystemControlEnum (device system image,
 * not served by any registry). Only the enums that the app uses: SourceInput, SignalFmt,
 * TransFmt and color_temperature; the constant names are this stand-in's own.
 * Callers index them with values()[i] (SourceInput 0..17, color temperature 0 standard, 1 warm,
 * 2 cool) and look SignalFmt up by its numeric value with valueOf(int).
 */
public class SystemControlEnum {

    public enum SourceInput {
        SOURCE_TV,
        SOURCE_AV1,
        SOURCE_AV2,
        SOURCE_YPBPR1,
        SOURCE_YPBPR2,
        SOURCE_HDMI1,
        SOURCE_HDMI2,
        SOURCE_HDMI3,
        SOURCE_HDMI4,
        SOURCE_VGA,
        SOURCE_MPEG,
        SOURCE_DTV,
        SOURCE_SVIDEO,
        SOURCE_IPTV,
        SOURCE_DUMMY,
        SOURCE_SPDIF,
        SOURCE_ADTV,
        SOURCE_AUX,
        SOURCE_MAX,
    }

    public enum SignalFmt {
        FMT_NULL(0),
        FMT_CVBS_NTSC(0x100),
        FMT_CVBS_PAL(0x101),
        FMT_HDMI_480P_60HZ(0x200),
        FMT_HDMI_576P_50HZ(0x201),
        FMT_HDMI_720P_60HZ(0x202),
        FMT_HDMI_1080I_60HZ(0x203),
        FMT_HDMI_1080P_60HZ(0x204),
        FMT_HDMI_2160P_60HZ(0x205);

        private final int value;

        SignalFmt(int value) {
            this.value = value;
        }

        /** The format with this numeric value; FMT_NULL for a value the board does not know. */
        public static SignalFmt valueOf(int value) {
            for (SignalFmt fmt : values()) {
                if (fmt.value == value) {
                    return fmt;
                }
            }
            return FMT_NULL;
        }
    }

    public enum TransFmt {
        TRANS_FMT_2D,
        TRANS_FMT_3D_LR,
        TRANS_FMT_3D_TB,
        TRANS_FMT_3D_FP,
    }

    public enum color_temperature {
        COLOR_TEMP_STANDARD,
        COLOR_TEMP_WARM,
        COLOR_TEMP_COLD,
        COLOR_TEMP_USER,
    }
}
