package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.SettingList;

interface ISettingsModule {
    boolean put(int userId, int type, String key, String value);
    String get(int userId, int type, String key);
    int delete(int userId, int type, String key);
    SettingList list(int userId, int type);
}
