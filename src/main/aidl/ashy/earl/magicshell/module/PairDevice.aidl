package ashy.earl.magicshell.module;

parcelable PairDevice;
