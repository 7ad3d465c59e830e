package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.ApiCallingInfo;
import ashy.earl.magicshell.module.IControlCallback;

interface IControlModule {
    void setDebug(boolean enable);
    List<ApiCallingInfo> getCallingInfos(boolean clear);
    String exec(String command);
    void setCallback(IControlCallback callback, int version);
}
