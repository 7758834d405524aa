/*
 * Extracts every entry of a zip into the zip's own folder on a new thread and reports the outcome
 * to the listener through a main-thread Handler. Each entry's canonical path is checked against
 * that folder before anything is written. The first failing entry aborts the rest.
 */
package com.brinovik.lesson.general;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded pack into the folder that holds the zip (LESSON_PATH): a lesson pack holds
 * lessonpack_<lessonId>/lesson_json.txt and its media, a response pack
 * MyResponse_<userId><lessonId>/MyResponse_<n>.txt. The work runs on a worker thread; the listener
 * hears back on the main thread: decompressCompleted(status, zip), or
 * downloadCancelledOrInterrupted(1001 no space / 1002 bad zip).
 */
public class Decompress {

    private final File zipFile;
    private final DownloadProgressListener listener;
    /**
     * Passed unchanged to decompressCompleted, so the listener knows which kind of pack finished.
     */
    private final int downloadStatus;

    public Decompress(File zipFile, DownloadProgressListener listener, int downloadStatus) {
        this.zipFile = zipFile;
        this.listener = listener;
        this.downloadStatus = downloadStatus;
    }

    public void unzip() {
        // Built from the main looper, so callbacks run on the UI thread whichever thread calls
        // unzip.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extract();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.decompressCompleted(downloadStatus, zipFile);
                        }
                    });
                } catch (final IOException e) {
                    // getMessage may be null; String.valueOf turns it into "null", so contains
                    // cannot throw. Any message without "ENOSPC" or "No space" maps to 1002,
                    // including a rejected entry or a corrupt archive.
                    final String message = String.valueOf(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.downloadCancelledOrInterrupted(
                                    message.contains("ENOSPC") || message.contains("No space") ? 1001 : 1002, message);
                        }
                    });
                }
            }
        }).start();
    }

    private void extract() throws IOException {
        File target = zipFile.getParentFile();
        // The trailing separator makes the prefix test exact, so a sibling folder such as
        // Lessons2/ does not pass for Lessons/.
        String targetPath = target.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // An entry such as "../x.txt" resolves outside the folder and aborts the unzip;
                // files written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the folders of a file whose directory entry is absent or comes later in
                // the archive.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
