/*
 * Adapts the network framework's response callbacks to a smaller set of subclass hooks prefixed
 * with cOn. Parsing is delegated to cOnParser. A finished request calls cOnFinished and a failed
 * one calls cOnFailed. Cancel, failure and finish each end with cOnCompleted, so shared cleanup
 * can live there. Failures show a network-error or timeout toast unless handlerNetError returns
 * true, while retries and upload or download progress are only logged.
 */
package com.pelnovel.traveller.ui.activity;

import android.content.Context;
import android.widget.Toast;

import com.obvivio.netframe.AsyncHttpResponseHandler;
import com.obvivio.netframe.RequestParameter;
import com.obvivio.netframe.log.Logger;
import com.pelnovel.traveller.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * 压缩包AsyncHttpResponseHandler
 */
public abstract class CompressAsyncHttpResponseHandler<T> extends
        AsyncHttpResponseHandler<T> {
    /**
     * Runtime class name of the concrete subclass, so log lines show which handler wrote them.
     */
    private final String TAG = getClass().getName();
    private Context mContext;

    @Override
    public void onRetry(RequestParameter requestParameter, int retryCount,
            Exception e) {
        Logger.i(TAG, "request retry[url:" + requestParameter.getUrl()
                + "] count:" + retryCount + ";retry exception:" + e.getMessage());
    }

    public CompressAsyncHttpResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public T parser(String response) throws Exception {
        return cOnParser(response);
    }

    protected abstract T cOnParser(String response) throws Exception;

    @Override
    public void onCanceled(RequestParameter requestParameter) {
        cOnCompleted(requestParameter);
    }

    /**
     * cOnCompleted is called from onCanceled, onFailed and onFinished rather than from here.
     */
    @Override
    public void onCompleted(RequestParameter requestParameter) {
    }

    @Override
    public void onDownBufferd(RequestParameter requestParameter,
            long downBufferd, long totalDown) {
        Logger.i(TAG, "[url:" + requestParameter.getUrl() + "]downBufferd:total:" + totalDown + " down\u2193:" + downBufferd);
    }

    @Override
    public void onFailed(RequestParameter requestParameter, Exception exception) {
        // Toasts are shown only for an unknown host, a refused connection or a socket timeout; any
        // other exception reaches cOnFailed without a toast.
        if (!handlerNetError()) {
            if (exception instanceof UnknownHostException || exception instanceof HttpHostConnectException) {
                Toast.makeText(mContext, mContext.getString(R.string.string_net_error), Toast.LENGTH_SHORT).show();
            } else if (exception instanceof SocketTimeoutException) {
                Toast.makeText(mContext, mContext.getString(R.string.string_net_timeout), Toast.LENGTH_SHORT).show();
            }
        }
        // cOnFailed runs before cOnCompleted, the same order as the finish path, so the specific
        // outcome is handled before the common one.
        cOnFailed(requestParameter, exception);
        cOnCompleted(requestParameter);
        Logger.i(TAG, "failed[url:" + requestParameter.getUrl()
                + "] failed exception:" + exception.getMessage());
    }

    /**
     * Subclasses return true to suppress the default toasts and react to network errors in
     * cOnFailed themselves.
     */
    protected boolean handlerNetError() {
        return false;
    }

    @Override
    public void onFinished(RequestParameter requestParameter, T response) {
        cOnFinished(requestParameter, response);
        cOnCompleted(requestParameter);
        Logger.i(TAG, "finished[url:" + requestParameter.getUrl() + "]");
    }

    @Override
    public void onUpBufferd(RequestParameter requestParameter, long upBufferd,
            long totalUp) {
        Logger.i(TAG, "[url:" + requestParameter.getUrl() + "]upBufferd:total:" + totalUp + " up\u2191:" + upBufferd);
    }

    protected abstract void cOnCompleted(RequestParameter requestParameter);

    protected abstract void cOnFailed(RequestParameter requestParameter,
            Exception exception);

    protected abstract void cOnFinished(RequestParameter requestParameter,
            T response);

}
