package ashy.earl.magicshell.module;

interface IDeviceIdleModule {
    boolean addPowerSaveWhitelistApp(String name);
    boolean removePowerSaveWhitelistApp(String name);
    String[] getFullPowerWhitelist();
    boolean isPowerSaveWhitelistApp(String name);
}
