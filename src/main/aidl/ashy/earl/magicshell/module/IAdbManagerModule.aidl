package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.IAdbCallback;
import ashy.earl.magicshell.module.PairDevice;

interface IAdbManagerModule {
    boolean allowDebugging(boolean alwaysAllow, String publicKey);
    boolean denyDebugging();
    List<PairDevice> getPairedDevices();
    boolean unpairDevice(String fingerprint);
    boolean enablePairingByQrCode(String serviceName, String password);
    int getAdbWirelessPort();
    boolean disablePairing();
    boolean allowWirelessDebugging(boolean alwaysAllow, String bssid);
    boolean denyWirelessDebugging();
    void registerCallback(IAdbCallback callback, int version);
    void unregisterCallback(IAdbCallback callback);
    boolean clearDebuggingKeys();
}
