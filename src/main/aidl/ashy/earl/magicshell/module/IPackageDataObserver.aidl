package ashy.earl.magicshell.module;

interface IPackageDataObserver {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
