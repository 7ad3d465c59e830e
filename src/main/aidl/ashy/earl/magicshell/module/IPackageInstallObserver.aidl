package ashy.earl.magicshell.module;

import android.content.Intent;
import android.os.Bundle;

interface IPackageInstallObserver {
    void onUserActionRequired(in Intent intent);
    void onPackageInstalled(String basePackageName, int resultCode, String resultMessage,
            in Bundle data);
}
