package com.obvivio.netframe.apachebase;

import com.obvivio.netframe.RequestParameter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends requests with Apache HttpClient and judges, through RetryHandler, whether a failed one is
 * sent again. Each worker thread keeps its own context, so the judgement sees that thread's last
 * request.
 */
public class ApacheHttpClient {

    private static final int TIMEOUT = 20 * 1000;
    private static final int MAX_RETRIES = 3;

    private final RetryHandler retryHandler = new RetryHandler(MAX_RETRIES);
    private final HttpClient client;
    private final ThreadLocal<HttpContext> contexts = new ThreadLocal<HttpContext>() {
        @Override
        protected HttpContext initialValue() {
            return new BasicHttpContext();
        }
    };

    public ApacheHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        // A pooling manager, so that the worker threads can send at the same time.
        DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        httpClient.setHttpRequestRetryHandler(retryHandler);
        client = httpClient;
    }

    /**
     * POST and PUT send the parameters as the body; GET, DELETE and NORMAL in the query string.
     */
    public HttpResponse sendRequest(RequestParameter rq) throws IOException {
        HttpUriRequest request;
        switch (rq.getMethod()) {
            case RequestParameter.POST:
                request = withEntity(new HttpPost(rq.getUrl()), rq);
                break;
            case RequestParameter.PUT:
                request = withEntity(new HttpPut(rq.getUrl()), rq);
                break;
            case RequestParameter.DELETE:
                request = new HttpDelete(rq.getUrlWithQueryString());
                break;
            default:
                request = new HttpGet(rq.getUrlWithQueryString());
                break;
        }
        return send(request);
    }

    private HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, RequestParameter rq) {
        request.setEntity(rq.getEntity());
        return request;
    }

    protected HttpResponse send(HttpUriRequest request) throws IOException {
        HttpContext context = contexts.get();
        context.setAttribute(ExecutionContext.HTTP_REQUEST, request);
        return client.execute(request, context);
    }

    /**
     * @param executionCount attempts made so far
     */
    public boolean retryRequest(IOException exception, int executionCount) {
        return retryHandler.retryRequest(exception, executionCount, contexts.get());
    }
}
