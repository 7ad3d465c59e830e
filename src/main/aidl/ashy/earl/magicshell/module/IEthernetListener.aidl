package ashy.earl.magicshell.module;

interface IEthernetListener {
    void onAvailabilityChanged(String iface, boolean isAvailable);
    void onLinkStateChanged(String iface, boolean up);
    void onEnableChanged(String iface, boolean enabled);
    void onConnectStateChanged(String iface, int state);
}
