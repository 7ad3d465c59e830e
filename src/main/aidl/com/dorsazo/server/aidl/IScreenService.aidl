package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IScreenClient;

// The old server's screen service (com.dorsazo.screen.ScreenService).
interface IScreenService {
    void registerClient(IScreenClient client);
    // the server's screen answer: {"data": [{screen_id, screen_key, display, owner_shop, ...}]}
    String getScreenInfo();
}
