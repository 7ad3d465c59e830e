package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.LogItem;

interface IControlCallback {
    void onLog(in LogItem logItem);
}
