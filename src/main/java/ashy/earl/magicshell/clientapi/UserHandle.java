package ashy.earl.magicshell.clientapi;

import android.os.Process;

/**
 * The user id of this process, which android.os.UserHandle keeps hidden.
 */
public class UserHandle {
    /**
     * Each user owns a range of this many uids.
     */
    public static final int PER_USER_RANGE = 100000;

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
