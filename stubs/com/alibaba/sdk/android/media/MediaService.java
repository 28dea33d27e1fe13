// Stand-in for the Alibaba media SDK's MediaService: an upload stores the data in a folder of this
// machine (java.io.tmpdir/media-upload/<dir>/<name>) and reports, on the main thread, the stored
// file's file: URL as the task result, or onUploadFailed when the file cannot be read or written.
package com.alibaba.sdk.android.media;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class MediaService {

    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "media-upload");

    public void enableHttpDNS() {
        // Nothing is resolved over the network here.
    }

    public void enableLog() {
        // This stand-in logs nothing.
    }

    /**
     * The file is stored under the options' aliases, or its own name when none is given. The
     * callback (a server-side notify name) has no meaning here.
     */
    public String upload(File file, String callback, UploadOptions options, UploadListener listener) {
        String name = options.getAliases() != null ? options.getAliases() : file.getName();
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            String taskId = StringUtils.getUUID();
            fail(listener, e);
            return taskId;
        }
        return upload(data, name, callback, options, listener);
    }

    public String upload(byte[] data, String name, String callback, UploadOptions options, UploadListener listener) {
        String taskId = StringUtils.getUUID();
        File stored = new File(new File(ROOT, options.getDir()), name);
        try {
            stored.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(stored);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            fail(listener, e);
            return taskId;
        }
        UploadTask.Result result = new UploadTask.Result();
        result.requestId = taskId;
        result.url = stored.toURI().toString();
        final UploadTask task = new UploadTask(data.length, data.length, result);
        final UploadListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUploading(task);
                l.onUploadComplete(task);
            }
        });
        return taskId;
    }

    private void fail(final UploadListener listener, IOException e) {
        final UploadTask task = new UploadTask(0, 0, null);
        final FailReason reason = new FailReason(e.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(task, reason);
            }
        });
    }
}
