/*
 * Each instance downloads one URL into one file. download() optionally publishes the lesson in the
 * static fields, then runs transfer() on a new thread, so every listener callback arrives on that
 * worker thread. transfer() executes the Retrofit call synchronously, appends to or overwrites the
 * destination depending on the resume offset, and reports at most once per whole percent. cancel()
 * may run on any thread: it sets a volatile flag that is checked between chunks and aborts the
 * call, and the failure that follows deletes the destination.
 */
package com.brinovik.lesson.general;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.general.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Streams a file URL to a local file on a worker thread, reporting progress to the listener:
 * update(length, read, false, ..) while bytes arrive (only when the length is known), then
 * update(length, read, true, ..) once the file is complete. Failures and cancel() end in
 * downloadCancelledOrInterrupted (1001 = no space left, 1002 = any other failure, 1003 = cancelled).
 * The static fields tell every screen which lesson is downloading and how far it got.
 */
public class ProgressDownloader {

    public static boolean IS_LESSON_DOWNLOADING = false;
    public static int LESSON_ID = -1;
    public static int LESSON_DOWNLOAD_PROGRESS = 0;

    private final String url;
    private final File destination;
    private final DownloadProgressListener listener;
    /**
     * Handed back unchanged with every update call.
     */
    private final int downloadStatus;
    /**
     * Volatile because cancel() runs on a different thread from transfer(); call stays null until
     * transfer() creates it, so an early cancel only sets the flag.
     */
    private volatile boolean cancelled = false;
    private volatile Call<ResponseBody> call;

    public ProgressDownloader(String url, File destination, DownloadProgressListener listener, int downloadStatus) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
        this.downloadStatus = downloadStatus;
    }

    /**
     * Sets all three shared fields together, for example (true, 42, 0) when lesson 42 starts.
     */
    public static void setStaticVariables(boolean isDownloading, int lessonId, int progress) {
        IS_LESSON_DOWNLOADING = isDownloading;
        LESSON_ID = lessonId;
        LESSON_DOWNLOAD_PROGRESS = progress;
    }

    /** Starts the download; lessonId 0 means a file that is not a lesson (no static progress). */
    public void download(final int lessonId, final long startOffset) {
        // A lessonId of 0 or below leaves the shared fields untouched.
        if (lessonId > 0) {
            setStaticVariables(true, lessonId, 0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(startOffset);
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private void transfer(long startOffset) {
        try {
            // Stored in the field before execute() so that cancel() can abort it while it blocks.
            call = AhaguruApp.getLessonRestClient().getRestService().downloadFileFromURL(url);
            Response<ResponseBody> response = call.execute();
            // A non-2xx or empty reply is reported as 1002 with the HTTP code, and the destination
            // is not touched.
            if (!response.isSuccessful() || response.body() == null) {
                listener.downloadCancelledOrInterrupted(1002, "HTTP " + response.code());
                return;
            }
            ResponseBody body = response.body();
            // contentLength() is -1 when the server sends no length; then only the final update is
            // sent.
            long length = body.contentLength();
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // read starts at the offset, so the final update reports the offset plus the bytes
            // written.
            long read = startOffset;
            int lastPercent = -1;
            // With an offset the file is opened for append, keeping the bytes already on disk;
            // without one it is truncated.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination, startOffset > 0)) {
                // A 206 reply is taken to start at the offset already; any other reply carries the
                // whole file, whose first startOffset bytes are already on disk and are skipped.
                long toSkip = response.code() == 206 ? 0 : startOffset;
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    // skip() may return 0 before the end; reading one byte tells a stall from end
                    // of stream and still moves forward.
                    if (skipped <= 0) {
                        if (in.read() == -1) {
                            throw new IOException("unexpected end of stream");
                        }
                        skipped = 1;
                    }
                    toSkip -= skipped;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read returns, so a cancel takes effect within one 8 KB
                    // chunk even while the stream keeps delivering.
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    // Integer percent: 512000 of 1024000 bytes gives 50, and an update fires only
                    // when this number changes.
                    int percent = length > 0 ? (int) (read * 100 / length) : -1;
                    if (length > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        listener.update(length, read, false, destination, downloadStatus);
                    }
                }
            }
            // Sent even when the length is unknown.
            listener.update(length, read, true, destination, downloadStatus);
        } catch (IOException e) {
            Common.putDebugLog("download failed: " + e.getMessage());
            // The destination is deleted on every failure, cancel included, so no partial file
            // remains.
            destination.delete();
            // valueOf turns a null message into the text "null", so contains() cannot throw.
            String message = String.valueOf(e.getMessage());
            // The cancel flag is checked before the message text: an aborted download reports 1003
            // whatever exception the abort caused.
            int code = cancelled ? 1003 : (message.contains("ENOSPC") || message.contains("No space") ? 1001 : 1002);
            listener.downloadCancelledOrInterrupted(code, message);
        }
    }
}
