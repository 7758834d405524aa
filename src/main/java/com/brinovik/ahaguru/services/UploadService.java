/*
 * Runs each upload on its own background thread started from onStartCommand, signing the request,
 * streaming the file and publishing progress. Each broadcast goes through sendState, and the
 * static fields are shared with any code that reads them. Each start stops itself by its start id
 * once its thread ends, or at once when extras or keys are missing.
 */
package com.brinovik.ahaguru.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a local file (extra "file_path") to the app's S3 storage under the key
 * "<aws_path>/<file name>": an HTTP PUT to <storage url>/uploads/<key>, signed with the stored AWS
 * keys (S3 signature version 2); the stored file is then served at that same URL. Without stored
 * keys they are fetched first (Common.callGetKeys), which starts this service again. Progress and
 * result go to the static fields and to the broadcast UPLOAD_STATE_CHANGED_ACTION (extras "msg",
 * "filename" and "percent"). With "try_reupload_on_failure" (default true) a failed upload is tried once more.
 */
public class UploadService extends Service {

    public static final String UPLOAD_STATE_CHANGED_ACTION = "com.brinovik.ahaguru.services.UPLOAD_STATE_CHANGED_ACTION";

    /**
     * Holds the URL of the last successful upload; it is not cleared when a new upload starts.
     */
    public static String imgURL = "";
    public static boolean isUploading = false;
    /** 0-100 while uploading and when done, -1 after a failure. */
    public static int uploadProgress = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or a missing file_path or aws_path, ends this start without touching the
        // static state.
        if (intent == null || intent.getStringExtra("file_path") == null || intent.getStringExtra("aws_path") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(this);
        final String accessKey = prefs.get_AWS_ACCESS_KEY(), secretKey = prefs.get_AWS_SECRET_KEY();
        if (!Common.isNonEmpty(accessKey) || !Common.isNonEmpty(secretKey)) {
            uploadProgress = 0;
            Common.callGetKeys(getApplicationContext(), intent.getStringExtra("file_path"), intent.getStringExtra("aws_path"), 1, false);
            // stopSelf(startId) stops the service only if no newer start has arrived, so an upload
            // started later keeps running.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final File file = new File(intent.getStringExtra("file_path"));
        // For example, aws_path "profile/12" with file "/data/pic.png" gives
        // "/uploads/profile/12/pic.png".
        final String path = "/uploads/" + intent.getStringExtra("aws_path") + "/" + file.getName();
        final boolean retry = intent.getBooleanExtra("try_reupload_on_failure", true);
        isUploading = true;
        uploadProgress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base comes from the "ahaguru.base_url" system property when it is set, else
                // from the built-in default. Uri.encode escapes everything except "/", so "a
                // b.png" becomes "a%20b.png".
                String url = System.getProperty("ahaguru.base_url", "https://learn.example") + Uri.encode(path, "/");
                String error = upload(file, url, path, accessKey, secretKey);
                // With retry on, a failed first attempt gets exactly one more try, and the second
                // attempt's error is the one reported.
                if (error != null && retry) {
                    error = upload(file, url, path, accessKey, secretKey);
                }
                if (error == null) {
                    imgURL = url;
                    uploadProgress = 100;
                    isUploading = false;
                    sendState("File successfully uploaded", 100, file.getName());
                } else {
                    // -1 marks failure for readers of the field, while the broadcast carries
                    // percent 0 with the "Error: " message.
                    uploadProgress = -1;
                    isUploading = false;
                    Common.putDebugLog("Upload failed: " + error);
                    sendState("Error: " + error, 0, file.getName());
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** PUTs the file to url, signed for path; returns null on success, else the reason. */
    private String upload(File file, String url, String path, String accessKey, String secretKey) {
        HttpURLConnection connection = null;
        try {
            long length = file.length();
            // The type is picked by a case-sensitive suffix: "a.png" goes as image/png, while
            // "a.PNG" or "a.gif" goes as image/jpeg.
            String type = file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
            // Locale.US keeps day and month names in English and GMT fixes the zone. The same date
            // string goes into both the header and the signed text, so the two match.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signed text is the method, an empty Content-MD5 line, the content type, the date
            // and the resource path, separated by newlines. NO_WRAP keeps the Base64 signature on
            // one header line.
            String signature = Base64.encodeToString(mac.doFinal(("PUT\n\n" + type + "\n" + date + "\n" + path)
                    .getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Streams the body without buffering it in memory; writing any byte count other than
            // length makes the request fail.
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", type);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "AWS " + accessKey + ":" + signature);
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int read;
            int lastPercent = -1;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                // Progress is capped at 99 until the server answers, so 100 comes only with
                // success; for example, 500 of 1000 bytes gives 49. A zero-length file skips the
                // division and reports 99.
                int percent = length > 0 ? (int) (sent * 99 / length) : 99;
                // Only a changed percent is broadcast, so each attempt sends at most 100 progress
                // broadcasts however many buffers it reads.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    uploadProgress = percent;
                    sendState("Uploading " + percent + "%", percent, file.getName());
                }
            }
            in.close();
            out.close();
            // Waits for the server's reply; any 2xx means success, and any other code, for example
            // 403, returns "HTTP 403".
            int code = connection.getResponseCode();
            return (code >= 200 && code < 300) ? null : "HTTP " + code;
        } catch (Exception e) {
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendState(String msg, int percent, String filename) {
        Intent intent = new Intent(UPLOAD_STATE_CHANGED_ACTION);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("msg", msg);
        intent.putExtra("filename", filename);
        intent.putExtra("percent", percent);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
