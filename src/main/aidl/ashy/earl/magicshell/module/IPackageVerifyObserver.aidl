package ashy.earl.magicshell.module;

import android.content.Intent;

interface IPackageVerifyObserver {
    void onVerify(in Intent intent);
}
