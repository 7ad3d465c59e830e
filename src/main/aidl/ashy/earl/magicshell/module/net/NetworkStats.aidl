package ashy.earl.magicshell.module.net;

parcelable NetworkStats;
