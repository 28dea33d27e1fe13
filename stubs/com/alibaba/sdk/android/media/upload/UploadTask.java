// Stand-in for the Alibaba media SDK's UploadTask: the bytes sent so far, the total, and the result
// (null until the upload has completed).
package com.alibaba.sdk.android.media.upload;

public class UploadTask {

    private final long current;
    private final long total;
    private final Result result;

    public UploadTask(long current, long total, Result result) {
        this.current = current;
        this.total = total;
        this.result = result;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        public String requestId;
        public String url;
    }
}
