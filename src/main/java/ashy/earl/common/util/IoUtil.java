package ashy.earl.common.util;

import java.io.Closeable;

public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Closes c, if any, and ignores what close() throws.
     */
    public static void closeQuitly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignore) {
        }
    }
}
