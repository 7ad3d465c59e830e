package ashy.earl.magicshell.module;

parcelable ApiCallingInfo;
