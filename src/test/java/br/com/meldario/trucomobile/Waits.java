package br.com.meldario.trucomobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The screens schedule java.util.Timer tasks in real time that post to the main looper: these waits
 * let real time pass while running the looper and moving its clock alongside.
 */
final class Waits {

    /**
     * The looper clock and the real sleep both advance by this step, keeping the two roughly
     * together.
     */
    private static final long STEP_MS = 50;

    /**
     * Each timer posts its step and the next timer starts only once the looper runs it, so on a
     * loaded machine a chain of steps takes well over its nominal time: waits give it three times
     * their limit.
     */
    private static final int SLACK = 3;

    /** Waits until the condition holds, at most SLACK × limitMs of real time; returns whether it held. */
    static boolean until(BooleanSupplier condition, long limitMs) throws InterruptedException {
        // A limit of 5000 ms becomes up to 15000 ms.
        return waitFor(condition, SLACK * limitMs);
    }

    private static boolean waitFor(BooleanSupplier condition, long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        while (true) {
            // The looper runs before each check, so tasks already due count before any sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so at least one step runs even for a limit of 0, and a
            // condition met at the deadline still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(STEP_MS);
        }
    }

    /** Lets ms of real time pass. */
    static void pass(long ms) throws InterruptedException {
        // The condition never holds, so this runs to the end; ms is not multiplied by SLACK.
        waitFor(() -> false, ms);
    }
}
