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

    private static final long STEP_MS = 50;

    /** Waits until the condition holds, at most limitMs of real time; returns whether it held. */
    static boolean until(BooleanSupplier condition, long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(STEP_MS);
        }
    }

    /** Lets ms of real time pass. */
    static void pass(long ms) throws InterruptedException {
        until(() -> false, ms);
    }
}
