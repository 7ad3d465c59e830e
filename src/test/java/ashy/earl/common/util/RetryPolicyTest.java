/*
 * Runs ApiTask on the main loop with a FlakyApi that throws on its first requests, under different
 * retry policies, and steps Robolectric's clock to count requests over time. DefaultRetryPolicy
 * retries at 5 s gaps for RetryContextSimple.MAX_COUNT_5_SECOND retries, then waits 60 s. NoRetry
 * reports the first error, and cancel stops a pending retry. The callback records either the error
 * message or the result, so mResults shows what the caller heard.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ashy.earl.common.task.MessageLoop;
import ashy.earl.net.AbsApiBase;
import ashy.earl.net.ApiTask;

import com.dorsazo.server.base.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryPolicyTest {
    /**
     * Fails its first {@code failures} requests.
     */
    private static class FlakyApi extends AbsApiBase<Object, String, IOException> {
        int requests;
        private final int mFailures;

        FlakyApi(int failures) {
            super("flaky");
            mFailures = failures;
        }

        @Override
        public String request(Object engine) {
            requests++;
            // Counts first so that the message names the request number, for example fail 1 for
            // the first request of a FlakyApi(1).
            if (requests <= mFailures) throw new IllegalStateException("fail " + requests);
            return "ok";
        }

        @Override
        public IOException convertError(Throwable e) {
            // Keeps the thrown message, which mCallback then records, so mResults shows fail 1
            // rather than a result.
            return new IOException(e.getMessage());
        }
    }

    private final List<Object> mResults = new ArrayList<>();
    private final Callback<String, IOException> mCallback =
            (r, e) -> mResults.add(e != null ? e.getMessage() : r);

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ApiTask<Object, String, IOException> go(FlakyApi api,
            RetryPolicyBase<IOException> policy) {
        MessageLoop loop = MessageLoop.current();
        // Both loops passed are the test's main loop, so the request and its callback run only as
        // the test drives the main looper.
        return new ApiTask<>(new Object(), api, mCallback, policy, loop, loop, "test", "test").go();
    }

    @Test
    public void failingApiIsRetriedUntilItSucceeds() {
        FlakyApi api = new FlakyApi(2);
        go(api, new DefaultRetryPolicy<>());

        // Runs the first request, which fails; the retry is due 5000 ms later, so 4999 ms is not
        // enough and one more millisecond is.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, api.requests);
        idleFor(4_999);
        assertEquals(1, api.requests);
        idleFor(1);
        assertEquals(2, api.requests);
        idleFor(5_000);
        assertEquals(3, api.requests);
        assertEquals(List.of("ok"), mResults);
    }

    @Test
    public void noRetryReportsTheFirstError() {
        FlakyApi api = new FlakyApi(1);
        go(api, new NoRetry<>());

        idleFor(60_000);
        assertEquals(1, api.requests);
        assertEquals(List.of("fail 1"), mResults);
    }

    @Test
    public void fiveSecondStepEndsAtItsLimit() {
        FlakyApi api = new FlakyApi(Integer.MAX_VALUE);
        go(api, new DefaultRetryPolicy<>());

        shadowOf(Looper.getMainLooper()).idle();
        // Covers all MAX_COUNT_5_SECOND retries at 5 s each; if the limit were 3, 15000 ms would
        // bring the count to 4, and the next retry would then need a full 60000 ms.
        idleFor(5_000L * DefaultRetryPolicy.RetryContextSimple.MAX_COUNT_5_SECOND);
        assertEquals(1 + DefaultRetryPolicy.RetryContextSimple.MAX_COUNT_5_SECOND, api.requests);
        idleFor(59_999);
        assertEquals(1 + DefaultRetryPolicy.RetryContextSimple.MAX_COUNT_5_SECOND, api.requests);
        idleFor(1);
        assertEquals(2 + DefaultRetryPolicy.RetryContextSimple.MAX_COUNT_5_SECOND, api.requests);
        assertEquals(List.of(), mResults);
    }

    @Test
    public void cancelStopsPendingRetry() {
        FlakyApi api = new FlakyApi(Integer.MAX_VALUE);
        ApiTask<Object, String, IOException> task = go(api, new DefaultRetryPolicy<>());
        shadowOf(Looper.getMainLooper()).idle();
        task.cancel();

        idleFor(60_000);
        assertEquals(1, api.requests);
        assertEquals(List.of(), mResults);
    }
}
