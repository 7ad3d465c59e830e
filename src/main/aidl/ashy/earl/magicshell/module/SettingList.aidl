package ashy.earl.magicshell.module;

parcelable SettingList;
