package com.dorsazo.module.screen;

import com.dorsazo.data.ConfigInfo;
import com.dorsazo.data.ScreenFetchState;
import com.dorsazo.data.ScreenInfo;
import com.dorsazo.module.screen.IScreenCallback;

// The server's "screen" module. getConfigInfo needs server 20007700, triggerScreenChange 20015400.
interface IScreenModule {
    void register(IScreenCallback callback, int clientVersion);
    ScreenFetchState getScreenFetchState();
    ScreenInfo getScreenInfo();
    String getScreenStr();
    ParcelFileDescriptor openConfigFile(String url);
    ConfigInfo getConfigInfo();
    boolean triggerScreenChange(String reason);
}
