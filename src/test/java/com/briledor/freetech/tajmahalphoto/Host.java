package com.briledor.freetech.tajmahalphoto;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What tests need of the host: running the main looper until work from other threads (Volley,
 * Picasso) has come back.
 */
public final class Host {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds: 5 s of real sleep and 50 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The sleep lets other threads finish. idleFor advances the paused main looper, so
            // delayed posts run too.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checked once more after the last round.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
