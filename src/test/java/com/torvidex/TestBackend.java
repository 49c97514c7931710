package com.torvidex;

import android.os.Looper;

import com.torvidex.stub.Backend;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The in-process backend stand-in that UrlContant points at, and a wait for answers. */
public final class TestBackend {

    private static Backend backend;
    private static final AtomicInteger mobiles = new AtomicInteger();

    public static synchronized Backend get() {
        if (backend == null) {
            try {
                backend = new Backend(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            backend.start();
            System.setProperty("repayapp.host", backend.host());
        }
        return backend;
    }

    /** A mobile number that no other test of this run has used. */
    public static String newMobile() {
        return String.format("138%08d", mobiles.incrementAndGet());
    }

    /** Runs the main looper until the condition holds: requests are answered on worker threads. */
    public static void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
