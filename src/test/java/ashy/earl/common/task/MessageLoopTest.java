/*
 * Checks MessageLoop under Robolectric, where the main loop runs tasks only when the test drives
 * the main Looper with idle or idleFor. One test posts immediate, delayed and cancelled tasks,
 * then steps the clock to see which ran. Another checks that current() gives the calling thread's
 * own loop, or null on a thread without one. The last checks that reply hands either the result or
 * the thrown error to its callback.
 */
package ashy.earl.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ashy.earl.common.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageLoopTest {
    /**
     * Names of the tasks in the order they actually ran; each test gets a fresh instance, so the
     * list starts empty.
     */
    private final List<String> mRan = new ArrayList<>();

    /**
     * Returns Unit.INSTANCE because the closures given to execute and executeDelay are Kotlin
     * functions that must return Unit.
     */
    private Unit ran(String what) {
        mRan.add(what);
        return Unit.INSTANCE;
    }

    @Test
    public void runsPostedAndDelayedTasksInOrderAndDropsCancelled() {
        MessageLoop loop = MessageLoop.current();
        assertSame(App.getMainLoop(), loop);

        ClosureKt.executeDelay(loop, 200, () -> ran("late"));
        ClosureKt.execute(loop, () -> ran("first"));
        Task cancelled = ClosureKt.executeDelay(loop, 100, () -> ran("cancelled"));
        ClosureKt.executeDelay(loop, 100, () -> ran("early"));
        ClosureKt.execute(loop, () -> ran("second"));
        cancelled.cancel();

        // idle runs only tasks that are already due, so the two undelayed tasks run in posting
        // order and every delayed task waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second"), mRan);
        // At 100 ms early is due; the cancelled task, due at the same moment, does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("first", "second", "early"), mRan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("first", "second", "early", "late"), mRan);
        assertTrue(cancelled.isCanceled());
    }

    @Test
    public void currentIsTheLoopOfTheCallingThread() throws InterruptedException {
        AtomicReference<MessageLoop> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        App.getBgLoop().postTask(() -> {
            seen.set(MessageLoop.current());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(App.getBgLoop(), seen.get());
        assertTrue(App.getBgLoop() != App.getMainLoop());

        // Preset to a non-null loop, so a null afterwards proves that the plain thread wrote it.
        seen.set(App.getMainLoop());
        Thread plain = new Thread(() -> seen.set(MessageLoop.current()));
        plain.start();
        plain.join();
        assertNull(seen.get());
    }

    @Test
    public void replyDeliversResultOrErrorOnTheCallingLoop() {
        MessageLoop loop = MessageLoop.current();
        List<Object> replies = new ArrayList<>();
        loop.postTask(ClosureKt.reply(ClosureKt.bindL(() -> 42), (r, e) -> replies.add(r)));
        IllegalStateException error = new IllegalStateException("boom");
        loop.postTask(ClosureKt.reply(ClosureKt.bindL(() -> {
            throw error;
        }), (r, e) -> replies.add(e)));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(42, error), replies);
    }
}
