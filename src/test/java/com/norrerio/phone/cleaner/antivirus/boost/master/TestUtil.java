/*
 * Tests call waitFor to block until a condition holds, while background threads finish and their
 * main-thread posts run. Each round idles the main looper, checks the condition, then sleeps 20
 * ms, for up to 20 seconds before failing. nextStarted builds on it to wait for the application's
 * next started activity.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Waits for the app's background threads and tasks, running the main looper meanwhile. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because the app's background threads run in real
        // time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idle before each check, so that results posted to the main thread have landed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Throws AssertionError, which ends the test.
        fail("timed out");
    }

    /** The next activity the app started, waiting for it if it is started from another thread. */
    public static Intent nextStarted() throws Exception {
        // A one-element array lets the anonymous Callable hand its result out, since it can
        // capture only final locals.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is stored at once.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        return next[0];
    }
}
