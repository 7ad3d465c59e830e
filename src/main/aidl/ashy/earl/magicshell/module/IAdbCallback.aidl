package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.PairDevice;

interface IAdbCallback {
    void onPairing(int pairingCode);
    void onPairingResult(in PairDevice device);
    void onPairedDevicesChanged(in List<PairDevice> pairedDevices);
    void onStatusChanged(int running, int reason);
}
