package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.IEthernetListener;
import ashy.earl.magicshell.module.net.IpConfiguration;

interface IEthernetManagerModule {
    IpConfiguration getConfiguration();
    boolean setConfiguration(in IpConfiguration config);
    int getEthernetConnectState();
    boolean getEthernetEnabledState();
    boolean setEthernetEnabled(boolean enable);
    void registerListener(IEthernetListener listener, int version);
    void unregisterListener(IEthernetListener listener);
}
