package com.dorsazo.server.aidl;

// Change callbacks from the old server's screen service.
interface IScreenClient {
    void onBaseScreenInfoChange(in Bundle info);
    void onScreenInfoChange(String screenInfoStr);
    void onDisplayInfoChange(in Bundle displayInfo);
    void onConfigInfoChange(in Bundle configInfo);
    void onPincardInfoChange(in Bundle pincardInfo);
    void onShopInfoChange(in Bundle shopinfo);
    void onGetScreenVerifyCode(String verifycode);
    void onScreenKeyChange(String screen_key, String screen_id);
    void onScreenStatuschange(in Bundle bundel);
}
