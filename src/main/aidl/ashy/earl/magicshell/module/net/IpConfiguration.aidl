package ashy.earl.magicshell.module.net;

parcelable IpConfiguration;
