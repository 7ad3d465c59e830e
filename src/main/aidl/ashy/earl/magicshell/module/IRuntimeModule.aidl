package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.IProcessCallback;
import ashy.earl.magicshell.module.ProcessInfo;

interface IRuntimeModule {
    ProcessInfo exec(IProcessCallback callback, in String[] cmdarray, in String[] envp, String dir,
            boolean createWatchdog);
    void destory(int token);
}
