package ashy.earl.magicshell.module;

import android.os.ParcelFileDescriptor;

/**
 * An InputStream over a ParcelFileDescriptor that closes the descriptor when the stream is closed:
 * the framework's ParcelFileDescriptor.AutoCloseInputStream under the module's own name.
 */
public class AutoCloseInputStream extends ParcelFileDescriptor.AutoCloseInputStream {

    public AutoCloseInputStream(ParcelFileDescriptor pfd) {
        super(pfd);
    }
}
