package com.dorsazo.autodebug.util;

/**
 * C
 * Description: 一些常量
 */
public class C {
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int HTTP_OK = 200;

    public static final String TAG="stcLog";

    //逻辑问题
    public static final String TYPE_LOGIC = "logic";

    //设备问题
    public static final String TYPE_DEVICE = "device";

    //网络问题
    public static final String TYEP_NET = "net";

    //其他
    public static final String TYPE_OTHER = "magic_uninstall_error";

    //软件
    public static final String TYPE_SOFTWARE = "software";

    //launch 应用 ContentProvider 的地址
    public static final String LAUNCH_PROVIDE_ADDR = "content://com.dorsazo.launch.MContentProvider.set";

    //launch 默认启动项
    public static final String KEY_LAUNCH_DEFAULT = "launch_default";

    //launch 链接
    public static final String KEY_LAUNCH_LINK = "launch_links";

    //launch 返回模式
    public static final String KEY_LAUNCH_BACK_MODE = "back_mode";

    //以下均为 ContentProvider 传值
    public static final String KEY = "key";

    public static final String VALUE = "value";

    public static final String MODE = "mode";

}
