package ashy.earl.magicshell.module;

interface IProcessCallback {
    void onProcessExit(int exitValue);
}
