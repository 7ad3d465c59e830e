package ashy.earl.magicshell.module;

import android.os.ParcelFileDescriptor;

interface IServiceManagerModule {
    boolean dump(String name, in String[] args, in ParcelFileDescriptor fd);
    boolean dumpAsync(String name, in String[] args, in ParcelFileDescriptor fd);
}
