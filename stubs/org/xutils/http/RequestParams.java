// Stand-in for xUtils 3's RequestParams: the URL of a request.
package org.xutils.http;

public class RequestParams {

    private final String uri;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
