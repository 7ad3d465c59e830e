package ashy.earl.magicshell.clientapi;

/**
 * A callback whose binder stub goes to MagicShell. destroy() detaches it from its stub so late
 * calls are dropped; setupAgain() attaches it again before the stub is sent once more.
 */
public interface RemoteCallback {
    void destroy();

    void setupAgain();
}
