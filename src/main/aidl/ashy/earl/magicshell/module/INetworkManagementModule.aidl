package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.INetworkManagementEventObserver;

interface INetworkManagementModule {
    boolean getEnableState(String iface);
    boolean getLinkState(String iface);
    boolean setInterfaceUp(String iface);
    boolean setInterfaceDown(String iface);
    boolean setMtu(String iface, int mtu);
    void registerObserver(INetworkManagementEventObserver observer, int version);
    void unregisterObserver(INetworkManagementEventObserver observer);
}
