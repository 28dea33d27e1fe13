package com.obvivio.netframe.apachebase;

import com.obvivio.netframe.HttpRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Runs the HttpRequests of NetCenter: each is a POST of its body (a form, or a multipart body
 * when it has files) to its URL.
 */
public class RequestExecutor extends ApacheHttpClient {

    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpPost post = new HttpPost(request.getUrl());
        post.setEntity(request.buildEntity());
        return send(post);
    }

    public boolean shouldRetry(IOException exception, int executionCount) {
        return retryRequest(exception, executionCount);
    }
}
