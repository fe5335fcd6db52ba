package com.dranovo.fastdownloader;

import android.os.Looper;

import com.dranovo.fastdownloader.stub.VimeoStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app in Robolectric against the Vimeo stand-in, with the URL settings
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected static VimeoStubServer server;

    @BeforeClass
    public static void startStub() {
        server = VimeoStubServer.start(0);
        // Set before any test builds the app, so every request in the class goes to the stub. A
        // test that repoints vimeo.api.url must put it back to server.url(), or later tests load
        // from the wrong place.
        System.setProperty("vimeo.api.url", server.url());
        System.setProperty("vimeo.player.url", server.url());
    }

    @AfterClass
    public static void stopStub() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; background threads are real.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Waits at most 10 s of wall time. Each pass idles the main looper so posted callbacks
        // run, then sleeps 20 ms so the real background threads can finish their work.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
