/*
 * Client for a remote surface-control module that takes screenshots (into a file, a caller's
 * descriptor or a returned Bitmap) and manages virtual displays. createDisplay returns an IBinder
 * token, which destroyDisplay, setDisplaySurface, setDisplayProjection and setDisplayLayerStack
 * take to address that display. openTransaction and closeTransaction are separate calls, so
 * grouping display changes between them is left to the caller. Each method reads the inherited
 * mModule proxy into a local first. All but the two descriptor-based screenshots then pass a
 * checkModuleVersion gate with their own minimum. Any failure maps to false or null.
 */
package ashy.earl.magicshell.clientapi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.Surface;

import ashy.earl.common.util.IoUtil;
import ashy.earl.magicshell.module.ISurfaceControlModule;
import ashy.earl.magicshell.module.ScreenShotConfig;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * surface control:
 */
public class SurfaceControlModule extends ClientModule<ISurfaceControlModule> {

    private static volatile SurfaceControlModule sSelf;

    private SurfaceControlModule() {
        super("surface-control");
    }

    /**
     * Double-checked locking on the volatile sSelf, the same as the other client modules.
     */
    public static SurfaceControlModule get() {
        if (sSelf != null) {
            return sSelf;
        }
        synchronized (SurfaceControlModule.class) {
            if (sSelf == null) {
                sSelf = new SurfaceControlModule();
            }
        }
        return sSelf;
    }

    @Override
    protected ISurfaceControlModule asInterfaceLocked(IBinder binder) {
        return ISurfaceControlModule.Stub.asInterface(binder);
    }

    /**
     * Availability is checked before the file is opened, so an unavailable module returns false
     * without touching the file. The file is opened read-write without MODE_CREATE, so it must
     * already exist or FileNotFoundException propagates. The local descriptor is closed in finally
     * after the binder call has sent it.
     */
    public boolean screenshot(File file, ScreenShotConfig config) throws FileNotFoundException {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("screenshot", "service not available!", null);
            return false;
        }

        ParcelFileDescriptor pfd = null;
        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            return module.screenshot(pfd, config);
        } catch (RemoteException e) {
            logError("screenshot", null, e);
            return false;
        } finally {
            IoUtil.closeQuitly(pfd);
        }
    }

    /**
     * The caller keeps ownership of 'to'; it is not closed here.
     */
    public boolean screenshot(ParcelFileDescriptor to, ScreenShotConfig config) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("screenshot", "service not available!", null);
            return false;
        }
        try {
            return module.screenshot(to, config);
        } catch (RemoteException e) {
            logError("screenshot", null, e);
            return false;
        }
    }

    /**
     * The image comes back as a Bitmap over binder through screenshot2, behind a version gate of
     * 68. Availability is checked first, then the version.
     */
    public Bitmap screenshot(ScreenShotConfig config) throws FileNotFoundException {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("screenshot", "service not available!", null);
            return null;
        }

        if (!checkModuleVersion("screenshot", 68)) {
            return null;
        }
        try {
            return module.screenshot2(config);
        } catch (RemoteException e) {
            logError("screenshot", null, e);
            return null;
        }
    }

    public boolean openTransaction() {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("openTransaction", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("openTransaction", 41)) {
            return false;
        }

        // On a RemoteException the method logs and falls through to the final return false.
        try {
            return module.openTransaction();
        } catch (RemoteException e) {
            logError("openTransaction", null, e);
        }
        return false;
    }

    public boolean closeTransaction() {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("closeTransaction", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("closeTransaction", 41)) {
            return false;
        }

        try {
            return module.closeTransaction();
        } catch (RemoteException e) {
            logError("closeTransaction", null, e);
        }
        return false;
    }

    /**
     * The returned token is the handle the destroy and set-display methods take. It is null when
     * the module is unavailable, too old (below 41) or the call fails.
     */
    public IBinder createDisplay(String name, boolean secure) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("createDisplay", "service not available!", null);
            return null;
        }

        if (!checkModuleVersion("createDisplay", 41)) {
            return null;
        }

        try {
            return module.createDisplay(name, secure);
        } catch (RemoteException e) {
            logError("createDisplay", null, e);
        }
        return null;
    }

    public boolean destroyDisplay(IBinder displayToken) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("destroyDisplay", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("destroyDisplay", 41)) {
            return false;
        }

        try {
            return module.destroyDisplay(displayToken);
        } catch (RemoteException e) {
            logError("destroyDisplay", null, e);
        }
        return false;
    }

    public boolean setDisplaySurface(IBinder displayToken, Surface surface) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("setDisplaySurface", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("setDisplaySurface", 41)) {
            return false;
        }

        try {
            return module.setDisplaySurface(displayToken, surface);
        } catch (RemoteException e) {
            logError("setDisplaySurface", null, e);
        }
        return false;
    }

    /**
     * The orientation and both rectangles are forwarded unchanged. The gate is 42 rather than the
     * 41 used by the other display calls.
     */
    public boolean setDisplayProjection(IBinder displayToken, int orientation, Rect layerStackRect,
            Rect displayRect) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("setDisplayProjection", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("setDisplayProjection", 42)) {
            return false;
        }

        try {
            return module.setDisplayProjection(displayToken, orientation, layerStackRect,
                    displayRect);
        } catch (RemoteException e) {
            logError("setDisplayProjection", null, e);
        }
        return false;
    }

    public boolean setDisplayLayerStack(IBinder displayToken, int layerStack) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("setDisplayLayerStack", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("setDisplayLayerStack", 42)) {
            return false;
        }

        try {
            return module.setDisplayLayerStack(displayToken, layerStack);
        } catch (RemoteException e) {
            logError("setDisplayLayerStack", null, e);
        }
        return false;
    }

    /**
     * type and value are passed through as-is, behind a version gate of 72.
     */
    public boolean sendDataChange(int type, int value) {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("sendDataChange", "service not available!", null);
            return false;
        }

        if (!checkModuleVersion("sendDataChange", 72)) {
            return false;
        }

        try {
            return module.sendDataChange(type, value);
        } catch (RemoteException e) {
            logError("sendDataChange", null, e);
        }
        return false;
    }

    /**
     * null means failure, which is distinct from any array, including an empty one, that the
     * remote side returns.
     */
    public long[] getPhysicalDisplayIds() {
        ISurfaceControlModule module = mModule;
        if (module == null) {
            logError("getPhysicalDisplayIds", "service not available!", null);
            return null;
        }

        if (!checkModuleVersion("getPhysicalDisplayIds", 132)) {
            return null;
        }

        try {
            return module.getPhysicalDisplayIds();
        } catch (RemoteException e) {
            logError("sendDataChange", null, e);
            return null;
        }
    }
}
