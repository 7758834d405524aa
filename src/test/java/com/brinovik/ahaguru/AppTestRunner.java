package com.brinovik.ahaguru;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Robolectric runner that first starts the stand-in backend on a free localhost port (once per JVM, outside the
 * sandbox) and points the app's REST clients at it through their settings.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static StandInServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    static synchronized String startServer() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ahaguru.base_url", server.baseUrl());
            System.setProperty("ahaguru.lessons_url", server.baseUrl());
            // As on a device: Retrofit then hands its callbacks to the main looper.
            System.setProperty("java.vm.name", "Dalvik");
        }
        return server.baseUrl();
    }
}
