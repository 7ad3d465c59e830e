/*
 * Tests how Client connects to another app's service under Robolectric. The peer package is
 * installed in the shadow package manager with a chosen enabled flag and signature, a local Binder
 * answers the bind, and the main looper is idled so the connection settles. A listener records
 * every state the client passes through, and the tests check those states and the state that shows
 * why a connection failed.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientTest {
    private static final String PKG = "com.example.peer";
    private static final String SERVICE = "com.example.peer.PeerService";
    /**
     * The certificate the peer must be signed with; install can be given a different one to make
     * the check fail.
     */
    private static final Signature SIGNATURE = new Signature("0102030405");

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Integer> mStates = new ArrayList<>();

    private static class PeerClient extends Client<IBinder> {
        int died;

        PeerClient() {
            super(PKG, SERVICE, "peer", "test", SIGNATURE);
        }

        @Override
        protected IBinder onServiceConnectedLocked(IBinder binder) {
            // Hands back the raw binder, which service() then returns, so the test can compare it
            // with the one that was bound.
            return binder;
        }

        @Override
        protected void onServiceDiedLocked() {
            died++;
        }
    }

    private void install(boolean enabled, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.enabled = enabled;
        info.signatures = new Signature[] {signature};
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private PeerClient connect() {
        PeerClient client = new PeerClient();
        // The listener appends each state change to mStates; idle lets the bind and its callbacks
        // run before connect returns.
        client.addServiceListener(mStates::add);
        client.connectService(mApp);
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void connectsToAPeerSignedWithTheGivenCertificate() {
        install(true, SIGNATURE);
        Binder binder = new Binder();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(PKG, SERVICE),
                binder);

        PeerClient client = connect();
        assertEquals(3, client.getState());
        assertSame(binder, client.service());
        assertEquals(List.of(1, 2, 3), mStates);
        // a listener added while connected learns it; the others hear nothing again
        List<Integer> late = new ArrayList<>();
        client.addServiceListener(late::add);
        assertEquals(List.of(3), late);
        assertEquals(List.of(1, 2, 3), mStates);

        // release drops the service, calls onServiceDiedLocked exactly once and puts the client
        // back in state 0.
        client.release();
        assertNull(client.service());
        assertEquals(1, client.died);
        assertEquals(0, client.getState());
    }

    @Test
    public void reportsWhyItCannotConnect() {
        assertEquals(4, connect().getState());

        // Each case reinstalls the same package name with new settings and builds a new client:
        // first with nothing installed, then with the package disabled, then signed with another
        // certificate, and each case ends in its own state.
        install(false, SIGNATURE);
        assertEquals(5, connect().getState());

        install(true, new Signature("0a0b0c"));
        PeerClient client = connect();
        assertEquals(6, client.getState());
        assertNull(client.service());
    }
}
