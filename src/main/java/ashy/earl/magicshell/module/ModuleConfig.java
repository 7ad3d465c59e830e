/*
 * Gathers the string names that identify modules, along with a small immutable record of who made
 * a call. The names are lower-case words, some hyphenated, stored as plain constants. Nothing in
 * this class validates, lists or groups them at run time.
 */
package ashy.earl.magicshell.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModuleConfig {

    /**
     * Source-only marker with no members, for String values meant to be one of the MODULE_
     * constants. It adds no check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleName {
    }

    /**
     * Immutable holder for a caller's process id, user id and package name. All three are set once
     * in the constructor, and none is validated.
     */
    public static class CallerInfo {
        public final int    pid;
        public final int    uid;
        public final String pkg;

        public CallerInfo ( int pid, int uid, String pkg ) {
            this.pid = pid;
            this.uid = uid;
            this.pkg = pkg;
        }
    }

    public static final String MODULE_ACTIVITY        = "activity";
    public static final String MODULE_ADB             = "adb";
    public static final String MODULE_ALARM           = "alarm";
    public static final String MODULE_APP_WIDGET      = "app-widget";
    public static final String MODULE_AUDIO           = "audio";
    public static final String MODULE_CONTROL         = "control";
    public static final String MODULE_DEVICE_IDLE     = "device-idle";
    public static final String MODULE_ETHERNET        = "ethernet";
    public static final String MODULE_FILE            = "file";
    public static final String MODULE_INPUT           = "input";
    public static final String MODULE_LOCATION        = "location";
    public static final String MODULE_MEDIA_PROJECTION= "media-projection";
    public static final String MODULE_MONITOR         = "monitor";
    public static final String MODULE_NETWORK_MANAGEMENT = "network-management";
    public static final String MODULE_NETWORK_STATS   = "network-stats";
    public static final String MODULE_PACKAGE         = "package";
    public static final String MODULE_POWER           = "power";
    public static final String MODULE_RECOVERY        = "recovery";
    public static final String MODULE_RUNTIME         = "runtime";
    public static final String MODULE_SERIAL          = "serial";
    public static final String MODULE_SERVICE         = "service";
    public static final String MODULE_SETTINGS        = "settings";
    /**
     * The value carries a "phone-" prefix that the constant name lacks, as MODULE_TELEPHONY does
     * too, so the string cannot be derived from the constant name.
     */
    public static final String MODULE_SUBSCRIPTION    = "phone-subscription";
    public static final String MODULE_SURFACE_CONTROL = "surface-control";
    public static final String MODULE_SYSTEM_PROPERTIES = "system-properties";
    public static final String MODULE_TELEPHONY       = "phone-telephony";
    public static final String MODULE_TOOLBOX         = "toolbox";
    public static final String MODULE_UPDATE_ENGINE   = "update-engine";
    public static final String MODULE_USB             = "usb";
    public static final String MODULE_WIFI            = "wifi";
    public static final String MODULE_WINDOW          = "window";

}
