package com.brinovik.ahaguru;

import androidx.core.content.FileProvider;

import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.lesson.general.ProgressDownloader;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * Robolectric runner that first starts the stand-in backend on a free localhost port (once per JVM, outside the
 * sandbox) and points the app's REST clients and image hosts at it through their settings. Each test runs as a new
 * app process: the static state that the app and FileProvider keep from an earlier test of the same sandbox is dropped.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static StandInServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NewProcess.class;
    }

    public static class NewProcess extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            AppDriver.freshDatabase();
            ProgressDownloader.setStaticVariables(false, -1, 0);
            UploadService.imgURL = "";
            UploadService.isUploading = false;
            UploadService.uploadProgress = 0;
            try {
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The calls and threads that the test left running end here, not in the next test's app. */
        @Override
        public void afterTest(Method method) {
            AppDriver.waitForAppThreads();
            super.afterTest(method);
        }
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
            for (String images : new String[]{"content_url", "tutor_url", "lessons_content_url", "youtube_img_url"}) {
                System.setProperty("ahaguru." + images, server.baseUrl());
            }
            // As on a device: Retrofit then hands its callbacks to the main looper.
            System.setProperty("java.vm.name", "Dalvik");
        }
        return server.baseUrl();
    }
}
