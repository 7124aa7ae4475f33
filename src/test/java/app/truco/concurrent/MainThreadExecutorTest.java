/*
 * Checks that MainThreadExecutor queues its tasks on the main looper. One task is posted from the
 * test thread and one from another thread; both wait until the looper is idled, then run in
 * posting order on the main thread.
 */
package app.truco.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void tasksRunOnTheMainLooperInPostOrderNeverInline() throws Exception {
        List<String> ran = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();

        MainThreadExecutor.INSTANCE.execute(() -> {
            ran.add("first");
            threads.add(Thread.currentThread());
        });
        Thread other = new Thread(() -> MainThreadExecutor.INSTANCE.execute(() -> {
            ran.add("second");
            threads.add(Thread.currentThread());
        }));
        other.start();
        other.join();

        // Nothing has run yet: even the task posted from the test thread is queued rather than run
        // inline.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("first", "second"), ran);
        Thread main = Looper.getMainLooper().getThread();
        assertEquals(List.of(main, main), threads);
    }
}
