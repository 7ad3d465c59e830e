package ashy.earl.magicshell.module;

parcelable LogItem;
