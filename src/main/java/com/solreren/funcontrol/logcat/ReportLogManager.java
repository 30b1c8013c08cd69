/*
 * A lazy singleton holds one logcat child process and the file it writes, and the instance lock
 * guards both. reqUpload takes and clears the process under that lock, then reports the file's
 * size. It then builds a multipart form with the machine serial and a body that streams the file
 * and reports progress as it is written. The server's JSON answer is checked for code 0 and
 * data.id. A parse failure or a network failure ends as onResult(false, "").
 */
package com.solreren.funcontrol.logcat;

import android.content.Context;

import com.solreren.config.JGNetAddress;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.JGNetGlobal;
import com.solreren.network.net.JGHttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * Captures the app's logcat output into a file and uploads it for a support case. catchLog starts
 * the capture; reqUpload stops it and posts the file. Progress goes from 0 to 1000. The server
 * answers with the upload id, or "-1" when this device has reached its log upload limit.
 */
public class ReportLogManager {
    private static final MediaType TEXT = MediaType.get("text/plain");
    private Process catchProcess = null;
    private File logFile = null;

    public interface IReqCallback {
        void onUpdate(boolean ret, String offset, String specify);

        void onProgress(int progress);

        void onResult(boolean result, String id);
    }

    public static ReportLogManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes sure it is created once.
     */
    private static class SingletonHolder {
        private static final ReportLogManager instance = new ReportLogManager();
    }

    public synchronized boolean isCatching() {
        return catchProcess != null;
    }

    public synchronized void catchLog() {
        // A second call during a capture keeps the running process and its file.
        if (catchProcess != null) {
            return;
        }
        File dir = new File(JGNetGlobal.getApplicationContext().getExternalFilesDir(null), "log");
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file, named log_<millis>.txt.
        logFile = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        try {
            // -v time puts a timestamp on each line, and -f writes to the file instead of stdout.
            // If exec throws, catchProcess stays null, so isCatching stays false, while logFile
            // already points at the new path.
            catchProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logFile.getAbsolutePath()});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the capture and uploads its file. onUpdate reports whether there is a log to send, its
     * size in bytes and its file name; the result arrives on an OkHttp thread.
     */
    public void reqUpload(Context context, IReqCallback callback) {
        File file;
        synchronized (this) {
            if (catchProcess != null) {
                // The lock keeps catchLog from starting a new process between this destroy and the
                // reset to null.
                catchProcess.destroy();
                catchProcess = null;
            }
            // The file is copied out under the lock, so the upload keeps using this file even if
            // catchLog replaces logFile afterwards.
            file = logFile;
        }
        // File.length is 0 for a file that was never created, so a failed capture counts as no
        // log.
        boolean hasLog = file != null && file.length() > 0;
        callback.onUpdate(hasLog, hasLog ? String.valueOf(file.length()) : "0", file == null ? "" : file.getName());
        if (!hasLog) {
            // Without a log, the caller still gets a result at once on this thread: false with an
            // empty id.
            callback.onResult(false, "");
            return;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sn", JGNetGlobal.getMachineSN())
                .addFormDataPart("file", file.getName(), new ProgressBody(file, callback))
                .build();
        JGHttpRequest.getInstance().requestBodyPost(JGNetAddress.HOST_LOG_UPLOAD, "reqUpload", body, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String tag, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only code 0 counts as success, and then data.id is read. A missing field
                    // throws into the catch and reports failure.
                    boolean ok = obj.getInt("code") == 0;
                    String id = ok ? obj.getJSONObject("data").getString("id") : "";
                    JGDebugManager.getInstance().debugLog("reqUpload id=" + id);
                    callback.onResult(ok, id);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, "");
                }
            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage message) {
                callback.onResult(false, "");
            }
        }, null);
    }

    /**
     * Streams the file straight into the request instead of loading it whole, and reports progress
     * after each chunk.
     */
    private static class ProgressBody extends RequestBody {
        private final File file;
        private final IReqCallback callback;

        ProgressBody(File file, IReqCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return TEXT;
        }

        @Override
        public long contentLength() {
            // Read from the file on every call, so the file must not change between contentLength
            // and writeTo.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long sent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    sent += read;
                    // Progress is in thousandths. A 4,000-byte file is sent in one chunk and
                    // reports 4000*1000/4000 = 1000. A 16,384-byte file reports 8192*1000/16384 =
                    // 500 after the first chunk, then 1000.
                    callback.onProgress((int) (sent * 1000 / total));
                }
            }
        }
    }
}
