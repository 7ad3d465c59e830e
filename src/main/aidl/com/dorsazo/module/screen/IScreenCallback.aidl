package com.dorsazo.module.screen;

import com.dorsazo.data.ConfigInfo;
import com.dorsazo.data.ScreenFetchState;
import com.dorsazo.data.ScreenInfo;

// Changes the server's "screen" module reports to its clients.
interface IScreenCallback {
    void onScreenFetchStateChanged(in ScreenFetchState state);
    void onScreenChanged(String screenStr, in ScreenInfo screenInfo);
    void onConfigChanged(in ConfigInfo configInfo);
    void onConfigExtraInfo(String info, String data);
}
