package android.os;

import android.hardware.display.DisplayManagerGlobal;

/**
 * Stand-in for the Rockchip framework class android.os.DisplayOutputManager (vendor system image,
 * not in the SDK; no registry serves it). Only what HdmiDialog calls: the constructor, which on the
 * device throws RemoteException when the display service is unreachable, and getDisplayNumber,
 * answered here from the framework's list of logical displays.
 */
public class DisplayOutputManager {

    public DisplayOutputManager() throws RemoteException {
    }

    public int getDisplayNumber() {
        return DisplayManagerGlobal.getInstance().getDisplayIds().length;
    }
}
