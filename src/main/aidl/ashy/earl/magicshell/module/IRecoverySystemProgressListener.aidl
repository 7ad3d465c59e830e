package ashy.earl.magicshell.module;

interface IRecoverySystemProgressListener {
    void onProgress(int progress);
}
