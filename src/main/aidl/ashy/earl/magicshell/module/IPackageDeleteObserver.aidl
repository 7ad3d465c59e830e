package ashy.earl.magicshell.module;

import android.content.Intent;

interface IPackageDeleteObserver {
    void onUserActionRequired(in Intent intent);
    void onPackageDeleted(String packageName, int resultCode, String resultMessage);
}
